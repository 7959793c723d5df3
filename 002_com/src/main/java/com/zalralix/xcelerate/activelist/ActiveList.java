/*
 * Stores, per user, a list of assets with a description and an assign date in one database table,
 * built on BaseTable's catalog-manager and SQL helpers. install creates the table and its indexes
 * and registers a handler for asset deletion; deinstall drops the table and then deregisters that
 * handler. save adds a row or updates one depending on whether the item already has an id, and
 * every lookup turns the current row of an IList into an ActiveItem through buildItem. getUserList
 * joins the asset publication table and filters shared assets by the types enabled for the
 * publication.
 */
package com.zalralix.xcelerate.activelist;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IActiveItem;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ActiveList  extends BaseTable implements IActiveList {
    private static final String tableName = "ActiveList";

    // names of fields in table
    private static final String idField = "id";
    /**
     * These names serve both as column names in SQL text and as keys in the FTValList rows sent to
     * the catalog manager, so renaming one changes the table layout and every query at once.
     */
    private static final String descriptionField = "description";
    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    private static final String dateField = "assigndate";
    private static final String userField = "userid";

    private IUserManager userManager;

    public ActiveList(ICS ics)
		throws AssetException
	{
		super(ics, tableName);
        userManager = UserManagerFactory.make(ics);
	}


	/**
	 * Installs the table
	 * @param aclList ACL list for the table
	 * @throws AssetException on error
	 */
	@Override
	public void install(String aclList)
		throws AssetException
	{
		// The createtable command takes columns as colnameN and colvalueN pairs numbered from 0;
		// the value is the column's SQL type followed by its null rule.
		FTValList list = new FTValList();

		// Get the SQL values we need from the properties files
		String nullValue = XcelProperties.getRequiredProperty(getICS(),
                                                              "cc.null");
		// Description is the only column that accepts null; the other four are declared NOT NULL.
		String nullDescriptor = " " + nullValue; // TODO change to check "notnull" attribute.
		String notNullDescriptor = " NOT NULL";
        String varcharValue = XcelProperties.getRequiredProperty(getICS(),
                                                                 "cc.varchar");
        XcelProperties.getRequiredProperty(getICS(),
                                           "cc.primary");

		// Assemble the table information
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		list.setValString("colname0", descriptionField);
		// With a cc.varchar value V and a cc.null value N, this becomes "V(255) N".
		list.setValString("colvalue0", varcharValue + "(255)" + nullDescriptor);
		list.setValString("colname1", dateField);
		list.setValString("colvalue1", XcelProperties.getProperty(getICS(), "cc.datetime") + notNullDescriptor);
		list.setValString("colname2", assetTypeField);
		list.setValString("colvalue2", varcharValue + "(32)" + notNullDescriptor);
		list.setValString("colname3", assetIDField);
		list.setValString("colvalue3", "BIGINT" + notNullDescriptor);
		list.setValString("colname4", userField);
		// The unique index created next covers userid and assetid, so a user can hold only one row
		// per asset id, whatever its type; find depends on this when it reads only the first row.
		list.setValString("colvalue4", varcharValue + "(255)" + notNullDescriptor);

		// Create the table with the call
		callCatalogManager(list);

        // create index on user/asset
        executeSQL("CREATE UNIQUE INDEX " + getIndexName()+ " ON " +
                getTableName()+ " ("+
                userField + "," +
                assetIDField+
                ")");

        // create index on asset
        executeSQL("CREATE INDEX " + getIndexName()+ " ON " +
                getTableName()+ " ("+
                assetIDField+
                ")");

        // register on asset deletion
        ActiveListNotifyAssetsDelete nad = new ActiveListNotifyAssetsDelete(getICS());
		// Registration runs last, so if creating the table or either index throws, no handler is
		// registered.
		nad.register();
	}

	/**
	 * Uninstalls the table
	 * @throws AssetException on error
	 */
	@Override
	public void deinstall()
		throws AssetException
	{
		AssetException ae = null;

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		// The table is deleted before the handler is deregistered; if callCatalogManager throws,
		// deregister is never reached.
		callCatalogManager(list);

		// once the table is deleted we deregister the event handler

		if (ae != null)
		{
			throw ae;
		}

            ActiveListNotifyAssetsDelete nad = new ActiveListNotifyAssetsDelete(getICS());
			nad.deregister();
	}

	/**
	 * Returns an active item object
	 * @return an active item
	 */
	@Override
	public IActiveItem create()
	{
		// The returned item has no stored row; save decides between adding and updating by its
		// getID().
		return new ActiveItem();
	}

	/**
	 * Loads an active item object given an id
	 * @param activeID id of active item to get
	 * @return an active item object if successful null otherwise
	 * @throws AssetException on error
	 */
	@Override
	public IActiveItem loadID(String activeID)
		throws AssetException
	{
		// toID parses the id to a long before it goes into the SQL text, so a null or non-numeric
		// id throws AssetException instead of running a query.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + toID(activeID));

		if (!x.hasData())
		{
			return null;
		}

		// Only the first row is read; ids identify a single row.
		x.moveToRow(3, 1);
		return buildItem(x);
	}

	/**
	 * Finds a given active item
	 * @param userID id of the user or null if no user is specified
	 * @param assetType asset type
	 * @param assetID id of asset
	 * @return active item or null if it does not exist
	 * @throws AssetException on error
	 */
	@Override
	public IActiveItem find(String userID, String assetType, Long assetID)
		throws AssetException
	{
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + userField + "=" + quoteSQLString(userID) + " AND " +
                           assetIDField + "=" + assetID);

		if (!x.hasData())
		{
			return null;
		}

		// The unique index on user and asset id means at most one row can match here.
		x.moveToRow(3, 1);

		return buildItem(x);
	}

	/**
	 * Saves an active item.
	 * @param item active item to save
	 * @throws AssetException on error
	 */
	@Override
	public void save(IActiveItem item)
		throws AssetException
	{
		FTValList list = new FTValList();

		list.setValString("tablename", getTableName());

		// description
		String desc = item.getDescription();
		// A null description is left out of the list rather than set; getAssetID() must not be
		// null, since its toString() is taken below.
		if (desc != null)
		{
			list.setValString(descriptionField, desc);
		}

		// date
		list.setValString(dateField, item.getDate());

		// asset type
		list.setValString(assetTypeField, item.getAssetType());

		// asset id
		list.setValString(assetIDField, item.getAssetID().toString());

		// user id
        list.setValString(userField, item.getUserID());

		// check if we should add or update
		String myid = item.getID();
		if (myid == null)
		{
			// no id, add the row
			list.setValString("ftcmd", "addrow");
			// The new row's id is read from the ICS variable newid right after addrow and stored
			// on the item, which must be an ActiveItem for the cast to succeed, for example one
			// made by create().
			callCatalogManager(list);

			// get the new id and set it in the object
			String idval = getICS().GetVar("newid");
			((ActiveItem) item).setID(idval);
		}
		else
		{
			// we have an id, update the row
			list.setValString("ftcmd", "updaterow");
			// The id picks the row to update; every other field in the list is written to it.
			list.setValString(idField, myid);
			callCatalogManager(list);
		}
	}


	/**
	 * Deletes a specified active item
	 * @param activeID active item id
	 * @throws AssetException on error
	 */
	@Override
	public void delete(String activeID)
		throws AssetException
	{
		// Removes only the row with this id; toID rejects a null or non-numeric value before the
		// SQL runs.
		String sqlcmd = "DELETE FROM " + getTableName() + " WHERE " +
                        idField + "=" + toID(activeID);

		executeSQL(sqlcmd);
	}

    /**
     * A null type becomes a null array, meaning all types; otherwise the single type is wrapped in
     * a one-element array.
     */
    @Override
    public IActiveItem[] getUserList(String userID, String pubid, String assetType)
		throws AssetException
	{
		if (assetType == null) {
            return getUserList(userID, pubid, (String[])null);
        }

        return getUserList(userID, pubid, new String[] {assetType});
	}

	/**
	 * Gets a list of active items
	 * @param userID userid to get list for
	 * @param pubid publication id
	 * @param assetTypes asset types, or null for all
	 * @return array of active items
	 * @throws AssetException on error
	 */
    @Override
    public IActiveItem[] getUserList(String userID, String pubid,
                                     String[] assetTypes) throws AssetException {
        // Joins on asset id and keeps rows whose asset belongs to the given publication or to
        // pubid 0, the shared case; AssetPublication.pubid is selected so the loop below can tell
        // the two apart.
        StringBuffer sb = new StringBuffer("SELECT " +
                                           getTableName() + ".*,AssetPublication.pubid" +
                                           " FROM " + getTableName() + ",AssetPublication" +
                                           " WHERE " + getTableName() + "." +
                                           assetIDField + "=AssetPublication.assetid" +
                                           " AND (AssetPublication.pubid=" + toID(pubid) +
                                           " OR AssetPublication.pubid=0)" +
                                           " AND " + getTableName() + "." + userField + "=" +
                                           quoteSQLString(userID));

        if (assetTypes != null) {
            // For types {A, B} this appends " AND ActiveList.assettype IN(" followed by the two
            // quoted names joined by a comma, and the closing bracket is added after the loop.
            sb.append(" AND " + this.getTableName() + "." + assetTypeField + " IN(");
            int i = 0;
            while (i < assetTypes.length) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(quoteSQLString(assetTypes[i++]));
            }
            sb.append(")");
        }

        // Newest assignments come first, and the result array keeps this order.
        sb.append(" ORDER BY " + getTableName() + "." + dateField + " DESC");

        IList x = querySQL(sb.toString(), "AssetPublication");
        ArrayList<IActiveItem> rval1 = new ArrayList<IActiveItem>();

        try {
            // If the publication does not load, the loop is skipped and an empty array is
            // returned.
            Publication aPub = Publication.Load(getICS(), TextTo.aLong(pubid), null, false);

            if (aPub != null) {
                IList enabledAssetList = aPub.GetEnabledAssetTypes(getICS());
                // Rows are numbered from 1, and moveToRow returns false past the last one, which
                // ends the loop.
                for (int z = 0; x.moveToRow(3, z + 1); z++) {
                    //Retrieve genericassets first (checking if theyre enabled)
                    if (x.getValue("pubid").equals("0")) {
                        boolean toAdd = false;
                        String activeListAssetType = x.getValue("assettype");
                        int y = 0;

                        // The enabled type list is scanned from row 1 again for each shared row,
                        // stopping at the first match.
                        while (enabledAssetList.moveToRow(3,
                                                          y + 1)) {
                            y++;
                            if (activeListAssetType.equals(enabledAssetList.getValue("assettype"))) {
                                toAdd = true;
                                break;
                            }
                        }
                        if (toAdd) {
                            rval1.add(buildItem(x));
                        }
                        //AndThen the custom assets which belong to the publication
                    } else {
                        rval1.add(buildItem(x));
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }

        int c = rval1.size();
        IActiveItem[] rval = new IActiveItem[c];
        rval1.toArray(rval);
        return rval;
    }

    /**
     * Leading and trailing spaces are trimmed, so " 42 " gives 42; null reaches parseLong, whose
     * NumberFormatException is turned into AssetException like any other bad number.
     */
    private static long toID(String value)
            throws AssetException
    {
        try
        {
            return Long.parseLong(value == null ? null : value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Reads the row the IList is currently on; callers must have moved to it first.
     */
    private ActiveItem buildItem(IList x)
			throws AssetException
	{
		ActiveItem rval = new ActiveItem();
		try
		{
            rval.setID(x.getValue(idField));
			String desc = x.getValue(descriptionField);
			// An empty description is not set on the item, while null and non-empty text are.
			if (desc == null || desc.length() > 0)
			{
				rval.setDescription(desc);
			}
			rval.setUserID(x.getValue(userField));
            rval.setAssetType(x.getValue(assetTypeField));
            // A non-numeric assetid value throws NumberFormatException here, which the catch below
            // does not turn into AssetException.
            rval.setAssetID(new Long(x.getValue(assetIDField)));
			rval.setDate(x.getValue(dateField));
		}
		catch(NoSuchFieldException e)
		{
			// The errno is set before throwing, the same way getUserList does for a missing field.
			getICS().SetErrno(-12001);
			throw new AssetException(e.getMessage());
		}

		return rval;
	}


    /**
     * Deletes all active items for an asset from the activelist table
     * @param assetType Asset type
     * @param assetID Asset id
     * @throws AssetException
     */
    @Override
    public void deleteAsset(String assetType, Long assetID) throws AssetException {
        // Removes the rows of every user for this asset id.
        executeSQL("DELETE FROM " + getTableName() +
                   " WHERE " + assetIDField + "=" + assetID);
    }


    /**
     * Deletes the active item of a user for an asset from the activelist table
     * @param userID
     * @param assetID
     * @throws AssetException
     */
    @Override
    public void deleteUserAsset(String userID, Long assetID)
            throws AssetException {
        // Removes only the given user's row for this asset id; the unique index means there is at
        // most one.
        String sqlcmd = new String("DELETE FROM " + getTableName() +
                                   " WHERE " + userField + "=" + quoteSQLString(userID) +
                                   " AND " + assetIDField + "=" + assetID);
        executeSQL(sqlcmd);
    }


    /**
     * Deletes all active items for the given assets of the same type from the activelist table
     * @param assettype Asset type
     * @param assetids Map from String (assetid) -> String (assetid)
     * @throws AssetException
     */
    @Override
    public void deleteAssets(String assettype, Map assetids)
            throws AssetException {
        // A null or empty map returns without running any SQL.
        if (assetids == null || assetids.size() <= 0) {
            return;
        }

        // Each batch selects matching row ids and hands them to deleteSQL together with the id
        // column name.
        String qry = new String("SELECT id FROM " + getTableName() +
                                " WHERE " + assetTypeField + "=" +
                                quoteSQLString(assettype) +
                                " AND " + assetIDField + " IN ("
            );
        StringBuffer assets = new StringBuffer();
        // The map's values, not its keys, are used; each goes through toID, so a bad value throws
        // AssetException after earlier batches have already been deleted.
        Iterator iter = assetids.values().iterator();
        int i = 0;
        boolean needsComma = false;
        while (iter.hasNext()) {
            if (needsComma) {
                assets.append(",");
            }
            needsComma = true;
            assets.append(toID((String) iter.next()));
            // delete in batches
            if (i == 200 || iter.hasNext() == false) {
                deleteSQL(qry + assets.toString() + ")", ActiveList.idField);
                assets.setLength(0);
                needsComma = false;
                i = 0;
            }
            i++;
        }
    }
}
