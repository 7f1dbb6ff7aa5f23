package com.ixleria.core.application.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.core.directory.Lookup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a convenience class for running something one time when the application is
 * started.  It keeps track of whether it has run.
 */
public class RunOnceApplicationListener extends ApplicationAdapter {

    private static Log log = LogFactory.getLog(RunOnceApplicationListener.class);

    protected String moduleId = null;
    protected String propertyName = null;

    /**
     * Check if we have already run, and if not, run.
     */
    public void applicationHasBeenStarted() {
        // Does nothing unless both the module ID and the property name are set.
        if (moduleId == null || propertyName == null) {
            return;
        }
            
        // Only an IConfigurable module can record the flag; otherwise the task never runs.
        Object o = Lookup.get(moduleId);
        if (o instanceof IConfigurable) {
            Object prop = ((IConfigurable)o).getProperty(propertyName);
            // Appending "" turns null into "null", so an unset property counts as not yet run;
            // only the exact text "true" skips the task.
            if (!Boolean.TRUE.toString().equals(prop+"")) {
                // The flag is written before the task runs.
                try {
                    ((IConfigurable)o).setProperty(propertyName, new Boolean(true).toString());
                    // If the task throws, the property is reset to null so the task runs again on
                    // the next start.
                    doApplicationHasBeenStarted();
                }
                catch (Exception e) {
                    log.error("Run-once startup task failed for " + moduleId + "/" + propertyName, e);
                    ((IConfigurable)o).setProperty(propertyName, null);
                }
            }
        }
    }
    
    /**
     * Called to execute this tasks.
     */
    protected void doApplicationHasBeenStarted() {
        
    }
    //------------------------------------------------------
    // getters and setters
    public String getModuleId() { return moduleId; }
    public String getPropertyName() { return propertyName; }
    
    public void setModuleId(String moduleId) { this.moduleId = moduleId; }
    public void setPropertyName(String propertyName) { this.propertyName = propertyName; }
    
}
