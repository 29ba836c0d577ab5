// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.module;

/**
 * Base of a plug-in: its identity, its core reference and the managers of its probing modules.
 */
public abstract class Plugin {
	protected final ModuleManager sensorManager = new ModuleManager(this);
	protected final ModuleManager counterManager = new ModuleManager(this);
	private String pluginName;
	private ICoreModule coreReference;

	public Plugin() {
	}

	public Plugin(String name, String description, String swf, String localeSwf, String png, String smallPng,
			ICoreModule coreReference) {
		this.pluginName = name;
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	public String getPluginName() {
		return pluginName;
	}

	public abstract String getDeviceClass();

	public abstract String getDeviceType();

	public abstract String getJarFile();

	public abstract Plugin discoverDevice(String ipAddress);

	public abstract void initializeSensors();

	public abstract void initializeCounters();

	public abstract void initializeSchema();
}
