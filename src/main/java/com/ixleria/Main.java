package com.ixleria;

import com.ixleria.io.SplitPrintStream;
import com.ixleria.io.StreamLocator;
import com.ixleria.io.StreamUtils;
import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.license.runtime.LicenseManager;
import com.ixleria.license.runtime.LicensedArchiveClassLoader;
import com.ixleria.logging.ConsoleAppender;
import com.ixleria.logging.LogUtils;
import com.ixleria.logging.LoggingPrintStream;
import com.ixleria.naming.ContextManager;
import com.ixleria.util.StringComparator;
import com.ixleria.xml.XmlUtils;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Bootstrap entry point. It sets up logging and output redirection, then runs startup on its own
 * thread: properties, the licensed class loader, then the core module's launcher class.
 */
public class Main
{
    /**
     * The minimum java version required in order to correctly execute.
     */
    protected static final String MIN_JAVA_VERSION = "1.5.0";
    /**
     * Contains the directory in which the system is running from.
     */
    public static final String DESIGNER_DIR_PROPERTY_KEY = "designer.dir";

    /**
     * A comma delimited list of directories in which the system will
     * look for modules.
     */
    public static final String MODULE_DIRS_PROPERTY_KEY = "module.dirs";

    /**
     * This system property key points to an identification for the current
     * application.
     */
    public static final String APPLICATION_ID_KEY = "application.id";

    /**
     * The properties file that contains information about the platform,
     * such as version information.
     */
    public static final String PLATFORM_PROPERTIES = "platform.properties";

    /**
     * This system property key points to the platform's id.
     */
    public static final String PLATFORM_ID_KEY = "platform.id";

    /**
     * This system property point to the platform build/released date.
     */
    public static final String PLATFORM_DATE_PROPERTY_KEY = "platform.date";

    /**
     * This system property points to the platform version.
     */
    public static final String PLATFORM_VERSION_PROPERTY_KEY = "platform.version";

    /**
     * This system property points to the platform build number.
     */
    public static final String PLATFORM_BUILD_NUMBER_PROPERTY_KEY =
        "platform.build.number";

    /**
     * The directory where the core module is found.
     */
    public static final String CORE_DIR = "modules/com.ixleria.core";

    /**
     * The system property file location.
     */
    public static final String SYSTEM_PROPERTIES = "system.properties";

    /**
     * The Class that will be used to launch the desired application.
     */
    public static final String LAUNCHER_CLASS = "com.ixleria.core.Launcher";

    /**
     * The class loader used for this application.
     */
    private static LicensedArchiveClassLoader classLoader = null;


    /**
     * splitOut and splitErr are set together, and only when redirectOutput found a free log file.
     * Otherwise both stay null.
     */
    private static PrintStream splitOut = null;

    private static PrintStream splitErr = null;


    /**
     * Holds the terminal stream from before System.setOut is replaced, so console output still has
     * a target after redirection.
     */
    private static PrintStream consoleOut = System.out;

    private static PrintStream consoleErr = System.err;

    /**
     * Stays null until initLogging gets past the log4j configuration, so callers that may run
     * earlier must check it.
     */
    private static Log log = null;

