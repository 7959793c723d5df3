/*
 * The set of publish keys that are roots of a publish.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Publish points.
 */
public interface IPublishPoints {

    void add(IPublishKey key);

    boolean isMember(IPublishKey key);

    /** The keys added as permanent roots. */
    IPublishKey[] getAllPermanentRoots();
}
