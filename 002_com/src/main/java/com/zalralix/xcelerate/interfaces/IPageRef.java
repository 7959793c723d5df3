/*
 * Extends IReference with setup from an ICS context, optionally bound to an asset id, and with
 * accessors for that id and a page name.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;

import com.zalralix.basic.interfaces.AssetException;

public interface IPageRef extends IReference {
    String CACHE_PREFIX = "export-";

    boolean init(ICS ics);

    boolean init(ICS ics, Long assetId) throws AssetException;

    Long getAssetId();

    String getPagename(ICS ics);
}
