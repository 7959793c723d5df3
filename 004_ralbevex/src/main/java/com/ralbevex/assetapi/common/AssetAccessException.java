/*
 * Checked exception for Asset API failures. It carries a message, a cause, or both, plus an
 * optional AssetExceptionEnum category that callers can read to tell failure kinds apart without
 * parsing the message. The category stays null when one of the first three constructors is used.
 * Because the field is not final, setExceptionEnum can attach or replace the category at any time
 * after construction.
 */
package com.ralbevex.assetapi.common;

import oracle.javatools.annotations.Exported;

/**
 * Exception class for all errors coming out of the Asset API.
 * <p/>
 * <p>This exception is thrown only for serious issues such as access control and data retrieval errors.
 * <p>If an exception is thrown for the AssetReader ({@link com.ralbevex.assetapi.data.AssetReader} or {@link
 * com.ralbevex.assetapi.data.ContentQueryReader}) then Asset reading has to be restarted.
 */
@Exported
public class AssetAccessException extends Exception {
    /**
     * Null unless a category-taking constructor or setExceptionEnum has set it; getExceptionEnum
     * returns it as is, so callers must allow for null.
     */
    private AssetExceptionEnum exceptionEnum;

    public AssetAccessException(String msg) {
        super(msg);
    }

    public AssetAccessException(Throwable t) {
        super(t);
    }

    public AssetAccessException(String message, Throwable cause){
        super(message, cause);
    }

    /**
     * Sets the category but no cause, so getCause returns null here unless initCause is called
     * later.
     */
    public AssetAccessException(String message, AssetExceptionEnum exceptionEnum) {
        super(message);
        this.exceptionEnum = exceptionEnum;
    }

    public AssetAccessException(String message, Throwable cause, AssetExceptionEnum exceptionEnum) {
        super(message, cause);
        this.exceptionEnum = exceptionEnum;
    }

    public AssetAccessException(Throwable cause, AssetExceptionEnum exceptionEnum) {
        super(cause);
        this.exceptionEnum = exceptionEnum;
    }

    public void setExceptionEnum(AssetExceptionEnum exceptionEnum) {
        this.exceptionEnum = exceptionEnum;
    }

    public AssetExceptionEnum getExceptionEnum() {
        return exceptionEnum;
    }
}
