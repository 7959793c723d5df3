/*
 * The directory aliases of publishing: the files distributed to a target are named by an alias
 * and a file name, and each alias stands for a local directory given by the property
 * xcelerate.alias.<alias> (for example xcelerate.alias.images=/data/images).
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAliasManager;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Directory aliases from the properties.
 */
public class AliasManager implements IAliasManager {

    public static final String PROPERTY_PREFIX = "xcelerate.alias.";

    private final ICS ics;

    public AliasManager(ICS ics) {
        this.ics = ics;
    }

    /** The local directory of the alias, or null when the alias is not configured. */
    public String findLocalDirectory(String alias) throws AssetException {
        String dir = XcelProperties.getProperty(ics, PROPERTY_PREFIX + alias);
        return dir == null || dir.trim().length() == 0 ? null : dir.trim();
    }
}
