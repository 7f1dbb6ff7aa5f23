package com.ixleria.designer.platform.editor.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.plugin.api.IPluginHost;

import java.util.List;

/**
 * Editor Manager interface. 
 * <p>
 * The editor manager is responsible for managing the editors.
 */
public interface IEditorManager 
  extends IEditorCommands, IConfigurableModule, IPluginHost {

  /**
   * Equal to IEditorManager.class.getName(), the key EditorWorkspacePanel passes to Lookup.get.
   */
  public static final String OID =
    "com.ixleria.designer.platform.editor.api.IEditorManager";
    
  public static final String ADD_EDITOR_TYPE_SOCKET_ID =
    "com.ixleria.designer.platform.editor.api.IEditorManager.addEditorType";

  public static final String ACTIVE_EDITOR = 
    "com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor";
    
  /**
   * Open an editor on the specified subject. This 
   * method will search for the most applicable editor,
   * create the editor, get it opened and ready to go, 
   * and return a reference to the editor object.
   * 
   * <p>
   * Important: if the selected editor is already open, then 
   * it should be activated -- if not, it should be
   * opened -- and if an editor cannot be opened
   * for the specified editable objects, then do nothing.
   * </p>
   * 
   * @return The opened editor.
   */
  public IEditor openEditor(Object target);  
  
  public IEditor openAndFocusEditor(Object target);

  public void setActiveEditor(IEditor editor);

  /**
   * Gets the list of currently opened editors.
   */
  public List getEditors();  
  
  /**
   * Registers an editor type so it can be found by getEditorType and getApplicableEditorTypeIds.
   */
  public void addEditorType(EditorType editorType);

  public void removeEditorType(EditorType editorType);

  /**
   * Finds and returns the specified editor; 
   * returns null if no editor is found.
   */
  public IEditor findEditor(String editorId);

  public IEditor getEditorFor(Object subject);

  public IEditor getEditorFor(Object subject, String editorPanelId);  
  
  public IEditor getEditorFor(Object subject, String editorPanelId, String typeId);  
  
  public IEditor getEditorByStereotype(Object subject, String stereotype);  
  
  public List getApplicableEditorTypeIds(Object subject);
  
  public EditorType getEditorType(String typeId);
  
  public IEditor getEditorFor(
    List objectIds, List stereotypes, Object inst);
    
  /**
   * Builds an editor id from subject, panel id and type id; the three methods below take an editor
   * id as input.
   */
  public String generateEditorOid(
    Object subject, String editorPanelId, String editorTypeId);
    
  public String getSubjectOidFromEditorOid(String editorOid);
  public String getEditorPanelIdFromEditorOid(String editorOid);
  public String getEditorTypeIdFromEditorOid(String editorOid);
  

  /**
   * EditorWorkspacePanel.shutdown calls this for every editor it still holds.
   */
  public void dispose(IEditor editor);
  
  
}
