/*
 * Stores directed references between assets as rows of asset id, asset type, referred-to id and
 * referred-to type, and answers lookups in both directions. hasReferences and getReferences read
 * an asset's outgoing edges; isAssetReferenced and getReferencedBy read its incoming ones. The
 * setReferences overloads replace an asset's outgoing rows: they delete every row with its id,
 * then add the new ones in one addrows call. Ids are parsed with Long.valueOf before going into
 * SQL, and type strings pass through quoteSQLString.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmbeddedReferenceTable extends BaseTable
  implements IEmbeddedReferenceTable
{
  protected static final String tableName = "EmbeddedReference";
  protected static final String idField = "id";
  protected static final String assetidField = "cs_assetid";
  protected static final String assettypeField = "cs_assettype";
  protected static final String referstoidField = "cs_referstoid";
  protected static final String referstotypeField = "cs_referstotype";

  public EmbeddedReferenceTable(ICS ics)
  {
    super(ics, "EmbeddedReference");
  }

  /**
   * Creates the table with all four columns NOT NULL, ids as BIGINT and types as 32-character
   * varchars, readable by Browser as well as the edit role and SiteGod. One index covers
   * cs_assetid and cs_assettype for outgoing lookups; the other covers cs_referstoid and
   * cs_referstotype for incoming ones.
   */
  public void install()
    throws AssetException
  {
    FTValList list = new FTValList();
    String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
    String aclList = "Browser" + "," + editorAcl + "," + "SiteGod";
    String notNullDescriptor = " NOT NULL";
    String idType = "BIGINT";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    list.setValString("colname0", "cs_assetid");
    list.setValString("colvalue0", idType + notNullDescriptor);
    list.setValString("colname1", "cs_assettype");
    list.setValString("colvalue1", varcharValue + "(32)" + notNullDescriptor);

    list.setValString("colname2", "cs_referstoid");
    list.setValString("colvalue2", idType + notNullDescriptor);
    list.setValString("colname3", "cs_referstotype");
    list.setValString("colvalue3", varcharValue + "(32)" + notNullDescriptor);

    callCatalogManager(list);
    executeSQL(new StringBuilder().append("CREATE INDEX ").append(getIndexName()).append(" ON ").append(getTableName()).append(" (").append("cs_assetid").append(",").append("cs_assettype").append(")").toString());

    executeSQL(new StringBuilder().append("CREATE INDEX ").append(getIndexName()).append(" ON ").append(getTableName()).append(" (").append("cs_referstoid").append(",").append("cs_referstotype").append(")").toString());
  }

  public void deinstall()
    throws AssetException
  {
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
  }

  /**
   * True when the asset has at least one outgoing reference; a null result counts as none.
   */
  public boolean hasReferences(String assettype, String assetid)
    throws AssetException
  {
    IList x = querySQL(new StringBuilder().append("SELECT cs_referstotype as assettype,cs_referstoid as assetid FROM ").append(getTableName()).append(" WHERE ").append("cs_assetid").append("=").append(Long.valueOf(assetid)).append(" AND ").append("cs_assettype").append("=").append(quoteSQLString(assettype)).toString());

    return (x != null) && (x.hasData());
  }

  /**
   * The same test in the other direction: true when some row refers to this asset.
   */
  public boolean isAssetReferenced(String assettype, String assetid)
    throws AssetException
  {
    IList x = querySQL(new StringBuilder().append("SELECT cs_assettype as otype ,cs_assetid as oid FROM ").append(getTableName()).append(" WHERE ").append("cs_referstoid").append("=").append(Long.valueOf(assetid)).append(" AND ").append("cs_referstotype").append("=").append(quoteSQLString(assettype)).toString());

    return (x != null) && (x.hasData());
  }

  /**
   * Each row names a referred-to asset in the columns assettype and assetid.
   */
  public IList getReferences(String assettype, String assetid)
    throws AssetException
  {
    IList x = querySQL(new StringBuilder().append("SELECT cs_referstotype as assettype, cs_referstoid as assetid FROM ").append(getTableName()).append(" WHERE ").append("cs_assetid").append("=").append(Long.valueOf(assetid)).append(" AND ").append("cs_assettype").append("=").append(quoteSQLString(assettype)).toString());

    return x;
  }

  /**
   * Each row names a referring asset under otype and oid, not assettype and assetid, so callers
   * read different column names than for getReferences.
   */
  public IList getReferencedBy(String assettype, String assetid)
    throws AssetException
  {
    IList x = querySQL(new StringBuilder().append("SELECT cs_assettype as otype, cs_assetid as oid FROM ").append(getTableName()).append(" WHERE ").append("cs_referstoid").append("=").append(Long.valueOf(assetid)).append(" AND ").append("cs_referstotype").append("=").append(quoteSQLString(assettype)).toString());

    return x;
  }

  /**
   * Selects row ids by cs_assetid alone and hands the query and the id column to deleteSQL. The
   * asset type is not part of the match, so rows with that id are removed whatever their type.
   */
  public void deleteAsset(String assetid)
    throws AssetException
  {
    deleteSQL(new StringBuilder().append("SELECT id as id  FROM ").append(getTableName()).append(" WHERE ").append("cs_assetid").append("=").append(Long.valueOf(assetid)).toString(), "id");
  }

  /**
   * Uses only the map's values as ids. ChunkedListIterator splits them with a size of 50, and each
   * chunk becomes one IN list, so 120 ids yield three deletes of 50, 50 and 20. Each value goes
   * through String.valueOf, then Long.valueOf, so a non-numeric value throws NumberFormatException
   * and the remaining chunks are not deleted. A null or empty map does nothing.
   */
  public void deleteAssets(Map assetids)
    throws AssetException
  {
    if ((assetids != null) && (assetids.size() > 0)) {
      String querypre = new StringBuilder().append("SELECT id FROM ").append(getTableName()).append(" WHERE ").append("cs_assetid").append(" IN (").toString();

      ChunkedListIterator iterator = new ChunkedListIterator(new ArrayList(assetids.values()), 50);

      while (((Iterator)iterator).hasNext()) {
        List chunk = (List)((Iterator)iterator).next();
        StringBuffer assets = new StringBuffer();
        boolean needscomma = false;
        for (Object id : chunk) {
          if (needscomma) {
            assets.append(",");
          }
          needscomma = true;
          Long lID = Long.valueOf(String.valueOf(id));
          assets.append(lID);
        }

        deleteSQL(new StringBuilder().append(querypre).append(assets.toString()).append(")").toString(), "id");
      }
    }
  }

  /**
   * reftypes and refids are parallel arrays, and the count comes from reftypes, so refids must be
   * at least as long. Old rows are deleted first, and the new ones are written with keys numbered
   * from 0. An empty reftypes just clears the asset's references.
   */
  public void setReferences(String type, String assetid, String[] reftypes, String[] refids)
    throws AssetException
  {
    deleteAsset(assetid);
    int i = 0;
    FTValList list = new FTValList();
    list.setValString("ftcmd", "addrows");
    list.setValString("tablename", getTableName());
    for (; i < reftypes.length; i++) {
      list.setValString("cs_assetid" + i, assetid);
      list.setValString("cs_assettype" + i, type);
      list.setValString("cs_referstotype" + i, reftypes[i]);
      list.setValString("cs_referstoid" + i, refids[i]);
    }

    if (i > 0)
      callCatalogManager(list);
  }

  /**
   * Batch form: rows for all assets go into one addrows list under a single running index k, while
   * ht gathers the distinct asset ids. The delete runs after the list is built but before it is
   * sent, so the new rows survive. Example: assetids 7 and 9 with refids [[a, b], [c]] give rows 0
   * to 2. The inner count comes from refids[i], so reftypes[i] must be at least that long.
   */
  public void setReferences(String[] types, String[] assetids, String[][] reftypes, String[][] refids)
    throws AssetException
  {
    Hashtable ht = new Hashtable();
    int k = 0;
    FTValList list = new FTValList();
    list.setValString("ftcmd", "addrows");
    list.setValString("tablename", getTableName());

    for (int i = 0; i < assetids.length; i++) {
      // Keyed by id so a repeated asset is deleted only once; deleteAssets reads the values.
      ht.put(assetids[i], assetids[i]);
      String[] refstypes = reftypes[i];
      String[] refsids = refids[i];
      for (int j = 0; j < refsids.length; j++) {
        list.setValString("cs_assetid" + k, assetids[i]);
        list.setValString("cs_assettype" + k, types[i]);
        list.setValString("cs_referstotype" + k, refstypes[j]);
        list.setValString("cs_referstoid" + k, refsids[j]);
        k++;
      }
    }

    deleteAssets(ht);

    if (k > 0)
      callCatalogManager(list);
  }
}
