/*
 * Declares the request-scoped service object through which page elements and tags reach the
 * server. It covers named string variables kept on a push/pop stack, session-scope variables,
 * named objects and counters, and SQL and catalog queries that return IList rows. It also covers
 * element evaluation, output streaming, row revision tracking, search indexing, mirroring, events,
 * page caching and batched commands. State moves between calls by name rather than by reference: a
 * variable set with SetVar, a list renamed with RenameList or a synchronized hash fetched by name
 * is looked up again by that same name. Some groups are paired and ordered: PushVars comes before
 * PopVars, LoadProperty before RestoreProperty, and StartBatchContext before its result is handed
 * to the commit or rollback call. Failures surface both as exceptions and as an error number read
 * through GetErrno.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Cache.Satellite;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.XML.Template.Seed;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.uri.Definition;

import java.io.OutputStream;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import oracle.javatools.annotations.Exported;

/**
 * Every member of this interface is public, and the int and String fields are implicitly static
 * and final. Because they are compile-time constants, callers inline their values, so changing one
 * means recompiling every class that uses it.
 */
@Exported
public interface ICS {

    // HTTP request version definitions
    static public final int HTTPVERSION10 = 1;
    /**
     * HTTPVERSION10 is 1 and this is 2. Zero is not among the codes, so an int left at its default
     * of 0 matches neither version.
     */
    static public final int HTTPVERSION11 = 2;

    // Needed GUIDS
    static public final String conSrvGuid_id =   "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";
    /**
     * These brace-wrapped identifier strings are compared as plain text. The same six literals are
     * declared again in IFTRequest, where the fifth is named evalSrv_id rather than
     * evalSrvGuid_id, so a change to any value must be made in both interfaces.
     */
    static public final String catManGuid_id =   "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";
    static public final String treeManGuid_id =  "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";
    static public final String blobSrvGuid_id =  "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";
    static public final String evalSrvGuid_id =  "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";
    static public final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";

  /**
   * SQLExp constants
   * <p>
   * <left>
   * <ol>
   *  <li>SQLExpAND         "AND"
   *  <li>SQLExpOR          "OR"
   *  <li>SQLExpIN          "IN"
   * </ol>
   * </left>
   */


    static public final String SQLExpAND = "AND";
    /**
     * Like SQLExpAND above, the value is the bare uppercase keyword with no surrounding spaces.
     * Code that joins clauses with it must add its own spacing, for example "a=1" + " " + SQLExpOR
     * + " " + "b=2" gives "a=1 OR b=2".
     */
    static public final String SQLExpOR  = "OR";
    /**
     * IN takes a parenthesised value list in SQL, unlike AND and OR, which join two conditions.
     * The constant holds only the keyword, so the list text has to be supplied separately.
     */
    static public final String SQLExpIN  = "IN";


    /**
     * Catalog type constants
     */
     static public final int  NoSuchCatalog = -1;
     /**
      * The catalog codes form the range -1 to 6, where -1 marks a missing catalog and 0 through 6
      * follow the kinds GetCatalogType lists in the same order. For example, a tree table maps to
      * TreeCatalog, which is 3.
      */
     static public final int  SystemCatalog =  0;
     /**
      * SystemCatalog is 0, so an int left at its default would read as a system catalog rather
      * than as NoSuchCatalog, which is -1. Initialise such fields to NoSuchCatalog explicitly.
      */
     static public final int  ContentCatalog = 1;
     /**
      * ForeignCatalog, 2, is the non-database kind in GetCatalogType's list, so code that builds
      * SQL from a catalog type cannot treat this code like ContentCatalog.
      */
     static public final int  ForeignCatalog = 2;
     /**
      * TreeCatalog (3) and TempTreeCatalog (6) are separate codes, so a test for any tree-shaped
      * catalog must check both values.
      */
     static public final int  TreeCatalog = 3;
     /**
      * ObjectCatalog is 4. Compare against these names rather than literal numbers, since the
      * values are inlined into each caller when compiled.
      */
     static public final int  ObjectCatalog = 4;
     /**
      * TempCatalog (5) and TempTreeCatalog (6) are the two temporary kinds and the highest codes.
      * 6 is therefore the upper bound of what GetCatalogType reports.
      */
     static public final int  TempCatalog = 5;
     static public final int  TempTreeCatalog = 6;

    /**
     * object status constants
     */

    static public final int TRACKING_UNKNOWN =         0;  		/* tracking not installed */
    /**
     * Tracking status codes run from 0 to 5 and are the values getTrackingStatus returns. 0 means
     * tracking is not installed at all, which differs from this 1: an object that tracking is
     * present but does not cover.
     */
    static public final int TRACKING_NOTTRACKED =      1;  		/* not tracked by tracking */
    /**
     * 2 is the only status under which an object is both tracked and free of any lock.
     */
    static public final int TRACKING_NOTLOCKED =       2;  		/* tracked & not locked */
    /**
     * 3 and 4 both mean the object is locked and differ only in whose lock it is, so a check for
     * locked at all must test both values.
     */
    static public final int TRACKING_LOCKEDBYOTHER =   3;  		/* locked by other */
    static public final int TRACKING_LOCKEDBYUSER =    4;  		/* locked by current user (for List ops) */
    /**
     * 5 is the highest status value in the range. Its trailing note describes an object that does
     * not exist.
     */
    static public final int TRACKING_NOACCESS =        5;  		/* object does not exist */


    /*
     * ----------------------------------------------------------------
     * Variable table functions
     *
     */


    /**
     * PushVars()
     * <p>
     * Push a new blank set of name/value pairs onto the variable table
     * stack. The PopVars() function may be called to return to the
     * previous set of variables.
     *
     * @see #PopVars()
     */

    public void PushVars();


    /**
     * PopVars()
     * <p>
     * Restore the previous set of name/value pairs in the variable table
     * stack. An empty variable table is not allowed, PushVar is required.
     *
     */

    public  void PopVars();


    /**
     * SetVar(sVarName,sVarValue)
     * <p>
     * Set a name/value pair in the variable table
     *
     * @param sVarName      Name of the variable to set
     * @param sVarValue     Value to assign to the variable
     */

    public void SetVar(String sVarName, String sVarValue);

     /**
	* SetObj(sObjName,oObj)
	* <p>
	* Set a name/object pair in the object table
	*
	* @param sObjName      Name of the object variable
	* @param oObj     		 The object to add
	*
	* @return      Boolean
	*/

   public boolean  	SetObj(String sObjName,Object oObj);
   
   /**
	* GetObj(sObjName)
	* <p>
	* Return the named Object variable
	*
	* @param sObjName      Name of the ojbect to return
	*
	* @return      Object
	*/

   public Object  	GetObj(String sObjName);
   
   /**
	* PopObj(sObjName)
	* <p>
	* Return and remove the named Object variable from the stack
	*
	* @param sObjName      Name of the object to return
	*
	* @return      Object
	*/

   public Object  	PopObj(String sObjName);
   
   /**
	 * PushObj(sObjName,oObj)
	 * <p>
	 * Push a object variable - pushing multiple values per key.
	 * the stack is LIFO
	 *
	 * @param sObjName      Name of the variable to push
	 * @param oObj     	 The object
	 *
	 * @return      expected to always be true, can throw an exception
	 */

   public boolean  	PushObj(String sObjName,Object oObj);


    /**
     * GetVar(sVarName)
     * <p>
     * Get the value of the named variable from the variable table
     *
     * @param sVarName  Name of the variable to return
     * return           Value of the variable (null if not found)
     */

