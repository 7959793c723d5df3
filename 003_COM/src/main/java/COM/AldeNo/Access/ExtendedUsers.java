/*
 * Hands user login, ACL lookup, login checks and user/ACL maintenance to an external plug-in named
 * by the logic string, which runs through app.runJavaSeed. Every operation goes through
 * newrequest. It builds fresh logicIn and logicOut lists, fills them from the request and the
 * command's arguments, and leaves the plug-in's output in the logicOut field for the caller to
 * read. Login-style calls also copy that output into the app's variables, and getUserID then
 * resets userId, aclList and results with _cleanupID. ACL strings are cached per user id in a
 * static LinkedCache shared by all instances, and successful add, modify and delete calls
 * invalidate it through killCacheHash.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

class ExtendedUsers extends ftUsers {

	String userLogix = null;

	String userSystem;

	boolean bOK;

	FTValList logicIn;

	FTValList logicOut;

	/**
	 * Both cache settings are static, so every constructor can overwrite the size and timeout seen
	 * by all instances; they take effect only when _initUserCache first creates the cache region.
	 */
	static int userCacheSize = 1000;

	static int userCacheTimeout = 1200;

	static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
	
	/**
	 * Shared across all instances and created lazily by _initUserCache; it stays null while
	 * LinkedCacheProvider is inactive, and then every getACL call goes to the plug-in.
	 */
	static LinkedCache userCache = null;

	protected ExtendedUsers(ftAppLogic app, String logic) {
		super(app);
		userLogix = logic;
		// bOK records whether a non-empty logic name was given; getUserID returns null at once
		// when it is false.
		bOK = ftUtil.goodString(logic);
		userSystem = ftUtil.safeString(app.getProperty("cs.manageUserSystem"));
		// A value that Integer.parseInt rejects throws into the empty catch and leaves the
		// previous static value; a bad size also skips reading the timeout.
		try {
			if (null != app.GetProperty("cs.manageUserCacheSize"))
				userCacheSize = Integer.parseInt(app.GetProperty("cs.manageUserCacheSize"));

			if (null != app.GetProperty("cs.manageUserCacheTimeout"))
				userCacheTimeout = Integer.parseInt(app.GetProperty("cs.manageUserCacheTimeout"));
		} catch (Exception e) {
		}
	}

	private void _initUserCache() {
		if (rsCacheOverLinkedCache) {
			if(userCache == null){
				// Any region already registered under this name is dropped first, so the new one
				// is built with the current userCacheSize and userCacheTimeout.
				LinkedCacheProvider.INSTANCE.removeCache("users->users");
				CacheRegionConfig config = new CacheRegionConfigImpl(userCacheSize,false,userCacheTimeout,userCacheTimeout );
				userCache = LinkedCacheProvider.INSTANCE.createIfAbsent("users->users", config);	
			}
		} 
	}

	/**
	 * The answer is read back from the app's "results" parameter, which newrequest seeded from the
	 * plug-in output, not from newrequest's own return value.
	 */
	boolean checkPasswordForUser(String user, char[] pass) {
		newrequest("login", user, String.valueOf(pass), null, null);

		return "true".equals(app.param("results"));
	}  
	
	/**
	 * Runs after a seeding newrequest call: userId, aclList and results are set back to what
	 * app.param reports for them, or removed when it reports null, so the plug-in's output does
	 * not linger as app variables.
	 */
	private void _cleanupID() {
		String oldid = app.param("userId");
		String oldacl = app.param("aclList");
		String oldresults = app.param("results");

		if (oldid != null)
			app.addNewVariable("userId", oldid);
		else
			app.nukeVariable("userId");

		if (oldacl != null)
			app.addNewVariable("aclList", oldacl);
		else
			app.nukeVariable("aclList");

		if (oldresults != null)
			app.addNewVariable("results", oldresults);
		else
			app.nukeVariable("results");
	}

	public String getUserID(String user, char[] pass, StringBuffer bf) {
		if (bOK) {
			try {
				syncKillHash("users->users");

				// Anonymous credentials never reach the plug-in; the fixed anonymous id is
				// returned instead.
				if (ValidateLogin.isAnonymousLogin(user, String.valueOf(pass))) {
					// setup anonymous login
					_cleanupID();
					return ValidateLogin.getAnonymousID();
				}

				// ask the plug-in to verify the user login
				if (newrequest("login", user, String.valueOf(pass), null, null)) {
					String id = logicOut.getValString("userId");
					logicOut.getValString("aclList");
					String results = logicOut.getValString("results");
					_cleanupID();
					// A login counts only when the plug-in returns results equal to "true" and a
					// non-empty userId; anything else falls through to the error log and null.
					if (!(ftUtil.goodString(results) && "true".equals(results))
							|| !ftUtil.goodString(id)) {
						// not authenticated, so don't process further... fall
						// out of method and return null
					} else {
						//one assumes a valid login
						String u = logicOut.getValString("username");
						// When the plug-in reports a username, it replaces the caller's buffer
						// contents; otherwise bf is left untouched.
						if (ftUtil.goodString(u)) {
							bf.setLength(0);
							bf.append(u);
						}
						return id;
					}
				}
			} catch (Exception exception) {
				log_auth.error("Exception getting user id for user " + user, exception);
			}
			// if we got here, there is a problem
			log_auth.error("Error in evaluation;" + userLogix);
			return null;
		}
		return null;
	}

	protected String getACL(String userid) {
		try 
		{
			// Anonymous ids get only the Browser ACL, with no cache or plug-in lookup.
			if (ValidateLogin.isAnonymousID(userid)) 
			{
				// any user must have "Browser" acl, anonymous included
				return "Browser";
			}
			
			syncKillHash("users->users");
			// check cache
			_initUserCache();
			
			String acl = null;

			// userCache is null when caching is off, so the lookup is skipped and acl stays null.
			if(userCache != null)
			acl = (String) userCache.get(userid);
			
			if (acl != null) 
			{
				log_auth.debug("[" + userid + "] from cache: ACLs=" + acl);
				return acl;
			}
			
			// not in cache, call logic user exit
			if (newrequest("refreshACL", null, null, null, userid, false)) 
			{
				acl = logicOut.getValString("aclList");
				String results = logicOut.getValString("results");
	
				if (!(ftUtil.goodString(results) && "true".equals(results))) 
				{
					// not authenticated, so don't process further... fall out of
					// method and return null
				} else {
					//one assumes a valid login
					if (null != acl) {
						// Browser is appended unless the list already contains that text anywhere:
						// "Editor" becomes "Editor,Browser" and "" becomes "Browser"; a null
						// aclList stays null.
						if (acl.indexOf("Browser") == -1) {
							// any user must have "Browser" acl, stick it on the end
							if (acl.length() > 0)
								acl = acl + "," + "Browser";
							else
								acl = "Browser";
						}
					}
	
					log_auth.debug("[" + userid + "] from external plug-in: ACLs=" + acl);
		
					// add the acl to the cache
					if (userCache != null) userCache.put(userid, acl);
	
					return acl;
				}
			}
		} catch (Exception exception) {
			log_auth.error("Exception getting acl for user " + userid, exception);
		}
		// if we got here, there is a problem
		log_auth.error("Unable to find ACL in external plug-in");
		return null;
	}

	/**
	 * Asks the plug-in whether the name and id belong together; only a results value of exactly
	 * "true" counts, and any failure or exception yields false.
	 */
	public boolean verifyLogin(String username, String id) {
		boolean verified = false;
		log_auth.debug("Verifying login from external plug-in");

		try {
			if (newrequest("verify", username, null, null, id, false)) {
				verified = "true".equals(logicOut.getValString("results"));
				//one assumes verified
			}
		} catch (Exception exception) {
			log_auth.error("Exception verifying login for user " + id, exception);
		}

		return verified;
	}

	/**
	 * The plug-in's "Reason" text is appended to msg whether or not the delete succeeded, while
	 * the ACL cache is cleared only on success.
	 */
	protected boolean delUser(String user, StringBuffer msg) {
		// call logic users, maybe log off removing from cache or something
		boolean bRes = false;
		try {
			bRes = this.newrequest("delUser", user, null, null, null);
			if (bRes) {
				killCacheHash();
			}
			log_auth.debug("External modify user result " + bRes);
			String s = logicOut.getValString("Reason");
			if (ftUtil.goodString(s)) {
				msg.append(s);
			}
		} catch (Exception exception) {
			log_auth.error("Exception delelting user " + user, exception);
		}
		return bRes;
	}

	void logout(String user) {
		try {
			newrequest("logout", user, null, null, null);
		} catch (Exception exception) {
			log_auth.error("Exception on logout", exception);
		}
	}

	/**
	 * The password is passed on as a String built from the char array, and the cache is cleared
	 * only when the plug-in call succeeds.
	 */
	protected boolean addUser(String user, char[] pass, String ac, String id) { 
		// call logic users, maybe log off removing from cache or something
		boolean bRes = false;
		try {
			bRes = this.newrequest("addUser", user, String.valueOf(pass), ac, id);
			if (bRes) {
				killCacheHash();
			}
			log_auth.debug("External add user result " + bRes);
		} catch (Exception exception) {
			log_auth.error("Exception on add user of " + user, exception);
		}
		return bRes;
	}

	protected boolean modifyUser(String user, char[] pass, String ac) {
		// call logic users, maybe log off removing from cache or something
		boolean bRes = false;
		try {
			bRes = this.newrequest("modifyUser", user, String.valueOf(pass), ac, null);
			if (bRes) {
				killCacheHash();
			}
			log_auth.debug("External modify user result " + bRes);
		} catch (Exception exception) {
			log_auth.error("Exception on modify user of " + user, exception);
		}
		return bRes;
	}

	protected boolean addACL(String acl) {
		boolean bRes = false;
		try {
			bRes = this.newrequest("addACL", null, null, acl, null);
			if (bRes) {
				killCacheHash();
			}
			log_auth.debug("External add ACL result " + bRes);
		} catch (Exception exception) {
			log_auth.error("Exception on addACL of " + acl, exception);
		}
		return bRes;
	}

	/**
	 * Only the plug-in is told to flush; the local userCache is not touched here.
	 */
	public boolean flushCache() {
		boolean bRes = false;
		try {
			bRes = this.newrequest("flushDirectoryCache", null, null, null, null);
			log_auth.debug("Clearing the external plug in cache " + bRes);
		} catch (Exception exception) {
			log_auth.error("Exception on clearing cache of ", exception);
		}
		return bRes;
	}

	private boolean newrequest(String cmd, String user, String pass, String acl, String id) {
		return newrequest(cmd, user, pass, acl, id, true);
	}

	/**
	 * logicIn and logicOut are replaced on every call, so callers must read logicOut before the
	 * next request. The method returns false when runJavaSeed returns non-zero or anything throws,
	 * and seedValOut decides whether the output is copied into app variables.
	 */
	private boolean newrequest(String cmd, String user, String pass, String acl, String id,
	                           boolean seedValOut) {
		logicIn = new FTValList();
		logicOut = new FTValList();
		try {
			app.seedParamsToList(logicIn);
			logicIn.setValString("ftcmd", cmd);
			// Null or empty arguments are left out of logicIn entirely rather than sent blank.
			if (ftUtil.goodString(user))
				logicIn.setValString("username", user);
			if (ftUtil.goodString(pass))
				logicIn.setValString("password", pass);
			if (ftUtil.goodString(acl))
				logicIn.setValString("useracl", acl);
			if (ftUtil.goodString(id))
				logicIn.setValString("userId", id);

			logicIn.setValString("system", userSystem);
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();

			String manageProperty = kvStore.getValue("cs.manageproperty", "").toString();
			// inifile is the root path joined with the cs.manageproperty value, which is empty
			// when the property is unset.
			logicIn.setValString("inifile", ftAppLogic.getRoot() + manageProperty);

			logicIn.setValString("version", "");
			// The cache settings are keyed by getName(): a name N yields the keys NTimeout, NCSz,
			// NCAbs and NCSync.
			logicIn.setValInt(getName() + "Timeout", cachetimeout);
			logicIn.setValInt(getName() + "CSz", cachesize);
			logicIn.setValString(getName() + "CAbs", bCacheAbs ? "true" : "false");
			logicIn.setValString(getName() + "CSync", bCacheNoSync ? "true" : "false");

			if (0 != app.runJavaSeed(userLogix, logicIn, logicOut, null))
				return false;
			if (seedValOut)
				app.addInputVariables(logicOut, true);

			return true;

		} catch (Exception exception) {
			log_auth.error("Exception calling authentication plug-in for command " + cmd, exception);
		}
		return false;
	}

}
