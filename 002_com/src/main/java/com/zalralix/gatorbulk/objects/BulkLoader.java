/*
 * Drives a command-line bulk import: main parses three key=value arguments, doInit reads the
 * config file and sets up a connection pool, an id manager, a reflectively loaded IDataExtract
 * implementation and in-memory lookup caches, then doImport runs the insert, update and void
 * passes in that order. Each pass pulls data slices from the extractor on the main thread and
 * hands each slice, with its own pooled connection, to a new DataSliceProcessor thread, throttled
 * by maxThreads. Each processor is given this loader, whose public getters expose ids,
 * connections, settings and the attribute, group, template and publication caches filled during
 * doInit. The table names, startup sleep and action and validate flags are static, so every
 * instance shares them.
 */
package com.zalralix.gatorbulk.objects;

import COM.AldeNo.Util.Utils;

import com.zalralix.gatorbulk.interfaces.IDataExtract;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/** This Bulk Loader implementation allows direct
//  asset import into the Content Server database
//  The Data Extraction API should be implemented
//  using the specific materials and database
//  characteristics of your customer.
//
//     BulkLoader catches all the exceptions that
//     can occur during DataExtractionApI method
//     calls  to allow the installer of this Bulk Loader
//     to catch these massively.
//
//  The primary class of the Bulk Loader is responsible
//  for initialization, high-level coordination of threads,
//  and the maintaining of config file information.
//
//  Most code in this file shouldn't have to be modified.
*/

public class BulkLoader {

  /**
   * Printed in the start-up banner by doInit.
   */
  private static String version = "5.0";

  /**
   * Lookup caches filled by createAssetInfoTables; they stay null until it runs, so most getters
   * below throw NullPointerException if called earlier.
   */
  private HashMap assetAttrMap = null;
  private HashMap assetAttrDataMap = null;
  private HashMap assetAttrTypesMap = null;
  private HashMap assetAttrIdNameMap = null;
  private HashMap attrValueStyleMap = null;
  private HashMap groupList = null;
  private HashMap assetGroupTableNameMap = null;
  private HashMap assetGroupDataMap = null;
  private HashMap assetGroupTemplateMap = null;
  private HashMap assetGroupTemplateDataMap = null;
  private HashMap assetTemplateMap = null;
  private HashMap assetTemplateDataMap = null;
  private HashMap publicationMap = null;

  private CSDBManager csDbManager = null;
  private UniqueIdManager idManager = null;

  private ParseConfigFile pcf = null;
  private IDataExtract ide = null;

  /**
   * numberOfThreads counts running workers and goes up and down, while threadCount only grows and
   * numbers each added thread; both change only under threadCountLock.
   */
  private int numberOfThreads = 0;
  private int threadCount = 0;
  /**
   * Defaults to one worker; doInit replaces it from maxThreads and falls back to 1 outside 1..20.
   */
  private int maxThreads = 1;
  /**
   * bSlice is turned on by doInit only when sliceSize is positive; both go to
   * InitRequestInputData, and sliceSize also sizes each DataSlice and Feedback.
   */
  private boolean bSlice = false;
  private int sliceSize = 0;
  /**
   * A negative configured value resets this to 50, while 0 is kept as given.
   */
  private int commitFrequency = 50;

  // All hashtables, with their key/value columns and table name,
  // are built from using the following query:
  //  example: select assetattr,assettype from FlexAssetTypes

  private static HashMap amap = null;
  private String productTableName = null;
  private String productExtensionTableName = null;
  private String productAttributeTableName = null;
  private String productGroupRelationTableName = null;
  private String productGroupAttributeTableName = null;
  private String productGroupRootTableName = null;
  private String productAMapTableName = null;
  private String productGroupAMapTableName = null;
  private String assetPublicationTableName = null;

  /**
   * Path given as config=...; doInit parses it and also passes the same path to the extractor's
   * constructor.
   */
  private static String config_file = null;

  private static boolean bConfigFile=false;

  private static boolean bAction=false;
  private static boolean bValidate=false;
  private static boolean bValidateFlag=true;
  private static boolean bInsert=false;
  private static boolean bVoid=false;
  private static boolean bUpdate=false;

  /**
   * Set at the start of doInit, so the elapsed time printed by doImport includes initialization.
   */
  private  long beginTime=0;

  /**
   * Static and replaceable from the config through the setters, so a changed name applies to every
   * instance; the name is concatenated straight into the SQL built below.
   */
  private static String MAPPING_TABLE = "bulkloader_ids";
  private static String APPROVAL_TARGETS_TABLE = "bulk_appr_targets";

  /**
   * Milliseconds the main thread sleeps after launching a pass's workers before it polls the
   * active count.
   */
  private static long threadStartupTime=5000; // 5 seconds


