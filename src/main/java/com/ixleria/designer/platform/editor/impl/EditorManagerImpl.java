package com.ixleria.designer.platform.editor.impl;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.IStereotyped;
import com.ixleria.beans.ITypedObject;
import com.ixleria.core.command.api.Commands;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.TypedObjectSupport;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.designer.platform.editor.api.EditorType;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.naming.IContextual;
import com.ixleria.util.OrderUtils;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The editor manager. Editor types come from the addEditorType socket; an editor is made from the
 * most applicable type for its subject, gets the oid built by generateEditorOid from subject, panel
 * and type, and is shown as a tab of the EditorWorkspacePanel with that panel id. Opening a subject
 * whose editor is open already brings that editor forward instead. The child editors of a type
 * (its children, and the types naming it as a parent) are made with it for the same subject.
 */
public class EditorManagerImpl extends DefaultModule implements IEditorManager {

    /**
     * Panel used when a caller gives no panel id.
     */
    public static final String DEFAULT_EDITOR_PANEL_ID = "com.ixleria.designer.defaultEditorWorkspacePanel";

    /**
     * Separates subject oid, panel id and type id in an editor oid. Panel and type ids never hold
     * it; the subject oid may, so editor oids are parsed from the right.
     */
    public static final String OID_SEPARATOR = "|";

    protected String defaultEditorPanelId = DEFAULT_EDITOR_PANEL_ID;

    /** Editor types by type id, and the editors made from them by editor oid. */
    protected TypedObjectSupport editorSupport = new EditorSupport();

    /** Oids of the editors being closed, so the panel's call back into closeEditor returns. */
    protected Set closing = new HashSet();

    protected IEditor activeEditor = null;

    public EditorManagerImpl() {
        super();
        setOid(OID);
        socketIds.add(ADD_EDITOR_TYPE_SOCKET_ID);
    }

    /**
     * Registers the editor.* commands of IEditorCommands with the command manager.
     */
    public boolean init() {
        if (!super.init()) {
            return false;
        }
        Commands.addCommands(this);
        return true;
    }

    /**
     * Disposes every editor left and drops the active editor, which is not saved with the module
     * properties.
     */
    public boolean shutdown() {
        List editors = getEditors();
        for (int i = 0; i < editors.size(); i++) {
            dispose((IEditor) editors.get(i));
        }
        activeEditor = null;
        configurableSupport.getProperties().remove(ACTIVE_EDITOR);
        compoundProperties = null;
        return super.shutdown();
    }

    // ------------------------------------------------------------------ opening

    public IEditor openEditor(Object target) {
        return openEditor(target, null, null, null, null);
    }

    public IEditor openAndFocusEditor(Object target) {
        return openAndFocusEditor(target, null, null, null, null);
    }

    /**
     * Opens the editor as a tab of its panel; an editor open on the same oid is focused instead.
     * A null panel id means the default panel, a null type id the most applicable type. Returns
     * null when no type applies or the panel is no editor panel.
     */
    public IEditor openEditor(Object subject, String editorPanelId, String editorTypeId, Object source, MouseEvent mouseEvent) {
        if (StringUtils.isEmpty(editorPanelId)) {
            editorPanelId = defaultEditorPanelId;
        }
        if (StringUtils.isEmpty(editorTypeId)) {
            editorTypeId = getMostApplicableEditorTypeId(subject, getApplicableEditorTypeIds(subject));
        }
        if (subject == null || editorTypeId == null) {
            return null;
        }

        String oid = generateEditorOid(subject, editorPanelId, editorTypeId);
        IEditor editor = findEditor(oid);
        EditorWorkspacePanel panel = getEditorPanel(editorPanelId, true);
        if (editor != null && panel != null && panel.getComponent(editor) != null) {
            focusEditor(editor);
            return editor;
        }
        if (panel == null) {
            log.error("No editor panel " + editorPanelId + " for " + subject);
            return null;
        }
        if (editor == null) {
            editor = createEditor(subject, editorTypeId, oid);
            if (editor == null) {
                return null;
            }
        }
        panel.add(editor);
        return editor;
    }

    public IEditor openAndFocusEditor(Object subject, String editorPanelId, String editorTypeId, Object source, MouseEvent mouseEvent) {
        IEditor editor = openEditor(subject, editorPanelId, editorTypeId, source, mouseEvent);
        if (editor != null) {
            focusEditor(editor);
        }
        return editor;
    }

    /**
     * Selects the editor's tab in its panel and passes the focus into it.
     */
    public void focusEditor(IEditor editor) {
        if (editor == null) {
            return;
        }
        EditorWorkspacePanel panel = getEditorPanel(getEditorPanelIdFromEditorOid(editor.getOid()), false);
        if (panel != null && panel.getComponent(editor) != null) {
            panel.setSelectedEditor(editor);
            BasicFocusUtils.findFocus(editor.getContainer());
        }
    }

