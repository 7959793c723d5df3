/*
 * Stores, for each owner id, the satellite ids it maps to, as rows in PubTarget_Satellites.
 * getSatellites reads the owner's rows into a TargetSatellites object, and setSatellites deletes
 * the owner's rows and writes the new list. Ids go into SQL only after being parsed as longs. The
 * unique index allows each (owner, satellite) pair only once.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISatellites;
import com.zalralix.xcelerate.util.BaseTable;

public class TargetSatellitesManager
        extends BaseTable
{
  private static final String tableName = "PubTarget_Satellites";
  
  private static final String ownerIDField = "cs_ownerid";
  
  private static final String satIDField = "cs_satelliteid";
  

  public TargetSatellitesManager(ICS ics)
          throws AssetException
  {
    super(ics, "PubTarget_Satellites");
  }
  

  /**
   * Both columns are BIGINT NOT NULL, and the unique index is created after the table.
   */
  public void install(String aclList)
          throws AssetException
  {
    FTValList list = new FTValList();
    

    String notNullDescriptor = " NOT NULL";
    

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    

    list.setValString("colname0", "cs_ownerid");
    list.setValString("colvalue0", "BIGINT" + notNullDescriptor);
    list.setValString("colname1", "cs_satelliteid");
    list.setValString("colvalue1", "BIGINT" + notNullDescriptor);
    

    callCatalogManager(list);
    

    executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + "cs_ownerid" + "," + "cs_satelliteid" + ")");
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
   * Satellite ids are returned as strings read from the rows; an owner with no rows gives an empty
   * object.
   */
  public ISatellites getSatellites(String ownerid)
          throws AssetException
  {
    IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + toIdLiteral(ownerid));
    
    TargetSatellites rval = new TargetSatellites();
    if (!x.hasData())
    {
      return rval;
    }
    try
    {
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String satid = x.getValue("cs_satelliteid");
        rval.addSatellite(satid);
      }
      return rval;
    }
    catch (NoSuchFieldException e)
    {
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage()); }
  }
  





  /**
   * Rows are numbered with suffixes from 0, and the loop counter ends equal to the number of
   * satellites. An empty list therefore skips addrows and leaves the owner with no rows.
   */
  public void setSatellites(String ownerid, ISatellites ts)
          throws AssetException
  {
    deleteOwner(ownerid);
    FTValList list = new FTValList();
    
    list.setValString("tablename", getTableName());
    list.setValString("ftcmd", "addrows");
    
    int i = 0;
    String[] sats = ts.getSatellites();
    for (; i < sats.length; i++)
    {
      String sat = sats[i];
      list.setValString("cs_ownerid" + i, ownerid);
      list.setValString("cs_satelliteid" + i, sat);
    }
    if (i > 0)
    {
      callCatalogManager(list);
    }
  }
  




  /**
   * Removes the satellite from every owner.
   */
  public void deleteSatellite(String satID)
          throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + "cs_satelliteid" + "=" + toIdLiteral(satID));
  }
  



  public void deleteOwner(String ownerID)
          throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + toIdLiteral(ownerID));
  }
  
  /**
   * A null or non-numeric id throws an AssetException without setting an errno.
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
