/*
 * Keeps a table of temporary references, each row pointing at a blob service id, so content can be
 * kept alive before anything permanent refers to it. Every reference row holds one count on its
 * blob. generateReference and saveTemporaryObject take a count and add a row, undoing the first
 * step if the second fails, while removeReference and cleanup delete rows and release their
 * counts. getBlobId maps a temporary id back to the blob id it holds.
 */
package com.zalralix.gator.blobservice;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.ITempBlobs;
import com.zalralix.gator.util.Properties;

public class TempBlobs extends BaseTable implements ITempBlobs
  {
  private static final String tablename = "TempBlobs";
  private static final String idField = "id";
  /**
   * Holds the blob service id that each temporary row keeps a count on.
   */
  private static final String blobIDField = "blobid";
  /**
   * Obtained from the factory in the constructor and used for every count change on the referenced
   * blobs.
   */
  private IBlobService blobService;

  public TempBlobs(ICS ics) throws AssetException
    {
    super(ics,tablename);
    blobService = BlobServiceFactory.make(ics);
    }

  public void install() throws AssetException
    {
    // Creates only the blobid column, which is required, with the upload directory given as the
    // root.
    FTValList  vl = new FTValList();
    String         nullvalue    = Properties.getRequiredProperty(getICS(),"cc.null");
    Properties.getRequiredProperty(getICS(),"cc.primary");
    String         editrole     = Properties.getRequiredProperty(getICS(),"xcelerate.editrole");

    // Upload directory
    vl.setValString("uploadDir", "/");

    // this field needs to be as big as an OID can be (8 bytes)
    String blobid = "BIGINT";
    String nulldesc = " " + nullvalue;
    String notnulldesc = " NOT NULL";

    // Call catalog manger to actually create the table
    vl.setValString("ftcmd","createtable");
    vl.setValString("aclList","Browser,SiteGod," + editrole);
    vl.setValString("systable","obj");
    vl.setValString("tablename",getTableName());
    vl.setValString("colname0",blobIDField);
    vl.setValString("colvalue0",blobid + notnulldesc);
    
    callCatalogManager(vl);
    }

  public void deinstall() throws AssetException
    {
    AssetException ae = null;
    int errcode = 0;
    FTValList vl = new FTValList();

    vl.setValString("ftcmd","deletetable");
    vl.setValString("tablename",getTableName());
    callCatalogManager(vl);

    if (ae != null)
      {
      getICS().SetErrno(errcode);
      throw (ae);
      }
    }

  /**
   * The row is added first so that its new id exists. If raising the blob count then fails, the
   * row is deleted again and the error number saved beforehand is restored, so the caller sees the
   * original failure rather than one from the delete.
   */
  public String generateReference(String blobID) throws AssetException
    {
    FTValList    vl = new FTValList();

    vl.setValString("tablename",getTableName());
    vl.setValString("ftcmd","addrow");
    vl.setValString(blobIDField,blobID);
    
    callCatalogManager(vl);

    // The catalog manager leaves the added row's id in the ICS variable newid.
    String id = getICS().GetVar("newid");
    try
      {
      blobService.saveBinaryData(blobID);

      return (id);
     }
    catch (AssetException e)
      {
      // An error occurred with the Blob so roll back database change
      int errno = getICS().GetErrno();

      vl.setValString("tablename",getTableName());
      vl.setValString("ftcmd","deleterow");
      vl.setValString(idField,id);
      callCatalogManager(vl);

      getICS().SetErrno(errno);
      throw (e);
      }
    }

  public String saveTemporaryObject(String foldername,String filename,
                                    FTVAL data) throws AssetException
    {
    // Here the order is reversed: the blob is stored or shared first to get its id and one count,
    // and then the reference row is added.
    String blobID = blobService.saveBinaryData(foldername,filename,data);

    try
      {
      FTValList vl = new FTValList();

      vl.setValString("tablename",getTableName());
      vl.setValString("ftcmd","addrow");
     
      vl.setValString(blobIDField,blobID);
      
      callCatalogManager(vl);

      String id = getICS().GetVar("newid");

      return id;
      }
    catch (AssetException e)
      {
      // An error occurred with the Storage Service so roll back
      //  reference count change
      int errno = getICS().GetErrno();
      // If adding the row failed, the count just taken is released so the blob is not left with a
      // reference nobody holds; the saved error number is then restored before rethrowing.
      blobService.releaseBinaryData(blobID);

      getICS().SetErrno(errno);
      throw (e);
      }
    }

  // Removes the temporary reference and releases its blob
  public void removeReference(String tempID) throws AssetException
    {
    // A non-numeric temporary id leaves iid at 0, and only the parsed long is concatenated into
    // the query.
    long iid = 0;

    try {
      iid = Long.parseLong(tempID);
      }
    catch (Exception e) { /* defaults to 0 if illegal id, which matches no row */ }

    IList r = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + iid);

    try
      {
      r.moveToRow(3,1);
      // The blob id is read before the row is deleted, because it cannot be looked up once the row
      // is gone.
      String blobID = r.getValue(blobIDField);

      FTValList vl = new FTValList();

      vl.setValString("tablename",getTableName());
      vl.setValString("ftcmd","deleterow");
      vl.setValString(idField,tempID);
      callCatalogManager(vl);

      // The count is released only after the reference row has been deleted.
      blobService.releaseBinaryData(blobID);
      }
    catch (NoSuchFieldException nsfe)
      {
      getICS().SetErrno(-13050);
      throw new AssetException(nsfe.getMessage());
      }
    }

  public void cleanup() throws AssetException
    {
    // All rows are read before the table is emptied, so their blob ids are still known for
    // releasing afterwards.
    IList r = querySQL("SELECT * FROM " + getTableName());

    // Delete all table contents
    executeSQL("DELETE FROM " + getTableName());

    // clear up Blob service references
    AssetException ae = null;
    int errno = 0;
    try
      {
        // Every row's blob is released even if some releases fail; the last exception and its
        // error number are kept and rethrown after the loop.
        for(int i = 0;r.moveToRow(3,i + 1);i++)
          {
          String blobID = r.getValue(blobIDField);
          
          try
            { blobService.releaseBinaryData(blobID); }
          catch (AssetException e)
            {
            // Hold on to any exceptions that occur to perform as much
            //  cleanup as possible
            ae = e;
            errno = getICS().GetErrno();
            }
          }

      // The ICS error number is reset to the one captured with the last exception, since later
      // successful releases may have changed it.
      if (ae != null)
        {
        // Throw the last exception that occurred
        getICS().SetErrno(errno);
        throw (ae);
        }
    }
    catch (NoSuchFieldException nsfe)
      {
      // Something went wrong with ftcms
      getICS().SetErrno(-13050);
      throw new AssetException(nsfe.getMessage());
      }
  }

  /**
   * This returns the blobid from a TempBlob by simply passing in the tempID value.
   * 
   * @param tempId
   *             The temporary blob ID
   *      
   * @return String   
   *             An actual blobID from a blob table. Many times the tempID value will be used in an
   *             image tag.
   * @throws AssetException 
   */
  public String getBlobId(String tempId) throws AssetException {
    String blobId=null;
    long iid = 0;
    try {
      iid = Long.parseLong(tempId);
    } catch (Exception e) { /* defaults to 0 if illegal id, which matches no row */ }
    // Returns null when the id is non-numeric, since it parses to 0, or when no row matches;
    // otherwise it returns that row's blobid value.
    IList tempList = querySQL("SELECT * FROM " + getTableName() + " WHERE id=" + iid);
    if(tempList != null && tempList.hasData()) {
      try {
        blobId=tempList.getValue("blobid");
      } catch (NoSuchFieldException e) {
         throw new AssetException(e);
      }
    }
    return blobId;
  }

}
