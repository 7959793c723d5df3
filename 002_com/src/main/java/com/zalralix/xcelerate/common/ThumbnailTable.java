/*
 * Reads and writes the per-owner thumbnail rows of one asset type's "_Thumb" table, at most one
 * row per owner and variant. install creates the table through the catalog manager and then adds
 * the unique (owner, variant) index, and deinstall drops the table. Every method that filters by
 * owner first turns the id into a numeric literal with ownerIdLiteral, so a bad id fails before
 * any SQL runs. getThumbnailValues copies each stored file into a temp file, which copyFile wraps
 * as a BLOB value. setThumbnailValues deletes the owner's rows and then adds one row per variant
 * that has a file name.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * This is an object-liked interface to a database table that stores
 * information about asset thumbnails. Each table can store multiple
 * thumbnails for a single owner, one per variant. This class
 * provides an object-liked interface to the table that allows a
 * developer to easily insert and update information in the thumbnail
 * table.
 */
public class ThumbnailTable extends BaseTable {

    /**
     * Column names shared by the table definition, the WHERE clauses and the numbered addrows keys
     * (for example "urlthumbnail0", "cs_ownerid0").
     */
    private static final String idField = "id";
    private static final String ownerIDField = "cs_ownerid";
    private static final String themeField = "cs_variant";
    private static final String thumbnailField = "urlthumbnail";
    /**
     * Key used only inside copyFile's local FTValList, to store a BLOB value and read it back.
     */
    private static final String DOH = "DOH!";

    protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
    protected static final String _WHERE_ = " WHERE ";
    protected static final String EQUALS = "=";
    /**
     * Copy buffer size: 65536 bytes read per pass in copyFile.
     */
    private static final int MAX_COPY = 1024*64;
	
    /**
     * A constructor that takes the submitted parameters and
     * stores them in the object.
     */
    public ThumbnailTable(ICS ics, String primaryTableName) {
	// The table name is the primary table name plus "_Thumb", so "Product" gives "Product_Thumb".
	super(ics, primaryTableName+"_Thumb");
    }
	
    /**
     * Creates the database needed to store thumbnail information.
     *
     * @param aclList The list of ACLs that have read-write access to
     * the table.
     */
    public void install(String aclList) throws AssetException {
	FTValList vl = new FTValList();
	String nullValue = XcelProperties.getRequiredProperty( getICS(),
							       "cc.null");
	String nullDescriptor = " " + nullValue;
	String notNullDescriptor = " NOT NULL";
	String varcharValue = XcelProperties.getRequiredProperty( getICS(),
								  "cc.varchar");
	// Upload directory for the file column, so the catalog manager knows where urlthumbnail files
	// are kept.
	String thumbnailValue = XcelProperties.getRequiredPath(getICS(),
							       "xcelerate.thumbnaildir");
	// The createtable command takes numbered colnameN/colvalueN pairs starting at 0; the owner is
	// a NOT NULL BIGINT and the variant may be null.
	vl.setValString("ftcmd", "createtable");
	vl.setValString("aclList", aclList);
	vl.setValString("systable", "obj");
	vl.setValString("tablename", getTableName() );
	vl.setValString("uploadDir", thumbnailValue);
		
	vl.setValString("colname0", ownerIDField);
	vl.setValString("colvalue0", "BIGINT" + notNullDescriptor );
		
	vl.setValString("colname1", themeField);
	vl.setValString("colvalue1", varcharValue + "(32)" + nullDescriptor);
		
	vl.setValString("colname2", thumbnailField);
	vl.setValString("colvalue2", varcharValue + "(255)" + notNullDescriptor);
		
	// The index can only be created once the table exists; being unique on (owner, variant), it
	// rejects a second thumbnail for the same pair.
	callCatalogManager(vl);
	//
	// Now add the index
	//
	executeSQL( "CREATE UNIQUE INDEX " + getIndexName() + " ON " +
		    getTableName() + " (" + ownerIDField + "," +
		    themeField + ")");
    }
    
    /**
     * Deletes the table used to store thumbnail information for
     * assets.
     */
    public void deinstall() throws AssetException {
	FTValList vl = new FTValList();
		
	vl.setValString("ftcmd", "deletetable");
	vl.setValString("tablename", getTableName() );
		
	callCatalogManager(vl);
    }
	
    /**
     * Deletes the thumbnails in the table that are associated with
     * the specified ownerid.
     */
    public void delete(String ownerid) throws AssetException {
	// deleteSQL is given a query that selects the owner's row ids, together with the id column
	// name.
	deleteSQL("SELECT id FROM " + getTableName() +
		  _WHERE_ + ownerIDField + EQUALS +
		  ownerIdLiteral(ownerid), idField);
    }

