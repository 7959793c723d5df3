/*
 * Declares the directory aliases of publishing.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Directory aliases.
 */
public interface IAliasManager {

    /** Returns the local directory an alias stands for, or null. */
    String findLocalDirectory(String alias) throws AssetException;
}