    public  String GetVar(String sVarName);


    /**
     * GetBin(sVarName)
     * <p>
     * Get the binary value of the named variable from the variable table
     *
     * @param sVarName  Name of the binary variable to get
     * return           Value of the binary variable (null if not found)
     */

    public  byte[] GetBin(String sVarName);


    /**
     * Counters are a separate store addressed by variable name. GetCounter and SetCounter declare
     * a checked Exception, so every caller must catch it or declare it in turn.
     */
    public  int GetCounter(String sVarName) throws Exception;


    /**
     * Takes an int directly, unlike the string-based variable table. GetCounter returns an int for
     * the same name, so no string parsing is involved on either side.
     */
    public  void SetCounter(String sVarName, int value) throws Exception;

    /**
     * Declares no checked exception, unlike its two counterparts, so it can be called from cleanup
     * code without a try block.
     */
    public  void RemoveCounter(String sVarName);

    
    /**
     * GetVars()
     * <p>
     * Return 'Enumeration' of Vars (read/write)
     *
     * @return      Enumeration of Variable names in table
     */

     public  Enumeration GetVars();


    /**
     * SetVar(sVarName,sVarValue)
     * <p>
     * Add a new variable to a local variable table with a scope
     * identified by a number. These are local variable tables which are
     * very short lived. They typically only live until the tag that
     * created them is run. If any nested tags need to access these
     * variables the must be stored in the parent of all of these tags
     * which will be the root. These variable are automatically destroyed
     * when evaluate leaves the scope they are created in.
     * level with the
     *
     * @param sVarName      Name of the variable to set
     * @param iVarValue     Value to assign to the variable
     */

    public void SetVar(String sVarName,int iVarValue);


    /**
     * RemoveVar(sVarName)
     * <p>
     * Remove a variable from current table.
     *
     * @param sVarName      Name of the variable to remove
     */

    public  void RemoveVar(String sVarName);


    /**
     * SetSSVar(sVarName)
     * <p>
     * Set a name/value in the Session Scope variable table
     *
     * @param sVarName      Name of the variable to set
     * @param sVarValue     Value to assign to the variable
     */

    public  void SetSSVar(String sVarName,String sVarValue);


    /**
     * GetSSVar(sVarName)
     * <p>
     * Get the value of the named Session Scope variable
     *
     * @param sVarName  Name of the variable to return
     * return           Value of the variable (null if not found)
     */
     public  String GetSSVar(String sVarName);


    /**
     * GetSSVars()
     * <p>
     * Return 'Enumeration' of Vars (read/write) in Session Scope Table
     *
     * @return      Enumeration of Variable names in Session Scope
     */
     public  Enumeration GetSSVars();


    /**
     * SetSSVar(sVarName,iVarValue)
     * <p>
     * Add a new variable to Session Scope table with a value of type int
     *
     * @param sVarName      Name of the variable to set
     * @param iVarValue     Value to assign to the variable
     */
     public  void SetSSVar(String sVarName,int iVarValue);


    /**
     * RemoveSSVar(sVarName)
     * <p>
     * Remove a variable from Session Scope table.
     *
     * @param sVarName      Name of the variable to remove
     */
      public  void RemoveSSVar(String sVarName);


    /*
     * ----------------------------------------------------------------
     *
     * Utility functions
     */


    /**
     * SessionID()
     * <p>
     * Method to retrieve the underlying Session ID.   This ID can be used
     * to tie the Content Server ICS session to the Servlet environment
     * session, provided the 'set session ID' hook in ftEvalCCServlet has
     * been modified at customer site to set the id before entering the ICS
     * evaluation loop.
     */
     public  String SessionID();
     
     /**
      * IsSystemSecure()
      * <p>
      * returns their whether the System is configured to secure content or not
      */
		public  boolean IsSystemSecure();

    /**
     * SetVar(varName,ftval)
     * <p>
     * Set a name/value pair where the value is of type FTVAL in the
     * variable table.
     *
     * @param sVarName      Name of the variable to set
     * @param FTVAL         FTVAL to assign to the variable
     *                      (or to be assigned)
     */

     public void SetVar(String sVarName,FTVAL oFTVAL);


    /**
     * GetCgi(sCgiName);
     * <p>
     * Retrieve the value of the named CGI variable from the variable
     * table (or from the Session Scope Variable table is not in variable
     * table). If found, return it as a FTVAL.
     *
     * @param   sCgiName  Name of the variable to return
     * @return  A Instance of FTVAL containing the value of the variable
     *          (FTVAL with no sub-vals if name not found)
     */

     public FTVAL GetCgi(String sCgiName);


    /**
     * GetProperty(sName);
     * <p>
     * Retrieve the value of the named property. (This function is used as
     * part of the ICS-to-SQL interface).
     *
     * @param sName        Name of the property
     * @return sValue        If found return the property's value,
     *                     else null (no exception thrown)
     */

     public  String GetProperty(String sName);


    /**
     * GetProperty(sName,iDefault,bAllowErrCatch);
     * <p>
     * This function is used by anyone needing properties in data type
     * conversions, but are not allowed to put properties in the variable
     * table for hiding.
     *
     * @param sName             Name of the property
     * @param sDefault          Default value if error
     * @param bAllowErrCatch    Suppress exceptions if true.
     * @return sValue           If found returns property's value otherwise
     *                          returns either a null in place of the
     *                          default or throws an "ftNOTFOUND"
     *                          exception.
     *
     * @exception ftNOTFOUND    ftErrno = ICS_NOPROPERTY
     */

     public  String GetProperty(String sName,String sDefault,boolean bAllowErrCatch);


    /**
     * IsElement(String sTagName)
     * <p>
     * This function will look for a tag definition which matches the
     * requested name. More specifically, this function uses the 'Method'
     * call in the current engine to look for the tag.
     *
     * @param sTagName      Name of the tag to look for
     *
     * @return    true if found, false if not found
     */

    public  boolean IsElement(String sTagName);
    
    /**
     * getElementArgumentValue(String sTagName, String sArgName)
     * <p>
     * This function will look for a tag definition which matches the
     * requested name. More specifically, this function uses the 'Method'
     * call in the current engine to look for the tag. It will then look
     * for a parameter named sArgName and return its default value if found.
     *
     * @param sTagName      Name of the tag to look for
     * @param sArgName      Name of the parameter to look for
     *
     * @return    Default Value of the parameter or null if not found.
     */

    public  String getElementArgumentValue(String sTagName, String sArgName);


    /**
     * GetCatalogType(sCatalog)
     * <p>
     * Get the datatype of the named table. The allowed datatypes are:
     * <left>
     * <ol>
     * <li>'CSSystemCatalog'     must be accessed by the corresponding
     *                           COMCSSystem interfaces - iCom.ics.SystemDB
     * <li>'CSContentCatalog'    a database table
     * <li>'CSForeignCatalog'    a non-database table
     * <li>'CSTreeCatalog'       a tree table
     * <li>'CSObjectCatalog'     an object
     * <li>'CSTempCatalog'       a batch of elements
     * <li>'CSTempTreeCatalog'   a tree
     * </ol>
     * <p>
     * Of particular interest is the 'CSTreeCatalog'. This allows access
     * to the row set that represents the schema of the treetable
     * </left>
     *
     * @param   sCatalog    The name of the tree catalog
     *
     * @return  One of the above values
     *
     * @exception ftUNRECOVERABLE_ERROR     ftErrno = ics_nosuchcatalog
     *                                      'sCatalog' named catalog not
     *                                       found in schema lower case
     *                                      'maptable' named table not
     *                                      found in schma
     *
     *                                      ftErrno = ics_katalog
     *                                      An error occured discovering
     *                                      the type of table (it may not
     *                                      exist
     */