    /**
     * @param args The program arguments.
     */
    public static void main(final String[] args)
    {
        // Set before anything else so later code can read the start directory under designer.dir.
        System.setProperty(DESIGNER_DIR_PROPERTY_KEY , System.getProperty("user.dir"));

        // Initialize the logging facilities for the application.
        if (! initLogging())
        {
            System.err.println("System could not be started for an unknown reason.");
            System.exit(1);
        }

        // Startup runs on a thread in LoggingThreadGroup. Threads it creates default to the same
        // group, so their uncaught exceptions reach the group's handler. main returns once the
        // thread is started.
        Thread mainThread = new Thread(new LoggingThreadGroup("Main"),
                                       "Main.bootstrap")
        {
            public void run()
            {
                try
                {
                    // Any Throwable from startup is printed to whatever System.err is by now: the
                    // logging stream or the split stream.
                    startup(args);
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        };

        mainThread.start();

        // This flush happens right after the thread starts, not after startup finishes. Checking
        // splitOut alone is enough because splitErr is always set with it.
        if (splitOut != null)
        {
            splitOut.flush();
            splitErr.flush();
        }
    }

    /**
     * Sets up the logging facilities for the application.
     *
     * @return <tt>true</tt> if the logging initialization is successful;
     *         <tt>false</tt> otherwise.
     */
    private static boolean initLogging()
    {
         // Any failure in this block falls to the catch, which tees output to a file under logs
         // instead of using log4j.
         try
         {
             try
             {
                 // A failed attempt gets one retry after two seconds. A second failure is only
                 // printed and setup continues. mkdirs returning false does not count as a
                 // failure.
                 createLogDirectory();
             }
             catch (Exception ex)
             {
                 // It is possible that we could not make the log directory
                 // for some system resource. So let's sleep for a while and
                 // try again.
                 Thread.sleep(2000);
                 try
                 {
                     createLogDirectory();
                 }
                 catch (Exception ex1)
                 {
                     System.err.println("Error trying to make log directory: " + ex1.getMessage());
                     ex1.printStackTrace();
                 }
             }

             // Capture the real console streams before System.setOut below replaces them.
             // ConsoleAppender and the split streams rely on these originals, so this order must
             // be kept.
             consoleOut = System.out;
             consoleErr = System.err;

             ConsoleAppender.setOut(consoleOut);
             ConsoleAppender.setErr(consoleErr);

             // Set the factory we will be using to setup the
             // logging facilities.
             System.setProperty("org.apache.commons.logging.LogFactory",
                                "com.ixleria.logging.CustomLog4jLogFactory");

             // Configure log4j from its XML configuration file.
             DOMConfigurator.configure(
                 XmlUtils.loadXml(StreamLocator.findStream("config/log4j.xml")).getDocumentElement());

             // Now that the initial setup for all the logger is complete,
             // we need to "override" the printStreams so that they can
             // be redirected. Each logger has a specific channel that
             // they are associated to.
             LoggingPrintStream outPS = new LoggingPrintStream(LogFactory.getLog("out"),
                                                              2);

             LoggingPrintStream errPS = new LoggingPrintStream(LogFactory.getLog("err"),
                                                               5);
             // From here on, plain System.out and System.err output goes to the "out" and "err"
             // loggers.
             System.setOut(outPS);
             System.setErr(errPS);

             // Now setup the main channel
             log = LogFactory.getLog(Main.class);

             // Set up the properties for the utility logs so that they dont have to do this check each time.
             LogUtils.log = LogFactory.getLog(LogUtils.class);
             LogUtils.console = LogFactory.getLog("CONSOLE");
             // If a named logger is not available, the utility logs fall back to the LogUtils
             // logger.
             if (LogUtils.console == null)
             {
                 LogUtils.console = LogUtils.log;
             }
             LogUtils.logFile = LogFactory.getLog("LOG_FILE");
             if (LogUtils.logFile == null)
             {
                 LogUtils.logFile = LogUtils.log;
             }
         }
         catch (Exception ex)
         {
             // Redirect first so the stack trace also lands in the output file. The result of
             // redirectOutput is not checked.
             redirectOutput();
             ex.printStackTrace();
         }

         // Setup failures are handled above by redirecting output, so startup always goes on.
         return true;
    }

    private static void createLogDirectory()
    {
        // Logs live under the working context path, not under the current directory used by
        // redirectOutput.
        String workingPath = ContextManager.getContextPath(ContextManager.getWorkingContext());
        new File(workingPath, "logs").mkdirs();
    }

    /**
     * Actually starts the application.
     *
     * @param args commandline arguments.
     * @throws Throwable if a startup error occurs and a Throwable is thrown.
     */
    private static void startup(String[] args) throws Throwable
    {
        // The startup banner is logged even if a setup step throws. The exception still
        // propagates, and launch is then skipped.
        try
        {
            // Load the properties for the application
            loadProperties();

            // Add environment specific parameters to the system
            // properties.
            setupSystemProperties();

            // Mostly used to set the context classloader
            setupClassLoader();

            // For now we will set the Toolkit up.
            setupToolkit();
        }
        finally
        {
            logStartupInfo(args);
        }

        // Start the application using the designated launch class constant.
        launch();
    }

    /**
     * This method is responsible for loading the properties used with the
     * current application.
     */
    private static void loadProperties()
    {

        // Declare a reference to hold the application properties
        Properties appProperties = null;

        // Let's try to load up the core systemProperties for the application.
        // We will prioritize our properties lower than any that are defined
        // on the command line or already in the System properties.
        try
        {
            // Existing system properties are copied over the file's values, so command-line and
            // earlier values win. The same applies to the next two files, so for a shared key
            // system.properties beats platform.properties, and both beat the application file.
            Properties props = loadPropertiesFile(SYSTEM_PROPERTIES);
            props.putAll(System.getProperties());
            // System.setProperties replaces the whole property set with this merged object.
            System.setProperties(props);
        }
        catch (IOException ioEx)
        {
            // The main core properties file was not found.
        }

        // Let's try to load up the platform systemProperties for the application.
        // We will prioritize our properties lower than any that are defined
        // on the command line or already in the System properties.
        try
        {
            Properties props = loadPropertiesFile(PLATFORM_PROPERTIES);
            props.putAll(System.getProperties());
            System.setProperties(props);
        }
        catch (Exception ignored)
        {
            // The platform properties file was not found.
        }

        // Get the application id.
        String appId = System.getProperty(APPLICATION_ID_KEY);

        // Load all of the properties for the current application.
        try
        {
            // The application.properties property can name the file. Otherwise the name is built
            // from application.id, and if that is unset the name becomes "null.properties".
            Properties props = loadPropertiesFile(System.getProperty("application.properties", appId + ".properties"));
            props.putAll(System.getProperties());
            System.setProperties(props);
        }
        catch (Exception e)
        {
            if (log != null)
            {
                log.error("Unable to load properties: " + appId + ".properties");
            }
            else
            {
                System.err.println("Unable to load properties: " + appId + ".properties");
            }
        }
    }


    /**
     * This method is responsible for ensuring that all expected system
     * properties are correctly setup.
     */
    private static void setupSystemProperties()
    {
        // Store the local machine and domain names.
        try
        {
            InetAddress address = InetAddress.getLocalHost();
            String canonical = address.getCanonicalHostName();
            String host = address.getHostName();
            // The host prefix is stripped to get the domain. For example, canonical "myhost.a.b"
            // with host "myhost" stores "a.b". If the canonical name has no dot, indexOf gives -1,
            // so the whole name is kept. If it does not start with the host name, it is stored
            // unchanged.
            if (canonical.startsWith(host))
            {
                canonical = canonical.substring(canonical.indexOf(".") + 1, canonical.length());
            }
            System.setProperty("machine.name", host);
            System.setProperty("domain.name", canonical);
        }
        catch (Exception ex)
        {
            // host information is not available
        }

        // Keep AWT from erasing component backgrounds before painting.
        System.setProperty("sun.awt.noerasebackground", "true");
        // Dynamic layout or look-and-feel failures, such as when headless, are ignored.
        try
        {
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ignored) { }

        // Mac OS X specific
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");
        System.setProperty("apple.awt.Antialiasing", "true");
    }

    /**
     * This method is responsible for configuring the proper application
     * class loader for designer.
     */
    private static void setupClassLoader()
    {
        try
        {
            // Runs after the property steps so the loader gets the final property set. Its parent
            // is the thread's current context loader.
            classLoader = new LicensedArchiveClassLoader(Thread.currentThread().getContextClassLoader());
            classLoader.setProperties(System.getProperties());

            // Set the thread's class loader to be the licensed class loader.
            Thread.currentThread().setContextClassLoader(classLoader);

            // For GUI runs the event dispatch thread also gets the licensed loader, so Swing code
            // loads classes through it. invokeAndWait blocks until that is done, and it throws if
            // called from the dispatch thread itself, hence that check.
            if ("true".equalsIgnoreCase(System.getProperty("com.ixleria.gui")) &&
                !SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        Thread.currentThread().setContextClassLoader(classLoader);
                    }
                });
            }
        }
        catch (Exception licEx)
        {
            // Every exception here goes to handleLicenseException, which always ends the process.
            handleLicenseException(licEx);
        }
    }

    /**
     * Helper method to setup the java AWT toolkit at start up
     */
    private static void setupToolkit()
    {
        // Keep AWT from erasing component backgrounds before painting.
        System.setProperty("sun.awt.noerasebackground", "true");
        try
        {
            // Only HeadlessException is ignored. Other runtime errors propagate out of startup.
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        }
        catch (HeadlessException ignored) { }
    }

    /**
     * This method is responsible for launching the application in the
     * context of running it with the proper class loader.
     *
     * @throws Throwable if the launcher class cannot be loaded or created.
     */
    private static void launch() throws Throwable
    {
        // Add the core module directory to the class loader.
        classLoader.addModuleDir(findModuleDir(CORE_DIR));

        // Loaded through the licensed loader so the launcher resolves its classes from the core
        // module. Constructing the instance is what starts the application; the instance is not
        // kept.
        Class launcherCls = classLoader.loadClass(LAUNCHER_CLASS);
        try
        {
            launcherCls.newInstance();
        }
        catch (Throwable t)
        {
            // The loader is logged as well to help diagnose class loading failures, then the error
            // is rethrown to the bootstrap thread.
            if (log != null)
            {
                log.error(t);
                log.error(classLoader);
            }
            throw t;
        }
    }

    /**
     * Logs information about the application at startup.  The purpose of this
     * method is to log as much relevant information about the application as
     * possible at startup.   This includes memory information, application,
     * platform and user information and, when tracing, license and property
     * information.
     *
     * @param args All of the command line arguments passed to this application.
     */
    private static void logStartupInfo(String[] args)
    {
        String appId = System.getProperty(APPLICATION_ID_KEY);
        StringBuffer sb = new StringBuffer();
        String n = System.getProperty("line.separator");

        sb.append(n).append("");
        sb.append(n).append("");
        sb.append(n).append("+----------------------------------------------------------+");
        sb.append(n).append("| Main.startup(String[" + args.length + "])");
        sb.append(n).append("|  ");
        sb.append(n).append("|   - time = " + new Date(System.currentTimeMillis()));
        sb.append(n).append("|  ");
        // Integer division truncates to whole megabytes. For example, 536870912 bytes gives 512MB.
        sb.append(n).append("|   - free memory  = " + ((int) (Runtime.getRuntime().freeMemory() / (1024 * 1024))) + "MB");
        sb.append(n).append("|   - total memory = " + ((int) (Runtime.getRuntime().totalMemory() / (1024 * 1024))) + "MB");
        sb.append(n).append("|   - max memory   = " + ((int) (Runtime.getRuntime().maxMemory() / (1024 * 1024))) + "MB");
        sb.append(n).append("");

        for (int i = 0; i < args.length; i++)
        {
            // Arguments are printed immediately through logLine, so they appear before the banner,
            // which is printed at the end.
            logLine("|    -args[" + i + "] = " + args[i]);
        }

        sb.append(n).append("| Application Information");
        sb.append(n).append("|   - id      = " + appId);
        // Application details come from keys built from the id, for example "<id>.date". A missing
        // value prints as null.
        sb.append(n).append("|   - date    = " + System.getProperty(appId + ".date"));
        sb.append(n).append("|   - version = " + System.getProperty(appId + ".version"));
        sb.append(n).append("|   - build   = " + System.getProperty(appId + ".build.number"));
        sb.append(n).append("|");

        sb.append(n).append("| Platform Information");
        sb.append(n).append("|   - id      = " + System.getProperty(PLATFORM_ID_KEY));
        sb.append(n).append("|   - date    = " + System.getProperty(PLATFORM_DATE_PROPERTY_KEY));
        sb.append(n).append("|   - version = " + System.getProperty(PLATFORM_VERSION_PROPERTY_KEY));
        sb.append(n).append("|   - build   = " + System.getProperty(PLATFORM_BUILD_NUMBER_PROPERTY_KEY));
        sb.append(n).append("|");

        sb.append(n).append("| User Information");
        sb.append(n).append("|   - user.name = " + System.getProperty("user.name"));

        // License and full property dumps only appear at trace level, and never when logging setup
        // did not reach the log assignment.
        if (log != null  && log.isTraceEnabled())
        {
            sb.append(n).append("|");
            sb.append(n).append("| License Information");
            try
            {
                sb.append(n).append(LicenseManager.getLicenseManager().getLicenseFile());
            }
            catch (Exception ignored)
            {
            }

            sb.append(n).append("|");
            sb.append(n).append("| Full System Properties");
            List keys = new ArrayList(System.getProperties().keySet());
            // Sorted so the property dump comes out in a stable order.
            Collections.sort(keys, new StringComparator());
            for (int i = 0; i < keys.size(); i++)
            {
                sb.append(n).append("|  - ").append(keys.get(i)).append(" = ").append(
                    System.getProperty((String) keys.get(i)));
            }
        }

        sb.append(n).append("|");
        sb.append(n).append("|");
        sb.append(n).append("+----------------------------------------------------------+");

        logLine(sb);
    }

    /**
     * Looks next to Main's own location first, then in the working context. Every failure,
     * including a stream that was not found, is reported as an IOException naming the file,
     * without the cause.
     */
    private static Properties loadPropertiesFile(String fileUrl) throws IOException
    {
        Properties props = new Properties();
        InputStream is = null;
        try
        {
            // Try loading it locally first
            is = StreamLocator.findStream(fileUrl, new Main());
            if (is == null)
            {
                is = StreamLocator.findStream(fileUrl, ContextManager.getWorkingContext());
            }
            props.load(is);
        }
        catch (Exception e)
        {
            throw new IOException("Can't load properties: " + fileUrl);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return props;
    }

    /**
     * Helper method which locates the directory on the file system for a particular
     * module.  The method looks through each directory specified by the
     * module.dirs property.  If it doesn't find the module within any of the
     * specified directories, it will return null.
     * @param relPath the relative path to the module
     * @return The directory on the file-system where the module resides; null, if
     * the directory couldn't be found.
     */
    private static String findModuleDir(String relPath)
    {
        // look up module.dirs system property
        String moduleDirs = System.getProperty(MODULE_DIRS_PROPERTY_KEY);
        // Without module.dirs only the current directory is searched.
        if (moduleDirs == null)
        {
            moduleDirs = ".";
        }

        // for each module dir (possibly a list of directories)
        String[] modDirs = moduleDirs.split(",");
        for (int i = 0; i < modDirs.length; i++)
        {
            // Entries are used as given, so a space after a comma becomes part of the path. The
            // first entry that exists and resolves wins. If canonicalization fails, the next entry
            // is tried.
            File modPath = new File(modDirs[i] + "/" + relPath);
            if (modPath.exists())
            {
                try
                {
                    return modPath.getCanonicalPath();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // Callers receive null when no entry contains the module.
        return null;
    }

    /**
     * Handles any application level license exceptions.
     *
     * @param licEx - the license exception
     */
    private static void handleLicenseException(Exception licEx)
    {
        logLine("handleLicenseException(" + licEx + ")");
        licEx.printStackTrace();

        try
        {
            // Only LicenseException gets a dialog. The type picks the title and image, and any
            // other type shows the generic "License Error".
            if (licEx instanceof LicenseException)
            {
                switch (((LicenseException) licEx).getType())
                {
                    case 10:
                        JOptionPane.showMessageDialog(null, null,
                                                      "License is Expired",
                                                      JOptionPane.ERROR_MESSAGE,
                                                      new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/licenseExpired.gif"))));
                        break;
                    case 20:
                        JOptionPane.showMessageDialog(null, null,
                                                      "Incompatible Product Version",
                                                      JOptionPane.ERROR_MESSAGE,
                                                      new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/needLicense.gif"))));
                        break;
                    case 70:
                        JOptionPane.showMessageDialog(null, null,
                                                      "License Not Found",
                                                      JOptionPane.ERROR_MESSAGE,
                                                      new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/needLicense.gif"))));
                        break;
                    default:
                        JOptionPane.showMessageDialog(null, null,
                                                      "License Error",
                                                      JOptionPane.ERROR_MESSAGE,
                                                      new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/licenseException.gif"))));
                }
            }
        }
        catch (Exception ex)
        {
            // Dialog failures, such as a missing image or a headless display, are only printed so
            // that deactivation and exit still happen.
            ex.printStackTrace();
        }
        finally
        {
            // Make sure we deactivate the license key.
            try
            {
                LicenseManager.getLicenseManager().deactivateLicense();
            }
            catch (Throwable ignored)
            {
                // This will not harm the application.
            }

            // The process always exits with status 0 here, whatever the exception was.
            System.exit(0);
        }
    }

    /**
     * This method will plumb all the references to the system output streams
     * and redirect them to a file.
     * @return <tt>true</tt> if the redirection is set properly; <tt>false</tt>
     * otherwise.
     */
    private static boolean redirectOutput()
    {
        // Caps the output slots: slot 0 is designer.out, and slot n is designer.n.out with a
        // matching .lck lock file.
        final int MAX_FILE_LIMIT = 100;

        try
        {
            File logsDir = new File("logs");
            logsDir.mkdirs();
            File outputFile = null;
            for (int fileCount = 0;
                 fileCount < MAX_FILE_LIMIT; fileCount++)
            {
                String lockFileName = fileCount == 0 ? "designer.out.lck" :
                                      "designer." + fileCount + ".out.lck";
                String logFileName = fileCount == 0 ? "designer.out" :
                                     "designer." + fileCount + ".out";
                File lockFile = new File(logsDir, lockFileName);
                // A slot is taken when its lock file exists. Locks are removed only on normal JVM
                // exit, so after a crash that slot is skipped on later runs.
                if (lockFile.exists())
                {
                    // Can't use yet; try next number
                }
                else
                {
                    outputFile = new File(logsDir, logFileName);
                    lockFile = new File(logsDir, lockFileName);
                    lockFile.createNewFile();
                    lockFile.deleteOnExit();
                    break;
                }
            }

            // If outputFile was not initialized, it will write to the console
            if (outputFile != null)
            {
                // One file stream is shared by both split streams. Each one also writes to the
                // saved console stream.
                PrintStream printStream = new PrintStream(new FileOutputStream(outputFile));
                splitOut = new SplitPrintStream(printStream, consoleOut);
                splitErr = new SplitPrintStream(printStream, consoleErr);
                System.setOut(splitOut);
                System.setErr(splitErr);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Used to log a line.
     *
     * @param line the line to log.
     */
    private static void logLine(Object line)
    {
        // Goes through whatever System.out is installed at the time: the console, a logging stream
        // or a split stream.
        System.out.println(line);
    }

    private boolean isJavaVersionCompatible()
    {
        String javaVersion = System.getProperty("java.version");
        if (javaVersion == null || javaVersion.length() == 0)
        {
            return true;
        }
        if (MIN_JAVA_VERSION == null || MIN_JAVA_VERSION.length() == 0)
        {
            return true;
        }

        // Compares major.minor.revision against MIN_JAVA_VERSION. For example, "1.6.0_20" parses
        // as 1, 6, 0 and passes. "1.5.0-ea" parses its revision up to the '-'.
        int dot1 = javaVersion.indexOf('.');
        int dot2 = javaVersion.lastIndexOf('.');
        int revSep = javaVersion.indexOf('_');
        if (revSep == -1)
        {
            revSep = javaVersion.indexOf('-'); //test for EA version
        }

        int dot1Min = MIN_JAVA_VERSION.indexOf('.');
        int dot2Min = MIN_JAVA_VERSION.lastIndexOf('.');

        // Versions without a major.minor.revision form are not checked.
        if (dot1 == -1 || dot2 == -1 || dot1 == dot2)
        {
            return true;
        }
        if (dot1Min == -1 || dot2Min == -1 || dot1Min == dot2Min)
        {
            return true;
        }

        try
        {
            int clientMajor = Integer.parseInt(javaVersion.substring(0, dot1));
            // With more than two dots, the minor part spans a dot and fails to parse, so the
            // method reports false.
            int clientMinor = Integer.parseInt(javaVersion.substring(dot1 + 1,
                dot2));
            int clientRev;
            if (revSep != -1)
            {
                clientRev = Integer.parseInt(
                    javaVersion.substring(dot2 + 1, revSep));
            }
            else
            {
                clientRev = Integer.parseInt(javaVersion.substring(dot2 + 1));
            }

            int minMajor = Integer.parseInt(MIN_JAVA_VERSION.substring(0,
                dot1Min));
            int minMinor = Integer.parseInt(MIN_JAVA_VERSION.substring(
                dot1Min + 1, dot2Min));
            int minRev = Integer.parseInt(
                MIN_JAVA_VERSION.substring(dot2Min + 1));

            if (clientMajor == minMajor &&
                clientMinor == minMinor &&
                clientRev == minRev)
            {
                return true;
            }
            if (clientMajor > minMajor)
            {
                return true;
            }
            if (clientMajor == minMajor &&
                clientMinor > minMinor)
            {
                return true;
            }
            if (clientMajor == minMajor &&
                clientMinor == minMinor &&
                clientRev > minRev)
            {
                return true;
            }

            System.out.println(
                "Incompatible JVM version detected.");
            System.out.println(
                "System currently using version: " + javaVersion);
            System.out.println(
                "Designer needs version: " + MIN_JAVA_VERSION +
                " or greater.");
        }
        catch (NumberFormatException pe)
        {
            System.out.println(
                "Cannot convert version number - " +
                javaVersion);
        }

        return false;
    }

    static class LoggingThreadGroup extends ThreadGroup
    {
        public LoggingThreadGroup(String name)
        {
            super(name);
        }

        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // An installed default handler takes precedence. Otherwise the trace is printed to the
            // current System.err.
            Thread.UncaughtExceptionHandler defaultHandler = Thread
                .getDefaultUncaughtExceptionHandler();

            if (defaultHandler != null)
            {
                defaultHandler.uncaughtException(thread, throwable);
            }
            else
            {
                throwable.printStackTrace();
                if (throwable instanceof StackOverflowError)
                {
                    StackOverflowError overflow = (StackOverflowError) throwable;
                    System.out.println(overflow.getStackTrace().length);
                }
            }
        }
    }

}