    /**
     * Removes the editor's tab and disposes it. Calling it again for the same editor, or from the
     * panel while the tab is being removed, does nothing.
     */
    public void closeEditor(IEditor editor) {
        if (editor == null || editor.getOid() == null || closing.contains(editor.getOid())
                || editorSupport.findOid(editor) == null) {
            return;
        }
        String oid = editor.getOid();
        closing.add(oid);
        try {
            EditorWorkspacePanel panel = getEditorPanel(getEditorPanelIdFromEditorOid(oid), false);
            if (panel != null && panel.getComponent(editor) != null) {
                panel.remove(editor);
            }
            dispose(editor);
        }
        finally {
            closing.remove(oid);
        }
    }

    /**
     * Shuts the editor down and forgets it. Editors the manager does not hold (unknown or disposed
     * already) are left alone.
     */
    public void dispose(IEditor editor) {
        if (editor == null) {
            return;
        }
        String oid = editorSupport.findOid(editor);
        if (oid == null) {
            return;
        }
        if (editor == activeEditor) {
            setActiveEditor(null);
        }
        editorSupport.dispose(oid);
    }

    /**
     * Sets the ACTIVE_EDITOR property, which tells its listeners. An editor that reports itself
     * inactive only clears the property when it is the active one.
     */
    public void setActiveEditor(IEditor editor) {
        if (editor != null && !editor.isActive()) {
            if (editor != activeEditor) {
                return;
            }
            editor = null;
        }
        activeEditor = editor;
        setProperty(ACTIVE_EDITOR, editor);
    }

    public List getEditors() {
        return editorSupport.getInstanceObjects();
    }

    public IEditor findEditor(String editorId) {
        if (editorId == null) {
            return null;
        }
        Object editor = editorSupport.find(editorId);
        return editor instanceof IEditor ? (IEditor) editor : null;
    }

    // ------------------------------------------------------------------ editors without a panel

    public IEditor getEditorFor(Object subject) {
        return getEditorFor(subject, null, null);
    }

    public IEditor getEditorFor(Object subject, String editorPanelId) {
        return getEditorFor(subject, editorPanelId, null);
    }

    /**
     * Returns the editor with the oid of subject, panel and type, made (not shown) when there is
     * none; a null type id means the most applicable type.
     */
    public IEditor getEditorFor(Object subject, String editorPanelId, String typeId) {
        if (StringUtils.isEmpty(typeId)) {
            typeId = getMostApplicableEditorTypeId(subject, getApplicableEditorTypeIds(subject));
        }
        if (subject == null || typeId == null) {
            return null;
        }
        String oid = generateEditorOid(subject, editorPanelId, typeId);
        IEditor editor = findEditor(oid);
        return editor != null ? editor : createEditor(subject, typeId, oid);
    }

    public IEditor getEditorByStereotype(Object subject, String stereotype) {
        return getEditorFor(null, Collections.singletonList(stereotype), subject);
    }

    /**
     * Makes an editor for inst of the most applicable type among those whose id is in objectIds
     * and that carry one of the stereotypes (a null list does not restrict).
     */
    public IEditor getEditorFor(List objectIds, List stereotypes, Object inst) {
        List typeIds = getApplicableEditorTypeIds(inst);
        for (Iterator it = typeIds.iterator(); it.hasNext();) {
            EditorType type = getEditorType((String) it.next());
            if ((objectIds != null && !objectIds.contains(type.getTypeId()))
                    || (stereotypes != null && (type.getStereotypes() == null
                        || !CollectionUtils.containsAny(type.getStereotypes(), stereotypes)))) {
                it.remove();
            }
        }
        String typeId = getMostApplicableEditorTypeId(inst, typeIds);
        return typeId == null ? null : getEditorFor(inst, null, typeId);
    }

    // ------------------------------------------------------------------ types

    public void addEditorType(EditorType editorType) {
        editorSupport.add(editorType);
    }

    public void removeEditorType(EditorType editorType) {
        editorSupport.remove(editorType);
    }

    public EditorType getEditorType(String typeId) {
        return typeId == null ? null : (EditorType) editorSupport.getTypedObject(typeId);
    }

