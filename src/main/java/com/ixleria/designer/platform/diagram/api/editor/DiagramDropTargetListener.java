/*
 * Handles drops onto a diagram editor. drop() accepts the transfer and reads it under a List
 * flavor or a Fig flavor, then hands a list to dropObjects. dropObjects ties the current project
 * to the diagram's project and imports the graph. It keeps only dropped items that resolve in that
 * project and places them at staggered, snapped points through dropObject. dropObject dispatches
 * nodes to dropNode, which creates them with a CmdCreateNode command, and figs to dropFig, which
 * creates entities from templates or adds XML copies of figs. After a successful drop, the current
 * diagram gets the focus.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.core.command.api.CM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.command.CmdCreateNode;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.presentation.EntityFigTemplateNode;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ImportUtils;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ViewEntitiesByName;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.w3c.dom.Document;

public class DiagramDropTargetListener extends EditorListenerAdapter implements DropTargetListener {

    /**
     * Shift added per item when several objects are dropped at once. With an anchor of (64,64),
     * three items go to (64,64), (96,96) and (128,128), and each point is snapped again.
     */
    protected int multipleDropOffsetX = 32;
    protected int multipleDropOffsetY = 32;


    public DiagramDropTargetListener() {}
    public DiagramDropTargetListener(Editor editor) { this.editor = editor; }


     /**
     * Called when the hotspot of the drag operation enters
     * this DropTarget while a drop operation is still valid.
     *
     * @param e the  <code>DropTargetDragEvent</code>
     *
     */
    public void dragEnter(DropTargetDragEvent e) {
    }

    /**
     * Called when the hotspot of the drag operation moves
      * over this DropTarget while a drop operation is still valid.
     *
     * @param e the  <code>DropTargetDragEvent</code>
     *
     */
    public void dragOver(DropTargetDragEvent e) {
    }

    /**
     * Called when the user modifies the drop action.
     *
     * @param e the  <code>DropTargetDragEvent</code>
     *
     */
    public void dropActionChanged(DropTargetDragEvent e) {
    }


    public void drop( DropTargetDropEvent e ) {
        Object droppedData = null;
        boolean status = false;
        try {
            // The drop must be accepted before getTransferData is called on the transferable.
            e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            Transferable tr = e.getTransferable();

            // NOTE: if there's more than one dataflavor, we're in trouble
            // in that we have no safe way to know which dataflavor was actually chosen
            DataFlavor[] flavors = tr.getTransferDataFlavors();

            // Every matching flavor is handled, so a transferable offering both flavors runs
            // dropObjects twice and status keeps the last result.
            for ( int i = 0; i < flavors.length; i++ ) {
                if ( List.class.isAssignableFrom(flavors[i].getRepresentationClass()) ) {
                    droppedData = tr.getTransferData( flavors[i] );
                    status = dropObjects((List)droppedData,e);
                }
                else if ( Fig.class.isAssignableFrom(flavors[i].getRepresentationClass()) ) {
                    droppedData = tr.getTransferData( flavors[i] );
                    List listDragged = new ArrayList();
                    // CmdCopy's FigTransferable hands over a Fig[] under the Fig flavor
                    if (droppedData instanceof Fig[]) listDragged.addAll(Arrays.asList((Fig[]) droppedData));
                    else listDragged.add((Fig) droppedData);
                    status = dropObjects(listDragged,e);
                }
            }
        }
        catch (InvalidDnDOperationException IDOE) {
            // This case reports failure and returns at once, so the focus step below is skipped.
            e.dropComplete(false);
            return;
        }
        catch (UnsupportedFlavorException  ufe) {
            ufe.printStackTrace();
            status = false;
        }
        catch (Throwable io){
            io.printStackTrace();
            status = false;
        }
        e.dropComplete(status);
        // Focus moves to the current diagram only after a successful drop.
        if (status) {
            IDiagramManager dm = (IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
            JDiagram jd = dm.getCurrentDiagram();
            if (jd!=null) BasicFocusUtils.findFocus(jd);
        }
    }


    public void dragExit( DropTargetEvent dte ) {
    }

    /**
     * Mutates the caller's list: on return, objects holds only the filtered items. Returns false
     * only if placing some item threw; a false result from dropObject alone does not change ok.
     */
    protected boolean dropObjects(List objects,DropTargetDropEvent e) {
        IProjectManager projectManager = (IProjectManager) Lookup.get(
                IProjectManager.class.getName());
        IProject project = projectManager.getCurrentProject();
        JDiagram jd = editor.getDiagram();
        IDiagramManager dgmanager = (IDiagramManager)Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
        // If the editor's diagram belongs to a project, that project replaces the current one and
        // is set as current, so the import and entity lookups below resolve there.
        DiagramElement de = dgmanager.getDiagramElement(jd);
        if (de != null)
            project = de.getProject();
        projectManager.setCurrentProject(project);
        List ln = new ArrayList();
        // CollectionUtils.union merges the dropped objects with what the import returned, so an
        // item present in both appears once.
        ln.addAll(CollectionUtils.union(objects,ImportUtils.importGraph(objects,project)));
        IModelManager model = (IModelManager)
                Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
        List temp = new ArrayList();
        // Keeps only entries that match a dropped object. An entity from another project is
        // swapped for the entity with the same oid in this project, or left out if none exists; it
        // is kept only if some dropped entity has that oid. Other objects must be in the dropped
        // list themselves.
        for (int i=0;i<ln.size();i++) {
            if (ln.get(i) instanceof IModelEntity) {
                IModelEntity ie = null;
                if (((IModelEntity)ln.get(i)).getProject()==project) ie = (IModelEntity)ln.get(i);
                else ie = model.getEntity(((IModelEntity)ln.get(i)).getOid(),project);
                if (ie!=null) {
                    for (int j=0;j<objects.size(); j++) {
                        if (objects.get(j) instanceof IModelEntity && ((IModelEntity)objects.get(j)).getOid().equals(ie.getOid())) {
                            temp.add(ie);
                            break;
                        }
                    }
                }
            } else {
                if (objects.contains(ln.get(i))) temp.add(ln.get(i));
            }
        }
        objects.clear();
        objects.addAll(temp);
        temp.clear();
        // Second pass resolves each entity by oid in the project again and drops those that no
        // longer resolve; non-entities pass through unchanged.
        for (int i=0;i<objects.size();i++) {
            if (objects.get(i) instanceof IModelEntity) {
                if (model.getEntity(((IModelEntity)objects.get(i)).getOid(),project)!=null) {
                    temp.add(model.getEntity(((IModelEntity)objects.get(i)).getOid(),project));
                }
            } else temp.add(objects.get(i));
        }
        int x = (int) e.getLocation().getX();
        int y = (int) e.getLocation().getY();
        Point act = new Point(x,y);
        // The anchor is snapped with an argument of 32, while each staggered point below uses the
        // one-argument snap.
        editor.snap(act, 32);
        x = act.x;
        y = act.y;

        int j=0;
        boolean ok = true;
        for (int i = 0; i < temp.size(); i++)  {
            try {
                int X =  x+i*multipleDropOffsetX;
                int Y = y + i*multipleDropOffsetY;
                Point pt = new Point(X,Y);
                editor.snap(pt);
                dropObject(temp.get(i), pt.x, pt.y);
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
                ok = false;
            }
        }
        return ok;
    }

     /**
      * INode is tested first, so an object that is both a node and a fig is handled as a node. Any
      * other object returns false.
      */
     protected boolean dropObject(Object object, int x, int y ) {
        boolean status = false;
        if ( object instanceof INode) {
            status = dropNode((INode)object, x, y);
        } else if ( object instanceof Fig) {
            status = dropFig((Fig)object, x, y);
        }
        return status;
    }


    protected boolean dropFig( Fig fig, int x, int y ) {
            // A template fig does not add itself. It creates a new entity of the template's type,
            // named by the entities-by-name view, and returns true whatever happens next.
            if (fig instanceof EntityFigTemplateNode) {
                String tempType = ((EntityFigTemplateNode)fig).getTemplateTypeId();
                IModelManager mmanager = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
                ViewEntitiesByName view = (ViewEntitiesByName)mmanager.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByName");
                String name = view.generateElementName(tempType);
                Map map = new HashMap();
                map.put(ModelElement.ELEMENT_NAME,name);
                IModelEntity me = mmanager.createEntity(tempType,map);
                // An entity that cannot be shown as a node is marked deleted, so the drop leaves
                // no stray entity. The result of dropNode is ignored.
                if (me instanceof INode) this.dropNode((INode)me, x, y);
                else if (me!=null) me.markDeleted();
            } else {
                if (editor == null) return false;
                else if (fig.getOwner() == null || editor.getLayerManager().findPresentationFor(fig.getOwner())==null) {
                    // Drop a copy of the fig, made by an XML round trip
                    XmlEncoder encoder = new XmlEncoder();
                    Document d = encoder.toXmlDocument(fig);
                    XmlDecoder de = new XmlDecoder();
                    fig = (Fig) de.toObject(d);
                    editor.addFig(fig);
                    // The position is set after addFig, on the decoded copy rather than on the
                    // dragged fig.
                    fig.setX(x);
                    fig.setY(y);
                }
            }

            return true;
    }



    /**
     * Creates the node on the diagram unless it already has a presentation there;
     * model entities of another project are refused.
     */
    protected boolean dropNode( INode node, int x, int y ) {
        if (node instanceof IModelEntity) {
            IDiagramManager mgr = (IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
            JDiagram diagram = editor.getDiagram();
            DiagramElement el = mgr.getDiagramElement(diagram);
            // A node from another project than the diagram's is refused with false. With no
            // diagram element, the check is skipped.
            if (el != null && el.getProject()!=((IModelEntity)node).getProject()) return false;
        }

        try {
            // A node already presented in this editor is left alone and still counts as success.
            if ( editor.getLayerManager().findPresentationFor(node)==null) {
                CmdCreateNode cmd = new CmdCreateNode();
                cmd.setEditor(editor);
                cmd.setNode(node);
                cmd.setXMouse(x);
                cmd.setYMouse(y);
                // Runs through the shared CM instance rather than calling the command directly.
                CM.CM.execute(cmd);
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public int getMultipleDropOffsetX() {
        return multipleDropOffsetX;
    }

    public int getMultipleDropOffsetY() {
        return multipleDropOffsetY;
    }

    /**
     * Any value is accepted; zero stacks all dropped items on the anchor, and negative values step
     * up or to the left.
     */
    public void setMultipleDropOffsetX(int multipleDropOffsetX) {
        this.multipleDropOffsetX = multipleDropOffsetX;
    }

    public void setMultipleDropOffsetY(int multipleDropOffsetY) {
        this.multipleDropOffsetY = multipleDropOffsetY;
    }
}
