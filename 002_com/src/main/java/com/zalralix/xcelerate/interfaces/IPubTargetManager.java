/*
 * Declares the lookup of publishing targets.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The publishing targets.
 */
public interface IPubTargetManager {

    /**
     * Returns the targets of the site that use the given publishing method (all methods when
     * null); onlyEnabled skips disabled targets, onlyMirror keeps only mirror targets.
     */
    IPubTarget[] findMatching(String pubid, String method, boolean onlyEnabled, boolean onlyMirror) throws AssetException;
}
