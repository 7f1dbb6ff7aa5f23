/*
 * Keeps one relationship as a pair of a key and a parent entity id. Equality and hashing use both
 * fields, so two instances with the same pair act as one map or set key. toString looks up the
 * parent through the model manager to show a readable parent.
 */
package com.ixleria.designer.platform.model.api;

import java.util.Objects;

import com.ixleria.core.directory.Lookup;

public class Relationship 
{
  public String parentId;
  public String key;
  
  public Relationship() {};
  public Relationship(String key, String parentId)
  {
    this.key = key;
    this.parentId = parentId;
  }
  
  public boolean equals(Object obj)
  {
    try
    {
      if (!(obj instanceof Relationship))
        return(false);
      Relationship r = (Relationship)obj;
      
      // A null parentId or key matches only a null on the other side.
      return(Objects.equals(r.parentId, parentId) && Objects.equals(r.key, key));
    }
    catch (Exception x)
    { x.printStackTrace(); return(false); }
  }
  
  /**
   * Hashes the same two fields that equals compares, nulls included, so equal relationships always
   * hash alike.
   */
  public int hashCode()
  {
    return(Objects.hash(parentId, key));
  }
  
  public String getKey()
  {
    return(key);
  }
  
  public String getParentId()
  {
    return(parentId);
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  public void setParentId(String parentId)
  {
    this.parentId = parentId;
  }
  
  public String toString()
  {
    IModelManager modelManager =
      (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
    // If no entity is found for parentId, the parent part of the text stays empty. If the entity's
    // own text is null or empty, the raw id is shown instead.
    IModelEntity parent = modelManager.getEntity(parentId);
    String parentName = "";
    if (parent != null)
    {
      parentName = parent.toString();
      if (parentName == null || parentName.equals(""))
        parentName = parentId;
    }
      
    return("Relationship: parent=\"" + parentName + "\", key=\"" + key + "\"");
  }
}
