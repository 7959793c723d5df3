/*
 * Returns the single IObjectRegistry kept in the ICS object store under a fixed key, and creates
 * and stores an ObjectRegistry on first use.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.objectregistry.ObjectRegistry;

public class ObjectRegistryFactory {

	private ObjectRegistryFactory() {
    }

    private static final String OBJECTREGISTRY_NAME = "_OBJECTREGISTRY_";

	public static IObjectRegistry getObjectRegistry(ICS ics) {
		IObjectRegistry registry = null;
		Object x = ics.GetObj(OBJECTREGISTRY_NAME);
        // An empty slot, or a slot holding an object of another type, is treated the same way and
        // overwritten.
        if (x == null || !(x instanceof IObjectRegistry)) {
            x = new ObjectRegistry(ics);
            ics.SetObj(OBJECTREGISTRY_NAME, x);
		}
        registry = (IObjectRegistry) x;
		return registry;
	}
}
