/*
 * Extends IPublishKey with an accessor for an asset type string.
 */
package com.zalralix.xcelerate.interfaces;

public interface IMirrorKey extends IPublishKey
{
    String getAssetType();
}
