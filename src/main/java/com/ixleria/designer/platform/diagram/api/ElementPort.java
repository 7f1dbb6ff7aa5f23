/*
 * Port whose edges to another model entity are created as Link entities through the model manager
 * found in Lookup, falling back to Port's own edge when the target is not a model entity.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.graph.Port;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;

import java.util.HashMap;
import java.util.Map;

public class ElementPort extends Port {
  public ElementPort() {
    super();
  }

  /**
   * The source is this port's parent node and the destination the target port's parent node, both
   * passed to createEntity as Link properties.
   */
  public IEdge makeEdgeFor(IPort port) {
    IModelManager iModelManager = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");

    Map map = new HashMap();
    Link link = null;

    try {
      if((port.getParentNode() == null) || !(port.getParentNode() instanceof IModelEntity)) {
        return super.makeEdgeFor(port);
      }

      map.put(Link.SOURCE_ELEMENT_PROPERTY, getParentNode());
      map.put(Link.DESTINATION_ELEMENT_PROPERTY, port.getParentNode());
      link = (Link)iModelManager.createEntity(Link.TYPE_ID, null, map);

    }catch (Exception e) {
      e.printStackTrace();
    }

    return link;
  }
}
