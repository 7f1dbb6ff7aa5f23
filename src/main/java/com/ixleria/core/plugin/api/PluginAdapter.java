package com.ixleria.core.plugin.api;

/**
 * Listener in which every callback does nothing, so subclasses override only the ones they need.
 */
public class PluginAdapter implements IPluginListener{

/**
 * These overrides declare no VetoException, so a subclass override cannot throw it either.
 */
public void pluginHostWillBeRegistered(String hostId,IPluginHost pluginHost)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginHostHasBeenRegistered(String hostId,IPluginHost pluginHost)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginHostWillBeUnregistered(String hostId,IPluginHost pluginHost)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginHostHasBeenUnregistered(String hostId,IPluginHost pluginHost)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginProviderWillBeRegistered(IPluginProvider pluginProvider)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginProviderHasBeenRegistered(IPluginProvider pluginProvider)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginProviderWillBeUnregistered(IPluginProvider pluginProvider)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginProviderHasBeenUnregistered(IPluginProvider pluginProvider)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginWillBeAdded(Plugin plugin)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginHasBeenAdded(Plugin plugin)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginWillBeRemoved(Plugin plugin)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

public void pluginHasBeenRemoved(Plugin plugin)
  {
  //this method is empty because it is part of an adaptor class
  // and should be overriden by the user
  }

}
