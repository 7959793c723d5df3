/*
 * Stores one row per tag applied to an asset, keyed by resource type and id, with optional
 * category, value and owner plus an update date and a status in which "VO" marks a voided row. The
 * table is created and dropped through catalog manager commands. Reads build either a plain SQL
 * string or a prepared statement, walk the returned IList rows from 1 to numRows, and wrap
 * AssetException or NoSuchFieldException in RuntimeException. Counting methods group rows by tag
 * name, so a tag's count is the number of rows that carry it. Voiding and deleting are separate
 * steps: voidTag only flags rows, and deleteVoids later removes every flagged row.
 */
package com.ralbevex.phoenix.tagging;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the content server table which contains tag names.
 *
 *
 */
public class TagTable extends BaseTable {
/**
 * Passed to BaseTable, and used both in every statement and as the only table listed for each
 * prepared statement.
 */
public static final String TAGTABLENAME = "FW_Tag";
  // DB column names
  private static final String ID = "id";
  private static final String CATEGORY = "category";
  
  private static final String TAGNAME = "name";
  private static final String TAGVALUE = "value";
  
  /**
   * Asset identity is kept as two varchar columns; readers rebuild an AssetIdImpl by parsing
   * resourceid with Long.parseLong.
   */
  private static final String RESOURCEID = "resourceid";
  private static final String RESOURCETYPE = "resourcetype";
  private static final String UPDATEDDATE = "updateddate";
  private static final String OWNER = "ownedby";
  /**
   * The value "VO" means voided: getTags drops such rows when skipVoid is set, getAssets always
   * drops them, and deleteVoids removes them.
   */
  private static final String STATUS = "status";
  private static final String ASSETCOUNT = "assetcount";

  //DB attribute lengths
  private static final int TAGNAME_LENGTH = 128;

  public TagTable(ICS ics) {
    super(ics, TAGTABLENAME);
  }

