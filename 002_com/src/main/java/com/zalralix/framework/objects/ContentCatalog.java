/*
 * Lookups in content tables, the tables keyed by their own columns rather than by an object id.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

public class ContentCatalog
{
    private ContentCatalog()
    {
    }

    /** The rows of the table whose columns hold all the values of the list, in the given order. */
    public static IList Lookup(ICS ics, String sTableName, FTValList where, String sOrder)
    {
        return AbstractObject.List(ics, where, sOrder, sTableName);
    }
}
