/*
 * Describes an entity type: its id, name, provider, version and decorator as string accessors, the
 * names of the stereotypes it carries, and its declared properties. It is also stereotyped and
 * contextual through the interfaces it extends.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.IStereotyped;
import com.ixleria.naming.IContextual;

import java.util.List;

public interface IEntityType extends IStereotyped, IContextual {

    public String getTypeId();

    public void setTypeId(String typeId);

    public String getTypeName();

    public void setTypeName(String typeName);

    public String getProvider();

    public void setProvider(String provider);

    public String getVersion();

    public void setVersion(String version);

    public String getDecorator();

    public void setDecorator(String decorator);

    public List getStereotypes();

    public void addStereotype(String stereotypeName);

    /**
     * Stereotypes are added and tested by name alone.
     */
    public boolean isStereotype(String stereotypeName);

    /**
     * Declares a property by name, key, type and default value, all as strings, as
     * IEntityStereotype does.
     */
    public void addProperty(String name, String key, String type, String defaultValue);

    public List getProperties();

    public void addProperties(List properties);

}
