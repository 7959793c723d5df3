/*
 * Declares an event of revision tracking on an asset: the asset, and properties such as the
 * action ("check in", "delete revision") and the version it concerns.
 */
package com.zalralix.xcelerate.asset.revisiontracking.event;

import java.util.Map;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;

/**
 * A revision tracking event.
 */
public interface RevisionTrackingEvent extends Event {

    /** The asset the event concerns. */
    AssetId getAssetId();

    /** The properties of the event, such as "action" and "version". */
    Map<String, Object> getProperties();
}
