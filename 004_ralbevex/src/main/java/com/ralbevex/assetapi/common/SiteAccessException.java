/*
 * Checked exception for site-level failures, shaped like AssetAccessException but not a subtype of
 * it, so a catch for one never catches the other. It reuses AssetExceptionEnum as an optional
 * category, which is null unless a category-taking constructor or setExceptionEnum sets it.
 */
package com.ralbevex.assetapi.common;

import oracle.javatools.annotations.Exported;

/**
 * Exception class for all errors coming out of the Site API.
 * <p/>
 * <p>This exception is thrown for site access issues and site API calls issues.
 */
@Exported
public class SiteAccessException extends Exception {
    /**
     * Mutable category; setExceptionEnum can overwrite whatever a constructor stored.
     */
    private AssetExceptionEnum exceptionEnum;

    public SiteAccessException(String msg) {
        super(msg);
    }

    public SiteAccessException(Throwable t) {
        super(t);
    }

    public SiteAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public SiteAccessException(String message, AssetExceptionEnum exceptionEnum) {
        super(message);
        this.exceptionEnum = exceptionEnum;
    }

    public SiteAccessException(String message, Throwable cause, AssetExceptionEnum exceptionEnum) {
        super(message, cause);
        this.exceptionEnum = exceptionEnum;
    }

    public SiteAccessException(Throwable cause, AssetExceptionEnum exceptionEnum) {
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