  /**
   * Requires exactly three arguments, each key=value, in any order; keys match case-insensitively
   * and unknown keys are ignored. An argument without '=' makes the second nextToken throw
   * NoSuchElementException, which is not caught here. Usage errors exit with status 0, failures
   * during init or import with status 1.
   */
  public static void main(String[] args) {

       if ( args.length != 3) {
         System.out.println("usage: BulkLoader <config=configfile> <action=insert,void,update,all> <validate=yes|no>");
         System.exit(0);
       }

      for(int i=0; i<3 ; i++)
      {

        StringTokenizer st = new StringTokenizer(args[i], "=");
        String key=st.nextToken();
        String val=st.nextToken();

        if(key.compareToIgnoreCase("config") == 0)
        {
          bConfigFile=true;
           // A repeated config key overwrites the earlier path.
           config_file = val;


        }
        else if(key.compareToIgnoreCase("action") == 0)
        {
           // bAction is set before the tokens are checked; any unrecognized token clears it and
           // later valid tokens don't set it back, so action=insert,foo and action=foo,insert both
           // end at the usage message. The flags only accumulate, so token order and duplicates
           // have no effect.
           bAction = true;
          if(val.compareToIgnoreCase("all")==0)
            {
              bUpdate = true;
              bVoid = true;
              bInsert = true;
            }
          else
          {
          StringTokenizer ast = new StringTokenizer(val, ",");
            while(ast.hasMoreTokens())
              {

                String newVal = ast.nextToken();
                if(newVal.compareToIgnoreCase("insert") == 0)
                  {
                     bInsert = true;
                  }
                else if(newVal.compareToIgnoreCase("void") == 0)
                  {
                     bVoid = true;
                  }
                else if(newVal.compareToIgnoreCase("update") == 0)
                  {
                    bUpdate = true;
                  }
                  else if(newVal.compareToIgnoreCase("all") == 0)
                  {
                    bUpdate = true;
                    bVoid = true;
                    bInsert = true;
                  }
                else
                  {
                   bAction = false;
                 }
              }
          }
        }
        else if(key.compareToIgnoreCase("validate") == 0)
        {
           // The key only has to be present; any value other than no or false (case-insensitive)
           // leaves validation on, e.g. validate=maybe.
           bValidate = true;
           if((val.compareToIgnoreCase("no") == 0) || (val.compareToIgnoreCase("false") == 0) )
           {
             bValidateFlag = false;
           }


         }


       }



       // All three keys must have appeared; since the loop reads exactly three arguments, a
       // repeated key means another one is missing.
       if(!(bConfigFile && bAction && bValidate))
        {
          System.out.println("usage: BulkLoader <config=configfile> <action=insert,void,update,all> <validate=yes|no>");
          System.exit(0);
        }



    BulkLoader bl = new BulkLoader();


    try {
      // Exceptions that doInit does not handle itself, such as a failed cache load or table check,
      // reach the catch below.
      bl.doInit(config_file);

      bl.doImport();

    }
    catch (Exception e) {
      System.err.println("Exception:" + e.getMessage());
      e.printStackTrace();
      System.exit(1);
    }
   System.exit(0);
  }


