/*
 * Provides small lookups on asset rows through an ICS: reading one column of a row by id, fetching
 * an asset's subtype, and checking whether a date falls within an asset's start and end dates.
 * Failures in getField and isValid are logged to the asset log and become null or the default
 * result rather than being thrown. getSubtype passes AssetAccessException on. getAssetHelper
 * always returns a new object.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.xcelerate.asset.Asset;

import java.util.Arrays;
import java.util.Date;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper methods for accessing asset data from the CS db for APIs and couldn't
 * be classified in any of them.
 * 
 * 
 */
@Exported
public class AssetHelper {

   /**
    * The ICS used by getSubtype and isValid; getField queries through its own ics argument
    * instead.
    */
   private final ICS ics;

   private static Log assetLog = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

   /**
    * 
    * @param ics
    */
   public AssetHelper(final ICS ics) {
      this.ics = ics;
   }

   /**
    * Returns new AssetHelper instance.
    * 
    * @param ics
    * @return a new AssetHelper instance.
    */
   public static AssetHelper getAssetHelper(final ICS ics) {
      return new AssetHelper(ics);
   }

   /**
    * Reads a single column of the asset row with the given id, or null if it
    * cannot be read.
    */
   public String getField(ICS ics, String assettype, String id, String fieldName) {
      // Stays null when the id is null, a name fails the identifier check, no row matches, or any
      // exception is raised.
      String ret = null;
      if (null != id && isSafeIdentifier(assettype) && isSafeIdentifier(fieldName)) {
         try {

            // Table and column names are joined into the SQL text only after passing
            // isSafeIdentifier; the id value is bound as a parameter. The list passed with the
            // statement names the table being read.
            PreparedStmt stmt = new PreparedStmt("SELECT " + fieldName
                  + " from " + assettype + " where id=?",
                  Arrays.asList(new String[] {assettype}));
            stmt.setElement(0, assettype, "id");
            StatementParam param = stmt.newParam();
            // Long.parseLong throws NumberFormatException for a non-numeric id; the catch below
            // logs it and the result stays null.
            param.setLong(0, Long.parseLong(id));

            IList list = ics.SQL(stmt, param, true);
            if (null != list && list.hasData()) {
               // IList rows are numbered from 1, so this selects the first matching row.
               list.moveTo(1);
               ret = list.getValue(fieldName);
            }

         } catch (Exception e) {
            assetLog.error(e);
         }
      }
      return ret;
   }

   // table and column names cannot be bound as parameters, so only plain identifiers are accepted
   private static boolean isSafeIdentifier(String name) {
      // For example "Product_C" passes, while "Product C" and "id;" fail because space and
      // semicolon are outside the character class; an empty string also fails because + needs at
      // least one character.
      return null != name && name.matches("[A-Za-z0-9_]+");
   }

   /**
    * Returns the subtype of the asset.
    * 
    * @param asset
    * @return Asset subtype.
    * @throws AssetAccessException
    */
   public String getSubtype(AssetId asset) throws AssetAccessException {
      return AssetUtil.getSubtype(ics, asset);
   }

   /**
    * Returns the whether the date passed in lies in the valid range.
    * 
    * @param id
    * @param date
    * @return true if in valid range, else false.
    */
   public boolean isValid(AssetId id, Date date) {
      // Starts true, so a null date, a missing asset row, or a row with neither date counts as
      // valid.
      boolean valid = true;
      if (null != date) {
         IList list = Asset.List(ics, id.getType(),
               Long.valueOf(id.getId()), null);
         if (null != list && list.hasData()) {
            list.moveTo(1);
            try {
               String startDate = list.getValue("startdate");
               String endDate = list.getValue("enddate");
               if (null != startDate || null != endDate) {
                  // A date before startdate or after enddate makes the result false; a date equal
                  // to either bound stays valid because before and after are strict, and an empty
                  // bound is not checked.
                  if (Utilities.goodString(startDate)
                        && date.before(Util.parseJdbcDate(startDate))) {
                     valid = false;
                  }
                  if (Utilities.goodString(endDate)
                        && date.after(Util.parseJdbcDate(endDate))) {
                     valid = false;
                  }
               }
            } catch (NoSuchFieldException e) {
               // A missing startdate or enddate column is logged and the current result is kept.
               assetLog.error(e);
            }
         }
      }
      return valid;
   }
}
