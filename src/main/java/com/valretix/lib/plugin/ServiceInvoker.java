package com.valretix.lib.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a public method of a registered plugin by name and parameter types.
 */
public class ServiceInvoker {
	private final Object target;

	ServiceInvoker(Object target) {
		this.target = target;
	}

	public Object invoke(String method, Class[] types, Object[] args) {
		try {
			Method m = target.getClass().getMethod(method, types);
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(method, e);
		}
	}
}