  /**
   * Column definitions go to the catalog manager as colnameN/colvalueN pairs numbered from 0.
   * Their SQL types are built from the cc.varchar, cc.null and cc.datetime properties. The table
   * must exist before the indexes on its columns are created, so callCatalogManager runs first.
   */
  public void install(String aclList) throws AssetException {
    FTValList args = new FTValList();
    args.setValString("ftcmd", "createtable");
    args.setValString("aclList", aclList);
    args.setValString("systable", "obj");
    args.setValString("tablename", getTableName());

    String varchar = Properties.getProperty(getICS(), "cc.varchar");
    String SQLnull = Properties.getRequiredProperty(getICS(), "cc.null");
    String datetime = Properties.getRequiredProperty(getICS(), "cc.datetime");
    
    args.setValString("colname0", CATEGORY);
    args.setValString("colvalue0", varchar + "(64)" + SQLnull);
    
    args.setValString("colname1", TAGNAME);
    args.setValString("colvalue1", varchar + "(128) NOT NULL");
    
    args.setValString("colname2", TAGVALUE);
    args.setValString("colvalue2", varchar + "(128)" + SQLnull);
    
    args.setValString("colname3", RESOURCETYPE);
    args.setValString("colvalue3", varchar + "(32) NOT NULL");
    
    args.setValString("colname4", RESOURCEID);
    args.setValString("colvalue4", varchar + "(32) NOT NULL");
    
    args.setValString("colname5", UPDATEDDATE);
    args.setValString("colvalue5", datetime + " NOT NULL");
    
    args.setValString("colname6", OWNER);
    args.setValString("colvalue6", varchar + "(32)" + SQLnull);
    
    args.setValString("colname7", STATUS);
    args.setValString("colvalue7", varchar + "(10) NOT NULL");
    
    callCatalogManager(args);
    // Index on resource type and id, the pair used by per-asset lookups and deletes.
    executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" +
    		RESOURCETYPE + "," + RESOURCEID + ")");
    executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" +
    		RESOURCETYPE + "," + RESOURCEID + "," + TAGNAME + ")");

  }

  /**
   * Drops the table through the catalog manager's deletetable command.
   */
  public void deinstall() throws AssetException {
    FTValList args = new FTValList();
    args.setValString("ftcmd", "deletetable");
    args.setValString("tablename", getTableName());    
    callCatalogManager(args);
  }

  /**
   * This method gets list of tag names and their asset count
   *
   * @return List<TagNode>
   */
  List<com.ralbevex.assetapi.data.TagNode> getSystemTagTree() {
    // Each group yields a name and its row count, sorted by name; for example rows (a,1), (a,2),
    // (b,3) give a=2 and b=1.
    String query = "SELECT " + TAGNAME + ", count(" + RESOURCEID + ") as " + ASSETCOUNT + " FROM " + getTableName()
    + " GROUP BY " + TAGNAME + " ORDER BY " + TAGNAME + " ASC";

    // Stays the immutable empty list when no rows come back, so callers must not add to the
    // result.
    List<com.ralbevex.assetapi.data.TagNode> tags = Collections.emptyList();
    try{
      IList rows = querySQL(query, false);
      if (rows != null && rows.hasData()) {
        tags = new ArrayList<com.ralbevex.assetapi.data.TagNode>();
        // IList rows are 1-based, so moveTo runs from 1 up to and including numRows.
        for (int i=1; i<=rows.numRows() ; i++) {
          rows.moveTo(i);
          try {
            // The aggregate column comes back as a string and is parsed with Integer.valueOf.
            TagNodeImpl node = new TagNodeImpl(rows.getValue(TAGNAME), Integer.valueOf(rows.getValue(ASSETCOUNT)));
		    tags.add(node);
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }catch(AssetException e){
      throw new RuntimeException(e);
    }
    return tags;
  }

  /**
   * This method gets the asset count of the given tag names; tags without
   * assets are returned with a count of 0.
   *
   * @param tags
   *  tag names
   * @return List<TagNode>
   */
  List<TagNode> getSystemTagTree(List<String> tags) {
    // Always a new mutable list; a null or empty argument skips the query and returns it empty.
    List<TagNode> returnList = new ArrayList<TagNode>();

    if ((tags != null) && !tags.isEmpty()) {
      try {
        // Each name passes through quoteSQLString before being joined with commas into the IN
        // list.
        List<String> quotedtags = new ArrayList<String>();
        for (String tag : tags) {
          quotedtags.add(quoteSQLString(tag));
        }
        String query = "SELECT " + TAGNAME + ", count(" + RESOURCEID + ") as " + ASSETCOUNT + " FROM " + getTableName()
            + " WHERE " + TAGNAME + " in (" + StringUtils.join(quotedtags, ",") + ") GROUP BY " + TAGNAME + " ORDER BY " + TAGNAME + " ASC";

        IList rows = querySQL(query, false);


        if (rows != null && rows.hasData()) {
          for (int i=1; i<=rows.numRows() ; i++) {
            rows.moveTo(i);
            try {
              TagNodeImpl node = new TagNodeImpl(rows.getValue(TAGNAME), Integer.valueOf(rows.getValue(ASSETCOUNT)));
              returnList.add(node);
            } catch (NoSuchFieldException e) {
              throw new RuntimeException(e);
            }
          }
        }
      } catch (AssetException e) {
        throw new RuntimeException(e);
      }
    }

    // Names that matched no row are appended with a count of 0 after the counted ones. Output is
    // therefore the stored tags sorted by name, then the missing ones in input order; for input
    // [b, z] with only b stored, the result is b=n followed by z=0. A name that is absent and
    // repeated in the input is appended once per repeat.
    if (tags != null && returnList.size() < tags.size()) {
      List<TagNode> tagsNotInSearchResult = new ArrayList<TagNode>();
      for (String tag : tags) {
        boolean tagInResult = false;
        for (TagNode tn : returnList) {
          // Exact, case-sensitive comparison against the name returned by the query.
          if (tn.getName().equals(tag)) {
            tagInResult = true;
            break;
          }
        }
        if (!tagInResult) {
          TagNodeImpl tnTmp = new TagNodeImpl(tag,0);
          tagsNotInSearchResult.add(tnTmp);
        }
      }
      returnList.addAll(tagsNotInSearchResult);
    }
    return returnList;
  }


  /**
   * This method gets the distinct tag names present in the Tags Table.
   *
   * @return List<String>
   *  list of tags
   */
  public List<String> getSystemTags() {
    // Each stored name appears once, in ascending order; the result is the immutable empty list
    // when the table is empty.
    String query = "SELECT DISTINCT " + TAGNAME + " FROM " + getTableName() + " ORDER BY " + TAGNAME + " ASC";
    List<String> tags = Collections.emptyList();
    try {
      IList rows = querySQL(query, false);
      if (rows != null && rows.hasData()) {
        tags = new ArrayList<String>();
        for (int i=1; i<=rows.numRows() ; i++) {
          rows.moveTo(i);
          try {
            tags.add(rows.getValue(TAGNAME));
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
      }
    } catch (AssetException e) {
      throw new RuntimeException(e);
    }
    return tags;
  }


  /**
   * This method gets the tags of the asset ids passed as input that are
   * not shared by all of them.
   *
   * @param ids the list of resource ids
   * @return String list of tags
   */
  public List<String> getAllTags(List<Long> ids) {

    // Ids are joined with commas and no quoting; for example [5, 7] gives IN (5,7).
    String resourceIds = StringUtils.join(ids, ",");

    //Get all tags of the assets
    String query = "SELECT " + TAGNAME + " FROM " + getTableName() + " WHERE " + RESOURCEID
        + " IN ("+ resourceIds + ") GROUP BY " + TAGNAME ;

    //Get tags shared by all assets
    String query2= "SELECT " + TAGNAME + " FROM " + getTableName() + " WHERE " + RESOURCEID
    + " IN ("+ resourceIds + ") GROUP BY " + TAGNAME  + " HAVING (COUNT(" + TAGNAME
    + ") = " + (((ids != null) && !ids.isEmpty()) ? String.valueOf(ids.size()) : "0")+ ")";
    query2 += " ORDER BY " + TAGNAME + " ASC";

    List<String> tags = Collections.emptyList();
    try {
      IList rows = querySQL(query, false);
      if (rows != null && rows.hasData()) {
        tags = new ArrayList<String>();
        for (int i=1; i<=rows.numRows() ; i++) {
          rows.moveTo(i);
          try {
            tags.add(rows.getValue(TAGNAME));
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
      }

      IList deltaRows = querySQL(query2, false);
      if (deltaRows != null && deltaRows.hasData()) {
        List<String> deltaTags = new ArrayList<String>();
        for (int i=1; i<=deltaRows.numRows() ; i++) {
          deltaRows.moveTo(i);
          try {
            deltaTags.add(deltaRows.getValue(TAGNAME));
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
        // The guard matters because tags may still be the immutable empty list. Removing the
        // shared names leaves those on some assets but not all; for example, with ids [1,2], asset
        // 1 tagged a and b, and asset 2 tagged a, the result is [b].
        if ((tags != null) && !tags.isEmpty()) {
          tags.removeAll(deltaTags);
        }
      }
      return tags;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * This method gets list of tags common to all asset ids
   * passed as input.
   *
   * @param ids the list of resource ids
   * @return String list of tags
   */
  public List<String> getCommonTags(List<Long> ids) {

    String resourceIds = StringUtils.join(ids, ",");

    // A name is kept when its row count equals ids.size(); for example, with ids [1,2,3] a tag on
    // all three assets counts 3 and is returned.
    String query = "SELECT " + TAGNAME + " FROM " + getTableName() + " WHERE " + RESOURCEID
    + " IN ("+ resourceIds + ") GROUP BY " + TAGNAME  + " HAVING (COUNT(" + TAGNAME
    + ")";
    query += " = " + (((ids != null) && !ids.isEmpty()) ? String.valueOf(ids.size()) : "0") ;
    query += ") ORDER BY " + TAGNAME + " ASC";

    List<String> tags = Collections.emptyList();
    try {
      IList rows = querySQL(query, false);
      if (rows != null && rows.hasData()) {
        tags = new ArrayList<String>();
        for (int i=1; i<=rows.numRows() ; i++) {
          rows.moveTo(i);
          try {
            tags.add(rows.getValue(TAGNAME));
          } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
          }
        }
      }
      return tags;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * This method gets tag list for input parameters
   *
   * @param category (nullable)
   * @param tagName (nullable)
   * @param value (nullable)
   * @param assetType (nullable)
   * @param assetId (nullable)
   * @param owner (nullable)
   * @param skipVoid
   * @return List<Tag>
   */
  public List<Tag> getTags(String category, String tagName, String value, String assetType, String assetId, String owner,
                           boolean skipVoid) {
    // Insertion order is kept so that the n-th entry binds to the n-th placeholder added to the
    // WHERE clause below.
    LinkedHashMap<String, String> conditions = new LinkedHashMap<String, String>();
    List<Tag> returnList = new ArrayList<Tag>();
    String query = "SELECT * FROM " + getTableName();

    // Only filters that pass Utilities.goodString add a condition. The first one opens with WHERE
    // and each later one is joined with AND.
    if (Utilities.goodString(category)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += CATEGORY + " = ?";
      conditions.put(CATEGORY, category);
    }
    if (Utilities.goodString(assetType)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += RESOURCETYPE + " = ?";
      conditions.put(RESOURCETYPE, assetType);
    }
    if (Utilities.goodString(assetId)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += RESOURCEID + " = ?";
      conditions.put(RESOURCEID, assetId);
    }
    if (Utilities.goodString(tagName)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += TAGNAME + " = ?";
      conditions.put(TAGNAME, tagName);
    }
    if (Utilities.goodString(value)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += TAGVALUE + " = ?";
      conditions.put(TAGVALUE, value);
    }
    if (Utilities.goodString(owner)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += OWNER + " = ?";
      conditions.put(OWNER, owner);
    }
    // The void filter is a literal in the SQL, so it adds no map entry and takes no bound
    // parameter.
    if (skipVoid) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += STATUS + " != 'VO'";
    }

    // Newest rows come first.
    query += " ORDER BY " + UPDATEDDATE + " DESC";

    PreparedStmt ps = new PreparedStmt(query, Collections.singletonList(getTableName()));
    StatementParam param = ps.newParam();
    int i = 0;
    for (Map.Entry<String, String> entry : conditions.entrySet()) {
      // Binding position i to this table's column sets the parameter's type, and the value is
      // bound at the same index.
      ps.setElement(i, getTableName(), entry.getKey());
      param.setString(i, entry.getValue());
      i++;
    }
    IList rows = querySQL(ps, param, true);
    for (int k=1; k<=rows.numRows() ; k++) {
      rows.moveTo(k);
      Tag singleTag= null;
      try {
        // Builds one TagImpl per row, whether or not it is voided when skipVoid is false; a
        // non-numeric resourceid makes Long.parseLong throw NumberFormatException.
        singleTag = new TagImpl(rows.getValue(CATEGORY),
                                          rows.getValue(TAGNAME),rows.getValue(TAGVALUE),
                                          new AssetIdImpl(rows.getValue(RESOURCETYPE)
                                                          ,Long.parseLong(rows.getValue(RESOURCEID)))
                                                          ,rows.getValue(OWNER));
        singleTag.setUpddateddate(rows.getValue(UPDATEDDATE));
        singleTag.setStatus(rows.getValue(STATUS));
      } catch (NoSuchFieldException e) {
        throw new RuntimeException(e);
      }
      returnList.add(singleTag);
    }
    return returnList;
  }

  /**
   * This method gets asset id list for input parameters
   *
   * @param assetType
   * @param tagName
   * @param value
   * @param owner
   * @return List<AssetId>
   */
  public List<AssetId> getAssets(String assetType, String tagName, String value, String owner) {
    LinkedHashMap<String, String> conditions = new LinkedHashMap<String, String>();
    List<AssetId> assets = new ArrayList<AssetId>();
    String query = "SELECT * FROM " + getTableName();

    if (Utilities.goodString(assetType)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += CATEGORY + " = ?";
      conditions.put(CATEGORY, assetType);
    }
    if (Utilities.goodString(tagName)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += TAGNAME + " = ?";
      conditions.put(TAGNAME, tagName);
    }
    if (Utilities.goodString(value)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += TAGVALUE + " = ?";
      conditions.put(TAGVALUE, value);
    }
    if (Utilities.goodString(owner)) {
      query += (conditions.size() > 0) ? " AND " : " WHERE " ;
      query += OWNER + " = ?";
      conditions.put(OWNER, owner);
    }
    // Void rows are always excluded, so the statement always has a WHERE clause even when no
    // filter was given.
    query += (conditions.size() > 0) ? " AND " : " WHERE " ;
    query += STATUS + "!='VO'";

    PreparedStmt ps = new PreparedStmt(query, Collections.singletonList(getTableName()));
    StatementParam param = ps.newParam();
    int i = 0;
    for (Map.Entry<String, String> entry : conditions.entrySet()) {
      ps.setElement(i, getTableName(), entry.getKey());
      param.setString(i, entry.getValue());
      i++;
    }
    IList rows = querySQL(ps, param, true);
    for (int k=1; k<=rows.numRows() ; k++) {
      rows.moveTo(k);
      try {
        // One AssetId per matching row, so an asset appears once for each of its rows that
        // matches.
        assets.add(new AssetIdImpl(rows.getValue(RESOURCETYPE), Long.parseLong(rows.getValue(RESOURCEID))));
      } catch (NoSuchFieldException e) {
        throw new RuntimeException(e);
      }
    }
    return assets;
  }

 
  /**
   * This method allows you to delete tag
   *
   * @param category (nullable)
   * @param tagName (nullable)
   * @param assetType (nullable)
   * @param assetId (nullable)
   */
  public void deleteTag(String category, String tagName, String assetType, String assetId) throws AssetException {
    // Records whether a WHERE has been written, so the next condition starts with AND. Category
    // must pass goodString, but the other filters only need to be non-null, so an empty string
    // still adds an equality condition. With every filter absent, the statement has no WHERE and
    // removes all rows.
    boolean sqlAdded = false;
    String sql = "DELETE FROM " + getTableName();
    if (Utilities.goodString(category)) {
      sql += (" WHERE ");
      sql += CATEGORY + "=" + quoteSQLString(category);
      sqlAdded = true;
    }

    if (null != assetType) {
      sql += sqlAdded ? " AND " : " WHERE ";
      sql += RESOURCETYPE + "=" + quoteSQLString(assetType);
      sqlAdded = true;
    }

    if (null != assetId) {
      sql += sqlAdded ? " AND " : " WHERE ";
      sql += RESOURCEID + "=" + quoteSQLString(assetId);
      sqlAdded = true;
    }
    // Tag name is the last condition, so sqlAdded does not need to be set after it.
    if (null != tagName) {
      sql += sqlAdded ? " AND " : " WHERE ";
      sql += TAGNAME + "=" + quoteSQLString(tagName);
    }
    executeSQL(sql);
  }

  /**
   * This method allows you to delete tag
   *
   * @param tagName
   */
  public void deleteTag(String tagName) throws AssetException {
    // A null or empty name makes the call a no-op.
    if (tagName==null || tagName.length()==0)
      return;
    String sql = "DELETE FROM " + getTableName() + " WHERE " + TAGNAME + "=" + quoteSQLString(tagName);
    executeSQL(sql);
  }
  
  /**
   * This method allows you change the status of a tag to void
   *
   * @param category (nullable)
   * @param tagName (nullable)
   * @param assetType (nullable)
   * @param assetId (nullable)
   */
  public void voidTag(String category, String tagName, String assetType, String assetId) throws AssetException {
    // The two SET placeholders take parameter positions 0 and 1; the WHERE placeholders follow
    // from position 2.
    String sql = "UPDATE " + getTableName() + " SET " + STATUS + "=?, " + UPDATEDDATE + "=?" ;

    // Ordered map so the WHERE placeholders are written and bound in the same order. With no
    // filters, every row is voided.
    LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    if (Utilities.goodString(category)) {
      values.put(CATEGORY, category);
    }
    if (null != assetType) {
      values.put(RESOURCETYPE, assetType);
    }
    if (null != assetId) {
      values.put(RESOURCEID, assetId);
    }
    if (null != tagName) {
      values.put(TAGNAME, tagName);
    }

    boolean sqlAdded = false;
    for (String key : values.keySet()) {
      sql += (sqlAdded ? " AND " : " WHERE ");
      sql += key + "=?";
      sqlAdded = true;
    }

    PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(getTableName()));
    StatementParam param = ps.newParam();
    ps.setElement(0, getTableName(), STATUS);
    param.setString(0, "VO");
    ps.setElement(1, getTableName(), UPDATEDDATE);
    // The update date is set to the current time when the row is voided.
    param.setTimeStamp(1, new Timestamp(System.currentTimeMillis()));
    int i = 2;
    for (Map.Entry<String, String> entry : values.entrySet()) {
      ps.setElement(i, getTableName(), entry.getKey());
      param.setString(i, entry.getValue());
      i++;
    }
executePreparedSQL(ps, param);
  }


  /**
   * Errno is cleared first so that a code left by an earlier call cannot trip the check. The call
   * fails only when no list is returned and the error code is non-zero, and otherwise ends with
   * flushTable.
   */
  protected void executePreparedSQL(PreparedStmt ps, StatementParam param) throws AssetException {
    getICS().ClearErrno();
    IList l = getICS().SQL(ps, param, false);
    int errorcode = getICS().GetErrno();
    if (l == null && errorcode != 0) {
      throw new AssetException("SQL statement failed " + errorcode);
    }

    flushTable();
  }

  /**
   * This method allows you to remove all tags that have a void status
   */
  public void deleteVoids()  throws AssetException{
    // Permanently removes every row previously flagged by voidTag, whoever owns it.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + STATUS + "='VO'";
    executeSQL(sql);
  }

  /**
   * This method allows you to delete the tags of an asset
   *
   * @param assetType
   * @param assetId
   */
  public void deleteTags(String assetType, String assetId)  throws AssetException{
    // Both the type and the id are always part of the WHERE clause, quoted through quoteSQLString.
    String sql = "DELETE FROM " + getTableName() + " WHERE " + RESOURCETYPE + "=" + quoteSQLString(assetType)
    + " AND " + RESOURCEID + "=" + quoteSQLString(assetId);
    executeSQL(sql);
  }

  /**
   * This method allows you to add a tag for given asset
   *
   * @param category
   * @param tagName
   * @param tagValue
   * @param id
   * @param formatteddateid
   * @param status
   */
  public void addTagToAsset(String category,String tagName, String tagValue, AssetId id, String formatteddateid, String status) throws AssetException {
    // Rejects blank names and names longer than 128 characters, the size of the name column
    // created in install; for example, a 129-character name throws.
    if (StringUtils.isBlank(tagName) || tagName.length() > TAGNAME_LENGTH) {
      throw new AssetException("Tag [" + tagName + "] is blank or it's length is greater than " + TAGNAME_LENGTH + " characters.");
    }
    FTValList args = new FTValList();
    args.setValString("ftcmd", "addrow");
    args.setValString("tablename", getTableName());
    // A null category or value is left out of the addrow arguments, so those nullable columns are
    // not set.
    if (null != category) {
      args.setValString(CATEGORY, category);
    }
    args.setValString(TAGNAME, tagName);
    if(null != tagValue){
    	args.setValString(TAGVALUE, tagValue);
      }
    args.setValString(RESOURCETYPE, id.getType());
    args.setValString(RESOURCEID, String.valueOf(id.getId()));
    // The date and status strings are stored as given by the caller.
    args.setValString(UPDATEDDATE, formatteddateid);
    args.setValString(STATUS, status);
    callCatalogManager(args);
  }
}
