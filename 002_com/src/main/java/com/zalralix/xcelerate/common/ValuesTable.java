/*
 * Keeps user-defined value/description pairs for each owner in the "_ArgVals" table that belongs
 * to a primary table. install creates the table, then a unique (ownerid, value) index, and
 * deinstall drops it. setValues replaces an owner's pairs by deleting its rows and then adding one
 * row per array index. getValues hands back the raw query result. Every owner filter goes through
 * ownerIdLiteral, so a non-numeric id throws AssetException before any SQL runs.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This is an object-liked interface to a database table that stores
 * information about user-defined values and descriptions of the
 * values. Both the value and its description are String values.
 * Each row belongs to an owner, and the table enforces uniqueness
 * on an ownerid/value basis.
 *
 */
public class ValuesTable extends BaseTable {
	
    /**
     * Column names used by the table definition, the queries and the numbered addrows keys such as
     * "value0".
     */
    private static final String idField = "id";
    private static final String ownerIDField = "ownerid";
    private static final String valueField = "value";
    private static final String descriptionField = "description";
	
    /**
     * A constructor that takes the submitted parameters and
     * stores them in the object.
     */
    public ValuesTable(ICS ics, String primaryTableName) {
	// The table name is the primary table name plus "_ArgVals", so "Product" gives
	// "Product_ArgVals".
	super(ics,primaryTableName+"_ArgVals");
    }
	
    /**
     * Creates the database needed to store value list information.
     *
     * @param aclList The list of ACLs that have read-write access to
     * the table.
     */
    public void install(String aclList) throws AssetException {
	FTValList vl = new FTValList();

	final String nullValue = XcelProperties.getRequiredProperty( getICS(),
								     "cc.null");
	final String nullDescriptor = " " + nullValue;
	final String notNullDescriptor = " NOT NULL";
	final String varcharValue = XcelProperties.getRequiredProperty( getICS(),
									"cc.varchar");

	vl.setValString("ftcmd", "createtable");
	vl.setValString("aclList", aclList);
	vl.setValString("systable", "obj");
	vl.setValString("tablename", getTableName() );
	vl.setValString("uploadDir", "/");
		
	// Columns are numbered from 0; only ownerid is NOT NULL, while description and value use the
	// configured null descriptor.
	vl.setValString("colname0", descriptionField);
	vl.setValString("colvalue0", varcharValue + "(255)" + nullDescriptor);

	vl.setValString("colname1", ownerIDField);
	vl.setValString("colvalue1", "BIGINT" + notNullDescriptor );
		
	vl.setValString("colname2", valueField);
	vl.setValString("colvalue2", varcharValue + "(255)" + nullDescriptor);
		
	callCatalogManager(vl);
	//
	// Now add the index
	//
	executeSQL( "CREATE UNIQUE INDEX " + getIndexName() + " ON " +
		    getTableName() + " (" + ownerIDField + "," +
		    valueField + ")");
    }

    /**
     * Deletes the table used to store value list information.
     */
    public void deinstall() throws AssetException {
	FTValList vl = new FTValList();
	vl.setValString("ftcmd", "deletetable");
	vl.setValString("tablename",getTableName());
	callCatalogManager(vl);
    }
	
    /**
     * Returns the internal column name for storing the value
     * information for an asset.
     */
    public static String getValueColumn() {
	return valueField;
    }
    /**
     * Returns the internal column name for storing the description
     * information for an asset.
     */
    public static String getDescriptionColumn() {
	return descriptionField;
    }

    /**
     * This function deletes the owning entry for the value in the
     * database.
     */
    public void delete(String ownerid) throws AssetException {
	// Removes the owner's rows with a direct DELETE; the id is validated first.
	executeSQL("DELETE FROM "+getTableName()+" WHERE " +
		   ownerIDField+"="+ownerIdLiteral(ownerid));
    }

    /**
     * Returns the owner id as a numeric SQL literal for the BIGINT
     * owner column.
     */
    private static String ownerIdLiteral(String ownerid) throws AssetException {
	// Trims and parses as a long and re-prints it, so " 3 " becomes "3"; null, non-numeric or
	// out-of-range ids throw AssetException.
	if (ownerid != null) {
	    try {
		return Long.toString(Long.parseLong(ownerid.trim()));
	    } catch (NumberFormatException e) {
		// fall through
	    }
	}
	throw new AssetException("Invalid owner id: " + ownerid);
    }
	
    /**
     * This function deletes the owning entries for the values in the
     * database.
     */
    public void deleteOwners(String[] ownerids) throws AssetException {
	StringBuffer sb = new StringBuffer();
	boolean needscomma = false;
		
	// Builds a list such as "1,2,3" from the validated ids; deleteSQL then gets the id-selecting
	// query and the id column name.
	for( int i=0; i < ownerids.length; i++ ){
	    if( needscomma )
		sb.append(",");
	    needscomma = true;
	    sb.append( ownerIdLiteral(ownerids[i]) );
	}
	String q = "SELECT id FROM " + getTableName() +
	    " WHERE " + ownerIDField + " IN (" +
	    sb.toString() + ")";
	deleteSQL(q,idField);
    }

    /**
     * Retreives a list of all of the values for a specific owner in
     * the database.
     */
    public IList getValues(String ownerid) throws AssetException {
	// Every column of every matching row is returned, so callers read the fields via
	// getValueColumn and getDescriptionColumn.
	return querySQL("SELECT * FROM " + getTableName() +
			" WHERE " + ownerIDField + "=" + ownerIdLiteral(ownerid));
    }
	
    /**
     * Sets the values for a specific owner in the database. If the
     * owner already has entries in the database, those entries are
     * first deleted.
     *
     * @param ownerid The unique asset id that represents the owner of
     * the following value and description entries.
     */
    public void setValues(String ownerid,
			  String[] values,
			  String[] descriptions) throws AssetException {
	// Validates the id and clears old rows first; the delete is not undone here if the add fails.
	delete(ownerid);
	int i=0;
	FTValList vl = new FTValList();
	vl.setValString("ftcmd","addrows");
	vl.setValString("tablename",getTableName());
		
	// descriptions must be at least as long as values, because descriptions[i] is read for every
	// index of values.
	for( ; i < values.length; i++ ){
	    vl.setValString(ownerIDField+i,ownerid);
	    vl.setValString(valueField+i, values[i]);
	    vl.setValString(descriptionField+i,descriptions[i]);				
	}
		
	// An empty values array adds no rows, so the owner ends up with none.
	if( i > 0 ){
	    callCatalogManager( vl );
	}
    }
}
