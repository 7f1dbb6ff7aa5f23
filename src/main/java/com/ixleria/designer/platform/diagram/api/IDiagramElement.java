/*
 * Diagram element giving access to its mutable graph model and perspective layer, with property
 * key strings built on DIAGRAM_BASE.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.graph.IMutableGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.LayerPerspectiveMutable;

public interface IDiagramElement {
  public static final String DIAGRAM_BASE = "com.ixleria.designer.platform.diagram.api.DiagramElement";
  public static final String DIAGRAM_GRAPH_MODEL = DIAGRAM_BASE + ".graphModel";
  public static final String DIAGARM_LAYER = DIAGRAM_BASE + ".layerModel";

  public IMutableGraphModel getGraphModel();
  public LayerPerspectiveMutable getLayer();
}
