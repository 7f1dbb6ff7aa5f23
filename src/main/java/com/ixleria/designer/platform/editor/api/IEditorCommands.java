/*
 * Declares editor commands as interface methods, each tied by @CommandId to one of the string ids
 * defined here. Each @InputNames list follows the parameters in declaration order, and the
 * "editor" output of the open commands matches the "editor" input that close and focus take.
 */
package com.ixleria.designer.platform.editor.api;

import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;

import java.awt.event.MouseEvent;

public interface IEditorCommands {

  public static final String DEFAULT_OPEN_EDITOR =
    "editor.defaultOpenEditor";
    
  public static final String OPEN_EDITOR =
    "editor.openEditor";
    
  public static final String CLOSE_EDITOR =
    "editor.closeEditor";

 public static final String FOCUS_EDITOR =
   "editor.focusEditor";

 public static final String OPEN_AND_FOCUS_EDITOR =
   "editor.openAndFocusEditor";

  /**
   * Opens an editor for the subject using the given panel id and editor type id, with the source
   * and mouse event passed along as inputs.
   */
  @CommandId(id=OPEN_EDITOR)
  @InputNames(names={
    "subject", 
    "editorPanelId", 
    "editorTypeId", 
    "source", 
    "mouseEvent"
  })
  @OutputNames(names={
    "editor"
  })
  public IEditor openEditor(Object subject, String editorPanelId, String editorTypeId, Object source, MouseEvent mouseEvent);
    
  /**
   * Takes the editor to close as the single input "editor".
   */
  @CommandId(id=CLOSE_EDITOR)
  @InputNames(names={
    "editor"
  })
  public void closeEditor(IEditor editor);
  @CommandId(id=FOCUS_EDITOR)
  @InputNames(names={
    "editor"
  })
  public void focusEditor(IEditor editor);
  /**
   * Takes the same five inputs as openEditor and returns the editor under the same output name.
   */
  @CommandId(id=OPEN_AND_FOCUS_EDITOR)
  @InputNames(names={
    "subject", 
    "editorPanelId", 
    "editorTypeId", 
    "source", 
    "mouseEvent"
  })
  @OutputNames(names={
    "editor"
  })
  public IEditor openAndFocusEditor(
    Object subject, 
    String editorPanelId, // the id of the workspace tab panel on which to open the editor
    String editorTypeId,  // the id of the editor type
    Object source, 
    MouseEvent mouseEvent
  );
}
