/*
 * Calls runOnce a single time per project when it opens. It uses the project property named by
 * propertyName as the done flag and does nothing if no name is set.
 */
package com.ixleria.workspace.project.api;

public abstract class RunOnceProjectListener extends ProjectAdapter {
	protected String propertyName = null;
	
	public void projectHasBeenOpened(IProject project) {
		
		if (propertyName == null) {
			return;
		}
		
		Object obj = project.getProperty(propertyName);
		// A missing property becomes "null" here and counts as not yet run. The flag is set before
		// runOnce and reset to null if runOnce throws, so the next open retries.
		if (!(Boolean.TRUE.toString()).equals(obj + "")) {
			try {
				project.setProperty(propertyName, (new Boolean(true)).toString());
				runOnce(project);
			} catch (Exception ex) {
				// if something went wrong with initialization, make sure we reset the flag in the project
				project.setProperty(propertyName, null);
			}
		}
	}
	
	
	public abstract void runOnce(IProject project);


	public String getPropertyName() {
		return propertyName;
	}


	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

}
