/*
 * A has-ancestor or has-descendant constraint on one asset.
 */
package com.zalralix.gator.interfaces;

public interface IAssetConstraint extends IConstraint
{
    String getAssetTypeName();

    String getAssetID();

    boolean getImmediateOnly();
}
