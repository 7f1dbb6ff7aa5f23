/*
 * Uses the same existing-entity decoding as EntityReferenceCodec, but applies only properties and
 * the type id.
 */
package com.ixleria.designer.platform.model.impl;

public class PropertiesOnlyEntityCodec extends EntityReferenceCodec {
      
   public PropertiesOnlyEntityCodec() {
      super();
      readAttributes = false;
      readRelationships = false;
      readProperties = true;
   }
}
