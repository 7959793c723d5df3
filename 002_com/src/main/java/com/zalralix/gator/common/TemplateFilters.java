/*
 * The table of the filters of a flex definition type: a definition (ownerid) names the filters
 * (filterid) that derive values for its assets, each at an ordinal. The table is named after the
 * definition type plus "_Filter"; install creates it with the given ACLs and an index on ownerid.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;

public class TemplateFilters extends BaseTable
{
    private static final String OWNERID = "ownerid";
    private static final String FILTERID = "filterid";
    private static final String ORDINAL = "ordinal";

    public TemplateFilters(ICS ics, String assetType)
    {
        super(ics, assetType + "_Filter");
    }

    public void install(String aclList) throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", OWNERID);
        list.setValString("colvalue0", "BIGINT NOT NULL");
        list.setValString("colname1", FILTERID);
        list.setValString("colvalue1", "BIGINT NOT NULL");
        list.setValString("colname2", ORDINAL);
        list.setValString("colvalue2", "INTEGER");
        callCatalogManager(list);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + OWNERID + ")");
    }
}
