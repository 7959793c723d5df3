/*
 * Persistent named object carrying the name of an access method.
 */
package com.zalralix.visitor.interfaces;

public interface IAccessKey extends IPersistentNamedObject {

    public String getAccessMethodName();
    public void   setAccessMethodName(String name);
}
