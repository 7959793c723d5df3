/*
 * Holds named values in a Hashtable whose entries are kept as FTVAL objects, while the inherited
 * get, put and remove deal in the unwrapped objects. put wraps any non-FTVAL value through FTVAL's
 * general constructor, and get and remove return the wrapped object rather than the FTVAL, so
 * getVal is the way to reach the FTVAL itself. The typed setters go straight to Hashtable.put and
 * report success as 0 and failure as -1 instead of throwing. The typed getters return 0 or null
 * when a key is absent or the stored type does not match. Keys can be listed unsorted, sorted or
 * alphabetically, each time from a fresh Vector copy.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Util.ftUtil;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.javatools.annotations.Exported;
import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
@SuppressWarnings("serial")
public class FTValList extends Hashtable {
    /**
     * Looks the logger up by name on every call rather than caching it; it is used only on the
     * error and warning paths.
     */
    private static final Log getLog(){
          return LogFactory.getLog( "oracle.wcsites.cs" );
    }

    @Override
    public synchronized boolean equals(Object o) {
      // Requires the other object to be an FTValList before deferring to Hashtable's entry
      // comparison, so a plain Hashtable is never equal to this list.
      return ((o instanceof FTValList) && super.equals(o));
    }
   /**********************************************************************************************/
   /******************************** PUBLIC METHODS / Constructor ********************************/
   /**********************************************************************************************/

   public FTValList() { super(32); /*default sized list*/ }
   /**
    * The size goes to Hashtable unchanged, so a negative value makes Hashtable throw
    * IllegalArgumentException.
    */
   public FTValList(int sz) { 
     super(sz); 
     /*user specified size for list*/
   }

  /**********************************************************************************************/
  /***************************************** PUBLIC METHODS *************************************/
  /**********************************************************************************************/

   /* ******************************************************************************* */
   /* * Hashtable/Dictionary methods to work with the hashtable directly.            * */
   /* ******************************************************************************* */

   public final int count() {
      return(super.size());
   }

   @Override
   public Enumeration keys() { return super.keys(); }

   /**
    * Copies every key into a new Vector and sorts it with ftUtil.sortStrings, so the returned
    * enumeration does not see later changes to the list.
    */
   public Enumeration sortedKeys() {
      Vector skeys = new Vector(count());
      for (Enumeration e = keys(); e != null && e.hasMoreElements(); ) {
         skeys.addElement(e.nextElement());
      }
      Vector v = ftUtil.sortStrings(skeys);
      return v.elements();
   }

   /**
    * Same key copy as sortedKeys, but ordered by ftUtil.sortAlpha.
    */
   public Enumeration alphaSortedKeys() {
      Vector skeys = new Vector(count());
      for (Enumeration e = keys(); e != null && e.hasMoreElements(); ) {
         skeys.addElement(e.nextElement());
      }
      Vector v = ftUtil.sortAlpha(skeys);
      return v.elements();
   }

   /**
    * Returns an unsorted snapshot of the keys in Hashtable enumeration order; changing the Vector
    * does not touch the list.
    */
   public Vector keysVector() {
      Vector skeys = new Vector(count());
      for (Enumeration e = keys(); e != null && e.hasMoreElements(); ) {
         skeys.addElement(e.nextElement());
      }
      return skeys;
   }

   /* ******************************************************************************* */
   /* *                      Hashtable methods to work with FTVALs                  * */
   /* ******************************************************************************* */

   public FTVAL getVal(String field) {
      // Returns the FTVAL itself, unlike get, which unwraps it; null when the field is absent.
      FTVAL ftval = (FTVAL) super.get(field);
      return(ftval);
   }

   /**
    * Stores an FTVAL as given and wraps anything else, null included, through FTVAL's general
    * constructor, which tags String, byte[], Integer, Long and Path and marks the rest UNKNOWN.
    * The return is the previous entry's wrapped object, not its FTVAL: putting "a" over an entry
    * holding Integer 5 returns 5. A null key still makes Hashtable throw.
    */
   @Override
  public final Object put(Object key, Object value) {
      Object rcObj = null;
      FTVAL ftval;
      if (value instanceof FTVAL) {
          ftval = (FTVAL) super.put(key,value);
      }
      else{
          ftval = (FTVAL) super.put(key, new FTVAL(value));
      }
      if (ftval != null) {
          rcObj = ftval.GetObj();
      }
      return(rcObj);
   }

   /**
    * Stores the FTVAL without wrapping; Hashtable rejects a null field or null fval with
    * NullPointerException, which is caught and turned into -1.
    */
   public int setVal(String field, FTVAL fval) {
      try {
          super.put(field, fval);
          return(0);
      }
      catch(Exception e) {
          return(-1);
      }
   }

   /**
    * Tags data with vt without checking that they agree, and the typed getters trust vt when they
    * cast.
    */
   public int setVal(String field, int vt, Object data) {
      try{
          super.put(field, new FTVAL(vt, data));
          return(0);
      }
      catch(Exception e) {
          return(-1);
      }
   }

   public void removeAll() { super.clear(); }

   /**
    * Returns 0 whether or not the field existed; -1 only when Hashtable throws, as for a null
    * field.
    */
   public int removeVal(String field) {
      try{ super.remove(field); return(0); } catch(Exception e) { return(-1); }
   }

   /**
    * Returns 0 both for a missing field and for any entry not tagged I4, so 0 alone does not prove
    * the field is present.
    */
   public int getValInt(String field) {
      int rc = 0; FTVAL fts = (FTVAL) super.get(field);
      if (fts != null) { rc = fts.GetInt(); }
      return(rc);
   }

   /**
    * Stores an I4 FTVAL; on failure, such as a null field, it logs the exception and returns -1.
    */
   public int setValInt(String field, int val) {
      int rc = -1;
      try { super.put(field, new FTVAL(val)); rc = 0; } catch(Exception e) { getLog().error(field + " setValInt exception " + e.toString(), e); }
      return(rc);
   }

   //Better hashtable methods.
   @Override
  public Object get(Object key){
     // Returns the wrapped object, not the FTVAL; any exception, such as a null key or a value
     // that is not an FTVAL, is swallowed and gives null, just like a missing key.
     FTVAL ftval; Object rcObj = null;
     try{
       if ((ftval=(FTVAL) super.get(key))!=null){
          rcObj = ftval.GetObj();
       }
     }
     catch(Exception e){
     }
     return(rcObj);
   }

   @Override
  public Object remove(Object key){
     // Mirrors get: it removes the entry and returns its wrapped object, or null when the key is
     // absent or an exception occurs.
     FTVAL ftval; Object rcObj = null;
     try{
       if ((ftval=(FTVAL) super.remove(key))!=null){
          rcObj = ftval.GetObj();
       }
     }
     catch(Exception e){
     }
     return(rcObj);
   }

   public String getValString(String field) {
      // getString gives text only for I4, LONG, DOUBLE and LPSTR entries that hold data, so a BLOB
      // or UNKNOWN entry reads as null here.
      String rcStr = null; FTVAL fts = (FTVAL) super.get(field);
      if (fts != null) {
          rcStr = fts.getString();
      }
      return(rcStr);
   }

  public int setValString(String field, String val){
      int rc = -1;
      // A null field returns -1 before anything is built; a null val is still stored as an LPSTR
      // FTVAL with no data.
      if(field == null)return rc;
      try{ FTVAL fts=new FTVAL(val); super.put(field, fts); rc=0; }
      catch (NullPointerException np)  {
          // The message names the field and the value, so the failing pair shows in the log.
          StringBuilder errmsg = new StringBuilder(
                  "java.lang.NullPointerException in FTValList.setValString(String,String)"
          );
          errmsg.append(" [" + field + "]=[" + val + "]");
          String msg = np.getMessage();
          if(msg!=null)errmsg.append(" (").append(msg).append(')');
          getLog().error(errmsg.toString());
      }
      catch(Exception e) { getLog().error(field + " setValString exception " + e.toString(), e); }
      return(rc);
   }

  public byte[] getValBLOB(String field){
     byte[] rcStr; FTVAL fts;
     // For a file-based blob, getBlob reads the whole file into memory; for non-blob types it
     // returns null.
     if ((fts=(FTVAL) super.get(field))!=null){
         rcStr = fts.getBlob();
     }
     else{
         rcStr = null;
     }
     return(rcStr);
  }

  public int getValBLOBSize(String field){
     // Gets the size by fetching the bytes, so a file-based blob is read in full; 0 for missing or
     // non-blob fields.
     int rcSz = 0; byte[] rcStr = getValBLOB(field);
     if(rcStr != null){ rcSz = rcStr.length; }
     return(rcSz);
  }

 /*
 * File based blobs are not read into memory; only the file location
 * is stored.
 *
 *  Please note that here, we create a Path from the decoded fname (if
 * not null) as well as create the blob file type.
 */
    public final int setValBLOBFile(String field, String sFName){
      int iReturn = -1;
      if( sFName == null) {
          // Just return
          return iReturn;
      }

      // Decode the string so that it matches the OS decoding schemes
      String sDecodedFilePath = ftUtil.osSafeSpec(sFName);
      // Only the path is kept, as a URI inside the FTVAL; the file is not opened here, and its
      // contents are read later on demand.
      Path oFile = nioPath.get(sDecodedFilePath); 
      super.put(field, new FTVAL(oFile));
      iReturn = 0;
      return iReturn;
    }

    public final int setValBLOB( String field, byte[] b ) {
    int rc = -1;
    try{
        // A null array stores nothing and returns -1; the array is kept by reference, so later
        // writes to b show in the stored value.
        if(b!=null){ super.put(field, new FTVAL(b)); rc=0; }
    }
    catch(Exception e) { getLog().error(field + " setValBlob exception " + e.toString(), e); }
    return(rc);
  }

  public final int setValBLOB( String field, byte[] b, int sz ) {
    int rc = -1;
    if ( b != null ) {
       // Example: a 10-byte array with sz 4 stores a new 4-byte copy of bytes 0 to 3. An exact fit
       // is stored uncopied, and an array shorter than sz is only logged and returns -1.
       if( b.length == sz ) {
           rc = setValBLOB(field,b);
       }
       else if( b.length > sz ) {
           byte[] bb = new byte[sz]; 
           System.arraycopy(b,0,bb,0,sz);
           rc = setValBLOB(field, bb);
       }
        else { getLog().warn("invalid size specified for blob "+field); }
    }
    return(rc);
  }

  public final FTValList copy() {
      // Hashtable.clone is shallow, so the copy shares the same FTVAL instances with this list.
      return((FTValList)clone());
  }

  public int parse(String sQuery){
     // Parses with the encoding flag off.
     return this.parse(sQuery, false);
  }
  
  /**
   * @param sQuery          the query string to parse into this list
   * @param bEncodeParams   passed through to ftUtil.seedTo
   * @return the number of entries in this list after parsing
   */
  public int parse(String sQuery, boolean bEncodeParams){
       // ftUtil.seedTo fills this list; the count returned includes entries that were present
       // before parsing.
       ftUtil.seedTo(sQuery, this, bEncodeParams);
       return count();
  }

  /**********************************************************************************************/
  /*####*************************************** END *****************************************####*/
  /**********************************************************************************************/
   
}
