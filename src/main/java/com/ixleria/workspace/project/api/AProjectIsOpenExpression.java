package com.ixleria.workspace.project.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.ConfigurableExpression;

/**
 * Gates on whether any project is open. The flag is static, so every instance shares it; each
 * instance registers its own listener at its first evaluation, so each one fires its changes.
 */
public class AProjectIsOpenExpression extends ConfigurableExpression {
	protected boolean started = false;
	protected static boolean open = false;
	
	public boolean doEvaluate(Object obj){
		try {
			if (!started) {
				started = true;
				((IProjectManager) Lookup.get(IProjectManager.OID)).addProjectListener(new ProjectAdapter() {
					public void projectHasBeenOpened(IProject project) {
						update();
					}
					public void projectHasBeenClosed(IProject project) {
						update();
					}
				});
				// Seeds the flag at the first evaluation, because projects opened before
				// registration produce no event.
				if (((IProjectManager) Lookup.get(IProjectManager.OID)).getProjects().size() > 0) {
					open = true;
				} else {
					open = false;
				}
			}

			return open;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void update() {
		// Fires with the negated value as the old value, so the event always carries a change,
		// even when the count did not cross zero.
		open = ((IProjectManager) Lookup.get(IProjectManager.OID)).getProjects().size() > 0;
		this.firePropertyChange("open", new Boolean(!open),new Boolean(open));
	}
}
