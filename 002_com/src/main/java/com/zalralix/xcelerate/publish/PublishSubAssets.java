/*
 * The assets published with a published asset, in the order added. It is incomplete when it
 * was marked so because some of the assets could not be published.
 */
package com.zalralix.xcelerate.publish;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;

/**
 * Implementation of IPublishSubAssets.
 */
public class PublishSubAssets implements IPublishSubAssets {

    private final Vector<IPublishSubAsset> assets = new Vector<IPublishSubAsset>();
    private boolean incomplete;

    public void add(IPublishSubAsset asset) {
        assets.add(asset);
    }

    /** Marks the list as missing assets. */
    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }

    public boolean isIncomplete() {
        return incomplete;
    }

    public Enumeration getAll() {
        return Collections.enumeration(assets);
    }
}
