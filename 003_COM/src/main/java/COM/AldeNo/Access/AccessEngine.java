/*
 * Manages user accounts, ACLs and privilege checks over a user manager and an ACL manager, and
 * leaves the final privilege decision to subclasses through dohasprivs. getEngine picks the
 * subclass, and the constructor binds both managers. Most operations call grab() on both managers,
 * check the caller with hasprivs, then change data. They report int codes, positive on success and
 * negative for denial or failure, and dump HTML messages to the app. doLogin checks credentials,
 * resolves ACLs and stores the identity in the session or in session variables, which
 * getCurrentUserID later reads back.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.security.common.SecurityBasis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AccessEngine
{
	protected static final Log log = LogFactory.getLog("oracle.wcsites.session");
	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
	protected final ftAppLogic app;
	/**
	 * When false, hasprivs grants every request without looking at tables or ACLs.
	 */
	protected boolean security = true;
	ftUsers sysUsers = null;
	ftACL sysACL = null;
	/**
	 * Success codes for login, addUser/addACL, delUser and modifyUser. Failure paths return
	 * negatives instead, such as -3 for denied privileges and -4 for a failed operation.
	 */
	public static final int loggedin = 1;
	public static final int added = 2;
	public static final int nuked = 3;
	public static final int modified = 4;
	public static final String SiteGod = "SiteGod";
	public static final String xceladmin = "xceladmin";
	/**
	 * Privilege bitmasks: 127 sets seven bits, 63 the low six, and 1 only the lowest bit.
	 * isMutationPrivilege treats bits 2, 4 and 8 as mutating.
	 */
	public static final int SiteGodPrivs = 127;
	public static final String Browser = "Browser";
	public static final int BrowserPrivs = 1;

	private static final String ADMIN_ONLY_ACL = xceladmin;
	/**
	 * Tables that fall back to the admin-only ACL for mutating privileges when they have no ACL of
	 * their own; names are matched case-insensitively.
	 */
	private static final String[] ADMIN_ONLY_WHEN_ACL_MISSING_TABLES = {
			"AssetListener_reg",
			"FlexAssetDef_reg",
			"FW_CSSecurityConfig",
			"AssetStubElementCatalog"
	};

	public static final int ContentEditorPrivs = 63;
	public static final String ElementReader = "ElementReader";
	public static final int ElementReaderPrivs = 1;
	public static final String ElementEditor = "ElementEditor";
	public static final int ElementEditorPrivs = 63;
	public static final String PageReader = "PageReader";
	public static final int PageReaderPrivs = 1;
	public static final String PageEditor = "PageEditor";
	public static final int PageEditorPrivs = 63;
	public static final String UserReader = "UserReader";
	public static final int UserReaderPrivs = 1;
	public static final String UserEditor = "UserEditor";
	public static final int UserEditorPrivs = 63;
	public static final String TableEditor = "TableEditor";
	public static final int TableEditorPrivs = 63;

	private static UserCounter s_Counter = null;

	/**
	 * Subclass hook that makes the privilege decision after hasprivs has resolved the current user
	 * id and ACL string. It is reached only when security is on and the system is secure.
	 */
	abstract boolean dohasprivs(int priv, ftDBTable dbt, String userid, String useracl, boolean bExact);

	/**
	 * Returns a fresh counter with limit -1. count() returns at once for that limit, so no login
	 * is refused for user count.
	 */
	private UserCounter getCounter()
	{
		return new UserCounter(-1);
	}

	public void setSecurity(boolean f)
	{
		this.security = f;
	}

	protected AccessEngine(ftAppLogic app)
	{
		this.app = app;
		sysUsers = ftUsers.getUserManager(app);
		sysACL = ftACL.getACLManager(app);
	}

	public Map validateACL(String acl)
	{
		return sysACL.validateACL(acl);
	}

	/**
	 * Rewrites the masks of the default ACLs, leaving out Browser. It returns true only if every
	 * update succeeded; &= still runs each later call after a failure.
	 */
	public boolean updateDefaultACL()
	{
		boolean res = true;
		res &= sysACL.updateACL("SiteGod", 127);
		res &= sysACL.updateACL("ElementReader", 1);
		res &= sysACL.updateACL("ElementEditor", 63);
		res &= sysACL.updateACL("PageReader", 1);
		res &= sysACL.updateACL("PageEditor", 63);
		res &= sysACL.updateACL("UserReader", 1);
		res &= sysACL.updateACL("UserEditor", 63);
		res &= sysACL.updateACL("TableEditor", 63);
		return res;
	}

	/**
	 * Creates the default ACLs, Browser included, through addACL and therefore under its privilege
	 * check. It is true only when every call returned 2.
	 */
	public boolean addDefaultACLs()
	{
		boolean res = true;
		res &= addACL("Browser", 1) == 2;
		res &= addACL("SiteGod", 127) == 2;
		res &= addACL("ElementReader", 1) == 2;
		res &= addACL("ElementEditor", 63) == 2;
		res &= addACL("PageReader", 1) == 2;
		res &= addACL("PageEditor", 63) == 2;
		res &= addACL("UserReader", 1) == 2;
		res &= addACL("UserEditor", 63) == 2;
		res &= addACL("TableEditor", 63) == 2;
		return res;
	}

	/**
	 * Requires privilege 4 on the ACL table. The name is registered with the user manager before
	 * the ACL table, and a failure at either step gives -4. A message is dumped for any result
	 * other than 2.
	 */
	public int addACL(String acl, int privs)
	{
		int res;

		grab();
		ftACL acltbl = sysACL;

		if (!(hasprivs(4, sysACL)))
			res = -3;
		else if (!(sysUsers.addACL(acl)))
			res = -4;
		else if (!(acltbl.addACL(acl, privs)))
			res = -4;
		else {
			res = 2;
		}

		if (res != 2) {
			app.dump("Can't add acl: " + acl);
		}
		return res;
	}

	/**
	 * Command variants that read username, password and useracl from request parameters; doUserCmd
	 * dispatches to them.
	 */
	int delUser()
	{
		return delUser(this.app.param("username"));
	}

	int modifyUser()
	{
		return modifyUser(this.app.param("username"), this.app.param("password"), this.app.param("useracl"));
	}

	/**
	 * Needs privilege 2 on the users table. Returns -3 when denied, -4 when the flush fails, and
	 * otherwise 1.
	 */
	int flushCache()
	{
		this.grab();
		if (!(this.hasprivs(2, this.sysUsers))) {
			this.app.dump("<br>\nNo access allowed for requested action.");
			return -3;
		}

		if (!(this.sysUsers.flushCache())) {
			return -4;
		}
		this.app.dump("success");

		return 1;
	}

	/**
	 * Needs privilege 8 on the users table. Returns 3 on deletion, -1 with the manager's message
	 * when it refuses, -3 when denied, and -4 if anything throws. Names are HTML-escaped before
	 * being dumped.
	 */
	int delUser(String username)
	{
		try {
			grab();

			if (hasprivs(8, sysUsers)) {
				StringBuffer errMsg = new StringBuffer();
				if (sysUsers.delUser(username, errMsg)) {
					app.dump("<br>Operation Complete<br>Deleted user &nbsp; " + StringEscapeUtils.escapeHtml4(username));

					return 3;
				}
				app.dump(errMsg.toString());

				return -1;
			}

			app.dump("No access allowed for requested action.");
			app.dump("Can't delete user:" + StringEscapeUtils.escapeHtml4(username));

			return -3;
		}
		catch (Exception e) {
		}
		return -4;
	}

	/**
	 * Needs privilege 2. Returns 4, -3 or -4; a null password throws inside the try and so also
	 * ends in -4.
	 */
	public int modifyUser(String username, String password, String useracl)
	{
		try {
			grab();

			if (!(hasprivs(2, this.sysUsers))) {
				this.app.dump("<br>\nCan't modify user:" + StringEscapeUtils.escapeHtml4(username));
				this.app.dump("<br>\nNo access allowed for requested action.");
				return -3;
			}

			if (!(this.sysUsers.modifyUser(username, password.toCharArray(), useracl))) {
				this.app.dump("<br>\nCan't modify user:" + StringEscapeUtils.escapeHtml4(username));
				return -4;
			}
			this.app.dump("<br>Operation Complete<br>Modified user &nbsp; " + StringEscapeUtils.escapeHtml4(username));
			return 4;
		}
		catch (Exception e) {
		}
		return -4;
	}

	/**
	 * Any exception, including one from a null password, counts as a failed check. An encrypted
	 * password is decrypted first, as doLogin does.
	 */
	public boolean checkUser(String user, String pass)
	{
		try
		{
			pass = SecurityBasis.getInstance().decryptAuthpassword(pass);
			if (!(this.sysUsers.checkUser(user, pass.toCharArray())))
				return false;
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean checkPasswordForUser(String user, char[] pass)
	{
		return this.sysUsers.checkPasswordForUser(user, pass);
	}

	/**
	 * Needs privilege 4 on the users table, and the given userid becomes the new user's id.
	 * Returns 2, -3 when denied, or -4 on failure or exception.
	 */
	public int addUser(String username, String password, String useracl, String userid)
	{
		try
		{
			grab();

			if (!(hasprivs(4, sysUsers))) {
				app.dump("<br>\nCan't add user:" + StringEscapeUtils.escapeHtml4(username));
				app.dump("<br>\nNo access allowed for requested action.");

				return -3;
			}

			if (!(sysUsers.addUser(username, password.toCharArray(), useracl, userid))) {
				this.app.dump("<br>\nCan't add user:" + StringEscapeUtils.escapeHtml4(username));
				return -4;
			}

			this.app.dump("<br>Operation Complete<br>Created new user &nbsp; " + StringEscapeUtils.escapeHtml4(username));

			return 2;
		}
		catch (Exception e) {
		}
		return -4;
	}

	/**
	 * A non-empty cs.manageUserAccess value selects ExtendedAccessEngine and is passed to it;
	 * otherwise StandardAccessEngine is used. Every call builds a new engine.
	 */
	public static AccessEngine getEngine(ftAppLogic app)
	{
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String privLogix = kvStore.getValue("cs.manageUserAccess", null).toString();
		AccessEngine engine;
		if (ftUtil.goodString(privLogix))
			engine = new ExtendedAccessEngine(app, privLogix);
		else {
			engine = new StandardAccessEngine(app);
		}
		return engine;
	}

	/**
	 * Calls grab() on both managers; the mutating methods run this before their privilege check.
	 */
	public void grab()
	{
		sysUsers.grab();

		sysACL.grab();
	}

	public boolean hasprivs(int priv, ftDBTable dbt)
	{
		return hasprivs(priv, dbt, true);
	}

	/**
	 * The result starts as true, so it is granted when security is off or the system isn't secure,
	 * in which case only a debug line is logged. Otherwise a null table is denied. Then the
	 * current user's id and ACL go to dohasprivs, and any exception denies with error -100.
	 */
	public boolean hasprivs(int priv, ftDBTable dbt, boolean bExact)
	{
		boolean result = true;
		if (this.security) {
			if (app.systemSecure())
			{
				if (null == dbt) {
					log.error("Exception checking security, table does not exist");
					return false;
				}

				try
				{
					String userid = getCurrentUserID();

					String useracl = _getUserACL(userid);
					result = dohasprivs(priv, dbt, userid, useracl, bExact);
				}
				catch (Exception e) {
					result = false;

					this.app.setError(-100);

					log.error("Exception checking security for table " + dbt.getName(), e);
				}
			}
			else
			{
				log.debug("Unsecured request! table/access: " + dbt.getName() + "/" + priv);
			}

		}

		return result;
	}

	/**
	 * True when priv has any of bits 2, 4 or 8. For example, 1 & 0xE = 0 is not mutating, while 6
	 * & 0xE = 6 is.
	 */
	static boolean isMutationPrivilege(int priv)
	{
		return (priv & 0xE) != 0;
	}

	static boolean isEmptyAcl(Map acl)
	{
		return acl == null || acl.isEmpty();
	}

	/**
	 * Returns xceladmin for a listed table name, compared ignoring case, so flexassetdef_reg also
	 * matches; any other name, or null, gives null.
	 */
	static String getDefaultAclForMissingAclTableName(String tableName)
	{
		if (tableName == null)
			return null;
		for (int i = 0; i < ADMIN_ONLY_WHEN_ACL_MISSING_TABLES.length; i++) {
			if (ADMIN_ONLY_WHEN_ACL_MISSING_TABLES[i].equalsIgnoreCase(tableName))
				return xceladmin;
		}
		return null;
	}

	/**
	 * Turns the admin ACL name into its privilege map, or null when the table isn't listed.
	 */
	private Map getDefaultTableAclForMissingAcl(ftDBTable dbt)
	{
		String defaultAcl = getDefaultAclForMissingAclTableName(dbt.getName());
		if (defaultAcl != null) {
			return this.sysACL.validateACL(defaultAcl);
		}

		return null;
	}

	public final boolean verifyLogin(String name, String id)
	{
		return this.sysUsers.verifyLogin(name, id);
	}

	public final int doLogin(String name, String pass, boolean say)
	{
		return doLogin(name, pass, this.app.getSessionTimeout(), say);
	}

	/**
	 * Decrypts an encrypted password first. Both managers must grab, otherwise the thrown
	 * exception leads to -100. A known user gets currentUser, currentACL, username and the
	 * encrypted password in the session, except that the default reader's password clears any
	 * stored one instead. Returns 1 on success, -2 for unknown credentials and -8 when the counter
	 * refuses.
	 */
	public final int doLogin(String name, String inpass, int iTimeout, boolean say)
	{
		int result = 0;
		String pass = inpass;

		SecurityBasis basis = SecurityBasis.getInstance();
		if (pass != null && basis.getSecurityCrypto().isEncrypted(pass))
			pass = basis.decryptAuthpassword(pass);
		try
		{
			if ((sysUsers.grab()) && (sysACL.grab()))
			{
				StringBuffer realname = new StringBuffer();
				// getUserID fills realname when one is known, and it then replaces the login name
				// in the session and messages.
				String userid = this.sysUsers.getUserID(name, pass.toCharArray(), realname);
				if (ftUtil.goodString(userid))
				{
					Map sv = new HashMap();
					sv.put("currentUser", userid);
					if (!("SomeReader".equals(pass)))
						sv.put("currentUserPassword", Utilities.encryptString(pass));
					else {
						this.app.killSV("currentUserPassword");
					}

					String useracl = ftUtil.safeString(this.sysUsers.getACL(userid));
					Map validACLs = null;
					// Only ACLs that validateACL accepts are kept and joined back into a list; an
					// empty or invalid ACL falls back to Browser.
					if (!(ftUtil.emptyString(useracl)))
						validACLs = this.sysACL.validateACL(useracl);

					if (null != validACLs)
						useracl = ftUtil.argNamesFromList(validACLs);
					else {
						useracl = "Browser";
					}
					sv.put("currentACL", useracl);
					if (realname.length() > 0) {
						name = realname.toString();
					}
					sv.put("username", name);

					// On a secure system, Browser-only users are not counted; on an unsecured one,
					// every login is.
					boolean countUser = this.app.systemSecure() ? !("Browser".equals(useracl)) : true;
					if (countUser)
						getCounter().count(userid);
					// With server sessions, a new session with the timeout holds the values and
					// session state is reloaded. Without them, each value becomes a session
					// variable.
					if (this.app.systemSession())
					{
						newSession(sv, iTimeout);
						this.app.reloadSS();
					}
					else
					{
						Iterator it = sv.keySet().iterator();
						while (it.hasNext()) {
							String sKey = (String)it.next();
							this.app.setSV(sKey, (String)sv.get(sKey));
						}
					}

					if (say) {
						this.app.dump(new StringBuilder().append("Welcome ").append(StringEscapeUtils.escapeHtml4(name)).append("<br>\n").append("Username/password validated.").toString());
					}

					log_auth.debug(new StringBuilder().append("Logged in user ").append(name).append(" with ACLs ").append(useracl).append(" and timeout ").append(iTimeout).toString());

					result = 1;
				}
				else {
					if (say) {
						this.app.dump(new StringBuilder().append("Unknown  username/password. ").append(StringEscapeUtils.escapeHtml4(name)).toString());
					}

					result = -2;
				}
			}
			else {
				throw new Exception("Can't find user table.");
			}
		}
		catch (UserCounterException uce) {
			log_auth.error(uce.getMessage(), uce);
			this.app.setError(-8);

			result = -8;
		}
		catch (Exception e) {
			log_auth.error(new StringBuilder().append("Exception in login attempt for ").append(name).toString(), e);
			this.app.setError(-100);

			result = -100;
		}

		return result;
	}

	/**
	 * In session mode, reads currentUser from the session. It returns null with error -5 when that
	 * is absent, and null when the user manager rejects the id. Otherwise it uses the ssparam,
	 * falling back to id 2, the default reader's id from addDefaultUsers.
	 */
	private final String getCurrentUserID()
	{
		String userid;
		if (this.app.systemSession())
		{
			userid = (String)this.app.iRequestObject.getSessionAttribute("currentUser");
			if (null == userid)
			{
				this.app.dump("No active login session found.");
				this.app.setError(-5);
				log.debug(new StringBuilder().append("Could not find a current session for ").append(this.app.alias()).toString());
			}
			else if (!(this.sysUsers.checkUserID(userid)))
			{
				userid = null;
			}
		}
		else
		{
			userid = this.app.ssparam("currentUser");
			if (null == userid)
				userid = "2";
		}
		return userid;
	}

	public String getCurrentUserACL()
	{
		return _getUserACL(getCurrentUserID());
	}

	/**
	 * Also stores the ACL as the currentACL session variable, so every privilege check refreshes
	 * it.
	 */
	public String _getUserACL(String sUserId)
	{
		String acl = this.sysUsers.getACL(sUserId);
		this.app.setSV("currentACL", acl);

		return acl;
	}

	public boolean checkPrivs(int checkpriv, String checkacl)
	{
		return checkPrivs(checkpriv, checkacl, true);
	}

	/**
	 * Always passes on an unsecured system. Otherwise it compares the current user's validated
	 * ACLs with the given ACL string through ftACL.hasPrivs. An invalid user ACL sets error -3,
	 * and any exception returns false.
	 */
	public boolean checkPrivs(int checkpriv, String checkacl, boolean bExact)
	{
		try
		{
			if (!(this.app.systemSecure())) {
				return true;
			}

			ftACL acl = this.sysACL;
			String useracl = getCurrentUserACL();
			Map userprivs = acl.validateACL(useracl);
			if (userprivs == null) {
				this.app.setError(-3);
				return false;
			}

			Map suppliedprivs = acl.validateACL(checkacl);
			boolean privs = acl.hasPrivs(suppliedprivs, userprivs, checkpriv, bExact);

			return privs;
		}
		catch (Exception e) {
		}
		return false;
	}

	public boolean memberOf(String sACLName)
	{
		ftACL acl = this.sysACL;

		Map userprivs = acl.validateACL(getCurrentUserACL());
		Map suppliedprivs = acl.validateACL(sACLName);

		return acl.hasMatch(userprivs, suppliedprivs);
	}

	/**
	 * Validates the user's ACL string, giving -3 if invalid and -100 on exception, then tests it
	 * against the table's ACL. For example, FW_CSSecurityConfig with no ACL and priv 4 is checked
	 * against the xceladmin map. With priv 1, or for an unlisted table, the empty ACL reaches
	 * hasPrivs unchanged. A denial sets -3.
	 */
	protected boolean checkPrivs(int priv, ftDBTable dbt, String userid, String useracl, boolean bExact)
	{
		ftACL acl;
		Map userprivs;
		try
		{
			acl = this.sysACL;

			userprivs = acl.validateACL(useracl);
			if (userprivs == null) {
				this.app.setError(-3);
				return false;
			}
		}
		catch (Exception e) {
			this.app.dump("Error in login session or system error.");
			this.app.setError(-100);
			return false;
		}

		Map tableprivs = dbt.getACL();

		// Mutations on certain system tables are restricted to admins when the table has no ACL
		if (isEmptyAcl(tableprivs)) {
			Map defaultAcl = (isMutationPrivilege(priv)) ? getDefaultTableAclForMissingAcl(dbt) : null;

			if (!(isEmptyAcl(defaultAcl))) {
				tableprivs = defaultAcl;
				log.warn(new StringBuilder().append("Warning: catalog does not have ACL information :").append(dbt.getName()).append("; applying admin-only default for mutating privilege ").append(priv).toString());
			}
			else {
				log.debug(new StringBuilder().append("Warning: catalog does not have ACL information :").append(dbt.getName()).toString());
			}
		}

		boolean privs = acl.hasPrivs(tableprivs, userprivs, priv, bExact);
		if (!(privs)) {
			this.app.setError(-3);
		}
		return privs;
	}

	/**
	 * An empty useracl defaults to Browser, and the new user gets a generated id.
	 */
	int addUser()
	{
		String acl = this.app.param("useracl");
		if (!(ftUtil.goodString(acl)))
			acl = "Browser";
		return addUser(this.app.param("username"), this.app.param("password"), acl, this.app.genID());
	}

	/**
	 * Unknown commands return -4 with no privilege check and no output.
	 */
	public int doUserCmd(String op)
	{
		int res;
		if (op.equals("addUser"))
		{
			res = addUser();
		}
		else if (op.equals("delUser"))
		{
			res = delUser();
		}
		else if (op.equals("modifyUser"))
		{
			res = modifyUser();
		}
		else if (op.equals("flushDirectoryCache"))
		{
			res = flushCache();
		}
		else
			res = -4;

		return res;
	}

	/**
	 * Comma-separated names of every default ACL; the system user is given all of them.
	 */
	public String allACLs()
	{
		String comma = ",";

		return "SiteGod" + comma + "Browser" + comma + "ElementReader" + comma + "ElementEditor" + comma + "PageReader" + comma + "PageEditor" + comma + "UserReader" + comma + "UserEditor" + comma + "TableEditor";
	}

	/**
	 * Creates user 1 with all ACLs and user 2, the default reader, with Browser. Returns false if
	 * either add doesn't return 2. Both go through addUser's privilege check.
	 */
	public boolean addDefaultUsers()
	{
		boolean res = true;
		if (addUser("ContentServer", "AldeNo", allACLs(), "1") != 2)
			res = false;
		if (addUser("DefaultReader", "SomeReader", "Browser", "2") != 2) {
			res = false;
		}
		return res;
	}

	/**
	 * Same as addDefaultUsers, but user 1 gets the caller's name and password.
	 */
	public boolean addSystemUser(String username, String password)
	{
		boolean res = true;

		if (addUser(username, password, allACLs(), "1") != 2)
			res = false;
		if (addUser("DefaultReader", "SomeReader", "Browser", "2") != 2) {
			res = false;
		}
		return res;
	}

	/**
	 * Gets a server session, sets its inactivity timeout and copies in every value. Returns false
	 * when getSession(true) reports failure.
	 */
	private final boolean newSession(Map sv, int iTimeout)
	{
		boolean result = false;

		if (this.app.iRequestObject.getSession(true)) {
			this.app.iRequestObject.setSessionMaxInactiveInterval(iTimeout);

			Iterator iterator = sv.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				String key = (String)entry.getKey();
				this.app.iRequestObject.setSessionAttribute(key, entry.getValue());
			}

			result = true;
		}

		return result;
	}

	/**
	 * Destroys both managers and ignores any exception.
	 */
	public void Release()
	{
		try
		{
			if (sysACL != null)
				sysACL.destroy();
			if (sysUsers != null)
				sysUsers.destroy();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Records distinct user ids in a map shared by all instances and throws once the limit is
	 * passed; a limit of -1 turns counting off.
	 */
	private static class UserCounter
	{
		private static final HashMap s_hUserIDs = new HashMap();
		private int m_nMaxUsers;

		private UserCounter(int nMax)
		{
			this.m_nMaxUsers = nMax;
		}

		void count(String id) throws AccessEngine.UserCounterException
		{
			if (this.m_nMaxUsers == -1) {
				return;
			}
			// Only ids not yet in the map take the lock. The test is size > max, so with max 2 the
			// ids a, b and c are admitted at sizes 0, 1 and 2, and d is refused at size 3.
			if (!(s_hUserIDs.containsKey(id))) {
				synchronized (s_hUserIDs)
				{
					if (s_hUserIDs.keySet().size() > this.m_nMaxUsers) {
						throw new AccessEngine.UserCounterException(this.m_nMaxUsers);
					}
					s_hUserIDs.put(id, id);
				}
			}
		}
	}

	/**
	 * Carries the limit for the message; doLogin turns it into error -8.
	 */
	private static class UserCounterException extends Exception
	{
		private int m_nMaxCount;

		public UserCounterException(int nMax)
		{
			this.m_nMaxCount = nMax;
		}

		public int getMaxCount() {
			return this.m_nMaxCount;
		}

		public String getMessage()
		{
			return new StringBuilder().append("Maximum number of users exceeded: ").append(this.m_nMaxCount).toString();
		}
	}
}
