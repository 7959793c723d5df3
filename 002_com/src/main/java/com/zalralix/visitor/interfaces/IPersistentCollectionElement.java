/*
 * Collection element persisted with an ID, foreign keys set by name and value, and a Hashtable
 * row.
 */
package com.zalralix.visitor.interfaces;

import java.util.Hashtable;

public interface IPersistentCollectionElement  extends ICollectionElement {

    public void         setForeignKey(String name, String value);
    public String       getID();

    public void         setInstanceObject(IConnection conn, Hashtable obj);
    public Hashtable    getInstanceObject();
}
