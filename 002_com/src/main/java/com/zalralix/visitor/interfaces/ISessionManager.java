/*
 * Session store installed on a named connection that saves, loads and removes byte-array data
 * keyed by session ID and key, has a separate writeData call, purges old data relative to a given
 * time and lists abandoned objects over a time range; all methods but deinstall may throw
 * Exception.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

/**
 Interface to a generic session manager connection.
 */
public interface ISessionManager {

    public void        install(String conn_name) throws Exception;
    public void        deinstall();
    public void        saveData(String id, String key, byte[] blob) throws Exception;
    public void        writeData() throws Exception;
    public byte[]      loadData(String id, String key) throws Exception;
    public void        removeOldData(long now) throws Exception;
    public IList       getAbandonedObjects(String key, long from, long to) throws Exception;
    public void        removeData(String id, String key) throws Exception;
    public void        removeSession(String id) throws Exception;
    public void        removeAllSessions() throws Exception;
    public IList       getMultipleData(String id, IList keys) throws Exception;
}
