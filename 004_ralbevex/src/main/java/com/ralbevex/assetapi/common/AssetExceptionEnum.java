/*
 * Failure categories for AssetAccessException and SiteAccessException, each carrying a label that
 * toString returns in place of the constant name.
 */
package com.ralbevex.assetapi.common;

import oracle.javatools.annotations.Exported;

@Exported
public enum AssetExceptionEnum {
    ASSETNOTEXIST("AssetNotExist"),
    NOPERMISSION("NoPermission"),
    TYPENOTEXIST("TYPENOTEXIST"),
    NOTEXIST("NotEXist"),
    FATALERROR("FatalError");

    private final String myName;

    private AssetExceptionEnum(String name) {
        this.myName = name;
    }

    public String toString() {
        return myName;
    }

}