    public int GetCatalogType(String sCatalog);


    /**
     * Return whether the named table is tracked. If tracking is not
     * installed then do not throw exception just return
     *
     * @param   sTableName      name of any table of any legal type
     */

    public  boolean IsTracked(String sTableName);

    /**
     * determines if the object is tracked using the object table
     * which will be new if tracking is installed.
     *
     * @param   sTableName      name of any table of any legal type
     *
     * @return boolean
     */

    public boolean IsTrackedNewFormat(String sTableName);

    /**
     * returns the status of an object.  Status values are defined
     * constants in this interface
     *   TRACKING_UNKNOWN          (tracking not installed)
     *   TRACKING_NOTTRACKED       (not tracked by tracking)
     *   TRACKING_NOTLOCKED        (tracked & not locked)
     *   TRACKING_LOCKEDBYOTHER    (locked by other)
     *   TRACKING_LOCKEDBYUSER     (locked by current user)
     *                               - in List ops only -
     *
     * @param sTableName table name or "*" for system wide tables
     * @param sKey primary key value
     *
     * @return one of the TRACKING_ status values
     */

    public  int getTrackingStatus(String sTableName,String sKey);


    /**
     * flush all data objects associated with a table.
     * Objects include, cached pages, index entries and objects in mirror lists.
     *
     * @param sTableName table name or "*" for flush ALL tables on the satellite.
     *
     * @return boolean
     */
    public  boolean FlushCatalog(String sTableName);


    /**
     * GetErrno()
     * <p>
     * Returns the current Content Server simple error number.
     * This error number is updated anytime an error is generated.
     * In some cases non-fatal errors may occur for which no exception
     * is thrown. When exceptions are thrown the error number is updated
     * before the exception is allowed to leave the underlying system.
     *
     * @return      The error number. See the defined errno values in the
     *              documentation for ERRNO.
     */

    public  int GetErrno();

    /**
     * getComplexError()
     * <p>
     * The error number containing vendor, state, message, ....
     * this field is cleared with any call to SetError
     *
     * @return      The error object.
     */

    public  ftErrors getComplexError();

    /**
     * setComplexError
     * <p>
     * Time to set an error on the satellite level
     * WARNING: poking at this value outside of the satellite will result in an IllegalAccess
     */

    public  void setComplexError(ftErrors errObj);

    /**
     * SetErrno(<i>iErrnum</i>)
     * <p>
     * Sets the current Content Server simple error number.
     * (Not normal usage)
     * It will clear the complex error object also
     */

    public  void SetErrno(int iErrnum);


    /**
     * ClearErrno()
     * <p>
     * Clear out the current Content Server simple error number.
     * (Not normal usage)
     * It will clear the complex error object also
     */

    public  void ClearErrno();


    /**
     * ResolveVariables(sString)
     * <p>
     * Some strings contain Variables for which the variable values must
     * be substituted for the string. An example is the value of a fetch
     * string, or a loadprop value. This function will apply URL decoding
     * to the percent encoded CGI variable strings contained within the
     * passed in string and return the result. If no variable substitution
     * is performed the original string is returned.
     *
     * @param   sValue      String containing one or more variable names
     *                      surrounded by percent signs
     *
     * @return  The String with any discovered variable values substituted
     *
     * @exception ftUNRECOVERABLE_ERROR:    Errno == ics_lackinput
     *          Variable string contains a '%' but no corresponding
     *          terminating '%' is found
     */

    public String ResolveVariables (String sValue);


    /**
     * ResolveVariables(sString)
     * <p>
     * Some strings contain Variables for which the variable values must
     * be substituted for the string. An example is the value of a fetch
     * string, or a loadprop value. This function will apply URL decoding,
     * only if desired, to the percent encoded CGI variable strings
     * contained within the passed in string and return the result. If no
     * variable substitution is performed the original string is returned.
     *
     * @param   sValue      String containing one or more variable names
     *                      surrounded by percent signs
     *
     * @param   bEncodeURL
     *                      True if the CGI value string should be URL
     *                      encoded before being returned, false otherwise
     *
     * @return  The String with any discovered variable values substituted
     *
     * @exception ftUNRECOVERABLE_ERROR:    Errno == ics_lackinput
     *          Variable string contains a '%' but no corresponding
     *          terminating '%' is found
     */

    public String ResolveVariables (String sValue, boolean bEncodeURL);


    /*
     * ----------------------------------------------------------------
     *
     * QUERY LANGUAGE FUNCTIONS
     *
     * These functions utilize the Content Server Java SQL Interface
     */


    /**
     * SelectTo(oPrefix,oCatalog,oColumns,oValues,oOptions)
     * <p>
     *
     * This function is used by the content server to quickly select a
     * subset of table rows as specified by the 'oOptions' parameter.
     * The results are returned to the Content Server in the IList
     * (which is returned). If the resultset
     * contains more than 'oOptions.MaxRows()' elements
     * then the IList.HasData() returns true.
     *
     * This function is optimized and generally faster than explicitly
     * using a function from the external interface.
     * <p>
     * Note that this method operates only on non-indirect columns
     * <p>
     * This function is used by the WHERE INTO query language feature, and
     * in other places in Content Server for table lookups.
     * <p>
     * For example using the blob datatype in select statement will return
     * only non-file attributes in the IList. Support for this method
     * explicitly assumes that this function will only be called
     * to populate non-LOB attributes.
     *
     * @param   sCatalog             the table to select from
     * @param   sPrefix         the name of the prefix to use with the
     *                          column names can contain a '*' or '%' in
     *                          which case it will be replaced with the
     *                          table name
     * @param   oColumns        the String( ,) separated list of column
     *                          names
     * @param   oValues         the string containing the String( ,)
     *                          separated list of values this cannot be
     *                          NULL or ""
     * @param   oOptions         the Object with query options
     *
     * @return  An Enumeration like object that is capable of iterating
     *          over the result set of row elements.
     */

     public  IList SelectTo (String sCatalog,
                                        String sPrefix,
                                        String sColumns,
                                        String sValues,
                                        int iMaxRows,
                                        String sOperator,
                                        boolean bDistinct,
                                        StringBuffer oExtra);
                                        
     /**
      * CallSQL (oPrefix,oSql,oOptions)
      * <p>
      * This is a SQL call interface method that supports the passing of a compatible
      * SQL statement.  This interface, allows for 
      * calling callable SQL code stored in the content server SQLCATALOG.  Provide oSql name add 
      * name/value parameters to support the parameters for the sql
      * 
      * @param   sQuery        In this case this variable is the name of the SQL statement
      * @param   sPrefix       the name of the prefix to use with the
      *                          column names can contain a '*' in which 
      *                          case it will be replaced with the table name
      * @param   iMaxRows      the maximum number of rows that you would like to return
      * @param   bDistinct      
      * @param   oEmpty        This is required for overloading and has no other purpose
      */
     public IList CallSQL(String sQuery,
			   				  String sPrefix,
			   				  int iMaxRows,
			   				  boolean bDistinct,
			   				  StringBuffer oEmpty);
			 
			 
     /**
      * Takes the same sQuery name that the CallSQL overloads take, but returns a String rather
      * than an IList. It has no prefix, row cap or distinct flag among its arguments, so it yields
      * text and not rows.
      */
     public String getSQL(String sQuery);
			 
