/*
 * Evaluates to whether the active editor's form has an action registered under formAction. On the
 * first doEvaluate it registers a listener with the editor manager module found through Lookup,
 * then calls that listener once by hand to compute the starting value. Later evaluations return
 * the cached hasAction flag, which the listener recomputes each time the activeEditor property
 * changes. formAction is read only inside the listener, so changing it has no effect until the
 * next editor change. setHasAction fires a hasAction property change only when the value actually
 * flips.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.ConfigurableExpression;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormHasActionExpression extends ConfigurableExpression{
	/**
	 * Set before the listener is registered, so registration is attempted at most once per
	 * instance.
	 */
	protected boolean started = false;
	protected boolean hasAction = false;
	protected Log log = LogFactory.getLog(getClass().getName());
	protected String formAction = null;

	public FormHasActionExpression() {
		super();
	}

	public boolean doEvaluate(Object obj) {
		try {
			// on first evaluation, start tracking the active editor
			if(!started){
				started = true;
				PropertyChangeListener aListener = new PropertyChangeListener(){
					/**
					* @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
					*/
					public void propertyChange(PropertyChangeEvent evt) {
						if("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor".equals(evt.getPropertyName())){
							IEditor anEditor = (IEditor)((IEditorManager)Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager")).getProperty("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor");
							// A null formAction, or an active editor that is not a form editor
							// (including no editor), yields false.
							if(formAction != null && anEditor instanceof IFormEditor){
								IForm aForm = ((IFormEditor)anEditor).getForm();
								// A form with no action bound under formAction in its ActionMap
								// counts the same as having no form.
								if(aForm == null || aForm.getActionMap().get(formAction) == null){
									setHasAction(false);
								}
								else{
									setHasAction(true);
								}
							}
							else{
								setHasAction(false);
							}
						}
					}
				};
				((DefaultModule)Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager")).addPropertyChangeListener(aListener);
				// The synthetic event carries null old and new values; the listener ignores them
				// and re-reads the manager's activeEditor property, so this computes the initial
				// state.
				aListener.propertyChange(new PropertyChangeEvent(this, "com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor", null, null));
			}
			// Reflects the active editor seen at start and every change since.
			return hasAction;
		}
		catch(Exception e){
			// Any exception, such as a cast failure on the looked-up module, makes the expression
			// report false.
			return false;
		}
	}

	public void setHasAction(boolean hasAction){
		if(log.isTraceEnabled()) log.trace("setHasAction("+hasAction+")");
		boolean changed = false;
		if(hasAction != this.hasAction){
			changed = true;
		}
		this.hasAction = hasAction;
		// A change means the old value was the opposite of the new one, so the old argument is the
		// negation: flipping false to true fires (false, true).
		if(changed) this.firePropertyChange("hasAction", (this.hasAction?new Boolean(false):new Boolean(true)), (this.hasAction?new Boolean(true):new Boolean(false)));
	}
	/**
	 * @return Returns the formAction.
	 */
	public String getFormAction() {
		return formAction;
	}
	/**
	 * @param formAction The formAction to set.
	 */
	public void setFormAction(String formAction) {
		this.formAction = formAction;
	}
}
