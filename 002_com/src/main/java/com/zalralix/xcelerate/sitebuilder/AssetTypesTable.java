/*
 * Records, per owner id, pairs that map a source asset type to a new asset type, all held in one
 * catalog table. install creates the table with an ACL list and a unique index on owner and source
 * type, so each owner maps a given source type at most once. getAssetTypes reads an owner's pairs
 * and always returns a list with srcassettype and newassettype columns. setAssetTypes replaces an
 * owner's pairs by deleting its rows through deleteOwner and adding the new ones in a single
 * addrows command.
 */
package com.zalralix.xcelerate.sitebuilder;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;

/**
 * Database table holding list of Asset Types Replicated from one
 * Site to Another
 */
public class AssetTypesTable extends BaseTable
{
	private static final String TABLENAME = "Replicate_AssetTypes";
	private static final String owneridField = "cs_ownerid";
	private static final String srcassettypeField = "cs_srcassettype";
	private static final String newassettypeField = "cs_newassettype";

	/**
	 * Constructor
	 *
         * @param ics
	 */
	public AssetTypesTable(ICS ics)
	{
		super(ics, TABLENAME);
	}

	/**
	 * install table
	 *
	 * @throws AssetException
	 */
	public void install() throws AssetException
	{
		FTValList list = new FTValList();
        String varcharValue = XcelProperties.getRequiredProperty(this.getICS(), "cc.varchar");
        String bigIntValue = XcelProperties.getRequiredProperty(this.getICS(), "cc.bigint");
        String adminValue = XcelProperties.getRequiredProperty(this.getICS(), "xcelerate.adminrole");
        String notNullDescriptor = (" NOT NULL");
	    list.setValString("ftcmd", "createtable");
	    // The table ACL list is the configured admin role followed by SiteGod and Browser, joined
	    // with commas.
	    list.setValString("aclList", adminValue + ",SiteGod,Browser");
	    list.setValString("systable", "obj");
	    list.setValString("tablename", getTableName());
	    String owneridType = bigIntValue;
	    String srcassettypeType = varcharValue + "(32)";
	    String newassettypeType = varcharValue + "(32)";
	    list.setValString("colname0", owneridField);
	    list.setValString("colvalue0", owneridType + notNullDescriptor);
	    list.setValString("colname1", srcassettypeField);
	    list.setValString("colvalue1", srcassettypeType + notNullDescriptor);
	    list.setValString("colname2", newassettypeField);
	    list.setValString("colvalue2", newassettypeType);
	    callCatalogManager(list);

	    //create unique index
		executeSQL("CREATE UNIQUE INDEX "
                 +getIndexName()
                 +" ON "+getTableName()
                 +" ("
                 +owneridField
                 +","
                 +srcassettypeField
                 +")");
	}

	/**
	 * deinstall table
	 *
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * get the AssetTypes for the specified owner
	 *
	 * @param ownerid
	 * @return the assettypes table result set
	 * @throws AssetException
	 */
	public IList getAssetTypes(String ownerid) throws AssetException
	{
	    // Columns are aliased to srcassettype and newassettype, the same names setAssetTypes
	    // reads, so a result from here can be passed back to it.
	    PreparedStmt ps = new PreparedStmt("SELECT "+srcassettypeField+" AS srcassettype,"+newassettypeField+" AS newassettype"
	                     +" FROM "+getTableName()
                         +" WHERE "+owneridField+"=?",
                         Collections.singletonList(getTableName()));
	    ps.setElement(0, getTableName(), owneridField);
	    StatementParam param = ps.newParam();
	    param.setString(0, ownerid);
	    IList x = querySQL(ps, param, true);
	    // When there are no rows, an empty DoubleStringList with the same column names replaces
	    // the empty result, so callers always get a non-null list with the expected columns.
	    if (!x.hasData())
	    {
	    	// create an empty double list
	    	DoubleStringList list = new DoubleStringList(0,"srcassettype","newassettype");
	    	return list;
	    }

	    return x;
	}

	/**
	 * set the asset types
	 * @param ownerid
	 * @param assettypes the assettypes result set list
	 * @throws AssetException
	 */
	public void setAssetTypes(String ownerid,
	                          IList assettypes) throws AssetException
	{
	    // Existing rows are deleted first; if the new list has no data nothing is added, which
	    // leaves the owner with no rows.
	    deleteOwner(ownerid);

		// add the asset types to the database
		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		list.setValString("ftcmd", "addrows");
		try
		{
			if (assettypes.hasData())
			{
				int i = 0;
		    	// Values are read from the list's current row before moving, so rows are taken
		    	// from wherever the cursor stands to the end. Each row's columns get the row
		    	// counter as a suffix, such as cs_ownerid0, cs_srcassettype0 and cs_newassettype0,
		    	// then cs_ownerid1, which is how addrows receives several rows in one command.
		    	do
		    	{
	        		list.setValString(owneridField+i, ownerid);
	        		list.setValString(srcassettypeField+i, assettypes.getValue("srcassettype"));
	        		list.setValString(newassettypeField+i, assettypes.getValue("newassettype"));
					i++;
		    	} while(assettypes.moveToRow(1, 0));

		    	callCatalogManager(list);
			}
		}
		catch (NoSuchFieldException ex)
		{
			// The field error is appended to the message text rather than passed as a cause.
			throw new AssetException("AssetTypes.setAssetTypes exception"+ex);
		}
	}

	/**
	 * delete the specified owner from the dataabse table
	 *
	 * @param ownerID
	 * @throws AssetException
	 */
	public void deleteOwner(String ownerID) throws AssetException
	{
	    // delete all rows for the specified owner in the Replicate_AssetTypes table
	    PreparedStmt stmt = new PreparedStmt("DELETE FROM "+getTableName()
		         +" WHERE "+owneridField+"=?",
		         Collections.singletonList(getTableName()));
	    stmt.setElement(0, getTableName(), owneridField);
	    StatementParam param = stmt.newParam();
	    param.setString(0, ownerID);
	    // The delete bypasses the catalog manager, so FlushCatalog afterwards drops results ICS
	    // holds for the table.
	    getICS().SQL(stmt, param, true);
	    getICS().FlushCatalog(getTableName());
	}

}
