/*
 * Describes an editor type: its title and icon, the type ids of the allowed child and parent
 * editors, ordering hints and stereotype tags. Titles and icons are resolved through the resource
 * manager looked up at construction, from an explicit key or from a key built from the inherited
 * typeId plus the TITLE or ICON suffix. The place-before and place-after strings are parsed lazily
 * into cached token lists, and typeId serves as the order key.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.beans.IOrderable;
import com.ixleria.beans.IStereotyped;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.TypedObject;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;

import org.apache.commons.collections.ListUtils;

public class EditorType extends TypedObject implements IStereotyped, IOrderable {

    /**
     * Suffixes appended to typeId to form the default resource keys. DefaultEditor.getTitle uses
     * TITLE the same way.
     */
    public static final String TITLE = ".title";
    public static final String ICON = ".icon";

    protected String title = null;
    protected String titleKey = null;
    protected Icon icon = null;
    protected String iconKey = null;
    /**
     * The add methods keep these lists free of duplicates and of this type's own id. setChildren
     * and setParents replace the lists as given.
     */
    protected List childEditorTypeIds = new ArrayList();
    protected List parentEditorTypeIds = new ArrayList();
    /**
     * Empty by default, so the parsed lists start out empty.
     */
    protected String placeBefore = "";
    protected String placeAfter = "";
    protected List placeBeforeList = null;
    protected List placeAfterList = null;
    protected String orderKey = null;
    protected boolean isTopLevel = false;
    protected int priority;
    protected List stereotypes = null;

    protected IResourceManager rm = null;
    protected IWindowManager wm = null;

    public EditorType() {
        // Both managers are looked up once here. checkResourceManager repeats the lookup if rm is
        // still null.
        rm = (IResourceManager) Lookup.get(IResourceManager.class.getName());
        wm = (IWindowManager) Lookup.get(IWindowManager.class.getName());
    }


    public void addChildEditorTypeId(String typeId) {
        // typeId must not be null. Self references and duplicates are dropped: for type "a",
        // adding "a" or an id already in the list does nothing.
        if (typeId.equals(this.typeId) || childEditorTypeIds.contains(typeId)) {
            return;
        }
        childEditorTypeIds.add(typeId);
    }


    public void addParentEditorTypeId(String typeId) {
        // Same rule as for children: the type's own id and ids already listed are ignored.
        if (typeId.equals(this.typeId) || parentEditorTypeIds.contains(typeId)) {
            return;
        }
        parentEditorTypeIds.add(typeId);
    }


    public List getChildren() {
        return childEditorTypeIds;
    }

    public void setChildren(List list) {
        childEditorTypeIds = list;
    }

    public List getParents() {
        return parentEditorTypeIds;
    }

    public void setParents(List list) {
        parentEditorTypeIds = list;
    }

    public boolean isTopLevel() {
        return isTopLevel;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int i) {
        priority = i;
    }

    public void setTopLevel(boolean b) {
        isTopLevel = b;
    }

    public List getPlaceAfterList() {
        // Parsed once from placeAfter, split on commas with each token trimmed. Later
        // setPlaceAfter calls do not change the cached list.
        if (placeAfterList == null) {
            placeAfterList = new ArrayList();
            if (placeAfter != null) {
                StringTokenizer st = new StringTokenizer(placeAfter, ",");
                while (st.hasMoreTokens()) {
                    placeAfterList.add(st.nextToken().trim());
                }
            }
        }
        // Fixed-size view: add and remove fail, set is allowed.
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



    /**
     * @see com.ixleria.beans.IOrderable#getOrderKey()
     */
    public String getOrderKey() {
        return typeId;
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
     * @see com.ixleria.core.plugin.api.IUIElement#setIcon(java.lang.String)
     */
    public void setIcon(String iconKey) {
        this.iconKey = iconKey;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#getIcon()
     */
    public Icon getIcon() {
        // Tries the explicit key first, then typeId + ICON. A miss leaves icon null, and the
        // lookup is retried on the next call.
        if (icon == null) {
            checkResourceManager();
            if (iconKey != null) {
                icon =
                    rm.getIcon(rm.getString(iconKey, new Object[0]), this);
            }
            else {
                if (rm.containsKey(typeId + ICON)) {
                    icon = rm.getIcon(rm.getString(typeId + ICON, new Object[0]), this);
                }
            }
        }

        return icon;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#setTitle(java.lang.String)
     */
    public void setTitle(String title) {
        // Only the key is stored here. getTitle resolves it on demand.
        this.titleKey = title;
    }

    /**
     * @see com.ixleria.core.plugin.api.IUIElement#getTitle()
     */
    public String getTitle() {
        checkResourceManager();
        // Order: the cached title, then the explicit key (resolved and cached), then typeId +
        // TITLE, then typeId itself. The two fallbacks are not cached. Example: typeId "form" with
        // no key looks up "form.title".
        if (title == null) {
            if (titleKey == null) {
                if (rm.containsKey(typeId + TITLE)) {
                    return rm.getString(typeId + TITLE, new Object[0]);
                }
                else {
                    return typeId;
                }
            }

            title = rm.getString(titleKey, new Object[0]);
        }
        return title;
    }

    protected void checkResourceManager() {
        if (rm == null) {
            rm = (IResourceManager) Lookup
                .get(IResourceManager.class.getName());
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

}
