/*
 * Declares the log of assets checked out implicitly (by an edit function rather than by an
 * explicit check-out).
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import java.util.Map;

/**
 * The log of implicit check-outs.
 */
public interface IImplicitCheckoutManager {

    void install() throws AssetException;

    void deinstall() throws AssetException;

    void logImplicitCheckout(String assetType, Long assetID, String functionName) throws AssetException;

    void logImplicitCheckout(String assetType, Long assetID, String functionName, String userID) throws AssetException;

    /** Returns the function that checked the asset out, or null. */
    String isCheckedOut(String assetType, Long assetID) throws AssetException;

    void clearCheckout(String assetType, Long assetID) throws AssetException;

    void clearCheckouts(String assetType, Map assetids) throws AssetException;

    IList getAssets(String userID) throws AssetException;

    void removeLoggedInfoOnUnTrack(String assetType) throws AssetException;
}
