/*
 * Wraps a Properties object with named accessors for update descriptor keys, all stored under an
 * "update." prefix. getProperty and setProperty add the prefix when it is missing, so "priority"
 * and "update.priority" refer to the same entry. The object holds the Properties reference it was
 * given, so the setters write through to the caller's instance. UpdateInstaller builds one from
 * update.properties, and BasicInstaller builds one over System properties.
 */
package com.ixleria;

import java.net.URL;
import java.util.Properties;

public class Update {
  protected Properties updateProperties = null;
  
  public Update(Properties properties){
    // Stores the reference without copying it, so any later change to either side is visible to
    // both.
    this.updateProperties = properties;
  }
  
  public String getUpdateId() {
    return getProperty("updateId");
  }

  public String getApplicationId() {
    return getProperty("applicationId");
  }

  public String getApplicationVersion() {
    return getProperty("applicationVersion");
  }

  /**
   * A missing property gives an empty array rather than null; otherwise the value is split by
   * Runner.tokenize.
   */
  private String[] getArgs(String property){
    String[] args = null;
    String argString = getProperty(property);
    if(argString == null){
      args = new String[0];
    }else{
      args = Runner.tokenize(argString);
    }
    return args;    
  }
  
  public String[] getInstallerArgs(){
    return getArgs("installerArgs");
  }
  
  public String[] getRetrieverArgs(){
    return getArgs("retrieverArgs");
  }
  
  public String getBackupDirectory(){
    return getProperty("backupDirectory");
  }
  
  public void setBackupDirectory(String value){
    setProperty("backupDirectory", value);
  }
  
  public String getInstallerClassName() {
    return getProperty("installerClassName");
  }
  
  public String getRetrieverClassName() {
    return getProperty("retrieverClassName");
  }
  
  /**
   * The value is a comma-separated list of full URL strings; a missing property gives an empty
   * array.
   */
  private URL[] getClasspath(String property){
    URL[] urls = null;
    String classPathString = getProperty(property);
    if(classPathString == null){
      urls = new URL[0];
    }else{
      String[] entries = classPathString.split(",");
      urls = new URL[entries.length];
      for(int i = 0; i < urls.length; i++){
        try{
          urls[i] = new URL(entries[i]);
        }catch(Exception e){
          // A malformed entry fails the whole lookup, and the message names both the property and
          // the offending entry.
          throw new IllegalArgumentException("Invalid classpath entry in " + property + ": " + entries[i], e);
        }
      }
    }
    return urls;
  }
  
  public URL[] getInstallerClasspath(){
    return getClasspath("installerClasspath");
  }
  
  public URL[] getRetrieverClasspath(){
    return getClasspath("retrieverClasspath");
  }
  
  public String getDescription() {
    return getProperty("description");
  }

  public String getIncomingDirectory(){
    return getProperty("incomingDirectory");
  }
  
  public void setIncomingDirectory(String value){
    setProperty("incomingDirectory", value);
  }
  
  public String getMaxApplicationVersion() {
    return getProperty("maxApplicationVersion");
  }

  public String getMaxModuleVersion() {
    return getProperty("maxModuleVersion");
  }

  public String getMinApplicationVersion() {
    return getProperty("minApplicationVersion");
  }

  public String getMinModuleVersion() {
    return getProperty("minModuleVersion");
  }

  public String getModuleId() {
    return getProperty("moduleId");
  }

  public String getModuleVersion() {
    return getProperty("moduleVersion");
  }

  public String getName() {
    return getProperty("name");
  }

  public int getPriority(){
    // Defaults to 0 when the property is absent; a non-numeric value throws NumberFormatException.
    return Integer.parseInt(getProperty("priority", "0"));
  }

  public Properties getProperties(){
    return updateProperties;
  }
  
  public String getProperty(String property){
    // Callers may pass keys with or without the prefix; both forms reach the same stored key.
    if(!property.startsWith("update.")){
      property = "update." + property;
    }
    return this.updateProperties.getProperty(property);  
  }

  public String getProperty(String property, String defaultValue){
    if(!property.startsWith("update.")){
      property = "update." + property;
    }
    return this.updateProperties.getProperty(property, defaultValue);
  }
  
  public void setProperty(String property, String value){
    if(!property.startsWith("update.")){
      property = "update." + property;
    }
    this.updateProperties.setProperty(property, value);
  }
  
  public String getProvider() {
    return getProperty("provider");
  }

  public String getReadmeURL() {
    return getProperty("readmeURL");
  }

  public String getUpdateURL() {
    return getProperty("updateURL");
  }
  
  public String getType() {
    return getProperty("type");
  }
 }
