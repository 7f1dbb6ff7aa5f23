package com.ixleria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A helper class that allows notification of second instance
 * start-up situations.
 * 
 */
class InstanceListenerServer implements Runnable {
  /** The startup server listener port */
  public static int STARTUP_SERVER_PORT = 51384;

  /**
   * The expected server response to a 
   * client "echo" connection attempt.
   */
  public static String IXLERIA_MAGIC_RESPONSE = "application.id"; 

  /**
   * This greeting is expected from the client and must match
   * on the receiving application.  This is used to validate
   * the application is already running.
   */
  public static String IXLERIA_MAGIC_GREETING = "hello_application.id";

  /** A Vector containing the current list of InstanceListeners */
  protected Vector instanceListeners = new Vector();

  /** the debug level of the class */
  protected static int debug = 1;

  /**
   * Constructor
   *
   */
  InstanceListenerServer(){
  }

  /**
   * Runs the server listener.
   */
  public void run() {
    if( debug >= 3 ) {
      log("InstanceListenerServer.run()");
    }
    try {
      // Bound to loopback only, with a backlog of 50. If the port is already in use, the
      // IOException goes to the outer catch and run() returns, so no later instance is ever
      // reported.
      ServerSocket server = new ServerSocket(
        STARTUP_SERVER_PORT, 50, InetAddress.getByName("127.0.0.1")
      );
      if( debug >= 3 ) {
        log("  - server waiting for client on port " + server.getLocalPort());
      }

      while (true) {
        Socket client = null;
        try {  
          // Accepts an incoming client connection...
          client = server.accept();
          // The 5000 ms read timeout keeps a silent client from blocking this single-threaded
          // accept loop. A timeout while reading the greeting lands in the loop's catch, and the
          // loop goes on to the next accept.
          client.setSoTimeout(5000);
          if( debug >= 1 ) {
            log(
              "  - new connection accepted " + 
              client.getInetAddress() + ":" + 
              client.getPort()
            );
          }
    
          // Send the client a magic response string to let it
          // know that this app is who it claims.
          BufferedReader in  = new BufferedReader(
            new InputStreamReader(client.getInputStream())
          );

          // Clients are served one at a time. A null greeting, meaning the client closed at once,
          // fails the equals below and is dropped.
          String greeting = in.readLine();

          // If this isn't our message, it's not our client..
          if( !IXLERIA_MAGIC_GREETING.equals(greeting) ) {  
            // Oops, this isn't a valid request.
            client.close();
            continue;
          }

          // Set up our writer for the response.
          PrintWriter out = new PrintWriter(
            client.getOutputStream(), true
          );
          // The response must be sent before any arguments are read, because the client waits for
          // it before it sends them.
          out.println(IXLERIA_MAGIC_RESPONSE);
          out.flush();
      
          List args = new ArrayList();
          // Now individual arguments...
          try {
            String arg = null;
            // Reads one argument per line until the client closes its side. A timeout part-way
            // ends the read but keeps the lines already received.
            while( (arg = in.readLine()) != null ) {
              args.add(arg);
              if( debug >= 1 ) {
                log("  - incomming arg[" + args.size() + "] = " + arg);
              }
            }
          } catch (IOException ioe) {
            log(ioe.getMessage(),ioe);
          }
    
          // We've processed the args, now close the client
          // connection
          try {
            client.close();
            if( debug >= 1 ) {
              log("  - connection closed by client");
            }
          } catch (IOException ioe) {
            log(ioe.getMessage(),ioe);
          }
    
          // Finally, notify any interested listeners.
          if( args.size() > 0 ) {
            // Reached only when at least one argument arrived, so a second start with no arguments
            // notifies no one.
            String[] argArray = new String[args.size()];
            for( int i = 0; i < args.size(); i++ ) {
              argArray[i] = (String)args.get(i);
            }
            notifyInstanceListeners(argArray);
          }
        } catch(Exception e) {
          e.printStackTrace();
          if( client != null ) {
            try {
              client.close();
            } catch (IOException ioe) {
              log(ioe.getMessage(),ioe);
            }
          }
        }
      }

    } catch (IOException e) {
      log(e.getMessage(),e);
      return;
    }
  }

  /** 
   * This method notifies any instance listener registered on the
   * controller. 
   * 
   * @param args array of command line arguments.
   */
  public synchronized void notifyInstanceListeners(String[] args) {
    // Runs on the listener thread. Each listener's exception is caught on its own, so one failing
    // listener does not stop the rest.
    if( debug >= 3 ) {
      log("notifyInstanceListeners(args[" + args.length + "]");
      log("  - notifying " + instanceListeners.size() + " instance listeners");
    }
    for( int i = 0; i < instanceListeners.size(); i++ ) {
      try {
        ((IInstanceListener)instanceListeners.get(i)).instanceStarted(args);
      } catch( Exception e ) {
        log(e.getMessage(), e);
      }
    }
  }

  /** 
   * Adds an instance listener.
   * 
   * @param listener the instance listener to fire events to.
   */
  public void addInstanceListener(IInstanceListener listener) {
    // Duplicates are ignored, so a listener is called once per start.
    if( !instanceListeners.contains(listener) ) {
      instanceListeners.add(listener);
    }
  }

  /** 
   * Removes an instance listener.
   * 
   * @param listener the instance listener to remove.
   */
  public void removeInstanceListener(IInstanceListener listener) {
    instanceListeners.remove(listener);
  }

  /**
   * Prints a message to System.out after converting it to a String.
   *
   * @param message the message to print out.
   */
  protected void log(Object message) {
    System.out.println(message);
  }

  /**
   * Prints a message to System.out after converting it to a String.
   * Prints the stack trace of the exception if given.
   *
   * @param message the message to print out.
   * @param e the exception to report, may be null.
   */
  protected void log(Object message, Exception e) {
    System.out.println(message);
    if( e != null ){
      e.printStackTrace();
    }
  }

}
