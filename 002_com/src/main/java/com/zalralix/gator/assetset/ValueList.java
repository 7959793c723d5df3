/*
 * A list of attribute values in one column, "value", that grows as values are appended.
 */
package com.zalralix.gator.assetset;

import com.zalralix.basic.common.DoubleDynamicStringList;

public class ValueList extends DoubleDynamicStringList
{
    public ValueList()
    {
        super(new String[] {"value"});
    }

    public void append(String value)
    {
        addValues(new String[] {value});
    }
}
