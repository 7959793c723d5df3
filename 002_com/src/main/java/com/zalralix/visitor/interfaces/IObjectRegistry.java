/*
 * Registry connection that is installed against a server name, then adds, deletes, asserts and
 * retracts objects per visitor name; all methods but deinstall may throw Exception.
 */
package com.zalralix.visitor.interfaces;

/**
 Interface to a {@link com.zalralix.visitor.interfaces.IObjectRegistry IObjectRegistry}
 connection.
 */
public interface IObjectRegistry {

    public void     install(String server) throws Exception;
    public void     deinstall();
    public void     addObject(String visitor, String object, String method) throws Exception;
    public void     deleteObject(String visitor, String object) throws Exception;
    public void     assertObjects(String visitor, IVisitorObject obj) throws Exception;
    public void     retractObjects(String visitor, IVisitorObject obj) throws Exception;
}
