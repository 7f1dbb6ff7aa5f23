/*
 * Evaluates to true while the active editor is a DiagramEditor that reports itself active. The
 * first doEvaluate call registers a property-change listener on the editor manager and seeds
 * diagramShowing from the current active editor. Later calls only read the cached flag, which the
 * listener updates through setDiagramShowing. A diagramShowing property change is fired only when
 * the flag flips, so dependants hear about transitions only.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.ConfigurableExpression;
import com.ixleria.designer.platform.diagram.impl.DiagramEditor;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiagramIsActiveExpression extends ConfigurableExpression {

	/**
	 * Set before registration, so the listener is added at most once per instance even if
	 * registration then throws.
	 */
	protected boolean started = false;
	protected boolean diagramShowing = false;
	
	protected Log log = LogFactory.getLog(getClass().getName());


	public boolean doEvaluate(Object _obj) {
		boolean _enabled = false;

    try
    {
      if ( !started )
      {
        started = true;

        PropertyChangeListener pcl = new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent _event)
          {
            if ( "com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor".equals(_event.getPropertyName()) )
            {
            	IEditorManager _editorManager = (IEditorManager)Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");
              IEditor _editor = (IEditor)_editorManager.getProperty("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor");
              setDiagramShowing(_editor instanceof DiagramEditor,
                       _editor != null && _editor.isActive());
            }
          }
        };

        IEditorManager editorManager = (IEditorManager)Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");
        ((DefaultModule)editorManager).addPropertyChangeListener(pcl);
		// This first value is taken from the active editor, as the listener does. The
		// next activeEditor change replaces it.
		IEditor _current = (IEditor)editorManager.getProperty("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor");
		diagramShowing = _current instanceof DiagramEditor && _current.isActive();
      }

    _enabled = isDiagramShowing();

    }
    catch(Exception e)
    {
      // Any failure, such as a failed lookup or cast during registration, makes the expression
      // false for this call.
      return false;
    }

		return _enabled;
	}

  public boolean isDiagramShowing() {
    return diagramShowing;
  }

  public void setDiagramShowing(boolean isDiagram, boolean active)
  {
	  if ( log.isTraceEnabled() )
        log.trace("setDiagramShowing(" + isDiagram + ", " + active + ")");

    // Both conditions are needed; for example, a DiagramEditor that is not active gives false.
    boolean newDiagramShowing = isDiagram && active;
    boolean oldDiagramShowing = diagramShowing;
    diagramShowing = newDiagramShowing;

    if ( oldDiagramShowing != diagramShowing )
    {
      if ( log.isTraceEnabled() && pcs.getPropertyChangeListeners() != null )
        log.trace("  - notifying " + pcs.getPropertyChangeListeners().length + " listeners");

      firePropertyChange("diagramShowing",
                         new Boolean(oldDiagramShowing),
                         new Boolean(diagramShowing));
    }
  }
}