  /**
   * Runs the passes one after another; a pass starts only after every worker of the previous one
   * has left the active count, so inserts finish before updates and updates before voids. Rows are
   * counted as they are extracted, not as they are loaded.
   */
  public void doImport() {
     int numInserts = 0;
     int numVoids = 0;
     int numUpdates = 0;
     ArrayList threadList = new ArrayList();
     int requestType = 0;
     String sType = null;

    try {

      // Three different types of request for import:
      //    New Assets, Void Assets, Updated Assets


      for(int i=0; i<3; i++)
      {

           // Pass order is fixed at insert (1000), update (1020), void (1010) whatever order the
           // command line used; continue inside the switch skips to the next for iteration, so a
           // disabled pass never touches the extractor.
           switch(i)
           {
                case 0:
                       requestType = 1000;
                       sType = " Insert New Assets ";
                       if(!bInsert) continue;
                       break;
                case 1:
                       requestType = 1020;
                       sType = " Update Assets ";
                       if(!bUpdate) continue;
                       break;
                case 2:
                       requestType = 1010;
                       sType = " Void Assets ";
                       if(!bVoid) continue ;
                       break;

           }


           try {
             // System.exit here ends the process at once, without running the finally block below.
             ide.InitRequestInputData(requestType,bSlice,sliceSize);
           }
           catch (Exception e) {
             System.out.println("Exception calling InitRequestInputData() when initializing data-extraction for " + sType + e.getMessage());
             System.exit(1);
            }
     // now loop based on the call to GetNextInputDataSet,
     // until a return value is returned indicating end of data
       int returnVal;
       boolean bMoreData = true;
       while(bMoreData) {

         // A new DataSlice each round, since the previous one was handed to a worker that may
         // still be reading it.
         DataSlice dataSlice = new DataSlice(sliceSize); // slice size
         returnVal=0;

         try {
                System.out.println("Main thread: reading input data slice");
                returnVal=ide.GetNextInputDataSet(dataSlice);

         }
         catch (Exception e) {
          System.out.println("Exception calling DataExtractionAPI method GetNextInputDataSet for " + sType + e.getMessage());
          System.exit(1);
         }

      // end of data
      if(returnVal==101) {
        // On the end-of-data return the slice is dropped and the loop ends without starting a
        // worker for it; any value other than 101 and -1 is treated as a filled slice.
        dataSlice = null;
        break;
        }
      // extraction error
      if(returnVal==-1) {
         System.out.println("Error calling GetNextInputDataSet during data extraction for " + sType);
        // An extraction error ends only this pass's slice loop; workers already started are still
        // waited for and EndRequestInputData is still called.
        break;
        }

    // make sure we don't go outside the bounds of the # of allowed threads
    while(getActiveThreadCount() >= maxThreads) {
    // Polls once a second until a slot frees up; with maxThreads=3 and three workers counted, the
    // fourth slice waits here. The count changes only through addThread and removeThread, neither
    // of which this class calls itself.
    System.out.println("Maximum number of threads reached.. waiting");
    try {
      Thread.sleep(1000);
    }
    catch (InterruptedException e) {
    }
   }

      // Once a valid DataSlice is read ....
      // Get next connection (each thread gets its own connection)
      Connection csConnection=csDbManager.getConnection();
      // A null connection stops reading slices for this pass; the slice just read is not
      // processed, but the pass still waits for running workers and ends normally.
      if(csConnection==null) {
        System.out.println("Main thread:Error getting database connection to Content Server");
        break;
      }
      else
      {
        System.out.println("Main thread: got a new cs db connection");
      }
      // Totals are taken per request type from the slice's row count before any worker has
      // processed it.
      if (requestType == 1000)
         numInserts += dataSlice.GetRowCount();

       else if (requestType == 1020)
            numUpdates += dataSlice.GetRowCount();

      else if (requestType == 1010)
          numVoids += dataSlice.GetRowCount();

   // get one big chunk of assetPrimary info ... need this for
   // logging, error handling, etc ...
   long beginAssetPrimaryTableId=0;

   if (requestType == 1000) {
    // Only inserts reserve ids: one block sized to the slice's row count, whose first value goes
    // to the worker, e.g. 250 rows reserve a block of 250 primary ids. For updates and voids the
    // start stays 0. A non-numeric result throws NumberFormatException, which ends the whole
    // import through the outer catch.
    beginAssetPrimaryTableId = Long.parseLong(this.getAssetPrimaryUniqueIdSet((long)dataSlice.GetRowCount()));
   }

   // Each worker gets its own Feedback, slice and connection, while this loader is the one object
   // passed to all of them.
   Feedback feedback = new Feedback(sliceSize);
   DataSliceProcessor dataSliceProcessor = new DataSliceProcessor(requestType,this,dataSlice,
 csConnection,feedback,beginAssetPrimaryTableId);
   Thread t=new Thread(dataSliceProcessor);
  t.setPriority(Thread.MAX_PRIORITY); // 10
  threadList.add(t);
   t.start(); // launches run() method automatically
        } // more data

        // the main thread has finished its initial round of data extraction and starting
        // worker threads for the current request. Option is to have the main thread manage
        // all the worker thread data, or simply let each worker write their own stats to the logs,
        // etc. Tradeoff on this is control vs complexity.
        //
        // The absolute safest way to insure that all initial worker threads start up is to let the main thread
        // sleep (guess) the maximum # of seconds for all the threads to get up and running. Only then should the main
        // thread make the call to put the next request. However, expiring the 'max start-up time' is not
        // guaranteed since a threads could be placed in a context-switch (already created but guaranteed to get into thd queue)


        try {
          Thread.sleep(threadStartupTime);
        }
        catch(java.lang.InterruptedException e) {

        }

        // last item is to wait until all worker threads of this request have finished
        // before starting with the next request. The main thread simply loops ... checking the active thread count.

        while(getActiveThreadCount() > 0) {
        // Polls every five seconds until no workers are counted; when none are, e.g. a pass whose
        // first read returned end of data, it passes straight through.
        System.out.println("Waiting for all processing threads to finish, request type:" + sType);
        try {
          Thread.sleep(5000);
        }
        catch (InterruptedException e) {
        }
       }

       System.out.println("Number of active threads:" + getActiveThreadCount());

       try {
         // Called once per enabled pass, after its workers are done and before the next pass's
         // InitRequestInputData.
         ide.EndRequestInputData(requestType);
       }
       catch (Exception e) {
        System.out.println("Exception calling DataExtractionAPI method EndRequestInputData for " + sType + e.getMessage());
       System.exit(1);
      }

       } // end of insert/update/void requests

    }
    catch (Exception e) {
    }
    finally {
     // Runs on normal completion and after any exception caught above, destroying all pooled
     // connections; the totals below are printed either way.
     doCleanUp();
    }

    System.out.println("Number of rows extracted for insert:" + numInserts);
    System.out.println("Number of rows extracted for update:" + numUpdates);
    System.out.println("Number of rows extracted for void:" + numVoids);

    long endTime = System.currentTimeMillis();
    // Integer division truncates, e.g. 12,900 ms prints 12 seconds.
    System.out.println("Total elapsed time:" + ((endTime-beginTime)/1000) + " seconds");
  }


