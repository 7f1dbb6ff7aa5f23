package com.ixleria.core.module.impl;

import com.ixleria.core.module.api.IModule;

/**
 * The module manager's state of a registered module: the module instance and how far it has come.
 */
public class ModuleRuntime {

	protected IModule module = null;

	/** Whether the module has been initialised (a packaged module is, by whoever created it). */
	protected boolean initialized = false;

	/** Whether the module is being loaded, which stops cycles of required modules. */
	protected boolean loading = false;

	protected boolean loaded = false;

	public ModuleRuntime(IModule module) {
		this.module = module;
	}

	public IModule getModule() {
		return module;
	}
}
