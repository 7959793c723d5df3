/*
 * The key under which an asset is recorded as published.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A publish key.
 */
public interface IPublishKey {

    /** A string that identifies the key. */
    String getUniqueString();
}