     /**
      * CallSQL (oPrefix,oSql,oOptions)
      * <p>
      * This is a SQL call interface method that supports the passing of a compatible
      * SQL statement.  This interface, allows for 
      * calling callable SQL code stored in the content server SQLCATALOG.  Provide oSql name add 
      * name/value parameters to support the parameters for the sql
      * 
      * @param   sQuery        In this case this variable is the name of the SQL statement
      * @param   sPrefix       the name of the prefix to use with the
      *                          column names can contain a '*' in which 
      *                          case it will be replaced with the table name
      * @param   iMaxRows      the maximum number of rows that you would like to return
      * @param   bDistinct      
      * @param   bStreamResults if this is true we chunk along the data.
      * @param   oEmpty        This is required for overloading and has no other purpose
      */
     public IList CallSQL(String sQuery,
			   				  String sPrefix,
			   				  int iMaxRows,
			   				  boolean bDistinct,
			   				  boolean bStreamResults,
			   				  StringBuffer oEmpty);
                                        

    /**
     * SQL (oPrefix,oCatalog,oColumns,oFrom,oOptions)
     * <p>
     *
     * This function is used by the content server to quickly select a
     * subset of table rows as specified by the 'oOptions' parameter.
     * The results are returned to the Content Server in the IList
     * (i.e the return value). If the resultset
     * contains more than 'oOptions.getMaxRows()' elements
     * then the IList.HasData() returns true.
     *
     * This function is optimized and generally faster than explicitly
     * using a function from the external interface.
     * <p>
     * The statement that this method is selecting from is replicated in
     * the resulting IList by removing the first part of the
     * statement, (through the first ':'), if any.
     * <p>
     * Note that this method operates only on non-indirect columns
     * <p>
     * This function is used by the WHERE INTO query language feature, and
     * in other places in Content Server for table lookups.
     * <p>
     * For example using the blob datatype in select statement will return
     * only non-file attributes in the IList. Support for this method
     * explicitly assumes that this function will only be called
     * to populat non-LOB attributes.
     */
     public  IList SQL(String sAlias,
                                 String sEngineName,
                                 String sSqlStatement,
                                 int iMaxRows,
                                 boolean bDistinct,
                                 StringBuffer oExtra);


    /**
     * SQL (oPrefix,oCatalog,oColumns,oFrom,oOptions)
     * <p>
     *
     * This function is used by the content server to quickly select a
     * subset of table rows as specified by the 'oOptions' parameter.
     * The results are returned to the Content Server in the IList
     * (i.e the return value). If the resultset
     * contains more than 'oOptions.getMaxRows()' elements
     * then the IList.HasData() returns true.
     *
     * This function is optimized and generally faster than explicitly
     * using a function from the external interface.
     * <p>
     * The statement that this method is selecting from is replicated in
     * the resulting IList by removing the first part of the
     * statement, (through the first ':'), if any.
     * <p>
     * Note that this method operates only on non-indirect columns
     * <p>
     * This function is used by the WHERE INTO query language feature, and
     * in other places in Content Server for table lookups.
     * <p>
     * For example using the blob datatype in select statement will return
     * only non-file attributes in the IList. Support for this method
     * explicitly assumes that this function will only be called
     * to populat non-LOB attributes.
     */
     public  IList SQL(String sAlias,
                                 String sEngineName,
                                 String sSqlStatement,
                                 int iMaxRows,
                                 boolean bDistinct,
                                 boolean bStreamResults,
                                 StringBuffer oExtra);
     

     /**
      * Takes a statement object and a separate parameter object instead of SQL text. Unlike the
      * other SQL overloads, it has no alias, row cap, distinct flag or engine name among its
      * arguments; bSSData is its only option.
      */
     public  IList SQL (PreparedStmt findQueryStatement,
                                 StatementParam catPStmtParam,
                                 boolean bSSData);
                                 
     
    /**
     * literal(sExpression,oColumns,oFrom)
     * <p>
     *
     * This function is used by the content server to translate oColumns based
     * on sExpression
     *
     * @param sExpression    the String with the column names
     * @param oColumns       	String with the column(s) that have changed
	 *                          if the other table does not contain this column,
	 *                          then it is skipped.
	 *                          This column should contain the name of the
	 *                          AttributeID that is changing.
	 * @param oFrom          the String containing the info on the change
     *
     * @return  The value that would have been passed into the SQL statement
     */

     public String literal(String sExpression,
                           String oColumns,
			 			   String oFrom);

    /**
     * SQLExp(sTable,sType,sVerb,sString,sColumn)
     * <p>
     *
     * This function is used by the content server to generate a compiled
     * fragment of the 'Where' statement of a SQL statement that you plan
     * on using for a batched update. If your database does not support
     * this call the SQL statement will be written out during elaboration
     * time of the SQL statement.
     */

    public String SQLExp(String sTable,
                         String sType,
                         String sVerb,
                         String sString,
                         String sColumn);

    /**
     * SQLExp(sTable,sType,sVerb,sString,sColumn,sExtra)
     * <p>
     *
     * This function is used by the content server to generate a compiled
     * fragment of the 'Where' statement of a SQL statement that you plan
     * on using for a batched update. If your database does not support
     * this call the SQL statement will be written out during elaboration
     * time of the SQL statement.
     */

    public String SQLExp(String sTable,
                         String sType,
                         String sVerb,
                         String sString,
                         String sColumn,
                         String sExtra);


    /**
     * CatalogDef(oCatalog,
     *            oExtra
     *
     * This function is used by the content server to get the row
     * definition of a table. The IList returned will be an IList
     * with the following columns names
     *
     * catalog              table
     * attributename        column name
     * attributetypestr     url,smallblob,blob,date,int,longtext,string
     * attributetype         5  ,10      ,11  ,7   ,3  ,14      ,5
     * updateable
     *
     */

     public  IList CatalogDef(String sCatalog,
                                   String sPrefix,
                                   StringBuffer oExtra);
    /**
     * CatalogIndexDef(oCatalog,
     *            oExtra
     *
     * This function is used by the content server to get the column index
     * definition of a table. The IList returned will be an IList
     * with the following columns names    column name
     *
     */

     public  IList CatalogIndexDef(String sCatalog,
                                   String sPrefix,
                                   StringBuffer oExtra);
     

    /**
     * GetList(sName);
     * <p>
     * Returns the named list (if found) or a null
     *
     * @param sName      Name of the list to return
     *
     * @return           'IList'
     */

    public  IList GetList(String sName);

    /**
     * Two-argument form of GetList. The one-argument form offers no way to set bListType, so
     * callers that need that flag must use this overload.
     */
    public  IList GetList(String sName, boolean bListType);



    /**
     * RenameList (oOldListName,oNewListName)
     *
     * This function is used by the content server to "rename" an IList
     * variable assignment. The Content Server elements are written with
     * this kind of assignment for their return values and this method is
     * used to assign them
     *
     * @param oTargetListName       Name of the list
     * @param oSourceListName       New name of the list
     */

     public  boolean RenameList (String oTargetListName,String oSourceListName);

     /**
      * Argument order is source then target, the reverse of RenameList's target then source.
      * Switching a call between the two methods therefore needs the arguments swapped as well.
      */
     public  boolean CopyList (String oSourceListName,String oTargetListName);


