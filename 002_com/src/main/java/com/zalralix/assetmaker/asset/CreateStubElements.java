/*
 * Registers an asset type's stub elements and queries in the catalogs, driven by rows of
 * AssetStubElementCatalog. Execute passes the asset type to CopyStubElementFiles, which makes two
 * passes over stub rows chosen through the ics variable stubtype: ElementCatalog rows become
 * ElementCatalog entries under OpenMarket/Xcelerate/AssetType/<type>/, wrapped in lock, release
 * and commit steps when that table is revision tracked, and then SystemSQL or SystemSQL_NoCat rows
 * become SystemSQL queries. Each step adds a translated line to an HTML-style result string, and
 * failures go to the ics variables assetmakererrno and assetmakererrnomessage and to the log.
 */
package com.zalralix.assetmaker.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.XML.Template.Seed2;

import com.zalralix.basic.interfaces.TranslatorFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Xcelerate Asset Maker facility provides a rapid development interface for
 * creating managed content types (assets) for delivery to Web sites.
 * <p>
 * The CreateStubElements CS-Element and Java class registers the standard
 * stub elements and queries under the directory for the asset type.
 */
public class CreateStubElements implements Seed2 {
   
   public static final String ASSETTYPE = "assettype";
   public static final String LIST = "LIST";
   public static final String ASSETSTUBELEMENTCATALOG = "AssetStubElementCatalog";
   public static final String ELEMENTCATALOG = "ElementCatalog";
   public static final String SYSTEMSQL = "SystemSQL";
   public static final String SYSTEMSQLNOCAT = "SystemSQL_NoCat";
   public static final String STUBTYPE = "stubtype";
   public static final String TABLENAME = "tablename";
   public static final String URL = "url";
   public static final String URL_FILE = "url_file";
   public static final String URL_FOLDER = "url_folder";
   public static final String ELEMENTNAME = "elementname";
   public static final String QRYNAME = "qryname";
   public static final String DEFTABLE = "deftable";
   public static final String DESCRIPTION = "description";
   public static final String FTCMD = "ftcmd";
   public static final String ADDROW = "addrow";
   public static final String LOCK = "lock";
   public static final String COMMIT = "commit";
   public static final String RELEASE = "release";
   public static final String ASSET = "asset";
   public static final String REPLACEROW = "replacerow";
   public static final String RELATIVEPATH = "OpenMarket/Xcelerate/";
   public static final String ASSETELEMENTS = "AssetElements";
   public static final String ASSETQUERIES = "AssetQueries";
   public static final String UPDATEROWNULLCOLUMNS = "updaterowNullColumns";
   public static final String UPDATEROW2 = "updaterow2";
   public static final String ERROR_NOASSETTYPE = "-3000";
   public static final String ERROR_NOASSETTYPEMESSAGE = "AssetMaker: No Asset Type specified";
   
   /**
    * Shared by every method here; it must be set through SetAppLogic or setICS before Execute or
    * CopyStubElementFiles is called, since neither checks it for null.
    */
   ICS ics;
    
   private Log log = LogFactory.getLog("oracle.wcsites.xcelerate.assetmaker");
    
   /** 
    * SetAppLogic implementation, takes the ICS object from the app
    */
   public void SetAppLogic(IPS app)
   {
      this.ics = app.GetICSObject();
   }
    
   //sets ICS on this instance
   public void setICS(ICS ics) {
      this.ics = ics;
   }
    
