package com.ixleria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Main Runner class which starts other Main classes as configured
 * in properties files, optionally as a single instance.
 * 
 */
public class Runner {
  /** Instance listener server (for single instance apps) */
  private static InstanceListenerServer instanceListenerServer = null;

  /** Indicates that multiple instances can be started */
  private static boolean allowMultipleInstances = false;

  /**
   * The system property key holding the application id.
   * This is used by the {@link InstanceListenerServer}, 
   * which will only allow a valid application to respond, 
   * unless {@link #allowMultipleInstances} is set to true.
   * <br><br>
   * Multiple instances are allowed when no application id is defined.
   */
  public static final String APPLICATION_ID               = "application.id";

  /**
   * The default properties file referenced by the Runner application.
   */
  public static final String RUNNER_PROPERTIES            = "runner.properties";

  /**
   * The name of the key used to find the class name defined
   * in a property file.
   */
  public static final String CLASS_NAME_KEY               = "className";

  /**  Indicates the runtime classpath bindings to add */
  public static final String CLASSPATH_KEY                = "classpath";

  /**  Indicates the runtime libDirs bindings to add */
  public static final String LIB_DIRS_KEY                 = "libDirs";

  /**
   * The "prefix" for run entries in a properties file.  The
   * prefix is followed by a number that gives the run order.
   */
  public static final String RUN_KEY                      = "run";

  /**
   * The "prefix" for command line arguments entries.
   */
  public static final String ARGS_KEY                     = "args";

  /** controls the verbosity of the logging */
  protected static int debug = 2;

  /**
   * Any argument starting with "shutdown" keeps this process from starting the application. It is
   * still forwarded to a running instance.
   */
  public static final String SHUTDOWN_COMMAND             = "shutdown";