    /*
     * ----------------------------------------------------------------
     * The Create/Destroy METHOD for Catalogs and Tree Catalogs
     *
     * Castor calls these methods to create and destroy Catalogs and Tree
     * catalogs. It only needs put and remove abilities. The real work is
     * still done at SystemDB level.
     *
     */


    /**
     * CatalogManager(oArgs)
     * <p>
     *
     * This function is used by the castor code to call the SystemDB
     * methods with Variables that contain all of the operation options.
     *
     * <left><table cols=2>
     *
     * column name     <th>Description
     * <tr> <td>op               <td>Operation to perform
     * <tr> <td>createsysdbtbl   <td>CONTENT,FOREIGN,TEMP
     * <tr> <td>destroysysdbtbl  <td>Delete a Catalog
     * <tr> <td>droptable        <td>Catalog name
     * <tr> <td>alterSysDBtbl    <td>Adding a column to a table
     * <tr> <td>column           <td>Name of column being added
     * <tr> <td>sampletext       <td>A sample string
     * <tr> <td>sampleblob       <td>A sample byte stream
     * <tr> <td>coltype          <td>type of the column
     * </table></left>
     */

     public boolean CatalogManager(FTValList oArgs);
     /**
      * Adds a context argument typed as plain Object, so the compiler checks nothing about what is
      * passed and both sides must agree on its runtime type. StartBatchContext also returns an
      * Object, but the signatures alone do not tie the two together.
      */
     public boolean CatalogManager(FTValList oArgs, Object oContext);


    /**
     * TreeManager(oArgs)
     * <p>
     * This function is used by the castor code to call the SystemDB
     * Tree column methods with a Variables that contain all of the
     * operation options.
     *
     * <left><table cols=2>
     *
     * column name        <th>Description
     * <tr> <td>op          <td>Operation to perform
     * <tr> <td>tablename      <td>Name of the tree table
     * <tr> <td>classname      <td>Java Class
     *</table></left>
     */

     public  boolean TreeManager (FTValList oArgs);
     /**
      * Context form of TreeManager, with the same Object-typed extra argument as the
      * CatalogManager overload, and therefore the same lack of compile-time checking.
      */
     public  boolean TreeManager (FTValList oArgs,Object oContext);
     


    /**
     * CallElement(sXMLName,oOptions)
     * <p>
     *
     * This function is used by the content server to call a Content
     * XML element. It will throw a fatal exception is the element fails
     */
     public boolean CallElement(String sContentTag,FTValList ftVarList); 

    /*
     * ----------------------------------------------------------------
     *  ICS / Engine Interface
     *
     */

    /**
     * StreamEvalBytes (oTagElement)
     * <p>
     *
     * This function is used by the content server to read and evaluate
     * the output of compiled XML element(s) without needing out put
     * formatting. The output is then available by a stream read from the
     * ftEngine -2 pipe. It is virtually identical to the
     * ICS.StreamText() method.
     *
     * @see #CallElement
     * @see #ReadPage
     */

     public void StreamEvalBytes (String oTagElement);


    /**
     * ReadPage (oTagElement)
     * <p>
     *
     * This function is used by the content server to read and evaluate
     * the output of a compiled XML element without needing out put
     * formatting. The out put is then contained in the return string.
     *
     * @see #CallElement
     *
     * @param instring      the name of the object to call with arguments
     *
     * @return outstring    the string returned from the called object.
     */

    public String ReadPage (String oTagElement, FTValList ftVarList);


    /**
	 *
	 * InsertPage (oTagElement, oColumns)
	 * <p>
	 *
	 * This function is used by the content server to replace the contents
	 * of oVar with the insertion results of the template started by
	 * 'oTagElement'. An exception is raised if the operation is
	 * unsuccessful.
	 *
	 * @see #ReadPage
	 *
	 * @param instring      the name of the object to call with arguments
	 *
	 * @return depends on op
	 */

	public boolean InsertPage (String oTagElement, FTValList ftVarList);

	/**
	 * Returns a Seed, the supertype that both IDynamicTag and IXMLBodyTag extend. Test the result
	 * with instanceof before calling tag-specific methods such as startTag or endTag.
	 */
	public Seed NewSeedFromTagname(String sTag);
	
	/**
	 * Runs a tag by name with an FTValList of arguments and returns a String, the same
	 * name-plus-list input that ReadPage takes. InsertPage, by contrast, returns only a boolean.
	 */
	public String runTag(String sTag, FTValList taglist);
	    

    /**
     * StreamText(oTextString)
     * <p>
     *
     * This function streams the string to an HTTP view pipe.
     *
     * @param   String
     * @return  void
     */

     public  void StreamText(String oTextString);


    /**
     * FlushStream()
     * <p>
     *
     * This function is used by the content server to flush the output
     * into the HTTP stream. It is typically use in CSOnDemand processes.
     *
     */

    public  void FlushStream();


    /**
     * StreamBinary(abBuffer)
     * <p>
     *
     * This function is used by the content server to stream a binary
     * buffer into the HTTP stream. It is typically used when the
     * interface to the underlying engine supports binary data transfer.
     * Calling this function will also cause the engine support system to
     * flush out all remaining string data written with the StreamText
     * method before writing the binary data.
     *
     * @param abBuffer      An the array of type 'byte' containing
     *                      desired stream data
     *
     */

    public  void StreamBinary(byte abOut[], int iStart, int iLength);


    /**
     * StreamHeader(sKey,sVal)
     * <p>
     *
     * This function is used by the content server to construct the HTTP
     * out put header back up to the web server. It is typically called
     * before streaming begines. It could be called before flushing out
     * the results from a CSOnDemand process it would have access to the
     * ICS object to re-do the HTTP header information. Though in all but
     * unusual situations the CSODRemote invocation in a remote lan
     * implementation will not be instantiated until after the ICS base
     * is fully loaded. Remote connection option are usually done with
     * properties. This is: <BR><BR>(where to connect & how many in the
     * clutster)
     *
     * @param   String      The HTTP key
     * @param   String      The HTTP value to place into the out put
     *                      header
     */

     public  void StreamHeader(String key,String val);
     
     /**
      * grabHeaders()
      * <p>
      * Get hold of the http headers.
      */
     public FTValList grabHeaders();
     /**
      * grabHeaders just above returns an FTValList, while the cache status comes back as a byte
      * array with no structure given by the signature.
      */
     public byte[] grabCacheStatus();

    /**
     * LoadProperty(oPropertyName)
     * <p>
     *
     * A method to switch the context of the content server and switch the
     * properties for the ODBC connection
     *
     * @param property name
     *
     * @return boolean
     */

    public  boolean LoadProperty (String oPropName);


    /**
     * RestoreProperty (bAllowErrCatch)
     * <p>
     *
     * A method to switch the context of the content server back
     * to the original property for the ODBC connection
     *
     * @param allow a return value of false
     *
     * @return boolean
     */
     public  boolean RestoreProperty (boolean bAllowErrCatch);
    
    /**
     * Reads one cookie value by key and returns it as a String. SetCookie is the writing
     * counterpart; it also takes max age, path, domain and a secure flag, none of which a read
     * has.
     */
    public String getCookie(String sKey);
    /**
     * SetCookie(oName,oValue,iMaxAge,oPath,oDomain,oSecure)
     * <p>
     *
     * A method to set cookies in the http headers
     * ICS.SetCookie() is the preferred method of setting cookies.
     *
     * @return boolean
     */
     public  boolean SetCookie (String oName,String oValue,int iMaxAge,String oPath,String domain,boolean secure);

