package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.diagram.api.command.CmdSetProperty;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.diagram.api.presentation.IFigPainter;
import com.ixleria.designer.platform.diagram.api.util.IteratorPredicate;
import com.ixleria.designer.platform.diagram.api.util.PredFigInRect;
import com.ixleria.designer.platform.diagram.api.util.PredFigNodeInRect;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class to abstract the contents of a view of the model.
 */
public abstract class Layer implements Serializable {
    public static final String NAME = "name";
    public static final String PERSPECTIVE_TYPE = "perspectiveType";
    public static final String HIDDEN = "hidden";
    public static final String GRAYED = "grayed";
    public static final String LOCKED = "locked";
    public static final String ALWAYS_ON_TOP = "alwaysOnTop";
    public static final String SCALE = "scale";

    /**
     * The named property values of this Layer.
     */
    protected Map properties = new HashMap();

    /**
     * The list of editors dependent on this layer (if this layer is the one
     * being viewed).
     */
    public transient List _editors = new ArrayList();

    /**
     * Transient; recreated empty after deserialization, when cm below is looked up again. The
     * other fields below hold their default values after deserialization, not these initializers.
     */
    protected transient List layerListeners = new ArrayList();

    protected transient boolean started = false;

    /**
     * Resolved when the layer is created or deserialized; it is used only for property changes
     * after startup.
     */
    protected transient ICommandManager cm = (ICommandManager) Lookup.get(com.ixleria.core.command.api.ICommandManager.class.getName());

    /**
     * Virtual method that answers the collection of graphic elements managed by
     * this layer. Each layer implementation can choose the way it wants to
     * manage its Figs.
     *
     * @return a List of the Figs
     */
    public abstract List getContents();

    /**
     * Answer list of editors for this layer (if this layer is viewed).
     * 
     * @return List of editors
     */
    public List getEditors() {
        return _editors;
    }

    public Layer() {
    }

    /**
     * The constructors run before startup, so these values go straight into the map without a
     * command.
     */
    public Layer(String name) {
        setName(name);
    }

    public Layer(String name, String perspectiveType) {
        setName(name);
        setPerspectiveType(perspectiveType);
    }

