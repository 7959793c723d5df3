/*
 * Records the asset-by-asset result of replicating content for an owner: the source and new asset
 * ids, the source and new names, the source asset type and a one-character mode per row. install
 * creates the table with a unique index on owner and source asset id. getAssets turns an owner's
 * rows into IReplicatedAsset objects through buildReplicatedAssets, and setAssets and setAsset
 * write them back. New objects without an ID are inserted and those with an ID are updated.
 * deleteOwner removes all of an owner's rows, and getTemplateNames lists the distinct source names
 * of rows whose source type is Template.
 */
package com.zalralix.xcelerate.sitebuilder;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;

/**
 * Database table holding data about Asset Replicated from one
 * Site to Another
 */
public class AssetsTable extends BaseTable
{
	private static final String TABLENAME = "Replicate_Assets";
	private static final String idField = "id";
	private static final String owneridField = "cs_ownerid";
	private static final String srcassetidField = "cs_srcassetid";
	private static final String newassetidField = "cs_newassetid";
	private static final String srcnameField = "cs_srcname";
	private static final String newnameField = "cs_newname";
	private static final String srcassettypeField = "cs_srcassettype";
	private static final String modeField = "cs_mode";

	public AssetsTable(ICS ics)
	{
		super(ics, TABLENAME);
	}

	/**
	 * 
	 * @throws AssetException
	 */
	public void install() throws AssetException
	{
		FTValList list = new FTValList();
        String varcharValue = XcelProperties.getRequiredProperty(this.getICS(), "cc.varchar");
        String charValue = XcelProperties.getRequiredProperty(this.getICS(), "cc.char");
        String bigIntValue = XcelProperties.getRequiredProperty(this.getICS(), "cc.bigint");
        String adminValue = XcelProperties.getRequiredProperty(this.getICS(), "xcelerate.adminrole");
        String notNullDescriptor = (" NOT NULL");
		list.setValString("ftcmd", "createtable");
		// The ACL list is the configured admin role plus SiteGod and Browser, the same as the
		// asset-types table.
		list.setValString("aclList", adminValue + ",SiteGod,Browser");
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
	    String owneridType = bigIntValue;
	    String srcassetidType = bigIntValue;
	    String newassetidType = bigIntValue;
	    String srcnameType = varcharValue + "(64)";
	    String newnameType = varcharValue + "(64)";
	    String srcassettypeType = varcharValue + "(32)";
	    // cs_mode is a one-character column, so getMode values written by setAssets and setAsset
	    // have to fit in a single character.
	    String modeType = charValue + "(1)";
		list.setValString("colname0", owneridField);
		list.setValString("colvalue0", owneridType + notNullDescriptor);
		list.setValString("colname1", srcassetidField);
		list.setValString("colvalue1", srcassetidType + notNullDescriptor);
		list.setValString("colname2", newassetidField);
		list.setValString("colvalue2", newassetidType);
		list.setValString("colname3", srcnameField);
		list.setValString("colvalue3", srcnameType);
		list.setValString("colname4", newnameField);
		list.setValString("colvalue4", newnameType);
		list.setValString("colname5", srcassettypeField);
		list.setValString("colvalue5", srcassettypeType);
		list.setValString("colname6", modeField);
		list.setValString("colvalue6", modeType + notNullDescriptor);
		callCatalogManager(list);

		// Unique on (cs_ownerid, cs_srcassetid): an owner can hold only one row per source asset,
		// so adding a second row for the same source asset fails.
		executeSQL("CREATE UNIQUE INDEX "+getIndexName()
		         +" ON "+getTableName()+" ("+owneridField+","+srcassetidField+")");
	}

	/**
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
	 * 
	 * @param ownerid
	 * @return
	 * @throws AssetException
	 */
	public IReplicatedAsset[] getAssets(String ownerid) throws AssetException
	{
	    PreparedStmt ps = new PreparedStmt("SELECT * FROM "+getTableName()
                         +" WHERE "+owneridField+"=?",
                         Collections.singletonList(getTableName()));
	    ps.setElement(0, getTableName(), owneridField);
	    StatementParam param = ps.newParam();
	    param.setString(0, ownerid);
	    IList x = querySQL(ps, param, true);
	    // An owner with no rows gets null rather than an empty array, so callers must check for
	    // null.
	    if (!x.hasData())
	    {
	    	return null;
	    }

	    // Rows are numbered from 1; the array is sized from numRows and filled while moveToRow
	    // succeeds, so element i holds row i+1.
	    x.moveToRow(3, 1);
	    IReplicatedAsset[] rval = new IReplicatedAsset[x.numRows()];

	    for (int i=0; x.moveToRow(3, i+1); i++)
	    {
	    	rval[i] = buildReplicatedAssets(x);
	    }
	    return rval;
	}

