/*
 * Keeps reflective bean models and the named Swing components of a form's views in step, in both
 * directions. doStartup subscribes to each IReflectiveBean model and pushes its properties into
 * matching components via syncToViews. Later bean change events are applied to a same-named
 * property of this controller or, failing that, pushed to the view by syncProperty. doVerify goes
 * the other way, copying a component's value into every model. The verifying and setting fields
 * mark a write in progress so propertyChange can drop the event it echoes, and setComponentValue
 * moves onto the event thread when called from elsewhere.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.beans.IxleriaBeanUtils;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.ui.bindings.UIBindings;
import com.ixleria.ui.components.JListComponent;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;

public class BeanFormController
  extends BaseFormController
  implements PropertyChangeListener, VetoableChangeListener
{
  protected transient IWindowManager windowManager = null;
  /**
   * Both services are looked up in doInit, and resourceManager resolves label values ending in
   * ".icon" in setComponentValue; being transient, they are not serialized and must be looked up
   * again after deserialization.
   */
  protected transient IResourceManager resourceManager = null;
  /**
   * Maps component name to Component, filled by generateNamedComponentsMap from every view;
   * entries are only ever added, so a component removed from a view stays reachable here.
   */
  protected Map namedComponents = new HashMap();
  /**
   * verifyingName/verifyingValue are set by doVerify around its bean write,
   * settingName/settingValue by setComponentValue while it updates a component; propertyChange
   * compares each event against both pairs. They are volatile because setComponentValue may be
   * entered off the event thread.
   */
  protected volatile String verifyingName = null, settingName = null;
  protected volatile Object verifyingValue = null, settingValue = null;
  /**
   * Sentinel passed to syncProperty meaning "resolve the value yourself", kept distinct from null,
   * which is a real value.
   */
  protected final static Object NO_VALUE = new Object();

  //
  // VetoableChange Listener methods
  //
  public void vetoableChange(PropertyChangeEvent event)
    throws VetoException
  {
    // The default hook accepts every change; overriding doVetoableChange and throwing
    // VetoException rejects a bean change before it is applied.
    doVetoableChange(event);
  }

  public void doVetoableChange(PropertyChangeEvent event)
   throws VetoException
  {
  }

  //
  // PropertyChange Listener methods
  //
  public void propertyChange(PropertyChangeEvent event)
  {
    Object val = verifyingValue != null ? verifyingValue : event.getNewValue();
    String nam = event.getPropertyName();
    Object newVal = event.getNewValue();
    // True when the event repeats the name and value doVerify is writing right now, e.g. doVerify
    // writing "title" = "A" makes the event ("title", "A") an echo. A null new value matches only
    // a null marker value; & evaluates both sides, but a null name already makes the result false.
    boolean sameAsBefore = (nam == null ? false : nam.equals(verifyingName)) &
                           (newVal == null ? newVal == verifyingValue : newVal.equals(verifyingValue));
    boolean sameAsSetting = (nam == null ? false : nam.equals(settingName)) &
                           (newVal == null ? newVal == settingValue : newVal.equals(settingValue));
    // Events with a null property name, which by the PropertyChangeEvent convention mean that an
    // unspecified set of properties changed, are dropped along with both kinds of echo.
    if ((nam != null) &
        !sameAsBefore &
        !sameAsSetting)
    {
      doPropertyChange(event);
    }
  }

  public void doPropertyChange(PropertyChangeEvent event)
  {
    String nam = event.getPropertyName();
    try {
      // If this controller has a writable property with the event's name, the bean value goes
      // there, e.g. a bean "title" change calls this controller's title setter.
      PropertyUtils.setProperty(this, nam, event.getNewValue());
    }
    catch(Exception ex)
    {
      // Any failure (no such property, wrong type) falls back to pushing the value into the view,
      // but only for events fired by one of this form's models; events from other sources are
      // dropped silently.
      if (models.contains(event.getSource()))
      {
        syncProperty(event.getPropertyName(), event.getNewValue());
      }
    }
  }

  /**
   * Sync from model to views
   */
  public void syncToViews()
  {
    // Rebuilt first so components added to views since the last call are found.
    generateNamedComponentsMap();

    Component view = null;
    String group = null, prop = null;
    Object value = null;

    // Iterate over all structures
    for(Object model : models)
    {
      // Ensure is Bean
      if (model instanceof IReflectiveBean)
      {
        // Get property map
        IReflectiveBean bean = (IReflectiveBean)model;
        // Only non-indexed properties are pushed; each key's value is then read through
        // bean.getProperty.
        Map map = IxleriaBeanUtils.getAllNonIndexedProperties(bean);
        for(Object o : map.keySet())
        {
          prop = o.toString();

          value = bean.getProperty(prop);
          // A null property becomes "" so the bound component is cleared rather than skipped.
          value = (value != null) ? value : "";

          String fullPropertyName = prop;

          // Check for group specification
          if (prop.indexOf(".") > 0)
          {
            // A dotted name splits at the first dot: "address.street" targets the component named
            // "address" and its "street" property. The test is > 0, so a name starting with a dot
            // is not split.
            group = prop.substring(0, prop.indexOf("."));
            prop = prop.substring(prop.indexOf(".")+1, prop.length());
          }
          else
          {
            // Without a dot the whole name is the component name and a null prop tells
            // setComponentValue to set the component's default value.
            group = prop;
            prop = null;
          }

          //
          // Get property from view map
          //
          view = (Component)namedComponents.get(group);

          if (view == null)
          {
            // Fallback when no component has the group name: a component named with the full
            // dotted name, e.g. "address.street", receives the value as its default value.
            view = (Component)namedComponents.get(prop = fullPropertyName);
            group = prop;
            prop = null;
          }

          // value cannot be null here because of the "" substitution above, so only a missing
          // component skips the property.
          if ((view != null) & (value != null))
          {
            setComponentValue(prop, view, value);
          }
        }
      }
    }
  }


  /**
   * Sync property to views
   * @param propertyName String
   * @param value Object
   */
  protected void syncProperty(String propertyName, Object value)
  {
    // Uses namedComponents as already filled; unlike syncToViews it does not rebuild the map.
    Component view = null;
    String group = null, prop = null;

    // Check for group specification
    if (propertyName.indexOf(".") > 0)
    {
      // Same split as in syncToViews. With no dot, group stays null and the HashMap lookup of a
      // null key normally finds nothing, which leads to the full-name fallback below.
      group = propertyName.substring(0, propertyName.indexOf("."));
      prop = propertyName.substring(propertyName.indexOf(".")+1, propertyName.length());
    }

    //
    // Get property from view map
    //
    view = (Component)namedComponents.get(group);

    if (view == null)
    {
      view = (Component)namedComponents.get(prop = propertyName);
      group = prop;
      prop = null;
    }

    if (view != null)
    {
      // NO_VALUE comes from setProperties: the value starts as the declared entry in properties
      // and is then overridden by any model whose keys contain the name, the last matching model
      // winning. Every model is cast to IReflectiveBean here.
      if (value == NO_VALUE)
      {
        value = null;

        if (properties != null)
        {
          value = properties.get(propertyName);
        }

        Object bean = null;
        for(Iterator it = models.iterator(); it.hasNext(); )
        {
          bean = it.next();

          if (((IReflectiveBean)bean).keySet().contains(propertyName))
          {
            value = ((IReflectiveBean)bean).getProperty(propertyName);
          }
        }
      }

      // A value still null here makes setComponentValue do nothing and return false.
      setComponentValue(prop, view, value);
    }
  }

  /**
   * Runs setComponentValue on the event thread and keeps its result
   */
  public class Runner
    implements Runnable
  {
    /**
     * Read by setComponentValue after invokeAndWait returns, so it carries the event-thread result
     * back to the caller.
     */
    boolean result = false;
    String name = null;
    Component component = null;
    Object value = null;

    public Runner(String name, Component component, Object value)
    {
      this.name = name;
      this.component = component;
      this.value = value;
    }

    public void run()
    {
      result = setComponentValue(name, component, value);
    }
  }

  /**
   * Sets view's component value from bean
   * @param propertyName String
   * @param component Component
   * @param value Object
   */
  protected boolean setComponentValue(String propertyName, Component component, Object value)
  {
    // Off the event thread the whole call is repeated on it through a Runner and the caller blocks
    // until it finishes; if that fails the trace is printed and the result stays false.
    if (!ThreadManager.isEventThread())
    {
      Runner runner = new Runner(propertyName, component, value);
      try
      {
        ThreadManager.invokeAndWait(runner);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
      return runner.result;
    }

    boolean result = false;

    // A null value changes nothing and returns false.
    if (value != null)
    {
      try
      {
        // Marks the pair being written so propertyChange drops bean events carrying the same name
        // and value; the finally block clears the marks even on failure.
        settingName = propertyName;
        settingValue = value;

        //
        // Do component-specific update operation
        //
        if (propertyName != null)
        {
          try
          {
            if (propertyName.equals("focus"))
            {
              // "focus" is a pseudo-property parsed as a Boolean string, so "true" in any case
              // means true. True makes a JButton the root pane's default button and focuses any
              // other component; false clears the global focus owner unless the component is a
              // JButton.
              boolean focus = new Boolean(value + "").booleanValue();

              if (focus)
              {
                if (component instanceof JButton)
                {
                  ((JButton)component).setDefaultCapable(true);
                  ((JButton)component).getRootPane().setDefaultButton((JButton)component);
                }
                else
                {
                  BasicFocusUtils.findFocus(component);
                }
              }
              else
              {
                if (component instanceof JButton)
                {
                }
                else
                {
                  KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                }
              }

              result = true;
            }
            else
            {
              // Try PropertyUtils.setProperty
              try
              {
                // The check uses ==, so result is true only when the getter hands back the very
                // instance passed in.
                PropertyUtils.setProperty(component, propertyName, value);
                result = PropertyUtils.getProperty(component, propertyName) == value;
              }
              catch(Exception ex)
              {
                try
                {
                  // BeanUtils converts the value to the property's type, e.g. a String "5" to an
                  // int, so this covers values the strict PropertyUtils call rejected.
                  BeanUtils.setProperty(component, propertyName, value);
                  result = BeanUtils.getProperty(component, propertyName) == value;
                }
                catch(Exception ex1)
                {
                  log.error(ex1.getMessage());
                  log.error("  - component       = " + component);
                  if (component != null) log.error("  - component class = " + component.getClass().getName());
                  log.error("  - propertyName    = " + propertyName);
                  log.error("  - value           = " + value);
                  if (value != null) log.error("  - value class     = " + value.getClass().getName());
                  // Rethrown only to reach the outer catch, which prints the trace; the method
                  // then returns false.
                  throw ex1;
                }
              }
            }
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
        }
        else
        {
          // default behavior, using property "value" as the value for given component
          // Check for java.util.List instanceof in case using property objects held in its data model
          // which if so... must be converted to ListModel
          if (value instanceof List)
          {
            // A List is copied into a DefaultListModel so the JList and JListComponent branches
            // below, which accept only a ListModel, can use it.
            DefaultListModel newModel = new DefaultListModel();
            for(int k=0; k<((List)value).size(); k++) {
              newModel.addElement(((List)value).get(k));
            }
            value = newModel;
          }

          if (component instanceof JTextComponent)
          {
            // Put caret at end of new text when focused, otherwise at start
            String valString = value.toString();
            // valString is the value's toString and is compared with the current text before
            // anything is changed.
            int valStringLength = (valString == null ? 0 : valString.length());
            String oldText = ((JTextComponent)component).getText();
            int cp =
              ((JTextComponent)component).getCaretPosition();

            // Text is replaced only when it differs, so echoing the same value leaves caret and
            // selection alone. A focused field gets the caret at the end, e.g. 3 for "abc", so
            // typing continues; an unfocused one gets it at 0.
            if (!valString.equals(oldText))
            {
              ((JTextComponent)component).setText(valString);

              if (((JTextComponent)component).isFocusOwner())
              {
                ((JTextComponent)component).setCaretPosition(valStringLength);
              }
              else
              {
                ((JTextComponent)component).setCaretPosition(0);
              }
            }

            // Reported as success whether or not the text actually changed.
            result = true;
          }
          else if (component instanceof JButton &&
                   value instanceof Boolean)
          {
            ((JButton)component).setEnabled(((Boolean)value).booleanValue());
            // For a JButton a Boolean controls enabled state, not selection.
            result = true;
          }
          else if (component instanceof JRadioButton ||
                   component instanceof JCheckBox)
          {
            // Anything but "true" (case-insensitive) deselects. result stays false on this path,
            // as it does in the combo, tree, table and list branches.
            boolean newVal = new Boolean(value + "").booleanValue();
            ((JToggleButton)component).setSelected(newVal);
          }
          else if (component instanceof JComboBox)
          {
            ((JComboBox)component).setSelectedItem(value);
          }
          else if (component instanceof JLabel)
          {
            // An Icon is set directly; a string ending in ".icon" is resolved as an icon resource
            // for this form through resourceManager; any other value becomes the label text.
            if (value instanceof Icon)
            {
              ((JLabel)component).setIcon((Icon)value);
            }
            else
            {
              String strValue = value + "";
              if (strValue.endsWith(".icon"))
              {
                Icon icon =
                    (Icon)resourceManager.getIcon(value.toString(), getForm());
                ((JLabel)component).setIcon(icon);
              }
              else
              {
                ((JLabel)component).setText(strValue);
              }
            }

            result = true;
          }
          else if (component instanceof JTree &&
                   value instanceof TreeModel)
          {
            ((JTree)component).setModel((TreeModel)value);
          }
          else if (component instanceof JTable &&
                   value instanceof TableModel)
          {
            ((JTable)component).setModel((TableModel)value);
          }
          else if (component instanceof JList &&
                   value instanceof ListModel)
          {
            ((JList)component).setModel((ListModel)value);
          }
          else if (component instanceof JListComponent &&
                   value instanceof ListModel)
          {
            ((JListComponent)component).setModel((ListModel)value);
          }
        }
      }
      finally
      {
        // Cleared in finally so a failed update cannot leave a stale mark that would swallow later
        // events.
        settingName = null;
        settingValue = null;
      }
    }

    return result;
  }

  /**
   * Retrieve value from component
   * @param component JComponent
   * @return Object
   */
  protected Object getComponentValue(JComponent component)
  {
    // Reading is delegated to UIBindings; subclasses can override this to read components it does
    // not handle.
    return UIBindings.getComponentValue(component);
  }

  /**
   * Return the name of the property
   * @param component Component
   * @return String
   */
  protected String getPropertyName(JComponent component)
  {
    // The component's name doubles as the bean property name, so components must be named after
    // the properties they edit.
    return component.getName();
  }


  /**
   * Syncs bean properties to corresponding data
   * values set into components named in component mappings.
   * @param component JComponent
   */
  public synchronized boolean doVerify(JComponent component)
  {
    // Reads the component's value once, then for each model writes it into the same-named property
    // when it differs, stopping at the first model that rejects it.
    String propName;
    Object val, beanValue;
    boolean success = true;
    IReflectiveBean bean = null;

    // Retrieve value from component
    val = getComponentValue(component);
    Object componentVal = val;

    // Determine property name from component
    propName = getPropertyName(component);

    for(Iterator it = models.iterator(); it.hasNext() && success; )
    {
      bean = (IReflectiveBean)it.next();
      // Reset for each model because the String conversion below may have replaced val for the
      // previous one.
      val = componentVal;

      // Sync property value with corresponding component
      beanValue = bean.getProperty(propName);

      // When the bean holds a String, the component value is compared and stored as its string
      // form, e.g. Integer 5 becomes "5".
      if (beanValue instanceof String &&
          val != null)
      {
        val = val.toString();
      }

      // equal can treat null and an empty string as the same, so such a difference is not written
      // back.
      if (notEqual(val, beanValue))
      {
        // Mark the value being verified so the resulting change event is ignored
        verifyingName = propName;
        // Marks the write so propertyChange ignores the change event the bean fires in response to
        // it.
        verifyingValue = val;
        bean.setProperty(propName, val);
        verifyingName = null;
        verifyingValue = null;

        // The write counts only if the bean's value now differs from its old value; a bean that
        // keeps the old value makes success false and ends the loop.
        success &= notEqual(bean.getProperty(propName), beanValue);
      }
    }
    // The base class's verification runs only after every model accepted the value.
    return success && super.doVerify(component);
  }


  /**
   * Retrieve directory services after initialization
   */
  public boolean doInit()
  {
    // Both lookups are attempted even if one fails; the result is false if the base init or either
    // service is missing.
    boolean result = super.doInit();
    this.windowManager =
        (IWindowManager)
        Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
    result &= this.windowManager != null;

    this.resourceManager =
        (IResourceManager)
        Lookup.get("com.ixleria.core.resource.api.IResourceManager");
    result &= this.resourceManager != null;

    return result;
  }

  public boolean doStartup()
  {
    boolean result = super.doStartup();

    // Models are subscribed and views filled only after the base startup succeeds, so components
    // show the current bean values as soon as the form starts.
    if (result)
    {
      // Subscribe to model changes
      if (models != null)
      {
        Object model = null;
        for(Iterator it = models.iterator(); it.hasNext(); )
        {
          model = it.next();
          if (model instanceof IReflectiveBean)
          {
            ((IReflectiveBean)model).addPropertyChangeListener(this);
            ((IReflectiveBean)model).addVetoableChangeListener(this);
          }
        }
      }

      syncToViews();
    }
    return result;
  }

  public boolean doShutdown()
  {
    // Remove as model change listener
    Object model = null;
    // Undoes the subscriptions made in doStartup before the base shutdown runs.
    for(Iterator it = models.iterator(); it.hasNext(); )
    {
      model = it.next();
      if (model instanceof IReflectiveBean)
      {
        ((IReflectiveBean)model).removePropertyChangeListener(this);
        ((IReflectiveBean)model).removeVetoableChangeListener(this);
      }
    }

    return super.doShutdown();
  }

  public void setProperties(Map properties)
  {
    super.setProperties(properties);

    // If property values declared, pre-sync them into the named components
    if ((namedComponents != null) & (this.properties != null))
    {
      // Only names that are both component names and declared property keys are pre-synced, e.g. a
      // declared "title" with a component named "title". NO_VALUE lets syncProperty pick the value
      // from properties or the models.
      for(Iterator it = CollectionUtils.intersection(namedComponents.keySet(), this.properties.keySet()).iterator(); it.hasNext(); )
      {
        syncProperty((String)it.next(), NO_VALUE);
      }
    }
  }

  /**
   * Merges the components of every view into one map; a later view's component replaces an earlier
   * one with the same name.
   */
  protected void generateNamedComponentsMap()
  {
    // Build mappings for use with component identification
    Map viewMap = null;
    IFormView view = null;
    for(Iterator it = views.iterator(); it.hasNext(); )
    {
      view = (IFormView)it.next();
      viewMap = view.getComponents();

      namedComponents.putAll(viewMap);
      viewMap = null;
    }
  }

  protected boolean equal(Object v1, Object v2)
  {
    // Identical references, including two nulls, are equal; two non-null values use equals.
    boolean result = v1 == v2;
    if (!result)
    {
      // When exactly one side is null and either is a String, both go to StringUtils.isEmpty, so a
      // null and an empty string can count as equal; a null against a non-String is always
      // unequal.
      if ((v1 == null) | (v2 == null))
      {
        if ((v1 instanceof String) | (v2 instanceof String))
        {
          if (StringUtils.isEmpty((String)v1) & StringUtils.isEmpty((String)v2))
          {
            result = true;
          }
        }
      }
      else
      {
        result = v1.equals(v2);
      }
    }
    return result;
  }

  protected boolean notEqual(Object v1, Object v2)
  {
    return !equal(v1, v2);
  }
}