  public String getUniqueId() {
    return idManager.getNextId();
  }

  public String getUniqueIdSet(long setSize) {
    return idManager.getNextIdSet(setSize);
  }

  /**
   * Returns the first id of the reserved block as a String; doImport parses it as a long.
   */
  public String getAssetPrimaryUniqueIdSet(long setSize) {
    return idManager.getNextPrimaryAssetIdSet(setSize);
  }

 /**
  * Each call takes a connection from the pool; pair it with closeCSConnection, as the table checks
  * and cache load do in their finally blocks.
  */
 public Connection getCSConnection() {
    return csDbManager.getConnection();
  }


  public void closeCSConnection(Connection c) {
    csDbManager.releaseConnection(c);
  }


  /**
   * Errors while destroying connections are ignored, so doImport's totals still print.
   */
  private void doCleanUp() {
    try {
      if (csDbManager != null) {
        csDbManager.destroyAllConnections();
        }

    }
    catch (Exception e) {
    }

  }


  /**
   * True unless validate=no or validate=false was given on the command line.
   */
  public boolean doValidate() {

    return bValidateFlag;
  }


  /* Thread-safe methods for increasing/decreasing
      how many threads are active
   */
  private static final Integer threadCountLock = new Integer(0);

  /**
   * The monitor is a static Integer, so all instances serialize on one lock even though the
   * counters are per instance.
   */
  public int getActiveThreadCount() {
    synchronized (threadCountLock) {
      return numberOfThreads;
    }
  }

  /**
   * Returns the running total of threads ever added, not the active count: after three adds and
   * one remove, getActiveThreadCount gives 2 while the next add returns 4.
   */
  public int addThread() {
    synchronized (threadCountLock) {
      numberOfThreads++;
      return ++threadCount;
    }
  }

  public void removeThread() {
    synchronized (threadCountLock) {
      numberOfThreads--;
    }
  }

  public IDataExtract getIDataExtract() {
    return ide;
  }

  public int getCommitFrequency() {
    return commitFrequency;
  }


