package com.ixleria.designer.platform.diagram.impl;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.command.api.Commands;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.TypedObject;
import com.ixleria.core.plugin.api.TypedObjectSupport;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.DiagramListenerType;
import com.ixleria.designer.platform.diagram.api.DiagramType;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.JStencil;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.DefaultEdgeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.DefaultNodeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.designer.platform.diagram.api.selection.SelectionEvent;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;
import com.ixleria.workspace.window.api.WM;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The diagram manager. It keeps the diagram, fig and diagram listener types that plugins
 * register, makes the diagrams (one per name, see getDiagram) and remembers the diagram element
 * each one shows, hands the layer, selection and mouse events of all its diagrams to the global
 * listeners, finds the figs of an entity on every diagram, serves as edge and node renderer, and
 * runs the openStencil command.
 * <p>
 * A stencil is a diagram type whose type class is a JStencil. Its templates are read from
 * <code>stencils/&lt;stencil type id&gt;.xml</code> in the module directory: the XML encoding of a
 * list of figs, usually EntityFigTemplateNodes.
 * </p>
 */
public class DiagramManagerImpl extends DefaultModule implements IDiagramManager {

	public static final String OPEN_STENCIL_COMMAND_ID = OID + ".openStencil";

	public static final String VIEW_ENTITIES_BY_TYPE = "com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType";

	/** Diagram types by type id, and the diagrams made from them by name. */
	protected TypedObjectSupport diagramSupport = new TypedObjectSupport();

	/** Diagram listener types by type id, and the listeners made from them by name. */
	protected TypedObjectSupport listenerSupport = new TypedObjectSupport();

	/** Fig types by the type id of the owner they present (an entity type id or a class name). */
	protected Map figTypes = new HashMap();

	/** The diagram element each diagram made for one shows. */
	protected Map diagramElements = new HashMap();

	protected List layerListeners = new CopyOnWriteArrayList();

	protected List selectionListeners = new CopyOnWriteArrayList();

	protected List mouseListeners = new CopyOnWriteArrayList();

	/** Registered on every diagram made, it passes the events on to the global listeners. */
	protected GlobalListener globalListener = new GlobalListener();

	/** The open stencil windows by stencil type id. */
	protected Map stencilWindows = new HashMap();

	public DiagramManagerImpl() {
		super();
		setOid(OID);
		socketIds.add(REGISTER_DIAGRAM_TYPE_SOCKET_ID);
		socketIds.add(REGISTER_FIG_TYPE_SOCKET_ID);
		socketIds.add(REGISTER_DIAGRAM_LISTENER_TYPE_SOCKET_ID);
	}

	/**
	 * Registers the openStencil command with the command manager.
	 */
	public boolean init() {
		if (!super.init()) {
			return false;
		}
		Commands.addCommands(this);
		return true;
	}

	/**
	 * Closes the stencil windows and disposes every diagram made.
	 */
	public boolean shutdown() {
		for (Iterator it = stencilWindows.values().iterator(); it.hasNext();) {
			((JDialog) it.next()).dispose();
		}
		stencilWindows.clear();
		List diagrams = diagramSupport.getInstanceObjects();
		for (int i = 0; i < diagrams.size(); i++) {
			if (diagrams.get(i) instanceof JDiagram) {
				disposeDiagram((JDiagram) diagrams.get(i));
			}
		}
		return super.shutdown();
	}

	// ------------------------------------------------------------------ types

	public void addDiagramType(DiagramType diagramType) {
		diagramSupport.add(diagramType);
		// listener types registered before the diagram type that name it
		for (Iterator it = listenerSupport.getTypes().iterator(); it.hasNext();) {
			DiagramListenerType listenerType = (DiagramListenerType) it.next();
			if (listenerType.getDiagramTypes() != null && listenerType.getDiagramTypes().contains(diagramType.getTypeId())) {
				addListenerTo(diagramType, listenerType.getTypeId());
			}
		}
	}

	public void removeDiagramType(DiagramType diagramType) {
		diagramSupport.remove(diagramType);
	}

	public DiagramType getDiagramType(String id) {
		return (DiagramType) diagramSupport.getTypedObject(id);
	}

