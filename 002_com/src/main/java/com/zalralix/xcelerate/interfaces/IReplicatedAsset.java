/*
 * One asset copied to another site: the source, the copy and how it was copied.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A replicated asset.
 */
public interface IReplicatedAsset {

    String getID();

    String getSrcId();

    String getNewId();

    String getSrcName();

    String getNewName();

    String getSrcAssetType();

    String getMode();
}
