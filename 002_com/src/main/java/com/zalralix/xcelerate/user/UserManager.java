/*
 * The default user manager, and the base of the directory user managers. Users are entries of the
 * directory (directoryManager, and userManager for group memberships); a user's id is the name of
 * its entry, found under peopleparent by its username attribute. The profile fields are directory
 * attributes named in aldeno_xcel.ini: xcelerate.displayablenameattr, xcelerate.emailattr,
 * xcelerate.localeattr, xcelerate.timezoneattr and xcelerate.imageattr (a field whose property is
 * unset is neither read nor written). This manager keeps the users' site roles in the CCUserPub
 * table; subclasses that keep them in the directory override buildUser and the role methods.
 * Login and logout go through UserCatalog; the logged-in user's id and name are the session
 * variables currentUser and username, and the display name is cached in _DISPLAYNAME_.
 */
package com.zalralix.xcelerate.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.framework.objects.UserCatalog;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Users of the directory, with their site roles.
 */
public class UserManager implements IUserManager
{
    private static final String userIDVar = "currentUser";
    private static final String userNameVar = "username";
    protected static final String DISPLAYABLENAME = "_DISPLAYNAME_";

    /** Errno of a failed directory operation. */
    protected static final int ERR_DIRECTORY = -12051;

    protected ICS ics;
    protected IDir directoryManager;
    protected IUserDir userManager;

    public UserManager(ICS ics) throws AssetException
    {
        this.ics = ics;
        try
        {
            directoryManager = StaticFactory.newDir(ics);
            userManager = StaticFactory.newUserDir(ics);
        }
        catch (DirectoryException e)
        {
            ics.SetErrno(ERR_DIRECTORY);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /** Creates the user-site table with the ACL list. */
    public void install(String aclList) throws AssetException
    {
        new CCUserPub(ics).install(aclList);
    }

    public void deinstall() throws AssetException
    {
        new CCUserPub(ics).deinstall();
    }

    /** Logs the user in; false for a wrong name or password. */
    public boolean loginUser(String userName, String password) throws AssetException
    {
        int ecode = UserCatalog.get(ics).login(ics, userName, password, false);
        if (ecode == -2)
            return false;
        if (ecode != 0)
        {
            ics.SetErrno(ecode);
            throw new AssetException("Login failure");
        }
        ics.SetSSVar(DISPLAYABLENAME, getDisplayableUserName(getLoginUserID()));
        return true;
    }

    public String getLoginUserID()
    {
        return ics.GetSSVar(userIDVar);
    }

    public String getLoginUserName()
    {
        return ics.GetSSVar(userNameVar);
    }

    /** The display name of the logged-in user, cached in the session; null when it cannot be read. */
    public String getDisplayableUserName()
    {
        String name = ics.GetSSVar(DISPLAYABLENAME);
        if (name == null || name.trim().length() == 0)
        {
            try
            {
                name = getDisplayableUserName(getLoginUserID());
                if (name != null)
                    ics.SetSSVar(DISPLAYABLENAME, name);
            }
            catch (AssetException e)
            {
                name = null;
            }
        }
        return name;
    }

    public void logout() throws AssetException
    {
        ics.RemoveSSVar(DISPLAYABLENAME);
        int ecode = UserCatalog.get(ics).logout(ics, false);
        if (ecode != 0)
        {
            ics.SetErrno(ecode);
            throw new AssetException("Logout failure");
        }
    }

    /** The user whose username attribute is the name, or null. */
    public IUser getUserFromName(String user) throws AssetException
    {
        try
        {
            IName people = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "peopleparent"));
            Collection found = directoryManager.andSearch(ics, people,
                    new Attributes(ics, DirProperties.getRequiredProperty(ics, "username"), user));
            if (found == null || found.isEmpty())
                return null;
            String id = String.valueOf(found.iterator().next());
            return buildUser(id, StaticFactory.newName(ics, id));
        }
        catch (DirectoryException e)
        {
            ics.SetErrno(ERR_DIRECTORY);
            throw new AssetException(e.getMessage(), false);
        }
    }

