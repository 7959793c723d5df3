/*
 * Returns the IVisitorObject cached in the ICS object store, and gets one for VisitorContext from
 * Factory.locate when the slot is empty or holds another type. resetVisitorObject empties the slot
 * so the next call builds a fresh one.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.objects.Factory;

public class VisitorObjectFactory {

	private VisitorObjectFactory() {
	}

	private static final String visitorObjectName = "_VISITOROBJECT_";

	public static IVisitorObject getVisitorObject(ICS ics) {
		IVisitorObject o = null;

		Object x = ics.GetObj(visitorObjectName);
		if (x == null || !(x instanceof IVisitorObject)) {
			x = Factory.locate(ics, "com.zalralix.visitor.objects.VisitorContext", visitorObjectName);
            ics.SetObj(visitorObjectName, x);
		}
		o = (IVisitorObject) x;
		return o;
	}

	public static void resetVisitorObject(ICS ics) {
		ics.SetObj(visitorObjectName, null);
	}
}
