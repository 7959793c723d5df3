/*
 * An object that privileges apply to, described by type, subtype, name, site and string
 * properties.
 */
package com.ralbevex.cs.core.security;

import java.util.Map;

public interface CSObject {
    public static final String ANY = "_ANY_";

    String getType();

    String getSubtype();

    String getName();

    String getSite();

    Map<String, String> getProperties();
}
