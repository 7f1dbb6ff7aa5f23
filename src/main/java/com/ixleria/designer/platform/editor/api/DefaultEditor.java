/*
 * Builds a nestable Swing editor that holds child editors, an edited subject, stereotype tags, and
 * properties delegated to a DefaultConfigurable. Its UI is built lazily: getContainer calls
 * prepareContainer, which fills a vertical panel through the addComponents hook and then either
 * stacks the child containers or places them in tabs, and wraps the result in a WorkspacePanel.
 * Titles, tab titles and icons are resolved through the resource manager found by Lookup, from
 * explicit keys or from keys derived from typeId. shutdown disposes the children and panels
 * through the editor and window managers and releases the configurable support.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.beans.IStereotyped;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WorkspacePanel;
import com.ixleria.workspace.window.api.WorkspaceTabPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultEditor implements IEditor {

    protected String oid = null;
    protected String typeId = null;
    /**
     * Child editors in insertion order. prepareContainer adds their containers in this order, and
     * shutdown disposes them and then discards the list.
     */
    protected List childEditors = new ArrayList();
    /**
     * Holds the configurable properties and the listeners registered through
     * add/removePropertyChangeListener. Title and tab title changes are fired through it, and
     * shutdown sets it to null.
     */
    protected DefaultConfigurable configurableSupport = null;
    /**
     * Kept apart from configurableSupport. shutdown strips its listeners, while the add/remove
     * listener methods here go to configurableSupport.
     */
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Panel built by prepareContainer, kept so that it is built only once.
     */
    protected Container container = null;
    /**
     * Outer panel returned by getContainer. Once it is set, later calls return it unchanged.
     */
    protected WorkspacePanel containerWrapper = null;
    protected Object subject = null;
    protected IContextProvider contextProvider = null;
    protected int priority;
    protected boolean scrollable = true;
    protected String placeBefore = null;
    protected String placeAfter = null;
    protected List placeBeforeList = null;
    protected List placeAfterList = null;
    /**
     * Stereotype tags matched against an edited object's tags in isApplicableFor. Null means the
     * editor has no tags.
     */
    protected List stereotypes = null;
    protected boolean useTabs = false;
    /**
     * Passed unchanged to WorkspaceTabPanel.setTabPlacement when useTabs is set.
     */
    protected String tabPlacement = "bottom";
    protected boolean active = false;
    /**
     * Title resolved from titleKey and cached here. Null means it has not been resolved yet.
     */
    protected String title = null;
    protected String titleKey = null;
    protected String tabTitle = null;
    protected String tabTitleKey = null;
    protected String iconKey = null;
    protected Icon icon = null;

    protected static Log log = LogFactory.getLog(DefaultEditor.class.getName());

    /**
     * The configurable support exists from construction on, so the property methods work before
     * startup.
     */
    public DefaultEditor() {
        configurableSupport = new DefaultConfigurable(this);
    }

    public boolean init() {
        boolean result = true;

        Object o = null;
        return result;
    }

    /**
     * @see com.ixleria.lifecycle.api.ILifeCycleContext#startup()
     */
    public boolean startup() {
        boolean result = true;
        return result;
    }

    /**
     * @see com.ixleria.lifecycle.api.ILifeCycleContext#shutdown()
     */
    public boolean shutdown() {
        // Both managers are looked up first, because the children and panels are released through
        // them.
        IEditorManager em =
            (IEditorManager) Lookup.get(IEditorManager.class.getName());
        IWindowManager wm =
            (IWindowManager) Lookup.get(IWindowManager.class.getName());


        boolean result = true;

        // let's shutdown all child editors
        if (childEditors != null) {
            // Children are disposed through the editor manager before this editor's own panels are
            // released.
            for (int i = 0; i < childEditors.size(); i++) {
                em.dispose((IEditor) childEditors.get(i));
            }
            childEditors.clear();
        }
        // From here on, getChildEditors returns null and toString lists no children.
        childEditors = null;

        // let's remove all property change listeners
        if (pcs != null) {
            PropertyChangeListener[] l = pcs.getPropertyChangeListeners();
            for (int i = 0; i < l.length; i++) {
                pcs.removePropertyChangeListener(l[i]);
            }
        }
        pcs = null;

        // The inner panel and the wrapper panel are each handed to the window manager before their
        // references are dropped.
        if (container != null) {
            wm.disposePanel(container);
        }
        container = null;

        if (containerWrapper != null) {
            wm.disposePanel(containerWrapper);
        }
        containerWrapper = null;

        if (configurableSupport != null) {
            configurableSupport.shutdown();
            configurableSupport = null;
        }
        active = false;

        return result;
    }

    public boolean isApplicableFor(Object o) {

        if (log.isTraceEnabled()) {
            log.trace("isApplicableFor(" + o + ")");
        }

        boolean result = true;

        // we assume true if the editor has no stereotypes and we want to edit something
        if (o instanceof IStereotyped) {
            List tmpStereotypes = ((IStereotyped) o).getStereotypes();
            // If either side has no tags, the check falls back to a null test, which is true here
            // because o passed instanceof. Otherwise at least one shared tag is needed: object
            // tags [a, b] and editor tags [b, c] share b and give true, while editor tags [c] give
            // false.
            if (tmpStereotypes == null
                    || tmpStereotypes.size() <= 0
                    || stereotypes == null
                    || stereotypes.size() <= 0) {

                result = o != null;
            }
            else {
                result =
                    CollectionUtils.intersection(tmpStereotypes, stereotypes).size()
                        > 0;
            }
        }
        else {
            // An object without stereotypes is accepted whenever it is not null.
            result = o != null;
        }

        if (log.isTraceEnabled()) {
            log.trace("<- " + (result));
        }

        return result;
    }

    public boolean acceptPlacement(IEditor editor) {

        if (log.isTraceEnabled()) {
            log.trace("acceptPlacement(" + editor + ")");
        }

        // Any non-null editor may be placed in this one.
        boolean result = editor != null;

        if (log.isTraceEnabled()) {
            log.trace("<- " + (result));
        }

        return result;
    }

    public Container getContainer() {
        if (containerWrapper != null) {
            return containerWrapper;
        }

        // The inner panel is built at most once. If it already exists, it is wrapped, not rebuilt.
        if (container == null) {
            container = prepareContainer();
        }

        // A single cell at (0,0) that takes all extra space in both directions and fills it, so
        // the editor panel grows with the wrapper.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;

        containerWrapper = new WorkspacePanel();
        containerWrapper.setLayout(new GridBagLayout());
        containerWrapper.add(container, gbc);

        gbc.weighty = 1;
        containerWrapper.add(new JPanel(), gbc);

        containerWrapper.setFocusable(true);
        return containerWrapper;
    }

    public void addChildEditor(IEditor editor) {
        if (log.isTraceEnabled()) {
            log.trace("addChildEditor(" + editor + ")");
        }

        // If the panel is already built, the child's container is appended to it directly, outside
        // any tab layout. Otherwise prepareContainer picks the child up later.
        childEditors.add(editor);
        if (container != null) {
            container.add(editor.getContainer());
        }

    }

    public List getChildEditors() {
        return childEditors;
    }


    public Object getEditedObjects() {
        return subject;
    }

    public void setEditedObjects(Object o) {

        if (log.isTraceEnabled()) {
            log.trace("setEditedObjects(" + o + ")");
        }

        subject = o;
    }

    /**
     * @return Returns the typeId.
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param typeId The typeId to set.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return Returns the oid.
     */
    public String getOid() {
        return oid;
    }

    /**
     * @param oid The oid to set.
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#setTitle(java.lang.String)
     */
    public void setTitle(String title) {
        // The old value is resolved before the key changes, so the property change event carries
        // both resolved titles.
        String s = getTitle();

        // Clearing the cached title makes getTitle resolve the new key.
        this.title = null;
        this.titleKey = title;

        configurableSupport.firePropertyChange("title", s, getTitle());
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#getTitle()
     */
    public String getTitle() {
        IResourceManager rm =
            (IResourceManager) Lookup.get(IResourceManager.class.getName());

        // Resolution order: the cached title, then the explicit key (resolved and cached), then
        // typeId + ".title" from the resource manager, then oid. The last two results are not
        // cached. Example: with no key and typeId "order", the key looked up is "order.title".
        if (title == null) {
            if (titleKey == null) {
                if (rm.containsKey(typeId + EditorType.TITLE)) {
                    return rm.getString(typeId + EditorType.TITLE, new Object[0]);
                }
                else {
                    return oid;
                }
            }
            else {
                title = rm.getString(titleKey, new Object[0]);
            }
        }
        return title;
    }

    public void setTabTitle(String tabTitle) {
        // As in setTitle, the old value is resolved first so that the event carries both resolved
        // tab titles.
        String s = getTabTitle();

        this.tabTitle = null;
        this.tabTitleKey = tabTitle;

        configurableSupport.firePropertyChange("tabTitle", s, getTabTitle());
    }

    public String getTabTitle() {
        IResourceManager rm =
            (IResourceManager) Lookup.get(IResourceManager.class.getName());


        // Same order as getTitle, but the derived key is typeId + ".tabTitle" and the last
        // fallback is getTitle, so a tab shows the editor title when no tab title exists.
        if (tabTitle == null) {
            if (tabTitleKey == null) {
                if (rm.containsKey(typeId + ".tabTitle")) {
                    return rm.getString(typeId + ".tabTitle", new Object[0]);
                }
                else {
                    return getTitle();
                }
            }
            else {
                tabTitle = rm.getString(tabTitleKey, new Object[0]);
            }
        }
        return tabTitle;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#setIcon(java.lang.String)
     */
    public void setIcon(String iconKey) {
        this.iconKey = iconKey;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#getIcon()
     */
    public Icon getIcon() {
        // The icon is cached once found. If no key yields one, it stays null and the lookup
        // repeats on the next call.
        if (icon == null) {
            IResourceManager rm =
                (IResourceManager) Lookup
                    .get(IResourceManager.class.getName());

            if (iconKey != null) {
                // The key resolves to a resource string, which is then used as the icon name, with
                // this editor passed along.
                icon = rm.getIcon(rm.getString(iconKey, new Object[0]), this);
            }
            else {
                if (rm.containsKey(typeId + ".icon")) {
                    icon = rm.getIcon(rm.getString(typeId + ".icon", new Object[0]), this);
                }
            }
        }
        return icon;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean value) {
        scrollable = value;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // The editor manager is handed this editor whatever the flag value.
        this.active = active;
        IEditorManager em =
            (IEditorManager) Lookup.get(IEditorManager.class.getName());
        em.setActiveEditor(this);
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#getProperties()
     */
    public Map getProperties() {
        return configurableSupport.getProperties();
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#setProperties(java.util.Map)
     */
    public void setProperties(Map newProperties) {
        configurableSupport.setProperties(newProperties);
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String key, Object value) {
        configurableSupport.setProperty(key, value);
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#getProperty(java.lang.String)
     */
    public Object getProperty(String key) {
        return configurableSupport.getProperty(key);
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#keySet()
     */
    public Set keySet() {
        // After shutdown the support is gone, so an empty set is returned.
        if (configurableSupport != null) {
            return configurableSupport.keySet();
        }

        return Collections.EMPTY_MAP.keySet();
    }

    public IContextProvider getContextProvider() {
        return contextProvider;
    }

    public void setContextProvider(IContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (configurableSupport != null) {
            configurableSupport.addPropertyChangeListener(listener);
        }
    }

    /**
     * @see com.ixleria.core.plugin.api.IConfigurable#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (configurableSupport != null) {
            configurableSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * @see com.ixleria.beans.IStereotyped#getStereotypes()
     */
    public List getStereotypes() {
        return stereotypes;
    }

    /**
     * @see com.ixleria.beans.IStereotyped#addStereotype(java.lang.String)
     */
    public void addStereotype(String aStereotype) {
        if (stereotypes == null) {
            stereotypes = new ArrayList();
        }
        stereotypes.add(aStereotype);
    }

    /**
     * @see com.ixleria.beans.IStereotyped#setStereotypes(java.util.List)
     */
    public void setStereotypes(List stereotypes) {
        this.stereotypes = stereotypes;
    }

    /**
     * @see com.ixleria.beans.IStereotyped#isStereotype(java.lang.String)
     */
    public boolean isStereotype(String aStereotype) {
        if (stereotypes == null) return false;
        return stereotypes.contains(aStereotype); 
    }

    protected Container prepareContainer() {
        // Vertical box, so the editor's own components and the child containers stack top to
        // bottom.
        Container c = new JPanel();
        ((JPanel)c).setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

        // Subclass hook that adds this editor's own components to c. The default adds nothing.
        addComponents(c);

        if (useTabs) {
            WorkspaceTabPanel e = new WorkspaceTabPanel();
            e.setFocusable(true);
            e.setTabPlacement(tabPlacement);
            // The editor's own panel becomes the first tab only when it has components, so an
            // editor with only children shows just their tabs.
            if (((JPanel) c).getComponents().length > 0) {
                e.add(getTabTitle(), (Component) c);
            }

            if (childEditors != null) {
                for (int i = 0; i < childEditors.size(); i++) {
                    // Each child must be a DefaultEditor here, because its tab title is read
                    // through that class.
                    e.addTab(((DefaultEditor) childEditors.get(i)).getTabTitle(), null, ((IEditor) childEditors.get(i)).getContainer());
                }
            }
            // The first tab is selected, whether it holds the own panel or the first child.
            e.setSelectedIndex(0);
            c = e;
        } else {

            if (childEditors != null) {
                // Without tabs, the child containers are stacked below the own components in list
                // order.
                for (int i = 0; i < childEditors.size(); i++) {
                    ((JPanel)c).add(((IEditor)childEditors.get(i)).getContainer());
                }
            }
        }

        ((JPanel)c).setFocusable(true);
        ((JPanel)c).setName(oid);
        ((JPanel)c).validate();
        return c;
    }


    protected Container addComponents(Container c) {
        return c;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int i) {
        priority = i;
    }
    /**
     * @see com.ixleria.beans.IOrderable#getOrderKey()
     */
    public String getOrderKey() {
        // Ordering uses typeId as the key.
        return typeId;
    }

    public List getPlaceAfterList() {
        // Parses placeAfter once: it is split on commas, each token is trimmed, and
        // StringTokenizer skips empty tokens, so "a, b,,c" gives [a, b, c]. The result is cached,
        // so placeAfter has to be set before the first call.
        if (placeAfterList == null) {
            placeAfterList = new ArrayList();
            if (placeAfter != null) {
                StringTokenizer st = new StringTokenizer(placeAfter, ",");
                while (st.hasMoreTokens()) {
                    placeAfterList.add(st.nextToken().trim());
                }
            }
        }
        // The fixed-size view rejects add and remove but still allows set.
        return ListUtils.fixedSizeList(placeAfterList);
    }

    public List getPlaceBeforeList() {
        // Same parsing and caching as getPlaceAfterList, applied to placeBefore.
        if (placeBeforeList == null) {
            placeBeforeList = new ArrayList();
            if (placeBefore != null) {
                StringTokenizer st = new StringTokenizer(placeBefore, ",");
                while (st.hasMoreTokens()) {
                    placeBeforeList.add(st.nextToken().trim());
                }
            }
        }
        return ListUtils.fixedSizeList(placeBeforeList);
    }


    public void setPlaceBefore(String string) {
        placeBefore = string;
    }

    public void setPlaceAfter(String string) {
        placeAfter = string;
    }

    public String getPlaceBefore() {
        return placeBefore;
    }

    public String getPlaceAfter() {
        return placeAfter;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Builds a boxed multi-line dump that includes each child's own dump.
        StringBuffer sb = new StringBuffer("");
        sb.append("\r\n\r\n+-----------------------------");
        sb.append("\r\n|DefaultEditor: "
                + this.getClass().getName());
        sb.append("\r\n|  oid        = " + oid);
        sb.append("\r\n|  typeId     = " + typeId);
        sb.append("\r\n|  subject    = " + subject);
        sb.append("\r\n|");
        sb.append("\r\n+-----");
        sb.append("\r\n|  childEditors:");
        for (int i = 0; childEditors != null && i < childEditors.size(); i++) {
            sb.append("|\r\n|     child[" + i + "]\r\n");
            // Replacing each line break with a break plus a bar and spaces indents the child's
            // lines inside this box.
            sb.append(StringUtils.replaceAll(childEditors.get(i).toString(), "\r\n", "\r\n|       "));
            sb.append("\r\n|");
        }
        sb.append("\r\n+-----");
        return sb.toString();
    }

    /**
     * Returns the useTabs.
     * @return boolean
     */
    public boolean isUseTabs() {
        return useTabs;
    }

    /**
     * Sets the useTabs.
     * @param useTabs The useTabs to set
     */
    public void setUseTabs(boolean useTabs) {
        this.useTabs = useTabs;
    }

    /**
     * Returns the tabPlacement.
     * @return String
     */
    public String getTabPlacement() {
        return tabPlacement;
    }

    /**
     * Sets the tabPlacement.
     * @param tabPlacement The tabPlacement to set
     */
    public void setTabPlacement(String tabPlacement) {
        this.tabPlacement = tabPlacement;
    }

}
