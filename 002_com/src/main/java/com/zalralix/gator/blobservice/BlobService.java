/*
 * Stores uploaded binary content once per distinct folder, file name and bytes, and keeps a
 * reference count on each row so that many callers can share one stored row.
 * saveBinaryData(folder, file, data) hashes the folder, name and bytes, selects every row with
 * that hash, and compares each candidate byte for byte. It then either raises the matching row's
 * count or adds a new row through the catalog manager. saveBinaryData(id) and releaseBinaryData
 * raise or lower a count by id, and the row and its uploaded file are deleted when the count would
 * fall below one. All three count-changing methods hold the same named write lock for their whole
 * read-modify-write, so concurrent callers cannot lose an update, and install must have created
 * the table and hash index first.
 */
package com.zalralix.gator.blobservice;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.BaseTable;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * This file provides the database API for the BLOB Storage Service
 * @see COM.AldeNo.Interfaces.IList
 * @see COM.AldeNo.Interfaces.FTValList
 */
public class BlobService extends BaseTable implements IBlobService
  {
    
  /**
   * Made once in the constructor and shared by every count-changing method, which enters and
   * leaves a write lock on lockName through it.
   */
  private ILockManager lockManager;
    
  /**
   * Blob table
   */
  public static final String tablename = "MungoBlobs";

  /**
   * Lock name used for synchronization
   */
  private static final String lockName = "_BLOBSERVICE_";

  /**
   * The unique ID column for this table
   */
  public static final String idField = "id";

  /**
   * Column which stores the hash value of the Blob
   */
  private static final String hashField = "hashvalue";

  /**
   * Column which stores the reference count of how many objects refer
   *  to this object
   */
  private static final String refCountField = "refcount";

  /**
   * Column which stores the folder that the uploaded Blob was stored under
   */
  private static final String folderField = "foldervalue";

  /**
   * Column which stores the file name (if available) that the
   *  uploaded Blob was stored under
   */
  public static final String fileField = "filevalue";

  /**
   * Column which stores the Blob as a file
   */
  public static final String dataField = "urldata";

  /**
   * Count written into a newly added row; it is kept as a string because it goes straight into the
   * catalog manager's value list, and changing it never affects rows that already exist.
   */
  private String defaultRefCount = "1";

  /**
   * Buffer size in bytes used by hashIt and compareIt; compareIt fills each buffer to this size
   * before comparing, so it also sets the comparison block size.
   */
  private static final int CHUNK_SIZE = 16384;

  /**
   * <code>BlobService</code> parameterized constuctor.
   * @param ics ICS for initialization
   * @throws AssetException
   */
  public BlobService(ICS ics) throws AssetException
    {
    super(ics,tablename);

    //
    // Use the LockManager to prevent multiple concurrent additions
    // This is necessary to provide correct BLOB reference counting
    //
    lockManager = LockManagerFactory.make(ics);
    }

  /**
   * Creates the 'Blobs' table and its associated indices
   * @throws AssetException if the table fails to create for any reason
   */
  public void install() throws AssetException
    {
    FTValList  vl = new FTValList();
    // Column type keywords come from required properties, so the generated DDL follows the
    // configured database.
    String         nullvalue    = Properties.getRequiredProperty(getICS(),"cc.null");
    String         varcharvalue = Properties.getRequiredProperty(getICS(),"cc.varchar");
    Properties.getRequiredProperty(getICS(),"cc.primary");
    String         integervalue = Properties.getRequiredProperty(getICS(),"cc.integer");
    String         editrole     = Properties.getRequiredProperty(getICS(),"xcelerate.editrole");

    // Retrieve upload directory
    vl.setValString("uploadDir", Properties.getRequiredPath(getICS(),"cc.urlattrpath"));

    // Suffixes appended to column types: nullable columns get the configured null keyword,
    // required ones get NOT NULL.
    String  nulldesc = " " + nullvalue;
    String  notnulldesc = " NOT NULL";

    // Call catalog manger to actually create the table
    vl.setValString("ftcmd","createtable");
    // Access list joins two fixed roles with the configured edit role.
    vl.setValString("aclList","Browser,SiteGod," + editrole);
    vl.setValString("systable","obj");
    vl.setValString("tablename",getTableName());
    // Hash and refcount are required integers, the data column is a required 255-character string,
    // and folder and file names are optional; a missing folder or name therefore leaves those
    // columns unset.
    vl.setValString("colname0",hashField);
    vl.setValString("colvalue0",integervalue + notnulldesc);
    vl.setValString("colname1",refCountField);
    vl.setValString("colvalue1",integervalue + notnulldesc);
    vl.setValString("colname2",dataField);
    vl.setValString("colvalue2",varcharvalue + "(255)" + notnulldesc);
    vl.setValString("colname3",folderField);
    vl.setValString("colvalue3",varcharvalue + "(255)" + nulldesc);
    vl.setValString("colname4",fileField);
    vl.setValString("colvalue4",varcharvalue + "(255)" + nulldesc);
    
    // The table must exist before the index statement below runs; the index on the hash column
    // serves saveBinaryData, which selects every row sharing a hash value.
    callCatalogManagerInScope(vl);

    // Create index on hashField
    executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() +
               " (" + hashField + ")");
    }

  /**
   * Removes the  'Blobs' table and its associated indices.
   * @throws AssetException if the delete fails
   */
  public void deinstall() throws AssetException
    {
    AssetException ae = null;

    FTValList vl = new FTValList();

    // Deletion is delegated to the catalog manager, with only the command and the table name
    // passed.
    vl.setValString("ftcmd","deletetable");
    vl.setValString("tablename",getTableName());
    callCatalogManager(vl);

    if (ae != null)
      throw (ae);
    }

  /**
   * This gets a blob from the Blobs table, given its id.
   * @param id The ID of the Blob in the DB
   * @return

     Type of IListBasic which has these columns:

        <ul>
        <li> urldata
        <li> folder
        </ul>

   * @throws AssetException if the query fails
   * @see IListBasic
   */
  public IListBasic readBinaryDataOld(String id,boolean makeCopy) throws AssetException
      {
    // A non-numeric id leaves iid at 0; because only the parsed long is concatenated into the SQL,
    // only digits ever reach the query text.
    long iid = 0;

    try {
      iid = Long.parseLong(id);
      } 
    catch (Exception e) { /* defaults to 0 if illegal id, which matches no row */ }

    IListBasic r = querySQL("SELECT " + dataField + " AS urldata" + "," + folderField + " AS folder" + " FROM "
             + getTableName() + " WHERE " + idField + "=" + iid);
      // Unlike readBinaryData, this returns the list even when no row matched, and it does not
      // reposition the list before returning it or copying it.
      if (makeCopy)
        return new GeneralListCopy(r,makeCopy);
      else
        return (r);
    }

  
  
  /**
   * Parameterized lookup by id that returns null for a non-numeric, zero or negative id, or when
   * no row matches. For example, "42" with an existing row returns that row, while "0" or "x"
   * returns null without any query being run.
   */
  public IListBasic readBinaryData(String id, boolean makeCopy) throws AssetException 
    {
    String sql = "SELECT " + dataField + " AS urldata" + "," + folderField + " AS folder" + " FROM " + getTableName() + " WHERE " + idField + "=?";
    List<String> tableNamesForBasis = Arrays.asList(getTableName());
    PreparedStmt stmt = new PreparedStmt(sql, tableNamesForBasis);
    // Ties parameter 0 to the id column of this table, so the statement layer knows which column
    // the bound value belongs to.
    stmt.setElement(0,getTableName(),idField);
    StatementParam params = stmt.newParam();
    long iid = 0;

    try {
      iid = Long.parseLong(id);
      } 
    catch (Exception e) { /* defaults to 0 if illegal id */ }
    // Blob ids are treated as positive, so the parse fallback of 0 also ends here as "not found".
    if (iid <= 0)
      return null;

    params.setLong(0,iid);
    IListBasic r = querySQL(stmt,params,true);
    if (r != null && r.hasData())
      {
      // The list is positioned on its first row before it is copied or returned, so callers can
      // read urldata and folder directly.
      r.moveTo(1);
      if (makeCopy)
        return new GeneralListCopy(r,makeCopy);
      else
        return r;
      }
    else
      return null;
    }

  /**
   * Any failure is wrapped in AssetException, including an unknown id: readBinaryData then returns
   * null and the moveTo call throws. getFileData reads the stored file that the data column refers
   * to.
   */
  public byte[] readBinaryDataInBytes(String id) throws AssetException {
    byte[] buff=null;
    try {
      IListBasic iList = readBinaryData(id, true);
      iList.moveTo(1);
      buff=iList.getFileData(dataField);
    } catch(Exception e) {
      throw new AssetException(e);
    }
    return buff;
  }
  
  
  /**
   * This gets a Blob from the Blobs table, given its id.
   * @param id The ID of the Blob in the DB
   * @return

     Type of IListBasic which has these columns:

        <ul>
        <li> urldata
        <li> folder
        </ul>

   * @throws AssetException if the query fails
   * @see IListBasic
   */
  public IListBasic readBinaryData(String id) throws AssetException
      {
    // Delegates with makeCopy set to true, so callers of this form always receive a
    // GeneralListCopy.
    return readBinaryData(id,true);
    }

  /**
   * Returns an integer hash value of the given Blob data.
   * <p>
   * This function reads the given FTVAL data in chunks, mixing each
   *  byte into the hash value.
   * @param foldername The full folder path that identifies where the
   *  Blob was uploaded from, ie '\images'.  This value is ignored if it
   *  is <code>null</code>.
   * @param filename The complete filename that identifies the name of
   *  the Blob that was uploaded.  This value is ignored if it is
   *  <code>null</code>.
   * @param data The Blob as a FTVAL file
   * @return The hashed value of the given Blob's data
   * @throws AssetException if reading the FTVAL file fails
   */
  private int hashIt(String foldername,String filename,FTVAL data) throws AssetException
    {
    // The folder hash seeds the value, then the file name and every byte are mixed in. Each step
    // computes rval<<3 ^ rval>>2 ^ x<<3 ^ x>>2, because shifts bind tighter than XOR. For example,
    // starting from 0, a byte 5 gives 40^1 = 41, and a second byte 5 gives 328^10^40^1 = 363.
    int rval = 0;

    // Start by hashing the folder name
    if (foldername != null)
      rval = foldername.hashCode();

    // Add in the file name
    if (filename != null)
      {
      int i = filename.hashCode();

      // The file name hash is mixed in with the same formula as the bytes, so the same content
      // under a different name usually lands on a different hash.
      rval = rval << 3 ^ rval >> 2 ^
        i << 3 ^ i >> 2;
      }

    try
      {
      InputStream is = data.getStream();

      try
        {
        byte[] b = new byte[CHUNK_SIZE];

        for(;;)
          {
          // A read may return fewer than CHUNK_SIZE bytes, and only the first amt bytes are mixed
          // in, so the result depends on the content alone and not on how the stream splits its
          // reads.
          int amt = is.read(b);

          if (amt == -1)
            break;

          for(int i = 0;i < amt;i++)
            {
            // Java bytes are signed, so a byte of 0xFF becomes -1; -1<<3 is -8 and the arithmetic
            // -1>>2 stays -1, which spreads the sign bits into the hash.
            int x = b[i];

            rval = rval << 3 ^ rval >> 2 ^
              x << 3 ^ x >> 2;
            }
          }
        }
      finally
        {
        // The stream is closed in a finally block, so it is released even when a read throws.
        is.close();
        }
      }
    catch (Exception e)
      {
      // Any stream failure sets the ICS error number and is rethrown as an AssetException that
      // carries only the message.
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage());
      }
    
    return (rval);
    }

  /**
   * Compares the Blob data in two streams (potentially) byte-for-byte.
   * @param foldername The folder path of the first Blob
   * @param filename The filename of the first Blob
   * @param data The Blob data as a FTVAL file
   * @param lookupfoldername The folder path of the second Blob
   * @param lookupfilename The filename of the second Blob
   * @param lookupdata The Blob data as a FTVAL file
   * @return The comparison status of the two Blobs.  A <code>true</code>
   *  indicates the Blobs are the same and <code>false</code> indicates
   *  otherwise.
   * @throws AssetException if reading the FTVAL files fails
   */
  private boolean compareIt(String foldername,String filename,
                            FTVAL data,
                            String lookupfoldername,String lookupfilename,
                            FTVAL lookupdata) throws AssetException
    {
    // Compare the foldername's
    if (foldername == null || lookupfoldername == null)
      {
      // A null name matches only another null; when both are non-null they must be equal. Names
      // are checked before any stream is opened, so a name mismatch costs no I/O.
      if (foldername != null || lookupfoldername != null)
        return (false);
      }
    else
      if (!foldername.equals(lookupfoldername))
        return (false);

    // Include the file name in the comparison
    if (filename == null || lookupfilename == null)
      {
      if (filename != null || lookupfilename != null)
        return (false);
      }
    else
      if (!filename.equals(lookupfilename))
        return (false);

    try
      {
      InputStream is = data.getStream();

      try
        {
        InputStream lookupis = lookupdata.getStream();

        try
          {
          byte[] b = new byte[CHUNK_SIZE];
          byte[] lookupb = new byte[CHUNK_SIZE];

          // Fill up the buffers first
          for(;;)
            {
            int filled = 0;

            // A single read may return less than asked for, so this loop keeps reading until the
            // buffer is full or the stream ends. Both streams are filled to the same block
            // boundary, which keeps the blocks aligned however each stream splits its reads.
            for(;;)
              {
              int amt = is.read(b,filled,CHUNK_SIZE - filled);

              if (amt == -1)
                break;

              filled += amt;
              if (filled >= CHUNK_SIZE)
                break;
              }

            int lookupfilled = 0;

            for(;;)
              {
              int amt = lookupis.read(lookupb,lookupfilled,CHUNK_SIZE - lookupfilled);

              if (amt == -1)
                break;

              lookupfilled += amt;
              if (lookupfilled >= CHUNK_SIZE)
                break;
              }

            // Only the last block can be short, so unequal fill counts mean the lengths differ.
            // For example, 20000 bytes against 16384 bytes gives 16384 and 16384 in the first
            // round, then 3616 against 0, which returns false.
            if (filled != lookupfilled)
              return (false);

            // Both streams ended with no bytes left, and every earlier block matched, so the loop
            // exits and the method returns true.
            if (filled == 0)
              break;

            for (int i = 0;i < filled; ++i)
              if (b[i] != lookupb[i])
                return (false);
            }
          }
        finally
          {
          // The nested finally blocks close the lookup stream and then the first stream, whether
          // the comparison returned or threw.
          lookupis.close();
          }
        }
      finally
        {
        is.close();
        }
      }
    catch (Exception e)
      {
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage());
      }

    return (true);
    }

  /**
   * Inserts a new Blob into the database if it does not already exist,
   *  else increases the reference count of the existing Blob.  This function
   *  is thread-safe.
   * @param foldername The complete folder path where the Blob was uploaded
   *  from, ie '\images'.  This parameter can be <code>null</code>.
   * @param filename The name of the uploaded file.  This value will be
   *  pre-processed by <code>fileFromSpec()</code>.  This parameter 
   *  can be <code>null</code>.
   * @param data The Blob file
   * @return The DB id associated with the newly added or increased Blob
   */
  public String saveBinaryData(String foldername,String filename,
                               FTVAL data) throws AssetException
    {
    // Strip off the directory path leaving only the file name
    filename = Utilities.fileFromSpec(filename);

    // Lock to avoid race conditions which may cause reference counts
    //  to be lost
    lockManager.enterWriteLock(lockName);

    // Everything after the lock is inside this try, so the finally block always releases the lock,
    // including on an early return.
    try
      {
      // One value list serves both the update branch and the add branch; the table name is set
      // once for either.
      FTValList vl = new FTValList();

      vl.setValString("tablename",getTableName());

      // The hash uses the stripped file name, so the same path given with different directory
      // prefixes hashes and compares the same.
      int hashval = hashIt(foldername,filename,data);
      String hss = Integer.toString(hashval);

      // Several records may share the same hash value, so each of them
      //  is compared in turn.
      String sql = "SELECT * FROM " + getTableName() + " WHERE " + hashField + "= ?";
      List<String> tableNamesForBasis = Arrays.asList(getTableName());
      PreparedStmt stmt = new PreparedStmt(sql, tableNamesForBasis);
      stmt.setElement(0,getTableName(),hashField);
      StatementParam params = stmt.newParam();
      // The hash is bound as an int, while the add branch stores the same value as a decimal
      // string.
      params.setInt(0,hashval);
      IListBasic r = querySQL(stmt,params,true);
      if (r != null && r.hasData())
        {
        // Walks the result rows 1, 2, and so on until moveToRow reports no further row. The first
        // candidate whose names and bytes all match wins.
        for(int i = 0;r.moveToRow(3,i + 1);i++)
          {
          // Fetch both MungoBlob's data
          String lookupfilename = r.getValue(fileField);
          String lookupfoldername = r.getValue(folderField);

          // Empty strings read back from the table are turned into null, so a stored row whose
          // name column was left unset compares equal to a null argument.
          if (lookupfilename != null && lookupfilename.length() == 0)
            lookupfilename = null;

          if (lookupfoldername != null && lookupfoldername.length() == 0)
            lookupfoldername = null;

          // Loads the stored file of this candidate so compareIt can read it as a stream against
          // the incoming data.
          FTVAL lookupdata = r.getFileContents(dataField);

          if (compareIt(foldername,filename,data,
                        lookupfoldername,lookupfilename,lookupdata))
            {
            // Found an existing matching MungoBlob, so increase its
            //  reference count
            String name = r.getValue(idField);

            // Raises the matching row's count by one, for example from 2 to 3, and returns its
            // existing id so the caller shares that row.
            vl.setValString("ftcmd","updaterow");
            vl.setValString(idField,name);
            vl.setValString(refCountField,
              Integer.toString(Integer.parseInt(r.getValue(refCountField)) + 1));

            callCatalogManager(vl);

            return (name);
            }
          }
        }

      // If this point is reached, this MungoBlob does not exist in
      //  the database, so add a new entry
      vl.setValString("ftcmd","addrow");
      // The new row gets its id here (an id left in the ICS variables would be taken otherwise)
      String newid = getICS().genID(true);
      vl.setValString(idField,newid);
      // The hash is stored as a decimal string, for example -17 becomes "-17", and it is later
      // matched by the int bound in the query above.
      vl.setValString(hashField,hss);
      vl.setValString(refCountField,defaultRefCount);
      if (foldername != null)
        {
        vl.setValString(folderField,foldername);

        // The folder goes into its own column and is also passed under urldata_folder alongside
        // the data column.
        vl.setValString("urldata_folder",foldername);
        }
      // Without a file name the file column is left unset. The upload is kept under the row's id
      // and the file's name (as the flex rows' uploads are), so same-named files of two rows stay
      // apart in the shared folder.
      if (filename != null)
        vl.setValString(fileField,filename);

      vl.setValString("urldata_file",filename == null ? newid : newid + "_" + filename);

      // The FTVAL itself is passed rather than a string, so the catalog manager receives the
      // uploaded content for the data column.
      vl.setVal(dataField,data);

      callCatalogManager(vl);

      return (newid);
      }
    catch (NoSuchFieldException nsfe)
      {
      // Something went wrong with ftcms or ics
      getICS().SetErrno(-13050);
      // NoSuchFieldException comes from reading a result column; it sets the ICS error number and
      // becomes an AssetException.
      throw new AssetException(nsfe.getMessage());
      }
    finally
      {
      // Unlock whether an error occurred or not
      lockManager.leaveWriteLock(lockName);
      }
    }

  /**
   * Increments the reference count of the Blob with the given ID.
   *  This function is thread-safe.
   * @param blobid The ID associated with the Blob in the database
   * @return The Blob ID if successful, else <code>null</code>
   */
  public String saveBinaryData(String blobid) throws AssetException
    {
    // Can't have multiple threads modifying reference counts at 
    //  the same time
    lockManager.enterWriteLock(lockName);

    
    // The lock is already held, and everything below runs inside this try, so the finally block
    // releases the lock on every path, including the early null returns.
    try
      {
      // Read the ref count of the MungoBlob first

      // SQL to compile
      String sql = "SELECT * FROM " + getTableName() + " WHERE " + idField + "= ?";
      // the underlying tables upon which the SQL is based
      List<String> tableNamesForBasis = Arrays.asList(getTableName());
      // the prepared statement
      PreparedStmt stmt = new PreparedStmt(sql, tableNamesForBasis);
      // build the parameterized SQL expression
      stmt.setElement(0,getTableName(),idField);
      // initialize parameters
      StatementParam params = stmt.newParam();
      long iid = 0;

      try {
        iid = Long.parseLong(blobid);
        } 
      catch (Exception e) { /* defaults to 0 if illegal id */ }
      // An invalid or non-positive id, or a missing row, returns null without changing anything.
      if (iid <= 0)
        return null;

      params.setLong(0,iid);
      IList r = querySQL(stmt,params,true);
      
      if (r == null || !r.hasData())
        return null;

      // Something should be found if the id is valid
      r.moveTo(1);

      // The stored count is parsed here; a non-integer value throws NumberFormatException, which
      // the handler below turns into an AssetException.
      int ref = Integer.parseInt(r.getValue(refCountField));

      // Update the reference count of the Blob
      FTValList vl = new FTValList();

      vl.setValString("tablename",getTableName());
      vl.setValString("ftcmd","updaterow");
      vl.setValString(idField,blobid);
      // Writes the old count plus one, for example 1 becomes 2, under the id string exactly as the
      // caller gave it.
      vl.setValString(refCountField,Integer.toString(ref + 1));

      callCatalogManager(vl);

      return (blobid);
      }
    catch (NoSuchFieldException nsfe)
      {
      // Something went wrong with ftcms or ics
      getICS().SetErrno(-13050);
      throw new AssetException(nsfe.getMessage());
      }
    catch (NumberFormatException nfe)
      {
      // refCountField value was corrupted
      getICS().SetErrno(-13050);
      throw new AssetException(nfe.getMessage());
      }
    finally
      {
      // Unlock whether an error occurred or not
      lockManager.leaveWriteLock(lockName);
      }
    }

  /**
   * Decreases the reference count of the Blob with the given ID,
   *  deleting its database entry if it reaches zero.  This function
   *  is thread-safe.
   * @param id The ID associated with the Blob in the database
   */
  public void releaseBinaryData(String id) throws AssetException
    {
    // Can't have multiple threads modifying reference counts at 
    //  the same time

    lockManager.enterWriteLock(lockName);

    try
      {
      // Read the ref count of the MungoBlob first
      // SQL to compile
      String sql = "SELECT * FROM " + getTableName() + " WHERE " + idField + "= ?";
      // the underlying tables upon which the SQL is based
      List<String> tableNamesForBasis = Arrays.asList(getTableName());
      // the prepared statement
      PreparedStmt stmt = new PreparedStmt(sql, tableNamesForBasis);
      // build the parameterized SQL expression
      stmt.setElement(0,getTableName(),idField);
      // initialize parameters
      StatementParam params = stmt.newParam();
      long iid = 0;

      try {
        iid = Long.parseLong(id);
        } 
      catch (Exception e) { /* defaults to 0 if illegal id */ }
      // A bad id or a missing row makes this method return quietly; the finally block still
      // releases the lock.
      if (iid <= 0)
        return;

      params.setLong(0,iid);
      IList r = querySQL(stmt,params,true);
      
      if (r == null || !r.hasData())
        return;

      // Something should be found if the id is valid
      r.moveTo(1);

      FTValList vl = new FTValList();

      vl.setValString("tablename",getTableName());
      vl.setValString(idField,id);

      int ref = Integer.parseInt(r.getValue(refCountField));

      // A count above 1 is decremented, for example 3 becomes 2. A count of 1 or less deletes the
      // row, because this release removes the last reference.
      if (ref > 1)
        {
        // Update the reference count of the Blob
        vl.setValString("ftcmd","updaterow");
        vl.setValString(refCountField,Integer.toString(ref - 1));
        }
      else
        {
        // Delete the MungoBlob entirely
        vl.setValString("ftcmd","deleterow");
        // This option is passed with deleterow so that the uploaded file is removed along with the
        // row.
        vl.setValString("Delete uploaded file(s)","yes");
        }

      callCatalogManager(vl);
      }
    catch (NoSuchFieldException nsfe)
      {
      // Something went wrong with ftcms
      getICS().SetErrno(-13050);
      throw new AssetException(nsfe.getMessage());
      }
    finally
      {
      // Unlock whether an error occurred or not
      lockManager.leaveWriteLock(lockName);
      }
    }

  /**
   * Returns the primary ID column associated with the 'Blob' of data
   * @return String id field that associates data to an id
   */
  public String getIDColumn() 
    { return(idField); }

  /**
   * Returns the column which stores the URL path (file) associated
   * with the 'Blob' of data
   * @return String column name for the URL column
   */
  public String getURLColumn() 
    { return(dataField); }

  /**
   * Count that saveBinaryData writes into newly added rows.
   */
  public String getDefaultRefCount()
    {
    return defaultRefCount;
    }

  /**
   * Only affects rows added after the call; existing counts are never rewritten.
   */
  public void setDefaultRefCount(String defaultRefCount)
    {
    this.defaultRefCount = defaultRefCount;
    }

}
