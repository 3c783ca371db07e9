/*
 * Shares deployed objects between deployables, keyed by class. A second add under the same key
 * replaces the first, and a lookup of an absent key returns null.
 */
package com.se.iotbridge.deployment.api;

import java.util.HashMap;
import java.util.Map;

public class DeploymentCollection {

	private Map<Class, Object> deployedObjects;

	public DeploymentCollection() {
		deployedObjects = new HashMap<>();
	}

	public void addDeployedObject(Object object) {
		// Keys by the exact runtime class, so looking up an interface or supertype will not find
		// it.
		deployedObjects.put(object.getClass(), object);
	}

	public void addDeployedObject(Object object, Class clazz) {
		deployedObjects.put(clazz, object);
	}

	public <T> T getDeployedObject(Class<T> clazz) {
		return (T) deployedObjects.get(clazz);
	}
}
