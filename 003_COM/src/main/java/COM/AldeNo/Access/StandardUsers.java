/*
 * Stores users in a table and checks their passwords. Lookups by name or id go through one of two
 * caches, chosen when the object is built: a LinkedCache region when rsCacheOverInCache is set,
 * otherwise the static ftTimedHashtable. getUserRecord reads one row into a userRecord and caches
 * it under both the user name and the id, which lets getACL (by id) and lookupUser (by name) find
 * it. getUserID authenticates in stages: an optional SSO validator class, the password check, and
 * a fallback that requests an SSO ticket. Each user row also has rows in a SystemUserAttr table,
 * which delUser deletes as well.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Security.Context.PasswordValidation;
import COM.AldeNo.Security.Context.SecurityContext;
import COM.AldeNo.Security.Context.SitesSecurity;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cs.sso.SingleSignOn;
import com.ralbevex.wem.sso.DynamicInjector;
import com.ralbevex.wem.sso.SSOProvider;
import com.ralbevex.wem.sso.SSOUsernamePassword;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class StandardUsers extends ftUsers {

	/**
	 * Caches shared by all instances. Each user is stored twice, under dsnKey of the user name and
	 * under dsnKey of the id.
	 */
	static ftTimedHashtable userhash = null;
    static LinkedCache userCache;
    
	private final SystemUserAttr m_oSystemUserAttr;
	
	/**
	 * True unless the property is exactly "false", so a missing property selects the LinkedCache
	 * path.
	 */
	boolean rsCacheOverInCache;
	
	/**
	 * Set when getUserRecord loads the user named "DefaultReader", so getACL can answer for that
	 * id without a cache lookup.
	 */
	String defaultReaderUid;
	userRecord defaultUserRecord;

	protected StandardUsers(ftAppLogic app) {
		super(app);
		m_oSystemUserAttr = new SystemUserAttr(app);
		rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));
	}

	/**
	 * The attribute table is grabbed only if the user table is grabbed first, because &&
	 * short-circuits.
	 */
	public boolean grab() {
		return super.grab() && m_oSystemUserAttr.grab();
	}

	void logout(String user) {
		// nothing to do
	}

	/**
	 * In cache mode it tries the DefaultReader shortcut, then the cache by id, then a database
	 * query by id. Otherwise any exception in the hash lookup, including one from a hash not yet
	 * created, falls through to the database query.
	 */
	protected String getACL(String userid) {
	    if(rsCacheOverInCache){
	        if(null != defaultReaderUid && defaultReaderUid.equals(userid) && null != defaultUserRecord.acl && null != userCache) return defaultUserRecord.acl;
	        userRecord usr = null == userCache ? null : (userRecord)userCache.get(dsnKey(userid));
	        if (null == usr) usr = getUserRecord(condition(id(), userid, false));
	        return null == usr ? null : usr.acl;
	    }
		String result = null;
		try {
			syncKillHash("users->users");
			userRecord usr = (userRecord) userhash.get(dsnKey(userid));
			if (usr != null)
                return usr.acl;
		} catch (Exception e) {

		}
		userRecord ui = getUserRecord(condition(id(), userid, false));
		if (ui != null)
			result = ui.acl;

		return result;
	}

	/**
	 * Returns false when the user is unknown or has no stored password. Otherwise the stored name
	 * must equal the given name exactly, and the security context must accept the password.
	 */
	boolean checkPasswordForUser(String user, char[] pass) {
		userRecord usr = lookupUser(user);

		if (usr != null && usr.passwd != null) {
            SecurityContext context = SitesSecurity.Context();
            Object vator = context.validatePassword(pass, usr.passwd);
            PasswordValidation validator = (PasswordValidation) vator;
            
			return user.equals(usr.user) && validator.isSuccess();
		} else
			return false;
	}

	/**
	 * Returns the user's id, or null. A null password or empty user name returns null without
	 * touching the database.
	 */
	String getUserID(String user, char[] pass, StringBuffer bf) {
		String result = null;
		if (pass != null && ftUtil.goodString(user)) {
			updateDB();
			userRecord usr;
			if ((usr = lookupUser(user)) != null && usr.passwd != null) {

				// Small hack for SSO
				String SSOValidator = app.getProperty("cs.ssovalidator");
				if (ftUtil.goodString(SSOValidator)) {

					try {
						Class<?> c = Class.forName(SSOValidator);
						SingleSignOn obj = (SingleSignOn) c.newInstance();
						HashMap<String, String> out = new HashMap<String, String>();
						boolean ssoLoggedIn = obj.validateLogin(new HashMap<String, String>(), out);
						if (ssoLoggedIn && usr.user.equalsIgnoreCase(out.get("username"))) {
							result = out.get("currentUser");
							return result;
						}
					} catch (Exception ex) {
						// Ignore
					}
				}

				SecurityContext context = SitesSecurity.Context();
                Object vator = context.validatePassword(pass, usr.passwd);
                PasswordValidation validator = (PasswordValidation) vator;
				if (user.equals(usr.user)
						&& validator.isSuccess())
					result = usr.id;

				// An override from the validator re-saves the given password through modifyUser,
				// whether or not the check succeeded.
				if (validator.getOverride() != null) {
					// we have a password that needs to be updated
					boolean modified = modifyUser(usr.user, pass, usr.acl);
					if (modified == false  && logger.isTraceEnabled() )
                        logger.trace("user=" + usr.user
								+ " password not modified even though there is override requested.");
				}

				// SSO dual login, behaves as if both SSO is enabled and disabled
				if (result == null) {
					try {
						SSOProvider ssoProvider = (SSOProvider) DynamicInjector.instance().get("ssoprovider");
						// Providers other than CAS are asked for a ticket using the given
						// credentials; a ticket proves them, and it is invalidated at once. Any
						// exception leaves the result null.
						if (!ssoProvider.getProviderType().equalsIgnoreCase("cas")) {
							String ticket = ssoProvider.getTicket("*", new SSOUsernamePassword(user, pass));
							if (ticket != null) { // SSO is enabled
								// Clean up ticket
								ssoProvider.invalidate(ticket, null);
								result = usr.id;
							}
						}
					} catch (Exception ssoEx) {
					}
				}
			}

		}
		return result;

	}

	/**
	 * Looks the user up by name, first in the active cache and then in the database. In the hash
	 * path, exceptions are logged and whatever was found so far is returned.
	 */
	private final userRecord lookupUser(String sUser) {
	    if(rsCacheOverInCache){
	        userRecord ur = null == userCache ? null : (userRecord)userCache.get(dsnKey(sUser));
	        return null == ur ? getUserRecord(condition(username(), sUser, false)) : ur;
	    }
	    if(rsCacheOverInCache){
            userRecord ur = null == userCache ? null : (userRecord)userCache.get(dsnKey(sUser));
            return null == ur ? getUserRecord(condition(username(), sUser, false)) : ur;
	    }
		userRecord result = null;
		try {
			syncKillHash("users->users");
			if (userhash != null)
				result = (userRecord) userhash.get(dsnKey(sUser));
			if (result == null) {
				result = getUserRecord(condition(username(), sUser, false));
			}
		} catch (Exception exception) {
			log_auth.debug("Exception on lookup of user " + sUser, exception);
		}
		return result;
	}

	/**
	 * Queries only after grab succeeds and reads a single row; passwd stays null when no password
	 * column is configured. Cache capacity is cachesize*2 because each user takes two keys. The
	 * timeout is in minutes. For example, cachesize 100 and cachetimeout 5 give capacity 200 with
	 * 300-second limits in the region, or 300000 ms in the hash. A timeout of 0 builds the region
	 * without time limits.
	 */
	private userRecord getUserRecord(ConditionalExpression oConditionalExpression) {
		userRecord result = null;
		if (grab()) {
			IDBResult rs = selectTo(oConditionalExpression, null, false, null, null, 1, null);
			try {
				if (rs != null && rs.HasData()) {
					result = new userRecord();
					result.id = rs.GetColumnValueString(id());
					result.acl = rs.GetColumnValueString(acl());
					result.passwd = (password() != null) ? rs.GetColumnValueString(password()).toCharArray()
							: null;
					result.user = rs.GetColumnValueString(username());

					if(rsCacheOverInCache){
					    getCacheAbs();
                        getCacheSync();
					    if (null == userCache  && cachesize > 0)
					    {
                            CacheRegionConfig config = cachetimeout == 0 ? 
                                    new CacheRegionConfigImpl(cachesize * 2) : 
                                    new CacheRegionConfigImpl(cachesize * 2, false, cachetimeout * 60, cachetimeout * 60);
                                    userCache = LinkedCacheProvider.INSTANCE.createIfAbsent("users->users", config);
					    }
		                if("DefaultReader".equals(result.user)){
		                    defaultReaderUid = result.id;
		                    defaultUserRecord = result;
		                }
					    userCache.put(dsnKey(result.user), result, dsnKey(getName()));
	                    userCache.put(dsnKey(result.id),   result, dsnKey(getName()));
					}else{
					    if (userhash == null && cachesize > 0) {
	                        getCacheAbs();
	                        getCacheSync();
	                        userhash = ftTimedHashtable.getInstance("users->users", (cachesize * 2),
	                                (cachetimeout * 60) * 1000, !bCacheAbs, false);
	                    }
	                    
	                    try {
	                        userhash.put(dsnKey(result.user), result);
	                        userhash.put(dsnKey(result.id), result);
	                    }catch (Exception e) {
                            log.warn(e);
                        }
					}
				}
			} catch (Exception e) {
			    
                log.warn(e);
            } finally {
				// The result set is released on every path, including after an exception.
				if (rs != null)
					rs.Release();
			}
		}
		return result;
	}

	/**
	 * Finds the user by name and deletes the user row by id; attribute rows are deleted only if
	 * that succeeds. On failure, messages are appended to bf.
	 */
	protected boolean delUser(String user, StringBuffer bf) {
		boolean result = false;
		userRecord usr;
		if ((usr = lookupUser(user)) != null) {
			result = super.deleteRow(condition(id(), usr.id, false), false);
			if (result)
				m_oSystemUserAttr.deleteRow(m_oSystemUserAttr.condition(SystemUserAttr.id(), usr.id, false),
						false);
		}

		if (!result) {
			bf.append("Unknown  username/password. " + user + "\n");
			bf.append("Can't delete user:" + user);
		}
		return result;
	}

	/**
	 * An empty password or ACL leaves that column unchanged. For example, passing "" as ac updates
	 * only the password.
	 */
	protected boolean modifyUser(String user, char[] pass, String ac) {
		FTValList ivl = new FTValList();
		ivl.setValString(username(), user);
		String value = String.valueOf(pass);
		if (!ftUtil.emptyString(value))
			ivl.setValString(password(), value);
		if (!ftUtil.emptyString(ac))
			ivl.setValString(acl(), ac);
		boolean bRes = super.updateRow(condition(username(), user, false), ivl, "updaterow");
		return bRes;
	}

	protected boolean addUser(String user, char[] pass, String ac, String id) {
		FTValList ivl = new FTValList();
		ivl.setValString(username(), user);
		String value = String.valueOf(pass);
		ivl.setValString(password(), value);
		ivl.setValString(acl(), ac);
		ivl.setValString(id(), id);
		return super.insertRow(ivl);
	}

	/**
	 * Always returns true and stores nothing.
	 */
	protected boolean addACL(String acl) {
		return true;
	}

	/**
	 * Always replaces any id in the map with a freshly generated one before the row is allocated.
	 */
	public final boolean allocateRow(Map oMap) {
		oMap.put(id(), app.genID());
		return super.allocateRow(oMap);

	}

	/**
	 * Strips the id from the input so an update can never change a row's id.
	 */
	public boolean updateRow(ConditionalExpression oConditionalExpression, FTValList input, String cmd,
			boolean silent, Collection asNewFile, Map mOldFile, IDBTrans oIDBTrans) {
		if (input != null)
			input.remove(id());
		return super.updateRow(oConditionalExpression, input, cmd, silent, asNewFile, mOldFile, oIDBTrans);
	}

}