    /**
     * DisableCache()
     * <p>
     *
     * A method to disable the cache option
     *
     * @return void
     */
     public  void DisableCache();


    /**
     * SendMail(oFrom,oTo,oCc,oBcc,oSubject,oBody,oAttachments
     * <p>
     *
     * Send plain text or html mail
     *
     * @return boolean
     */

     public  boolean SendMail(String oFrom,
                                       String oTo,
                                       String oCc,
                                       String oBcc,
                                       String oSubject,
                                       String oBody,
                                       FTValList oAttachments);

    /**
     * SendMail (oFrom,oTo,oCc,oSubject,oBody)
     * <p>
     *
     * Send e-mail messages as plain text
     *
     * @return boolean
     */

     public  boolean SendMail (String oFrom,
                                       String oTo,
                                       String oCc,
                                       String oSubject,
                                       String oBody);


    /**
     * SendMail (oFrom,oTo,oSubject)
     * <p>
     *
     * Send e-mail messages as plain text
     *
     * @return boolean
     */

     public  boolean SendMail (String oFrom,String oTo,String oSubject);


    /**
     * UserIsMember(oGroupName)
     * <p>
     * this is used to check all nested groups for membership
     *
     * @return boolean
     */

     public  boolean UserIsMember(String group);


    /**
     * LogMsg (oMessage)
     * <p>
     * this is used to log a message to the content server error log
     * where the container configures the content server logging.
     *
     */

     public  void LogMsg (String oMessage);


    /**
     * GetSearchEngine(oInternalName,oCollections)
     *
     * @return  engine object
     * @exception ftUNRECOVERABLE_ERROR
     */

     public  ISearchEngine GetSearchEngine(String oInternalName,String oCollections,StringBuffer oIList);


    /**
     * GetSearchEngineList()
     *
     * @return   a comma separated list of the configured search engines in the system
     */
     public  String GetSearchEngineList();


    /**
     * indexcreate(oEngineName, oIndexName, oIndexType, oArgs)
     *
     * @return
     */
     public  boolean  IndexCreate(String oInternalName,
                                           FTValList oArgs,
                                           String oIndexName,
                                           String oIndexType,
                                           StringBuffer oIList);


    /**
     * indexremove(<i>oEngineName, oIndexName</i>)
     *
     * @param enginename The name of the engine to use
     * @param indexname  The name of the index to remove
     * @return
     */
     public  boolean IndexDestroy(String oInternalName,String oIndexName,String oIndexType,StringBuffer oIList);


    /**
     * IndexExists(oEngine,oIndex,oExtra)
     * <p>
     * Verify the index, if passed in,
     * if not just validate the search engine is present
     *
     * @return  boolean
     */
     public  boolean  IndexExists(String oInternalName,
                                           String oIndexName,
                                           String oIndexType,
                                           StringBuffer oIList);



    /**
     * IndexAdd(oEngineName, oIndexname, oCleanupFlag, oFields, oValues,  oAttMap, oLanguage)
     *
     *
     * @param enginename The name of the engine to use
     * @param indexname  The name of the index to create to
     * @return
     */

     public  boolean IndexAdd(String oSubCatName,
                                        String oArgs,
                                        String sRowID,
                                        String oIndexName,
                                        String oIndexType,
                                        String sBlobName,
                                        String sURL,
                                        FTValList oSrcFields,
                                        FTValList oSrcValues,
                                        FTValList oFields,
                                        String sAttrTypes,
                                        String sLanguage,
                                        StringBuffer oExtra);


    /**
     * IndexReplace(oEngineName, oIndexname, oCleanupFlag, oFields, oValues,  oAttMap, oLanguage)
     *
     *
     * @param enginename The name of the engine to use
     * @param indexname  The name of the index to create to
     * @return
     */
     public  boolean IndexReplace(String oSubCatName,
                                       String oArgs,
                                       String sRowID,
                                       String oIndexName,
                                       String oAttributeID,
                                       String sBlobName,
                                       String sURL,
                                       FTValList oSrcFields,
                                       FTValList oSrcValues,
                                       FTValList oFields,
                                       String sAttrTypes,
                                       String sLanguage,
                                       StringBuffer oExtra);


    /**
     * IndexRemove(oEngineName, oIndexname, oCleanupFlag)
     *
     * @param enginename The name of the engine to use
     * @param indexname  The name of the index to create to
     * @return
     */
     public  boolean IndexRemove(String oSubCatName,String oArgs,String sRowID,String sIndexType,StringBuffer oExtra);


    /**
     * string  dateToNative(string, c)
     * <p>
     * Convert a date string to the native format of this search engine
     *
     * @param string    date to convert
     */
     public  boolean  SearchDateToNative (String oDate,StringBuffer sOut,String DateFormat,String oMask,StringBuffer oIList);


    /**
     * search(sEngineName, sIndexname, sRequest)
     *
     * @return result list
     */
     public  IList Search(String oSubCatName,
                                    String oCollection,
                                    String oQuery,
                                    String sSortMap,
                                    int iMaxHits,
                                    FTValList oFields,
                                    String sMask,
                                    String sOptions,
                                    String sTimeout,
                                    StringBuffer oExtra);
				
    /**
     * Revision history for one row. The user filter, the from and to bounds and flags are all
     * Strings, so date bounds are passed as text rather than as date objects.
     */
    public  IList RTHistory(String oTableName,String oRowID,String oRevisionList,String oByUser, String oFromDate, String oToDate,String flags);

    /**
     * Adds bDescending just before flags. The two RTHistory overloads differ by that boolean
     * alone, so a seven-argument call always resolves to the other form.
     */
    public  IList RTHistory(String oTableName,String oRowID,String oRevisionList,String oByUser, String oFromDate, String oToDate, boolean bDescending, String flags);

    /**
     * Takes only table and row, with no revision, date filter or flags, and returns an IList
     * rather than the int status that the lock and commit calls below return.
     */
    public  IList RTInfo(String oTableName,String oRowID);
    
    
    /**
     * The row-tracking calls from here on name their target by a table name plus a row id, both
     * Strings. Most return an int rather than a boolean, so success has to be read from the
     * number's value.
     */
    public  int RTLock(String oTableName,String oRowID);
    /**
     * Takes the same table and row pair as RTLock and RTRelease, plus a log String and a pin flag.
     */
    public  int RTCommit(String oTableName,String oRowID,String log,boolean pin);
    /**
     * Same two-String input as RTLock and RTUnlockRecord, with an int result.
     */
    public  int RTRelease(String oTableName,String oRowID);
    /**
     * The two RTRetrieveRevision overloads differ only in the revision argument, int or String. A
     * null literal in that position can only match the String form, so it compiles without a cast.
     */
    public  IList RTRetrieveRevision(String oTableName,String oRowID,int iRevision,String flags);
    public  IList RTRetrieveRevision(String oTableName,String oRowID,String oRevision,String flags);
    /**
     * Takes a name and an IList and returns a boolean, unlike the int-returning RT calls around
     * it.
     */
    public  boolean RegisterList(String oRetrieve,IList oOutput);
    /**
     * Rollback also comes in int and String revision forms, mirroring RTRetrieveRevision, with the
     * same null-resolves-to-String rule.
     */
    public  int RTRollback(String oTableName, String oRowID, int iRevision);
    public  int RTRollback(String oTableName, String oRowID, String oRevision);
    /**
     * Table-level call taking oReserved2 as a String and iDuration as an int; no row id is
     * involved.
     */
    public  int RTTrackTable(String oTableName, String oReserved2, int iDuration);
    public  int RTUntrackTable(String oTableName);
    /**
     * Shares the table-and-row argument shape of RTRelease but is a separate method, so the two
     * are not interchangeable by signature alone.
     */
    public  int RTUnlockRecord(String oTableName,String oRowID);
    /**
     * Accepts the revision only as an int; unlike retrieval and rollback, no String form exists,
     * so a String revision must be parsed first.
     */
    public  int RTDeleteRevision(String oTableName,String oRowID,int iRevision);
    /**
     * Table-level setting with a single int count and no row id.
     */
    public  int RTSetVersions(String oTableName,int iVersions);
	

