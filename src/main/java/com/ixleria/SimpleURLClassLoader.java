package com.ixleria;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple URL class loader that skips duplicate URLs and can dump
 * its classpath.
 * 
 */
public class SimpleURLClassLoader extends URLClassLoader {
  /** an internal List of the URLs */
  protected List urls = new ArrayList();

  /** Controls the amount of logging for this class */
  protected int debugLevel = 2;

  /** Constructor */
  public SimpleURLClassLoader(ClassLoader parent) {
    this(new URL[]{}, parent);
  }

  /** Constructor */
  public SimpleURLClassLoader(URL[] urlClasspath, ClassLoader parent) {
    super(urlClasspath, parent);
    // Constructor URLs are recorded too, so addURL treats them as duplicates.
    for( int i = 0; i < urlClasspath.length; i++ ){
      urls.add(urlClasspath[i]);
    }
  }

  /** Adds a url to the classpath */
  public void addURL(URL url) {
    // Duplicates are decided with URL.equals, and a URL already present is not passed to the
    // parent class again.
    if( !urls.contains(url) ){
      urls.add(url);
      super.addURL(url);
    }
  }

  /** Loads a class */
  protected Class findClass(String name) throws ClassNotFoundException {
    try {
      Class clazz = super.findClass(name);
      return clazz;
    } catch(ClassNotFoundException e) {
      if( name == null ){
        name = "null";
      }
      // Missing BeanInfo classes are normal during bean introspection, so they are not logged.
      if( !name.endsWith("BeanInfo") ){
        log("findClass(" + name + ")");
        log("  - class not found: " + e.getMessage());
        log(this);
      }
      // Rethrown, so the caller still sees the ordinary not-found outcome.
      throw e;
    }
  }

  /**
   * Logs a message.
   *
   * @param message the message to log.
   */
  protected void log(Object message){
    // The two-argument log discards everything, so these messages produce no output unless it is
    // overridden.
    log(message, null);
  }

  /**
   * Logs a message; this implementation discards it.
   *
   * @param message the message to log.
   * @param e any exception associated with this message.
   */
  protected void log(Object message, Exception e){
  }

  /**
   * Dumps the classloader.
   *
   * @return the contents of the loader as a String.
   */
  public String dump(){
    StringBuffer sb = new StringBuffer(
      getClass().getName() +
      " - " + System.identityHashCode(this) + "\r\n"
    );
    URL[] urls = this.getURLs();
    sb.append("  urls:\r\n");
    for( int i = 0; i < urls.length; i++ ){
      sb.append("    ").append(urls[i]).append("\r\n");
    }
    sb.append("----------> Parent Classloader:\r\n");
    sb.append(getParent()).append("\r\n");
    return sb.toString();
  }

  /**
   * Converts the classloader into a String.
   *
   * @return the contents of the loader as a String.
   */
  public String toString(){
    // Runner logs this loader directly, so its full URL list and parent appear in those logs.
    return dump();
  }

}
