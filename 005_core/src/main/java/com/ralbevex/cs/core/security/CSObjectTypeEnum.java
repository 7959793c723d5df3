/*
 * Kinds of object a security check can name; each constant holds a string equal to its own
 * identifier, which both getName and toString return, so ASSET prints as "ASSET".
 */
package com.ralbevex.cs.core.security;

public enum CSObjectTypeEnum {

    ASSET("ASSET"),
    ASSETTYPE("ASSETTYPE"),
    APPLICATION("APPLICATION"),
    SITE("SITE"),
    USER("USER"),
    ROLE("ROLE"),
    INDEX("INDEX"),
    DB("DB"),
    ACL("ACL"),
    USERLOCALES("USERLOCALES"),
    GROUP("GROUP"),
    USERDEF("USERDEF"),
    ENGAGE("ENGAGE"),
    VISITOR("VISITOR"),
    SATELLITE("SATELLITE");

    private String _name;

    CSObjectTypeEnum(String ls) {
        _name = ls;
    }

    public String getName() {
        return _name;
    }

    public String toString() {
        return getName();
    }

}
