/*
 * IList of three string columns that grows as rows are added with addRow; rows are read through
 * the IList calls, the first row being 1.
 */
package com.zalralix.basic.common;

public class TripleDynamicStringList extends DoubleDynamicStringList
{
    public TripleDynamicStringList(String col1Name, String col2Name, String col3Name)
    {
        super(new String[] {col1Name, col2Name, col3Name});
    }

    public void addRow(String value1, String value2, String value3)
    {
        addValues(new String[] {value1, value2, value3});
    }
}