  /**
   * Order matters: the pool must exist before the extractor load, cache load and table checks use
   * it, and the table-name setters run before the table checks read those names. Most failures
   * print a message and exit with status 1.
   */
  private void doInit (String filename) throws Exception
  {
    System.out.println("FlexAsset Bulk Loader Version " + version);
    beginTime=System.currentTimeMillis();

    // First, parse the ini config file
     pcf = new ParseConfigFile(filename);


    // set up the output database connection pool
    try {
       // Any exception while building the pool exits with status 1.
       csDbManager = new CSDBManager(
        pcf.lookupValue("outputJdbcDriver"),
        pcf.lookupValue("outputJdbcURL"),
        pcf.lookupEmptyValue("outputJdbcUsername"),
        pcf.lookupEncryptedValue("outputJdbcPassword"),
        pcf.lookupOptionalValue("outputJdbcCharset")
        );

    }
    catch (Exception e) {
      System.out.println("Cannot make connection to Content Server database" + e.getMessage());
      System.exit(1);
    }

    // Secondly, manage the csdb id's
    try {
      // Default capacity of five million assets, multiplied by primaryIdsPerAsset before being
      // passed to UniqueIdManager.Create; e.g. maxNumberOfAssetsEver=1000000 with
      // primaryIdsPerAsset=3 passes 3,000,000.
      long nMaxAssets = 5000000;
      // These run first in this block, so the table names and startup time are in place before any
      // SQL or sleep uses them.
      setApprovalTargetsTableName(pcf.lookupOptionalValue("approvalTargetTableName"));
      setIdMapTableName(pcf.lookupOptionalValue("idMapTableName"));
      setThreadStartupTime(pcf.lookupOptionalValue("threadStartupTime"));
      String sMaxAssets = pcf.lookupOptionalValue("maxNumberOfAssetsEver");
      if (sMaxAssets != null) {
        nMaxAssets = Long.parseLong(sMaxAssets);
      }
      int nPrimaryIdsPerAsset = 1;
      String sPrimaryIdsPerAsset = pcf.lookupOptionalValue("primaryIdsPerAsset");
      if (sPrimaryIdsPerAsset != null) {
        nPrimaryIdsPerAsset = Integer.parseInt(sPrimaryIdsPerAsset);
      }

      String generalIdFile = pcf.lookupValue("idSyncFile");
      String assetIdFile = pcf.lookupOptionalValue("primaryAssetIdSyncFile");
      // Without primaryAssetIdSyncFile the primary ids use the general file name plus .primary,
      // e.g. ids.sync becomes ids.sync.primary.
      if (assetIdFile == null)
        assetIdFile = generalIdFile + ".primary";

      // idPoolSize is required and parsed strictly, while assetPrimaryIdPoolSize is optional with
      // default 100; a non-numeric value throws and, like any error in this block, exits.
      int idPoolSize = Integer.parseInt(pcf.lookupValue("idPoolSize"));
      String sAssetIdPoolSize = pcf.lookupOptionalValue("assetPrimaryIdPoolSize");
      int assetIdPoolSize = 100;
      if (sAssetIdPoolSize != null) {
        assetIdPoolSize = Integer.parseInt(sAssetIdPoolSize);
      }
      // max number of assets can be loaded is defaulting to 5 million
      idManager = UniqueIdManager.Create(Long.parseLong(pcf.lookupValue("initId")),
      nMaxAssets * nPrimaryIdsPerAsset, assetIdPoolSize, idPoolSize,
      generalIdFile,
      assetIdFile
      );

      if (idManager == null) {
        System.out.println("Error creating UniqueIdManager class");
        System.exit(1);
      }
    }
    catch (Exception e) {
      System.out.println("Error creating UniqueIdManager class" + e.getMessage());
      System.exit(1);
    }

    // Lastly, we're going to instantiate a user-defined class which implements the
    // data extraction API
    String className = pcf.lookupValue("dataExtractionImplClass");
    try {
       Class c = Class.forName(className);
       Class[] argTypes = new Class[1];
       argTypes[0] = String.class;
       // getConstructor throws NoSuchMethodException when no such public constructor exists, which
       // goes to the catch below.
       Constructor constructor = c.getConstructor(argTypes);
       if (constructor == null) {
         csDbManager.destroyAllConnections();
         throw new Exception("Class " + className + " doesn't have xxx(String) constructor");
        }
      Object[] objects = new Object[1];
      objects[0] = filename;
      Object x = constructor.newInstance(objects);
      if (!(x instanceof IDataExtract)) {
         csDbManager.destroyAllConnections();
         throw new Exception("Class " + className + " doesn't implement IDataExtract");
         }
      ide = (IDataExtract)x;
    }
    catch (Exception e) {
      // Every failure path in this block destroys the pool before exiting.
      csDbManager.destroyAllConnections();
      System.out.println("Error loading DataExtraction API implementation class:" + className + "  " + e.getMessage());
      System.exit(1);
    }


    try {
       // A non-numeric maxThreads is ignored and the current value, 1 by default, is kept.
       maxThreads = Integer.parseInt(pcf.lookupValue("maxThreads"));
    }
    catch(NumberFormatException e) {
    }

    // Out-of-range values fall back to 1, not to the nearest bound: 0 and 25 both give a single
    // worker.
    if(maxThreads<=0 || maxThreads>20) maxThreads=1;

   // obtain a data slice size to be used for providing feedback
   // on slice progression, and scaling data/row/field reads

    try {
     sliceSize = Integer.parseInt(pcf.lookupValue("dataSliceSize"));
    }
    catch(NumberFormatException e) {
    }


    // A dataSliceSize of 0 or less, or a non-numeric one, leaves slicing off.
    if(sliceSize>0){
    bSlice = true;
    }

    try {
      commitFrequency = Integer.parseInt(pcf.lookupValue("commitFrequency"));
    }
    catch(NumberFormatException e) {
    }

    if(commitFrequency<0) commitFrequency=50;

     // Setup caches for use during data mapping

    createAssetInfoTables();

    // Each check borrows its own pooled connection and returns it before the next one runs.
    checkBulkLoaderIdTable();
    checkBulkApprovalTargetsTable();


  } // doinit


/*  Creates the id mapping table if it doesn't exist yet
*/

 private void checkBulkLoaderIdTable() throws Exception
    {
     // Probes the table with a select for input_id '-1'; success means the table exists, and any
     // SQLException is taken to mean it does not.
     Connection conn = getCSConnection();
      if (conn == null)
      throw new Exception("checkBulkLoaderIdTable():No Connection to CS Database");
      PreparedStatement st = null;
      ResultSet rs = null;
      try {
       String sql = "select input_id from " + MAPPING_TABLE + "  where input_id='-1'";
        st = conn.prepareStatement(sql);
        rs = st.executeQuery();
        //Table already exist, so don't need to do anything
        return;
     }
     catch (SQLException e) {
      // table doesn't exist, going to create it
      try {
       // updated_date uses the pool's date column type, so the DDL follows the connected database;
       // the unique index on input_id allows one row per input id.
       String updateTableQuery = "create table " + MAPPING_TABLE +
       "  (input_id varchar(128) not null,asset_id varchar(64),asset_type varchar(255), approval_notify char(1), needs_approval char(1), updated_date "
       + getDateDatabaseType() + ")";

       st = conn.prepareStatement(updateTableQuery);
       st.executeUpdate();

       //create index
       String createIndexQuery = "create unique index I_"+ MAPPING_TABLE +" on "+ MAPPING_TABLE + "  (input_id)";
       st = conn.prepareStatement(createIndexQuery);
       st.executeUpdate();

       if (st != null) st.close();
       return;
      }
      catch (SQLException ex) {
       if (st != null) st.close();
       return;
      }
    } finally {
      // Runs on every return path, including the early return after a successful probe, and gives
      // the connection back to the pool.
      if (rs != null) rs.close();
      if (st != null) st.close();
      if (conn != null) closeCSConnection(conn);
    }
 }


