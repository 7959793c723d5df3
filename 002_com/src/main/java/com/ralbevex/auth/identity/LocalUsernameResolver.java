/*
 * Resolves a user's attributes by opening a separate ICS, logging it in with the configured
 * credentials, and reading the user through that context. getUserAttributes looks up the
 * identifier directly as a user name. getUserMappedAttributes first finds the SystemUserAttr id
 * whose attribute of the given name has the identifier as its value, turns that id into a user
 * name, then takes the same path. getIcsCredentials builds the result map and closes the context
 * it is handed.
 */
package com.ralbevex.auth.identity;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IProperties;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserManagerImpl;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * an IdentityResolver that looks up the user attributes of a local user,
 * logging in with the supplied configuration credentials
 */
public class LocalUsernameResolver implements IdentityResolver
{

	private static Log		log								= LogFactory.getLog(LocalUsernameResolver.class);
	private static final String _DN_ATTRIBUTE_KEY = "distinguishedName";
	private static final String _DISPLAYNAME_ATTRIBUTE_KEY = "displayName";
	private static final String _EMAIL_ATTRIBUTE_KEY = "email";

	/**
	 * Does nothing.
	 */
	public void transferAssertion(Object assertion)
	{
		// no-op which removes the burden on the caller to do this
	}

	/**
     * This method is passed the csUser and password and is asked to return the
     * map of attributes associated with the user.  
     * 
	 * returns a map of user attributes, including currentUser and currentAcl
	 */
	@Override
	public Map<String, Object> getUserAttributes(String identifier, String csUser, char[] csPass)
	{
		// Returns null if the context cannot be created or login fails, because getIcsCredentials
		// returns null for a null context.
		return this.getIcsCredentials(this.getDummyICS(csUser, csPass), identifier);
	}

	/**
	 * returns a map of user attributes, including currentUser and currentAcl
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getIcsCredentials(ICS ics, String identifier)
	{
		// Reads the first user returned for the identifier and fills currentUser, currentACL,
		// username, distinguishedName, displayName, email and cs.timeout; the user's name fills
		// three of those keys. A SiteAccessException is logged and leaves the result null.
		HashMap<String, Object> credentials = null;
    	if (ics == null) return null;
    	try {
        	UserManagerImpl userManager = new UserManagerImpl(ics);
        	List<String> userNames = new ArrayList<String>();
        	userNames.add(identifier);
        	List<User> userList = userManager.read(userNames);
        	User user = (User)userList.get(0);
        	List<String> aclList = user.getACLs();

            // Example: ACLs [A, B] become 'A, B', and an empty list gives an empty string.
            String aclString = "";
            for (String acl : aclList) {
				if (aclString.length() > 0) aclString += ", ";
				aclString += acl;
			}
			credentials = new HashMap<String, Object>();
		    String currentUserID = user.getId();
		    // keep only the value of a "userid=...," prefix
		    if (currentUserID.toLowerCase().startsWith("userid=")) {
		      // Example: 'userid=abc,ou=x' yields 'abc', since 7 is the length of 'userid='; an id
		      // with no comma after the prefix is kept whole.
		      int index = currentUserID.indexOf(',');
		      if (index > 0) currentUserID = currentUserID.substring(7, index);
		    }
			credentials.put("currentUser", currentUserID);
			credentials.put("currentACL", aclString);
			credentials.put("username", user.getName());
			credentials.put(_DN_ATTRIBUTE_KEY, user.getName());
			credentials.put(_DISPLAYNAME_ATTRIBUTE_KEY, user.getName());
			String email = user.getEmail();
			// A null or empty email is replaced with a fixed placeholder, so the email key is
			// always present.
			if (email == null || email.length() < 1) {
				email = "unknown@someplace.example";
			}
			credentials.put(_EMAIL_ATTRIBUTE_KEY, email);
	    	IProperties prop = ics.getIProperties();
	    	String cstimeout = prop.GetProperty("cs.timeout");
	    	// Falls back to 900 when the cs.timeout property is unset.
	    	if (cstimeout == null) cstimeout = "900";
	    	credentials.put("cs.timeout", cstimeout);
	    	if (log.isDebugEnabled()) log.debug("UsernameResolver result: " + credentials.toString());
    	} catch (SiteAccessException sie) {
    		log.error("Unable to get User information: " + sie);
    	}
		// The context is closed after both success and SiteAccessException, so callers must not
		// use it afterwards.
		ics.close();
		return credentials;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserMappedAttributes(String identifier, String csUser, char[] csPass, String csAttrKey)
	{
		// A null context means creation or login failed, and the method then returns null at once.
		ICS ics = this.getDummyICS(csUser, csPass);
		if (ics == null) {
			return null;
		}
		
		// query for mapped attribute key
		String query = "SELECT a.id FROM SystemUserAttr a WHERE a.name=? AND a.value=?";
		PreparedStmt stmt = new PreparedStmt(query, Arrays.asList("SystemUserAttr"));
		stmt.setElement(0, "SystemUserAttr", "name");
		stmt.setElement(1, "SystemUserAttr", "value");
		StatementParam param = stmt.newParam();
		param.setString(0, csAttrKey);
		param.setString(1, identifier);
		if (log.isTraceEnabled()) {
			log .trace("Running query: " + query);
		}
		IList result = ics.SQL(stmt, param, false);
		// Exactly one matching row is required; no rows or several rows both lead to null, since
		// there is no single user to pick.
		if (result != null && result.numRows() == 1) {
			try {
				if (result.getValue("id") != null) {
					// locate User asset for mapped user
					HashMap<String, Object> credentials = new HashMap<String, Object>();
					credentials.put("currentUser", result.getValue("id"));
					if (log.isTraceEnabled()) {
						Iterator<Map.Entry<String, Object>> iter = credentials.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iter.next();
							log.trace("credentials: key=" + entry.getKey()
									+ ", value=" + entry.getValue());
						}
					}
					
					IUserManager _userManager = UserManagerFactory.make(ics);

					// The SystemUserAttr id is turned into a user name, because getIcsCredentials
					// reads users by name.
					String userIdentifier = _userManager.getUserName(result.getValue("id"));
					
					// Hands on the logged-in context, which getIcsCredentials closes.
					return this.getIcsCredentials(ics, userIdentifier);
				}
				log.error("Query did not return id field");
			} catch (AssetException aex) {
				log.error(aex);
			} catch (NoSuchFieldException e) {
				log.error("Query returned bad results: ", e);
			}
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Running query: results==null or numRows!=0 (result.numRows=" + (result == null ? "null" : String.valueOf(result.numRows())) + ")");
			}
		}

		return null;
	}
	
	/**
	 * Creates a new context and runs a CatalogManager login command with the given user and
	 * password; on failure the context is closed and null is returned, so any non-null result is
	 * logged in.
	 */
	private ICS getDummyICS(String csUser, char[] csPass) {
		ICS ics = null;
		try {
	    	ics = Factory.newCS();
		} catch (Exception e) {
			log.error("Failed to create dummy ICS: " + e);
			return null;
		}
		FTValList values = new FTValList();
		values.setValString("ftcmd", "login");
		values.setValString("username", csUser);
		values.setValString("password", String.valueOf(csPass));
		if (!ics.CatalogManager(values)) {
			log.error("Failed to login to CatalogManager with supplied configuration credentials");
			ics.close();
			return null;
		}
		return ics;
	}
}
