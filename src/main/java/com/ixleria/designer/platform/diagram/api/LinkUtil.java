package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.Edge;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.layer.LayerManager;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdgePoly;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.FigPoly;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.EntityViewAdapter;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;
import com.ixleria.util.SimpleDirectedGraph;
import com.ixleria.workspace.export.api.IImportExportListener;
import com.ixleria.workspace.export.api.ImportExportEvent;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class maintains a directed graph of links.
 */
public class LinkUtil extends EntityViewAdapter implements IImportExportListener {
  /**
   * The identifier of the viewer of entities by type
   */
  public static final String VIEW_ENTITIES_BY_TYPE = "com.ixleria.designer.platform.model.api.IModelManager" + "." + "viewEntitiesByType";

  /**
   * Returned by getOid.
   */
  public static String OID = LinkUtil.class.getName();

  /**
   * Maps each open project to a SimpleDirectedGraph of its links. It is static, so all instances
   * share it. Entries are added only when a project opens and removed when it closes.
   */
  protected static Map projects = new HashMap();

  /**
   * Two NodeElements get a model Link. Any other pair gets a plain Edge. If setting an endpoint
   * fails, null is returned before any figure is added. Both nodes need at least one port and a
   * figure in the layer manager, because the edge figure is attached to port 0 of each.
   */
  public static IEdge createLink(Editor ed, INode source, INode dest) {
    IEdge edge = null;
    if (source instanceof NodeElement && dest instanceof NodeElement) {
      edge = (Link)((IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager")).createEntity(Link.TYPE_ID);
      try {
        ((Link)edge).setSourceElement((IModelEntity)source);
        ((Link)edge).setDestinationElement((IModelEntity)dest);
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    } else {
      edge = new Edge();
    }
    IDiagramManager diagramManager = (IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
    LayerManager lm = ed.getLayerManager();
    FigEdge fe = diagramManager.getFigEdgeFor(ed.getGraphModel(), lm.getActiveLayer(), edge);
    ed.addFig(fe);
    IPort sport = (IPort)source.getPorts().get(0);
    IPort dport = (IPort)dest.getPorts().get(0);
    FigNode sourceFig = (FigNode)lm.findPresentationFor(source);
    FigNode destFig = (FigNode)lm.findPresentationFor(dest);
    Fig sportFig = sourceFig.getPortFig(sport);
    Fig dportFig = destFig.getPortFig(dport);
    sourceFig.damage();
    destFig.damage();
    fe.setSourcePortFig(sportFig);
    fe.setSourceFigNode(sourceFig);
    fe.setDestPortFig(dportFig);
    fe.setDestFigNode(destFig);
    fe.computeRoute();
    return edge;
  }
  /**
   * This will compute a list of links that also exist in the diagram from the source element to the target element.
   * Note that the list may contain only candidates (Links) but the actual ID of the link is not known due to the fact
   * that the link may or may not exist on the diagram, and there can be more than one link reference on many different
   * diagrams.
   * */
  public static List findLinks(DiagramElement de, Object source, Object target) {
    // Despite its name, this is the diagram's list of layers. A layer adds candidates only when it
    // presents both objects and the source is a FigNode. Only source-to-target edges count, and a
    // link drawn in several layers is listed once per layer.
    List linkList = de.getLayers();
    List linkCandidates = new ArrayList();
    Fig sourceFig = null;
    FigNode sourceFigNode = null;
    Fig targetFig = null;
    for (int i = 0; i < linkList.size(); i++) {
      Layer l = (Layer)linkList.get(i);
      sourceFig = l.findPresentationFor(source);
      targetFig = l.findPresentationFor(target);
      if (sourceFig == null || targetFig == null) continue;
      if (sourceFig instanceof FigNode) {
        sourceFigNode = (FigNode)sourceFig;
      if (sourceFigNode != null) {
        List srcList = sourceFigNode.getFigEdges();
        for (int j = 0; j < srcList.size(); j++) {
          if (((FigEdge)srcList.get(j)).getDestFigNode() == targetFig) {
            linkCandidates.add(((FigEdge)srcList.get(j)).getOwner());
          }
        }
      }
    }
    }
    return linkCandidates;
  }

  /**
   * Looks up the links in the internal graph of the current project.
   **/
  public static List findAllLinks(Object sourceModel, Object destModel) {
    // Needs the current project to have been opened here. Otherwise the graph lookup gives null. A
    // null argument is passed for the end a query leaves open.
    return ((SimpleDirectedGraph)projects.get(getCurrentProject())).getAllEdges(sourceModel, destModel);
  }

  public static List findAllLinksBySource(Object source) {
    return ((SimpleDirectedGraph)projects.get(getCurrentProject())).getAllEdges(source, null);
  }

  public static List findAllLinksByDestination(Object dest) {
    return ((SimpleDirectedGraph)projects.get(getCurrentProject())).getAllEdges(null, dest);
  }

  /**
   * Goes over all entities of type Link and marks as deleted every link that the diagram manager
   * finds no figure for.
   */
  public static void deleteAllUnrepresentedLinks() {
    IDiagramManager dim = (IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
    IModelManager mm = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
    ViewEntitiesByType view = (ViewEntitiesByType)mm.getView(VIEW_ENTITIES_BY_TYPE);
    List l = view.getElements(Link.TYPE_ID);
    // A null element list is treated as empty.
    int count = l == null ? 0 : l.size();
    for (int i = 0; i < count; i++) {
      List figs = dim.findAllFigs((IModelEntity)l.get(i));
      if (figs == null || figs.size() == 0) ((IModelEntity)l.get(i)).markDeleted();
    }
  }

  /**
   * Re-lays out the straight edges of the node that are aligned with the node at their other end.
   *
   * @param figNode
   */
  public static void straightenEdges(FigNode figNode) {
    // Only two-point edges are relaid, and only when both node centres share an x or a y. For
    // example, (100,40) and (100,200) share x. The first edge that is not a FigEdgePoly ends the
    // whole pass.
    List edges = figNode.getFigEdges();
    int edgeCount = edges == null ? 0 : edges.size();
    FigEdge fe = null;
    FigNode fn = null;
    Point p1 = figNode.getCenter();
    Point p2 = null;
    for (int i = 0; i < edgeCount; i++) {
      fe = (FigEdge)edges.get(i);
      if (!(fe instanceof FigEdgePoly)) return;
      if (((FigPoly)fe.getFig()).getPolygon().npoints != 2) continue;
      // True means figNode is not the destination, so fn is the far (destination) node.
      boolean sourceOrDest = true;
      fn = fe.getDestFigNode();
      if (fn == figNode) {
        fn = fe.getSourceFigNode();
        sourceOrDest = false;
      }
      for (int j = 0; j < edgeCount; j++) {
        if (j == i) continue; // don't do anything with myself
        FigEdge ftestEdge = (FigEdge)edges.get(j);
        if (sourceOrDest) {
          // A second edge to the same far node also ends the whole pass, not just this edge.
          if (ftestEdge.getDestFigNode() == fn) return; // can't do anything: 2 or more edges between source and dest nodes
        } else {
          if (ftestEdge.getSourceFigNode() == fn) return; // can't do anything: 2 or more edges between source and dest nodes
        }
      } //for each remaining test edge
      p2 = fn.getCenter();
      if (p1.x == p2.x || p1.y == p2.y) {
        FigEdgePoly fep = (FigEdgePoly)fe;
        fep.layoutEdge();
      }
    }
  }

  /*--------------------------- IImportExportListener methods ---------------------------------*/
  public void exportWillBeRun(ImportExportEvent event) throws VetoException {
  }

  public void doExport(ImportExportEvent event) {
  }

  public void exportHasBeenRun(ImportExportEvent event) {
  }

  public void importWillBeRun(ImportExportEvent event) throws VetoException {
  }

  public void doImport(ImportExportEvent event) {
  }

  public void importHasBeenRun(ImportExportEvent event) {
  }

  public String getOid() {
    return OID;
  }

  public static IProject getCurrentProject() {
    return ((IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject();
  }
  /*--------------------------- EntityViewAdapter methods ---------------------------------------*/
  public void projectHasBeenClosed(IProject project) {
    // Afterwards, lookups for this project find no graph.
    projects.remove(project);
  }

  public void projectHasBeenOpened(IProject project) {
    SimpleDirectedGraph theGraph = new SimpleDirectedGraph();
    // The graph is registered before it is filled. A null element list leaves it empty.
    projects.put(project, theGraph);
    // now cycle through the object and add them to the graph
    List inputList = ((ViewEntitiesByType)Lookup.get(VIEW_ENTITIES_BY_TYPE)).getElements(Link.TYPE_ID, project);
    if (inputList != null) {
      for (Iterator iterator = inputList.iterator(); iterator.hasNext(); ) {
        Link link = (Link) iterator.next();
        theGraph.addEdge(link, link.getSourceElement(), link.getDestinationElement());
      }
    }
  }

  /**
   * Assumes the entity's project already has a graph.
   */
  public void entityHasBeenAdded(EntityChangeEvent event) {
    if (event.getEntity() instanceof Link) {
      ((SimpleDirectedGraph)projects.get(event.getEntity().getProject())).addEdge(event.getSource(), ((Link)event.getSource()).getSourceElement(), ((Link)event.getSource()).getDestinationElement());
    }
  }

  public void entityHasBeenRemoved(EntityChangeEvent event) {
    if (event.getSource() instanceof Link) {
      ((SimpleDirectedGraph)projects.get(event.getEntity().getProject())).removeEdge(event.getSource());
    }
  }

  public void propertyChange(PropertyChangeEvent event) {
    if (event.getSource() instanceof Link) {
      // Links whose project has no graph are ignored. The edge is removed and added again so the
      // graph follows any change of endpoints.
      SimpleDirectedGraph theGraph = (SimpleDirectedGraph)projects.get(((IModelEntity)event.getSource()).getProject());
      if (theGraph == null) return;
      theGraph.removeEdge(event.getSource());
      theGraph.addEdge(event.getSource(), ((Link)event.getSource()).getSourceElement(), ((Link)event.getSource()).getDestinationElement());
    }
  }
}