    /**
     * Ids of the top level types whose editor accepts the subject, most applicable first: the
     * types sharing most stereotypes with the subject, then in the types' order (priority, place
     * before and after). A type is top level unless it is a child of another type and not marked
     * topLevel.
     */
    public List getApplicableEditorTypeIds(Object subject) {
        List types = new ArrayList();
        if (subject == null) {
            return types;
        }
        Set childTypeIds = new HashSet();
        for (Iterator it = editorSupport.getTypes().iterator(); it.hasNext();) {
            EditorType type = (EditorType) it.next();
            childTypeIds.addAll(type.getChildren());
            if (type.getParents().size() > 0) {
                childTypeIds.add(type.getTypeId());
            }
        }
        for (Iterator it = editorSupport.getTypes().iterator(); it.hasNext();) {
            EditorType type = (EditorType) it.next();
            if (childTypeIds.contains(type.getTypeId()) && !type.isTopLevel()) {
                continue;
            }
            IEditor probe = newEditor(type);
            if (probe != null && probe.isApplicableFor(subject)) {
                types.add(type);
            }
        }
        types = OrderUtils.order(types);

        final List subjectStereotypes =
            subject instanceof IStereotyped ? ((IStereotyped) subject).getStereotypes() : null;
        Collections.sort(types, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                return matches(o2) - matches(o1);
            }

            int matches(Object type) {
                List s = ((EditorType) type).getStereotypes();
                return subjectStereotypes == null || s == null ? 0
                    : CollectionUtils.intersection(subjectStereotypes, s).size();
            }
        });

        List ids = new ArrayList();
        for (int i = 0; i < types.size(); i++) {
            ids.add(((EditorType) types.get(i)).getTypeId());
        }
        return ids;
    }

    protected String getMostApplicableEditorTypeId(Object subject, List typeIds) {
        return typeIds.isEmpty() ? null : (String) typeIds.get(0);
    }

    // ------------------------------------------------------------------ editor oids

    /**
     * Joins the subject's oid, the panel id and the type id; a null id is left empty. The subject
     * oid is an IIdentifiable's oid, the text of a String, URL or Number, the joined oids of an
     * array or collection, and otherwise class name and identity hash.
     */
    public String generateEditorOid(Object subject, String editorPanelId, String editorTypeId) {
        return getSubjectOid(subject) + OID_SEPARATOR
            + (editorPanelId == null ? "" : editorPanelId) + OID_SEPARATOR
            + (editorTypeId == null ? "" : editorTypeId);
    }

    protected String getSubjectOid(Object subject) {
        if (subject instanceof IIdentifiable && ((IIdentifiable) subject).getOid() != null) {
            return ((IIdentifiable) subject).getOid();
        }
        if (subject == null || subject instanceof String || subject instanceof URL || subject instanceof Number) {
            return String.valueOf(subject);
        }
        if (subject instanceof Object[] || subject instanceof Collection) {
            Collection c = subject instanceof Collection ? (Collection) subject
                : java.util.Arrays.asList((Object[]) subject);
            StringBuffer sb = new StringBuffer("[");
            for (Iterator it = c.iterator(); it.hasNext();) {
                sb.append(getSubjectOid(it.next()));
                sb.append(it.hasNext() ? "," : "]");
            }
            return c.isEmpty() ? "[]" : sb.toString();
        }
        return subject.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(subject));
    }

    public String getSubjectOidFromEditorOid(String editorOid) {
        return getOidPart(editorOid, 0);
    }

    public String getEditorPanelIdFromEditorOid(String editorOid) {
        return getOidPart(editorOid, 1);
    }

    public String getEditorTypeIdFromEditorOid(String editorOid) {
        return getOidPart(editorOid, 2);
    }

    /**
     * @return part 0 (subject oid), 1 (panel id) or 2 (type id) of an editor oid; null for an
     *         empty part or an oid not made by generateEditorOid
     */
    protected String getOidPart(String editorOid, int part) {
        if (editorOid == null) {
            return null;
        }
        int type = editorOid.lastIndexOf(OID_SEPARATOR);
        int panel = type > 0 ? editorOid.lastIndexOf(OID_SEPARATOR, type - 1) : -1;
        if (panel < 0) {
            return null;
        }
        String result = part == 0 ? editorOid.substring(0, panel)
            : part == 1 ? editorOid.substring(panel + 1, type) : editorOid.substring(type + 1);
        return result.length() == 0 ? null : result;
    }

    // ------------------------------------------------------------------ making editors

    /**
     * @return a new, unstarted editor of the type with the type's properties, or null
     */
    protected IEditor newEditor(EditorType type) {
        try {
            Object o = type.getInstance(null);
            if (!(o instanceof IEditor)) {
                log.error("Editor type " + type.getTypeId() + " gives no editor: " + o);
                return null;
            }
            BeanUtils.copyProperties(o, type);
            if (o instanceof IContextual) {
                ((IContextual) o).setContextProvider(type.getContextProvider());
            }
            return (IEditor) o;
        }
        catch (Exception e) {
            log.error("Can't create editor of type " + type.getTypeId(), e);
            return null;
        }
    }

    /**
     * Makes, starts and registers the editor of a type for the subject under the oid, with its
     * child editors.
     */
    protected IEditor createEditor(Object subject, String typeId, String oid) {
        return (IEditor) editorSupport.get(typeId, oid, new Object[]{subject});
    }

    /**
     * Adds the editors of the child types (ordered) that accept the subject and their place under
     * the parent. A child's oid is the parent's oid plus its type id.
     */
    protected void addChildEditors(IEditor parent, Object subject) {
        EditorType type = getEditorType(parent.getTypeId());
        if (type == null) {
            return;
        }
        List childTypes = new ArrayList();
        for (Iterator it = editorSupport.getTypes().iterator(); it.hasNext();) {
            EditorType childType = (EditorType) it.next();
            if (childType != type && (type.getChildren().contains(childType.getTypeId())
                    || childType.getParents().contains(type.getTypeId()))) {
                childTypes.add(childType);
            }
        }
        childTypes = OrderUtils.order(childTypes);
        for (int i = 0; i < childTypes.size(); i++) {
            EditorType childType = (EditorType) childTypes.get(i);
            IEditor probe = newEditor(childType);
            if (probe == null || !probe.isApplicableFor(subject) || !probe.acceptPlacement(parent)) {
                continue;
            }
            IEditor child = createEditor(subject, childType.getTypeId(),
                parent.getOid() + "/" + childType.getTypeId());
            if (child != null) {
                parent.addChildEditor(child);
            }
        }
    }

    /**
     * @param create whether a panel that is not open is opened (in its layout region)
     * @return the editor panel with the id, or null
     */
    protected EditorWorkspacePanel getEditorPanel(String editorPanelId, boolean create) {
        if (editorPanelId == null || WM.WM == null) {
            return null;
        }
        Container panel = WM.WM.findPanel(editorPanelId);
        if (panel == null && create) {
            panel = WM.WM.openPanel(editorPanelId, null);
        }
        return panel instanceof EditorWorkspacePanel ? (EditorWorkspacePanel) panel : null;
    }

    /**
     * Editors are made with the subject set before startup and their child editors added.
     */
    protected class EditorSupport extends TypedObjectSupport {
        protected Object getInstanceFromTypedObject(String type, String oid, ITypedObject to, Object[] args) {
            return newEditor((EditorType) to);
        }

        protected void configPreInit(String oid, Object o, Object to, Object[] args) {
            // newEditor has copied the type's properties
        }

        protected void configPreStartup(String oid, Object o, Object to, Object[] args) {
            IEditor editor = (IEditor) o;
            editor.setOid(oid);
            editor.setTypeId(((EditorType) to).getTypeId());
            editor.setEditedObjects(args[0]);
            addChildEditors(editor, args[0]);
        }
    }

    // ------------------------------------------------------------------ plugin host

    /**
     * <code>&lt;editorType typeId="" typeClass="" priority="" placeBefore="" placeAfter=""
     * topLevel=""&gt;</code> holding <code>&lt;stereotype&gt;name&lt;/stereotype&gt;</code>,
     * <code>&lt;child typeId=""/&gt;</code>, <code>&lt;parent typeId=""/&gt;</code> and
     * <code>&lt;property name="" value=""/&gt;</code> (properties go to the editors made).
     */
    public RuleSet getParserRules(String socketId) {
        if (ADD_EDITOR_TYPE_SOCKET_ID.equals(socketId)) {
            return new PluginRuleSet() {
                public void addRuleInstances(Digester digester) {
                    digester.addRule("*/editorType", new IxleriaObjectCreateRule(EditorType.class));
                    digester.addSetProperties("*/editorType");
                    digester.addCallMethod("*/editorType/stereotype", "addStereotype", 0);
                    digester.addCallMethod("*/editorType/child", "addChildEditorTypeId", 1);
                    digester.addCallParam("*/editorType/child", 0, "typeId");
                    digester.addCallMethod("*/editorType/parent", "addParentEditorTypeId", 1);
                    digester.addCallParam("*/editorType/parent", 0, "typeId");
                    digester.addCallMethod("*/editorType/property", "setProperty", 2);
                    digester.addCallParam("*/editorType/property", 0, "name");
                    digester.addCallParam("*/editorType/property", 1, "value");
                    digester.addRule("*/editorType", new PluginObjectCreatedRule());
                }
            };
        }
        log.error("getParserRules() - unknown socket " + socketId);
        return null;
    }

    public void addPlugin(Plugin plugin) {
        if (ADD_EDITOR_TYPE_SOCKET_ID.equals(plugin.getSocketId()) && plugin.getPluginObject() instanceof EditorType) {
            addEditorType((EditorType) plugin.getPluginObject());
        }
        else {
            log.error("addPlugin() - can't take " + plugin.getPluginObject() + " on " + plugin.getSocketId());
        }
    }

    public void removePlugin(Plugin plugin) {
        if (plugin.getPluginObject() instanceof EditorType) {
            removeEditorType((EditorType) plugin.getPluginObject());
        }
    }
}