    /**
     * Most general form for the mirror function
     *
     * @param  oTargets  A vector TargetName1 TargetLocation1 TargetName2 TargetLocation2 
     * @param  oSource   The name of the cluster location to copy from
     * @param  oUsername Username used to write files
     * @param  oPassword Username used to write files
     * @param  sRoot	   Real file system root directory
     * @param  iRecurse  bit flag is directories are mirrored (1), is sub-directories are mirrored (2), if symbolic links are mirrored (4)
     * @param  iDepth    the number of the directory tree you would like to mirror binary(1) text (2) javascript verity (4)
     * @return  1 if success otherwise errno is set.
     **/
    public  int Mirror(Vector oWriteLocations,String oSource,String oUsername,String oPassword,String sRoot,String sLocation,int iRecurse,boolean bOverWritePub,boolean bUseCaseSource,int iDepth,StringBuffer oIList);


    /**
     * Most general form for the mirror function
     *
     * @param  oTargets  A vector TargetName1 TargetLocation1 TargetName2 TargetLocation2
     * @param  oSource   The name of the cluster location to copy from
     * @param  oUsername Username used to write files
     * @param  oPassword Username used to write files
     * @param  sRoot	   Real file system root directory
     * @param  iRecurse  bit flag is directories are mirrored (1), is sub-directories are mirrored (2), if symbolic links are mirrored (4)
     * @param  iType	   Same thing as iDepth in the old interface for remote writes call.
     * @param  iDepth    the number of the directory tree you would like to mirror binary(1) text (2) javascript verity (4)
     * @return  1 if success otherwise errno is set.
     **/
    public  int Mirror(Vector oWriteLocations,String oSource,String oUsername,String oPassword,String oProtocol,String sRoot,int iRecurse,boolean bWrite,String sType,String sNodeID,String oRootID,String oFlags,boolean bMkDir,int iType,StringBuffer oIList);


    /**
     * Most general form for the mirror function
     *
     * @param  oTargets  A vector TargetName1 TargetLocation1 TargetName2 TargetLocation2
     * @param  oSource   The name of the cluster location to copy from
     * @param  oUsername Username used to write files
     * @param  oPassword Username used to write files
     * @param  sRoot	   Real file system root directory
     * @param  iRecurse  bit flag is directories are mirrored (1), is sub-directories are mirrored (2), if symbolic links are mirrored (4)
     * @param  iType	   Same thing as iDepth in the old interface for remote writes call.
     * @param  iDepth    the number of the directory tree you would like to mirror binary(1) text (2) javascript verity (4)
     * @return  1 if success otherwise errno is set.
     **/
    public  int Mirror(IList oWriteLocations,String oSource,String oUsername,String oPassword,String oProtocol,String sRoot,int iRecurse,boolean bWrite,String sType,String sNodeID,String oRootID,String oFlags,boolean bMkDir,int iType,String sExportList,StringBuffer oIList);


    /**
     * Most general form for the mirror function
     *
     * @param oTargets vector more GetVector("BCoreServer"),GetVector("BRemoteServerName"),GetVector("BRemoteShareName"),GetVector("BProtocol"),GetVector("BDepth")
     * @param iDepth the number of the directory tree you would like to mirror binary(1) text (2) javascript verity (4)
     * @param rDepth the number of child directories you would like to mirror (-1) all, (1) one level deep and so forth
     * @param iFlags a bit mask of the options
     * @return 1 if success otherwise errno is set.
     **/
    public  int Mirror(Vector oTargets,
                       Vector oSrcPaths,
                       String oUsername,
                       String oPassword,
                       String oProtocol,
                       String oLocalRoot,
                       String oFlags,
                       int iRecurse,
                       boolean bWrite,
                       boolean bMoveTree,
                       int iDepth,
                       StringBuffer oIList);



    /**
     * Most general form for the mirror function
     *
     * @param oTargets vector more GetVector("BCoreServer"),GetVector("BRemoteServerName"),GetVector("BRemoteShareName"),GetVector("BProtocol"),GetVector("BDepth")
     * @param iDepth the number of the directory tree you would like to mirror binary(1) text (2) javascript verity (4)
     * @param rDepth the number of child directories you would like to mirror (-1) all, (1) one level deep and so forth
     * @param iFlags a bit mask of the options
     * @return 1 if success otherwise errno is set.
     **/

    public  int Mirror(Vector oTargets,
                       Vector oSrcPaths,
                       String oUsername,
                       String oPassword,
                       String oProtocol,
                       String oLocalRoot,
                       String oFlags,
                       int iRecurse,
                       boolean bWrite,
                       String oBuffer,
                       String oID,
                       String oLinkID,
                       String oPickFile,
                       boolean bUID,
                       int iDepth,
                       StringBuffer oIList);


    /**
     * Aquire a syncronized hash.
     * @param oName       the name of the list or id to look for
     * @param bCreate     boolean create it if you cant find it?
     * @param iKeySize    if we are creating it pick the size
     * @param iTimeout    the timeout value in seconds for each object it < 0, oTimeout is used if > 0 oTimeout is ignored
     * @param bExactMatch true if the table name and ID MUST match.
     * @param bSynced     do we want ot create a synced version of the Hash Table
     * @return the synchronized hash.
     */

     public  ISyncHash GetSynchronizedHash(String oHashTableName,
                                                    boolean bCreate,
                                                    int oTimeout,
                                                    int iKeySize,
                                                    boolean bExactMatch,
                                                    boolean bSynced);

    /**
     * Aquire a syncronized hash.
     * @param oName       the name of the list or id to look for
     * @param bCreate     boolean create it if you cant find it?
     * @param iKeySize    if we are creating it pick the size
     * @param iTimeout    the timeout value in seconds for each object it < 0, oTimeout is used if > 0 oTimeout is ignored
     * @param bExactMatch true if the table name and ID MUST match.
     * @param bSynced     do we want ot create a synced version of the Hash Table
     * @param oInitialKeys the initial key.
     * @return the synchronized hash.
     */

     public  ISyncHash GetSynchronizedHash(String oHashTableName,
                                                    boolean bCreate,
                                                    int oTimeout,
                                                    int iKeySize,
                                                    boolean bExactMatch,
                                                    boolean bSynced,
                                                    Collection oInitialKeys);



    /**
     * Deletes an existing Synchronized Table.
     * This call is not an error if the table does not exist.
     * illegal arg exception could occour.
     * @param oName       the name of the list or id to look for
     */

     public  boolean  DeleteSynchronizedHash(String oName);

    /**
     *  AppEvent()
     *
     */

     public  boolean AppEvent (String sEventName,
                                        String sFlag,
                                        String sParams,
                                        FTValList ftTempVar);

    
     /**
      * Four-String form with no FTValList, unlike the seven-argument EmailEvent below, which also
      * takes from and cc addresses and extra arguments.
      */
     public boolean EmailEvent (String eventName,String oTo,String oSubject, String object);

