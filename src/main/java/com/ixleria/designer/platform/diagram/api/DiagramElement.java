/*
 * Keeps a diagram model entity in step with the diagrams, layers and graph model that present it.
 * getDiagram obtains one JDiagram per diagram type from the diagram manager on first use and
 * caches it in the transient diagrams map. It also registers this element as layer and graph
 * listener and copies the editor's layers and graph model into the LAYERS and GRAPH_MODEL
 * properties. The listener callbacks then keep the DIAGRAM_CONTENTS and DIAGRAM_NODES relationship
 * lists matching the owners of the shown figs. resume and copyFrom close any open editor, dispose
 * the cached diagrams, rebind fig owners to the project's current entities through resetOwners,
 * and then reopen that editor.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.beans.ILifecycle;
import com.ixleria.beans.IResumeable;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.graph.EntityGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.GraphEvent;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModelListener;
import com.ixleria.designer.platform.diagram.api.graph.IMutableGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityEdgeText;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiagramElement extends NodeElement implements
		ILifecycle, IResumeable,IGraphModelListener,ILayerListener {

    public static final String TYPE_ID = DiagramElement.class.getName();
    public static final String SHORT_TYPE_ID = "DiagramElement";
	/**
	 * Panel id passed with this element to the editor manager to derive the editor oid that
	 * findEditor looks up.
	 */
	String editorWorkspacePanelId = "com.ixleria.designer.defaultEditorWorkspacePanel";
	String closeEditorCommand = "editor.closeEditor";
	String openEditorCommand = "editor.openAndFocusEditor";

	/**
	 * Property key for the editor's graph model; getGraphModel fills it on demand through
	 * getDiagram.
	 */
	public static final String GRAPH_MODEL = "DiagramElement.graphModel";

	/**
	 * Property key for the editor's layer list; getLayers fills it on demand through getDiagram.
	 */
	public static final String LAYERS = "DiagramElement.layers";

	public static final String DIAGRAM_TYPE = "DiagramElement.diagramType";

	/**
	 * Relationship list of the model entities that own a fig in any layer, kept current by the fig
	 * and graph callbacks and rebuilt in resume.
	 */
	public static final String DIAGRAM_CONTENTS = "DiagramElement.diagramContents";

	/**
	 * Relationship list restricted to INode owners.
	 */
	public static final String DIAGRAM_NODES = "DiagramElement.diagramNodes";

	public static final String DIAGRAMS = "DiagramElement.diagrams";

	public static final Log log = LogFactory.getLog(DiagramElement.class.getName());

	// -- INSTANCE VARIABLES --------------------------------------------------
	protected transient Map diagrams = new HashMap();

	// -- GENERAL METHODS -----------------------------------------------------
	public boolean init() {
		// getLayers falls back to getDiagram when LAYERS is unset, so init may build the default
		// diagram first.
		List layers = getLayers();
		if (layers != null)
			for (int i = 0; i < layers.size(); i++) {
				// Null entries are skipped because setLayer only logs them, so the stored list can
				// contain nulls.
				if (layers.get(i) != null)
					((Layer) layers.get(i)).init();
			}
		return true;
	}

	/**
	 * Set by startup and resume, cleared by shutdown.
	 */
	protected boolean _started=false;
	public boolean startup() {
		List layers = getLayers();
		if (layers != null)
			for (int i = 0; i < layers.size(); i++) {
				((Layer) layers.get(i)).startup();
			}
		_started=true;
		return true;
	}

	public boolean shutdown() {
		_started=false;
		return true;
	}

	/**
	 * With diagrams cached, the open editor is closed, each JDiagram is disposed and the cache is
	 * cleared so the next getDiagram rebuilds from the manager; resetOwners rebinds the remaining
	 * figs before the editor reopens.
	 */
	public boolean resume() {
		boolean hasOpenEditor=false;
		if(diagrams.size()>0)
		{
			// Only checked when diagrams exist; with an empty cache no editor is closed or
			// reopened.
			hasOpenEditor = findEditor()!=null;

			if ( hasOpenEditor )
				closeEditor();
			IDiagramManager dm=(IDiagramManager) Lookup
				.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
			for (Iterator it = diagrams.values().iterator(); it.hasNext();) {
				JDiagram graph= (JDiagram) it.next();
				dm.disposeDiagram(graph);
			}
			diagrams.clear();
			resetOwners();
			if ( hasOpenEditor )
				openEditor();
		}

		// resync the stored relationship lists with what the diagram shows
		List contents = findEntities();
		List contents2 = getRelationshipList(DIAGRAM_CONTENTS);

		// A missing list counts as size 0.
		int contentsSize = (contents == null) ? 0 : contents.size();
		int contentsSize2 = (contents2 == null) ? 0 : contents2.size();

		IModelEntity entityArray[] = null;
		// Only the sizes are compared, so equal counts leave the stored list untouched; for
		// example, with 3 shown entities and 2 stored, index 0 is removed twice, then the 3 are
		// appended in layer order and the element is marked changed.
		if (contentsSize != contentsSize2) {

			for (int i = 0; i < contentsSize2; i++) {
				// Removing index 0 once per stored entry empties the list from the front.
				removeFromRelationshipList(DIAGRAM_CONTENTS, 0);
			}
			for (int i = 0; i < contentsSize; i++) {

				addToRelationshipList(DIAGRAM_CONTENTS, (IModelEntity) contents
						.get(i));
			}
			setChanged();
		}
		// The same resync for the INode subset.
		contents = findNodes();
		contents2 = getRelationshipList(DIAGRAM_NODES);

		contentsSize = (contents == null) ? 0 : contents.size();
		contentsSize2 = (contents2 == null) ? 0 : contents2.size();

		entityArray = null;
		if (contentsSize != contentsSize2) {

			for (int i = 0; i < contentsSize2; i++) {
				removeFromRelationshipList(DIAGRAM_NODES, 0);
			}
			for (int i = 0; i < contentsSize; i++) {

				addToRelationshipList(DIAGRAM_NODES, (IModelEntity) contents
						.get(i));
			}
			setChanged();
		}
		_started = true;
		return true;
	}
	
	/**
	 * Walks every fig in every layer and replaces its IModelEntity owner with the entity the model
	 * manager returns for the same oid in this project. Figs whose entity no longer resolves are
	 * deleted. Errors are logged per fig and per layer so the walk goes on, and the first one is
	 * rethrown at the end as the cause of a RuntimeException.
	 */
	protected void resetOwners()
	{
		Exception ee=null;
		List layers = getLayers();
		int layerSize= layers == null ? 0 : layers.size();
		JDiagram dia=null;
		List nodes=new ArrayList();
		int nodesSize=0;
		for(int i=0;i<layerSize;i++)
		{
			Layer layer	= (Layer) layers.get(i);
			if(layer==null)
			{
				log.error("A null layer was found in a diagram: "+getOid()+", "+this);
				continue;
			}
			try
			{
				// The reused list is refilled with a copy of this layer's contents before the
				// walk.
				nodes.clear();
				if(layer.getContents()!=null)
					nodes.addAll(layer.getContents());
				nodesSize=nodes==null?0:nodes.size();
				for(int i2=0;i2<nodesSize;i2++)
				{
				  try
				  {
					 Fig fig=(Fig) nodes.get(i2);
					 if(fig.getOwner() instanceof IModelEntity)
					 {
					   IModelEntity ni =(IModelEntity) fig.getOwner();
					   // For an owner with no project oid, the owner is detached first, and edge
					   // figs also lose both end nodes and port figs, before the replacement is
					   // looked up.
					   if(ni.getProjectOid()==null)
					   {
						  fig.setOwner(null);
						  if(fig instanceof FigEntityEdgeText)
					       {
					    	   ((FigEntityEdgeText)fig).setSourceNode(null);
					    	   ((FigEntityEdgeText)fig).setDestNode(null);
					    	   ((FigEntityEdgeText)fig).setSourcePortFig(null);
					    	   ((FigEntityEdgeText)fig).setDestPortFig(null);
					       }

						  IModelManager mm=(IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
						  
						  // Looks up by oid within this element's project; a hit becomes the new
						  // owner.
						  IModelEntity nn=(IModelEntity) mm.getEntity(ni.getOid(),getProject());
						  if(nn!=null)
						  {
							  fig.setOwner(nn);
						  }
						  else 
						  {
							  // No entity for that oid, so the fig is taken out of the diagram.
							  fig.setOwner(null);
							  fig.delete();
							  i2--;
						  }
				      }
					  else
					  {
						  // For an owner with a project oid, the same lookup runs without clearing
						  // edge ends.
						  IModelManager mm=(IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
						  IModelEntity nn=(IModelEntity) mm.getEntity(ni.getOid(),getProject());
						  if(nn!=null)
						  {
							  fig.setOwner(nn);
						  }
						  else 
						  {
							  fig.setOwner(null);
							  fig.delete();
							  i2--;
						  }
					  }
				     }
				  }
				  catch(Exception e)
				  {
					 // The first error is kept as the cause; later ones are only logged.
					 log.error("errors resuming diagram "+getOid()+", "+this,e);
					 if(ee==null)
						ee=e;
				  }
				}
			}
			catch(Exception e)
			{
				log.error("errors resuming diagram "+getOid()+", "+this,e);
				if(ee==null)
					ee=e;
			}
		}
		if(ee!=null)
		{
		  Exception e=new RuntimeException("One or more errors resuming diagram "+getOid()+", "+this);
		  e.initCause(ee);
		  throw (RuntimeException) e;
		}
	}

	/**
	 * Collects the Link entities currently shown, disposes the cached diagrams, copies the other
	 * entity's state and rebinds fig owners. Each collected link is then marked deleted when the
	 * diagram manager finds it in no diagram element.
	 */
	@Override
	public void copyFrom(IModelEntity _other)
	{
		boolean hasOpenEditor = findEditor()!=null;
		if ( hasOpenEditor )
			closeEditor();
		// findEntities returns a fresh list, so removing the non-Links only filters this local
		// list.
		List l=findEntities();
		for(int i=0;i<l.size();i++)
		{
			if(!(l.get(i) instanceof Link))
			{
				l.remove(i);
				i--;
			}
		}
		IDiagramManager dm=(IDiagramManager) Lookup
			.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");

		for (Iterator it = diagrams.values().iterator(); it.hasNext();) {
			JDiagram graph= (JDiagram) it.next();
			dm.disposeDiagram(graph);
		}
		diagrams.clear();

		super.copyFrom(_other);

		resetOwners();
		// mark links that are no longer shown in any diagram as deleted
		for(int i=0;i<l.size();i++)
		{
		  // Replaces each link with the project's current entity for its oid, as resetOwners does
		  // for fig owners.
		  l.set(i,modelManager.getEntity(((Link)l.get(i)).getOid(),getProject()));
		}
		for(int i=0;i<l.size();i++)
		{
			List l2=dm.findAllDiagramElements((Link)l.get(i));
			if(l2.size()==0)
			{
				((IModelEntity)l.get(i)).markDeleted();
			}
		}
		if ( hasOpenEditor )
			openEditor();
	}

	/**
	 * findEditor derives the editor oid from this element, so an open editor is closed before the
	 * oid changes and reopened afterwards.
	 */
	@Override
	public void setOid(String oid)
	{
		boolean hasOpenEditor = findEditor()!=null;
		if ( hasOpenEditor )
			closeEditor();
		super.setOid(oid);
		if ( hasOpenEditor )
			openEditor();
	}

	protected void closeEditor()
	{
		System.out.println("closing editor for:"+this+", "+getProject());
		IEditor editor = findEditor();
		if(editor!=null)
			EM.EM.closeEditor(editor);
	}

	/**
	 * Builds the editor oid from this element, the workspace panel and the entity diagram editor
	 * id. The editor found is returned only if it edits this very instance, compared by identity;
	 * otherwise the result is null.
	 */
	protected IEditor findEditor()
	{
		IEditorManager em = (IEditorManager)Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");
		String editorOid = em.generateEditorOid(this,
				editorWorkspacePanelId,
				"com.ixleria.designer.platform.diagram.entityDiagram.editor");
		IEditor editor = em.findEditor(editorOid);
		if(editor != null && editor.getEditedObjects() != this)
			editor = null;
		return editor;
	}

	/**
	 * A failure is logged through the CommandException and not rethrown.
	 */
	protected void openEditor()
	{

		try
		{
			EM.EM.openAndFocusEditor(this);
		}
		catch (CommandException e)
		{
			e.logException();
		}
	}

	/**
	 * Returns the first fig found when scanning the layers in list order, or null if none matches.
	 */
	public Fig findPresentationFor(Object obj)
	{
		List layers = getLayers();
		if(layers!=null)
		for(int i=0;i<layers.size();i++)
		{
			Layer layer=(Layer) layers.get(i);
			Fig f=layer.findPresentationFor(obj);
			if(f!=null)
				return f;
		}
		return null;
	}

	/**
	 * Collects the owners of figs across all layers in layer order, then content order, skipping
	 * figs without an IModelEntity owner. An entity that owns several figs appears several times.
	 * The result is always a new list, empty when there are no layers.
	 */
	public List findEntities()
	{
		ArrayList arr = new ArrayList();
		List layers = getLayers();
		int layerSize= layers == null ? 0 : layers.size();
		List contents=null;
		int contentsSize=0;
		for(int i=0;i<layerSize;i++)
		{
			Layer layer	= (Layer) layers.get(i);
			contents	= layer.getContents();
			contentsSize = (contents == null) ? 0 : contents.size();
			for(int i2=0;i2<contentsSize;i2++)
			{
				if(((Fig)contents.get(i2)).getOwner() instanceof IModelEntity)
					arr.add(((Fig)contents.get(i2)).getOwner());
			}
		}
		return arr;
	}


  /**
   * Filters a fresh findEntities list down to INode owners, stepping i back after each removal so
   * the shifted element is checked; for example, [node A, link L, node B] drops L at index 1, i
   * returns to 1 and B is kept.
   */
  public List findNodes()
  {
	  List _ret=findEntities();
	  for(int i=0;i<_ret.size();i++)
	  {
		  if(!(_ret.get(i) instanceof INode))
		  {
			  _ret.remove(i);
			  i--;
		  }
	  }
	  return _ret;
  }

  /**
   * getDiagram is what stores GRAPH_MODEL when it is unset; with a null diagram type nothing is
   * built and null is returned.
   */
  public IMutableGraphModel getGraphModel()
  {
    if(getProperty(GRAPH_MODEL)==null)
  	  getDiagram();
    return (IMutableGraphModel) getProperty(GRAPH_MODEL);
  }

  public void setGraphModel(IMutableGraphModel _graphModel)
  {
    setProperty(GRAPH_MODEL,_graphModel);
  }

  /**
   * getDiagram is what stores LAYERS when it is unset; with a null diagram type nothing is built
   * and null is returned.
   */
  public List getLayers()
  {
    if(getProperty(LAYERS)==null)
  	  getDiagram();
    return (List) getProperty(LAYERS);
  }

  /**
   * Null entries are logged but still stored.
   */
  public void setLayer(List _layers)
  {
  	if(_layers!=null)
  	{
		for(int i=0;i<_layers.size();i++)
		{
			if(_layers.get(i)==null)
				log.error("trying to set a null layer:"+getOid()+", "+this);
		}
	}
    setProperty(LAYERS,_layers);
  }

  public void setDiagramType(String _diagramType)
  {
    setProperty(DIAGRAM_TYPE, _diagramType);
  }

  public String getDiagramType()
  {
    return (String) getProperty(DIAGRAM_TYPE);
  }

	public JDiagram getDiagram()
	{
		return getDiagram(getDiagramType());
	}

	/**
	 * Returns the cached JDiagram for the type, or null when the type is null. On a miss the
	 * manager is asked with the type and a key of type.oid.projectOid; for example, type "class",
	 * oid "42" and project "p1" give "class.42.p1".
	 */
	public JDiagram getDiagram(String _diagramType)
	{
		JDiagram _ret=null;
		if(_diagramType!=null)
		{
			_ret=(JDiagram)diagrams.get(_diagramType);
			if(_ret==null)
			{
				IDiagramManager _manager=(IDiagramManager) Lookup
						.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
				_ret = _manager.getDiagram(
						(_diagramType) + "",
						_diagramType+"." + getOid()+"."+getProjectOid(),
						this);
				// Cached before the rest of the setup, so any getDiagram call for this type made
				// during that setup returns this instance.
				diagrams.put(_diagramType, _ret);
				_ret.addLayerListener(this);
				// A graph model supplied by the manager is kept; only a missing one is replaced by
				// a new EntityGraphModel.
				if(_ret.getGraphModel()==null)
					_ret.setGraphModel(new EntityGraphModel());
				_ret.addGraphModelListener(this);
				// The editor's layer list and graph model become this element's properties; the
				// identity check skips the write when the same object is already stored.
				if(_ret.getEditor().getLayerManager().getLayers()!=getProperty(LAYERS))
				{
					setProperty(LAYERS,_ret.getEditor().getLayerManager().getLayers());
				}
				if(_ret.getEditor().getGraphModel()!=getProperty(GRAPH_MODEL))
				{
					setProperty(GRAPH_MODEL,_ret.getEditor().getGraphModel());
				}
				// drop node and edge figs that lost their owner
				Iterator i=_ret.getEditor().figs();
				// Figs are gathered first and deleted afterwards, so no deletion happens while the
				// editor's fig iterator is being walked.
				List toDelete1=new ArrayList();
				List toDelete2=new ArrayList();
				Fig f=null;
				while(i.hasNext())
				{
					f=(Fig)i.next();
					if((f instanceof FigEntityNodeImageText) && f.getOwner()==null)
					{
						toDelete1.add(f);
					}
					if((f instanceof FigEntityEdgeText) && f.getOwner()==null)
					{
						toDelete2.add(f);
					}

				}
				// Node figs are deleted before edge figs.
				for(int i2=0;i2<toDelete1.size();i2++)
				{
					((Fig)toDelete1.get(i2)).delete();
				}
				for(int i2=0;i2<toDelete2.size();i2++)
				{
					((Fig)toDelete2.get(i2)).delete();
				}
			}
		}
		return _ret;
	}

	/**
	 * Any fig change marks this element changed.
	 */
	public void figHasBeenChanged(Fig f) {
		this.setChanged();
	}
	/**
	 * Drops the owner from the contents list, and also from the nodes list when it is an INode.
	 */
	public void figHasBeenRemoved(Fig f){
		this.setChanged();
		
		if(f.getOwner()instanceof IModelEntity)
		{
			IModelEntity e=(IModelEntity)f.getOwner();
			removeFromRelationshipList(DIAGRAM_CONTENTS,e);
			if(f.getOwner()instanceof INode)
			{
				removeFromRelationshipList(DIAGRAM_NODES,e);
			}
		}
	}
	/**
	 * Removing before adding leaves the count of an already listed entity unchanged instead of
	 * adding it again.
	 */
	public void figHasBeenAdded(Fig f){
		this.setChanged();
		
		if(f.getOwner()instanceof IModelEntity)
		{
			IModelEntity e=(IModelEntity)f.getOwner();
			removeFromRelationshipList(DIAGRAM_CONTENTS,e);
			addToRelationshipList(DIAGRAM_CONTENTS,e);
			if(f.getOwner()instanceof INode)
			{
				removeFromRelationshipList(DIAGRAM_NODES,e);
				addToRelationshipList(DIAGRAM_NODES,e);
			}
		}
	}
	/**
	 * The will-be callbacks do nothing; only completed changes update the lists.
	 */
	public void figWillBeRemoved(Fig f){}
	public void figWillBeAdded(Fig f){}

	/**
	 * A node is put in both the contents and nodes lists without an INode check, using the same
	 * remove-then-add.
	 */
	public void nodeHasBeenAdded(GraphEvent e)
	{
		Object node = e.getArg();
		if(node instanceof IModelEntity)
		{
			removeFromRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)node);
			addToRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)node);
			removeFromRelationshipList(DIAGRAM_NODES,(IModelEntity)node);
			addToRelationshipList(DIAGRAM_NODES,(IModelEntity)node);
		}
	}
	
	public void nodeHasBeenRemoved(GraphEvent e)
	{
		Object node = e.getArg();
		if(node instanceof IModelEntity)
		{
			removeFromRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)node);
			removeFromRelationshipList(DIAGRAM_NODES,(IModelEntity)node);
		}
	}
	
	/**
	 * Edges are only kept in the contents list.
	 */
	public void edgeHasBeenRemoved(GraphEvent e)
	{
		Object edge = e.getArg();
		if(edge instanceof IModelEntity)
		{
			removeFromRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)edge);
		}
	}
	
	public void edgeHasBeenAdded(GraphEvent e)
	{
		Object edge = e.getArg();
		if(edge instanceof IModelEntity)
		{
			removeFromRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)edge);
			addToRelationshipList(DIAGRAM_CONTENTS,(IModelEntity)edge);
		}
	}
	
	/**
	 * These veto hooks never veto.
	 */
	public void edgeWillBeRemoved(GraphEvent e)throws VetoException{}
	
	public void edgeWillBeAdded(GraphEvent e)throws VetoException{}
	
	public void nodeWillBeRemoved(GraphEvent e) throws VetoException{}
	
	public void nodeWillBeAdded(GraphEvent e) throws VetoException{}
	
	public void graphChanged(GraphEvent e){}
}
