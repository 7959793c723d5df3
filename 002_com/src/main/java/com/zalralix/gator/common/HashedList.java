/*
 * The values of one column of a list, held for quick membership tests.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.IList;

import java.util.HashSet;
import java.util.Set;

public class HashedList
{
    private final Set<String> values = new HashSet<String>();

    public HashedList(IList list, String column) throws NoSuchFieldException
    {
        if (list != null)
            for (int row = 1; list.moveToRow(IList.gotorow, row); row++)
                values.add(list.getValue(column));
    }

    public boolean contains(String value)
    {
        return values.contains(value);
    }
}
