/*
 * Evaluates to true when the current editor has a layer with the configured name and that layer is
 * not hidden.
 */
package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.core.plugin.api.ConfigurableExpression;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;

public class LayerIsVisibleExpression extends ConfigurableExpression {

  protected String layerName = null;

  /**
   * The argument is ignored; a missing editor, or no layer of that name, gives false.
   */
  public boolean doEvaluate(Object obj) {
    Editor ed = Globals.getCurrentEditor();
    if (ed != null) {
      Layer l = ed.getLayerManager().findLayerNamed(layerName);
      if (l != null) {
        return !l.getHidden();
      }
      return false;
    }
    else {
      return false;
    }
  }

  public String getLayerName() {
    return layerName;
  }

  public void setLayerName(String l) {
    layerName = l;
  }

}