 private void checkBulkApprovalTargetsTable() throws Exception
 {
  Connection conn = getCSConnection();
  if(conn == null)
  throw new Exception("checkBulkApprovalTargetsTable():No Connection to CS Database");
  PreparedStatement st = null;
  ResultSet rs = null;
  try{
   // Same probe-then-create pattern as the id table, but the created table gets no index.
   String  sql = "select asset_id from " + APPROVAL_TARGETS_TABLE + "  where asset_id='-1'";
   st = conn.prepareStatement(sql);
   rs = st.executeQuery();
   return;
  }
  catch (SQLException sqle){
  // table doesn't exist, going to create it
  try{
  String sql = "create table  " + APPROVAL_TARGETS_TABLE + "   (asset_id varchar(64) not null,approval_target varchar(64) )";
  st = conn.prepareStatement(sql);
  st.executeUpdate();
  if (st != null) st.close();
  return;
  }
  catch (SQLException ex){
  if (st != null) st.close();
  return;
  }
  }finally {
  if (rs != null) rs.close();
  if (st != null) st.close();
  if (conn != null) closeCSConnection(conn);
 }

 }

 public String getIdMapTableName(){
   return MAPPING_TABLE;
 }
 public String getApprovalTargetsTableName(){
   return APPROVAL_TARGETS_TABLE;
 }
  public void setIdMapTableName( String mappingTable)
 {
  // Null, empty or invalid names keep the current name, which is bulkloader_ids unless already
  // changed.
  if(mappingTable != null && mappingTable.length() > 0 &&  Utils.isValidString(mappingTable)){
    MAPPING_TABLE = mappingTable;
   }
  }
  public void setApprovalTargetsTableName( String appr_target_table){
   if(appr_target_table != null && appr_target_table.length() > 0 &&  Utils.isValidString(appr_target_table)){
    APPROVAL_TARGETS_TABLE = appr_target_table;
   }
  }
  public void setThreadStartupTime(long sleepTime){
    // Zero is ignored here, while the String overload does assign zero.
    if(sleepTime != 0){
     threadStartupTime = sleepTime;
    }
  }

    public void setThreadStartupTime(String sleepTimeString){
    long sleepTime = 0;
        // Null or empty input leaves sleepTime at 0, which is still assigned, so an absent
        // threadStartupTime setting makes the startup pause zero; a non-numeric value keeps the
        // current time.
        if(sleepTimeString != null && sleepTimeString.length() > 0)
        {
          try {
            sleepTime = Long.parseLong(sleepTimeString);
          }
          catch (NumberFormatException e) {
           sleepTime = threadStartupTime;
           System.out.println("NumberFormatException occurred on threadStartupTime. Using default value of threadStartupTime");
          }
        }
      threadStartupTime = sleepTime;
     }

