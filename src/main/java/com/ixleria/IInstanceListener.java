package com.ixleria;

/**
 * Defines a notification object that is called back on instance start-up.
 * 
 */
public interface IInstanceListener {
  /**
   * This is called when an instance of the application is started.
   * If a command line was specified, the arguments are passed to this method.
   * 
   * @param args  a String array containing all of the incoming arguments.
   */
  public void instanceStarted(String[] args);

}
