/*
 * Backs the generation output preferences form with two action handlers, which open a directory
 * chooser and write the picked path into the first bound model bean. Each chooser starts from the
 * property's current value. The backup location is stored exactly as picked. The output location
 * gets a project and generator subfolder appended unless the picked path already contains the
 * generator's default folder name.
 */
package com.ixleria.designer.application.generate;

import com.l2fprod.common.swing.JDirectoryChooser;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.resource.api.RM;
import com.ixleria.designer.platform.form.api.BeanFormController;
import com.ixleria.io.FileUtils;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.window.api.WM;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class GenerationOutputPreferencesFormController extends BeanFormController {
  String filePathProperty 			= "com.ixleria.designer.application.common.form.externalImageFileReference.filePath"; 
  String outputLocationProperty 	= "outputLocation";
  String backupLocationProperty 	= "backupLocation";

  public void handleSetOutputLocation(ActionEvent actionEvent) {
    // A null stored value leaves the chooser at its default starting directory.
    String location = showDirectoryChooser((String)getModel().getProperty(outputLocationProperty));
    if(   location != null
       && "" != location 
       && "null" != location)
    {
      // The subfolder comes from the "<generatorTypeId>.outputLocation" resource, or else the
      // "<generatorTypeId>.name" one; a null id makes the keys "null.outputLocation" and
      // "null.name".
      String 	generatorTypeId = (String)getModel().getProperty("generatorTypeId");
      String 	defaultLocation	= "";
      
      if(RM.RM.containsKey(generatorTypeId+".outputLocation")) {
        defaultLocation = RM.RM.getString(generatorTypeId+".outputLocation", new Object[0]);
      } else {
        defaultLocation = RM.RM.getString(generatorTypeId+".name", new Object[0]);
      }
      // Example: picking "/out" with default "web" and project "demoABCD" gives "/out/demo/web"
      // before normalization; picking "/out/web" is kept as is.
      if(location.indexOf(defaultLocation) < 0) {
        String projectName = PM.PM.getCurrentProject().getName();
        // Drops the last four characters of the project name, so an eight-character name keeps its
        // first four.
        projectName = projectName.substring(0,projectName.length()-4);
                
        location = location + '/' + projectName + '/' + defaultLocation;
        location = FileUtils.normalizePath(location);
      }
      getModel().setProperty(outputLocationProperty, location);
    }
  }
    
  public void handleSetBackupLocation(ActionEvent actionEvent) {
    String location = showDirectoryChooser((String)getModel().getProperty(backupLocationProperty));
    if(location != null) {
      getModel().setProperty(backupLocationProperty, location);
    }
  }

  protected String showDirectoryChooser(String startingDirectory) {  
    String    directoryName = null;
    File      dir           = null;
    JFileChooser chooser        = new JDirectoryChooser();
    
    // Set the starting point if necessary
    if(startingDirectory != null) 
    {
      chooser.setCurrentDirectory(new File(startingDirectory));
    }
    
    // Clear the approve button tooltip
    chooser.setApproveButtonToolTipText(null);
    
    // Choose until there is a selected directory or they cancel the selection
    while(true)
    { 
      // Only Cancel, or approving a directory that exists, ends the loop; approving a missing
      // path, or any other dialog result, reopens the chooser.
      int userAction = chooser.showOpenDialog(WM.WM.getMainFrame());
      
      // If they selected a directory 
      if(userAction == JFileChooser.APPROVE_OPTION)
      {
        dir = chooser.getSelectedFile();
        
        // Make sure the file actually exists or repeat the chooser
        if(dir.exists())
        {
          break;
        }
      }
      else if(userAction == JFileChooser.CANCEL_OPTION)
      {
        dir = null;
        break;
      }
    }
    
    // Set the location if it exists
    if(dir != null)
    {
      directoryName = dir.toString();
    }
    
    return directoryName;

  }
  
  /**
   * Both handlers read and write through the first bound model, which must exist and be a
   * ReflectiveBean.
   */
  protected ReflectiveBean getModel() { return (ReflectiveBean)getModels().get(0); }
}
