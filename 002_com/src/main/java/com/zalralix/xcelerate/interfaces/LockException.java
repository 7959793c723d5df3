/*
 * Thrown when a lock cannot be had, for instance when a lock asked for without waiting is held by
 * someone else.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * A lock could not be obtained.
 */
public class LockException extends AssetException {

    private static final long serialVersionUID = 1L;

    public LockException(String message) {
        super(message);
    }
}
