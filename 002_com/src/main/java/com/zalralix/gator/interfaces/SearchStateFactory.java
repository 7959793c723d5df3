/*
 * Hands out new, empty search states of the class mwb.searchstateclass names (by default the
 * gator search state).
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class SearchStateFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.gator.searchstate.SearchState";

    private SearchStateFactory()
    {
    }

    public static ISearchState makeSearchState(ICS ics) throws AssetException
    {
        String name = GatorClassFactory.className(ics, "mwb.searchstateclass", DEFAULT_CLASS);
        return (ISearchState) GatorClassFactory.make(name, new Class[0], new Object[0]);
    }
}
