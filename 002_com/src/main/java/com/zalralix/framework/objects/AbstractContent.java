/*
 * One row of a content table, read by the value of one of its columns.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.interfaces.IAbstractBase;

public class AbstractContent extends AbstractObject
{
    private static final long serialVersionUID = 1L;

    public AbstractContent(String sTableName)
    {
        super(sTableName);
    }

    /** The first row of the table whose column sField holds sValue, or null when there is none. */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sTableName)
    {
        FTValList query = new FTValList();
        query.setValString(sField, sValue);
        AbstractContent row = new AbstractContent(sTableName);
        return row.Read(ics, query) == 0 ? row : null;
    }
}
