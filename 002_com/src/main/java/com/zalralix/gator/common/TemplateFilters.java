/*
 * The table of the filters of a flex definition type: a definition (ownerid) names the filters
 * (filterid) that derive values for its assets, each at an ordinal. The table is named after the
 * definition type plus "_Filter"; install creates it with the given ACLs and an index on ownerid.
 */
package com.zalralix.gator.common;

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
        installTable(aclList, OWNERID, "BIGINT NOT NULL", FILTERID, "BIGINT NOT NULL", ORDINAL, "INTEGER");
    }
}
