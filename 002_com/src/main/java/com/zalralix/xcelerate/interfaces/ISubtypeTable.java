/*
 * Declares the table of the subtypes each owner (an asset) applies to.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The subtypes table of an asset type.
 */
public interface ISubtypeTable {

    void install(String aclList) throws AssetException;

    void deinstall() throws AssetException;

    void setSubtype(String ownerID, ISubtypeList subtypelist) throws AssetException;

    ISubtypeList getSubtype(String ownerID) throws AssetException;

    void deleteOwner(String ownerID) throws AssetException;

    void deleteOwners(String[] ownerids) throws AssetException;

    String getOwnerColumn();
}
