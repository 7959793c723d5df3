/*
 * Keeps, for each owner id, the list of asset types it allows, in a lookup table whose full name
 * the caller supplies. install creates the (ownerid, assettype) table and a non-unique index, and
 * deinstall drops it. setTypes replaces an owner's rows, writing a single row with no type when
 * the list has no type array. getTypes reads such a row back as "all types allowed". Owner ids
 * always pass through ownerIdLiteral, so a non-numeric id throws before any SQL runs.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This is an object-liked interface to a database table that stores
 * information about names of valid asset types. The ownerid column
 * represents the type of list, whereas the assettype column
 * represents the actual valid type.
 *
 */
public class TypesTable extends BaseTable {
	
    /**
     * Column names used by the table definition, the queries and the numbered addrows keys such as
     * "ownerid0".
     */
    private static final String ownerIDField = "ownerid";
    private static final String assetTypeField = "assettype";

    /**
     * A constructor that takes the submitted parameters and
     * stores them in the object. Because this object is often linked
     * to a simple lookup table, the <code>tableName</code> is the
     * complete table name.
     */
    public TypesTable(ICS ics, String tableName ) {
	// Unlike the other tables here, the name gets no suffix.
	super(ics,tableName);
    }
	
    /**
     * Creates the database needed to store list information.
     *
     * @param aclList The list of ACLs that have read-write access to
     * the table.
     */
    public void install(String aclList) throws AssetException {
	FTValList vl = new FTValList();

	final String nullValue = XcelProperties.getRequiredProperty( getICS(),
								     "cc.null");
	final String varcharValue = XcelProperties.getRequiredProperty( getICS(),
									"cc.varchar");

	final String nullDescriptor = " " + nullValue;
	final String notNullDescriptor = " NOT NULL";		
	vl.setValString("ftcmd", "createtable");
	vl.setValString("aclList", aclList);
	vl.setValString("systable", "obj");
	vl.setValString("tablename", getTableName() );
	// Neither column holds a file, so the upload directory is fixed at "/".
	vl.setValString("uploadDir", "/");
		
	final String idType = "BIGINT";
	final String typeType = varcharValue + "(32)";
		
	vl.setValString("colname0", ownerIDField);
	vl.setValString("colvalue0", idType + notNullDescriptor);
		
	vl.setValString("colname1", assetTypeField);
	// assettype may be null; a null or empty value is what getTypes treats as "all types".
	vl.setValString("colvalue1", typeType + nullDescriptor);
		
	callCatalogManager(vl);
	//
	// Now add the index
	//
	String query = "CREATE INDEX " + getIndexName() + " ON " +
	    getTableName() + " (" + ownerIDField + "," +
	    assetTypeField + ")";
		
	// The index is not unique, so the same type can appear more than once for an owner.
	executeSQL(query);
    }

    /**
     * Deletes the table used to store list information for assets.
     */
    public void deinstall() throws AssetException {
	FTValList vl = new FTValList();
	vl.setValString("ftcmd", "deletetable");
	vl.setValString("tablename", getTableName() );	
	callCatalogManager(vl);
    }

    /**
     * This returns the asset type column name used to store asset
     * information.
     */
    public static String getTypeColumn() {
	return assetTypeField;
    }
    
    /**
     * This returns the owner column name used to store the owner id
     * for asset information
     */
    public static String getOwnerColumn() {
	return ownerIDField;
    }
	
    /**
     * Retreives the list of valid asset types for the specified owner
     * id.
     *
     * @param ownerID The owner id for which valid types
     * should be retreived.
     * @return ITypeList The valid types; it is marked as allowing all
     * types if a row for the given ownerID has no asset type.
     */
    public ITypeList getTypes(String ownerID) throws AssetException {
		
	TypeList wsl = new TypeList();
	// Only the assettype column is selected, and it is read back through getTypeColumn.
	IList wl = querySQL("SELECT assettype FROM " + getTableName() +
			    " WHERE " +  ownerIDField + "=" + ownerIdLiteral(ownerID));
	try {
			
	    // Rows are 1-based and the loop stops when moveToRow returns false; an owner with no rows
	    // yields an empty list.
	    for (int i=0; wl.moveToRow(3,i+1); i++) {
		String str = wl.getValue( getTypeColumn() );
				
		// Rows "A" and null give a list marked as all types that also holds "A".
		if( str==null || str.length() == 0 )
		    wsl.setAll();
		else
		    wsl.addAssetType( str );
	    }
	    return wsl;
	} catch (NoSuchFieldException e) {
	    // A missing column sets the ICS errno to -12001 before it is rethrown as AssetException.
	    getICS().SetErrno(-12001);
	    throw new AssetException( e.getMessage() );
	}
    }
	
    /**
     * Deletes the rows stored for an owner id.
     */
    public void deleteOwner(String ownerID) throws AssetException {
	// Unlike the other tables, rows are removed with a direct DELETE statement rather than through
	// deleteSQL.
	String q = "DELETE FROM " + getTableName() + " WHERE " +
	    ownerIDField+"="+ownerIdLiteral(ownerID);
	executeSQL(q);
    }

    /**
     * Returns the owner id as a numeric SQL literal for the BIGINT
     * owner column.
     */
    private static String ownerIdLiteral(String ownerID) throws AssetException {
	// Trims and parses as a long and re-prints it, so " 12 " becomes "12"; null, non-numeric or
	// out-of-range ids throw AssetException.
	if (ownerID != null) {
	    try {
		return Long.toString(Long.parseLong(ownerID.trim()));
	    } catch (NumberFormatException e) {
		// fall through
	    }
	}
	throw new AssetException("Invalid owner id: " + ownerID);
    }
	
    /**
     * Sets the list entries for the specified owner id. If the owner
     * already existed in the database, those entries are deleted.
     *
     * @param ownerID The unique asset id that represents the owner of
     * the following entries.
     * @param sitelist The list information to use in the database.
     */
    public void setTypes(String ownerID, ITypeList sitelist) throws AssetException {
	// Validates the id and clears the owner's rows before anything is added, so the stored list is
	// replaced, not merged.
	deleteOwner(ownerID);
	FTValList vl = new FTValList();
		
	vl.setValString("ftcmd","addrows");
	vl.setValString("tablename",getTableName());
	int i = 0;
		
	String[] sitearray = sitelist.getAllAssetTypes();
	// A null array is stored as one row holding only the owner, which getTypes reads back as
	// setAll.
	if( sitearray==null) {
	    vl.setValString(ownerIDField+i,ownerID);
	    i++;
	} else {
			
	    // i runs from 0 and doubles as the row count used below.
	    for( ; i < sitearray.length; i++ ) {
		vl.setValString(ownerIDField+i,ownerID);
		vl.setValString(assetTypeField+i,sitearray[i]);				
	    }
	}
		
	// An empty, non-null array adds nothing, leaving the owner with no rows and getTypes with an
	// empty list.
	if( i > 0 )
	    callCatalogManager( vl );
    }
}
