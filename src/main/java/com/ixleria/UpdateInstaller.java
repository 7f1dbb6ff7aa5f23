/*
 * Finds each subdirectory of the incoming updates directory, builds an Update for it from its
 * update.properties or from overlay defaults, and sorts the updates by priority. It then runs each
 * update's installer main through a class loader over that update's installer classpath, with
 * System properties temporarily merged with the update's properties. An update directory is
 * removed only after its installer returns normally. The class also holds the Swing progress
 * window, the progress counters, a log stream and file copy and delete helpers that installers
 * call; openLog must run before log output can reach the file.
 */
package com.ixleria;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class UpdateInstaller {
  public static String DEFAULT_INCOMING_DIRECTORY = ".updates/incoming";
  public static String DEFAULT_BACKUP_DIRECTORY = ".updates/backups";
  static JLabel headerLabel = null;
  static JFrame frame = null;
  static JProgressBar progress = null;
  static int progressMax = 0;
  static int progressValue = 0;
  
  protected static PrintStream logOut = null;
  

  public static void main(String[] args) throws Exception{
    try{
      // System properties override the defaults; relative paths resolve against the working
      // directory.
      String incoming = System.getProperty("incomingDirectory", DEFAULT_INCOMING_DIRECTORY);
      String backup = System.getProperty("backupDirectory", DEFAULT_BACKUP_DIRECTORY);
      File incomingDirectory = new File(incoming);
      UpdateInstaller.log("looking for updates in: " + incomingDirectory.getCanonicalPath());
      // Only subdirectories count as updates; list returns null when the incoming directory is
      // missing, and then nothing is installed and no log file is opened.
      String [] directoryNames = incomingDirectory.list(new FilenameFilter(){
          public boolean accept(File dir, String name){
            return new File(dir, name).isDirectory();
          }
        });
      List updates = new ArrayList();
      if(directoryNames != null){
        openLog();
        for(int i = 0; i < directoryNames.length; i++){
          try {
            Properties properties = new Properties();
            File properltiesFile = new File(incomingDirectory, directoryNames[i] + "/update.properties");
            if(properltiesFile.exists()){
              InputStream in = properltiesFile.toURL().openStream();
              try{
                properties.load(in);
              } finally{
                in.close();
              }
            } else{
              //installer not found. When installer not found, the incoming patch will be used as overlay
              properties.put("update.installerClassName", "com.ixleria.BasicInstaller");
              properties.put("update.priority", "-1");
            }
            Update update = new Update(properties);
            // For an update directory "patch1", the installer reads its files from "<canonical
            // patch1>/data".
            update.setIncomingDirectory(new File(incomingDirectory, directoryNames[i]).getCanonicalPath() + "/data");
            update.setBackupDirectory(backup + "/" + directoryNames[i]);            
            updates.add(update);
          } catch(Exception e){
            e.printStackTrace();
          }          
        }
        // Non-negative priorities come first in ascending order, then negative ones in ascending
        // order: 2, -1, 0, -3 sort to 0, 2, -3, -1.
        Collections.sort(updates, new Comparator(){
          public int compare(Object o1, Object o2){
            int priority1 = ((Update)o1).getPriority();
            int priority2 = ((Update)o2).getPriority(); 
            if((priority1 < 0) != (priority2 < 0)){
              return (priority1 < 0) ? 1 : -1;
            }
            return (priority1 > priority2) ? 1 : (priority1 < priority2) ? -1 : 0; 
          }
        });
        if(updates.size() > 0){
          showUpdateWindow();
          try{
            for(int i = 0; i < updates.size(); i++){
              Update update = (Update)updates.get(i);              
              Properties systemProperties = System.getProperties();            
              try{
                URL[] urls = update.getInstallerClasspath(); 
                // The loader is built from the update's installer classpath URLs, with this
                // class's loader as its parent.
                SimpleURLClassLoader cl = new SimpleURLClassLoader(urls, UpdateInstaller.class.getClassLoader());
                Properties properties = new Properties();
                properties.putAll(systemProperties);
                // Added second, so update entries replace system entries that have the same key.
                properties.putAll(update.getProperties());
                System.setProperties(properties);
                // The installer class needs a public no-argument constructor and a public
                // main(String[]) method.
                Object installer = cl.loadClass(update.getInstallerClassName()).newInstance();
                Method m = installer.getClass().getMethod("main", new Class[]{String[].class});
                UpdateInstaller.log("update " + update.getUpdateId());
                UpdateInstaller.log("incomingDirectory " + update.getIncomingDirectory());
                UpdateInstaller.log("backupDirectory " + update.getBackupDirectory());
                m.invoke(installer, new Object[] {update.getInstallerArgs()});
                // The parent of the data directory is the whole update directory, including
                // update.properties; it is reached only if invoke returned without an exception,
                // so a failed update keeps its directory.
                File updateDirectory = new File(new File(update.getIncomingDirectory() + "/../").getCanonicalPath());
                deleteDirectory(updateDirectory);
                UpdateInstaller.log("update completed successful");
              } catch(Exception e){
                // A failure is logged, and the loop goes on to the next update.
                UpdateInstaller.log("An update did not complete successfully. Reason: " + e.getMessage(), e);
              } finally{
                // Restores the original properties, so each update starts from the same base set.
                System.setProperties(systemProperties);
              }            
            }
          } finally{
            hideUpdateWindow();
          }
        }
      }
    } catch(Exception e){
      UpdateInstaller.log("Error completing install", e);
    } finally{
      closeLog();
    }
  }
  
  /**
   * The bar stays indeterminate until an installer calls setProgressMax.
   */
  protected static void showUpdateWindow(){
    int width = 300;
    int height = 200;
    frame = new JFrame();
    // The window cannot be closed by the user while updates run.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    Container pane = frame.getContentPane();
    pane.setLayout(new GridBagLayout());
    headerLabel = new JLabel("Installing updates...");
    progress = new JProgressBar();
    progress.setIndeterminate(true);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = GridBagConstraints.RELATIVE;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(3,6,3,6);
    pane.add(headerLabel, c);
    pane.add(progress, c);          
    // An empty panel with a left inset equal to the width keeps the packed window at least about
    // 300 pixels wide.
    c.insets = new Insets(0,width,0,0);
    pane.add(new JPanel(), c);    
    frame.setTitle("Updating, please wait...");
    frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();      
    int x = d.width / 2 - width / 2;
    int y = d.height / 2 - height / 2;
    frame.setBounds(x, y, width, height);    
    // pack replaces the size given to setBounds but keeps the centred location computed for 300 by
    // 200.
    frame.pack(); 
    frame.show();
  }
  
  protected static void hideUpdateWindow(){
    frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    if(frame != null){
      frame.dispose();
    }
  }
  
  public static void setProgressMax(int max){
    progressMax = max;
    // The null check lets installers report progress when no window is shown.
    if(progress != null){
      progress.setIndeterminate(false);
      progress.setMinimum(0);
      progress.setMaximum(progressMax);
      progress.setValue(0);
    }    
  }
  
  /**
   * Increments the stored counter rather than the bar's own value.
   */
  public static void incrememntProgress(){
    setProgressValue(getProgressValue() + 1);
  }
  
  public static void setProgressValue(int value){
    progressValue = value;
    if(progress != null){
      progress.setValue(progressValue);
    }
  }

  public static int getProgressValue(){
    return progressValue;
  }
  
  /**
   * These accept a message and discard it.
   */
  public static void setHeaderMessage(String msg){}
  public static void setBodyMessage(String msg){}
  public static void warn(String msg){}
  
  
  /* File System Utilities */
  
  protected static void openLog() throws Exception{
    try{
      // Named by the current time in milliseconds under "logs" in the working directory; if
      // creation fails, logOut stays null and log writes only to standard output.
      File logFile = new File("logs/update-" + System.currentTimeMillis() + ".log");
      logFile.getParentFile().mkdirs();
      logOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile)));
    } catch(Exception e){
      e.printStackTrace();
    }
  }
  
  protected static void closeLog(){
    if(logOut != null){
      try{
        logOut.flush();
        logOut.close();
      } catch(Exception e){
        e.printStackTrace();
      }
    }
    // Cleared so that later log calls write only to standard output.
    logOut = null;
  }
  
  protected static void log(Object message){
    if(message == null || message.toString() == null){
      return;
    }
    String log = message.toString();
    if(logOut != null){
      logOut.println(log);
    }
    System.out.println(log);
  }
  
  /**
   * The file gets the message and the exception text, while the console gets the message and a
   * full stack trace.
   */
  protected static void log(Object message, Exception e){
    if(logOut != null){
     logOut.println(message);
     if(e != null){
      logOut.println("error " + e.getMessage());
     }
    }
    System.out.println(message);
    if(e != null){
      e.printStackTrace();
    }
  }
  
  public static void copy(File sourceFile, File destFile) throws IOException {
    if(sourceFile.isDirectory()){
      copyDirectory(sourceFile, destFile);
    } else{
      copyFile(sourceFile, destFile);
    }
  }
  
  private static void copyFile(File sourceFile, File destFile) throws IOException {
    log("copy \"" + sourceFile.getCanonicalPath() + "\" \"" + destFile.getCanonicalPath() + "\""); 
    if(sourceFile.isDirectory()){
      copyDirectory(sourceFile, destFile);
    } else{
      try{
        // Missing parent directories are created, and an existing destination is overwritten.
        destFile.getParentFile().mkdirs();
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        try{
          FileChannel destination = new FileOutputStream(destFile).getChannel();
          try{
            destination.transferFrom(source, 0, source.size());
          } finally{
            // The nested finally blocks close both channels even when the transfer fails; the
            // error is then logged and rethrown.
            destination.close();
          }
        } finally{
          source.close();
        }
      } catch(IOException e){
        UpdateInstaller.log("error copying", e);
        throw e;
      }
    }
  }
  
  /**
   * Recurses over each child, so files reach copyFile, which creates their parent directories.
   */
  private static void copyDirectory(File sourceFile, File destFile) throws IOException {
    if(sourceFile.isDirectory()){
      if(!destFile.exists()){
        destFile.mkdir();
      }
      String[] children = sourceFile.list();
      for(int i = 0; i < children.length; i++){
        copyDirectory(new File(sourceFile, children[i]), new File(destFile, children[i]));
      }
    } else{
      copyFile(sourceFile, destFile);
    }
  }
   
  /**
   * Reports failure by returning false instead of throwing.
   */
  public static boolean delete(File file){
    if(file.isDirectory()){
      return deleteDirectory(file);
    } else{
      return deleteFile(file);
    }
  }

  private static boolean deleteFile(File file){
    // The plain path is the fallback when canonicalisation fails.
    String path = file.toString();
    try{
      path = file.getCanonicalPath();
      log("delete \"" + path + "\"");
    } catch(Exception e){
      e.printStackTrace();
    }
    boolean success = file.delete();
    if(!success){
      // Deletion failed
      log("error unable to delete file \"" + path); 
    }
    return success;    
  }
  
  /**
   * Deletes depth-first, because File.delete fails on a non-empty directory; child results are
   * ignored, so the returned value reflects only the directory's own deletion.
   */
  private static boolean deleteDirectory(File directory){
    if(directory.exists()){
      File[] children = directory.listFiles();
      for(int i = 0; i < children.length; i++){
        if(children[i].isDirectory()){
          deleteDirectory(children[i]);
        } else{
          deleteFile(children[i]);
        }
      }
    }
    return deleteFile(directory);    
  }
}