	/**
	 * The listener type's id is added to each diagram type it names, so the diagrams made from
	 * them afterwards get a listener of this type.
	 */
	public void addDiagramListenerType(DiagramListenerType diagramListenerType) {
		listenerSupport.add(diagramListenerType);
		List ids = diagramListenerType.getDiagramTypes();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			DiagramType diagramType = getDiagramType((String) ids.get(i));
			if (diagramType != null) {
				addListenerTo(diagramType, diagramListenerType.getTypeId());
			}
		}
	}

	public void removeDiagramListenerType(DiagramListenerType diagramListenerType) {
		List ids = diagramListenerType.getDiagramTypes();
		for (int i = 0; ids != null && i < ids.size(); i++) {
			DiagramType diagramType = getDiagramType((String) ids.get(i));
			if (diagramType != null) {
				diagramType.removeListener(diagramListenerType.getTypeId());
			}
		}
		listenerSupport.remove(diagramListenerType);
	}

	protected void addListenerTo(DiagramType diagramType, String listenerTypeId) {
		if (diagramType.getListeners() == null || !diagramType.getListeners().contains(listenerTypeId)) {
			diagramType.addListener(listenerTypeId);
		}
	}

	public void addFigType(TypedObject typedObject) {
		figTypes.put(typedObject.getTypeId(), typedObject);
	}

	public void removeFigType(TypedObject typedObject) {
		figTypes.remove(typedObject.getTypeId());
	}

	/**
	 * @return the stencil types: the diagram types whose type class is a JStencil
	 */
	public List getStencilTypes() {
		List result = new ArrayList();
		for (Iterator it = diagramSupport.getTypes().iterator(); it.hasNext();) {
			DiagramType type = (DiagramType) it.next();
			try {
				if (type.getTypeClass() != null && JStencil.class.isAssignableFrom(Class.forName(type.getTypeClass()))) {
					result.add(type);
				}
			} catch (ClassNotFoundException e) {
				log.error("Diagram type " + type.getTypeId() + ": no class " + type.getTypeClass());
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ diagrams

	/**
	 * @return the diagram named by the type id, made from that type on first use
	 */
	public JDiagram getDiagram(String id) {
		return getDiagram(id, null, new Object[0], null);
	}

	/**
	 * @return the diagram of this name, made from the type with the element's stored layers and
	 *         graph model on first use
	 */
	public JDiagram getDiagram(String type, String name, DiagramElement diagramElement) {
		return getDiagram(type, name, new Object[] { diagramElement }, diagramElement);
	}

	/**
	 * @return the diagram of this name, made from the type with the given layer (none: the type's
	 *         layers) and graph model (none: the type's) on first use
	 */
	public JDiagram getDiagram(String type, String name, Layer layer, IGraphModel defaultModel) {
		List layers = new ArrayList();
		if (layer != null) {
			layers.add(layer);
		}
		return getDiagram(type, name, new Object[] { layers, defaultModel }, null);
	}

	protected JDiagram getDiagram(String type, String name, Object[] args, DiagramElement diagramElement) {
		JDiagram diagram = findDiagram(name != null ? name : type);
		// one made for another element of that name (its project closed and opened again) is old
		if (diagram != null && diagramElement != null && getDiagramElement(diagram) != null
				&& getDiagramElement(diagram) != diagramElement) {
			disposeDiagram(diagram);
			diagram = null;
		}
		if (diagram == null) {
			diagram = (JDiagram) diagramSupport.get(type, name, args);
			if (diagram == null) {
				log.error("Can't make diagram " + name + " of type " + type);
				return null;
			}
			diagram.addLayerListener(globalListener);
			diagram.addSelectionListener(globalListener);
			diagram.addMouseListener(globalListener);
		}
		if (diagramElement != null) {
			diagramElements.put(diagram, diagramElement);
		}
		return diagram;
	}

	public JDiagram findDiagram(String id) {
		Object diagram = diagramSupport.find(id);
		return diagram instanceof JDiagram ? (JDiagram) diagram : null;
	}

	/**
	 * Forgets the diagram: a later getDiagram for its name makes a new one.
	 */
	public void disposeDiagram(JDiagram jDiagram) {
		if (jDiagram == null) {
			return;
		}
		String oid = diagramSupport.findOid(jDiagram);
		if (oid != null) {
			diagramSupport.dispose(oid);
		}
		diagramElements.remove(jDiagram);
		Editor editor = jDiagram.getEditor();
		if (editor != null && Globals.getCurrentEditor() == editor) {
			Globals.popEditor(editor);
		}
	}

	public DiagramElement getDiagramElement(JDiagram jDiagram) {
		return (DiagramElement) diagramElements.get(jDiagram);
	}

	/**
	 * @return the diagram of the active editor when that is a diagram editor, else the diagram of
	 *         the current diagram editor (Globals), else null
	 */
	public JDiagram getCurrentDiagram() {
		Object active = EM.EM.getProperty(IEditorManager.ACTIVE_EDITOR);
		if (active instanceof DiagramEditor && ((DiagramEditor) active).getDiagram() != null) {
			return ((DiagramEditor) active).getDiagram();
		}
		Editor editor = Globals.getCurrentEditor();
		return editor != null ? editor.getDiagram() : null;
	}

	public DiagramElement getCurrentDiagramElement() {
		JDiagram diagram = getCurrentDiagram();
		return diagram != null ? getDiagramElement(diagram) : null;
	}

	// ------------------------------------------------------------------ listeners

	/**
	 * @return the shared listener of this listener type
	 */
	public Object getDiagramListener(String id) {
		return listenerSupport.get(id, null);
	}

	/**
	 * @return the listener of this name, made from the listener type on first use
	 */
	public Object getDiagramListener(String id, String name) {
		return listenerSupport.get(id, name);
	}

	public void addLayerListener(ILayerListener iLayerListener) {
		layerListeners.add(iLayerListener);
	}

	public void removeLayerListener(ILayerListener iLayerListener) {
		layerListeners.remove(iLayerListener);
	}

	public void addSelectionListener(ISelectionListener iSelectionListener) {
		selectionListeners.add(iSelectionListener);
	}

	public void removeSelectionListener(ISelectionListener iSelectionListener) {
		selectionListeners.remove(iSelectionListener);
	}

	public void addMouseListener(MouseListener mouseListener) {
		mouseListeners.add(mouseListener);
	}

	public void removeMouseListener(MouseListener mouseListener) {
		mouseListeners.remove(mouseListener);
	}

	// ------------------------------------------------------------------ finding figs

	/**
	 * @return the diagram elements of the current project that show the entity
	 */
	public List findAllDiagramElements(IModelEntity iModelEntity) {
		List result = new ArrayList();
		List diagrams = getAllDiagramElements();
		for (int i = 0; i < diagrams.size(); i++) {
			DiagramElement diagram = (DiagramElement) diagrams.get(i);
			if (!findFigs(diagram, iModelEntity, new ArrayList()).isEmpty()) {
				result.add(diagram);
			}
		}
		return result;
	}

	/**
	 * @return the figs that present the entity on the diagrams of the current project
	 */
	public List findAllFigs(IModelEntity iModelEntity) {
		List result = new ArrayList();
		List diagrams = getAllDiagramElements();
		for (int i = 0; i < diagrams.size(); i++) {
			findFigs((DiagramElement) diagrams.get(i), iModelEntity, result);
		}
		return result;
	}

	/**
	 * @return for each owner shown on a diagram of the current project, the list of its figs
	 */
	public Map getElementFigMap() {
		Map result = new HashMap();
		List diagrams = getAllDiagramElements();
		for (int i = 0; i < diagrams.size(); i++) {
			List figs = findFigs((DiagramElement) diagrams.get(i), null, new ArrayList());
			for (int j = 0; j < figs.size(); j++) {
				Fig fig = (Fig) figs.get(j);
				List list = (List) result.get(fig.getOwner());
				if (list == null) {
					list = new ArrayList();
					result.put(fig.getOwner(), list);
				}
				list.add(fig);
			}
		}
		return result;
	}

	protected List getAllDiagramElements() {
		IModelManager mm = (IModelManager) Lookup.get(IModelManager.class.getName());
		ViewEntitiesByType view = (ViewEntitiesByType) mm.getView(VIEW_ENTITIES_BY_TYPE);
		List diagrams = view != null ? view.getElements(DiagramElement.TYPE_ID) : null;
		return diagrams != null ? diagrams : new ArrayList();
	}

	/**
	 * Adds to result the figs of the diagram's layers owned by the owner (any owner when null).
	 */
	protected List findFigs(DiagramElement diagram, Object owner, List result) {
		List layers = diagram.getLayers();
		for (int i = 0; layers != null && i < layers.size(); i++) {
			Layer layer = (Layer) layers.get(i);
			List contents = layer != null ? layer.getContents() : null;
			for (int j = 0; contents != null && j < contents.size(); j++) {
				Fig fig = (Fig) contents.get(j);
				if (fig.getOwner() != null && (owner == null || fig.getOwner() == owner)) {
					result.add(fig);
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ renderers

	/**
	 * A fig type registered for the edge's type id makes the fig; otherwise the default renderer.
	 */
	public FigEdge getFigEdgeFor(IGraphModel graphModel, Layer layer, Object edge) {
		Fig fig = newFigFor(edge);
		return fig instanceof FigEdge ? (FigEdge) fig : new DefaultEdgeRenderer().getFigEdgeFor(graphModel, layer, edge);
	}

	/**
	 * A fig type registered for the node's type id makes the fig; otherwise the default renderer.
	 */
	public FigNode getFigNodeFor(IGraphModel graphModel, Layer layer, Object node) {
		Fig fig = newFigFor(node);
		return fig instanceof FigNode ? (FigNode) fig : new DefaultNodeRenderer().getFigNodeFor(graphModel, layer, node);
	}

	/**
	 * @return a new fig of the type registered for the owner's type id (an entity's type id, else
	 *         its class name), owned by it; null when there is none
	 */
	protected Fig newFigFor(Object owner) {
		String typeId = owner instanceof IModelEntity ? ((IModelEntity) owner).getTypeId() : owner.getClass().getName();
		TypedObject figType = (TypedObject) figTypes.get(typeId);
		if (figType == null) {
			return null;
		}
		try {
			Object fig = figType.getInstance(null);
			if (fig instanceof Fig) {
				((Fig) fig).setOwner(owner);
				return (Fig) fig;
			}
		} catch (Exception e) {
			log.error("Can't make a fig for " + typeId, e);
		}
		return null;
	}

	// ------------------------------------------------------------------ stencils

	/**
	 * Shows the stencil in its window (a palette beside the main window), filling it with the
	 * templates of its stencil file when it is made.
	 * 
	 * @return the stencil's diagram, or null when there is no such stencil type
	 */
	@CommandId(id = OPEN_STENCIL_COMMAND_ID)
	@InputNames(names = { "stencilTypeId" })
	@QueueId(id = "event")
	public JDiagram openStencil(String stencilTypeId) {
		if (getDiagramType(stencilTypeId) == null) {
			log.error("openStencil() - unknown stencil type " + stencilTypeId);
			return null;
		}
		boolean made = findDiagram(stencilTypeId) == null;
		JDiagram stencil = getDiagram(stencilTypeId);
		if (stencil == null) {
			return null;
		}
		if (made) {
			loadStencil(stencil, stencilTypeId);
		}
		JDialog window = (JDialog) stencilWindows.get(stencilTypeId);
		if (window == null) {
			JFrame frame = WM.WM.getMainFrame();
			String title = getDiagramType(stencilTypeId).getTitle();
			window = new JDialog(frame, title != null ? title : stencilTypeId, false);
			window.setFocusableWindowState(false);
			window.getContentPane().add(stencil);
			window.setSize(160, 420);
			if (frame != null) {
				Rectangle r = frame.getBounds();
				window.setLocation(r.x + r.width, r.y + 80);
			}
			stencilWindows.put(stencilTypeId, window);
		}
		window.setVisible(true);
		return stencil;
	}

	/**
	 * Adds the figs of <code>stencils/&lt;stencilTypeId&gt;.xml</code> to the stencil.
	 */
	protected void loadStencil(JDiagram stencil, String stencilTypeId) {
		File file = new File(new File(homeDirectory, STENCIL_DIR), stencilTypeId + ".xml");
		if (!file.exists()) {
			log.warn("No stencil file " + file);
			return;
		}
		InputStream in = null;
		XmlDecoder decoder = new XmlDecoder();
		try {
			in = new FileInputStream(file);
			List figs = (List) decoder.toObject(in);
			for (int i = 0; figs != null && i < figs.size(); i++) {
				Fig fig = (Fig) figs.get(i);
				stencil.getEditor().addFig(fig);
				if (!fig.isStarted()) {
					fig.startup();
				}
			}
			stencil.shrinkDrawingSizeToIncludeAllFigs();
		} catch (Exception e) {
			log.error("Can't read stencil " + file, e);
		} finally {
			decoder.dispose();
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	// ------------------------------------------------------------------ plugin host

	/**
	 * <code>&lt;diagramType typeId="" typeClass="" graphModel="" graphModelOid="" nodeRenderer=""
	 * edgeRenderer="" title="" regionId=""&gt;</code> holding <code>&lt;layer className=""/&gt;</code>
	 * and <code>&lt;listener typeId=""/&gt;</code>;
	 * <code>&lt;diagramListenerType typeId="" typeClass=""&gt;</code> holding
	 * <code>&lt;diagramType typeId=""/&gt;</code>; <code>&lt;figType typeId="" typeClass=""/&gt;</code>.
	 */
	public RuleSet getParserRules(String socketId) {
		if (REGISTER_DIAGRAM_TYPE_SOCKET_ID.equals(socketId)) {
			return new PluginRuleSet() {
				public void addRuleInstances(Digester digester) {
					digester.addRule("*/diagramType", new IxleriaObjectCreateRule(DiagramType.class));
					digester.addSetProperties("*/diagramType");
					digester.addCallMethod("*/diagramType/layer", "addLayer", 1);
					digester.addCallParam("*/diagramType/layer", 0, "className");
					digester.addCallMethod("*/diagramType/listener", "addListener", 1);
					digester.addCallParam("*/diagramType/listener", 0, "typeId");
					digester.addRule("*/diagramType", new PluginObjectCreatedRule());
				}
			};
		}
		if (REGISTER_DIAGRAM_LISTENER_TYPE_SOCKET_ID.equals(socketId)) {
			return new PluginRuleSet() {
				public void addRuleInstances(Digester digester) {
					digester.addRule("*/diagramListenerType", new IxleriaObjectCreateRule(DiagramListenerType.class));
					digester.addSetProperties("*/diagramListenerType");
					digester.addCallMethod("*/diagramListenerType/diagramType", "addDiagarmTypeId", 1);
					digester.addCallParam("*/diagramListenerType/diagramType", 0, "typeId");
					digester.addRule("*/diagramListenerType", new PluginObjectCreatedRule());
				}
			};
		}
		if (REGISTER_FIG_TYPE_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("figType", TypedObject.class);
		}
		log.error("getParserRules() - unknown socket " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		Object object = plugin.getPluginObject();
		if (REGISTER_DIAGRAM_TYPE_SOCKET_ID.equals(plugin.getSocketId()) && object instanceof DiagramType) {
			addDiagramType((DiagramType) object);
		} else if (REGISTER_DIAGRAM_LISTENER_TYPE_SOCKET_ID.equals(plugin.getSocketId()) && object instanceof DiagramListenerType) {
			addDiagramListenerType((DiagramListenerType) object);
		} else if (REGISTER_FIG_TYPE_SOCKET_ID.equals(plugin.getSocketId()) && object instanceof TypedObject) {
			addFigType((TypedObject) object);
		} else {
			log.error("addPlugin() - can't take " + object + " on " + plugin.getSocketId());
		}
	}

	public void removePlugin(Plugin plugin) {
		Object object = plugin.getPluginObject();
		if (object instanceof DiagramType) {
			removeDiagramType((DiagramType) object);
		} else if (object instanceof DiagramListenerType) {
			removeDiagramListenerType((DiagramListenerType) object);
		} else if (object instanceof TypedObject) {
			removeFigType((TypedObject) object);
		}
	}

	/**
	 * Passes the layer, selection and mouse events of every diagram on to the global listeners.
	 */
	protected class GlobalListener implements ILayerListener, ISelectionListener, MouseListener {

		public void figWillBeRemoved(Fig fig) throws VetoException {
			for (Iterator it = layerListeners.iterator(); it.hasNext();)
				((ILayerListener) it.next()).figWillBeRemoved(fig);
		}

		public void figHasBeenRemoved(Fig fig) {
			for (Iterator it = layerListeners.iterator(); it.hasNext();)
				((ILayerListener) it.next()).figHasBeenRemoved(fig);
		}

		public void figWillBeAdded(Fig fig) throws VetoException {
			for (Iterator it = layerListeners.iterator(); it.hasNext();)
				((ILayerListener) it.next()).figWillBeAdded(fig);
		}

		public void figHasBeenAdded(Fig fig) {
			for (Iterator it = layerListeners.iterator(); it.hasNext();)
				((ILayerListener) it.next()).figHasBeenAdded(fig);
		}

		public void figHasBeenChanged(Fig fig) {
			for (Iterator it = layerListeners.iterator(); it.hasNext();)
				((ILayerListener) it.next()).figHasBeenChanged(fig);
		}

		public void selectionHasBeenChanged(SelectionEvent event) {
			for (Iterator it = selectionListeners.iterator(); it.hasNext();)
				((ISelectionListener) it.next()).selectionHasBeenChanged(event);
		}

		public void mouseClicked(MouseEvent e) {
			for (Iterator it = mouseListeners.iterator(); it.hasNext();)
				((MouseListener) it.next()).mouseClicked(e);
		}

		public void mousePressed(MouseEvent e) {
			for (Iterator it = mouseListeners.iterator(); it.hasNext();)
				((MouseListener) it.next()).mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			for (Iterator it = mouseListeners.iterator(); it.hasNext();)
				((MouseListener) it.next()).mouseReleased(e);
		}

		public void mouseEntered(MouseEvent e) {
			for (Iterator it = mouseListeners.iterator(); it.hasNext();)
				((MouseListener) it.next()).mouseEntered(e);
		}

		public void mouseExited(MouseEvent e) {
			for (Iterator it = mouseListeners.iterator(); it.hasNext();)
				((MouseListener) it.next()).mouseExited(e);
		}
	}
}