    /**
     * Returns the owner id as a numeric SQL literal for the BIGINT
     * owner column.
     */
    private static String ownerIdLiteral(String ownerid) throws AssetException {
	// Trims and parses as a long and re-prints it, so " 007 " becomes "7"; null, non-numeric or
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
     * Takes in one or more ownerids and deletes the thumbnails in the
     * table of the specified ownerids.
     */
    public void deleteOwners(String[] ownerids) throws AssetException {
	StringBuffer sb = new StringBuffer();
	boolean needscomma = false;
		
	// Joins the validated ids with commas, so {"1", " 2"} becomes "1,2"; one invalid id aborts the
	// whole delete.
	for( int i=0; i < ownerids.length; i++ ){
	    if( needscomma )
		sb.append(",");
	    needscomma = true;
	    sb.append( ownerIdLiteral(ownerids[i]) );
	}
	String q = "SELECT id FROM " + getTableName() +
	    _WHERE_ + ownerIDField + " IN (" + 	sb.toString() +
	    ")";
	deleteSQL(q,idField);
    }
	
    /**
     * Creates a new, empty ThumbnailValues object.
     *
     * @return A new ThumbnailValues object.
     */
    public ThumbnailValues createThumbnailValues() {
	return new ThumbnailValues();
    }
	
    /**
     * This function reads all of the thumbnails for a particular
     * owner in the table into memory and creates a values object to
     * base the values on.
     *
     * @return A ThumbnailValues object.
     */
    public ThumbnailValues getThumbnailValues(String ownerid)
	throws AssetException {
	IListBasic wl = querySQL(SELECT_STAR_FROM_ + getTableName() +
			    _WHERE_ + ownerIDField + EQUALS + ownerIdLiteral(ownerid));
	ThumbnailValues r = new ThumbnailValues();
		
	try {
	    String theme, filename;
	    FTVAL fileval, newValue;
			
	    // Rows are 1-based, hence i+1; the loop ends when moveToRow returns false.
	    for (int i=0; wl != null && wl.moveToRow(3,i+1); i++) {
		theme = wl.getValue(themeField);
		filename = wl.getValue(thumbnailField);
		fileval = wl.getFileContents(thumbnailField);
		// A row whose file cannot be copied is printed and skipped, so the result can hold fewer
		// variants than the table.
		try {
		    newValue = copyFile(fileval);
		    r.addThumbnail(theme,filename,newValue);
		} catch( Exception e ){
		    e.printStackTrace();
		}
	    }
	    return r;
	} catch (NoSuchFieldException e) {
	    // A missing column sets the ICS errno to -12001 before it is rethrown as AssetException.
	    getICS().SetErrno(-12001);
	    throw new AssetException( e.getMessage() );
	}
    }
	
    /**
     * This is an internal function that is used to copy and return an
     * FTVAL object.
     */
    static private FTVAL copyFile( FTVAL fileval )throws Exception {
	// Streams the stored file into a new temp file and returns a BLOB value pointing at that
	// file's URI, so the result does not depend on the query's own file value.
	InputStream is = fileval.getStream();
	FTVAL rval = null;
	try {
	    Path path = Utilities.createTempFile(true);
	    String outputFile = path.toAbsolutePath().toUri().toString();
	    OutputStream os = Files.newOutputStream(path);
	    try {
		byte[] data = new byte[MAX_COPY];
		int amt = 0;
		// read returns -1 at end of stream; only the amt bytes actually read are written on each
		// pass.
		while (-1 != (amt = is.read(data))) {
		    os.write(data, 0, amt);
		}
		//
		// Now, create an FTVAL object
		//
		FTValList vl = new FTValList();
		vl.setValBLOBFile(DOH, outputFile);
		rval = vl.getVal(DOH);
	    } finally {
		os.close();
	    }
	} finally {
	    is.close();
	}
	return rval;
    }
    
    /**
     * Sets the thumbnail values in the database to the values in the
     * specified object for a particular owner id. If the owner has
     * previous entries in the database, they are deleted.
     *
     * @param ownerid The ID of the owner.
     * @param values The list of thumbnail values to use.
     */
    public void setThumbnailValues(String ownerid,
				   ThumbnailValues values)
	throws AssetException {
	// This also validates ownerid, so an invalid id throws before any row is added; the delete is
	// not undone here if the later add fails.
	delete(ownerid);
	FTValList vl = new FTValList();
		
	vl.setValString("ftcmd","addrows");
	vl.setValString("tablename",getTableName());
		
	String filename;
	// j counts only the rows actually added, so the keys stay contiguous: with variants a, b, c
	// where b has no file name, a is row 0 and c is row 1.
	int j = 0;
	final String[] themeArray = values.getThemes();
	for( int i = 0; i < themeArray.length; i++) {
	    filename = values.getFileName(themeArray[i]);

	    if (filename != null && filename.length() > 0) {

		// The stored file name is split into its file part and folder part for the catalog
		// manager.
		vl.setValString(thumbnailField+j+"_file",
				Utilities.fileFromSpec(filename));
		vl.setValString(thumbnailField+j+"_folder",
				Utilities.pathFromSpec(filename));
		FTVAL filedata = values.getFileData(themeArray[i]);
		vl.setVal(thumbnailField+j,filedata);
				
		vl.setValString(ownerIDField+j,ownerid);
		vl.setValString(themeField+j,themeArray[i]);
		j++;
	    }
	}
	// With no file names at all nothing is added, and the owner is left with no thumbnails.
	if (j > 0 )
	    callCatalogManager( vl );
    }
}
