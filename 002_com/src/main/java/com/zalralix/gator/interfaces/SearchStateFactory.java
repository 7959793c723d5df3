/*
 * Hands out new, empty search states.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.searchstate.SearchState;

public class SearchStateFactory
{
    private SearchStateFactory()
    {
    }

    public static ISearchState makeSearchState(ICS ics)
    {
        return new SearchState();
    }
}