    /**
     *  EmailEvent(oName,oFrom,oTo,oCc,oSubject,oMessage,oArgs)
     * <p>
     *  This interface is used by the content server.  This basically translates
     *  to the following condition
     *   'DateTime('TargetTime')' 'oOtherColumnName' 'Operator' 'oValue'
     *
     * @param String oName
     * @param String oFrom
     * @param String oTo
     * @param String oCc
     * @param String oSubject
     * @param String oMessage
     * @param FTValList oArgs
     */

    public  boolean EmailEvent (String oName,
                                        String oFrom,
                                        String oTo,
                                        String oCc,
                                        String oSubject,
                                        String oMessage,
                                        FTValList oArgs);
                                        
    /**
     *  DestroyEvent()
     *
     */

    public  boolean DestroyEvent (String oName);


    /**
     *  EnableEvent()
     *
     */

    public  boolean EnableEvent (String oName);


    /**
     *  DisableEvent()
     *
     */

    public  boolean DisableEvent (String oName);


    /**
     *  ReadEvent()
     *
     */

    public  IList ReadEvent(String oEvent,String sKey);


     /**
      * isEmailEvent is a boxed Boolean, so null is a third possible value besides true and false.
      * A primitive boolean argument is autoboxed when passed.
      */
     public IList QueryEvents(String oName,String start,Boolean isEmailEvent,String language);
     

        /**
         * determines if a session exists
         *
         */
        public boolean SessionExists (String oSessionID);


    /**
	 * @param sFilename the name of the jsp file on disk.  Note that
	 * this name is relative to the webroot.
	 * @return a reference ot an IJSPObject referencing the compiled jsp file.
	 */
	public IJSPObject deployJSPFile(String sName, String sFilename,StringBuffer oBuf);

	/**
	 * deploys a jsp file stored in a string.  You must keep track of a name
	 * that will represent the jsp file.
	 * @param sName String name of the jsp file data, suffix with .jsp if you want to
	 * be able to call this file from the URL.
	 * @param sJSPData the data element of the jsp page
	 * @return a reference ot an IJSPObject referencing the compiled jsp file.
    */
    public IJSPObject deployJSPData(String sName, String sJSPData,StringBuffer oBuf);

    /**
    * @return the servlet interface if the engine is hosted in a servlet container.
    */
    public IServlet getIServlet();
    
    /**
     * throw an exception
     */
    public void ThrowException();
    /**
     * Returns a plain boolean with no arguments. It can be tested after output calls such as
     * StreamText or FlushStream, which return void and declare no checked exception.
     */
    public boolean ioErrorThrown();
    
    /**
     * Produces a String id. Its only input is the boolean bToken, so it can differ by at most that
     * one flag.
     */
    public String genID(boolean bToken);
    /**
     * Two URL builders: this one takes an IURLDefinition, and the next takes a Definition plus a
     * request type, which is the same pair of arguments IFTRequest.getURL and IRequest.getURL
     * accept.
     */
    public String getURL(IURLDefinition ud);
    public String getURL(Definition def, String sRequestType);
    /**
     * Same shape as IFTRequest.encode. IRequest.encode takes a fourth boolean, xmlcompat, so a
     * call cannot be forwarded there without choosing that value.
     */
    public String encode(String sValue, Map ht, boolean enc);
    /**
     * Returns void and takes a name and a Map, so the Map argument is the only output channel the
     * signature offers. Pass a Map that accepts writes.
     */
    public void decode(String sName, Map ht);
    /**
     * There are three overloads: no arguments, a directory with an FTValList, or a directory with
     * a pattern String. A null literal as the second argument matches both two-argument forms and
     * fails to compile as ambiguous unless it is cast.
     */
    public String diskFileName();
    public String diskFileName(String sDir, FTValList args);
    public String diskFileName(String sDir, String pattern);
    /**
     * Looks up PageData by name. isCacheable, pageCriteriaKeys and pageURL(name, args) take the
     * same kind of name String.
     */
    public PageData getPageData(String name);
    public boolean isCacheable(String name);
    /**
     * The no-argument form takes nothing that identifies a page, whereas pageURL(name, args) names
     * one explicitly together with an argument list.
     */
    public String pageURL();
    /**
     * Returns an array of key names for the named page, not their values.
     */
    public String[] pageCriteriaKeys(String name);
    public String pageURL(String name, FTValList args);
    /**
     * Separate from DisableCache. Both take no arguments and return void, so neither reports
     * whether anything was actually disabled.
     */
    public void DisableFragmentCache();


    /**
     * The batch context is an untyped Object, so the compiler cannot check that the value given to
     * commit or rollback came from here. Keep the returned reference and pass it to
     * CommitBatchedCommands or RollbackBatchedCommands.
     */
    public Object StartBatchContext();
    /**
     * Returns a boolean and declares no checked exception, so apart from unchecked exceptions a
     * false result is the only failure signal the signature provides.
     */
    public boolean CommitBatchedCommands(Object oContext);
    public boolean RollbackBatchedCommands(Object oContext);
    
    /**
     * Each debug query below takes no argument and returns a boolean. Guarding costly logging
     * with, for example, if (ics.dbDebug()) avoids building the message when the flag is off.
     */
    public boolean  rsCacheDebug();
    public boolean  pgCacheDebug();
    public boolean  pastramiDebug();
    public boolean  xmlDebug();
    public boolean  syncDebug();
    public boolean  eventDebug();
    public boolean  systemDebug();
    public boolean  dbDebug();
    public boolean  sessionDebug();
    public boolean  timeDebug();
    public boolean  systemSession();
    /**
     * The second parameter is typed OutputStream, and ftVarList supplies the remaining arguments
     * as a value list.
     */
    public boolean  BlobServer(FTValList ftVarList,OutputStream sContentType);
    /**
     * Adds an IMIMENotifier ahead of the stream; this is the same type that
     * IFTRequest.registerMIMENotifier takes.
     */
    public boolean  BlobServer(FTValList ftVarList,IMIMENotifier oMimeMessage,OutputStream sContentType);
     
    /**
     * Takes a language and a message key, both Strings. The signature has no argument for values
     * to substitute, so the result is a single String with nothing formatted into it.
     */
    public String getLocaleString(String sLang, String sMsgKey);
	/**
	 * The abstract modifier is implicit on interface methods, so these two declarations behave
	 * exactly like the others.
	 */
	public abstract PastramiEngine getPastramiEngine();
	/**
	 * The engine is chosen by a String name, and a Satellite is returned.
	 */
	public abstract Satellite getSatellite(String engine);

    /**
     * These four attribute methods have the same names and shapes as in IFTRequest and IRequest.
     * Values are held as plain Objects, so callers must cast on read.
     */
    public Object getAttribute(String name);
    public Enumeration getAttributeNames();
    public void removeAttribute(String name);
    public void setAttribute(String name, Object value);
    /**
     * Takes no arguments and declares no checked exception; IFTRequest and IRequest each declare
     * close or similar lifecycle methods of their own.
     */
    public void close();
	/**
	 * Declared with the same signature in IFTRequest and IRequest.
	 */
	public String getNamespace();
    
    /** 
    * @return the authenticated user associated with this request
    * or null if the user has not been authenticated.
    */
    public Principal getUserPrincipal();
    /**
     * @return The native set of Content Server Properties
     */
    public IProperties getIProperties();
}
