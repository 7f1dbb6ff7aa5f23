/*
 * Contract for the module that registers diagram, fig and listener types, builds and tracks
 * JDiagram instances, maps model entities to their diagram elements and figs, and relays layer,
 * selection and mouse listeners. It also extends the edge and node renderer interfaces, so the
 * manager itself can serve as a renderer. OID is the Lookup key under which DiagramType finds the
 * manager, and the socket ids are derived from it.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.plugin.api.TypedObject;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.IEdgeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.INodeRenderer;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.designer.platform.model.api.IModelEntity;

import java.awt.event.MouseListener;
import java.util.List;
import java.util.Map;

public interface IDiagramManager extends IConfigurableModule, IEdgeRenderer, INodeRenderer {
	public static final String OID = "com.ixleria.designer.platform.diagram.api.IDiagramManager";
  public static final String REGISTER_DIAGRAM_TYPE_SOCKET_ID = OID + ".registerDiagramType";
  public static final String REGISTER_FIG_TYPE_SOCKET_ID = OID + ".registerFigType";
  public static final String REGISTER_DIAGRAM_LISTENER_TYPE_SOCKET_ID = OID + ".registerDiagramListenerType";

  public static final String STENCIL_DIR = "stencils";

  public List getStencilTypes ();

  public void addFigType(TypedObject typedObject);
  public void removeFigType(TypedObject typedObject);

  public void addDiagramType(DiagramType diagramType);
  public void removeDiagramType(DiagramType diagramType);

  public void addDiagramListenerType(DiagramListenerType diagramListenerType);
  public void removeDiagramListenerType(DiagramListenerType typedObject);

  public DiagramType getDiagramType(String id);

  public JDiagram getDiagram(String id);
  public JDiagram getDiagram(String type, String name, DiagramElement diagramElement);
  public JDiagram getDiagram(String type, String name, Layer layer, IGraphModel defaultModel);
  public JDiagram findDiagram(String id);
  public void disposeDiagram(JDiagram jDiagram);

  public Object getDiagramListener(String id);
  /**
   * DiagramType calls this form with the listener id and a name made from the id and the current
   * time, so each diagram it builds asks for its own listener.
   */
  public Object getDiagramListener(String id, String name);

  public List findAllDiagramElements(IModelEntity iModelEntity);
  public List findAllFigs(IModelEntity iModelEntity);
  public Map getElementFigMap ();

  public DiagramElement getCurrentDiagramElement();
  public JDiagram getCurrentDiagram();
  public DiagramElement getDiagramElement(JDiagram jDiagram);



  public void addLayerListener(ILayerListener iLayerListener);
  public void removeLayerListener(ILayerListener iLayerListener);

  public void addSelectionListener (ISelectionListener iSelectionListener);
  public void removeSelectionListener (ISelectionListener iSelectionListener);

  public void addMouseListener(MouseListener mouseListener);
  public void removeMouseListener(MouseListener mouseListener);

}
