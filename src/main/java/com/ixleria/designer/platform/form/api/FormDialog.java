/*
 * A dialog hosting a form's root component. The form either comes from IFormManager by type id and
 * is started and later disposed by the dialog, or is passed in through setForm and left to the
 * caller. Buttons named yes, no, cancel or ok in the form's views record their name and hide the
 * dialog. The window close box never closes directly: startup turns it into an ActionEvent sent to
 * every form controller.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.workspace.window.api.WorkspaceDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Main dialog window hosting a Form instance
 */
public class FormDialog
  extends WorkspaceDialog
{
  public static final String SIZE = "WorkspaceWindow.size";
  public static final String BOUNDS = "WorkspaceWindow.bounds";
  /**
   * Component names that act as close buttons, matched against the names collected from the form's
   * views.
   */
  protected List CLOSE_BUTTONS = Arrays.asList(new String[]{"yes", "no", "cancel", "ok"});

  /**
   * Set by processCloseButtonActionPerformed to the name of the button that hid the dialog; it is
   * never reset.
   */
  protected String closingButtonName = null;

  protected Map namedComponents = new HashMap();
  protected IForm form = null;
  protected transient IFormManager formManager = null;

  protected String oid = null;
  protected DefaultConfigurable configurableSupport = new DefaultConfigurable(this);
  /**
   * True while the dialog owns the form and must dispose of it; setForm clears it.
   */
  protected boolean disposeForm = true;

  /**
   * Define used action upon window closing
   */
  protected String windowCloseActionCommand = null;
  public String getWindowCloseActionCommand() { return this.windowCloseActionCommand; }
  public void setWindowCloseActionCommand(String str) { this.windowCloseActionCommand = str; }

  public FormDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
    // Subclass overrides of these hooks run before that subclass's own field initialisers.
    setCloseButtonList();
    createActionListener();
  }

  public FormDialog(Frame owner,
                    String title,
                    boolean modal,
                    String formTypeId,
                    Object rootComposite)
    throws HeadlessException
  {
    // The single root composite becomes a one-element models array, with no controllers.
    this(owner, title, modal, formTypeId, new Object[]{rootComposite}, null);
  }

  public FormDialog(Frame owner,
                    String title,
                    boolean modal,
                    String formTypeId,
                    Object[] models,
                    IFormController[] controllers)
    throws HeadlessException
  {
    super(owner, title, modal);
    setCloseButtonList();
    createActionListener();

    this.formManager =
      (IFormManager)Lookup.get("com.ixleria.designer.platform.form.api.IFormManager");

    // The form is fetched, started and only then attached, so its views exist when named
    // components are collected.
    IForm form = formManager.getForm(formTypeId, models, controllers);
    form.startup();
    doSetForm(form);
  }

  public boolean startup()
  {
    if (super.startup())
    {
      // DO_NOTHING_ON_CLOSE hands the close box entirely to the listener below.
      setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent event)
        {
          ActionEvent closingEvent = null;

          // An explicit windowCloseActionCommand takes precedence; its event source is a new
          // JButton, not a component of the form.
          if (windowCloseActionCommand != null)
          {
            closingEvent =
                new ActionEvent(new JButton(),
                                ActionEvent.ACTION_PERFORMED,
                                windowCloseActionCommand);
          }
          else
          {
            // Otherwise the form's "cancel" component is used if present and enabled, and it must
            // be an AbstractButton to supply its action command.
            Component targetButton = form.getComponent("cancel");

            if (targetButton != null &&
                targetButton.isEnabled())
            {
              closingEvent =
                  new ActionEvent(targetButton,
                                  ActionEvent.ACTION_PERFORMED,
                                  ((AbstractButton)targetButton).getActionCommand());
            }
          }

          // With neither a command nor an enabled cancel button, closing the window does nothing
          // and the dialog stays open; every controller is cast to BaseFormController.
          if (closingEvent != null)
          {
            List forms = form.getControllers();
            for(int i = 0; i < forms.size(); i++)
            {
              ((BaseFormController)forms.get(i)).actionPerformed(closingEvent);
            }
          }
        }
      });
      return true;
    }
    return false;
  }

  public boolean shutdown()
  {
    if (super.shutdown())
    {
      // Only a form the dialog created is disposed here.
      if (disposeForm && form != null)
        formManager.dispose(form);
      return true;
    }
    return false;
  }

  public void setForm(IForm form)
  {
    // The supplied form stays the caller's to dispose.
    disposeForm = false;
    doSetForm(form);
  }

  public IForm getForm()
  {
    return this.form;
  }

  protected void doSetForm(IForm form)
  {
    this.form = form;
    // Names must be collected before close listeners are attached, since those listeners look
    // components up by name.
    extractNamedComponents();
    addCloseButtonListeners();
    getContentPane().add(form.getComponent());
  }

  public void dispose()
  {
    if (disposeForm && form != null)
    {
      formManager.dispose(form);
    }
    super.dispose();
  }

  protected void addCloseButtonListeners()
  {
    Object component = null;
    // Only components whose names are in CLOSE_BUTTONS and that are JButtons get the close
    // listener.
    Iterator keys = CollectionUtils.intersection(namedComponents.keySet(), CLOSE_BUTTONS).iterator();
    while(keys.hasNext())
    {
      component = namedComponents.get(keys.next());
      if (component instanceof JButton)
      {
        ((JButton)component).addActionListener(closeButtonActionListener);
      }
    }
  }


  protected void extractNamedComponents()
  {
    List views = form.getViews();
    IFormView view = null;
    for(Iterator it = views.iterator(); it.hasNext(); )
    {
      view = (IFormView)it.next();
      // A later view's component replaces an earlier one with the same name.
      namedComponents.putAll(view.getComponents());
    }
  }

  public String getClosingButtonName()
  {
    return this.closingButtonName;
  }

  public void setClosingButtonName(String closingButtonName)
  {
    this.closingButtonName = closingButtonName;
  }


  /**
   * Sets close button list.  May be overridden in subclasses
   */
  protected void setCloseButtonList()
  {

  }

  /**
   * Hook for creating the close buttons' action listener.  May be overridden in subclasses
   */
  protected void createActionListener()
  {

  }

  /**
   * Initialised before any constructor body runs, so the listener exists when doSetForm attaches
   * it.
   */
  protected ActionListener closeButtonActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent event)
    {
      processCloseButtonActionPerformed(event);
    }
  };

  /**
   * Process action event from pressing close button
   * @param event ActionEvent
   */
  protected void processCloseButtonActionPerformed(ActionEvent event)
  {
    // The source must be a JComponent; hiding rather than disposing keeps closingButtonName and
    // the form readable after a modal show returns.
    this.closingButtonName = ((JComponent)event.getSource()).getName();
    hide();
  }
}
