/*
 * Lazily creates a fixed set of plugins under short names, in declaration order, and hands each
 * one the context the manager was built with. getPlugin() runs init() while nothing is registered,
 * and getService() wraps a plugin in a cached ServiceInvoker for calls by method name. Each public
 * instance method locks the single instance.
 */
package com.valretix.lib.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the SDK's plugins. init() creates each plugin through its static getInstance() and
 * hands it the application context once.
 */
public class ServiceManager {
	/**
	 * Pairs of a registry name and a class name; each class needs a public static no-argument
	 * getInstance() returning a BasePlugin.
	 */
	private static final String[][] PLUGINS = {
			{"ad", "com.valretix.android.ad.AdPlugin"},
			{"service", "com.valretix.android.service.ServicePlugin"}};
	private static ServiceManager instance;

	private final Context context;
	private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();
	private final HashMap<String, ServiceInvoker> invokers = new HashMap<String, ServiceInvoker>();

	private ServiceManager(Context context) {
		this.context = context;
	}

	public static synchronized ServiceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceManager(context);
		}
		return instance;
	}

	public synchronized void init() {
		for (String[] entry : PLUGINS) {
			// Skipping names already present means a repeated init() creates nothing new.
			if (!plugins.containsKey(entry[0])) {
				BasePlugin plugin = create(entry[1]);
				plugins.put(entry[0], plugin);
				plugin.initialize(context);
			}
		}
	}

	private static BasePlugin create(String className) {
		try {
			return (BasePlugin) Class.forName(className).getMethod("getInstance").invoke(null);
		} catch (ReflectiveOperationException e) {
			// A missing class or method becomes an unchecked error naming the class, and it stops
			// init() for the plugins after it.
			throw new IllegalStateException(className, e);
		}
	}

	public synchronized Object getPlugin(String name) {
		if (plugins.isEmpty()) {
			init();
		}
		return plugins.get(name);
	}

	public synchronized ServiceInvoker getService(String name) {
		ServiceInvoker invoker = invokers.get(name);
		if (invoker == null) {
			Object plugin = getPlugin(name);
			if (plugin == null) {
				return null;
			}
			invoker = new ServiceInvoker(plugin);
			invokers.put(name, invoker);
		}
		return invoker;
	}
}
