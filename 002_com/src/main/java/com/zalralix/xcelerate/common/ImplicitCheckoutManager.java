/*
 * Records which user holds an implicit checkout of an asset in the CheckOutInfo table, and answers
 * and clears those records. install creates the table with asset id, asset type, function,
 * checkout date and user name columns. It adds a unique index on asset id and user name and
 * registers an ImplicitCheckoutNotifyAssetsDelete object; deinstall drops the table and
 * deregisters that object. The log methods insert rows through the catalog manager, while the
 * lookups and deletes build SQL directly, mostly keyed on the asset id alone.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/** 
 * 使用者在編輯此內容時。內容會自動「被簽出」(editor 簽出）
 * 使用者在個更改內容時、會寫入此Table。
 * 
 * @see com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager
 **/


public class ImplicitCheckoutManager extends BaseTable implements IImplicitCheckoutManager {

   //defines table field names
   private static final String idField = "id";
   /**
    * Column names used both in the install column list and in the SQL built below.
    */
   private static final String assetIDField = "cs_assetid";
   private static final String assetTypeField = "cs_assettype";
   private static final String functionField = "cs_functionid";
   private static final String checkoutdateField = "cs_checkoutdate";
   private static final String usernameField = "cs_username";

   /**
    * Built once in the constructor and used only to find the logged-in user when no user is passed
    * to logImplicitCheckout.
    */
   private IUserManager userManager;

   public ImplicitCheckoutManager(ICS ics) throws AssetException {
      super(ics, "CheckOutInfo");
      userManager = UserManagerFactory.make(ics);
   }


   public void install() throws AssetException {
      FTValList list = new FTValList();

      String null_ = " NOT NULL";

      String varcharValue =
               XcelProperties.getProperty(getICS(), "cc.varchar");

      String dateValue =
               XcelProperties.getProperty(getICS(), "cc.datetime");
      // Access to the table goes to the edit role named by xcelerate.editrole, plus SiteGod.
      String aclList = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
      aclList += ",SiteGod";

      list.setValString("ftcmd",  "createtable");
      list.setValString("aclList", aclList);
      list.setValString("systable", "obj");
      list.setValString("tablename",getTableName());
      list.setValString("uploadDir","/");
      list.setValString("colname0", assetIDField);
      // Every column is NOT NULL, so a row can only be added with all five values present.
      list.setValString("colvalue0", "BIGINT" + null_);
      list.setValString("colname1", assetTypeField);
      list.setValString("colvalue1", varcharValue + "(32)" + null_);
      list.setValString("colname2", functionField);
      list.setValString("colvalue2", varcharValue + "(64)" + null_);
      list.setValString("colname3", checkoutdateField);
      list.setValString("colvalue3", dateValue + null_);
      list.setValString("colname4", usernameField);
      list.setValString("colvalue4", varcharValue + "(255)" + null_);

      callCatalogManager(list);

      // The unique index admits at most one row for each pair of asset id and user name.
      String sql = "CREATE UNIQUE INDEX " + getIndexName() + " ON " +getTableName()+
            " (" + assetIDField + "," + usernameField + ")";
      executeSQL(sql);

      // registers the events
      ImplicitCheckoutNotifyAssetsDelete nad = new ImplicitCheckoutNotifyAssetsDelete(getICS());
      nad.register();
   }

   public void deinstall() throws AssetException {
      FTValList list = new FTValList();
      list.setValString("ftcmd", "deletetable");
      list.setValString("tablename",getTableName());
      callCatalogManager(list);
      // dereg notify assets deleted event notifiable
      ImplicitCheckoutNotifyAssetsDelete nad = new ImplicitCheckoutNotifyAssetsDelete(getICS());
      // Undoes the registration made at the end of install.
      nad.deregister();
   }

   public void logImplicitCheckout(String assetType, Long assetID, String functionName) throws AssetException {
      // This form resolves the current login and then delegates to the four-argument form; with no
      // login it sets the errno and throws before anything is written.
      String currentUserID = userManager.getLoginUserID();
	  if (currentUserID == null) {
	     getICS().SetErrno(-12028);
	     throw new AssetException("Not logged in");
	  }
      logImplicitCheckout(assetType,assetID,functionName,currentUserID);
   }

