/*
 * Hands out the readers of the flex family tables.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.common.FlexTypeTables;

/**
 * Each getter returns a new FlexTypeTables on every call, with nothing cached, and they differ
 * only in the family constant passed, so this one class backs all three manager interfaces.
 */
public class FlexTypeManagerFactory
{
    /**
     * The constructor is private, so the class is only used through its static getters.
     */
    private FlexTypeManagerFactory()
    {
    }

    public static IFlexAssetTypeManager getFlexAssetTypeManager(ICS ics)
    {
        return new FlexTypeTables(ics, FlexTypeTables.FLEX_ASSET_TYPES);
    }

    public static IFlexGroupTypeManager getFlexGroupTypeManager(ICS ics)
    {
        return new FlexTypeTables(ics, FlexTypeTables.FLEX_GROUP_TYPES);
    }

    public static IFlexFilterTypeManager getFlexFilterTypeManager(ICS ics)
    {
        return new FlexTypeTables(ics, FlexTypeTables.FLEX_FILTER_TYPES);
    }
}
