/*
 * Manages one map table per asset name (the name plus "_Map") that holds keyed, site-specific
 * values for owners such as templates and elements. install and deinstall create and drop the
 * table through the catalog manager. writeValues replaces an owner's rows by deleting them first
 * and then adding new ones. readValues loads an owner's rows into MapValues. lookupKey answers
 * from a per-table HashMap stored as an ICS object. deleteOwners removes single owners from that
 * cache and deleteAssetReference drops all of it, so later lookups do not serve rows that were
 * removed.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapTableManager extends BaseTable {
	private static final Log log = LogFactory
			.getLog( "oracle.wcsites.xcelerate.template" );

	// column names
	protected final static String idField = "id";
	protected final static String ownerIDField = "cs_ownerid";
	protected final static String siteIDField = "cs_siteid";
	protected final static String keyField = "cs_key";
	protected final static String typeField = "cs_type";
	protected final static String valueField = "cs_value";

	/**
	 * The base name without the "_Map" suffix; listAssetReferers stores it as the value for each
	 * referring owner.
	 */
	protected String assetName;

	/**
	 * cache prefix
	 * 
	 */
	protected final static String PREFIX = "_MAPCACHE_";

	/**
	 * Constructor this method creates a instance for the class
	 * MapTableManager. It calls super class BaseTable with the
	 * asset name followed by "_Map" as table name
	 * 
	 * @param ics
	 * @param assetName
	 * @throws AssetException
	 */
	public MapTableManager(ICS ics, String assetName) throws AssetException {
		// For example, assetName "Template" gives the table "Template_Map", and the cache name
		// "_MAPCACHE_Template_Map" is built from it.
		super( ics, assetName + "_Map" );
		this.assetName = assetName;
	}

	/**
	 * The install method creates cs_ownerid (BIGINT), cs_key
	 * (VARCHAR), cs_siteid (BIGINT), cs_type (VARCHAR), and cs_value
	 * (VARCHAR) columns and in the end an unique index.
	 * 
	 * @param aclList
	 * @throws AssetException
	 */
	public void install(String aclList) throws AssetException {
		FTValList params = new FTValList();
		// The nullable marker and the varchar type name come from properties, so the column
		// definitions follow whatever the configuration supplies.
		String sNullDescriptor = XcelProperties.getRequiredProperty(
				getICS(), "cc.null" );
		String sNullable = " " + sNullDescriptor;
		String sNotNull = " NOT NULL";
		String sVarchar = XcelProperties.getRequiredProperty(
				getICS(), "cc.varchar" );
		// Each colvalue uses col++ after the matching colname has used col, so both share an
		// index: colname0 is cs_ownerid, colvalue0 is "BIGINT NOT NULL", and col then becomes 1.
		int col = 0;
		params.setValString( "ftcmd", "createtable" );
		params.setValString( "aclList", aclList );
		params.setValString( "systable", "obj" );
		params.setValString( "tablename", getTableName() );
		params.setValString( "uploadDir", "/" );
		params.setValString(
				"colname" + col, ownerIDField );
		params.setValString(
				"colvalue" + (col++), "BIGINT" + sNotNull );
		params.setValString( "colname" + col, keyField );
		params.setValString(
				"colvalue" + (col++), sVarchar + "(64)" + sNotNull );
		params.setValString(
				"colname" + col, siteIDField );
		params.setValString(
				"colvalue" + (col++), "BIGINT" + sNotNull );
		params.setValString( "colname" + col, typeField );
		params.setValString(
				"colvalue" + (col++), sVarchar + "(32)" + sNotNull );
		// cs_value is the only nullable column.
		params.setValString( "colname" + col, valueField );
		params.setValString(
				"colvalue" + (col++), sVarchar + "(255)" + sNullable );
		callCatalogManager( params );

		// The unique index allows one row per site, owner and key; writeValues deletes the owner's
		// rows before adding new ones so that it does not break this index.
		executeSQL( "CREATE UNIQUE INDEX " + getIndexName() + " ON "
				+ getTableName() + " (" + siteIDField + "," + ownerIDField
				+ "," + keyField + ")" );
	}

	/**
	 * deinstall method drops the entire Map table using
	 * deletetable.
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException {
		FTValList params = new FTValList();
		params.setValString( "ftcmd", "deletetable" );
		params.setValString( "tablename", getTableName() );
		callCatalogManager( params );
	}

	/**
	 * readValues method queries the Map table for rows whose owner
	 * id matches and saves the site, key, type and value of each
	 * row in a MapValues object.
	 * 
	 * @param ownerid
	 * @return MapValues
	 * @throws AssetException
	 */
	public MapValues readValues(String ownerid) throws AssetException {
		// The owner id is bound as a long. A non-numeric ownerid throws NumberFormatException
		// here, outside the try below, so no errno is set for it.
		PreparedStmt ps = new PreparedStmt( "SELECT * FROM "
				+ getTableName() + " WHERE " + ownerIDField + "= ?",
				Collections.singletonList( getTableName() ) );
		ps.setElement( 0, getTableName(), ownerIDField );
		StatementParam params = ps.newParam();
		params.setLong( 0, Long.parseLong( ownerid ) );
		IList tableRows = querySQL( ps, params, true );

		StringBuffer b = null;
		// The trace text is only built when trace logging is on, and the finally block logs it
		// even when reading fails.
		if ( log.isTraceEnabled() ) {
			b = new StringBuffer( "Retrieved ["
					+ (tableRows == null ? 0 : tableRows.numRows())
					+ "] mapped values for template [" + ownerid + "]" );
		}

		MapValues mapvals = new MapValues();
		if ( tableRows != null && tableRows.hasData() ) {
			try {
				int row = 0;
				// The first call asks for row 1 and each success moves one row further, so the
				// loop ends when moveToRow reports no further row.
				while ( tableRows.moveToRow( 3, row + 1 ) ) {
					++row;

					// A non-numeric site id is caught below, which sets errno -12007 and throws an
					// AssetException.
					Long siteid = Long.valueOf( tableRows
							.getValue( siteIDField ) );
					String key = tableRows.getValue( keyField );
					String type = tableRows.getValue( typeField );
					String value = tableRows.getValue( valueField );
					// An empty type becomes null, matching writeValues, which leaves out the type
					// column when the type is null; empty and missing types therefore read back
					// the same.
					if ( type != null && type.length() == 0 )
						type = null;

					mapvals.setKey( siteid, key, type, value );

					if ( b != null ) {
						b.append( '\n' );
						b.append( "\tMatch: site [" ).append( siteid )
								.append( ']' );
						b.append( " key [" ).append( key ).append( ']' );
						b.append( " value [" ).append( value ).append( ']' );
						b.append( " type [" ).append( type ).append( ']' );
					}
				}
			} catch (NoSuchFieldException ex) {
				// should never happen
				if ( b != null ) {
					b.append( " FAILURE!! :" ).append( ex.toString() );
				}
				getICS().SetErrno( -12001 );
				throw new AssetException( ex.toString(), false );
			} catch (NumberFormatException ex) {
				if ( b != null ) {
					b.append( " FAILURE!! :" ).append( ex.toString() );
				}
				getICS().SetErrno( -12007 );
				throw new AssetException( ex.toString(), false );
			} finally {
				if ( b != null ) {
					log.trace( b );
				}
			}
		}

		return mapvals;
	}

	/**
	 * Write values into the Map table using the addrows command,
	 * replacing the owner's existing values
	 * 
	 * @param ownerid -
	 *            ID of the owner for the data
	 * @param mapvals -
	 *            Map values to be saved
	 * @throws AssetException
	 */
	public void writeValues(String ownerid, MapValues mapvals)
			throws AssetException {
		// Ensure that there's no duplicates while we're
		// posting new values
		deleteOwner( ownerid );

		// If addrows fails after the delete above, the owner is left with no rows.
		FTValList params = new FTValList();
		params.setValString( "tablename", getTableName() );
		params.setValString( "ftcmd", "addrows" );

		int row = 0;
		Iterator iter = mapvals.getKeys();
		while ( iter.hasNext() ) {
			MapValues.SiteKey sk = (MapValues.SiteKey) iter.next();
			Long siteid = sk.getSiteID();
			String key = sk.getKey();
			String type = mapvals.getType( siteid, key );
			String value = mapvals.getValue( siteid, key );

			// Each entry's columns carry the row index as a suffix; for example, the second entry
			// sets cs_siteid1, cs_key1 and cs_ownerid1.
			params.setValString( siteIDField + row, siteid.toString() );
			params.setValString( keyField + row, key );
			params.setValString( ownerIDField + row, ownerid );
			if ( type != null )
				params.setValString( typeField + row, type );
			params.setValString( valueField + row, value );

			++row;
		}

		// With no keys the catalog manager is not called, so writeValues then only deletes.
		if ( row > 0 ) {
			callCatalogManager( params );
		}
	}

	/**
	 * Delete a template's or element's map values from the Map
	 * table
	 * 
	 * @param templateid
	 * @throws AssetException
	 */
	public void deleteOwner(String templateid) throws AssetException {
		deleteOwners( new String[] { templateid } );
	}

	/**
	 * Delete templates' or elements' map values from the Map table
	 * 
	 * @param templateids
	 * @throws AssetException
	 */
	public void deleteOwners(String[] templateids)
			throws AssetException {
		StringBuffer list = new StringBuffer();
		boolean needcomma = false;
		// Each id is parsed before it is appended, so the inline IN list holds only numbers; for
		// example, {"12","34"} gives "12,34". A bad id throws before any rows are deleted, but
		// cache entries for the ids before it have already been removed.
		for ( int i = 0; i < templateids.length; ++i ) {
			if ( needcomma ) {
				list.append( "," );
			}
			needcomma = true;
			try {
				list.append( Long.parseLong( templateids[i] ) );
			} catch (NumberFormatException ex) {
				getICS().SetErrno( -12007 );
				throw new AssetException( ex.toString(), false );
			}

			// findCache is used rather than getCache, so no cache is created just to remove
			// entries from it.
			HashMap cache = findCache();
			if ( cache != null ) {
				cache.remove( templateids[i] );
			}
		}

		executeSQL( "DELETE FROM " + getTableName()
				+ " WHERE " + ownerIDField + " IN (" + list.toString()
				+ ")" );
	}

	/**
	 * Delete map values from all owners (templates and elements)
	 * that reference an asset
	 * 
	 * @param type
	 * @param id
	 * @throws AssetException
	 */
	public void deleteAssetReference(String type, String id)
			throws AssetException {
		// The whole cache is dropped because any cached owner may refer to the asset.
		deleteCache();

		// References are stored as "type:id" with cs_type "asset"; for example, type Page and id
		// 42 match the value "Page:42".
		String quoteid = type + ":" + id;
		executeSQL( "DELETE FROM " + getTableName() + " WHERE "
				+ valueField + "=" + quoteSQLString( quoteid )
				+ " AND " + typeField + "="
				+ quoteSQLString( "asset" ) );
	}

	/**
	 * Find elements that reference an asset
	 * 
	 * @param type
	 * @param id
	 * @param list
	 * @throws AssetException
	 */
	public void listAssetReferers(String type, String id,
			FTValList list) throws AssetException {
		PreparedStmt ps = new PreparedStmt( "SELECT " + ownerIDField
				+ " FROM " + getTableName() + " WHERE " + valueField
				+ "= ? AND " + typeField + "= ?", Collections
				.singletonList( getTableName() ) );
		ps.setElement( 0, getTableName(), valueField );
		ps.setElement( 1, getTableName(), typeField );
		StatementParam params = ps.newParam();
		params.setString( 0, type + ":" + id );
		params.setString( 1, "asset" );
		IList ownerRows = querySQL( ps, params, true );

		try {
			if ( ownerRows.hasData() ) {
				int row = 0;
				while ( ownerRows.moveToRow( 3,
						row + 1 ) ) {
					++row;

					String ownerval = ownerRows
							.getValue( ownerIDField );
					// Each owner id becomes a key with assetName as its value, so an owner with
					// several matching rows shows up once.
					list.setValString( ownerval, assetName );
				}
			}
		} catch (NoSuchFieldException ex) {
			// should never happen
			getICS().SetErrno( -12001 );
			throw new AssetException( ex.getMessage(), false );
		}
	}

	/**
	 * Look up the value mapped to a site/key/match for an owner.
	 * All values of the owner are read from the database on first
	 * use and cached per owner.
	 * 
	 * @param pubid
	 * @param ownerid
	 * @param key
	 * @param match
	 * @return String
	 * @throws AssetException
	 */
	public String lookupKey(Long pubid, String ownerid, String key,
			String match) throws AssetException {
		if ( log.isDebugEnabled() ) {
			log.debug( "Retrieving mapped value belonging to template ["
					+ ownerid
					+ "] site ["
					+ pubid
					+ "] key ["
					+ key
					+ "] match [" + match + "]" );
		}

		// The cache is keyed by the owner id string exactly as passed in, and it lives as long as
		// this ICS object does.
		HashMap cache = getCache();
		MapValues result = (MapValues) cache.get( ownerid );
		// A result with no rows is cached as well, so later lookups for that owner skip the
		// database.
		if ( result == null ) {
			// not in cache. Look up all keys for this owner
			result = readValues( ownerid );

			// cache the result for later
			cache.put( ownerid, result );
		}

		return result.getKeyValue( pubid, key, match );
	}

	/**
	 * Returns the owner cache stored on ICS, creating it if missing
	 * 
	 * @return HashMap
	 */
	protected HashMap getCache() {
		String cacheName = PREFIX + getTableName();
		Object cacheObj = getICS().GetObj( cacheName );
		// A missing object, or one of another type stored under this name, is replaced by a new
		// empty HashMap.
		if ( cacheObj == null || !(cacheObj instanceof HashMap) ) {
			cacheObj = new HashMap();
			getICS().SetObj( cacheName, cacheObj );
		}
		return (HashMap) cacheObj;
	}

	/**
	 * Returns the owner cache stored on ICS, or null if there is none
	 * 
	 * @return HashMap
	 */
	protected HashMap findCache() {
		String cacheName = PREFIX + getTableName();
		Object cacheObj = getICS().GetObj( cacheName );
		if ( cacheObj != null && cacheObj instanceof HashMap ) {
			return (HashMap) cacheObj;
		}
		return null;
	}

	/**
	 * Drops the owner cache stored on ICS.
	 * 
	 */
	protected void deleteCache() {
		// After this, findCache returns null and the next getCache creates a fresh map.
		getICS().SetObj( PREFIX + getTableName(), null );
	}
}