  /**
   * Uses one pooled connection for all queries and returns it in finally; a failed query
   * propagates up to doInit.
   */
  public void createAssetInfoTables() throws Exception {
    Connection conn = getCSConnection();
    if (conn == null)
      throw new Exception("createAssetInfoTables():No Connection to CS Database");
    try {
      // get asset attribute table information via asset types
      assetAttrMap = CSDBManager.getNewHashMapFromQuery(conn, "assettype", "assetattr",
      "SELECT assettype,assetattr from FlexAssetTypes UNION SELECT assettype,assetattr from FlexGroupTypes");
      // get list of distinct asset attribute tables
      ArrayList attrList = CSDBManager.getArrayListFromQuery(conn, "foo",
          "select distinct assetattr foo from FlexAssetTypes union select distinct assetattr foo from FlexGroupTypes");
      int attrListSize = attrList.size();
      assetAttrDataMap = new HashMap(attrListSize);
      assetAttrIdNameMap = new HashMap(attrListSize);
      assetAttrTypesMap = new HashMap(attrListSize);
      attrValueStyleMap = new HashMap(attrListSize);
      // For each attribute table four maps are cached under the table name: name to id, id to
      // name, and from <table>_Extension the type and the valuestyle by ownerid. The id query runs
      // twice because getAttributeId looks up by name and getAttributeName by id.
      for (int i = 0; i < attrListSize; i++) {
        String attrTable = (String)attrList.get(i);
        if (Utils.isValidString(attrTable)) {
          // get info for asset attributes
          HashMap ht = CSDBManager.getNewHashMapFromQuery(conn, "name", "id",
              "SELECT id,name from " + attrTable);
          if (ht != null)
            assetAttrDataMap.put(attrTable, ht);
          // get info for asset attribute ids
          ht = CSDBManager.getNewHashMapFromQuery(conn, "id", "name", "SELECT id,name from " + attrTable);
          if (ht != null)
            assetAttrIdNameMap.put(attrTable, ht);
          // get info for asset attribute types
          HashMap anotherHt = CSDBManager.getNewHashMapFromQuery(conn, "ownerid", "type",
              "SELECT ownerid,type from " + attrTable + "_Extension");
          if (anotherHt != null)
            assetAttrTypesMap.put(attrTable, anotherHt);
          // get info for asset attribute value sytles
          HashMap yetAnotherHt = CSDBManager.getNewHashMapFromQuery(conn, "ownerid", "valuestyle",
              " SELECT ownerid,valuestyle from " + attrTable + " A," + attrTable + "_Extension  B where A.id=B.ownerid ");
          if (yetAnotherHt != null)
            attrValueStyleMap.put(attrTable, yetAnotherHt);
      }
    }

    // get group info for asset types
    assetGroupTableNameMap =
    CSDBManager.getNewHashMapFromQuery(conn, "assettype", "assetgroup",
    "SELECT assettype,assetgroup from FlexAssetTypes");
    ArrayList aList = CSDBManager.getArrayListFromQuery(conn, "assettype", "select assettype from FlexGroupTypes");
    int aListSize = aList.size();
    // Used as a set of group types: keys with null values, tested with containsKey by isGroup.
    groupList = new HashMap();
    assetGroupDataMap = new HashMap(aListSize);
    for (int i = 0; i < aListSize; i++) {
      String groupTable = (String)aList.get(i);
      groupList.put(groupTable, null);
      // try to get the actual group data
      if (Utils.isValidString(groupTable)) {
        HashMap ht = CSDBManager.getNewHashMapFromQuery(conn, "name", "id", "SELECT id,name from " + groupTable);
        if (ht != null)
          assetGroupDataMap.put(groupTable, ht);
      }
    }

  

  // get Flex Group template info for insert
  assetGroupTemplateMap = CSDBManager.getNewHashMapFromQuery(conn, "assettype", "assettemplate",
      "SELECT assettype,assettemplate from FlexGroupTypes");
  // Group templates and asset templates are cached the same way: type to template table, then for
  // each template table a name-to-id map.
  ArrayList tmplList = CSDBManager.getArrayListFromQuery(conn, "assettype", "select assettype from FlexGrpTmplTypes");
  int tmplListSize = tmplList.size();
  assetGroupTemplateDataMap = new HashMap(tmplListSize);
  for (int i = 0; i < tmplListSize; i++) {
    String tmplTable = (String)tmplList.get(i);
        // try to get the actual template data
        if (Utils.isValidString(tmplTable)) {
          HashMap ht = CSDBManager.getNewHashMapFromQuery(conn, "name", "id", "SELECT id,name from " + tmplTable);
          if (ht != null)
             assetGroupTemplateDataMap.put(tmplTable, ht);
        }
      }

       // get Flex Asset template info for insert
      assetTemplateMap = CSDBManager.getNewHashMapFromQuery(conn, "assettype", "assettemplate",
               "SELECT assettype,assettemplate from FlexAssetTypes");
      tmplList = CSDBManager.getArrayListFromQuery(conn, "assettype", "select assettype from FlexTmplTypes");
      tmplListSize = tmplList.size();
      assetTemplateDataMap = new HashMap(tmplListSize);
      for (int i = 0; i < tmplListSize; i++) {
        String tmplTable = (String)tmplList.get(i);
         // try to get the actual template data
         if (Utils.isValidString(tmplTable)) {
           HashMap ht = CSDBManager.getNewHashMapFromQuery(conn, "name", "id", "SELECT id,name from " + tmplTable);
           if (ht != null)
              assetTemplateDataMap.put(tmplTable, ht);
            }
          }

      // get publication info for insert
      publicationMap = CSDBManager.getNewHashMapFromQuery(conn, "name", "id", "select name,id from Publication");

     } finally {
       if (conn != null) closeCSConnection(conn);
     }
  }

//Returns the group table name for the specified asset or group type
  public String getGroupTableName(String assetType) {
  // Group types are their own group tables, so they are checked first; other types go through the
  // assetgroup column of FlexAssetTypes.
  if (isGroup(assetType))
     return assetType;
  return (String)assetGroupTableNameMap.get(assetType);
  }

  public boolean isGroup(String assetType) {
  if (assetType != null && groupList.containsKey(assetType))
     return true;
  return false;
  }

