/*
 * Installs one update from the "update."-prefixed System properties by backing up the listed
 * files, deleting the listed files, then overlaying every file under the incoming directory onto
 * the working directory and finally removing the incoming directory. The static fields are lazily
 * resolved caches that all steps share, so main must create the Update before any getter runs.
 * Backup must come before deletion so that deleted files are still saved.
 */
package com.ixleria;

import java.io.File;

/**
 * 
 * An installer that performs a backup, 
 * delete and update of files into existing file structures.
 * 
 * The incoming files may mimic the existing structure or hierarchy, 
 *  useful for patches.
 * 
 * An exception may be thrown if files could not be updated.
 * 
 */
public class BasicInstaller {
  /*
   * property identifiers for the list of files to delete -
   * the list should be separated by commas
   */
  public static String DELETE_FILES_KEY = "deleteFiles";

  /*
   * property identifiers for the list of files to backup -
   * the list should be separated by commas
   */

  public static String BACKUP_FILES_KEY = "backupFiles";
  
  /**
   * main clears the incoming and backup caches for each run, but targetDirectory is never cleared,
   * so it keeps the first resolved working directory.
   */
  protected static File incomingDirectory = null;
  protected static File backupDirectory = null;
  protected static File targetDirectory = null;
  protected static Update update = null;


  /**
   * Reads its Update from System properties, which UpdateInstaller merges with the update's
   * properties before it invokes this method reflectively; args are not used.
   */
  public static void main(String[] args) throws Exception {
    update = new Update(System.getProperties());
    incomingDirectory = backupDirectory = null; // each update has its own directories
    backupAll(); //files listed in update.properties
    deleteAll(); //files listed in update.properties
    updateAll();
    UpdateInstaller.delete(getIncomingDirectory());
  }
  
  public static File getIncomingDirectory(){
    if(incomingDirectory == null){
      incomingDirectory = new File(update.getIncomingDirectory());
    }
    return incomingDirectory;
  }
  
  public static File getBackupDirectory(){
    if(backupDirectory == null){
      backupDirectory = new File(update.getBackupDirectory());
      // Picks the first unused name: if "b" and "b-1" already exist, the backup goes to "b-2"; the
      // check runs only on the first call.
      for(int i = 1; backupDirectory.exists(); i++){
        backupDirectory = new File(update.getBackupDirectory() + "-" + i);
      }
    }
    return backupDirectory;
  }
  
  public static File getTaretDirectory() throws Exception{
    if(targetDirectory == null){
      // The canonical path of an empty relative path is the current working directory.
      targetDirectory = new File(new File("").getCanonicalPath());
    }
    return targetDirectory;
  }
  
  protected static void backupAll() throws Exception{
    String[] deleteFiles = getBackupFiles();
    for(int i = 0; i < deleteFiles.length; i++){
      // Listed paths resolve against the working directory; missing files are skipped, and each
      // backup keeps the same relative path under the backup directory.
      if(new File(deleteFiles[i]).exists()){
        UpdateInstaller.copy(new File(deleteFiles[i]), new File(getBackupDirectory() + "/" + deleteFiles[i]));
      }
    }
  }
  
  protected static void deleteAll() throws Exception{
    String[] deleteFiles = getDeleteFiles();
    for(int i = 0; i < deleteFiles.length; i++){
      File file = null;
      try{
        file = new File(deleteFiles[i]);
        if(file.exists()){
          UpdateInstaller.delete(file);
        }
      } catch(Exception e){
        // Logs and rethrows, so one failure stops the remaining deletions and the overlay; a false
        // return from delete does not throw.
        UpdateInstaller.log("error deleting file: " + file, e);
        throw e;
      }
    }
  }

  protected static void updateAll() throws Exception{
    File incomingDirectory = getIncomingDirectory();
    if(incomingDirectory.exists()){
      // The total is set before copying so that each incrememntProgress call in update moves the
      // bar by one file.
      UpdateInstaller.setProgressMax(count(incomingDirectory));
      update(getIncomingDirectory());
    }
  }

  protected static void update(File file) throws Exception {
    if(file.exists()){
      if(file.isDirectory()){
        String [] children = file.list();
        for(int i = 0; i < children.length; i++){
          update(new File(file, children[i]));
        }
      } else{
        String incomingCanonicalPath = getIncomingDirectory().getCanonicalPath();
        String targetCanonicalPath = file.getCanonicalPath();
        // Strips the incoming prefix: incoming "/u/p/data" and file "/u/p/data/lib/a.jar" give
        // "/lib/a.jar", which is then placed under the target directory.
        String relativePath = targetCanonicalPath.substring(incomingCanonicalPath.length(), targetCanonicalPath.length());
        File update = new File(getTaretDirectory(), relativePath);
        if(update.exists()){
          File backup = new File(getBackupDirectory(), relativePath);
          // A copy saved earlier by backupAll is kept, so the backup holds the file as it was
          // before this update.
          if(!backup.exists()){
            UpdateInstaller.copy(update, backup);
          }
          UpdateInstaller.delete(update);
        }
        UpdateInstaller.copy(file, update);      
        UpdateInstaller.incrememntProgress();
      }
    }    
  }
  
  protected static int count(File file) throws Exception{
    // A one-element array serves as a mutable counter shared across the recursion.
    int [] count = new int[]{0};
    return count(getIncomingDirectory(), count)[0];
  }

  protected static int[] count(File file, int[] count) throws Exception {
    if(file.exists()){
      if(file.isDirectory()){
        String [] children = file.list();
        for(int i = 0; i < children.length; i++){
          count(new File(file, children[i]), count);
        }
      } else{
        count[0] = count[0] + 1;
      }
    }    
    return count;
  }
  
  protected static String[] getDeleteFiles(){
    String[] deleteFiles = new String[0];
    String installDeleteProp = update.getProperty(DELETE_FILES_KEY);
    if(installDeleteProp != null){
      // Entries are not trimmed: "a.txt, b.txt" yields "a.txt" and " b.txt".
      deleteFiles = installDeleteProp.split(",");
    }
    return deleteFiles;
  }

  protected static String[] getBackupFiles(){
    String[] deleteFiles = new String[0];
    String installDeleteProp = update.getProperty(BACKUP_FILES_KEY);
    if(installDeleteProp != null){
      deleteFiles = installDeleteProp.split(",");
    }
    return deleteFiles;
  }
}
