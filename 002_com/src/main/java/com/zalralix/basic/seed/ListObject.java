/*
 * Seed tag for building an IList row by row through an IListObject kept with setObject under
 * NAME. create makes the object with the comma-separated COLUMNS, addrow appends a row and fills
 * each column that the arguments name, and tolist registers the rows as the list LISTVARNAME.
 */
package com.zalralix.basic.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;

import java.util.Hashtable;

public class ListObject extends BaseSeed
{
    protected static final int create = 1;
    protected static final int addrow = 2;
    protected static final int tolist = 3;

    static Hashtable mMethods = new Hashtable();

    static
    {
        mMethods.put("create", Integer.valueOf(create));
        mMethods.put("addrow", Integer.valueOf(addrow));
        mMethods.put("tolist", Integer.valueOf(tolist));
    }

    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
    {
        switch (mMethod)
        {
            case create:
            {
                IListObject lo = ListObjectFactory.newListObject();
                lo.setColumns(getRequiredString(vIn, "COLUMNS"));
                setObject(ics, vIn, lo);
                break;
            }
            case addrow:
            {
                IListObject lo = (IListObject) getObject(ics, vIn);
                lo.startNewRow();
                for (int i = 0; i < lo.getColumnCount(); i++)
                {
                    String value = vIn.getValString(lo.getColumnName(i));
                    if (value != null)
                        lo.setColumnValue(i, value);
                }
                break;
            }
            case tolist:
            {
                IListObject lo = (IListObject) getObject(ics, vIn);
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), lo.getList());
                break;
            }
            default:
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