  /**
   * Null when the type has no group table, the table was not cached, or the name is unknown.
   */
  public String getGroupId(String assetType, String groupName) {
    String groupTable = getGroupTableName(assetType);
     if (groupTable != null) {
      HashMap ht = (HashMap)assetGroupDataMap.get(groupTable);
      if (ht != null)
      return (String)ht.get(groupName);
    }
   return null;
  }

  public String getFlexTemplateId(String assetType, String templateName) {
  String id  = null;
  //do the same for the Asset Template table
  String tmplTableName = (String)assetTemplateMap.get(assetType);
   if (tmplTableName != null) {
      HashMap ht = (HashMap) assetTemplateDataMap.get(tmplTableName);
       if (ht != null)
        id = (String)ht.get(templateName);
   }
  return id;
  }

  public String getFlexGroupTemplateId(String groupType, String templateName) {
    String id  = null;
  String tmplTableName = (String)assetGroupTemplateMap.get(groupType);
   if (tmplTableName != null) {
      HashMap ht = (HashMap) assetGroupTemplateDataMap.get(tmplTableName);
      if (ht != null)
        id = (String)ht.get(templateName);
   }
  return id;
  }

  // Returns the actual attribute table name for the specified asset type.
  public String getAttributeTableName(String assetType) {
     // Null for types absent from both FlexAssetTypes and FlexGroupTypes; the attribute getters
     // below all start here and return null in that case.
     return (String)assetAttrMap.get(assetType);
  }

  /**
   * Iterates the cached attribute names in HashMap order, which is unspecified.
   */
  public Iterator getAttributeList(String assetType) {
    String attrTable = getAttributeTableName(assetType);
    if (attrTable != null) {
      HashMap ht = (HashMap)assetAttrDataMap.get(attrTable);
      if (ht != null)
        return ht.keySet().iterator();
      }
    return null;
  }

  public String getAttributeId(String assetType, String attrName) {
    String attrTable = getAttributeTableName(assetType);
    if (attrTable != null) {
      HashMap ht = (HashMap)assetAttrDataMap.get(attrTable);
      if (ht != null)
        return (String)ht.get(attrName);
    }
    return null;
  }

  public String getAttributeName(String assetType, String attrId) {
    String attrTable = getAttributeTableName(assetType);
      if (attrTable != null) {
        HashMap ht = (HashMap)assetAttrIdNameMap.get(attrTable);
          if (ht != null)
            return (String)ht.get(attrId);
        }
     return null;
  }


  public String getAttributeColumnName(String assetType, String attrId)
  {
    String attributeType = getAttributeType(assetType, attrId);

    if (attributeType != null) {
      // Appends value to the attribute's type, e.g. type string gives stringvalue.
      return attributeType + "value";
    }

    return null;
  }


  public String getAttributeType(String assetType, String attrId)
  {
     String attrTable = getAttributeTableName(assetType);
      if (attrTable != null) {
        HashMap ht = (HashMap) assetAttrTypesMap.get(attrTable);
          if (ht != null)
            return (String)ht.get(attrId);
        }
     return null;
  }


  public String getAttributeValueStyle(String assetType, String attrId)
  {
     String attrTable = getAttributeTableName(assetType);
      if (attrTable != null) {
        HashMap ht = (HashMap) attrValueStyleMap.get(attrTable);
          if (ht != null)
            return (String)ht.get(attrId);
        }
     return null;
  }


  public String getDate(Date date)
  {
    return csDbManager.getDate(date);
  }


  public String getDateDatabaseType()
  {
    return csDbManager.getDateDatabaseType();
  }


  public String getPublicationId(String siteName) {
    return (String)publicationMap.get(siteName);
  }

  /**
   * The groupList parameter hides the field of the same name, though isGroup still reads the
   * field; a null or empty list passes.
   */
  public boolean doInspectGroups (String assetType, ArrayList groupList, StringBuffer sError)
  {
    if (groupList == null) return true;
    boolean retval = true;
    String groupTable = null;

    if (isGroup(assetType))
      groupTable = assetType;
    else
      groupTable = (String) assetGroupTableNameMap.get(assetType);

    if (groupTable == null)
    {
      sError.append("No group table data found for asset type:" + assetType);
      return false;
    }

    HashMap ht = (HashMap)assetGroupDataMap.get(groupTable);
    if (ht == null)
    {
        retval = false;
        sError.append("No group table data found");
        return retval;
    }

    // Checks every name instead of stopping at the first, so sError lists all unknown groups; with
    // [A, B] and only A known, it gets "Illegal group specified: B" plus a newline and false is
    // returned.
    for (int i = 0; i < groupList.size(); i++)
    {
      String val = (String)groupList.get(i);
      if (ht.get(val) == null)
      {
        retval = false;
        sError.append("Illegal group specified: " + val + "\n");
      }
    }

    return retval;

  }

  }
