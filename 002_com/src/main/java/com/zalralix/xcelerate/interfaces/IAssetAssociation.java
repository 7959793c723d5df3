/*
 * One child association of an asset: the child, the association name (code) and the rank.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A parent-child association between assets.
 */
public interface IAssetAssociation {

    /** The id of the association row. */
    Long getNid();

    String getCode();

    String getChildType();

    Long getChildId();

    int getRank();
}
