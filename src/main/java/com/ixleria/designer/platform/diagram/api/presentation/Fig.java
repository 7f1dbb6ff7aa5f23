package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.beans.ILifecycle;
import com.ixleria.beans.IResumeable;
import com.ixleria.beans.PropertySyncSupport;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.command.CmdSetProperty;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.properties.PropCategoryManager;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;
import com.ixleria.designer.platform.diagram.api.ui.IPopupGenerator;
import com.ixleria.designer.platform.diagram.api.util.Geometry;
import com.ixleria.logging.LogUtils;
import com.ixleria.xml.XmlUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Root class for display objects (figs) in a drawing.
 * 
 * <p/>A fig is an image owned by a model element (the owner). A fig represents the
 * "appearance" of a model, rather than its identity or semantics.
 * 
 * <p/>Figs may be members of a group, which forms a hierarchy of containment.
 *
 */
public class Fig implements IFig,Cloneable,ILifecycle,IResumeable,PropertyChangeListener,IPopupGenerator{

	/**
	 * Minimum size of any object.
	 */
	public final int MIN_SIZE = 4;

	/**
	 * Width of border region around objects in routingRect().
	 */
	public final int BORDER = 8;
	
	/**
	 * Dash pattern choices for objects.
	 */
	public static String[] DASHED_CHOICES = {"Solid", "Dashed"};

	/**
	 * Dash pattern choices for objects.
	 */
	public static int[][] DASH_ARRAYS ={ null, { 5 }, { 15, 5 }, { 3, 10 }, { 3, 6, 10, 6 }};

	/**
	 * Properties defined for this figure. We store properties in a map and not as first
	 * class variables to cut down on memory by only having allocated ones in the map.
	 */
	private HashMap properties = new HashMap();

	/**
	 * Property map.
	 */
	protected Map propertyMap = null;

	/**
	 * Bounding box.
	 */
	private transient Rectangle bounds = new Rectangle(0, 0, 0, 0);

	/**
	 * Value which tells us if the bounds property is deferred or not.
	 */
	private transient boolean boundsDeferred = false;

	/**
	 * Location
	 */
	private int x;

	/**
	 * Location
	 */
	private int y;

	/**
	 * Size
	 */
	private int width;

	/**
	 * Size
	 */
	private int height;

	/**
	 * Annotation handing stategy for this object.
	 */
	protected AnnotationStrategy an =NoAnnotationStrategy.getInstance();

	/**
	 * Tells if this object is an annotation.
	 */
	protected boolean annotationStatus = false;
	
	/**
	 * The annotation container Fig wher this object belong.
	 */
	protected Fig annotationOwner;

	/**
	 * An object which can fire PropertyChangeEvents to clients
	 */
	protected PropertyChangeSupport propertyChangeSupport = null;
	
	/**
	 * An object which sync changes between the designer object and the
	 * presentation object.
	 */
	protected PropertySyncSupport propertySyncSupport = null;
	
