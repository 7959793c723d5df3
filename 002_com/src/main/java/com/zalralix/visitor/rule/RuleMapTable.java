/*
 * Manages the RuleMap table, which holds key, type and value rows per owner id. install creates
 * the table through a catalog manager command and then adds indexes, and deinstall drops the
 * table. The other methods read, replace or delete an owner's rows, or build a query for the
 * owners whose rows reference given values. Owner ids are parsed as longs before they appear in
 * SQL text.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.visitor.util.Properties;

public class RuleMapTable extends BaseTable
{
  private static final String ruleMapTableName = "RuleMap";
  protected static final String idField = "id";
  protected static final String ownerIDField = "cs_ownerid";
  protected static final String keyField = "cs_key";
  protected static final String typeField = "cs_type";
  protected static final String valueField = "cs_value";

  public RuleMapTable(ICS ics)
  {
    super(ics, "RuleMap");
  }

  /**
   * The table is created by a catalog manager command, and only afterwards are the indexes added
   * with executeSQL, so that order must hold.
   */
  public void install(String aclList)
    throws AssetException
  {
    FTValList list = new FTValList();

    String nullValue = 
      Properties.getRequiredProperty(getICS(), 
      "cc.null");
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";

    String varcharValue = 
      Properties.getRequiredProperty(getICS(), 
      "cc.varchar");

    Properties.getRequiredProperty(getICS(), 
      "cc.primary");

    String visitorValue = 
      Properties.getRequiredProperty(getICS(), 
      "vis.editrole");

    // The incoming aclList is overwritten: it becomes the vis.editrole value followed by Browser
    // and SiteGod.
    aclList = visitorValue + "," + "Browser,SiteGod";

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");

    // Columns go as numbered colnameN and colvalueN pairs starting at 0, and each one is declared
    // NOT NULL.
    list.setValString("colname0", "cs_ownerid");
    list.setValString("colvalue0", "BIGINT" + 
      notNullDescriptor);

    list.setValString("colname1", "cs_key");
    list.setValString("colvalue1", varcharValue + 
      "(64)" + notNullDescriptor);

    list.setValString("colname2", "cs_type");
    list.setValString("colvalue2", varcharValue + 
      "(32)" + notNullDescriptor);

    list.setValString("colname3", "cs_value");
    list.setValString("colvalue3", varcharValue + 
      "(255)" + notNullDescriptor);

    callCatalogManager(list);

    // The unique index allows one row per owner and key; saveRulesetMap deletes the owner's rows
    // first, so saving the same keys again does not collide.
    executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + 
      getTableName() + " (" + "cs_ownerid" + 
      "," + "cs_key" + ")");

    executeSQL("CREATE INDEX " + getIndexName() + " ON " + 
      getTableName() + " (" + "cs_ownerid" + 
      ")");
  }

  public static String getKeyColumnName()
  {
    return "cs_key";
  }

  public static String getOwnerColumnName() {
    return "cs_ownerid";
  }

  public static String getTypeColumnName() {
    return "cs_type";
  }

  public static String getValueColumnName() {
    return "cs_value";
  }

  public void deinstall()
    throws AssetException
  {
    AssetException ae = null;
    FTValList list = new FTValList();

    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());

    callCatalogManager(list);

    if (ae != null)
      throw ae;
  }

  /**
   * Query lists, as column ruleid, the owners whose rows have the given type and one of the given
   * values, leaving out rows keyed this.
   */
  public IQuery buildReferenceQuery(String valueType, String[] values)
    throws AssetException
  {
    SimpleQuery sq;
    // With no values the condition 0>1 is never true, so the query returns no rows instead of
    // using an empty IN list.
    if (values.length == 0)
    {
      sq = new SimpleQuery(false, getTableName(), 
        "0>1");
    }
    else {
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < values.length; i++)
      {
        if (i > 0) {
          sb.append(",");
        }

        sb.append(quoteSQLString(values[i]));
      }

      sq = new SimpleQuery(false, getTableName(), 
        "cs_type=" + quoteSQLString(valueType) + 
        " AND " + getValueColumnName() + 
        " IN(" + sb.toString() + ") AND " + 
        getKeyColumnName() + 
        "!=" + quoteSQLString("this"));
    }

    sq.addColumn("ruleid", "cs_ownerid");
    return sq;
  }

  public void addReferenceQueryKeys(ICacheKeys keys)
  {
    keys.addKey(getTableName());
  }

  /**
   * ownerids is comma separated, e.g. "12, 7" gives IN(12,7). A null list becomes one null id,
   * which toIdValue rejects, and an empty or non-numeric id also throws AssetException.
   */
  public IListBasic getRulesetMapMultiple(String ownerids) throws AssetException
  {
    String[] ids = ownerids == null ? new String[] { null } : ownerids.split(",");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ids.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(toIdValue(ids[i]));
    }
    return querySQL("SELECT * FROM " + getTableName() + 
      " WHERE " + "cs_ownerid" + 
      " IN(" + sb.toString() + ")");
  }

  /**
   * Parses and re-renders the id as a long, so only a plain number reaches the SQL text, e.g. " 42
   * " becomes 42. Null, non-numeric or out-of-range ids throw AssetException.
   */
  private static String toIdValue(String id) throws AssetException
  {
    if (id == null) {
      throw new AssetException("Invalid owner id: null");
    }
    try {
      return Long.toString(Long.parseLong(id.trim()));
    }
    catch (NumberFormatException e) {
      throw new AssetException("Invalid owner id: " + id);
    }
  }

  public RulesetMap getRulesetMap(String ownerid) throws AssetException
  {
    IList rows = querySQL("SELECT * FROM " + getTableName() + 
      " WHERE " + "cs_ownerid" + 
      "=" + toIdValue(ownerid));

    RulesetMap map = new RulesetMap();

    // Rows are visited from index 1 until moveToRow returns false. A missing column sets error
    // -13700 and is rethrown as AssetException.
    if (rows.hasData()) {
      try {
        int i = 0;
        while (rows.moveToRow(3, i + 1)) {
          String key = rows.getValue("cs_key");
          String type = rows.getValue("cs_type");
          String value = rows.getValue("cs_value");

          map.addKey(key, type, value);
          i++;
        }
      }
      catch (NoSuchFieldException e) {
        getICS().SetErrno(-13700);
        throw new AssetException(e.getMessage());
      }
    }

    return map;
  }

  /**
   * Replaces the owner's rows with the map's contents, and an empty map leaves the owner with
   * none. deleteRulesetMap checks the owner id first, so an invalid id throws before anything is
   * added.
   */
  public void saveRulesetMap(String ownerid, RulesetMap map)
    throws AssetException
  {
    deleteRulesetMap(ownerid);

    IList rows = map.getAll();
    if (rows.hasData())
      try {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());

        // Each map row's key, type and value go into one addrows command under column names
        // suffixed from 0.
        int i = 0;
        while (rows.moveToRow(3, i + 1)) {
          String key = rows.getValue("key");
          String type = rows.getValue("type");
          String value = rows.getValue("value");

          list.setValString("cs_ownerid" + i, ownerid);
          list.setValString("cs_key" + i, key);
          list.setValString("cs_type" + i, type);
          list.setValString("cs_value" + i, value);

          i++;
        }

        callCatalogManager(list);
      }
      catch (NoSuchFieldException e) {
        getICS().SetErrno(-13700);
        throw new AssetException(e.getMessage());
      }
  }

  public void deleteRulesetMap(String ownerid)
    throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + 
      " WHERE " + "cs_ownerid" + 
      "=" + toIdValue(ownerid));
  }
}
