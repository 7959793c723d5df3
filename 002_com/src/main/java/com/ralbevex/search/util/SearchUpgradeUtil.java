/*
 * Upgrades the stored search index source configuration by moving the old table aside, recreating
 * it, and copying the old rows back. Execute renames IndexSourceMetaDataConfig to a temporary
 * table and lets IndexSourceConfigImpl.install build the new one. It then reads the old rows into
 * metadata objects with _getUpgradeConfig, saves them, and finally drops the temporary table.
 * Failures are only logged, and Execute always returns null. SetAppLogic must run first to supply
 * the ICS handle.
 */
package com.ralbevex.search.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.XML.Template.Seed2;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.ralbevex.search.source.IndexSourceMetaDataImpl;
import com.ralbevex.util.StringParserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchUpgradeUtil implements Seed2 {
	/**
	 * Stays null until SetAppLogic supplies it.
	 */
	ICS ics = null;
	Log log = LogFactory.getLog("oracle.wcsites.install");

	@SuppressWarnings("unchecked")
	public String Execute(FTValList vIn, FTValList vOut) {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "renametable");
		list.setValString("tablename", "IndexSourceMetaDataConfig");
		list.setValString("newtablename", "Temp_IndexSourceMetaDataConfig");
		// The rename must come first so install creates a fresh table under the original name
		// while the old rows stay readable in the temporary one.
		ics.CatalogManager(list);
		int result = ics.GetErrno();
		// A negative errno is only logged; install still runs afterwards.
		if(result <0)
			log.error("Problem in CatalogManager. Renaming table failed for IndexSourceMetaDataConfig " +ics.GetErrno());
		
		IndexSourceConfigImpl config = new IndexSourceConfigImpl(ics);
		try {   //Recreate the table IndexSourceMetaDataConfig
			config.install();
			//Get the old search metadata from the renamed temp table
			List<IndexSourceMetadata> oldmetadata = _getUpgradeConfig("Temp_IndexSourceMetaDataConfig");
			//load the old metadata into the new table
			config.saveConfigs(oldmetadata);
		} catch (Exception e) {
			// Any failure in install, reading or saving ends up here, so the temporary table is
			// still dropped in finally.
			log.error("Error creating or upgrading the table IndexSourceMetaDataConfig " +ics.GetErrno());
		}finally
		{
			// The same value list is cleared and reused for the drop command, which runs whether
			// or not the copy succeeded.
			list.clear();
			list.setValString("ftcmd", "deletetable");
			list.setValString("tablename", "Temp_IndexSourceMetaDataConfig");
			ics.CatalogManager(list);			
			result = ics.GetErrno();
			if(result <0)
				log.error("Problem in CatalogManager. Error dropping the table Temp_IndexSourceMetaDataConfig "+ics.GetErrno());
		}
		
		return null;
	}

	public void SetAppLogic(IPS app) {
		ics = app.GetICSObject();

	}

	 /**
	   * Get the IndexSourceMetadata objects stored in the given table, skipping
	   * rows without a field descriptor. This is called during upgrade.
	   * @param tablename - table to pull data from
	   * @return the list of IndexSourceMetadata objects
	   * @throws IndexSourceException
	   */
	  @SuppressWarnings("unchecked")
	  private List<IndexSourceMetadata> _getUpgradeConfig(String tablename)
	  throws IndexSourceException {
	    List<IndexSourceMetadata> ret = new ArrayList<IndexSourceMetadata>();

	    try {
	      //select the configurations from the specified table
	      String selectSQL = "select * from " + tablename;

	      // Reads every column of every row; each row is rebuilt from its name, uniqueid,
	      // searchenginename, defaultsearchfield, sortablefields, fielddescriptor and properties
	      // values.
	      PreparedStmt stmt = new PreparedStmt(selectSQL, Collections
	          .singletonList(tablename));
	      
	      IList result = ics.SQL(stmt, null, true);

	      // IList rows are 1-based, so the loop runs from 1 to numRows inclusive.
	      for (int i = 1; i <= result.numRows(); i++) {
	        try {
	          /**
	           * The user could be sorting on multiple fields so you can't
	           * assume it's just one. Using a ; to parse it out
	           */
	          result.moveTo(i);
	          String uniqueIDField = result.getValue("uniqueid");
	          String searchEngineName = result.getValue("searchenginename");
	          String defaultSearchField = result.getValue("defaultsearchfield");

	          List<String> sortableFields = _parseSortOrder(result.getValue("sortablefields"));
	          Map<String, String> properties = StringParserUtil.parseStringMap(result
	              .getValue("properties"));
	          
	          String descriptor=result.getValue("fielddescriptor");
	          String name=result.getValue("name");
	         if(null != descriptor) 
	          ret.add(
	              new IndexSourceMetaDataImpl(name,uniqueIDField, searchEngineName, defaultSearchField, sortableFields, descriptor, properties));

	        } catch (NoSuchFieldException e) {
	          // A missing column aborts the whole read rather than skipping the row, and the outer
	          // catch wraps this exception once more.
	          throw new IndexSourceException(e);
	        }
	      }
	    } catch (Exception e) {
	      throw new IndexSourceException(e);
	    }
	    return ret;
	  }   
  
	  private String _getPropertiesString(IndexSourceMetadata data) {
		    StringBuffer ret = new StringBuffer();

		    Set<String> keys = data.getPropertyNames();

		    for (String key : keys) {
		      String value = data.getProperty(key);
		      ret.append(key);
		      ret.append("=");
		      ret.append(value);
		      ret.append(";");
		    }

		    return ret.toString();
		  }
	  private String _getSortOrderString(List<String> sods) {
		    StringBuffer ret = new StringBuffer();

		    for (String sod : sods) {
		      ret.append(sod);
		      ret.append(";");
		    }

		    return ret.toString();
		  }

		  /**
		   * Parse the string representing sort order into a list of field names
		   * 
		   * @param sortorder - string to parse
		   * @return - the list of field names
		   */
		  private List<String> _parseSortOrder(String sortorder) {
		    // Null or empty input gives Collections.emptyList, which cannot be modified.
		    if ((null == sortorder) || (sortorder.length() == 0)) {
		      return Collections.emptyList();
		    }

		    List<String> ret = new ArrayList<String>();

		    // StringTokenizer skips empty tokens, so "title;;date;" yields [title, date].
		    StringTokenizer st = new StringTokenizer(sortorder, ";");

		    while (st.hasMoreTokens()) {
		      String t = (String) st.nextToken();
		      ret.add(t);
		    }

		    return ret;
		  }	
}
