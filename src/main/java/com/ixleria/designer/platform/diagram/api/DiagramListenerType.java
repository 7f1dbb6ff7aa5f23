/*
 * Collects the diagram type ids registered for a listener type, in the order they are added.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.plugin.api.StereotypedTypedObject;

import java.util.ArrayList;
import java.util.List;

public class DiagramListenerType extends StereotypedTypedObject {
  
  // -- INSTANCE VARIABLES --------------------------------------------------  
  protected List diagramTypes = null;
  
  // -- GENERAL METHODS -----------------------------------------------------
  
  public void addDiagarmTypeId( String id ) {
    // The list is created on the first add, so getDiagramTypes returns null until an id is added.
    if ( diagramTypes == null ) {
      diagramTypes = new ArrayList();
    }

    diagramTypes.add(id);
  }
  
  public List getDiagramTypes() {
    return diagramTypes;
  }
  
}
