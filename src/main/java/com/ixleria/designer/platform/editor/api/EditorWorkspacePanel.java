/*
 * Shows editors as tabs of a workspace tab panel. add wraps each editor's container in a panel and
 * records the editor and its wrapper in two inverse maps. The wrapper holds a scroll pane with
 * wheel handling when the editor is scrollable, and otherwise a grid bag that fills the space. The
 * wrapper becomes the tab component. A tab listener installed by initTabs switches editors active
 * and inactive as tabs are selected, removeTab drops both mappings and closes the editor, and
 * propertyChange copies an editor's title and icon onto its tab. shutdown disposes every mapped
 * editor through the editor manager and clears the maps.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.bindings.UIBindings;
import com.ixleria.ui.tabs.ITabContainer;
import com.ixleria.ui.tabs.ITabListener;
import com.ixleria.workspace.window.api.WorkspaceTabPanel;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class EditorWorkspacePanel extends WorkspaceTabPanel
                                  implements PropertyChangeListener {
 
  /**
   * Maps each editor to its wrapper panel. It is always changed together with componentsToEditors
   * so that each map is the inverse of the other: add puts into both, and removeTab and shutdown
   * remove from both.
   */
  protected HashMap componentsToEditors = new HashMap();
  protected HashMap editorsToComponents = new HashMap();
  
  protected ICommandManager commandManager = null;

  protected IResourceManager resourceManager = null;

  /** 
   * Flag set to indicate whether this editor workspace panel
   * should register as a property change listener with 
   * it's contained editors and  update tab properties when
   * those editors change their properties.
   */
  protected boolean updateProperties = true;
  
  /**
   * Created and registered in initTabs and unregistered in shutdown, so shutdown removes the same
   * instance only if initTabs has run.
   */
  protected ITabListener activateEditorTabListener = null;

  public EditorWorkspacePanel() {
    super();
    // Both managers are fetched from Lookup by interface name once, when the panel is constructed.
    commandManager = 
      (ICommandManager) 
      Lookup.get(
        ICommandManager.class.getName()
      );
    resourceManager = 
      (IResourceManager) 
      Lookup.get(
        IResourceManager.class.getName()
      );

    // With this flag set, add passes each editor's icon to its tab; otherwise tabs get no icon.
    showTabIcons = true;
  }
  
  public boolean shutdown() {
    // Editors are released only if the superclass shutdown succeeds; otherwise nothing is disposed
    // and false is returned.
    if (super.shutdown()) {
      // Disposal works on a snapshot list of the editors, and both maps are cleared only after
      // every editor in it has been disposed.
      List editors = new ArrayList(editorsToComponents.keySet());
      IEditorManager editorManager = (IEditorManager)
         Lookup.get(IEditorManager.class.getName());
      for (int i = 0; i < editors.size(); i++) {
        editorManager.dispose((IEditor) editors.get(i));
      }

      componentsToEditors.clear();
      editorsToComponents.clear();

      removeTabListener(activateEditorTabListener);
      
      return true;
    }
      
    return false;
  }

  protected void initTabs() {
    super.initTabs();
    activateEditorTabListener = createActivateEditorTabListener();
    addTabListener(activateEditorTabListener);
  }
  
  public ITabListener createActivateEditorTabListener() {
    return new ITabListener() {
      // Last component this listener activated. It is compared by identity, so reselecting the
      // current tab neither deactivates nor reactivates its editor.
      protected Component activeComponent = null;
      
      public void tabAdded(
        ITabContainer tc, int tabIndex, Component component
      ) {
        // nothing to do here
      }
      
      public void tabRemoved(
        ITabContainer tc, int tabIndex, Component component
      ) {
        IEditorManager editorManager = (IEditorManager)
          Lookup.get(IEditorManager.class.getName());
          
        // Only tabs whose component maps to an editor go through removeTab, which detaches the
        // listener, drops both mappings and closes the editor.
        IEditor editor = getEditor(component);
        
        if (editor != null) {
          removeTab(component);
        }
      }

      public void tabSelected(
        ITabContainer tc, int tabIndex, Component component
      ) {
        // The previously selected editor is switched off before the newly selected one is switched
        // on.
        if (activeComponent != component) {
          if (activeComponent != null) {
            deactivateComponent(activeComponent);
          }

          activeComponent = component;

          activateComponent(activeComponent);
        }
      }
    };
  }
  
  protected void deactivateComponent(Component component) {
    if (log.isTraceEnabled()) {
      log.trace("deactivateComponent(" + component + ")");
    }

    // Components without a mapped editor, such as tabs not added through add, are ignored here and
    // in activateComponent.
    IEditor editor = (IEditor) componentsToEditors.get(component);
    if (editor != null) {
      editor.setActive(false);
    }
  }

  protected void activateComponent(Component component) {
    if (log.isTraceEnabled()) {
      log.trace("activateComponent(" + component + ")");
    }
    
    IEditor editor = (IEditor) componentsToEditors.get(component);
    if (editor != null) {
      editor.setActive(true);
    }
  }

  /**
   * Gets the component used as a wrapper around
   * the contents of an editor.
   */
  public Component getComponent(IEditor editor) {
    return (Component) editorsToComponents.get(editor);
  }
  
  /**
   * Gets the editor with the indicated component
   * wrapped by the editor.
   */
  public IEditor getEditor(Component component) {
    return (IEditor) componentsToEditors.get(component);
  }

  /**
   * Returns a new list, so callers can change it without touching the maps. Its order follows the
   * hash map, not the tab order.
   */
  public List getEditors() {
    List editors = new ArrayList();
    editors.addAll(editorsToComponents.keySet());
    return editors;
  }

  public void add(IEditor editor) {
    // Uses the editor's own container as the tab content.
    add(editor, editor.getContainer());
  }

  public void add(
    final IEditor editor, final Container container
  ) {
    // Adding an editor starts the panel on demand if it has not been started yet.
    if (!_started) {
      startup();
    }
    
    Component component = null;
    if (editor != null && container != null) {
      // An editor that is already present is ignored, so adding it twice never creates a second
      // tab.
      if (!editorsToComponents.containsKey(editor)) {
        JPanel panel = new JPanel() {
          public void setBounds(int x, int y, int w, int h) {
            int oldWidth = getWidth();
            
            super.setBounds(x, y, w, h);
            // The container's preferred width tracks the wrapper only for JPanel containers and
            // only when the width really changes. Because the wrapper starts at width 0, the first
            // sizing is skipped unless the container's minimum width is 0.
            if (oldWidth != w &&
                container instanceof JPanel &&
                oldWidth >= ((JPanel) container).getMinimumSize().width) {
              // Let the container's preferred width follow the
              // width of this wrapper panel.
              Dimension minSize = ((JPanel) container).getPreferredSize();
              // Keeps a 20 pixel margin. For example, a wrapper resized from 400 to 600 wide gives
              // the container a preferred width of 580, after which validate lays it out again.
              minSize.width = w - 20;
              ((JPanel) container).setPreferredSize(minSize);
              ((JPanel) container).validate();
            }
          }
        };
        panel.setName("editor panel wrapper:" + container.getName());

        // The wrapper itself never takes focus from requests or traversal. If it does gain focus,
        // the listener below passes focus on to the container when the container is focusable.
        panel.setRequestFocusEnabled(false);
        panel.setFocusable(false);

        // Add a focus listener to the editor container panels in
        // the event that the parent panel receives the focus.
        // In this event, we shift focus to the panel containing
        // the editor.
        panel.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent e) {
            if (container != null && container.isFocusable()) {
              BasicFocusUtils.findFocus(container);
            }
          }

          public void focusLost(FocusEvent e) {
            // do nothing
          }
        });
      
        if (editor.isScrollable()) {
          panel.setLayout(new BorderLayout());

          final JScrollPane pane = new JScrollPane(container);

          // increment scroll speed
          pane.getHorizontalScrollBar().setUnitIncrement(25);
          // With 25 here, a unit wheel scroll with a scroll amount of 3 moves the bar by 75.
          pane.getVerticalScrollBar().setUnitIncrement(25);
          
          // Turns wheel motion into scroll bar moves. It prefers the vertical bar and falls back
          // to the horizontal one when the vertical bar is missing or hidden. Events with a scroll
          // amount of 0 do nothing.
          MouseWheelListener focusListener =
            new MouseWheelListener() {
              public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.getScrollAmount() != 0) {
                  JScrollBar scrollBar = pane.getVerticalScrollBar();
                  if (scrollBar == null || !scrollBar.isVisible()) {
                    scrollBar = pane.getHorizontalScrollBar();
                    if (scrollBar == null || !scrollBar.isVisible()) {
                      // both scrollbars are not valid, so we can't simulate 
                      // the mouse wheel rotation; just ignore the mouse wheel
                      return;
                    }
                  }

                  int direction;
                  // Only the sign of the rotation is used here; the number of units comes from
                  // getScrollAmount.
                  if (e.getWheelRotation() < 0) {
                    direction = -1;
                  } else {
                    direction = 1;
                  }

                  // A unit scroll moves by the scroll amount times the unit increment, and a block
                  // scroll moves by one block increment. Any other scroll type is ignored.
                  int scrollType = e.getScrollType();
                  if (scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    scrollUnits(scrollBar, direction, e.getScrollAmount());
                  } else if (scrollType == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
                    scrollBlock(scrollBar, direction);
                  }
                }
              }
            };
          UIBindings.bindListeners(
            container, focusListener
           );
            
          pane.setBorder(null);
          
          // set the background of the scroll pane viewport
          // to the background color of the container; this
          // makes it so that the viewport doesn't show the
          // default background color when the container is
          // resized
          pane.getViewport().setBackground(
            container.getBackground()
          );

          panel.add(pane, BorderLayout.CENTER);
        } else {
          // With weights of 1 and fill BOTH in the single cell, a non-scrollable container
          // stretches to fill the whole wrapper.
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.weightx = 1.0;
          gridBagConstraints.weighty = 1.0;
          gridBagConstraints.gridheight = 1;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.fill = GridBagConstraints.BOTH;
          
          GridBagLayout gridBagLayout = new GridBagLayout();
          gridBagLayout.setConstraints(container, gridBagConstraints);

          panel.setLayout(gridBagLayout);
          panel.add(container);
        }
        
        // The wrapper, not the editor's container, is both the tab component and the map key, so
        // tab events must be looked up by wrapper.
        editorsToComponents.put(editor, panel);
        componentsToEditors.put(panel, editor);
        
        // Update tab properties when editor properties change.
        if (updateProperties) {
          // The flag is read only here, so changing it later affects only editors added
          // afterwards.
          editor.addPropertyChangeListener(this);
        }
        if (showTabIcons) {
          addTab(
            getEditorTitle(editor), 
            editor.getIcon(), 
            panel);
        } else {
          addTab(
            getEditorTitle(editor), 
            null, 
            panel);
        }
      }
    } else {
      // If either argument is null, nothing is added and only these warnings are logged.
      log.warn("Can not add null editor.");
      log.warn("  editor    = " + editor);
      log.warn("  component = " + container);
    }
  }
  
  protected String getEditorTitle(IEditor editor) {
    String title = null;
    if (editor != null) {
      title = editor.getTitle();
    }
    if (title == null) {
      // A missing title becomes the literal text "null", so addTab always gets a string.
      title = "null";
    }
    return title;
  }
  
  static void scrollUnits(JScrollBar bar, int direction, int scrollAmount) {
    int unitsIncrement;
    if (direction > 0) {
      // For direction 1, scroll amount 3 and unit increment 25 this gives 75. For direction -1 the
      // sign is flipped to give -75.
      unitsIncrement = (scrollAmount * bar.getUnitIncrement(direction));
    } else {
      unitsIncrement = (scrollAmount * -bar.getUnitIncrement(direction));
    }
    int value = bar.getValue();
    // If the sum wraps past the int range, the sign checks below clamp the result to the bar's
    // maximum or minimum.
    int newValue = value + unitsIncrement;
    // clamp on integer overflow
    if (unitsIncrement > 0 && newValue < value) {
      newValue = bar.getMaximum();
    } else if (unitsIncrement < 0 && newValue > value) {
      newValue = bar.getMinimum();
    }

    bar.setValue(newValue); 
  }
  
  static void scrollBlock(JScrollBar bar, int direction) {
    int value = bar.getValue();
    int blockIncrement = bar.getBlockIncrement(direction);
    // Moves by exactly one block increment, signed by direction. For example, value 100 with block
    // increment 40 and direction -1 gives 60.
    bar.setValue(value + blockIncrement * ((direction > 0) ? 1 : -1));
  }

  public void setSelectedEditor(IEditor selectedEditor) {
    // Nothing happens when there are no tabs. An editor without a wrapper passes null, and any
    // exception from the selection is only logged as a warning.
    if (getTabCount() > 0) {
      try {
        setSelectedComponent(
          (Component) editorsToComponents.get(selectedEditor)
        );
      } catch (Exception e) {
        LogUtils.warn("Editor component not contained in panel");
      }
    }
  }
  
  public void remove(IEditor editor) {
    Component component = 
      (Component) editorsToComponents.get(editor);
    if (component != null) {
      remove(component);
    }
  }
  
  public void removeTab(Component component) {
    // The editor is looked up before the tab goes away. After removal, the listener is detached,
    // both mappings are dropped and the editor is closed, with a CommandException logged rather
    // than thrown.
    Object object = componentsToEditors.get(component);
    super.removeTab(component);
    
    if (object != null && object instanceof IEditor) {
      IEditor editor = (IEditor) object;
      
      editor.removePropertyChangeListener(this);

      editorsToComponents.remove(editor);
      componentsToEditors.remove(component);
   
      try {
        EM.EM.closeEditor(editor);
      } catch (CommandException e) {
        e.logException();
      }
    }
  }
  
  /**
   * Events from sources that are not editors are ignored.
   */
  public void propertyChange(PropertyChangeEvent event) {
    // if the source of this event is a contained editor,
    // then update the title and icon of that editor's tab.
    if (event.getSource() instanceof IEditor) {
      IEditor editor = (IEditor) event.getSource();
      Component component = 
        (Component) editorsToComponents.get(editor);
      int index = EditorWorkspacePanel.this.getComponentIndex(component);
      // Only an index within the current tab range is updated; otherwise the title and icon are
      // left alone.
      if (index >= 0 && index < getTabCount()) {
        setTitleAt(index, editor.getTitle());
        setIconAt(index, editor.getIcon());
      }
    }
  }
  
  /**
   * @return The <code>updateProperties</code> flag
   */
  public boolean isUpdateProperties() {
    return updateProperties;
  }

  /**
   * @param updateProperties Flag whether the editor workspace tab 
   *        panel should update tab properties when contained
   *        editors change their properties
   */
  public void setUpdateProperties(boolean updateProperties) {
    this.updateProperties = updateProperties;
  }
}
