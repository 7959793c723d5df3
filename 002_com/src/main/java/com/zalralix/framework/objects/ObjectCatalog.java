/*
 * Creation of object tables, the tables whose rows are keyed by a generated object id.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.ICS;

import java.util.Vector;

public class ObjectCatalog
{
    private ObjectCatalog()
    {
    }

    /**
     * Creates the object table with the columns of the schema (ColumnDefinition objects), its
     * uploaded files kept below docBase. Returns 0 or the errno.
     */
    public static int CreateTable(ICS ics, String sTableName, String docBase, String aclList, Vector schema)
    {
        return AbstractObject.Install(ics, schema, docBase, aclList, false, sTableName);
    }
}
