/*
 * One entry of the active list: which user put which asset on it, when and why.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * An item of the active list.
 */
public interface IActiveItem {

    String getID();

    String getUserID();

    String getAssetType();

    Long getAssetID();

    /** The date the item was added, in JDBC format. */
    String getDate();

    String getDescription();
}
