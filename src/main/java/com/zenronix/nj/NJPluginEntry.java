package com.zenronix.nj;

/**
 * Pairs a service name with the plugin class name that serves it; both fields are public and
 * mutable.
 */
public class NJPluginEntry {
	
    public String serviceName;
    public String pluginClass;

    /**
     * @param service The service name
     * @param plugin The plugin class name
     */
    public NJPluginEntry(String service, String plugin) {
        this.serviceName = service;
        this.pluginClass = plugin;
    }
}