	protected boolean _displayed = true;
	protected transient boolean _selected = false;
	protected transient volatile boolean _started = false;
	protected transient volatile boolean _shutdown = false;
	/**
	 * The command manager is looked up once per instance, at construction.
	 */
	protected transient ICommandManager cm =(ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");
	protected Log log = LogFactory.getLog(this.getClass().getName());

    /**
     * At 3 or more, property and bounds writes are logged at info level.
     */
    public static int debug = 0;

	static
	{
		// "filled" is listed under both Geometry and Style.
		PropCategoryManager.categorizeProperty("Geometry", "x");
		PropCategoryManager.categorizeProperty("Geometry", "y");
		PropCategoryManager.categorizeProperty("Geometry", "width");
		PropCategoryManager.categorizeProperty("Geometry", "height");
		PropCategoryManager.categorizeProperty("Geometry", "filled");
		PropCategoryManager.categorizeProperty("Geometry", "locked");

		PropCategoryManager.categorizeProperty("Style", "lineWidth");
		PropCategoryManager.categorizeProperty("Style", "fillColor");
		PropCategoryManager.categorizeProperty("Style", "lineColor");
		PropCategoryManager.categorizeProperty("Style", "filled");
	}

	/**
	 * Constructor which allows sublcasses to not define bounds
	 */
	public Fig()
	{
        Fig0();
	}

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	public Fig(int x, int y, int width, int height)
	{
		// Delegates with a black line, a white fill and no owner.
		this(x, y, width, height, Color.black, Color.white, null);
		Fig0();
	}

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param lineColor
	 *            the line color
	 * @param fillColor
	 *            the fill color
	 */
	public Fig(int x, int y, int width, int height, Color lineColor, Color fillColor)
	{
		this(x, y, width, height, lineColor, fillColor, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param lineColor
	 *            the line color
	 * @param fillColor
	 *            the fill color
	 * @param owner
	 *            the owner
	 */
	public Fig(int x, int y, int width, int height, Color lineColor, Color fillColor,
			Object owner)
	{
		Fig0();
		// Not yet started, so this writes the map directly and damage does nothing.
		setBounds(new Rectangle(x, y, width, height));

		// Setting color
		if (lineColor != null)
			setLineColor(lineColor);
		else
			setLineWidth(0);

		// Setting color
		if (fillColor != null)
			setFillColor(fillColor);
		else
			setFilled(false);
		
		if (owner != null)
			setOwner(owner);
	}

	
	/**
	 * Set the default values of the object.
	 */
	public void Fig0()
	{
        an =NoAnnotationStrategy.getInstance();
		// Defaults go in through doSetProperty, so no command runs even on a started fig.
		doSetProperty("lineColor", Color.black);
		doSetProperty("fillColor", Color.WHITE);
		doSetProperty("lineWidth", new Integer(1));
	}
	
	/**
	 * Initialise.
	 */
	public boolean init()
	{
		boolean ret = true;
		return ret;
	}
	
	/**
	 * Start this fig. Sub-classes should call super.startup() also.
	 */
	public boolean startup()
	{
		// Check: are we starting?
		if (!_started) {
			
			// Finish initilising the other components
			installPropertySyncSupport();
		}
		
		// Set the state
		_started = true;
		// A second startup on a started fig only resets the flags. Sync is installed on the first
		// start only.
		_shutdown = false;
		return _started;
	}
	
	/**
	 * Shutdown this fig. Sub-classes should call super.shutdown() also.
	 */
	public boolean shutdown()
	{
		// Set the state
		_started = false;
		_shutdown = true;
		
		// Deregister from syncing
		if (propertySyncSupport != null) {
			// The field keeps the stopped instance. installPropertySyncSupport disposes it before
			// creating a new one.
			propertySyncSupport.stop();
			propertySyncSupport.dispose();
		}
		
		return !_started;
	}
	
	public boolean isStarted()
	{
		return _started;
	}
	
	/**
	 * Resume: this is called if the object is resumed. By
	 * default it sets the shutdown flag to false and, if the object was not
	 * started, starts it and installs the property syncing for its owner.
	 */
	public boolean resume()
	{
		_shutdown = false;
		
		// Check: are we already started. If yes then skip this resume action.
		if (_started)
			return true;
		
		_started = true;

		// Setup the syncing with the owner
		if (getOwner() != null) {
			// A fig without an owner resumes without sync. Sync is also only built for INode and
			// IEdge owners.
			installPropertySyncSupport();
		}

		// Return ok
		return true;
	}

	protected void uninstallPropertySyncSupport()
	{
		if (propertySyncSupport != null) {
			
			// Unregister only those listeners which are property sync
			PropertyChangeListener[] listeners = propertyChangeSupport.getPropertyChangeListeners();
			if (listeners != null)
			{
				for (int m=0; m<listeners.length; m++) {
					// Only sync listeners are removed. Ordinary property listeners stay
					// registered.
					if (listeners[m] instanceof PropertySyncSupport) {
						removePropertyChangeListener(listeners[m]);
					}
				}
			}
		
			propertySyncSupport.dispose();			// release
			propertySyncSupport = null;
		}
	}
	
	protected void installPropertySyncSupport()
	{
		// Clean up the previously constructed objects
		if (propertySyncSupport != null) {
			// Any earlier sync object is disposed first, so at most one is ever active.
			propertySyncSupport.dispose();
			propertySyncSupport = null;
		}
		
		// Now look at the owner
		Object owner = getOwner();
		
		// Only sync INode's and IEdge's
		if (owner instanceof INode || owner instanceof IEdge) {
			
			// Construct the new object and connect it to the other component
			propertySyncSupport = new PropertySyncSupport(owner, this);
			// The property map is set before the first sync, so fig and designer names are
			// translated from the start.
			propertySyncSupport.setPropertyMap(this.propertyMap);
			
			// Update the properties between the designer object and presentation
			propertySyncSupport.sync1To2();
			
			// Start the synchronisation
			propertySyncSupport.start();
			
			// This fig receives change events through propertyChange, which does nothing here and
			// may be overridden.
			propertySyncSupport.addAdditionalListener(this);
		}
	}
	
	/**
	 * Delete this object: informs listeners, and disconnects object
	 * completely from the rest of the diagram
	 */
	public void delete()
	{
		Layer lay = this.getLayer();
		// A fig with no layer, directly or through its group, cannot be deleted.
		if (lay == null)
			return;

		// Get listeners to cancel the delete
		int ans = lay.fireFigWillBeRemoved(this);
		// A listener returning -1 vetoes the delete, and the fig is then left unchanged.
		if (ans == -1)
			return;

		// Unset the displayed flag
		setDisplayed(false);

		// Remove associated annotations objects
		Enumeration annotations = getAnnotationStrategy().getAllAnnotations();
		while (annotations.hasMoreElements()) {
			Fig line = (Fig) annotations.nextElement();
			getAnnotationStrategy().getAnnotationProperties(line).removeLine();
			removeAnnotation(line);
			// Annotations are deleted recursively, so their listeners can veto each one
			// separately.
			line.delete();
		}

		// Delete THIS object
		this.getLayer().removeFig(this);
		
		// Shutdown the object
		this.shutdown();
		
		// CLear the cross references
		this.setEnclosingFig(null);
		// The fig is already shut down here, so the owner is cleared straight in the map and no
		// property sync is reinstalled.
		this.setOwner(null);
	}

	/**
	 * An alias for the delete method.
	 */
	public void doDelete()
	{
		this.delete();
	}
	
	/**
	 * Adds a {@link PropertyChangeListener}.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// Allocate?
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);

		// Remove and then add so that the listener is not registered twice.
		propertyChangeSupport.removePropertyChangeListener(listener);

		// Register the new listener
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a {@link PropertyChangeListener}.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Does nothing if no listener was ever added.
		if (propertyChangeSupport != null)
			propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Get the list of property change listeners.
	 */
	public PropertyChangeListener[] getPropertyChangeListeners()
	{
		// None
		if (propertyChangeSupport == null)
			return null;
		
		// All
		if (propertySyncSupport == null)
			return propertyChangeSupport.getPropertyChangeListeners();
		
		// Selected
		List allList = Arrays.asList(propertyChangeSupport.getPropertyChangeListeners());
		
		// Adjust length to ignore the property sync object (which is also a listener)
		int len = allList.size();
		// Since addPropertyChangeListener removes before adding, the sync object appears at most
		// once, so one slot is dropped.
		if (allList.contains(propertySyncSupport))
			len--;

		// Copy all listeners except the property sync object
		PropertyChangeListener[] pcl = new PropertyChangeListener[len];
		PropertyChangeListener pcListener = null;
		for (int m=0,n=0; m<allList.size(); m++) {
			pcListener = (PropertyChangeListener) allList.get(m);
			if (pcListener != propertySyncSupport ) {
				pcl[n++] = pcListener;
			}
		}
		
		return pcl;
	}

	/**
	 * Fire a notification for a change to the given property. Notifications
	 * include both the one to property listeners such as the popup but also to the 
	 * designer objects as well.
	 * 
	 * @param propertyName The name of the property which was changed
	 * @param oldValue The old value of the property
	 * @param newValue The new value of the property
	 */
	public void firePropertyChanged(String propertyName, Object oldValue, Object newValue)
	{
		// Listeners?
		if (propertyChangeSupport != null) {
			
			// Fire to the set of listeners
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

			// Propogage to the designer object:
			// Find the corresponding designer object property
			if (propertyMap != null) {
				String tmp = (String) propertyMap.get(propertyName);
				if (tmp != null) {
					// The event is fired a second time under the designer property name, with the
					// same values. PropertyChangeSupport skips firing when old and new are equal
					// and non-null.
					propertyChangeSupport.firePropertyChange(tmp, oldValue, newValue);
				}
			}
		}
	}

	/**
	 * Process a change from the associated object.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
			
	}

	/**
	 * Set this Fig's properties using the values in the supplied Map. The bounds are
	 * taken from the "bounds" entry of the properties.
	 * 
	 * @param theDefaults
	 *            map with the property keys and values.
	 */
	public void setProperties(Map theDefaults)
	{
		// Entries are merged, and keys absent from the map keep their old values.
		this.properties.putAll(theDefaults);
		
	    Rectangle b = (Rectangle)this.getProperty("bounds");
	    if (b == null) {
	        b = new Rectangle(0,0,0,0);
	    }

	    // Override the other business bounds
	    this.x = b.x;
	    this.y = b.y;
	    this.width = b.width;
	    this.height = b.height;
	    // The copy keeps the map entry and the field from sharing one rectangle.
	    this.bounds = (Rectangle) b.clone();
	}

	/**
	 * Gets a copy of this Fig's properties.
	 * 
	 * @return Map with the keys referring to all or some of the properties that have been
	 *         set for this Fig.
	 */
	public Map getProperties()
	{
	    // A shallow copy: the map is new but the values are shared with this fig. The properties
	    // that the fig's BeanInfo marks transient (runtime wiring such as the layer) are left out.
	    Map copy = (Map) properties.clone();
	    try {
	        PropertyDescriptor[] descriptors = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
	        for (int i = 0; i < descriptors.length; i++)
	            if (Boolean.TRUE.equals(descriptors[i].getValue("transient")))
	                copy.remove(descriptors[i].getName());
	    } catch (IntrospectionException e) {
	        log.error("No bean info for " + getClass().getName(), e);
	    }
	    return copy;
	}

	/**
	 * Set a Fig property.
	 * @param name the property name.
	 * @param value the value.
	 */
	public void setProperty(String name, Object value)
	{
		if (debug >= 3)
			log("setProperty(" + name + "," + value + ")");

	    // Once started, a write runs as a command only when the value differs, and the layer is
	    // refreshed. Before startup the map is written directly: no command, no refresh, no
	    // events.
	    if (_started) {
		    // Only run the command if needs be
		    if (!compareValues(value, this.getProperty(name)))
		        setProperty0(name, value);
	    } else {
	        // Get slightly faster access by going to the map for this.
	        properties.put(name, value);
	    }
	}

	/**
	 * Control-fired version of setProperty
	 */
    public void setProperty0(String propertyName, Object value)
    {
    	// Execute the command
        CmdSetProperty cmd = new CmdSetProperty();
        try {
			// Params takes alternating key and value entries. A failure is rethrown to the caller,
			// and the finally block still refreshes the layer.
			cm.execute(cmd, new Params(new Object[] { "bean", this, "propertyName", propertyName, "value", value }));
		} 
		catch (Exception ex) {
			throw new RuntimeException("Error setting property " + propertyName, ex);
		}
		finally {
			
		    //-- hack: make sure the layer is refreshed immedietly
			Layer l = this.getLayer();
			if (l != null)
				l.figChanged(this);
		}
    }
	
    /**
	 * The method which modifies the objects properties
	 * @param name The name of the property
	 * @param value The value of the property
	 */
	public void doSetProperty(String name, Object value)
	{
		if (debug >= 3)
			log("doSetProperty(" + name + "," + value + ")");
	    // Bypasses the comparison, the command manager and the layer refresh.
	    this.properties.put(name, value);
	}

	/**
	 * Compare the values.
	 * @param o1
	 * @param o2
	 * @return boolean value, true if the values are the same and false if not. 
	 */
	protected boolean compareValues(Object o1, Object o2)
	{
		// Trivial case: one is null
		if (o1 == null && o2 == null)
			return true;
		// Exactly one null counts as different, so replacing a value with null still runs the
		// command.
		if (o1 == null || o2 == null)
			return false;

		// Trivial case: both the same instance
		if (o1 == o2)
			return true;

		// Both are the same type of object?
		Class c1 = o1.getClass();
		if (o1.getClass().isPrimitive()) {
			try {
				if (c1 == Boolean.class) {
					Boolean b1 = (Boolean) o1;
					Boolean b2 = (Boolean) o2;
					return b1.booleanValue() == b2.booleanValue();
				}
				else if (c1 == Byte.class) {
					Byte b1 = (Byte) o1;
					Byte b2 = (Byte) o2;
					return b1.byteValue() == b2.byteValue();
				}
				else if (c1 == Character.class) {
					Character ch1 = (Character) o1;
					Character ch2 = (Character) o2;
					return ch1.charValue() == ch2.charValue();
				}
				else if (c1 == Integer.class) {
					Integer i1 = (Integer) o1;
					Integer i2 = (Integer) o2;
					return i1.intValue() == i2.intValue();
				}
				else if (c1 == Long.class) {
					Long l1 = (Long) o1;
					Long l2 = (Long) o2;
					return l1.longValue() == l2.longValue();
				}
				else if (c1 == Float.class) {
					Float f1 = (Float) o1;
					Float f2 = (Float) o2;
					return f1.floatValue() == f2.floatValue();
				}
				else if (c1 == Double.class) {
					Double d1 = (Double) o1;
					Double d2 = (Double) o2;
					return d1.doubleValue() == d2.doubleValue();
				}
			}
			catch (Exception e) {
				return false;
			}
		}

		// Check for objects
		return o1.equals(o2);
	}
	
	/**
	 * Retrieves the Object corresponding to the name, or null if no such property is set.
	 */
	public Object getProperty(String name)
	{
	    if (this.properties == null)
	    {
	        // Lazily create the property map
	        this.properties = new HashMap();
	        return null;
	    }
		
		Object result = null;
		if (name != null)
			result = this.properties.get(name);
		return result;
	}

	/**
	 * Retrieves the boolean for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue)
	{
	    // A value stored under this name with another type throws ClassCastException. The default
	    // is used only when the entry is absent or null. The same holds for the typed getters
	    // below.
	    Boolean b = (Boolean) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.booleanValue();
	}

	/**
	 * Retrieves the int for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public int getIntProperty(String name, int defaultValue)
	{
		Integer b = (Integer) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.intValue();
	}

	/**
	 * Retrieves the float for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public float getFloatProperty(String name, float defaultValue)
	{
		Float b = (Float) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.floatValue();
	}

	/**
	 * Retrieves the long for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public long getLongProperty(String name, long defaultValue)
	{
		Long b = (Long) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.longValue();
	}

	/**
	 * Retrieves the double for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public double getDoubleProperty(String name, double defaultValue)
	{
		Double b = (Double) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.doubleValue();
	}

	/**
	 * Retrieves the byte for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public byte getByteProperty(String name, byte defaultValue)
	{
		Byte b = (Byte) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.byteValue();
	}

	/**
	 * Retrieves the char for the given name. If none has been set, it will return the
	 * default value provided.
	 */
	public char getCharProperty(String name, char defaultValue)
	{
		Character b = (Character) getProperty(name);
		if (b == null)
			return defaultValue;
		return b.charValue();
	}

	/**
	 * Get the property map for the object.
	 * @return Map
	 */
	public Map getPropertyMap()
	{
		return propertyMap;
	}

	/**
	 * Set the property map for the object.
	 * @param propertyMap The property map to set
	 */
	public void setPropertyMap(Map propertyMap)
	{
		// Keys are fig property names and values are designer property names, as used by
		// firePropertyChanged. A live sync object is updated too.
		this.propertyMap = propertyMap;
		
		// Update the sync support
		if (propertySyncSupport != null)
			propertySyncSupport.setPropertyMap(this.propertyMap);
	}

	// //////////////////////////////////////////////////////////////
	// 'Properties' with specific treatment

	/** Specific property, the fig's modelelement */
	public void setOwner(Object owner)
	{
		getOwner();
		// On a started fig this replaces the sync object, so the new owner is synced at once.
		setProperty("owner", owner);

		// Setup the refreshing and syncing of values
		if (_started)
			installPropertySyncSupport();
	}

	/** Specific property, the fig's modelelement */
	public Object getOwner()
	{
		return getProperty("owner");
	}

	/** Specific property, the fig's layer */ 
	public void setLayer(Layer layer)
	{
		setProperty("layer", layer);
	}

	/** Specific property, the fig's layer, or the layer of its group if none is set */
	public Layer getLayer()
	{
		Layer res = (Layer) getProperty("layer");
		if (res != null)
        {
			return res;
        }
		Fig grp = getGroup();
		if (grp != null)
        {
			// Recurses up the group chain until some ancestor has a layer.
			return grp.getLayer();
        }
		return null;
	}

	/** Specific property, is the lock off or on? */
	public void setLocked(boolean isLocked)
	{
		setProperty("locked", new Boolean(isLocked));
	}

	/** Specific property, is the lock off or on? */
	public boolean getLocked()
	{
		return getBooleanProperty("locked", false);
	}

	/** Specific property, the line colour */
	public void setLineColor(Color c)
	{
		// A null colour keeps the previous colour and turns the border off through a zero width.
		if (c != null)
			setProperty("lineColor", c);
		else
			setProperty("lineWidth", new Integer(0));
		damage();
	}

	/** Specific property, the line colour */
	public Color getLineColor()
	{
		return (Color) getProperty("lineColor");
	}

	/** Specific property, the line width */
	public void setLineWidth(int w)
	{
		// Keep it within bounds
		w = Math.max(0, w);

		// The clamp keeps the stored width at 0 or more: -2 becomes 0.
		setProperty("lineWidth", new Integer(w));
		damage();
	}

	/**
	 * Get the line width.
	 */
	public int getLineWidth()
	{
		return getIntProperty("lineWidth", 1);
	}

	/**
	 * Set the fill colour for this fig.
	 */
	public void setFillColor(Color c)
	{
		// A null colour keeps the previous colour and turns filling off.
		if (c != null)
			setProperty("fillColor", c);
		else
			setProperty("filled", Boolean.FALSE);
		damage();
	}

	/** Specific property, the fill colour */
	public Color getFillColor()
	{
		return (Color) getProperty("fillColor");
	}

	/** Specific property, should the fill be used or not? */
	public void setFilled(boolean f)
	{
		setProperty("filled", new Boolean(f));
		damage();
	}

	/**
	 * Get the "filled" property.
	 */
	public boolean getFilled()
	{
		// A fig is filled unless "filled" has been set to false.
		return getBooleanProperty("filled", true);
	}

	/**
	 * If this object is a member of a group then this specifies which object this fig
	 * belongs to. By default it is null.
	 * @param owner The group to set
	 */
	public void setGroup(Fig owner)
	{
		setProperty("group", owner);
	}

	/**
	 * Get the group of all items to which this fig belongs. If the fig is a member of no
	 * group then the return value is null.
	 */
	public Fig getGroup()
	{
		return (Fig) getProperty("group");
	}

	/**
	 * Set whether this fig should be displayed or not. By default they will be displayed.
	 * @param displayed The displayed to set
	 */
	public void setDisplayed(boolean displayed)
	{
		setProperty("displayed", new Boolean(displayed));
		// Reads the stored value back so that paint's cached flag matches the property.
		_displayed = this.isDisplayed();
		damage();
	}

	/**
	 * Returns whether this fig is currently being displayed.
	 */
	public boolean isDisplayed()
	{
		return getBooleanProperty("displayed", true);
	}

	/**
	 * Set whether this fig is dashed or not. By default they will not
	 * be dashed.
	 * 
	 * @param dash true to use the dashed pattern, false for a solid line
	 */
	public void setDashed(boolean dash)
	{
		if (dash)
			setDashes(DASH_ARRAYS[1]);
		else
			setDashes(null);
		damage();
	}

	/**
	 * Get the dashed or solid status of this line.
	 */
	public boolean getDashed()
	{
		Object res = getProperty("dashes");
		// Any non-null pattern counts as dashed, not only the one setDashed uses.
		return (res == null ? false : true);
	}

	/**
	 * Store the dash pattern in a property for later retrieval. This
	 * data consists of an array of integers. Standard choices for the dash pattern array are
	 * {null, {5}, {15,5}, {3, 10}, {3, 6, 10, 6}};
	 * 
	 * @param pattern The dash pattern to set
	 */
	public void setDashes(int[] pattern)
	{
		setProperty("dashes", pattern);
	}

	/**
	 * Get the dash pattern for this Fig.
	 */
	public int[] getDashes()
	{
		return (int[]) getProperty("dashes");
	}

	/**
	 * Control the cursor over a fig.
	 */
	protected void setCursor(Cursor c)
	{
        // Without a current editor the cursor is left unchanged.
        if (Globals.getCurrentEditor() != null)
            Globals.getCurrentEditor().setCursor(c);
	}

	/**
	 * Get the current cursor over a fig.
	 */
	protected Cursor getCursor()
	{
		return Globals.getCurrentEditor().getJComponent().getCursor();
	}

	/**
	 * Status of the style inlinining. 
	 * @return boolean
	 */
	public boolean getInheritStyle()
	{
		return getBooleanProperty("inheritStyle", true);
	}

	/**
	 * Set the inline - attached - class style to the figure.
	 * @param value The value to set
	 */
	public void setInheritStyle(boolean value)
	{
		setProperty("inheritStyle", new Boolean(value));
	}

	/**
	 * Set the opaque property for this Fig.
	 */
	public void setOpaque(boolean val)
	{
		setProperty("opaque", new Boolean(val));
	}

	/**
	 * Get the opaque property for this Fig.
	 */
	public boolean getOpaque()
	{
		return getBooleanProperty("opaque", true);
	}

	// //////////////////////////////////////////////////////////////
	// Containment, points, and class membership tests

	/**
	 * Get the shape used to paint the fig. By default this is the bounding rectangle,
	 * stored in a shared rectangle object.
	 * 
	 * @return the shape of the fig.
	 */
	public Shape getShape()
	{
		// The same static rectangle is returned for every fig, and each call overwrites it.
		// Callers must use it at once and not keep it.
		return getBounds(Fig._sharedBounds);
	}
	
	/**
	 * This is the rectangle enclosing the drawn Fig.
	 * @return the bounding box of the figure
	 */
	public Rectangle getBounds()
	{
		return this.getBounds(null);
	}

	/**
	 * This is the rectangle enclosing the drawn Fig. If a rectangle is passed it is
	 * filled with the bounds and returned, otherwise a new rectangle is returned.
	 */
	public Rectangle getBounds(Rectangle _bounds)
	{
		// Deferred changes
		if (!inActionMode() && boundsDeferred)
		{
		    // Flushes bounds held back during an action, now that no editor is in action mode.
		    applyBounds(this.bounds);
		}
		
		// Apply any passive changes
		if (inActionMode() && !boundsDeferred)
		{
		    // With unchanged values this writes nothing and only refreshes the cached x, y, width
		    // and height.
		    applyBounds(this.bounds);
		}
		
		// Copy out
		if (_bounds == null) {
			_bounds = new Rectangle(this.bounds);
			return _bounds;
		}
		// A supplied rectangle is filled from the cached fields, which applyBounds keeps equal to
		// the bounds field.
		_bounds.setBounds(this.x, this.y, this.width, this.height);
		return _bounds;
	}

	/**
	 * A convenience setBounds to set exactly this Fig to the specified rectangle.
	 */
	public void setBounds(Rectangle rect)
	{
		applyBounds(rect);
	}

	/**
	 * Apply the bounds passed. While an editor is in action mode the bounds are kept
	 * locally and the "bounds" property is only written once the action is over.
	 * @param rect The bounds to apply
	 */
	void applyBounds(Rectangle rect)
	{
	    if (debug >= 3)
	    	log("setBounds(" + rect + ")");
	    if (rect == null)
	        return;
	    // The caller's rectangle is copied, so later changes to it do not move this fig.
	    rect = (Rectangle) rect.clone();
	    
	    // Initilisation check
	    if (bounds == null)
	        bounds = new Rectangle(0,0,0,0);
	    
	    // A deferred change has to be applied once the action mode is over
	    boolean changed = ((!inActionMode() && boundsDeferred) ? true : false);
	    // A pending deferred write forces this branch even when the values match. Otherwise the
	    // cloned rect never equals the field by identity, so only a difference in x, y, width or
	    // height counts as a change.
	    if (changed || (bounds != rect && (bounds.x != rect.x || bounds.y != rect.y || bounds.width != rect.width || bounds.height != rect.height))) {
	            
	        // Save
	        this.bounds = rect;
	        
	        // This transaction is NOT underway
	        if (!inActionMode() && boundsDeferred) {
	        	boundsDeferred = false;
	        }
	        
	        // This transaction IS underway
	        if (inActionMode() && !boundsDeferred) {
	            // While any editor on the layer is in action mode, the new bounds live only in the
	            // field. The "bounds" property is written on the first getBounds or applyBounds
	            // call after the action ends.
	            boundsDeferred = true;
	        }
	        
	        // Apply the bounds
	        if (!boundsDeferred) {

	        	// When started, this goes through CmdSetProperty via the command manager. Before
	        	// startup it is a plain map write.
	        	this.setProperty("bounds", rect);		// saved to the object
	        	
	        	// Assign again since the programmer may have forgotten to
	        	// coordinate setting the bounds
	        	this.bounds = (Rectangle) getProperty("bounds");			// read writeen value
	        }
	    }

	    // Keep a copy for quick access
	    this.x = this.bounds.x;
	    this.y = this.bounds.y;
	    this.width = this.bounds.width;
	    this.height = this.bounds.height;
	    
	    if (debug >= 3)
	        log(" - " + this.x+ ","+this.y+","+this.width+","+this.height);
	}

	/**
	 * Change the size of a Fig based on the contents. If this Fig is based on some "Real"
	 * object then this method should be called to notify this Fig of changes in the size
	 * of the Fig.
	 */
	public void updateBounds()
	{
		setBounds(calcBounds());
	}

	/** How a Fig's shape is defined with width and height in flat coordinates. */
	public Rectangle calcBounds()
	{
		return getBounds();
	}

	/**
	 * Set bounds information. As with all these convenience methods, it just calls the
	 * corresponding setBounds.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		setBounds(new Rectangle(x, y, w, h));
	}

	/**
	 * Set the size. As with all these convenience methods, it just calls the
	 * corresponding setBounds.
	 */
	public void setSize(int w, int h)
	{
		// Keeps the cached location. Like the other setters here, it goes through setBounds and so
		// follows the deferral rules.
		setBounds(x, y, w, h);
	}

	public final void setSize(Dimension d)
	{
		// Routes to the overridable setSize(int, int), so subclasses only need to override that
		// one.
		setSize(d.width, d.height);
	}

	/**
	 * Get the size of the Fig
	 */
	public Dimension getSize()
	{
		return new Dimension(width, height);
	}

	/**
	 * An accessor for setting the width of the Fig
	 */
	public void setWidth(int w)
	{
		setBounds(x, y, w, height);
	}

	/**
	 * An accessor for getting the width the Fig
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * An accessor for getting half of the width the Fig
	 */
	public int getHalfWidth()
	{
		// Integer division: width 7 gives 3.
		return width / 2;
	}

	/**
	 * An accessor for setting the height of the Fig
	 */
	public void setHeight(int h)
	{
		setBounds(x, y, width, h);
	}

	/**
	 * An accessor for getting the height of the Fig
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * An accessor for getting half of the height of the Fig
	 */
	public int getHalfHeight()
	{
		return height / 2;
	}

	/**
	 * Get the minimum allowable size of the Fig
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension(MIN_SIZE, MIN_SIZE);
	}

	/**
	 * Returns the maximum size for this component.
	 * 
	 * @return An instance of Dimension that defines this component's maximum size.
	 */
	public Dimension getMaximumSize()
	{
		return new Dimension(-1, -1);
	}

	/**
	 * Gets the preferred size of this component.
	 * 
	 * @return An instance of Dimension showing the preferred size of this component.
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}

	/**
	 * Set the center of the Fig, actually this will move the center by modifying the base
	 * position.
	 */
	public final void setCenter(Point p)
	{
		// Integer division: width 10, height 7 and centre (50,50) give location (45,47).
		setLocation(p.x - width / 2, p.y - height / 2);
	}

	/**
	 * Get the center.
	 */
	public Point getCenter()
	{
		return new Point(x + (width / 2), y + (height / 2));
	}

	/**
	 * Set the x coordinate of the Fig.
	 */
	public void setX(int x)
	{
		setBounds(x, y, width, height);
	}

	/**
	 * Get the x coordinate of the Fig.
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * Set the y coordinate of the Fig.
	 */
	public void setY(int y)
	{
		setBounds(x, y, width, height);
	}

	/**
	 * Get the y coordinate of the Fig.
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * This sets the location of a Fig by translating it.
	 */
	public void setLocation(int x, int y)
	{
	    // Moves by the difference, so a subclass overriding translate sees every location change.
	    translate(x - this.x, y - this.y);
	}

	public final void setLocation(Point p)
	{
	    setLocation(p.x, p.y);
	}

	/**
	 * gets the location of a Fig in absolute coordinates.
	 */
	public Point getLocation()
	{
		return new Point(x, y);
	}

	/**
	 * Translate an object, possibility changing its bounds.
	 */
	public void translate(int dx, int dy)
	{
			// Width and height are kept, and only the origin shifts.
			applyBounds(new Rectangle(x + dx, y + dy, width, height));

	}

	/**
	 * 
	 * Align the position of this Fig against another figure. 
	 * <p>The figure is aligned according to the direction passed in:
	 * <br/><b>0</b> top against the reference minimum y coordinate
	 * <br/><b>1</b> bottom against the reference maximum y coordinate
	 * <br/><b>2</b> left against the reference minimum x coordinate
	 * <br/><b>3</b> right against the reference maximum x corrdinate
	 * <br/><b>4</b> against the centre as defined by the boundary box  
	 * <br/><b>5</b> against the horizontal centre
	 * <br/><b>6</b> against the vertical centre
	 * <br/><b>7</b> snap the location using the editor
	 * 
	 * @param ref The bounds of the reference figure
	 * @param aligntype The type of alignment desired
	 * @param ed The editor which is the context of these figures 
	 */
	public void align(Rectangle ref, int aligntype, Editor ed)
	{
		Rectangle me = this.getBounds();
		
		int offsetX = 0;
		int offsetY = 0;
		// An unknown type leaves both offsets at 0. translate(0,0) then changes nothing unless a
		// deferred write is pending.
		switch (aligntype) {
			case 0 : // top
				offsetY = ref.y - me.y;
				break;

			case 1 : // bottom
				offsetY = (ref.y + ref.height) - (me.y + me.height);
				break;

			case 2 : // left
				offsetX = ref.x - me.x;
				break;

			case 3 : // right
				// For example, ref x=10 and width=100 give a right edge of 110. Me x=30 and
				// width=20 give 50, so the offset is 60.
				offsetX = (ref.x + ref.width) - (me.x + me.width);
				break;

			case 4 : // center
				offsetX = (ref.x + ref.width / 2) - (me.x + me.width / 2);
				offsetY = (ref.y + ref.height / 2) - (me.y + me.height / 2);
				break;

			case 5 : // horizontal center
				offsetX = (ref.x + ref.width / 2) - (me.x + me.width / 2);
				break;

			case 6 : // vertical center
				offsetY = (ref.y + ref.height / 2) - (me.y + me.height / 2);
				break;

			case 7 : // snap
				Point p = getLocation();
				Point loc = new Point(p.x, p.y);
				// The editor is only used for type 7, so other types may pass null.
				ed.snap(loc);
				offsetX = loc.x - p.x;
				offsetY = loc.y - p.y;
		}
		
		// Offset
		this.translate(offsetX, offsetY);
	}

	/**
	 * Get the closest point on this Fig to a given point. By default this is the closest
	 * point of the bounding box.
	 */
	public Point getClosestPoint(Point anotherPt)
	{
		return Geometry.ptClosestTo(getBounds(), anotherPt);
	}

	/**
	 * Find a point on the perimeter a certain distance around the perimeter of this
	 * object.
	 */
	public Point pointAlongPerimeter(int pos)
	{
		Point res = new Point();
		stuffPointAlongPerimeter(pos, res);
		return res;
	}

	/**
	 * Remove the point with the given index. Does nothing by default.
	 */
	public void removePoint(int ptIndex)
	{
	};

	/**
	 * Return the location of the last point in a Fig, regardless of what type of Fig it is.
	 */
	public Point getLastPoint()
	{
		return new Point();
	}

	/**
	 * Returns the number of visible vertices in the fig.
	 * 
	 * @return number of vertices on this fig
	 */
	public int getNumPoints()
	{
		return 0;
	}

	public Point[] getPoints()
	{
		return new Point[0];
	}

	/**
	 * Get the n'th point. Returns null by default.
	 */
	public Point getPoints(int n)
	{
		return null;
	}

	/**
	 * Set the list of y points. Does nothing by default; specific Fig types only.
	 */
	public void setYs(int[] ys)
	{
	};

	/**
	 * An accessor method for retrieving the list of y points.
	 * 
	 * @return an array where the elements are ints representing the y coordinates
	 *         (flat-coords) of the Fig
	 */
	public int[] getYs()
	{
		return new int[0];
	}

	/**
	 * Set the list of x points. Does nothing by default; specific Fig types only.
	 */
	public void setXs(int[] xs)
	{
	};

	/**
	 * An accessor method for retrieving the list of x points.
	 * 
	 * @return an array where the elements are ints representing the x coordinates
	 *         (flat-coords) of the Fig
	 */
	public int[] getXs()
	{
		return new int[0];
	}

	/**
	 * Set the number of points of this Fig. Does nothing by default.
	 * 
	 * @param numPts the number of points the array that holds the points of this Fig
	 *                should hold.
	 */
	public void setNumPoints(int numPts)
	{
	}

	/**
	 * Set a new set of points. By default does nothing, use for things like arcs and
	 * lines.
	 */
	public void setPoints(Point[] points)
	{
	};

	/**
	 * Set a useful point in the Fig, its meaning depends on the Fig. Does nothing by
	 * default.
	 */
	public void setPoints(int anchor, int x, int y)
	{
	};

	/**
	 * Set a useful point in the Fig, its meaning depends on the Fig.
	 */
	public final void setPoints(int anchor, Point pt)
	{
		setPoints(anchor, pt.x, pt.y);
	}

	/**
	 * Add a point to the Fig. Does nothing by default.
	 */
	public void addPoint(int x, int y)
	{
	};

	/**
	 * Return the location of the first point in a Fig, regardless of what type of Fig it
	 * is.
	 */
	public Point getFirstPoint()
	{
		return new Point();
	}

	/**
	 * Cause Point(x,y) to be the ptIndex'th point in the figure. Does nothing by default.
	 */
	public void insertPoint(int ptIndex, int x, int y)
	{
	}

	/**
	 * Put the location and extent of this rectangle into
	 * the given rectangle.
	 * 
	 * @param r rectangle to be modified
	 */
	public void stuffBounds(Rectangle r)
	{
		r.setBounds(x, y, width, height);
	}

	/**
	 * Starting with the upper left corner, walk around the perimeter in a clockwise
	 * direction modifying the values of pt by a position <code>position</code> pixels away
	 * from starting corner.
	 */
	public void stuffPointAlongPerimeter(int position, Point pt)
	{
		// The perimeter is walked clockwise from the top-left. With width 10 and height 4 it is 28
		// long: position 12 gives (x+10, y+2), 17 gives (x+7, y+4), and 26 gives (x, y+2).
		if (position < width && position >= 0) {
			pt.x = x + position;
			pt.y = y;
		}
		else if (position < width + height) {
			pt.x = x + width;
			pt.y = y + (position - width);
		}
		else if (position < width + height + width) {
			pt.x = x + width - (position - width - height);
			pt.y = y + height;
		}
		else if (position < width + height + width + height) {
			pt.x = x;
			pt.y = y + ((width + height + width + height) - position);
		}
		else {
			// Positions at or past the full perimeter map to the top-left corner.
			pt.x = this.x;
			pt.y = this.y;
		}
	}

	/**
	 * Return all points that might be a target for a edge if they choose to connect.
	 * @return Vector
	 */
	public Vector getGravityPoints()
	{
		return null;
	}

	/**
	 * Return the point on the object where connections should be made. This is the
	 * nearest gravity point, or the closest point of the fig if there are none.
	 */
	public Point connectionPoint(Point anotherPt)
	{
		Vector gp = getGravityPoints();
		if (gp == null || gp.size() <= 0)
			return getClosestPoint(anotherPt);
		int x = anotherPt.x;
		int y = anotherPt.y;
		Point res = (Point) gp.elementAt(0);
		int minDist = Integer.MAX_VALUE;
		int sz = gp.size();
		for (int i = 0; i < sz; ++i) {
			Point p = (Point) gp.elementAt(i);
			int dx = p.x - x;
			int dy = p.y - y;
			// Squared distances are compared, which avoids sqrt. On ties the earlier gravity point
			// wins.
			int cDist = dx * dx + dy * dy;
			if (cDist < minDist) {
				minDist = cDist;
				res = p;
			}
		}
		// A copy is returned, so callers cannot move the stored gravity point.
		return new Point(res.x, res.y);
	}

	/**
	 * This method is overriden by Fig subclasses to determine if a point is within the fig.
	 * The default implementation tests against the bounding box.
	 */
	public boolean contains(int x, int y)
	{
		// Inclusive on all edges, so width 10 covers 11 columns, from x to x+10.
		return (this.x <= x && x <= this.x + width && this.y <= y && y <= this.y
				+ height);
	}

	public final boolean contains(Point p)
	{
		return contains(p.x, p.y);
	}

	/**
	 * Returns true if the Fig completely contains the given rectangle.
	 */
	public boolean contains(Rectangle r)
	{
		// Subclasses that narrow contains(int, int) make this a corner test of their own shape.
		int enclosedCorners = countCornersContained(r.x, r.y, r.width, r.height);
		return enclosedCorners == 4;
	}

	/**
	 * Returns true if the Fig is completely within the given rectangle.
	 */
	public boolean within(Rectangle r)
	{
		// Rectangle.contains excludes the right and bottom edges, so a fig flush with r's right or
		// bottom edge is not within it.
		return r.contains(x, y) && r.contains(x + width, y + height);
	}

	/**
	 * Utility function used by contains, intersects and hit to count how many corners of
	 * the specified rectangle are enclosed by this fig.
	 */
	protected int countCornersContained(int rx, int ry, int rw, int rh)
	{
		int enclosedCorners = 0;

		if (contains(rx, ry))
			enclosedCorners++;
		if (contains(rx + rw, ry))
			enclosedCorners++;
		if (contains(rx, ry + rh))
			enclosedCorners++;
		if (contains(rx + rw, ry + rh))
			enclosedCorners++;

		return enclosedCorners;
	}

	/**
	 * Returns true if any corner of the given rectangle is within the Fig.
	 */
	public boolean hit(Rectangle r)
	{
		int enclosedCorners = countCornersContained(r.x, r.y, r.width, r.height);
		if (getFilled())
			return (enclosedCorners > 0);
		return (enclosedCorners > 0);
	}

	/**
	 * Returns true if the Fig has any overlap with the given rectangle.
	 */
	public boolean intersects(Rectangle r)
	{
		// Inclusive, so rectangles that only touch along an edge count as intersecting.
		return (((r.x + r.width >= x) && (r.y + r.height >= y)) && ((r.x <= x + width) && (r.y <= y
				+ height)));
	}

	/**
	 * Returns true if the given rectangle has any overlap with the perimeter of the Fig.
	 */
	public boolean intersectsPerimeter(Rectangle r)
	{
		return (r.intersectsLine(x, y, x, y + height)
				|| r.intersectsLine(x, y + height, x + width, y + height)
				|| r.intersectsLine(x + width, y + height, x + width, y) || r.intersectsLine(
				x + width, y, x, y));
	}

	/**
	 * Set the enclosing fig: this fig is brought in front of it in the layer.
	 */
	public void setEnclosingFig(Fig parent)
	{
		if (parent == null)
			return;
		// Re-parenting to the same enclosing fig does not reorder the layer.
		if (parent == getEnclosingFig())
			return;
		if (getLayer() != null) {
			getLayer().bringInFrontOf(this, parent);
			damage();
		}
	}

	/**
	 * The enclosed figs which are children in the layer.
	 * @return the children (enclosed figs) of this Fig
	 */
	public Vector getEnclosedFigs()
	{
		return null;
	}

	/**
	 * The enclosing fig, i.e. the parent.
	 * @return the enclosing fig (or parent) of this Fig
	 */
	public Fig getEnclosingFig()
	{
		return null;
	}

	public Rectangle routingRect()
	{
		// With BORDER 8, a fig at (20,30,100,50) routes around (12,22,116,66).
		return new Rectangle(x - BORDER, y - BORDER, width + 2 * BORDER, height + 2 * BORDER);
	}

	/**
	 * This fig should look "nicer". Does nothing by default.
	 */
	public void beautify()
	{
	}

	/**
	 * Change the relative drawing order of this Fig compared to all others. The default
	 * method passes the request off to the Layer.
	 * 
	 * @param ord the relative order
	 * @param accessedFromEditor the layer to reorder in
	 */
	public void reorder(int ord, Layer accessedFromEditor)
	{
		accessedFromEditor.reorder(this, ord);
	}

	/**
	 * Return the length of the Fig's perimeter. By default, the basic path is the
	 * bounds and it's length is the perimeter of this rectangle.
	 */
	public int getPerimeterLength()
	{
		// Matches the clockwise walk used by stuffPointAlongPerimeter.
		return width + width + height + height;
	}

	/**
	 * Get the Rect for computing intersective traps on this object.
	 */
	public Rectangle getTrapRect()
	{
		return getBounds();
	}

	/**
	 * Should the trap rect be used for this Fig?
	 */
	public boolean getUseTrapRect()
	{
		return false;
	}

	/*****************************************************************************************************
	 * -- Annotation framework add-ons
	 ****************************************************************************************************/

	/**
	 * Set the Fig which 'owns' this Fig as an annotation and mark this Fig as an annotation.
	 */
	public void setAnnotationOwner(Fig f)
	{
		annotationOwner = f;
		// Setting an owner also marks this fig as an annotation, and unsetAnnotationOwner clears
		// both.
		setAnnotationStatus(true);
	}

	/**
	 * Get the Fig which 'owns' this Fig as an annotation.
	 */
	public Fig getAnnotationOwner()
	{
		return annotationOwner;
	}

	/**
	 * unset the annotation status.
	 */
	public void unsetAnnotationOwner()
	{
		annotationOwner = null;
		setAnnotationStatus(false);
	}

	/**
	 * Set the annotation strategy for this Fig. The strategy will determine how the Fig
	 * manages its annotations.
	 * @param oas The annotation strategy for the Fig
	 */
	public void setAnnotationStrategy(AnnotationStrategy oas)
	{
		this.an = oas;
	}

	/**
	 * Get the annotation strategy for this Fig.
	 * @return The annotation strategy for the Fig
	 */
	public AnnotationStrategy getAnnotationStrategy()
	{
		return this.an;
	}

	/**
	 * If this Fig is an annotation then ths function will return true. If not, false.
	 * @return boolean what this Fig is an annotation or not
	 */
	public boolean isAnnotation()
	{
		return this.annotationStatus;
	}

	/**
	 * Setup this object as an annotation of another. Normally it is preferred to use the
	 * annotation strategy from the owner so that the annotation processing is managed from
	 * one suite of classes.
	 * @param status set or withdraw the annotation status of this Fig object.
	 */
	public void setAnnotationStatus(boolean status)
	{
		this.annotationStatus = status;
	}

	/**
	 * Add an annotation with a name and a position. Does nothing by default.
	 */
	public void addAnnotation(Fig f, String annotationName, String position)
	{
	}

	/** Remove the annotion with the specified type */
	public void removeAnnotation(String annotationName)
	{
	}

	/** Remove the annotation for this object. */
	public void removeAnnotation(Fig annotationContainer)
	{
		if (annotationContainer.isAnnotation())
			if (this == annotationContainer.getAnnotationOwner()) {
				// Requires a current editor. Containers that are not annotations, or belong to
				// another owner, are ignored.
				Globals.getCurrentEditor().removeFig(annotationContainer);
				this.getAnnotationStrategy().removeAnnotation(annotationContainer);
			}
	}

	/**
	 * Move the annotations with the owner to keep them 'glued'.
	 */
	public void translateAnnotations()
	{
		// translate this object same as its owner
		if (isAnnotation()) {
			SelectionManager sm = Globals.getCurrentEditor().getSelectionManager();
			// An annotation dragged while its owner is not selected has moved on its own. Its new
			// offset is stored in the owner's strategy.
			if (!sm.containsFig(this.getAnnotationOwner()) && sm.containsFig(this)) {
				this.getAnnotationOwner().an.storeAnnotationPosition(this);
			}
		}

		// translate associated annotations
		if (!(getAnnotationStrategy() instanceof NoAnnotationStrategy)) {
			this.getAnnotationStrategy().translateAnnotations(this);
		}
	}

	/** Store the annotaton positions */
	public void updateAnnotationPositions()
	{
		// Store positions for associated annotations
		Enumeration annotations = getAnnotationStrategy().getAllAnnotations();
		while (annotations.hasMoreElements()) {
			Fig line = (Fig) annotations.nextElement();
			// Each annotation records its position and ends its own transaction before the owner
			// ends its transaction.
			getAnnotationStrategy().storeAnnotationPosition(line);
			line.endTransaction();
		}

		endTransaction();
	}

	//
	// Capability methods
	//

	public boolean isLowerRightResizable()
	{
		return false;
	}

	public boolean isMovable()
	{
		return true;
	}

	public boolean isReshapable()
	{
		return false;
	}

	public boolean isResizable()
	{
		return true;
	}

	public boolean isRotatable()
	{
		return false;
	}

	public boolean isCopieable()
	{
		return true;
	}

	public boolean isCutable()
	{
		return true;
	}

	//
	// Painting
	//

	/**
	 * Paint the fig if it is displayed: the background, the fig itself and then the
	 * border.
	 * 
	 * @param g the graphics context
	 */
	public void paint(Graphics g)
	{
		// Uses the cached flag that setDisplayed keeps in step with the "displayed" property.
		if (!_displayed)
			return;
		Graphics2D g2 = (Graphics2D) g;
		// Background, then content, then border, so the outline is drawn over the fill.
		paintBackground(g2);
		paintFig(g2);
		paintBorder(g2);
	}

	public void paintBackground(Graphics2D g)
	{
		// A non-opaque fig paints neither its fill nor its border.
		if (getOpaque()) {
			if (getFilled()) {
				Shape shape = getShape();
				if (shape != null) {
					g.setColor(getFillColor());
					g.fill(shape);
				}
			}
		}
	}

	public void paintBorder(Graphics2D g)
	{
		// A zero line width, set when the line colour is null, suppresses the border.
		if (getOpaque() && getLineWidth() > 0) {
			Shape shape = getShape();
			if (shape != null) {
				g.setColor(getLineColor());
				g.draw(shape);
			}
		}
	}

	/** Paint the fig */
	public void paintFig(Graphics2D g)
	{
	}

	/**
	 * redraw the object: re-applies the current bounds and damages the layer.
	 */
	public void redraw()
	{
		Rectangle r = getBounds();
		// Re-applying the same bounds flushes any deferred write before the repaint.
		setBounds(r.x, r.y, r.width, r.height);
        damage();
	}

	/** Paint the fig for printing */
	public void print(Graphics jg)
	{
		this.paint(jg);
	}

	/**
	 * Draw a dashed line between from x1,y1 to x2,y2. Starts drawing the line at x1,y1
	 * and places dashes or gaps based on the fig's dash property. This method returns
	 * the phase difference between the end of the drawn line and the pattern, to be
	 * used for the next line segment.
	 */
	protected int drawDashedLine(Graphics g, int dashPosition, int x1, int y1, int x2, int y2)
	{
		int dash = 0; // current dash
		int xa = 0, ya = 0, xb = 0, yb = 0; // start and end points of
		// each dash
		int pos = 0; // accummulated distance
		// along the line

		int dx = x2 - x1;
		int dy = y2 - y1;
		// Length is truncated to whole pixels. A zero-length line draws nothing and returns
		// dashPosition modulo the pattern length.
		int length = (int) Math.sqrt(dx * dx + dy * dy);

		int[] dashes = getDashes();
		int dashLen = dashes.length;

		// Determine the length of a full dash pattern
		int patternLen = 0;
		for (int i = 0; i < dashLen; i++)
			patternLen += dashes[i];

		while (pos < length) {
			xa = x1 + (dx * pos / length);
			ya = y1 + (dy * pos / length);

			// Entries alternate between dash and gap, wrapping round. A pattern of {5} gives 5 on
			// and 5 off.
			pos += dashes[dash];
			dash = (dash + 1) % dashLen;

			// The last dash is clipped to the end point. For {15,5} on a 50-pixel line, dashes
			// cover 0-15, 20-35 and 40-50.
			if (pos >= length) {
				xb = x2;
				yb = y2;
			}
			else {
				xb = x1 + (dx * pos / length);
				yb = y1 + (dy * pos / length);
			}
			g.drawLine(xa, ya, xb, yb);

			pos += dashes[dash];
			dash = (dash + 1) % dashLen;
		}
		// For that example: (50 + 0) % 20 = 10.
		return (length + dashPosition) % patternLen;
	}

	/** Draw the perimeter */
	protected void drawDashedPerimeter(Graphics g)
	{
		Point p1 = new Point();
		Point p2 = new Point();
		int pos = 0; // accummulated distance
		// around the perimeter
		int length = getPerimeterLength();
		int dash = 0; // current dash

		int[] dashes = getDashes();
		int dashLen = dashes.length;

		while (pos < length) {
			stuffPointAlongPerimeter(pos, p1);
			pos += dashes[dash];
			dash = (dash + 1) % dashLen;
			stuffPointAlongPerimeter(pos, p2);
			// Each dash is a straight segment between two perimeter points, so a dash spanning a
			// corner is drawn as a chord.
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
			pos += dashes[dash];
			dash = (dash + 1) % dashLen;
		}
	}

	/**
	 * Damage the layer of this fig if it is started.
	 */
	public void damage()
	{
		// Nothing is repainted before startup or without a layer, and the whole layer is damaged,
		// not just this fig's area.
		if (_started && getLayer() != null)
			getLayer().damageAll();
	}

	/**
	 * Mark the end of a transaction: translates the annotations and causes a repaint.
	 */
	public void endTransaction()
	{
		// Annotations are moved before the repaint, so they are drawn at their new positions.
		this.translateAnnotations();
		this.damage();
	}

	/**
	 * Get the handle-box which represents the position, size, etc of this Fig. Normally
	 * corresponds to getBounds().
	 * 
	 * @return the handle-box for the Fig
	 */
	public Rectangle getHandleBox()
	{
		return getBounds();
	}

	/**
	 * Sets the bounds of a Fig.
	 */
	public void setHandleBox(int x, int y, int w, int h)
	{
		setBounds(x, y, w, h);
	}

	/**
	 * Set the point of the Fig corresponding to the given handle.
	 */
	public void setPoints(Handle h, int x, int y)
	{
		setPoints(h.index, x, y);
	}

	/**
	 * Set the point of the Fig corresponding to the given handle.
	 */
	public final void setPoints(Handle h, Point pt)
	{
		setPoints(h, pt.x, pt.y);
	}

	/**
	 * Set the fig's initial bounding box. Flips negative drags.
	 */
	public void createDrag(int rubberbandX1, int rubberbandY1, int snappedMouseX,
			int snappedMouseY, int anchorX, int anchorY)
	{
		// Min and max normalise a drag in any direction. For example, point (50,40) and anchor
		// (20,60) give (20,40,30,20).
		int minx = Math.min(rubberbandX1, anchorX);
		int miny = Math.min(rubberbandY1, anchorY);
		setBounds(minx, miny, Math.max(rubberbandX1, anchorX) - minx, Math.max(rubberbandY1,
				anchorY)
				- miny);
	}

	public List getPopUpActions(MouseEvent me)
	{
		// A new empty list each time, so callers may add to it.
		return new Vector();
	}

	public String getTipString(MouseEvent me)
	{
		return toString();
	}

	//
	// Convenience / recipes
	//

	/**
	 * Provide a deep clone of this object.
	 */
	public Object clone()
	{
		XmlDecoder xd = null; 
		XmlEncoder xe = null; 
		try {
			
			// Encode to a DOM document
			xe = new XmlEncoder();
			// The clone is a deep copy made through an XML round trip, not Object.clone.
			Document document = xe.toXmlDocument(this);
			if (log.isTraceEnabled()) {
				log.trace("clone()");
				log.trace(XmlUtils.printDocument(document));
			}
			
			// Re-create the object from the DOM document
			xd = new XmlDecoder();
			Fig clone = (Fig) xd.toObject(document);
			return clone;
		}
		catch (Exception ex){
			log.error("Error cloning: ", ex);
			// Null is returned on failure instead of an exception being thrown.
			return null;
		}
		finally {
			
			// Cleanup
			if (xe != null)			
				xe.dispose();
			
			if (xd != null)
				xd.dispose();
		}
	}

	/** Does this fig form part of an action mode then? */
	protected boolean inActionMode()
	{
		// With no layer, or no editor in action mode, this is false, so bounds are written
		// straight away.
		if (getLayer() != null) {
			List editors = getLayer().getEditors();
			if (editors != null)
			{
				for (int m=0; m<editors.size(); m++) {
					Editor editor = (Editor) editors.get(m);
					if (editor.getModeManager().inActionMode())
						return true;
				}
			}
		}
		
		// No
		return false;
	}
	
	/**
	 * Gets an ID based on the position of this Fig in the Drawing.
	 * <br>
	 * If it is a member of a group it returns the ID of the group followed by its
	 * position index within it.
	 * <br>
	 * If it is a member of no group it returns the position index in the layer, prepended
	 * by "Fig".
	 */
	public String getId()
	{
		if (getGroup() != null) {
			String id = getGroup().getId();
			if (getGroup() instanceof FigGroup)
				id += "." + ((FigGroup) getGroup()).getFigs().indexOf(this);
			else
				id += ".1";
			return id;
		}
		else {
			Layer l = this.getLayer();
            if (l == null)
            {
                return "LAYER_NULL";
            }
            
			int idx = l.getContents().indexOf(this);
			// indexOf gives -1 when the layer does not contain this fig, producing "Fig-1".
			return "Fig" + idx;
		}
	}

	public String toString()
	{
		// Before startup only the full class name is given. After startup the short name and
		// bounds follow.
		if (!_started)
			return getClass().getName();
		
		String cls = getClass().getName();
		int start = cls.lastIndexOf('.')+1;
		cls = cls.substring(start, cls.length());
		StringBuffer sb = new StringBuffer(cls + ":");
		Rectangle b = this.getBounds();
		if (b != null) {
			sb.append("\r\n - bounds:" + b.x + "," + b.y + "," + b.width + "," + b.height);
		}
		return sb.toString();
	}

	/**
	 * Log a message.
	 */
	protected void log(Object message)
	{
		log.info(message);		
	}
	
	//
	// Static methods, helpers
	//
	public static void copyFigProperties(Fig source, Fig target)
	{
		Object value = null;
		for (int i = 0; i < copiedPropertyNames.length; i++) {
			try {
				value = PropertyUtils.getProperty(source, copiedPropertyNames[i]);
				// Null source values are skipped, so the target keeps its own.
				if (value != null)
					PropertyUtils.setProperty(target, copiedPropertyNames[i], value);
			}
			catch (NoSuchMethodException ex) {
			}
			catch (Exception ex) {
				LogUtils.error("Fig.copyFigProperties()  ->" + ex.getMessage());
				LogUtils.error("  - error setting property " + copiedPropertyNames[i]);
			}
		}
	}

	
	//
	// Static declarations
	//
	/**
	 * A shared object.
	 */
	public static Rectangle _sharedBounds = new Rectangle();
	
	/**
	 * Names of the properties copied by copyFigProperties.
	 */
	static final String[] copiedPropertyNames = { "filled", "fillColor",
		"lineColor", "textColor", "lineWidth" };

}
