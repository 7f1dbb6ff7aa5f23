/*
 * Builds JDiagram panels from a configuration held as class-name strings: layer classes, a default
 * layer, a graph model class or lookup key, node and edge renderer classes, and listener ids.
 * getInstance takes what the caller supplies, creates whatever is missing from the configured
 * classes, gives each LayerPerspectiveMutable layer fresh renderers, then attaches each configured
 * listener according to the interfaces it implements. The setters, addLayer and addListener only
 * record names, and nothing is instantiated until getInstance runs, so the configuration must be
 * complete before that call.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.editor.EditorListenerAdapter;
import com.ixleria.designer.platform.diagram.api.editor.IEditorListener;
import com.ixleria.designer.platform.diagram.api.editor.IEditorListenerAdapter;
import com.ixleria.designer.platform.diagram.api.graph.DefaultGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModelListener;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.layer.LayerPerspectiveMutable;
import com.ixleria.designer.platform.diagram.api.presentation.DefaultEdgeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.DefaultNodeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.IEdgeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.INodeRenderer;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.workspace.window.api.WorkspacePanelType;

import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

public class DiagramType extends WorkspacePanelType {

  /**
   * Class names of the layers to create when the caller supplies none; getInstance casts each
   * element to String.
   */
  protected List layers = new ArrayList();
  protected String defaultLayer = LayerPerspectiveMutable.class.getName();
  protected String graphModel = DefaultGraphModel.class.getName();
  /**
   * When set, the graph model is first looked up under this key and the model in use is then
   * stored under it, so diagrams built from this type share one model.
   */
  protected String graphModelOid = null;
  /**
   * Listener ids; null until addListener is first called, and getListeners returns null in that
   * state.
   */
  protected List listeners = null;
  protected String edgeRenderer = DefaultEdgeRenderer.class.getName();
  protected String nodeRenderer = DefaultNodeRenderer.class.getName();

  public DiagramType() {
    super();

    // typeClass is inherited; getInstance creates the panel reflectively from it, so a replacement
    // must be a JDiagram subclass with a no-argument constructor.
    typeClass = JDiagram.class.getName();
  }

  /**
   * o may be an Object[] of length 1, holding a DiagramElement whose "DiagramElement.layers" and
   * "DiagramElement.graphModel" properties supply layers and model, or of length 2, holding the
   * layer list and the graph model; any other value, null included, leaves both to the configured
   * defaults.
   */
  public Object getInstance(Object o) throws java.lang.IllegalAccessException, java.lang.InstantiationException, java.lang.ClassNotFoundException {
    IDiagramManager iDiagramManager = (IDiagramManager)Lookup.get(IDiagramManager.OID);

    List layers = null;
    IGraphModel iGraphModel = null;
    JDiagram jDiagram = null;

    if (o instanceof Object[] && ((Object[]) o).length == 1) {
      DiagramElement diagramElement = (DiagramElement) ((Object[])o)[0];
      layers = (List)diagramElement.getProperty("DiagramElement.layers");
      iGraphModel = (IGraphModel)diagramElement.getProperty("DiagramElement.graphModel");
    }
    else if (o instanceof Object[] && ((Object[]) o).length == 2) {
      layers = (List)((Object[])o)[0];
      iGraphModel = (IGraphModel)((Object[])o)[1];
    }

    // A null typeClass falls back to a plain JDiagram.
    if (typeClass == null) {
      jDiagram = new JDiagram();
    }
    else {
      jDiagram = (JDiagram) Class.forName(typeClass).newInstance();
    }

    // Failures while building the model, layers or renderers are printed and swallowed, so the
    // returned diagram may have no layers set.
    try {
      if (iGraphModel == null) {
        if (graphModelOid != null) {
          iGraphModel = (IGraphModel) Lookup.get(graphModelOid);
        }

        if (iGraphModel == null) {
          iGraphModel = (IGraphModel) Class.forName(graphModel).newInstance();
        }

        // This runs even when the model came from the lookup, storing the same instance again.
        if (graphModelOid != null) {
          Lookup.put(graphModelOid, iGraphModel);
        }
      }

      if ((layers == null) || (layers.size() == 0)) {
        // An empty configuration becomes a one-element list holding defaultLayer, and since this
        // replaces the type's own field, later calls reuse that list.
        if ((this.layers == null) || (this.layers.size() == 0)) {
          this.layers = new ArrayList();
          this.layers.add(defaultLayer);
        }

        layers = new ArrayList();
        Layer layer = null;

        for (int i = 0; i < this.layers.size(); i++) {
          // A layer class that fails to load or cast is skipped alone; the remaining classes are
          // still created.
          try {
            layer = (Layer) Class.forName((String) this.layers.get(i)).newInstance();
            if (layer instanceof LayerPerspectiveMutable) {
              ((LayerPerspectiveMutable)layer).setGraphModel(iGraphModel);
            }

            layers.add(layer);
          }catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Renderers go to every mutable layer, caller-supplied ones included, with a new instance
      // per layer: three mutable layers get three node renderers and three edge renderers.
      for (int i = 0; i < layers.size(); i++) {
        Layer layer = (Layer)layers.get(i);
        if (layer instanceof LayerPerspectiveMutable) {
          ((LayerPerspectiveMutable)layer).setNodeRenderer((INodeRenderer)Class.forName(nodeRenderer).newInstance());
          ((LayerPerspectiveMutable)layer).setEdgeRenderer((IEdgeRenderer)Class.forName(edgeRenderer).newInstance());
        }
      }

      jDiagram.setLayers(layers);
    }catch (Exception e) {
      e.printStackTrace();
    }

    if (listeners != null) {
      for (int i = 0; i < listeners.size(); i++) {
        // Each listener is requested under a name built from its id and the current time in
        // milliseconds, as "id:<millis>"; what comes back is up to the diagram manager.
        Object listener = iDiagramManager.getDiagramListener((String)listeners.get(i),(listeners.get(i) + ":" + System.currentTimeMillis()));

        // The checks are independent, so a listener implementing several of these interfaces is
        // registered once for each.
        if (listener instanceof MouseListener) {
          jDiagram.addMouseListener((MouseListener)listener);
        }
        if (listener instanceof MouseMotionListener) {
          jDiagram.addMouseMotionListener((MouseMotionListener)listener);
        }
        // Only the drop-target registration is guarded, so a failure there does not stop the
        // registrations that follow.
        try {
          if (listener instanceof DropTargetListener) {
            jDiagram.addDropTargetListener((DropTargetListener)listener);
          }
        }catch (Exception e) {
          e.printStackTrace();
        }
        if (listener instanceof IGraphModelListener) {
          jDiagram.addGraphModelListener((IGraphModelListener)listener);
        }
        if (listener instanceof ISelectionListener) {
          jDiagram.addSelectionListener((ISelectionListener)listener);
        }
        if (listener instanceof ILayerListener) {
          jDiagram.addLayerListener((ILayerListener)listener);
        }
        if (listener instanceof KeyListener) {
          jDiagram.addKeyListener((KeyListener)listener);
        }
        if (listener instanceof IEditorListener) {
          jDiagram.addEditorListener((IEditorListener)listener);
        }
        // Adapters are given the diagram's editor after being registered.
        if (listener instanceof IEditorListenerAdapter) {
          ((IEditorListenerAdapter)listener).setEditor(jDiagram.getEditor());
        }
      }
    }
    return jDiagram;
  }

  /**
   * Duplicates are kept, and each occurrence yields a separate listener in getInstance.
   */
  public void addListener(String listener) {
    if (listeners == null) {
      listeners = new ArrayList();
    }

    listeners.add(listener);
  }

  public void removeListener(String listener) {
    if (listeners != null) {
      // List.remove(Object) drops only the first equal entry.
      listeners.remove(listener);
    }
  }

  public List getListeners() {
    return listeners;
  }

  /**
   * Once this list is non-empty, getInstance no longer falls back to defaultLayer.
   */
  public void addLayer(String s) {
    layers.add(s);
  }

  public void setGraphModel(String s) {
    graphModel = s;
  }

  public void setEdgeRenderer(String edgeRenderer) {
    this.edgeRenderer = edgeRenderer;
  }

  public void setNodeRenderer(String nodeRenderer) {
    this.nodeRenderer = nodeRenderer;
  }

  public void setGraphModelOid(String graphModelOid) {
    this.graphModelOid = graphModelOid;
  }
}
