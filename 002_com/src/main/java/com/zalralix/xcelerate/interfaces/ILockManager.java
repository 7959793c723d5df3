/*
 * Declares named read and write locks shared by all the servers of a cluster: many readers or
 * one writer hold a name at a time.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Cluster-wide named locks.
 */
public interface ILockManager {

    void enterReadLock(String name) throws AssetException;

    void leaveReadLock(String name) throws AssetException;

    /** Waits until no one else holds the name, then holds it for writing. */
    void enterWriteLock(String name) throws AssetException;

    /** Holds the name for writing if it is free; otherwise throws at once. */
    void enterWriteLockNoWait(String name) throws LockException, AssetException;

    void leaveWriteLock(String name) throws AssetException;
}
