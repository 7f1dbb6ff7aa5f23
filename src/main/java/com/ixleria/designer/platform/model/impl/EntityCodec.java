/*
 * Converts model entities to and from an XML entity element. Identity and version data go in
 * attributes, followed by optional child elements that wrap the encoder's output for the property
 * map and for the one-to-one, list and map relationship maps. On decoding, toObject creates the
 * instance and registers it with the decoder, then decodeEntity fills it in. The readAttributes,
 * readProperties and readRelationships flags choose which parts are applied, and subclasses flip
 * them to decode into entities that already exist. The propertyNameMap, loaded from a properties
 * file, renames type ids and map keys only on the way in; encoding never renames.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.xmlcodec.impl.Codec;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.io.StreamLocator;
import com.ixleria.xml.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class EntityCodec extends Codec {

   public static String ENTITY_TAG = "entity";
   public static String TYPE_ID_ATTR = "typeId";
   public static String OID_ATTR = "oid";
   public static String PROJECT_OID_ATTR = "projectOid";
   public static String VERSION_ATTR = "version";
   public static String TIMESTAMP_ATTR = "timestamp";
   public static String PROPERTIES_TAG = "properties";
   public static String RELATED_ENTITIES_TAG = "relatedEntities";
   public static String RELATED_ENTITIES_LISTS_TAG = "relatedEntitiesLists";
   public static String RELATED_ENTITIES_MAPS_TAG = "relatedEntitiesMaps";

   /**
    * Entities of exactly this class are written without a className attribute and are decoded back
    * as a plain ModelEntity.
    */
   public static Class DEFAULT_ENTITY_CLASS = ModelEntity.class;
   public static String DEFAULT_ENTITY_CLASS_NAME = DEFAULT_ENTITY_CLASS.getName();

   /**
    * These switches control decoding only; the type id is applied whatever they are set to.
    */
   protected boolean readAttributes = true;
   protected boolean readProperties = true;
   protected boolean readRelationships = true;
   
   /**
    * One table serves both type-id renames and key renames in properties and relationship maps,
    * each entry read as oldName=newName.
    */
   protected Properties propertyNameMap = new Properties();
   
   public static Log log = LogFactory.getLog("com.ixleria.designer.platform.model.api.CodecEntity");

   public Element toXml( Object pojo, XmlEncoder encoder) {
   
      return encodeEntity( pojo, encoder);
   }

   protected Element encodeEntity( Object pojo, XmlEncoder encoder) {
               
      IModelEntity entity = (IModelEntity)pojo;
      Element xml = encoder.getDocument().createElement( ENTITY_TAG);
   
      // If its the default Entity class no actual classname is needed
      if (entity.getClass() != DEFAULT_ENTITY_CLASS) {
         xml.setAttribute( "className", encoder.encodeClassName( entity.getClass().getName()));
      }
   
      encodeAttributes( xml, entity, encoder);
      encodeProperties( xml, entity, encoder);
      encodeRelationships( xml, entity, encoder);

      return xml;
   }
   
   protected void encodeAttributes( Element element, IModelEntity entity, XmlEncoder encoder) {
   
      String temp = null;
   
      // Type
      temp = entity.getTypeId();
      // Null values are left out rather than written. decodeAttributes reads a missing attribute
      // as absent and leaves the entity's value untouched.
      if ( temp != null) {
         element.setAttribute( TYPE_ID_ATTR, temp);
      }
   
      // OID
      temp = entity.getOid();
      if ( temp != null) {
         element.setAttribute( OID_ATTR, temp);
      }
   
      // Project OID
      temp = entity.getProjectOid();
      if ( temp != null) {
         element.setAttribute( PROJECT_OID_ATTR, temp);
      }
   
      // Version
      temp = entity.getVersion();
      if ( temp != null) {
         element.setAttribute( VERSION_ATTR, temp);
      }
      
      // Timestamp
      element.setAttribute( TIMESTAMP_ATTR, new Long( entity.getTimeStamp()) + "");
   }
   
   protected void encodeProperties( Element xml, IModelEntity entity, XmlEncoder encoder) {
      
      Element subElement = null;
      Element propList = null;
      
      Map properties = entity.getProperties();

      // Properties
      if ((properties != null) && (properties.size() > 0)) {
         subElement = xml.getOwnerDocument().createElement( PROPERTIES_TAG);
         propList = encoder.toXml( properties);
         subElement.appendChild( propList);
         xml.appendChild( subElement);
      }
   }
   
   protected void encodeRelationships( Element xml, IModelEntity entity, XmlEncoder encoder) {
      
      Element subElement = null;
      Element propList = null;

      Map relationships = entity.getRelationshipsOneToOne();
      
      // One To One Relationships
      if ((relationships != null) && (relationships.size() > 0)) {
         subElement = xml.getOwnerDocument().createElement( RELATED_ENTITIES_TAG);
         propList = encoder.toXml( relationships);
         subElement.appendChild( propList);
         xml.appendChild( subElement);
      }
      
      // List Relationships
      relationships = entity.getRelationshipsList(); 
      if ((relationships != null) && (relationships.size() > 0)) {
         subElement = xml.getOwnerDocument().createElement( RELATED_ENTITIES_LISTS_TAG);
         propList = encoder.toXml( relationships);
         subElement.appendChild( propList);
         xml.appendChild( subElement);
      }
      
      // Map Relationships
      relationships = entity.getRelationshipsMap();
      if ((relationships != null) && (relationships.size() > 0)) {
         subElement = xml.getOwnerDocument().createElement( RELATED_ENTITIES_MAPS_TAG);
         propList = encoder.toXml( relationships);
         subElement.appendChild( propList);
         xml.appendChild( subElement);
      }
   }

   public Object toObject( Element xml, XmlDecoder decoder) throws ClassNotFoundException, IllegalAccessException, InstantiationException {

      ModelEntity entity = null;
   
      // A className attribute names the class to instantiate through the decoder. It must be
      // ModelEntity or a subclass, or the cast fails.
      if ( !"".equals( getAttribute( "className", xml))) {
         entity = (ModelEntity) decoder.getInstance( getAttribute( "className", xml));
      } else {
         entity = new ModelEntity();
      }
   
      // The entity is registered under the element's id before its contents are decoded, so the
      // decoder already holds it while the nested maps are processed.
      decoder.addDecodedObject( xml.getAttribute( "id"), entity);
   
      return decodeEntity( entity, xml, decoder);
   }

   protected ModelEntity decodeEntity( ModelEntity entity, Element element, XmlDecoder decoder) throws ClassNotFoundException, IllegalAccessException, InstantiationException {

      // Type
      String typeId = element.getAttribute(TYPE_ID_ATTR);
      // Example: with propertyNameMap holding OldType=NewType, a typeId of OldType is stored as
      // NewType. An id that is unmapped, or mapped to an empty value, is kept as it is.
      if (!"".equals(typeId)) {
         String newTypeId = (String)propertyNameMap.get(typeId);
         if (newTypeId != null && !"".equals(newTypeId)) {
            typeId = newTypeId;
         }
         entity.setTypeId(typeId);
      }
   
      // Properties
      if ( readProperties) {
         decodeProperties( entity, element, decoder);
      }
   
      // Attributes, after the properties: setProperties marks the entity changed, which would
      // replace the decoded timestamp with the current time
      if ( readAttributes) {
         decodeAttributes( entity, element, decoder);
      }
   
      // Relationships
      if ( readRelationships) {
         decodeRelationships( entity, element, decoder);
      }

      return entity;
   }
   
   protected void decodeAttributes( ModelEntity entity, Element element, XmlDecoder decoder) {
      
      String temp = null;
   
      // Entity OID
      temp = element.getAttribute( OID_ATTR);
      // An absent or empty attribute leaves the entity's current value in place.
      if ( !"".equals( temp)) {
         entity.setOid( temp);        
      }
      
      // Project OID
      temp = element.getAttribute( PROJECT_OID_ATTR);
      if ( !"".equals( temp)) {
         entity.setProjectOid( temp);        
      }
   
      // Version
      temp = element.getAttribute( VERSION_ATTR);
      if ( !"".equals( temp)) {
         entity.setVersion( temp);        
      }
      
      // TimeStamp
      temp = element.getAttribute( TIMESTAMP_ATTR);
      if ( !"".equals( temp)) {
         // A non-numeric timestamp makes the Long constructor throw NumberFormatException, which
         // escapes decodeEntity.
         entity.setTimeStamp( new Long( temp).longValue());        
      }
   }
   
   protected void decodeProperties( ModelEntity entity, Element element, XmlDecoder decoder) {
      
      Map map = null;
      
      // The first child element under properties is decoded by the decoder and must yield a Map.
      // Its keys are renamed in place before it replaces the entity's properties.
      Element targetElement = XmlUtils.getImmediateElementByTag(element, PROPERTIES_TAG);
      if( targetElement != null) {
         map = (Map) decoder.toObject( XmlUtils.getFirstChildElement(targetElement));
         remapNames(propertyNameMap, map);
         entity.setProperties(map);
      }
   }
   
   protected void decodeRelationships( ModelEntity entity, Element element, XmlDecoder decoder) {

      Map map = null;
      
      // All three relationship kinds are handled alike: decode the wrapped Map, rename its keys
      // with the same table used for properties, then replace that kind on the entity.
      Element targetElement = XmlUtils.getImmediateElementByTag( element, RELATED_ENTITIES_TAG);
      if ( targetElement != null) {
         map = (Map) decoder.toObject( XmlUtils.getFirstChildElement(targetElement));
         remapNames(propertyNameMap, map);
         entity.setRelationshipsOneToOne( map);
      }
      
      targetElement = XmlUtils.getImmediateElementByTag( element, RELATED_ENTITIES_LISTS_TAG);
      if ( targetElement != null) {
         map = (Map) decoder.toObject( XmlUtils.getFirstChildElement(targetElement));
         remapNames(propertyNameMap, map);
         entity.setRelationshipsList( map);
      }
      
      targetElement = XmlUtils.getImmediateElementByTag( element, RELATED_ENTITIES_MAPS_TAG);
      if ( targetElement != null) {
         map = (Map) decoder.toObject( XmlUtils.getFirstChildElement(targetElement));
         remapNames(propertyNameMap, map);
         entity.setRelationshipsMap( map);
      }
   }
   
   protected void remapNames(Map propertyNameMap, Map propertyMap) {
      // The map is edited in place, and only keys found in both maps move. With a name map {a=b}
      // and properties {a=1, c=2} the result is {b=1, c=2}; an existing b would be overwritten by
      // a's value.
      if (propertyNameMap == null || propertyMap == null) return;

      Object oldName = null;
      Object newName = null;
      Object value = null;
      
      Set keys = propertyNameMap.keySet();
      for (Iterator iter = keys.iterator(); iter.hasNext();) {
         oldName = iter.next();
         if (propertyMap.containsKey(oldName)) {
            newName = propertyNameMap.get(oldName);
            value = propertyMap.get(oldName);
            
            propertyMap.remove(oldName);
            propertyMap.put(newName, value);
            if (log.isTraceEnabled()) {
               log.trace("toObject()");
               log.trace("  - remapping:" + oldName + " to:" + newName);
            }
         }
      }
   }

   /**
    * Entries are added to the existing table without clearing it first. Calling this twice merges
    * both files, and the later file wins on duplicate keys.
    */
   public void setPropertyNameMapFile(String propNameMapFile) {
       InputStream propFileStream = null;
       // Any failure to find or read the file is logged and swallowed, and the table keeps
       // whatever entries it already held.
       try {
           propFileStream = StreamLocator.findStream(propNameMapFile, this);
           propertyNameMap.load(propFileStream);
       } catch (Exception e) {
           log.error("Error loading property name map file: \"" + propNameMapFile + "\"");
           e.printStackTrace();
       } finally {
           if (propFileStream != null) {
               try {
                   propFileStream.close();
               } catch (IOException e) {
                   log.error("Error closing property name map file: \"" + propNameMapFile + "\"");
               }
           }
       }
   }

   /**
    * Returns the live table, not a copy, so changes made through it affect later decoding by this
    * codec.
    */
   public Map getPropertyNameMap() {
      return propertyNameMap;
   }
}
