/*
 * Describes one plugin as a socket id, the plugin object and an optional provider, plus a group
 * id, a name and a description. Equality uses the socket id by value and the object and provider
 * by identity. The hash combines the socket id hash with the identity hash of the object.
 */
package com.ixleria.core.plugin.api;

public class Plugin {
    protected String socketId = null;
    protected Object pluginObject = null;
    protected IPluginProvider pluginProvider = null;
    protected String groupId = null;
    protected String name = null;
    protected String description = null;

    public Plugin(String socketId, Object pluginObject, IPluginProvider pluginProvider) {
        this.socketId = socketId;
        this.pluginObject = pluginObject;
        this.pluginProvider = pluginProvider;
    }

    /**
     * The provider stays null with this constructor.
     */
    public Plugin(String socketId, Object pluginObject) {
        this.socketId = socketId;
        this.pluginObject = pluginObject;
    }

    public Object getPluginObject() {
        return pluginObject;
    }

    public IPluginProvider getPluginProvider() {
        return pluginProvider;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setPluginObject(Object pluginObject) {
        this.pluginObject = pluginObject;
    }

    public void setPluginProvider(IPluginProvider pluginProvider) {
        this.pluginProvider = pluginProvider;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    /**
     * Equal socketIds and the identical pluginObject and pluginProvider. The group id, name and
     * description are ignored.
     */
    public boolean equals(Object object){
    	if (!(object instanceof Plugin)) return false;
    	// Two plugins built around distinct but equal objects are not equal, because the object
    	// and the provider are compared with ==.
    	return ((socketId==null ? ((Plugin)object).socketId==null : socketId.equals(((Plugin)object).socketId))&&
    					(pluginObject==((Plugin)object).pluginObject)&&
    					(pluginProvider==((Plugin)object).pluginProvider));
    }

    public int hashCode(){
    	// The provider is left out of the hash; plugins that are equal share the same socket id
    	// and object, so they still hash alike.
    	return (socketId==null ? 0 : socketId.hashCode())^System.identityHashCode(pluginObject);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        // Without a name the group id is returned, and this may also be null.
        if (name == null){
            return groupId;
        }
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