   public void logImplicitCheckout(String assetType, Long assetID, String functionName, String userID) throws AssetException {
      FTValList list = new FTValList();
      list.setValString("tablename", getTableName());
      list.setValString("ftcmd", "addrow");
      list.setValString(assetTypeField, assetType);
      // assetID must not be null, since toString is called on it.
      list.setValString(assetIDField, assetID.toString());
      list.setValString(functionField, functionName);
      list.setValString(usernameField, userID);
      // The checkout date is always the current time, formatted for JDBC, and never a value from
      // the caller.
      String date = Util.formatJdbcDate(new Date());
      list.setValString(checkoutdateField, date);
      callCatalogManager(list);
   }

   /**
    * @param assetType
    * @param assetID
    * @return The username of the user who has it checked out (implicitly probably),
    * null if not checked out
    * @exception AssetException when data access fails
    */
   public String isCheckedOut(String assetType, Long assetID) throws AssetException {
      // Only the asset id is matched and assetType plays no part in the query; when several users
      // have rows for the asset, the user name of the first row returned is the answer.
      String sql = "SELECT * FROM " + getTableName() + " WHERE " + assetIDField + "=" + assetID;
      IList x = querySQL(sql);
      // An empty result means the asset is not checked out, and null is returned.
      if (!x.hasData()) return null;
      try {
         return x.getValue(usernameField);
      } catch (NoSuchFieldException e) {
         getICS().SetErrno(-12001);
         throw new AssetException(e.getMessage());
      }
   }

   /**
    * deletes check out record for this asset
    * @param assetType
    * @param assetID
    * @exception AssetException when data access fails
    */
   public void clearCheckout (String assetType, Long assetID) throws AssetException {
      // Deletes the rows of every user for this asset id; assetType is not used here either.
      String sql = "DELETE FROM " + getTableName() + " WHERE " + assetIDField + "=" + assetID;
      executeSQL(sql);
   }

   /**
    * deletes check out records for the given assets
    * @param assetType
    * @param assetids map whose values are the asset ids
    * @exception AssetException when data access fails
    */

   public void clearCheckouts(String assetType, Map assetids) throws AssetException {
     // A null or empty map leaves the table untouched.
     if (assetids == null || assetids.size() <= 0)
       return;

     // limits the number of asset ids per query
     String qry = new String("SELECT " + idField + " FROM " + getTableName() +
                             " WHERE " + assetIDField + " IN (");
     StringBuffer assets = new StringBuffer();
     Iterator iter = assetids.values().iterator();
     int i = 0;
     boolean needsComma = false;
     while (iter.hasNext()) {
        if (needsComma)
           assets.append(",");
        needsComma = true;
        // Map values must be Strings holding numeric ids, since they are cast and placed into the
        // IN list unquoted.
        assets.append((String)iter.next());
        // A batch is sent when the counter reaches 200 or the last id has been added. The first
        // batch holds 201 ids because i starts at 0, and each later batch holds 200 because i is
        // reset to 0 and then incremented to 1 before the next id. Each batch is a SELECT of row
        // ids handed to deleteSQL together with the id column name.
        if ((i == 200) || (!iter.hasNext())) {
           deleteSQL(qry+assets.toString()+")",idField);
           // Clearing the buffer and the comma flag starts the next IN list fresh.
           assets.setLength(0);
           i = 0;
           needsComma = false;
        }
        i++;
     }
  }

   /**
    * @param userID user who has assets checked out
    * @return IList with the checkout rows of this user
    * @exception AssetException when data access fails
    */
   public IList getAssets(String userID) throws AssetException {
      // The user id goes through quoteSQLString, unlike the numeric asset ids used elsewhere, and
      // every checkout row of that user is returned.
      String sql = "SELECT * FROM " + getTableName() + " WHERE " + usernameField +
            "=" + quoteSQLString(userID);
      return querySQL(sql);
   }

    public void removeLoggedInfoOnUnTrack(String assetType) throws AssetException {
        // Deletes every checkout row of the given asset type, for all users and assets.
        String where = " WHERE " + assetTypeField + "=" + quoteSQLString(assetType);
        String sql = "DELETE FROM " + getTableName() + where;
        executeSQL(sql);
    }

}
