/*
 * Value holder for a user's identity and profile fields, plus a per-site role map keyed by
 * publication ID string. The role map loads lazily: while it is null, the first getSiteRoles or
 * getSites call asks the user manager from UserManagerFactory to fill it. clearRoles resets the
 * map to null, so the next such call loads again.
 */
package com.zalralix.xcelerate.user;

import com.ralbevex.assetapi.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User implements IUser
{
    private String id = null;
    private String userName = null;
    private String displayableUserName = null;
    private String email = null;
    private String timeZone = null;
    private String userImage = null;
    private String locale = null;
    /**
     * getUserAttributes returns this map itself, so callers change it in place.
     */
    private Map<String, List<Object>> userAttrs = new HashMap<String, List<Object>>();

    /**
     * null means roles are not loaded yet; an empty map means loading ran, or failed, and found no
     * roles.
     */
    private HashMap<String, IRoleList> userSiteRoles = null;
    private Timestamp lastLoggedIn;
    private String preferredDevices = null;

    public String getID()
    {
        return(this.id);
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String base64) {
        this.userImage = base64;
    }
    
    public String getDisplayableUserName()   {
        return displayableUserName;
    }

    public void setDisplayableUserName(String userName)  {
        this.displayableUserName = userName;
    }

    public String getLoginUserName()    {
        return userName;
    }

    public void setLoginUserName(String name)   {
        this.userName = name;
    }

    public String getEmail()    {
        return email;
    }

    public void setEmail(String email)   {
        this.email = email;
    }

    public String getTimeZone()    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)    {
        this.timeZone = timeZone;
    }

    public String getLocale()    {
        return locale;
    }

    public void setLocale(String locale)    {
        this.locale = locale;
    }


	public void clearRoles()
	{
		if(userSiteRoles != null)
		{
			userSiteRoles.clear();
		    userSiteRoles = null;
		}
	}

	public IRoleList getSiteRoles(String pubid)
	{
		if(userSiteRoles == null)
		{
			// The map exists before the load, so a nested getSiteRoles or getSites call during
			// loading sees it and does not start a second load. A failed load is ignored, keeping
			// whatever roles were added before the failure.
			userSiteRoles = new HashMap<String, IRoleList>();
			try
			{
				IUserManager um = UserManagerFactory.make(Util.getICS());
				um.loadUserSiteRoles(this);
			}
			catch(AssetException e){};
		}
        IRoleList rval = (IRoleList)userSiteRoles.get(pubid);
		// An unknown pubid gets an empty list that is stored and returned live. Callers add roles
		// by changing that list, and the key then also appears in getSites.
		if (rval == null)
		{
            rval = new RoleList();
			userSiteRoles.put(pubid, rval);
		}

		return rval;
	}


	public void setSiteRoles(String pubid, IRoleList roles)
	{
		// Does not trigger a load. On a user whose map is null, the map afterwards holds only this
		// site, and later getSiteRoles calls will not load the others.
		if(userSiteRoles == null)
			userSiteRoles = new HashMap<String, IRoleList>();
		userSiteRoles.put(pubid, roles);
	}


	public ISiteList getSites()
	{
		ISiteList rval = new SiteList();
		if(userSiteRoles == null)
		{
			userSiteRoles = new HashMap<String, IRoleList>();
			try
			{
				IUserManager um = UserManagerFactory.make(Util.getICS());
				um.loadUserSiteRoles(this);
			}
			catch(AssetException e){};
		}
		if(userSiteRoles != null)
		{
			Set<String> e = userSiteRoles.keySet();
			for (String key : e)
			{
				// Every key must be a decimal string such as "0" or a publication ID; any other
				// key makes Long.parseLong throw NumberFormatException.
				rval.addSite(Long.parseLong(key));
			}
		}
		return rval;
	}

    public Map<String, List<Object>> getUserAttributes() {
        return userAttrs;
    }

    public void setLastLoggedIn(Timestamp lastTime) {
        lastLoggedIn = lastTime;
    }

    public Timestamp getLastLoggedIn() {
        return lastLoggedIn;
    }

}
