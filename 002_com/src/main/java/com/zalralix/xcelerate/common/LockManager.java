/*
 * Named read and write locks shared by every request of this server: each name has one
 * read-write lock, so many readers or one writer hold it at a time. A request enters and leaves
 * a lock on the same thread; leaving a lock the thread does not hold is an error.
 */
package com.zalralix.xcelerate.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockException;

/**
 * Implementation of ILockManager.
 */
public class LockManager implements ILockManager {

    private static final ConcurrentMap<String, ReentrantReadWriteLock> LOCKS =
        new ConcurrentHashMap<String, ReentrantReadWriteLock>();

    private static ReentrantReadWriteLock lock(String name) throws AssetException {
        if (name == null)
            throw new AssetException("Lock name is missing");
        ReentrantReadWriteLock lock = LOCKS.get(name);
        if (lock == null) {
            ReentrantReadWriteLock created = new ReentrantReadWriteLock();
            lock = LOCKS.putIfAbsent(name, created);
            if (lock == null)
                lock = created;
        }
        return lock;
    }

    public void enterReadLock(String name) throws AssetException {
        lock(name).readLock().lock();
    }

    public void leaveReadLock(String name) throws AssetException {
        try {
            lock(name).readLock().unlock();
        } catch (IllegalMonitorStateException e) {
            throw new AssetException("Read lock " + name + " is not held", e);
        }
    }

    public void enterWriteLock(String name) throws AssetException {
        lock(name).writeLock().lock();
    }

    public void enterWriteLockNoWait(String name) throws LockException, AssetException {
        if (!lock(name).writeLock().tryLock())
            throw new LockException("Lock " + name + " is held by another request");
    }

    public void leaveWriteLock(String name) throws AssetException {
        try {
            lock(name).writeLock().unlock();
        } catch (IllegalMonitorStateException e) {
            throw new AssetException("Write lock " + name + " is not held", e);
        }
    }
}