   public String CopyStubElementFiles(String assettype, FTValList vOut) {
      
      // The encoded type is what goes into every element name, query name, folder and deftable
      // value built below.
      assettype = Utils.EncodeString(assettype);
      String result = "";
       
      // Select the stub element entries.
      String sFrom = ASSETSTUBELEMENTCATALOG;
      String sWhat = DESCRIPTION+","+ELEMENTNAME+","+URL;
      // sWhere names the stubtype column, and the ics variable of the same name set just below
      // supplies the value to match, so the same select arguments later return a different set of
      // stub rows once that variable is changed.
      String sWhere = STUBTYPE;
      String sOrderby = null;
      String sListname = null;
      
      int nLimit = -1;
      boolean bCache = false;
      StringBuffer sbErrstr = new StringBuffer(80);
      
      ics.SetVar(STUBTYPE, ELEMENTCATALOG);
      
      String sElementName = null;
      String sURL = null;      
      String sDesc = null;
      String url_folder = RELATIVEPATH + "AssetType/" + assettype;
      String url = null;
      String AssetLocks = "";
      String AssetUnlocks = "";
      String AssetCommits = ""; 
      String AssetElements = "";
      String AssetQueries = "";
      // Errno is cleared before each catalog call throughout this method so that the value read
      // afterwards belongs to that call alone.
      ics.SetErrno(0);
      // Revision tracking decides whether the element rows are locked before updating and
      // committed or released afterwards; when it is false neither lock map is ever filled.
      boolean isRevTracked = ics.IsTracked(ELEMENTCATALOG);
      IList list; 
      // A null list skips the whole element pass, including the catalog flush, and only sets the
      // -2007 error in the else branch.
      if ((list = ics.SelectTo(sFrom, sWhat, sWhere, sOrderby, nLimit, sListname, bCache, sbErrstr)) != null) {
         boolean lockSuccess = true;
         // Both maps are used as sets keyed and valued by the full element name: unlockList holds
         // elements locked here, commitList those later updated successfully.
         HashMap unlockList = new HashMap();
         HashMap commitList = new HashMap();
         if (isRevTracked) {
            result += translate(ics, null, "dvin/Assetmaker/LockedElementCatalog") + ". <br><br>";
            // The do-while handles the current row before moveToRow advances, and stops when
            // moveToRow returns false.
            do {    
               sElementName = null;  
               try {                                
                  // If reading the name throws, the error variables are set but sElementName stays
                  // null, so this row is skipped rather than aborting the loop.
                  sElementName = list.getValue("elementname");
               } catch(Exception ex){
                  ics.SetVar("assetmakererrno", "-2008");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred locking asset elements.");                  
                  log.error("AssetMaker: An error occurred locking asset elements." + 
                          "for asset type" + assettype + " Exception: " + ex, ex);
               }
               if (sElementName != null) {
                  //get ASSETELEMENT row                  
                  String elementname = RELATIVEPATH + "AssetType/" + assettype + "/" + sElementName;
                  StringBuffer sbPlace = new StringBuffer();
                  // SelectTo below matches the elementname column against this ics variable, so
                  // setting it first turns the select into an existence check for this one
                  // element, limited to one row.
                  ics.SetVar(ELEMENTNAME, elementname);
                  ics.SetVar(TABLENAME, ELEMENTCATALOG);
                  ics.SetErrno(0);
                  IList elementList = ics.SelectTo(ELEMENTCATALOG, ELEMENTNAME, ELEMENTNAME, null, 1, null, false, sbPlace);
                               
                  // Only elements that already exist in ElementCatalog are locked; new ones are
                  // added later without a lock.
                  if (elementList != null && elementList.numRows() > 0) {
                     FTValList vArgList = new FTValList();
                     vArgList.setValString(TABLENAME, ELEMENTCATALOG);
                     vArgList.setValString(FTCMD, LOCK);
                     vArgList.setValString(ASSET, elementname);                     
                     ics.SetErrno(0);
                     // A false return from CatalogManager counts as a lock failure and sets
                     // lockSuccess to false, which later skips the whole update pass.
                     if(!ics.CatalogManager(vArgList)) {
                        ics.SetVar("assetmakererrno", "-2008");
                        ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred locking asset elements.");                  
                        log.error("AssetMaker: An error occurred locking asset elements." + 
                           "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
                        lockSuccess = false;
                     } else {
                        int errno = ics.GetErrno();
                        // Errno -1000 is treated apart from other non-zero codes, so it is
                        // reported in the result but does not clear lockSuccess.
                        if (((errno) != 0) && (errno != -1000)) {
                           // Display Error.
                           ics.SetVar("assetmakererrno", "-2008");
                           ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred locking asset elements.");                  
                           log.error("AssetMaker: An error occurred locking asset elements." + 
                              "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                           AssetLocks += " Error " + errno + " locking " + elementname + "<br>";
                           lockSuccess = false;
                        } else if (errno == -1000) { 
                           // it isn't in the db yet.
                           AssetLocks += " Could not find existing " + elementname + " to lock it<br>";
                        } else {  
                           // Locking was successful.
                           AssetLocks += translate(ics, null, "dvin/Assetmaker/LockedElement") + ": " + elementname + "<br>";
                           // Only elements locked without error are recorded, so only these can
                           // later be released or committed.
                           unlockList.put(elementname, elementname);
                        }
                     }
                  }                     
                  if (elementList != null) {
                     ics.RegisterList(elementList.getName(), null);
                  }
               }
            } while(list.moveToRow(1,0));
            result += AssetLocks + "<br><br>";            
            list.moveToRow(3,1);
         }      
         // When ElementCatalog is not tracked, lockSuccess keeps its initial true, so the update
         // pass always runs in that case.
         if (lockSuccess) {   
            result += translate(ics, null, "dvin/Assetmaker/UpdatedElementCatalog") + ". <br><br>";         
            do {  
               try {                                            
                  // If any of these reads throws, the error variables are set but the loop goes
                  // on, using values left from the previous row or the initial nulls.
                  sElementName = list.getValue(ELEMENTNAME);                  
                  sURL = list.getValue(URL);              
                  sDesc = list.getValue(DESCRIPTION);
                  // getFileString supplies the url column as an absolute path, while sURL keeps
                  // the raw column value for url_file.
                  url = list.getFileString(URL);    // gets the absolute path.                       
               } catch(Exception ex){
                  ics.SetVar("assetmakererrno", "-2007");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
                  log.error("AssetMaker: An error occurred registering asset elements." + 
                          "for asset type" + assettype + " Exception: " + ex, ex);                    
               }                              
               //add ASSETELEMENT row                  
               String elementname = RELATIVEPATH + "AssetType/" + assettype + "/" + sElementName;
               FTValList vArgList = new FTValList();
               vArgList.setValString(TABLENAME, ELEMENTCATALOG);
               vArgList.setValString(ELEMENTNAME, elementname);
               vArgList.setValString(URL, url); 
               vArgList.setValString(URL_FILE, sURL);
               vArgList.setValString(URL_FOLDER, url_folder);                               
               vArgList.setValString(DESCRIPTION, sDesc);
               // Passed along with the row so updaterow2 receives description as a column it may
               // write as null.
               vArgList.setValString(UPDATEROWNULLCOLUMNS, DESCRIPTION);
               
               StringBuffer sbPlace = new StringBuffer();
               ics.SetVar(ELEMENTNAME, elementname);
               ics.SetVar(TABLENAME, ELEMENTCATALOG);
               ics.SetErrno(0);
               // The same existence check as in the lock pass decides between updating the
               // existing row and adding a new one.
               IList elementList = ics.SelectTo(ELEMENTCATALOG, ELEMENTNAME, ELEMENTNAME, null, 1, null, false, sbPlace);
               
               if (elementList != null && elementList.numRows() > 0) {
                  vArgList.setValString(FTCMD, UPDATEROW2);
                  ics.SetErrno(0);
                  // A false return is logged here, but the errno test below still runs, so one
                  // failure can be logged twice.
                  if(!ics.CatalogManager(vArgList)) {                                      
                     ics.SetVar("assetmakererrno", "-2007");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
                     log.error("AssetMaker: An error occurred registering asset elements." + 
                             "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
                  }               
                  // Test for an error.
                  int errno = ics.GetErrno();
                  if ((errno) != 0) {
                     // Display Error.                                          
                     ics.SetVar("assetmakererrno", "-2007");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
                     log.error("AssetMaker: An error occurred registering asset elements." + 
                             "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                     AssetElements += " Error " + errno + " updating " + elementname + "<br>";
                  } else {
                     // update was successful.
                     AssetElements += translate(ics, null, "dvin/Assetmaker/UpdatedElement") + ": " + elementname + "<br>";
                     // Only updated rows enter commitList, so rows created by addrow are never
                     // committed or released below.
                     commitList.put(elementname, elementname);
                  }
               }
               else
               {
                  vArgList.setValString(FTCMD, ADDROW);
                  ics.SetErrno(0);
                  if(!ics.CatalogManager(vArgList)) {                                      
                     ics.SetVar("assetmakererrno", "-2007");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
                     log.error("AssetMaker: An error occurred registering asset elements." + 
                             "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
                  }               
                  // Test for an error.
                  int errno = ics.GetErrno();
                  if ((errno) != 0) {
                     // Display Error.                                          
                     ics.SetVar("assetmakererrno", "-2007");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
                     log.error("AssetMaker: An error occurred registering asset elements." + 
                             "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                     AssetElements += " Error " + errno + " creating " + elementname + "<br>";
                  } else {
                     // add was successful.
                     AssetElements += translate(ics, null, "dvin/Assetmaker/CreatedElement") + ": " + elementname + "<br>";
                  }
               }
               if (elementList != null) {
                  ics.RegisterList(elementList.getName(), null);
               }
            } while(list.moveToRow(1,0));
            result += AssetElements + "<br><br>";
         } else {
            result += translate(ics, null, "dvin/Assetmaker/SkippedElementCatalogUpdate") + ". <br><br>";
         }
         // The stub list is released before the unlock and commit steps, which work only from the
         // two maps.
         ics.RegisterList(list.getName(), null);  
         list.flush();
         //unlock any entries that were locked.
         Iterator iter = unlockList.keySet().iterator();
         while(iter.hasNext()) {
            String elementname = (String) iter.next();
            // An element locked but not successfully updated is released. For example, with three
            // locked elements of which two update without error, one release and two commits are
            // issued; if lockSuccess was false the commit list is empty and every lock is
            // released.
            if (commitList.get(elementname) == null) {
               //wasn't on the commit list, so get rid of it
               FTValList vArgList = new FTValList();
               vArgList.setValString(TABLENAME, ELEMENTCATALOG);
               vArgList.setValString(FTCMD, RELEASE);
               vArgList.setValString(ASSET, elementname);                                                                
               ics.SetErrno(0);               
               if(!ics.CatalogManager(vArgList)) {                                      
                  ics.SetVar("assetmakererrno", "-2009");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred unlocking asset elements.");                  
                  log.error("AssetMaker: An error occurred unlocking asset elements." + 
                          "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
               } else {               
                  // Test for an error.
                  int errno = ics.GetErrno();
                  // Any non-zero errno after a release counts as a failure and is reported in
                  // AssetUnlocks, without stopping the remaining releases.
                  if ((errno) != 0) {
                     // Display Error.                                                    
                     ics.SetVar("assetmakererrno", "-2009");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred unlocking asset elements.");                  
                     log.error("AssetMaker: An error occurred unlocking asset elements." + 
                             "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                     AssetUnlocks += " Error " + errno + " unlocking " + elementname + "<br>"; 
                  } else {                     
                     //get rid of the lock was successful.
                     AssetUnlocks += translate(ics, null, "dvin/Assetmaker/UnlockedElement") + ": " + elementname + "<br>";
                  }
               }            
            }
         }
         // The unlock messages appear in the result only when the table is tracked, which is also
         // the only case where locks were taken.
         if (isRevTracked) {
            result += AssetUnlocks + "<br><br>";
         }
         if (isRevTracked) {
            //now commit the locks
            iter = commitList.keySet().iterator();
            // Each element whose update succeeded is committed one at a time; a failed commit is
            // reported and the loop moves on to the next.
            while(iter.hasNext()) {
               String elementname = (String) iter.next();
               FTValList vArgList = new FTValList();
               vArgList.setValString(TABLENAME, ELEMENTCATALOG);
               vArgList.setValString(FTCMD, COMMIT);
               vArgList.setValString(ASSET, elementname);                                                                
               ics.SetErrno(0);               
               if(!ics.CatalogManager(vArgList)) {                                      
                  ics.SetVar("assetmakererrno", "-2010");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred committing asset elements.");                  
                  log.error("AssetMaker: An error occurred committing asset elements." + 
                          "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
               } else {               
                  // Test for an error.
                  int errno = ics.GetErrno();
                  if ((errno) != 0) {
                     // Display Error.                                                    
                     ics.SetVar("assetmakererrno", "-2010");
                     ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred committing asset elements.");                  
                     log.error("AssetMaker: An error occurred committing asset elements." + 
                             "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                     AssetCommits += " Error " + errno + " committing " + elementname + "<br>";                  
                  } else {            
                     // commit was successful.
                     AssetCommits += translate(ics, null, "dvin/Assetmaker/CommitedElement") + ": " + elementname + "<br>";
                  }
               }            
            }         
            result += AssetCommits + "<br><br>";
         }
         
         // The ElementCatalog flush is requested whenever the element pass ran, even when updates
         // were skipped, and its return value is not checked.
         FTValList flushList = new FTValList();
         flushList.setValString(FTCMD, "flushcatalog");
         flushList.setValString(TABLENAME, ELEMENTCATALOG);
         ics.SetErrno(0);
         ics.CatalogManager(flushList);
      } else {
         ics.SetVar("assetmakererrno", "-2007");
         ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                  
          log.error("AssetMaker: An error occurred registering asset elements." + 
                  "for asset type" + assettype + " No ElementCatalog Entries to process");
      }       
      
      
      String deftablevalue = "";
      
      // Only the exact string true chooses the category variant; a missing variable or any other
      // value selects SystemSQL_NoCat.
      if ("true".equals(ics.GetVar("addCategory"))) {
         ics.SetVar(STUBTYPE, SYSTEMSQL);
         // For an encoded type of Widget this yields Widget,AssetPublication,Category, and without
         // the category Widget,AssetPublication.
         deftablevalue = assettype + ",AssetPublication,Category";
      } else {
         ics.SetVar(STUBTYPE, SYSTEMSQLNOCAT);
         deftablevalue = assettype + ",AssetPublication";
      }
      
      // These locals are reset so values from the element pass cannot leak into the query pass.
      sElementName = null;
      sURL = null;      
      sDesc = null;
      url_folder = RELATIVEPATH + "AssetType/" + assettype;
      url = null;
      
      // The select arguments are the same as before, but the changed stubtype variable makes it
      // return the SystemSQL stub rows.
      if ((list = ics.SelectTo(sFrom, sWhat, sWhere, sOrderby, nLimit, sListname, bCache, sbErrstr)) != null) {
         result += translate(ics, null, "dvin/Assetmaker/UpdatedSystemSQL") + ". <br><br>";
      
         do {                                         
             try {                                
                  sElementName = list.getValue("elementname");
                  sURL = list.getValue("url");              
                  sDesc = list.getValue(DESCRIPTION);
                  url = list.getFileString("url");    // gets the absolute path.                         
             } catch(Exception ex){                  
                  ics.SetVar("assetmakererrno", "-2007");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                     
                  log.error("AssetMaker: An error occurred registering asset elements." + 
                         "for asset type" + assettype + " Exception: " + ex, ex);                  
             }                              
             //add  row                  
             String qryname = RELATIVEPATH + "AssetType/" + assettype + "/" + sElementName;
             FTValList vArgList = new FTValList();
             vArgList.setValString(TABLENAME, SYSTEMSQL);
             vArgList.setValString(QRYNAME, qryname);
             vArgList.setValString(DEFTABLE, deftablevalue);
             vArgList.setValString(URL, url); 
             vArgList.setValString(URL_FILE, sURL);
             vArgList.setValString(URL_FOLDER, url_folder);                               
             vArgList.setValString(DESCRIPTION, sDesc);
                             
             // replacerow is used whether or not the query exists, so this pass needs no existence
             // check and takes no locks.
             vArgList.setValString(FTCMD, REPLACEROW);
             ics.SetErrno(0);
             if(!ics.CatalogManager(vArgList)) {                                      
                  ics.SetVar("assetmakererrno", "-2007");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                     
                  log.error("AssetMaker: An error occurred registering asset elements." + 
                     "for asset type" + assettype + " Error calling catalog manager: "+ ics.GetErrno());
             }               
             // Test for an error.
             int errno = ics.GetErrno();
             // Only a negative errno counts as a failure here, unlike the element pass, where any
             // non-zero value did.
             if (errno < 0) {
                  // Display Error.                                          
                  ics.SetVar("assetmakererrno", "-2007");
                  ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                     
                  log.error("AssetMaker: An error occurred registering asset elements." + 
                     "for asset type" + assettype + " Error from catalog manager: "+ ics.GetErrno());
                  AssetQueries += " Error " + errno + " creating " + qryname + "<br>";                  
                  // The first failed query ends the method at once, so later stub queries are not
                  // registered and this stub list is neither registered nor flushed.
                  return result;
             } else {
                  // add was successful.
                  AssetQueries += translate(ics, null, "dvin/Assetmaker/CreatedQuery") + ": " + qryname + "<br>";
             }
      
         } while(list.moveToRow(1,0));
         result += AssetQueries;

         ics.RegisterList(list.getName(), null);  
         list.flush();
      } else {
         // A null SystemSQL stub list only sets the -2007 error; the result gathered from the
         // element pass is still returned.
         ics.SetVar("assetmakererrno", "-2007");
         ics.SetVar("assetmakererrnomessage", "AssetMaker: An error occurred registering asset elements.");                     
         log.error("AssetMaker: An error occurred registering asset elements." + 
                 "for asset type" + assettype + " No SystemSQL Entries to process ");
      }  
            
      // The full result, including the markup and translated messages, is logged at info level
      // before being returned.
      log.info("AssetMaker Register elements result is : " + result);
      return result;
   }

   /** 
    * This method specifies what this cselement performs (register the stub
    * elements and queries for the asset type)
    * @param vIn
    * @param vOut
    * @return String
    */
   public String Execute(FTValList vIn, FTValList vOut) {

      // Stays null when no asset type is given, so callers see a null result together with the
      // error values in vOut.
      String result = null;
      
      //get the asset type to be passed into CopyStubElementFiles method
      String assettype = vIn.getValString(ASSETTYPE);
      if (assettype != null) {
         // vOut is not written by CopyStubElementFiles; its failures are reported through ics
         // variables instead.
         result = CopyStubElementFiles(assettype, vOut);
      } else {
         // A missing assettype is the only error this method itself writes to vOut.
         vOut.setValString("assetmakererrno", ERROR_NOASSETTYPE);
         vOut.setValString("assetmakererrnomessage", ERROR_NOASSETTYPEMESSAGE);
      }
      
      return result;
   }

   public static String translate(ICS ics, FTValList args, String key) {
      // The session variable locale selects the language of each message, so every result line
      // follows the current session's locale; ics must not be null here.
      return TranslatorFactory.translate(ics, args, ics.GetSSVar("locale"), key);
   }

}
