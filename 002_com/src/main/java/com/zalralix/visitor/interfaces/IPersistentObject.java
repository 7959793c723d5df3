/*
 * Object stored through an IConnection: it installs into a namespace, tracks property changes,
 * maps keys, types and values to persistent names, and reads, writes or removes itself through a
 * given connection. Its readObject, writeObject and removeObject mirror the IConnection methods
 * that take an IPersistentObject.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.util.Hashtable;

public interface IPersistentObject extends IObject {

    public boolean          install(String namespace);
    public boolean          deinstall();

    public IConnection      getConnection();
    public void             setConnection(IConnection connection);

    public boolean          isPersistent();
    public void             setPersistent(boolean persistent);

    /**
     * Changes are exposed as a Hashtable and recorded one String key at a time through
     * setPropertyChange, which returns an Object.
     */
    public Hashtable        getPropertyChanges();
    public Object           setPropertyChange(String key, Object value);
    public boolean          isChanged();

    public IPersistentContainer     getContainer();
    public String           getPersistentName(String key);
    public String           getPersistentType(int type, int length, boolean required, IAttributeValue default_val, boolean alternate);
    public String           getPersistentQueryValue(Object value);
    public boolean          resolveObject(IList obj);
    public void             setInstanceObject(IConnection connection, Hashtable obj);
    public Hashtable        getInstanceObject();
    public boolean          readObject(IConnection connection);
    public boolean          writeObject(IConnection connection);
    public boolean          removeObject(IConnection connection);

    public String           toString();
}