  /**
   * Application's main()
   *
   * @param args optional arguments
   */
  public static void main(String[] args) throws Exception {
    log("Runner.main(String[" + args.length + "])");
    log("");
    log("  - time = " + new Date(System.currentTimeMillis()));
    log("");
    log(
      "  - free memory  = " + 
      ((int)(Runtime.getRuntime().freeMemory()/1048576))+"MB"
    );
    log(
      "  - total memory = " + 
      ((int)(Runtime.getRuntime().totalMemory()/1048576))+"MB"
    );
    log(
      "  - max memory   = " + 
      ((int)(Runtime.getRuntime().maxMemory()/1048576))+"MB"
    );
    log("");
    for( int i = 0; i < args.length; i++){
      log("  -args[" + i + "] = " + args[i]);
    }
    log("");

    // Becomes true only after a running instance answers with the expected response.
    boolean clientInstanceFound = false;
    try {
      // Load the system properties first...
      try {
        // system.properties is optional. A missing runner properties file is an error that reaches
        // the outer catch and exits with status 1.
        addSystemProperties(loadProperties("system.properties"));
      } catch(Exception e) { 
        // Fail silently (the system.properties file may not be there).
      }
      // Load the runner properties, which may define the application.id.
      addSystemProperties(loadProperties(getSystemProperty(
        RUNNER_PROPERTIES, RUNNER_PROPERTIES
      )));

      String externalID = getSystemProperty(APPLICATION_ID);

      // Defaults to 51384. A non-numeric listener.port throws NumberFormatException and exits with
      // status 1.
      int port = Integer.parseInt(
        getSystemProperty("listener.port", InstanceListenerServer.STARTUP_SERVER_PORT+"")
      );
      // Read with System.getProperty after both files are merged, so it can come from -D or from
      // either properties file.
      allowMultipleInstances = Boolean.parseBoolean(
        System.getProperty("allowMultipleInstances", "false")
      );
      // Without an application id, the single-instance check and the listener server are both off.
      allowMultipleInstances = allowMultipleInstances || externalID == null;

      if( externalID != null ) {
        InstanceListenerServer.IXLERIA_MAGIC_GREETING = externalID; 
        // The greeting becomes "hello_" + id, so only a process with the same application.id gets
        // a response. The expected response string is not changed here.
        InstanceListenerServer.IXLERIA_MAGIC_GREETING = "hello_" + externalID;
      }

      if( !allowMultipleInstances ) {
        Socket client = null;
        try {
          // Attempt to attach to an existing client instance.
          log("  - checking for existing application instance on port: " + port);
          // Set before the server starts, so the listener binds the same port this process just
          // probed.
          InstanceListenerServer.STARTUP_SERVER_PORT = port;
          // With no instance running, the refused connection lands in the catch below and this
          // process goes on to start.
          client = new Socket("127.0.0.1",port);
          client.setSoTimeout(5000);
          // Dialog out a greeting and see if the client says the magic words
          PrintWriter out = new PrintWriter(
            client.getOutputStream(), true
          );
          out.println(InstanceListenerServer.IXLERIA_MAGIC_GREETING);

          LineNumberReader in = new LineNumberReader(
            new InputStreamReader(client.getInputStream())
          );
        
          // Read the first line and validate it.
          String response = in.readLine();
          if( response != null ) {
            response = response.trim();
          }
      
          if( !InstanceListenerServer.IXLERIA_MAGIC_RESPONSE.equals(response) ) {
            throw new Exception(
              " the magic key was not correct: \"" + response + "\""
            );
          }
    
          clientInstanceFound = true;
          log("  - existing instance found");
    
          // Send the arguments to the client.
          if( args.length > 0 ) {
            // One argument per line, so an argument containing a line break arrives as several
            // arguments.
            for( int i = 0; i < args.length; i++){
              out.println(args[i]);
              log("  - sending arg[" + i + "] = " + args[i]);
            }
          }
        } catch(Exception e) {
          log("  - can not connect: " + e);
        } finally {
          try {
            if( client != null ) {
              // Closing the socket ends the server's argument read loop, which then notifies its
              // listeners.
              client.close();
            }
          } catch( IOException ioe ) {
            log(ioe);
          }
        }
      }

      if( !clientInstanceFound && getArg(args, SHUTDOWN_COMMAND, null) == null ) {
        if( !allowMultipleInstances ) {
          // Start the instance listener server so others will know about us.
          log("  - no existing instance found, application will start");
          log("");
          // Started before run(args), so the port is claimed before the application's main() runs.
          startInstanceListenerServer();
        }
        run(args);
      }
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    log(" <- Runner.main()");
  }

  /**
   * Reads the "run" portions of the system properties.   Each run entry
   * names a properties file that is run with its own ClassLoader.
   */
  public static void run(String[] args) throws Exception {
    // Save the current list of system properties for serial re-replacement...
    Properties startupProperties = new Properties();
    // Snapshot of the startup properties, so each run entry except the first starts from the same
    // properties.
    startupProperties.putAll(System.getProperties());

    List keysAsc = new ArrayList();
    Iterator keys = System.getProperties().keySet().iterator();
    while( keys.hasNext() ) {
      String key = (String)keys.next();
      // Keys are "run" plus an int, sorted numerically: run1, run2, run10 run in that order, where
      // string order would put run10 second.
      if( key.startsWith(RUN_KEY) && !key.equals(RUNNER_PROPERTIES) ) {
        keysAsc.add(key);
      }
    }
    // Sort the keys in ascending order for run ordering
    Collections.sort(keysAsc, new Comparator() {
      public int compare(Object arg0, Object arg1) {
        String s0 = arg0.toString();
        int key0 = Integer.parseInt(
          s0.substring(RUN_KEY.length(), s0.length())
        );
        String s1 = arg1.toString();
        int key1 = Integer.parseInt(
          s1.substring(RUN_KEY.length(), s1.length())
        );
        return key0 > key1 ? 1 : -1;
      }
    });

    // We have the keys, now get the values.
    List startProps = new ArrayList();
    for( int i = 0; i < keysAsc.size(); i++ ) {
      // Each value is the path of a properties file for one component.
      startProps.add(getSystemProperty((String)keysAsc.get(i)));
    }

    // Now iterate the startup properties and run each one
    // as it's own class/loader...
    for( int i = 0; i < startProps.size(); i++ ) {
      // Each main() runs on this thread, so the next entry starts only after the previous main()
      // returns.
      run(args, (String)startProps.get(i));
      // Finally, reset the system properties from the master List...
      if( i < startProps.size() - 1 ) {
        // Do NOT replace the system properties at the last entry, that 
        // doesn't make sense... since we're running "all" those components, 
        // for the last one we should run it without removing our 
        // system properties.
        replaceSystemProperties(startupProperties);
      }
    }
  }

  /**
   * Simple run wrapper to run a given properties file.
   *
   * @param args the incoming command line arguments.
   * @param file the properties file of the application to start.
   */
  public static void run(String[] args, String file) throws Exception {
    File f = new File(file);
    // A missing file is logged and skipped, and the remaining entries still run.
    if( f.exists() ){
      run(args, loadProperties(file), null);
    } else {
      log("Can't find file: " + f.getCanonicalPath());
    }
  }

  /**
   * Runs the main class named in the given properties.
   *
   * @param args the incoming command line arguments.
   * @param props the properties to use in starting the component.
   * @param classLoader the parent classLoader, or null for the system one.
   */
  public static void run(
    String[] args, Properties props, ClassLoader classLoader
  ) throws Exception {
    if( debug >= 1 ) {
      log("\r\n\r\nrun(args, properties, classloader)");
    }

    String className = null;
    try {
      className = props.getProperty(CLASS_NAME_KEY);
      if( debug >= 1 ) {
        log("  - className    = '" + className + "'");
        log("");
      }

      // Configure the classloader.
      classLoader = configureClassLoader(props, classLoader);

      // Try each way of getting args, first use the "args" entry
      String argsKey = props.getProperty(ARGS_KEY, getSystemProperty(ARGS_KEY));
      // An "args" entry replaces the incoming arguments entirely. It is split on commas with no
      // quoting or trimming, e.g. "a,b" gives {"a","b"}.
      if( argsKey != null ) {
        args = argsKey.split(",");
      }
      // Precedence from low to high: current system properties, then the file's properties, then
      // args[i] and args.length from the arguments.
      Properties mergedProperties = configureSystemProperties(props, args);
      // Replace the system properties with the merged set.
      replaceSystemProperties(mergedProperties);
      if( debug >= 2 ) {
        for( int i = 0; i < args.length; i++){
          log("  -args[" + i + "] = " + args[i]);
        }
        log("");
      }

      if( debug >= 3 ) {
        log("  - system props = ");
        Properties props2 = System.getProperties();
        List keys = new ArrayList();
        keys.addAll(props2.keySet());
        Collections.sort(keys, new Comparator() {
          public int compare(Object arg0, Object arg1) {
            return (arg0 + "").compareTo(arg1 + "");
          }
        });
        Iterator iter3 = keys.iterator();
        while( iter3.hasNext() ) {
          String key = (String)iter3.next();
          log("      - key  =" + key);
          log("      - value=" + props2.getProperty(key));
          log("");
        }
        log("");
        log("  - classloader  = ");
        log(classLoader);
        log("");
      }

      // newInstance() runs before the invoke, so the class must have an accessible no-arg
      // constructor even though main is static.
      Class c = classLoader.loadClass(className);
      // The array is wrapped in Object[] so it is passed as main's single String[] parameter.
      c.getMethod("main", String[].class).invoke(c.newInstance(), new Object[]{args});
    } catch(Throwable e) {
      // Every failure is logged and swallowed, including Errors and exceptions thrown from the
      // target main(), so run() returns normally and later entries still run.
      if( e instanceof ClassNotFoundException || e instanceof NoClassDefFoundError ) {
        log("  - can't find class: " + className, e);
        log("  - classLoader = " + classLoader);
      } else {
        log("",e);
      }
    }
  }

  /**
   * Starts the instance listener server thread.
   *
   * @return true if the instance listener thread started
   */
  private static boolean startInstanceListenerServer() {
    try {
      instanceListenerServer = new InstanceListenerServer();
      Thread instanceListenerThread = new Thread(instanceListenerServer);
      // Daemon, so the listener never keeps the JVM alive once the application's own threads end.
      instanceListenerThread.setDaemon(true);
      instanceListenerThread.setName("Runner.instanceListenerServer");
      instanceListenerThread.start();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      instanceListenerServer = null;
      return false;
    } 
  }

  /** 
   * Adds an instance listener to the shared instance listener.
   * 
   * @param listener the instance listener to fire events to.
   */
  public static void addInstanceListener(IInstanceListener listener) {
    // No-op when no server was started, as with multiple instances allowed or before startup, so
    // such a listener is never registered.
    if( instanceListenerServer != null ) {
      instanceListenerServer.addInstanceListener(listener);
    }
  }
  
  /** 
   * Removes an instance listener from the shared instance listener.
   * 
   * @param listener the instance listener to remove.
   */
  public static void removeInstanceListener(IInstanceListener listener) {
    if( instanceListenerServer != null ) {
      instanceListenerServer.removeInstanceListener(listener);
    }
  }

  /**
   * Configures the given properties and classLoader according to the
   * property file settings.
   *
   * @param props the Properties created from a default or custom
   *          properties file.
   * @param classLoader the parent classLoader to run into.
   * @return ClassLoader a new ClassLoader instance with the proper
   *          jars included on the classpath.
   */
  private static ClassLoader configureClassLoader(
    Properties props, ClassLoader classLoader
  ) throws Exception {
    // A null parent means the system class loader.
    if( classLoader == null ) {
      classLoader = ClassLoader.getSystemClassLoader();
    }
    if( props != null ) {
      List tempClasspath = new ArrayList();

      // Add the classpath from the file, if any
      String classpath = props.getProperty(CLASSPATH_KEY);
      if( classpath != null ) {
        // Comma-separated entries. An existing path becomes a canonical file URL, anything else is
        // parsed as a URL, and an entry that is neither is skipped.
        String[] items = classpath.split(",");
        if( items != null ) {
          for( int i = 0; i < items.length; i++ ) {
            try {
              File item = new File(items[i]);
              if( item.exists() ) {
                tempClasspath.add(new File(item.getCanonicalPath()).toURL());
              } else {
                try {
                  tempClasspath.add(new URL(items[i]));
                } catch(MalformedURLException e) {
                  log("  - skipping classpath entry: " + items[i]);
                }
              }
            } catch(Exception e) {
              log("  - error adding classpath entry:" + items[i], e);
            }
          }
        }
      }
  
      // Add the jars and zips from the lib dirs, if any
      String libDir = props.getProperty(LIB_DIRS_KEY);
      if( libDir != null ) {
        String[] libDirs = libDir.split(",");
        for( int i = 0; i < libDirs.length; i++ ) {
          File f = new File(libDirs[i]);
          // Only .jar and .zip files directly in each directory, matched case-sensitively. A
          // missing directory lists as null and is skipped.
          String[] files = f.list(new FilenameFilter(){
            public boolean accept(File dir, String name) {
              if( name.endsWith(".jar") || name.endsWith(".zip") ) {
                return true;
              } else {
                return false;
              }
            }
          });
          if( files != null ) {
            for( int j = 0; j < files.length; j++ ) {
              tempClasspath.add(
                new File(f,files[j]).toURL()
              );
            }
          }
        }
      }
  
      URL[] urls = new URL[tempClasspath.size()];
      if( debug >= 4 ) {
        log("Configuring classpath...");
        log("  in classloader = " + classLoader);
      }
      for( int i = 0; i < urls.length; i++ ) {
        urls[i] = (URL)tempClasspath.get(i);
        if( debug >= 4 ) {
          log("  - adding " + urls[i]);
        }
      }
      // Classpath entries come before lib-dir jars in the search order. A new loader is made even
      // when no URLs were found.
      classLoader = new SimpleURLClassLoader(urls, classLoader);
      // This must be done so resources from the new URLs are found...
      Thread.currentThread().setContextClassLoader(classLoader);
      if( debug >= 4 ) {
        log(" out classloader = " + classLoader);
      }
      if( debug >= 4 ) {
        log("...done.\r\n");
      }
    }
    return classLoader;
  }

  /**
   * Configures the default system properties according to the current
   * properties and the incoming arguments.
   *
   * @param props the Properties created from a default or custom
   *          properties file.
   * @param args in incoming arguments
   */
  private static Properties configureSystemProperties(Properties props, String[] args) {
    // Finally, set up the system properties by merging the global
    // props, then the local props..
    Properties mergedProperties = new Properties();
    mergedProperties.putAll(System.getProperties());
    mergedProperties.putAll(props);
    for( int i = 0; i < args.length; i++ ) {
      mergedProperties.setProperty(ARGS_KEY + "[" + i + "]", args[i]);
    }
    mergedProperties.setProperty(ARGS_KEY + ".length", args.length + "");
    return mergedProperties;
  }


  /**
   * Returns a Properties object instance from the given filename.  The
   * referenced file is looked up on the file system first, then on the
   * classpath.
   *
   * @param fileName the filename reference.
   * @return Properties the loaded properties if valid, throws IOException
   *          if not.
   */
  private synchronized static Properties loadProperties(String fileName) throws IOException {
    InputStream in = null;
    try {
      // First try a file match
      in = new FileInputStream(fileName);
    } catch(IOException e) {
      // getResourceAsStream will
      // return null if the stream can't be found...
      in = Runner.class.getResourceAsStream(fileName);
    }
    if( in == null ) {
      throw new IOException("Unable to find propertiesFile: " + fileName);
    }
    Properties props = new Properties();
    try {
      props.load(in);
    } finally {
      in.close();
    }
    return props;
  }

  /**
   * Adds any properties to the global system properties collection.
   *
   * @param props the properties to merge.
   */
  private synchronized static void addSystemProperties(Properties props) {
    synchronized(System.getProperties()) {
      // now override any existing system properties with the new ones...
      System.getProperties().putAll(props);
    }
  }

  /**
   * Replaces the system properties with the properties specified, note 
   * that this does not bounce the runner.
   *
   * @param props the properties to replace with.
   */
  private synchronized static void replaceSystemProperties(Properties props) {
    // Now remove all existing system props...
    synchronized(System.getProperties()) {
      // Keys are copied first, so removing entries does not modify the key set being iterated.
      List allSystemKeys = new ArrayList();
      allSystemKeys.addAll(System.getProperties().keySet());
      Iterator iter = allSystemKeys.iterator();
      while( iter.hasNext() ) {
        String key = (String)iter.next();
        System.getProperties().remove(key);
      }
      // Copy the given properties back into the system properties.
      System.getProperties().putAll(props);
    }
  }

  /**
   * Retrieves the value of a system property.
   *
   * @param key the key for the system property to get.
   * @return the system property specified, or null if none found.
   */
  private synchronized static String getSystemProperty(String key){
    return System.getProperty(key);
  }

  /**
   * Retrieves the value of a system property.
   *
   * @param key the key for the system property to get.
   * @param defaultValue the default value to return if the property
   *        wasn't found.
   * @return the system property specified, or the default value if none found.
   */
  private synchronized static String getSystemProperty(
    String key, String defaultValue
  ){
    return System.getProperty(key, defaultValue);
  }

  /**
   * Returns the existance of the boolean argument or the actual
   * string argument if data was specified.
   *
   * @param args the incoming argument array.
   * @param argPrefix the argument prefix, ex: "shutdown"
   * @param defaultValue the default to return if the value isn't
   *        found.
   * @return the argument value
   */
  private static String getArg(String[] args, String argPrefix, String defaultValue){
    // The first argument with the prefix wins: "shutdown=now" gives "now", and a bare "shutdown"
    // gives "shutdown" itself.
    for( int i = 0; i < args.length; i++ ) {
      if( args[i].startsWith(argPrefix) ) {
        if( args[i].indexOf("=") > -1 ) {
          return args[i].substring(
            argPrefix.length() + 1, args[i].length()
          );
        } else {
          return args[i];
        }
      }
    }
    return defaultValue;
  }

  /**
   * Collapses an argument array command string
   * into an array, first splitting on spaces, then
   * collapsing any strings within quotes together.
   *
   * @param command the command string to split.
   * @return String[] argument array
   */
  public static String[] tokenize(String command){
    // Example: a "b c" d\"e gives {"a", "b c", "d\"e"}. A quote also splits, so ab"cd" gives
    // {"ab", "cd"}, and an unclosed quote keeps the rest literally.
    List list = new ArrayList();
    if( command != null ){
      StringBuffer sb   = new StringBuffer();
      boolean   lookingForClosure = false;
      int     i     = 0;
      int     len   = command.length();
      while( i < len ){
        char nextChar = command.charAt(i);
        if( nextChar  == '\"' ){

          // flush the buffer
          appendToBuffer(list, sb);
          // Each quote flushes the buffer before toggling, so "" yields no token.
          lookingForClosure = !lookingForClosure;

        } else if( nextChar == '\\' ){
          if( ( (len) > (i + 1) ) &&
            ( (command.charAt(i + 1) == '\"') || (command.charAt(i + 1) == '\\') ) ){
            // Only \" and \\ are escapes. The escaped character is consumed here, and any other
            // backslash is kept as is.
            sb.append(command.charAt(++i));
          } else {
            sb.append("\\");
          }
        } else if( lookingForClosure ){

          sb.append(nextChar);
        } else {
          if( Character.isWhitespace(nextChar) ){

            // flush the buffer
            appendToBuffer(list, sb);
          } else {
            sb.append(nextChar);
          }
        }
        ++i;
      }

      // flush the buffer again.
      appendToBuffer(list, sb);
    }
    return (String[])list.toArray(new String[list.size()]);
  }

  /**
   * Appends any buffer contents to the target list, and reset the buffer.
   *
   * @param targetList the list to add the buffer contents to.
   * @param buffer the buffer to flush.
   */
  private static void appendToBuffer(List targetList, StringBuffer buffer){
    // Empty buffers are never added, so runs of whitespace yield no empty tokens.
    if( buffer.length() > 0 ){
      targetList.add(buffer.toString());
      buffer.setLength(0);

    }
  }


  /**
   * Prints a message to System.out after converting it to a String.
   *
   * @param message the message to print out.
   */
  private static void log(Object message){
    System.out.println(message);
  }

  /**
   * Prints a message to System.out after converting it to a String.
   *
   * @param message the message to print out.
   * @param e the exception to report to the log.
   */
  private static void log(Object message, Throwable e){
    System.out.println(message);
    if( e != null ){
      e.printStackTrace();
    }
  }

}