    /**
     * Init the layer and its Figs.
     * 
     * @return boolean false if the layer has not been successfully initialized
     */
    public boolean init() {
        // A null content list is skipped. It always answers true.
        List contents = getContents();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++)
                ((Fig) contents.get(i)).init();
        }

        return true;
    }

    /**
     * Startup the layer.
     * 
     * @return boolean false if the layer has not been successfully started
     */
    public boolean startup() {
        // Figs are started before the flag is set, so their startup still writes properties
        // directly. It always answers true.
        List contents = getContents();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++)
                ((Fig) contents.get(i)).startup();
        }

        return started = true;
    }

    /**
     * Shut down the layer.
     * 
     * @return boolean false if the layer has not been successfully stopped
     */
    public boolean shutdown() {
        // Only clears the flag; the Figs are not shut down, and later property changes are written
        // directly again.
        started = false;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Removing first keeps one entry per listener and moves a re-added listener to the end of the
     * list.
     */
    public void addLayerListener(ILayerListener listener) {
        layerListeners.remove(listener);
        layerListeners.add(listener);
    }

    public void removeLayerListener(ILayerListener listener) {
        layerListeners.remove(listener);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        layerListeners = new ArrayList();
        cm = (ICommandManager) Lookup.get(com.ixleria.core.command.api.ICommandManager.class.getName());
    }

    public List getLayerListeners() {
        return layerListeners;
    }

    public int fireFigHasBeenChanged(final Fig fig) {
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ILayerListener) o).figHasBeenChanged(fig);
            }
        }, layerListeners, new Object[0]);
    }

    public int fireFigHasBeenAdded(final Fig fig) {
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ILayerListener) o).figHasBeenAdded(fig);
            }
        }, layerListeners, new Object[0]);
    }

    public int fireFigWillBeAdded(final Fig fig) {
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ILayerListener) o).figWillBeAdded(fig);
            }
        }, layerListeners, new Object[0]);
    }

    public int fireFigHasBeenRemoved(final Fig fig) {
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ILayerListener) o).figHasBeenRemoved(fig);
            }
        }, layerListeners, new Object[0]);
    }

    public int fireFigWillBeRemoved(final Fig fig) {
        return NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object o) throws Exception {
                ((ILayerListener) o).figWillBeRemoved(fig);
            }
        }, layerListeners, new Object[0]);
    }

    /**
     * Set the value of the property with the specified name in the Layer's
     * properties.
     * 
     * @param name
     *            the String name of the property
     * @param value
     *            the Object value of the property
     * @see #getProperty
     */
    public void setProperty(String name, Object value) {
        // Before startup, the value goes straight into the map with no command and no undo. After
        // startup, only a changed value is sent through CmdSetProperty, with an equal value doing
        // nothing. A failing command is printed, not thrown, so the caller cannot tell.
        if (started) {
            // once started, a changed value is set through an undoable command
            if (! compareValues(value, getProperty(name))) {
                CmdSetProperty cmdSetProperty = new CmdSetProperty();
                try {
                    cm.execute(cmdSetProperty, new Params(new Object[] { "bean", this, "propertyName", name, "value", value }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            properties.put(name, value);
        }
    }

    /**
     * Writes the map directly whether or not the layer is started, bypassing the command path.
     */
    public void doSetProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Two nulls are equal and one null is unequal. Otherwise identity is checked, then equals().
     */
    protected boolean compareValues(Object val1, Object val2) {
        if (val1 == null && val2 == null) {
            return true;
        }
        if (val1 == null || val2 == null) {
            return false;
        }
        if (val1 == val2)
            return true;
        Class val1Class = val1.getClass();
        if (val1.getClass().isPrimitive()) {
            try {
                if (val1Class == Boolean.class)
                    return ((Boolean) val1).booleanValue() == ((Boolean) val2).booleanValue();
                if (val1Class == Byte.class)
                    return ((Byte) val1).byteValue() == ((Byte) val2).byteValue();
                if (val1Class == Character.class)
                    return ((Character) val1).charValue() == ((Character) val2).charValue();
                if (val1Class == Integer.class)
                    return ((Integer) val1).intValue() == ((Integer) val2).intValue();
                if (val1Class == Long.class)
                    return ((Long) val1).longValue() == ((Long) val2).longValue();
                if (val1Class == Float.class)
                    return ((Float) val1).floatValue() == ((Float) val2).floatValue();
                if (val1Class == Double.class)
                    return ((Double) val1).doubleValue() == ((Double) val2).doubleValue();
            } catch (Exception exc) {
                return false;
            }
        }
        return val1.equals(val2);
    }

    /**
     * Answer the value of the property with the specified name in the Layer's
     * properties. If the Layer does not contain such a property, then answer
     * null instead.
     * 
     * @param name
     *            the String name of the property
     * @return the Object value of the property with the specified name
     * @see #setProperty
     */
    public Object getProperty(String name) {
        // Properties may be null after deserialization. An empty map is recreated, and that first
        // call answers null.
        if (properties == null) {
            properties = new HashMap();
            return null;
        }

        Object res = null;
        if (name != null)
            res = properties.get(name);

        return res;
    }

    /**
     * Answer the boolean value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the boolean default value to return if the Layer does not
     *            contain such a property
     * @return the boolean value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // The stored value must have exactly the matching wrapper type. For example, an Integer
        // read through getLongProperty throws ClassCastException.
        Boolean value = (Boolean) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.booleanValue();
    }

    /**
     * Answer the int value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the int default value to return if the Layer does not contain
     *            such a property
     * @return the int value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public int getIntProperty(String name, int defaultValue) {
        Integer value = (Integer) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.intValue();
    }

    /**
     * Answer the float value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the float default value to return if the Layer does not
     *            contain such a property
     * @return the float value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public float getFloatProperty(String name, float defaultValue) {
        Float value = (Float) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.floatValue();
    }

    /**
     * Answer the long value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the long default value to return if the Layer does not contain
     *            such a property
     * @return the long value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public long getLongProperty(String name, long defaultValue) {
        Long value = (Long) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.longValue();
    }

    /**
     * Answer the double value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the double default value to return if the Layer does not
     *            contain such a property
     * @return the double value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public double getDoubleProperty(String name, double defaultValue) {
        Double value = (Double) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.doubleValue();
    }

    /**
     * Answer the byte value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the byte default value to return if the Layer does not contain
     *            such a property
     * @return the byte value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public byte getByteProperty(String name, byte defaultValue) {
        Byte value = (Byte) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.byteValue();
    }

    /**
     * Answer the char value of the property with the specified name in the
     * Layer's properties. If the Layer does not contain such a property, then
     * answer the specified default value instead.
     * 
     * @param name
     *            the String name of the property
     * @param defaultValue
     *            the char default value to return if the Layer does not contain
     *            such a property
     * @return the char value of the property with the specified name or the
     *         specified default value
     * @see #getProperty
     */
    public char getCharProperty(String name, char defaultValue) {
        Character value = (Character) getProperty(name);
        if (value == null)
            return defaultValue;
        else
            return value.charValue();
    }

    public String toString() {
        // A layer without a name prints as "[null]".
        return super.toString() + "[" + getName() + "]";
    }

    /**
     * Answer the Layer's name.
     * 
     * @return the Layer name
     * @see #setName
     */
    public String getName() {
        return (String) getProperty(NAME);
    }

    /**
     * Set the Layer's name.
     * 
     * @param name
     *            the String name of the Layer
     * @see #getName
     */
    public void setName(String name) {
        setProperty(NAME, name);
    }

    /**
     * Show or hide all the Figs in the Layer.
     * 
     * @param hidden
     *            boolean determining if the Figs are hidden
     * @see #getHidden
     */
    public void setHidden(boolean hidden) {
        setProperty(HIDDEN, new Boolean(hidden));
    }

    /**
     * Answer if all Figs in the Layer are hidden.
     * 
     * @return boolean true if all Figs in the Layer are hidden
     * @see #setHidden
     */
    public boolean getHidden() {
        return getBooleanProperty(HIDDEN, false);
    }

    /**
     * Show all the Figs in the Layer in light gray.
     * 
     * @param grayed
     *            boolean determining if the Figs are grayed
     * @see #getGrayed
     */
    public void setGrayed(boolean grayed) {
        setProperty(GRAYED, new Boolean(grayed));
    }

    /**
     * Answer if all Figs in the Layer are being shown in light gray.
     * 
     * @return boolean true if all Figs in the Layer are being shown in light
     *         gray
     * @see #setGrayed
     */
    public boolean getGrayed() {
        return getBooleanProperty(GRAYED, false);
    }

    /**
     * Lock all the Figs in the Layer.
     * 
     * @param locked
     *            boolean determining if all the Figs are locked
     * @see #getLocked
     */
    public void setLocked(boolean locked) {
        setProperty(LOCKED, new Boolean(locked));
    }

    /**
     * Answer if all the Figs in the Layer are locked.
     * 
     * @return boolean true if all the Figs in the Layer are locked
     * @see #setLocked
     */
    public boolean getLocked() {
        return getBooleanProperty(LOCKED, false);
    }

    /**
     * Set the Layer to be drawn on top of all other Layers for its owner.
     * 
     * @param alwaysOnTop
     *            boolean determining if the Layer is always drawn on top
     * @see #isAlwaysOnTop
     */
    public void setAlwaysOnTop(boolean alwaysOnTop) {
        setProperty(ALWAYS_ON_TOP, new Boolean(alwaysOnTop));
    }

    /**
     * Answer if the Layer is drawn on top of all other Layers for its owner.
     * 
     * @return boolean true if the Layer is always drawn on top
     * @see #setAlwaysOnTop
     */
    public boolean isAlwaysOnTop() {
        return getBooleanProperty(ALWAYS_ON_TOP, false);
    }

    public void setScale(double sc) {
        setProperty(SCALE, new Double(sc));
    }

    public double getScale() {
        // An unset scale means 1.0.
        return getDoubleProperty(SCALE, 1.0);
    }

    public String getPerspectiveType() {
        return (String) getProperty(PERSPECTIVE_TYPE);
    }

    public void setPerspectiveType(String perspectiveType) {
        setProperty(PERSPECTIVE_TYPE, perspectiveType);
    }

    /**
     * Virtual passthrough method for adding a Fig to the layer. Optional
     * method; by default it does nothing and subclasses override it.
     *
     * @param fig
     *            the Fig to be added
     */
    public void addFig(Fig fig) {
    }

    /**
     * Virtual passthrough method for removing a Fig from the layer. Optional
     * method; by default it does nothing and subclasses override it.
     *
     * @param fig
     *            the Fig to be removed
     */
    public void removeFig(Fig fig) {
    }

    /**
     * Virtual passthrough 	method for removing all objects within the layer.
     * Optional method just like addFig and removeFig; by default it does
     * nothing.
     *
     */
    public void removeAllFigs() {
    }

    /**
     * Virtual passthrough 	method called when a Fig has changed; by default it
     * does nothing.
     *
     * @param fig
     *            the Fig that changed
     */
    public void figChanged(Fig fig) {
    }

    /**
     * Answers with the collection's iterator. Note the elements
     * are Figs.
     *
     */
    public Iterator iterator() {
        // Unlike init and startup, this needs a non-null content list.
        return getContents().iterator();
    }

    /**
     * Answer the Fig hit by the given Rectangle; by default none.
     *
     * @param r
     *            specifies a Rectangle for hit detection
     * @return the Fig hit, or null
     */
    public Fig hit(Rectangle r) {
        return null;
    }

    /**
     * Return an iterator to elements in the rect.
     *
     * @param r
     *            specifies a Rectangle around region to be selected
     * @return an Iterator to selected Figs
     */
    public Iterator elementsIn(Rectangle r) {
        return new IteratorPredicate(iterator(), new PredFigInRect(r));
    }

    /**
     * Answer an Iterator to the nodes in the
     * rectangle.
     *
     * @param r
     *            specifies a Rectangle around region to be selected
     * @return an Iterator to selected nodes
     */
    public Iterator nodesIn(Rectangle r) {
        return new IteratorPredicate(iterator(), new PredFigNodeInRect(r));
    }

    /**
     * Answer the view for the owner according to this perspective.
     *
     * @return view of model elements
     */
    public abstract Fig findPresentationFor(Object owner);

    public void sendToBack(Fig f) {
    }

    public void bringForward(Fig f) {
    }

    public void sendBackward(Fig f) {
    }

    public void bringToFront(Fig f) {
    }

    public void bringInFrontOf(Fig thisFig, Fig figBehind) {
    }

    public void reorder(Fig f, int direction) {
    }

    /**
     * Print this layer by painting it.
     *
     * @param g
     *            the graphics context to use for rendering
     */
    public void print(Graphics g) {
        // use paint
        paint(g);
    }

    /**
     * Paint this layer without a painter.
     *
     * @param g
     *            the graphics context to use for rendering
     */
    public void paint(Graphics g) {
        paint(g, null);
    }

    public void paint(Graphics g, IFigPainter iFigPainter) {
        // A hidden layer paints nothing. A grayed one ignores the painter and paints its contents
        // in light gray.
        if (getHidden())
            return;

        if (!getGrayed())
            paintContents(g, iFigPainter);
        else
            paintGrayContents(g);
    }

    /**
     * The default implementation just calls paintContents(Graphics), which is
     * implementation specific.
     *
     * @param g
     *            the graphics context to use for rendering
     * @param iFigPainter
     *            optionally used
     * @see #paintContents(Graphics)
     */
    public void paintContents(Graphics g, IFigPainter iFigPainter) {
        paintContents(g);
    }

    /**
     * This method must be implemented in derived classes.
     *
     * @param g
     *            the graphics context to use for rendering
     * @see #paintContents(Graphics, IFigPainter)
     */
    public abstract void paintContents(Graphics g);

    /**
     * This method will render all the layer's Figs in gray. If
     * Layer.paintContents(Graphics) is overridden then this method must be
     * overriden too.
     *
     * @param g
     *            the graphics context to use for rendering
     * @see #paintContents(Graphics)
     */
    public void paintGrayContents(Graphics g) {
        // The gray shows only if paintContents keeps the colour set here.
        g.setColor(Color.lightGray);
        paintContents(g);
    }

    /**
     * Answer the union of all bounding boxes of the Figs in the Layer.
     *
     * @return Rectangle specifying the union of all bounding boxes of the Figs,
     *         that is the bounding box of a layer.
     */
    public Rectangle	calcDrawingArea() {
        // Example with non-negative coordinates: Figs at (10,20,30,40) and (50,60,10,10). The
        // union with the empty rectangle at the origin is (0,0,60,70), and xMin=10, yMin=20.
        // Subtracting the minima gives (10,20,50,50), and grow(4,4) makes it (6,16,58,58).
        // Contents must not be null.
        int xMin = Integer.MAX_VALUE;
        int yMin = Integer.MAX_VALUE;
        Rectangle rect = null;
        // A zero-size Rectangle still counts in add(), so the union always reaches back to the
        // origin; the width and height below are measured from the minima, not from it.
        Rectangle rectLayer = new Rectangle(0, 0);
        if (getContents().size() > 0) {
            // first look for the extent of the drawing
            for (Iterator it = iterator(); it.hasNext();) {
                Fig f = (Fig)  it.next();
                Rectangle r = f.getBounds();
                xMin = Math.min(xMin, r.x);
                yMin = Math.min(yMin, r.y);
                rectLayer.add(r);
                // The text Fig's bounds are added as well, so the label is inside the area.
                if (f instanceof FigEntityNodeImageText) {
                	Fig figText = ((FigEntityNodeImageText)f).getFigText();
                	if (figText != null) {
                		Rectangle tr = figText.getBounds();
                		xMin = Math.min(xMin, tr.x);
                		yMin = Math.min(yMin, tr.y);
                		rectLayer.add(tr);
                	}
                }
            }
            rectLayer.width = rectLayer.x + rectLayer.width - xMin;
            rectLayer.height = rectLayer.y + rectLayer.height - yMin;
            rectLayer.x = xMin;
            rectLayer.y = yMin;
            rectLayer.grow(4, 4);
        } else {
            // A layer with no Figs answers a fixed 640x480 area at the origin.
            rectLayer.width = 640;
            rectLayer.height = 480;
            rectLayer.x = 0;
            rectLayer.y = 0;
        }
        return rectLayer;
    }

    public void damageAll() {
        // _editors is transient and so null after deserialization, which is why every editor
        // method checks it.
        if (_editors == null)
            return;
        int size = _editors.size();
        // Entries must be Editor instances, though addEditor accepts any Object.
        for (int i = 0; i < size; ++i)
            ((Editor) _editors.get(i)).damageAll();
    }

    public void refreshEditors() {
        if (_editors == null)
            return;
        int size = _editors.size();
        for (int i = 0; i < size; ++i)
            ((Editor) _editors.get(i)).damageAll();
    }

    public void addEditor(Object editor) {
        // Recreates the list dropped by deserialization.
        if (_editors == null)
            _editors = new ArrayList();
        _editors.add(editor);
    }

    public void removeEditor(Object editor) {
        if (_editors == null)
            return;
        _editors.remove(editor);
    }

    // Override this method to do any cleanup needed by the figs (such
    // as updating any necessary cached values)
    public void adjust() {
    }
}