    public IUser getUser(String userID) throws AssetException
    {
        try
        {
            return buildUser(userID, StaticFactory.newName(ics, userID));
        }
        catch (DirectoryException e)
        {
            ics.SetErrno(ERR_DIRECTORY);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * Writes the user's profile attributes, then makes the user's site roles those of the IUser:
     * the sites it names get its roles, the other sites are dropped.
     */
    public void setUser(IUser user) throws AssetException
    {
        setUserAttributes(user);
        CCUserPub table = new CCUserPub(ics);
        Set<String> sites = new HashSet<String>();
        for (Long site : user.getSites().getAllSites())
        {
            sites.add(site.toString());
            table.setSiteRoles(user.getID(), site.toString(), user.getSiteRoles(site.toString()).getRoles());
        }
        for (String old : table.getSiteRoles(user.getID()).keySet())
        {
            if (!sites.contains(old))
                table.setSiteRoles(user.getID(), old, null);
        }
    }

    /** The users of the site with the role (any role when null). */
    public IUser[] getUsers(String roleID, String pubID) throws AssetException
    {
        return getUsers(roleID, new String[] { pubID });
    }

    /** The users of any of the sites with the role (any role when null), each once. */
    public IUser[] getUsers(String roleID, String[] pubIDs) throws AssetException
    {
        Set<String> ids = new HashSet<String>();
        List<String> ordered = new ArrayList<String>();
        CCUserPub table = new CCUserPub(ics);
        for (String pubID : pubIDs)
        {
            for (String id : table.getUsers(pubID, roleID == null ? null : new String[] { roleID }))
            {
                if (ids.add(id))
                    ordered.add(id);
            }
        }
        return getUsers(ordered.toArray(new String[ordered.size()]));
    }

    public IUser[] getUsers(String[] userIDs) throws AssetException
    {
        IUser[] users = new IUser[userIDs.length];
        for (int i = 0; i < userIDs.length; i++)
            users[i] = getUser(userIDs[i]);
        return users;
    }

    /** True when the user holds the role (any role when null) on the site. */
    public boolean doesUserHaveRole(String userID, String roleID, String pubID) throws AssetException
    {
        IRoleList roles = getUserRoles(userID, pubID);
        return roleID == null ? roles.getRoles().length > 0 : roles.hasRole(roleID);
    }

    public IRoleList getUserRoles(String userID, String pubID) throws AssetException
    {
        IRoleList roles = new CCUserPub(ics).getSiteRoles(userID).get(pubID);
        return roles == null ? new RoleList() : roles;
    }

    /** Gives the user the site roles kept for it; a failure to read them is logged. */
    public void loadUserSiteRoles(IUser user)
    {
        try
        {
            for (Map.Entry<String, IRoleList> e : new CCUserPub(ics).getSiteRoles(user.getID()).entrySet())
                user.setSiteRoles(e.getKey(), e.getValue());
        }
        catch (AssetException e)
        {
            ics.LogMsg("UserManager: cannot load the site roles of " + user.getID() + ": " + e.getMessage());
        }
    }

    /** Drops the user's site roles; the directory entry is removed by the caller. */
    public void deleteUser(String userID) throws AssetException
    {
        new CCUserPub(ics).deleteUser(userID);
    }

    public void deleteSite(String pubID) throws AssetException
    {
        new CCUserPub(ics).deleteSite(pubID);
    }

    public String getUserName(String userID) throws AssetException
    {
        return getUser(userID).getLoginUserName();
    }

    public String getDisplayableUserName(String userID) throws AssetException
    {
        return getUser(userID).getDisplayableUserName();
    }

    /** Builds the user from its directory entry, with its site roles. */
    protected IUser buildUser(String myID, IName uName) throws AssetException
    {
        IUser user = buildUserAttributes(myID, uName);
        loadUserSiteRoles(user);
        return user;
    }

    /**
     * Builds the user from its directory entry: the login name and the configured profile fields;
     * the entry's other attributes go into the user attributes.
     */
    protected IUser buildUserAttributes(String myID, IName uName) throws AssetException
    {
        User user = new User();
        user.setID(myID);
        try
        {
            String loginAttr = DirProperties.getRequiredProperty(ics, "username");
            Attributes attrs = directoryManager.getAttrs(ics, uName, null);
            for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                String value = a.get() == null ? null : String.valueOf(a.get());
                if (a.getID().equalsIgnoreCase(loginAttr))
                    user.setLoginUserName(value);
                else if (a.getID().equalsIgnoreCase(attrName("displayablenameattr")))
                    user.setDisplayableUserName(value);
                else if (a.getID().equalsIgnoreCase(attrName("emailattr")))
                    user.setEmail(value);
                else if (a.getID().equalsIgnoreCase(attrName("localeattr")))
                    user.setLocale(value);
                else if (a.getID().equalsIgnoreCase(attrName("timezoneattr")))
                    user.setTimeZone(value);
                else if (a.getID().equalsIgnoreCase(attrName("imageattr")))
                    user.setUserImage(value);
                else
                {
                    user.getUserAttributes().put(a.getID(), list(a));
                }
            }
        }
        catch (DirectoryException e)
        {
            ics.SetErrno(ERR_DIRECTORY);
            throw new AssetException(e.getMessage(), false);
        }
        if (user.getDisplayableUserName() == null)
            user.setDisplayableUserName(user.getLoginUserName());
        return user;
    }

    /** Writes the user's configured profile fields that it holds to its directory entry. */
    protected void setUserAttributes(IUser user) throws AssetException
    {
        Attributes attrs = new Attributes(ics);
        putAttr(attrs, "displayablenameattr", user.getDisplayableUserName());
        putAttr(attrs, "emailattr", user.getEmail());
        putAttr(attrs, "localeattr", user.getLocale());
        putAttr(attrs, "timezoneattr", user.getTimeZone());
        putAttr(attrs, "imageattr", user.getUserImage());
        if (attrs.size() == 0)
            return;
        try
        {
            directoryManager.replaceAttrs(ics, StaticFactory.newName(ics, user.getID()), attrs);
        }
        catch (DirectoryException e)
        {
            ics.SetErrno(ERR_DIRECTORY);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /** Adds the members of the group (its uniquemember values) to members, keyed by member id. */
    protected void groupMembers(IName group, Map members) throws DirectoryException
    {
        String memberAttr = DirProperties.getRequiredProperty(ics, "uniquemember");
        Attributes attrs = directoryManager.getAttrs(ics, group, new String[] { memberAttr });
        Attribute a = attrs == null ? null : attrs.get(memberAttr);
        if (a == null)
            return;
        for (Iterator i = list(a).iterator(); i.hasNext();)
        {
            String id = String.valueOf(i.next());
            members.put(id, id);
        }
    }

    private static List<Object> list(Attribute a)
    {
        List<Object> values = new ArrayList<Object>();
        for (Enumeration v = a.getAll(); v.hasMoreElements();)
            values.add(v.nextElement());
        return values;
    }

    private void putAttr(Attributes attrs, String property, String value)
    {
        String name = attrName(property);
        if (name != null && value != null)
            attrs.put(name, value);
    }

    /** The directory attribute of the profile field, or null when it is not configured. */
    private String attrName(String property)
    {
        String name = XcelProperties.getProperty(ics, "xcelerate." + property);
        return name == null || name.trim().length() == 0 ? null : name.trim();
    }
}
