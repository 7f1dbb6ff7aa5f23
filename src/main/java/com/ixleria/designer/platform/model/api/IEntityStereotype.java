/*
 * Describes a stereotype by type id, name, description, parent, provider and version, each a
 * string with a getter and setter. It also holds a list of property declarations, added one at a
 * time or appended in bulk.
 */
package com.ixleria.designer.platform.model.api;

import java.util.List;

public interface IEntityStereotype {

    public String getTypeId();

    public void setTypeId(String typeId);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public String getParent();

    public void setParent(String parent);

    public String getProvider();

    public void setProvider(String provider);

    public String getVersion();

    public void setVersion(String version);

    /**
     * Each property is given as four strings: name, key, type and default value.
     */
    public void addProperty(String name, String key, String type, String defaultValue);

    public List getProperties();

    public void addProperties(List properties);

}
