/*
 * Abstract base for the SystemUsers table, which holds one row per user with username, password,
 * acl and id columns. It defines those columns for table creation and checks their sizes on
 * upgrade, and when saved rows are copied back it remaps reserved and non-numeric ids. Any value
 * for the password column is encrypted in validateParam before it is stored. Login, lookup and
 * user maintenance are left abstract; getUserManager returns ExtendedUsers when the cs.manageUser
 * property is set and StandardUsers otherwise. Only a password-only update of the session's own
 * user row passes allowUpdateRow.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Security.Context.SitesSecurity;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ftUsers extends ftDBTable {
  /**
   * Session logger, used here for the id conversion messages written while rows are copied back.
   */
  protected static Log log = LogFactory.getLog("oracle.wcsites.session");
  /**
   * Security-context logger, used for the failures caught in both encrypt methods.
   */
  protected static Log logger = LogFactory.getLog("oracle.wcsites.security.context");

  protected static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");

  /**
   * Static, so every instance and subclass shares it: the column size check in updateDB runs at
   * most once per loaded class, whichever instance calls it first.
   */
  private static boolean updatedDB = false;

  /**
   * Ids from older tables that recreaterows maps onto the reserved ids 1 and 2. Both are longer
   * than any long value, so Long.valueOf would reject them; they must be matched before the
   * numeric check.
   */
  private static final String m_sOldSiteGodUserID = "999900000000000000001";
  private static final String m_sOldSiteReaderUserID = "999900000000000000002";
  /**
   * Cache name this table reports through getLinkedCaches.
   */
  static final String userhashKey = "users->users";
  /**
   * Width of the password column in createTable, and also the length limit in the short format of
   * encrypt.
   */
  protected static final int  passwordLength = 256;
  
  private static final int shortpasswordLength = 256;
  private static final int longpasswordLength = 256;

  /**
   * Prepended to long-format encrypted passwords, and counted toward the length limit.
   */
  protected static final String mLongPasswordPrefix = "LRP";

  /**
   * Returns the id for a user name and password and writes any failure reason into error;
   * checkUser counts any non-blank result as a successful login.
   */
  abstract String getUserID(String user, char[] password, StringBuffer error);

  
  abstract boolean checkPasswordForUser(String user, char[] password);

  
  abstract void logout(String user);

  
  /**
   * A null result means the user is unknown; checkUserID relies on this.
   */
  protected abstract String getACL(String userid);

  
  protected abstract boolean delUser(String userid, StringBuffer errcode);

  
  abstract boolean addUser(String user, char[] password, String acl, String id);

  
  abstract boolean modifyUser(String user, char[] password, String acl);

  
  /**
   * The base table has nothing of its own to flush and always reports success.
   */
  public boolean flushCache() {return true;}

  
  abstract boolean addACL(String acl);

  
  @Override
  public void getLinkedCaches(List caches)
  {
    // Appends this table's single linked cache name to the list the caller passes in.
    caches.add(userhashKey);
  }


  /**
   * Returns false. \inherit
   *
   * @return  false
   */
  @Override
  protected boolean seedir() {return false;}

  
  @Override
  public boolean systemt ()
  {
    return true;
  }
  
  /**
   * Returns the name of the users "username" column in the database. \static
   *
   * @return username column name
   */
  public static final String username() {return "username";}

  /**
   * Returns the name of the users "password" column in the database. \static
   *
   * @return password column name
   */
  public static final String password() {return "password";}

  /**
   * Returns the name of the users "acl" column in the database. \static
   *
   * @return acl column name
   */
  public static final String acl() {return "acl";}

  /**
   * Returns the name of the users "id" column in the database. \static
   *
   * @return id column name
   */
  public static final String id() {return "id";}


  /**
   * Returns the primary key for this table. \inherit
   *
   * @return username primary key for this table
   */
  @Override
  public String getKey()  {return username();}


  /**
   * Returns the correct ftUsers implimentation.  If the property
   * \<i>cs.manageUser\</i> is not set, then \<i>this\</i> table will handle
   * login requests and maintain the users table in the database.  Otherwise,
   * the user manager named by that property will be delegated all
   * login requests. \static
   *
   * @param app  the application manager
   *
   * @return ftUsers specific implementation
   */
  public static ftUsers getUserManager(ftAppLogic app)
  {
    // The property value is passed to ExtendedUsers as the manager to delegate to; if
    // ftUtil.goodString rejects it, for instance when the property is absent, the table manages
    // users itself.
    String logic = app.getProperty("cs.manageUser");
    if (ftUtil.goodString(logic))
      return new ExtendedUsers(app, logic);
    else
      return new StandardUsers(app);
  }


  /**
   * The users table requires updating if any of the username, password or
   * acl columns is smaller than required.  The check is done only once.
   *
   * @return  true if the recreate() function was called and succeeded; else false
   */
  @Override
  public boolean updateDB()
  {
    boolean result = false;
    if (!updatedDB)
    {
      // Minimum widths: 64 for username, 256 for password, and whatever app.intVarChar255()
      // reports for acl. For example, a username column of 32 makes bBad true, and the table is
      // recreated.
      boolean bBad = getColSize(username()) < 64;
      bBad |= getColSize(password()) < 256;
      bBad |= getColSize(acl()) < app.intVarChar255();

      if (bBad)
        result = recreate();
      // Set whether or not recreate succeeded, so a failed recreate is never retried by later
      // calls.
      updatedDB = true;
    }
    return result;
  }

  /**
   * Returns whether the user has logged in to the attached user manager. \inherit
   *
   * @param username  the user name
   * @param id    the user id
   *
   * @return  true if the user's id has been seen by the attached user mananger
   *	  since it's last reboot; else false.
   */
  public boolean verifyLogin(String username, String id) {return true;}


  /**
   * Returns the users available in the database. \inherit
   *
   * @param rs the result set returned from the database
   *
   * @return the users available in the database.
   */
  @Override
  protected FResultSet graboldrows(IDBResult rs)
  {
    // Wraps the old table's rows in an FResultSet bound to this table, which recreaterows then
    // walks.
    FResultSet frs = new FResultSet(app, rs, true, -1, this);
    return frs;
  }


  /**
   * Re-adds the saved user rows to the table, converting reserved and
   * non-numeric user ids on the way. \inherit
   *
   * @param frs the saved rows
   * @param tname  the table name
   * @param tnamesave  the saved table name
   */
  @Override
  protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception
  {
    // With no saved rows there is nothing to copy back.
    if (frs != null)
    {
      String  sId; //new id
      String  sUser; //name
      String  sPassword; //pwd
      String  sAcl; //acl
      String oldID;
      // Rows are numbered from 1, and a setRow failure aborts the whole copy with an exception.
      final int  mrows = frs.getRowCount();

      for (int rcur = 1; rcur <= mrows; ++rcur)
      {
        if (!frs.setRow(rcur))
          throw new Exception("Attempt to move to unknown row (" + rcur + ") " + tname);

        // Each row is staged with tablePrepare, filled, and then committed by tableAddRow.
        if (!tablePrepare())
          throw new Exception("Error attempting addrow " + tname);

        sId         = frs.getStringValue(id());
        sUser       = frs.getStringValue(username());
        sPassword   = frs.getStringValue(password());
        sAcl        = frs.getStringValue(acl());

        // The order of these checks matters. Ids 1 and 2 are first taken from any user not named
        // ContentServer or DefaultReader and given a fresh genID; only then are the two old long
        // ids mapped onto 2 and 1. For example, a row with id 2 for user bob gets a new id, and
        // the row with 999900000000000000002 is written with id 2.
        if ("2".equals(sId) && !("DefaultReader".equals(sUser)))
        {
          sId = app.genID();
          log.info("Conversion of reserved user id 2 to " + sId + " during upgrade of table " + getName());
        }
        else if ("1".equals(sId) && !("ContentServer".equals(sUser)))
        {
          sId = app.genID();
          log.info("Conversion of reserved user id 1 to " + sId + " during upgrade of table " + getName());
        }
        else if (m_sOldSiteReaderUserID.equals(sId))
        {
          sId = "2";
          log.info("Conversion of site reader user id "+m_sOldSiteReaderUserID+" to " + sId + " during upgrade of table " + getName());
        }
        else if (m_sOldSiteGodUserID.equals(sId))
        {
          sId = "1";
          log.info("Conversion of site god user id "+m_sOldSiteGodUserID+" to " + sId + " during upgrade of table " + getName());
        }
        else
        {
          // non-numeric ids get a newly generated one
          try
          {
            // Used only as a parse check. Any id that is not a long, such as abc or a number
            // outside the long range, is replaced with a generated one.
            Long.valueOf(sId);
          }
          catch (Exception exception)
          {
            oldID = sId;
            sId = app.genID();
            log.info("Conversion of user id " + oldID + " to " + sId + " during upgrade of table " + getName());
          }
        }

        // The id column is written as a long, so every branch above must leave sId numeric.
        tableSetLong(id(), sId);
        tableSetText(username(), sUser);
        tableSetText(password(), sPassword);
        tableSetText(acl(), sAcl);

        // A row that fails to add is logged and skipped, and the loop continues with the next row.
        if (!tableAddRow(null))
          log.error("Error converting user " + sUser + " with id " + sId + " in table " + getName());
      }
    }
  }


  /**
   * Adds the column and table definitions of the users table to the list. \inherit
   *
   * @param oList  the list of definitions
   * @return  true unless super.createTable() returns false
   */
  @Override
  public final boolean createTable (List oList)
  {
    // username
    oList.add (new ColumnDefinition (
        app,
        username(),
        12,
        new Integer (64),
        null,
        new ColumnConstraint (app, 4)));

    // password
    oList.add (new ColumnDefinition (
        app,
        password(),
        12,
        new Integer (passwordLength),
        null,
        new ColumnConstraint (app, 2)));

    // acl
    oList.add (new ColumnDefinition (
        app,
        acl(),
        12,
        new Integer (255),
        null,
        new ColumnConstraint (app, 1)));

    // id
    oList.add (new ColumnDefinition (
        app,
        id(),
        -5,
        null,
        null,
        new ColumnConstraint (app, 2)));

    // table constraint on id
    oList.add (new TableConstraintDefinition (app, 2, id()));

    // The column definitions are appended first so the superclass builds the table from the full
    // list.
    return super.createTable (oList);

  }


  protected ftUsers(ftAppLogic app)
  {
    // Every instance maps to the SystemUsers table, and the four column names are registered
    // before any row is read or written.
    super(app, "SystemUsers");
    addColName(username(),-1);
    addColName(password(),-1);
    addColName(id(),      -1);
    addColName(acl(),     -1);
  }


  /**
   * Overrides ftDBTable.validateParam() to encrypt password strings when they
   * are inserted into the database. \inherit
   *
   * @param piColumn the column number
   * @param pz the column name
   * @param zValue the value
   * @param dataType the column data type
   *
   * @throws java.lang.Exception if super.validateParam() fails
   * @return  the encrypted password
   */
  @Override
  protected String validateParam(int piColumn, String pz, String zValue, int dataType) throws Exception
  {
    String zReturn = null;

    // Only the password column is handled here; every other column goes through the superclass
    // checks unchanged.
    if (password().equals(pz))
    {
      // For this data type the stored password is the empty string, and the given value is not
      // encrypted.
      if (dataType == 5)
      {
        zReturn = "";
      }
      else
      {
        // Instantiate the crypto and encrypt the password:
        zReturn = encrypt(zValue);
      }
    }
    else
      zReturn = super.validateParam(piColumn, pz, zValue, dataType);
 
    // Can be null when encrypt fails.
    return zReturn;
  }


  /**
   * Encrypts the user's password. \inherit
   *
   * @param password the user's clear text password
   * @return  the encrypted password
   */
  protected String encrypt(String password)
  {
    String result = null;

    try
    {
      password = ftUtil.safeString(password);
      // Encryption is delegated to the SitesSecurity context. Any exception is logged and null is
      // returned, so the caller stores or compares a null password.
      char[] value = SitesSecurity.Context().encryptPassword(password.toCharArray());
      result = String.valueOf(value);
    }
    catch (Exception exception)
    {
      logger.error("Exception getting SHA hash for password",exception);
    }
    return result;
  }


  /**
   * Encrypts the user's password. \inherit
   *
   * @param password the user's clear text password
   * @param bLongFormat true for the long format, false for short
   * @return  the encrypted password
   */
  protected String encrypt(String password, boolean bLongFormat)
  {
    String p;
    try
    {
      // The input is trimmed first, so leading and trailing spaces never reach the ciphertext. A
      // null password throws here, and the catch below returns null.
      p = ftCrypto.encrypt(password.trim());
      if (bLongFormat)
      {
        p = mLongPasswordPrefix+p;
        // Trace: a 300-character ciphertext becomes 303 characters with LRP in front, which
        // exceeds 256, so only the first 255 characters are kept.
        if (p.length() > longpasswordLength)
          p = p.substring(0,longpasswordLength-1);

      }
      else
     { 
        // All three lengths are 256, so the two nested checks act as one: a ciphertext over 256
        // characters is cut to its first 255.
        if (p.length() > shortpasswordLength)
          if (p.length() > passwordLength)
            p = p.substring(0,passwordLength-1);
      }
    }
    catch (Exception ex)
    {
      logger.error("Exception encrypting the password");
      logger.error(ex);

      p=null;
    }

    return p;
  }


  /**
   * Returns whether a given user was found in the database. \inherit
   *
   * @param userid  the user id
   * @return  true if the user was found in the database; else false
   */
  public boolean checkUserID(String userid)
  {
    // A user id exists exactly when getACL returns a non-null acl for it.
    String acl = getACL(userid);
    return (acl != null);
  }


  /**
   * does the row require the primary key to be automatically generated by sites. \inherit
   *
   * @return  the boolean
   */
  @Override
  public boolean autoKey() {return true;}


  /**
   * Allows the the caller to update the password it it's been changed
   * and only the password has been changed. \inherit
   *
   * @param val		the values to be updated
   *
   * @return boolean  true if ok to update; else false
   */
  @Override
  public boolean allowUpdateRow(FTValList val)
  {
    // Self-modification is allowed only when the app's selfModify set includes the password
    // column; otherwise every update request is refused.
    if (app.selfModify().contains(password()))
    {
      // The request must carry a password and neither an acl nor a username. For example,
      // {password, id=42} passes on to the id check, but {password, acl, id=42} is refused.
      if (val.getValString(password()) != null && val.getValString(acl()) == null && val.getValString(username()) == null)
      {
        String id = val == null ? app.param(id()) : val.getValString(id());
        String sessionid = app.ssparam("currentUser");

        // The row's id must equal the currentUser session value, so users can change only their
        // own password. With id 42 and currentUser 42 the result is true; with currentUser 7 it is
        // false.
        return (id != null && sessionid != null && id.equals(sessionid));
      }
    }
    return false;
  }

  /**
   * Returns whether the user name and password yield a user id.
   */
  protected boolean checkUser (String user, char[] pass)
  {
    // The error text is discarded, and only whether the returned id is blank decides the result.
    String userId = getUserID (user, pass, new StringBuffer (""));

    if (ftUtil.goodString (userId))
      return true;
    else
      return false;
  }
}