	/**
	 * 
	 * @param x
	 * @return
	 * @throws AssetException
	 */
	private IReplicatedAsset buildReplicatedAssets(IList x) throws AssetException
	{
		ReplicatedAsset ra = new ReplicatedAsset();
		try
		{
			// The id read here is what setAssets and setAsset use to tell an existing row from a
			// new one.
			String id = x.getValue(idField);
			ra.setID(id);
			ra.setSrcId(x.getValue(srcassetidField));
			ra.setNewId(x.getValue(newassetidField));
			ra.setSrcName(x.getValue(srcnameField));
			ra.setNewName(x.getValue(newnameField));
			ra.setSrcAssetType(x.getValue(srcassettypeField));
			ra.setMode(x.getValue(modeField));
			return ra;
		}
		catch (NoSuchFieldException e)
		{
			// Any missing column aborts the whole build: the ICS error number is set and the field
			// error's message becomes the AssetException text.
			getICS().SetErrno(-12001);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 *
	 * @param ownerid
	 * @param assets
	 * @throws AssetException
	 */
	public void setAssets(String ownerid, IReplicatedAsset[] assets)
			throws AssetException
	{
		// add the assets to the database
		FTValList addlist = new FTValList();
		addlist.setValString("tablename", getTableName());
		addlist.setValString("ftcmd", "addrows");

		FTValList updatelist = new FTValList();
		updatelist.setValString("tablename", getTableName());
		updatelist.setValString("ftcmd", "updaterows");

		int addcount = 0;
		int updatecount = 0;
		// Assets are split by ID: a null ID means a new row for addrows, otherwise an update for
		// updaterows. Each list has its own counter so its suffixes stay contiguous. For example,
		// [new, existing, null, new] gives add suffixes 0 and 1 and update suffix 0, and the null
		// entry is skipped.
		for (int i = 0; i < assets.length; i++)
		{
    		if (assets[i] == null)
    			continue;

    		if (assets[i].getID() == null)
    		{
    			// add a new replicated asset
    			addlist.setValString(owneridField + addcount, ownerid);
				addlist.setValString(srcassetidField + addcount, assets[i].getSrcId());
				addlist.setValString(newassetidField + addcount, assets[i].getNewId());
				addlist.setValString(srcnameField + addcount, assets[i].getSrcName());
				addlist.setValString(newnameField + addcount, assets[i].getNewName());
				addlist.setValString(srcassettypeField + addcount, assets[i].getSrcAssetType());
				addlist.setValString(modeField + addcount, assets[i].getMode());
    			addcount++;
    		}
    		else
    		{
    			// update an existing replicated asset
    			updatelist.setValString(idField + updatecount, assets[i].getID());
        		updatelist.setValString(owneridField + updatecount, ownerid);
    			updatelist.setValString(srcassetidField + updatecount, assets[i].getSrcId());
    			updatelist.setValString(newassetidField + updatecount, assets[i].getNewId());
    			updatelist.setValString(srcnameField + updatecount, assets[i].getSrcName());
    			updatelist.setValString(newnameField + updatecount, assets[i].getNewName());
    			updatelist.setValString(srcassettypeField + updatecount, assets[i].getSrcAssetType());
    			updatelist.setValString(modeField + updatecount, assets[i].getMode());
    			updatecount++;
    		}
		}

		// Each command is sent only when it holds at least one row, and adds are sent before
		// updates.
		if (addcount > 0)
		{
			callCatalogManager(addlist);
		}

		if (updatecount > 0)
		{
			callCatalogManager(updatelist);
		}
	}

	/**
	 * 
	 * @param ownerid
	 * @param asset
	 * @throws AssetException
	 */
	public void setAsset(String ownerid, IReplicatedAsset asset)
		throws AssetException
	{
		// A null asset is ignored; otherwise one updaterow2 command writes every column of the row
		// identified by the asset's ID.
		if (asset != null)
		{
			FTValList list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString("ftcmd", "updaterow2");
			list.setValString(idField, asset.getID());
			list.setValString(owneridField, ownerid);
			list.setValString(srcassetidField, asset.getSrcId());
			list.setValString(newassetidField, asset.getNewId());
			list.setValString(srcnameField, asset.getSrcName());
			list.setValString(newnameField, asset.getNewName());
			list.setValString(srcassettypeField, asset.getSrcAssetType());
			list.setValString(modeField, asset.getMode());
			callCatalogManager(list);
		}
	}

	/**
	 * 
	 * @param ownerID
	 * @throws AssetException
	 */
	public void deleteOwner(String ownerID) throws AssetException
	{
	    // delete all rows for the specified owner in the Replicate_Assets table
	    PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName()
		         +" WHERE "   + owneridField + "=?",
		         Collections.singletonList(getTableName()));
	    stmt.setElement(0, getTableName(), owneridField);
	    StatementParam param = stmt.newParam();
	    param.setString(0, ownerID);
	    // The delete bypasses the catalog manager, so FlushCatalog then drops results ICS holds
	    // for the table.
	    getICS().SQL(stmt, param, true);
	    getICS().FlushCatalog(getTableName());
	}

	/**
	 * Get the list of names for template assets that were imported
	 * for the specified owner
	 * 
	 * @param ownerid
	 *            the owner to look up
	 * @return the list of names of the Templates
	 * @throws AssetException
	 */
	public IList getTemplateNames(String ownerid) throws AssetException
	{
	    // The source type is compared with the literal 'Template', and names are deduplicated and
	    // aliased tname; unlike getAssets, an empty result is returned as it is rather than as
	    // null.
	    PreparedStmt ps = new PreparedStmt("SELECT DISTINCT "
                         + srcnameField + " AS tname"
	                     +" FROM "   + getTableName()
                         +" WHERE "  + owneridField     + "=?"
                         +" AND "    + srcassettypeField+ "='Template'",
                         Collections.singletonList(getTableName()));
	    ps.setElement(0, getTableName(), owneridField);
	    StatementParam param = ps.newParam();
	    param.setString(0, ownerid);
	    IList x = querySQL(ps, param, true);
	    return x;
	}
}
