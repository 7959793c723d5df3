/*
 * Keeps report entries (name, description, category and page path) in the table given to BaseTable
 * as Reports, and answers listing queries over it. install must run first: it has the catalog
 * manager create the table and then adds a unique index on name. createReport adds rows through
 * the catalog manager and reads the new id back from ICS, while deleteReport and the queries send
 * SQL straight to the same table.
 */
package com.zalralix.commercedata.reportmanager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.interfaces.IReportManager;
import com.zalralix.commercedata.util.Properties;

public class ReportManager extends BaseTable implements IReportManager {

  protected static final String idField = "id";
  protected static final String nameField = "name";
  protected static final String descriptionField = "description";
  protected static final String categoryField = "category";
  /**
   * Stored in the reportpage column, but getReports returns it under the alias page.
   */
  protected static final String pageField = "reportpage";

  public ReportManager(ICS ics) throws AssetException {
    super(ics, "Reports");
  }

  public void install() throws AssetException {
    FTValList vList = new FTValList();
    // The database-specific type words come from required properties. Only description gets the
    // null suffix; every other column is NOT NULL.
    String nullStr = Properties.getRequiredProperty(getICS(), "cc.null");
    String nullExt1 = " " + nullStr;
    String nullExt2 = " NOT NULL";
    String varchar = Properties.getRequiredProperty(getICS(), "cc.varchar");
    String aclList = "Browser,Analyzer,SiteGod";

    // Each column is given as a colnameN entry, numbered from 0 to 3, with a matching colvalueN
    // entry that holds its SQL type and nullability.
    vList.setValString("ftcmd", "createtable");
    vList.setValString("aclList", aclList);
    vList.setValString("systable", "obj");
    vList.setValString("tablename", getTableName());
    vList.setValString("uploadDir", "/");
    vList.setValString("colname0", descriptionField);
    vList.setValString("colvalue0", varchar+"(255)"+nullExt1);
    vList.setValString("colname1", nameField);
    vList.setValString("colvalue1", varchar+"(64)"+nullExt2);
    vList.setValString("colname2", categoryField);
    vList.setValString("colvalue2", varchar+"(64)"+nullExt2);
    vList.setValString("colname3", pageField);
    vList.setValString("colvalue3", varchar+"(255)"+nullExt2);

    //create table in CatalogManager
    callCatalogManager(vList);

    //create unique index on report's name
    executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + nameField + ")");
  }

  /**
   * Drops the table through the catalog manager; running install afterwards builds the table and
   * its name index again.
   */
  public void deinstall() throws AssetException {
    FTValList vList = new FTValList();

    vList.setValString("ftcmd", "deletetable");
    vList.setValString("tablename", getTableName());

    //delete table in CatalogManager
    callCatalogManager(vList);
  }

  /**
   * A null id becomes the SQL literal NULL, and because a comparison with NULL is never true,
   * nothing is deleted. Any other id is quoted before it goes into the statement.
   */
  public void deleteReport(String reportid) throws AssetException {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "=" +
      (reportid == null ? "NULL" : quoteSQLString(reportid)));
  }

  /**
   * description is sent only when it is non-null, so that nullable column can be left unset. name,
   * category and path fill NOT NULL columns.
   */
  public String createReport(String name, String description, String category,
    String path) throws AssetException {

    String ftcmd = "addrow";
    FTValList vList = new FTValList();

    vList.setValString("tablename", getTableName());
    vList.setValString("ftcmd", ftcmd);
    vList.setValString(nameField, name);

    if (description != null)
      vList.setValString(descriptionField, description);

    vList.setValString(categoryField, category);
    vList.setValString(pageField, path);

    //add row in CatalogManager
    callCatalogManager(vList);

    //return the new id
    String id = getICS().GetVar("newid");

    // newid is read only after callCatalogManager has run the addrow command.
    return id;
  }

  /**
   * Returns each distinct category once, in ascending order, in a column aliased category.
   */
  public IList getCategories() throws AssetException {
    return querySQL("SELECT DISTINCT " + categoryField + " AS category FROM " +  getTableName() + " ORDER BY 1 ASC");
  }

  /**
   * Returns the reports of one category sorted by name, with reportpage renamed to page. The
   * category is quoted before it goes into the SQL.
   */
  public IList getReports(String category) throws AssetException {
    return querySQL("SELECT " + idField + " AS id," + nameField + " AS name," +
      descriptionField + " AS description," + pageField + " AS page FROM " + getTableName() +
      " WHERE " + categoryField + "=" + quoteSQLString(category) + " ORDER BY " + nameField + " ASC");
  }
}
