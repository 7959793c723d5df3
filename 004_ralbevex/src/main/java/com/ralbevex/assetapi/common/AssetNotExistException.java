/*
 * Subtype of AssetAccessException for a missing asset, so callers can catch it on its own. Its
 * constructors only forward message and cause, and none sets a category, so getExceptionEnum
 * returns null unless setExceptionEnum is called.
 */
package com.ralbevex.assetapi.common;

import oracle.javatools.annotations.Exported;

/**
 * AssetNotExistException is thrown by a AssetReader {@link com.ralbevex.assetapi.data.AssetReader} or AssetDataManager  {@link com.ralbevex.assetapi.data.AssetDataManager} to indicate that the 
 * requested asset  does not exist or does not belong to the current site.
 */
@Exported
public class AssetNotExistException extends AssetAccessException {
    public AssetNotExistException(String msg) {
        super(msg);
    }

    public AssetNotExistException(Throwable t) {
        super(t);
    }

    public AssetNotExistException(String message, Throwable cause) {
            super(message, cause);
    }
}
