/*
 * Persistent named object that names a connection class and yields an IConnection per ICS.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

public interface IAccessMethod extends IPersistentNamedObject {

    public String          getConnectionClassName();
    public void            setConnectionClassName(String name);
    public IConnection     getConnection(ICS ics);
}
