/*
 * Gator property lookup: searches the Content Server, xcelerate and gator ini files in that
 * order. Stand-in: confirmMarketingStudio stands for the licence check, whose validation is outside
 * code not rebuilt here; it always refuses.
 */
package com.zalralix.gator.util;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

public class Properties extends BasicProperties
{
    public final static String iniFileName = "gator.ini";

    /* ini files searched for properties */
    private final static String INIFILES = "aldeno.ini;aldeno_xcel.ini;gator.ini";

    protected Properties()
    {
    }

    public static String getProperty(ICS ics, String property)
    {
        return getProperty(ics, property, INIFILES);
    }

    public static String getRequiredProperty(ICS ics, String property) throws AssetException
    {
        return getRequiredProperty(ics, property, INIFILES);
    }

    public static String getRequiredPath(ICS ics, String property) throws AssetException
    {
        return getRequiredPath(ics, property, INIFILES);
    }

    /**
     * Confirms that segment work is licensed. The licence validation is not part of this
     * code, so, as for a licence server that cannot be reached, the confirmation always refuses.
     */
    public static void confirmMarketingStudio(ICS ics) throws AssetException
    {
        throw new AssetException("Segment work is not licensed");
    }
}
