// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a plug-in's probing modules by name; a module that needs the core gets the plug-in's.
 */
public class ModuleManager {
	private final Plugin plugin;
	private final Map<String, Object> modules = new HashMap<>();

	public ModuleManager(Plugin plugin) {
		this.plugin = plugin;
	}

	public void add(String category, Object module, String name) {
		if (module instanceof CoreReferenceRequired) {
			((CoreReferenceRequired) module).setCoreReference(plugin.getCoreReference());
		}
		modules.put(name, module);
	}

	public Object get(String name) {
		return modules.get(name);
	}
}
