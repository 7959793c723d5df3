/*
 * Stores, for each owner id, pairs of an alias name and a file spec in PubTarget_Distribution.
 * getDistribution turns an owner's rows into a TargetDistribution object, and setDistribution
 * replaces them all from an IDistribution. Owner ids are put into SQL only as parsed longs. An
 * alias may hold several file specs, because the index on (owner, alias) is not unique.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IDistribution;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

public class TargetDistributionManager
        extends BaseTable
{
  private static final String tableName = "PubTarget_Distribution";
  
  private static final String ownerIDField = "cs_ownerid";
  
  private static final String aliasField = "cs_aliasname";
  
  private static final String filespecField = "cs_filespec";
  

  public TargetDistributionManager(ICS ics)
          throws AssetException
  {
    super(ics, "PubTarget_Distribution");
  }
  










  /**
   * Creates the table, then its index on (owner, alias). The file spec width comes from
   * cc.maxvarcharsize.
   */
  public void install(String aclList)
          throws AssetException
  {
    FTValList list = new FTValList();
    

    String notNullDescriptor = " NOT NULL";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String maxvarchar = XcelProperties.getRequiredProperty(getICS(), "cc.maxvarcharsize");
    

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    

    list.setValString("colname0", "cs_ownerid");
    list.setValString("colvalue0", "BIGINT" + notNullDescriptor);
    list.setValString("colname1", "cs_aliasname");
    list.setValString("colvalue1", varcharValue + "(64)" + notNullDescriptor);
    list.setValString("colname2", "cs_filespec");
    list.setValString("colvalue2", varcharValue + "(" + maxvarchar + ")" + notNullDescriptor);
    

    callCatalogManager(list);
    

    executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + "cs_ownerid" + "," + "cs_aliasname" + ")");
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
   * An owner with no rows gives an empty TargetDistribution, not null.
   */
  public IDistribution getDistribution(String ownerid)
          throws AssetException
  {
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + toIdLiteral(ownerid));
    
    TargetDistribution rval = new TargetDistribution();
    if (!x.hasData())
    {
      return rval;
    }
    try
    {
      // Each row adds one alias and file spec pair, so an alias on several rows collects all its
      // file specs.
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String alias = x.getValue("cs_aliasname");
        String filespec = x.getValue("cs_filespec");
        rval.addDistribution(alias, filespec);
      }
      return rval;
    }
    catch (NoSuchFieldException e)
    {
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage()); }
  }
  





  /**
   * Deletes the owner's rows and then writes the new set. An IDistribution with no file specs
   * leaves the owner with no rows at all.
   */
  public void setDistribution(String ownerid, IDistribution ts)
          throws AssetException
  {
    deleteOwner(ownerid);
    FTValList list = new FTValList();
    
    list.setValString("tablename", getTableName());
    list.setValString("ftcmd", "addrows");
    
    // k numbers rows across all aliases: the loop header advances k and the body advances j. For
    // example, alias a with two specs and alias b with one give suffixes 0, 1 and 2.
    int k = 0;
    String[] aliases = ts.getAliases();
    for (int i = 0; i < aliases.length; i++)
    {
      String[] filespecs = ts.getFileSpecs(aliases[i]);
      for (int j = 0; j < filespecs.length; k++)
      {
        list.setValString("cs_ownerid" + k, ownerid);
        list.setValString("cs_aliasname" + k, aliases[i]);
        list.setValString("cs_filespec" + k, filespecs[j]);j++;
      }
    }
    // addrows is sent only when at least one row was filled in.
    if (k > 0)
    {
      callCatalogManager(list);
    }
  }
  




  /**
   * Removes the alias for every owner, not just one.
   */
  public void deleteAlias(String alias)
          throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + "cs_aliasname" + "=" + quoteSQLString(alias));
  }
  



  public void deleteOwner(String ownerID)
          throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + toIdLiteral(ownerID));
  }
  
  /**
   * Same parsing as in SessionTable, but the failure sets no errno.
   */
  private String toIdLiteral(String id)
          throws AssetException
  {
    try
    {
      return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
    }
    catch (NumberFormatException e)
    {
      throw new AssetException(e.getMessage());
    }
  }
}
