/*
 * Builds users and reads or writes their site roles against a directory laid out as a sites root
 * whose children are site entries, each holding role group entries that list their members by
 * unique-member values. Reads go through directoryManager searches: a user's groups are found,
 * each group's cn gives the role name, and the group's parent entry gives the site name, which is
 * matched to a Publication by name. Two static caches map entry names to role and site names; all
 * instances and threads share them, and only FlushCache empties them. Writes in setUser add the
 * user to any role groups they are missing through userManager, then flush the user-publication
 * catalog.
 */
package com.zalralix.xcelerate.user;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for loading a user. This implementation of user manager
 * can be used when the directory scheme has only one set of
 * roles per site.
 * 
 */

public class LDAPSchemaUserManager  extends UserManager
{
    /**
     * Name of the subtree that holds one entry per site; every search and every group name built
     * here starts from it.
     */
    private String m_strSiteRoot;
    /**
     * Attribute type that names a site entry. It is read back from a role's parent entry and is
     * also joined with a publication name to build that site entry's name.
     */
    private String m_strSiteNameAttr;
    private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
    
    /**
     * Key is a role entry's name string followed by the cn attribute type, and the value is that
     * entry's cn value. The map is static, so lookups are shared by every instance and thread
     * until FlushCache.
     */
    private static final ConcurrentHashMap<String,String> roleNameCache = new ConcurrentHashMap<String,String>(50);
    /**
     * Key is a site entry's name string followed by the site-name attribute type, and the value is
     * that attribute's value.
     */
    private static final ConcurrentHashMap<String,String> siteNameCache = new ConcurrentHashMap<String,String>(50);
    
    /**
     * Both directory layout properties are read once here and kept for every later search.
     */
    public LDAPSchemaUserManager(ICS ics) throws AssetException
    {
        super(ics);
        m_strSiteRoot = XcelProperties.getRequiredProperty(ics, "xcelerate.sitesroot");
        m_strSiteNameAttr = XcelProperties.getRequiredProperty(ics, "xcelerate.sitenameattr");
    }


    /**
     * Collects the user's roles across all sites. It searches the whole sites root for entries
     * whose unique member is the user ID, then maps each hit to a role name and a site. Roles go
     * into the role list for the publication's object ID. A Management Site role with no
     * publication goes under key "0", and roles of any other unmatched site are dropped.
     */
    protected IUser buildUser(String myID, IName uName) throws AssetException
    {
        if (log_auth.isTraceEnabled())
            log_auth.trace(new StringBuilder().append("buildUser method of LDAPSchemaUserManager is called for user id = <").append(myID).append("> and user name = <").append(uName).append(">.").toString());
        IUser u = buildUserAttributes(myID, uName);
        try {
        	// The attribute holds only the user's ID, so orSearch returns the names of entries
        	// that list this user as a member.
        	Attribute memberAtt = new Attribute(ics, DirProperties.getRequiredProperty(ics, "uniquemember"));
        	memberAtt.add(u.getID());
        	Attributes memberAtts = new Attributes(ics);
        	memberAtts.put(memberAtt);
            IName blah = StaticFactory.newName(ics, m_strSiteRoot);
            Collection roles = directoryManager.orSearch(ics, blah, memberAtts);
			Iterator i = roles.iterator();
			while (i.hasNext())
			{
			    IName role = StaticFactory.newName(ics, (String)i.next());
			    String[] atts = new String[1];
			    atts[0] = DirProperties.getRequiredProperty(ics, "cn");
			    // The cache is checked before the directory is read. If two threads load the same
			    // entry at once, putIfAbsent keeps whichever value landed first.
			    String rolename = roleNameCache.get(role+atts[0]);
			    if(rolename == null)
			    {
			    	Attributes cnatt = directoryManager.getAttrs(ics, role, atts);
			    	rolename = (String)cnatt.get(atts[0]).get();
			    	roleNameCache.putIfAbsent(role+atts[0],rolename);
			    }
			    
			    // Dropping the last name component turns the role entry's name into its parent
			    // site entry's name. This must come after the role-name lookup, which keys on the
			    // full name.
			    role.remove(ics, role.size(ics) - 1);
			    atts[0] = m_strSiteNameAttr;
			    String sitename = siteNameCache.get(role+atts[0]);
			    if(sitename == null)
			    {
			    	Attributes cnatt = directoryManager.getAttrs(ics, role, atts);
					if (log_auth.isDebugEnabled())
						log_auth.debug(new StringBuilder().append("Looking for ").append(atts[0]).append(" in the attribute list ").append(cnatt != null ? cnatt.toString() : "null ").toString());
			    	sitename = (String)cnatt.get(atts[0]).get();
					siteNameCache.putIfAbsent(role+atts[0],sitename);
			    }
			    // The site-name attribute value has to equal a publication name exactly, or the
			    // role is not filed under that publication.
			    Publication pub = Publication.Load(ics, "name", sitename);
			    if (pub != null)
			    {
			        // getSiteRoles returns the list already held for this site, or an empty one,
			        // so roles from several groups in one site accumulate before the list is
			        // stored back.
			        IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());
			        roleList.addRole(rolename);
					if (log_auth.isDebugEnabled())
						log_auth.debug(new StringBuilder().append("User <").append(uName).append("> has role <").append(rolename).append("> for site <").append(sitename).append(">.").toString());
					u.setSiteRoles(pub.GetObjectId().toString(), roleList);
			    }
			    else if ("Management Site".equalsIgnoreCase(sitename))
			    {
				    pub = new Publication(ics, sitename, sitename, "");
				    // When loading by that name finds no publication, Management Site roles are
				    // filed under site key "0".
				    IRoleList list = u.getSiteRoles("0");
				    list.addRole(rolename);
				    u.setSiteRoles("0", list);
					if (log_auth.isDebugEnabled())
						log_auth.debug(new StringBuilder().append("User <").append(uName).append("> has role <").append(rolename).append("> for site <").append(sitename).append(">.").toString());
			    }
			}
            return u;
        }
        catch (DirectoryException e)
        {
			log_auth.error(new StringBuilder().append("Exception thrown while building user<").append(uName).append("> with user id <").append(myID).append(">.").toString(), e);
            // The ICS error number is set before the directory failure is rethrown as an
            // AssetException with the same message.
            ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    
    /**
     * Gets roles for one site only: the search is rooted at that site's entry, and the resulting
     * list replaces whatever the user held for that site. A pubID that is null, non-numeric or
     * names no publication gives back the user with attributes but no roles, not an error.
     */
    private IUser buildUser(String myID, IName uName, String pubID) throws AssetException
    {
        if (log_auth.isTraceEnabled())
            log_auth.trace(new StringBuilder().append("buildUser method of LDAPSchemaUserManager is called for user id = <").append(myID).append("> and user name = <").append(uName).append(">.").toString());
        IUser u = buildUserAttributes(myID, uName);
    	Publication pub = null;
    	try
        {
            // new Long throws NumberFormatException for null or non-numeric text; it is logged and
            // handled as no publication.
            pub = Publication.Load(ics, new Long(pubID), null, false);
        }
        catch(NumberFormatException e)
        {
        	pub = null;
        	log_auth.error(e.getMessage(), e);
        }
        if (pub != null)
        {
        	try
            {
                Attribute memberAtt = new Attribute(ics, DirProperties.getRequiredProperty(ics, "uniquemember"));
                memberAtt.add(u.getID());
                Attributes memberAtts = new Attributes(ics);
                memberAtts.put(memberAtt);
                
		        IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
		        // Appends one component made of attribute type, separator and publication name.
		        // For example, attribute "ou", separator "=" and name "News" give "ou=News" under
		        // the sites root.
		        pubDN.add(ics, new StringBuilder().append(m_strSiteNameAttr).append(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")).append(pub.GetName()).toString());
		        Collection roles = directoryManager.orSearch(ics, pubDN, memberAtts);
		        // A fresh list, so roles from other sites never mix into this one.
		        IRoleList roleList = new RoleList();
				Iterator i = roles.iterator();
				while (i.hasNext())
				{
				    IName role = StaticFactory.newName(ics, (String)i.next());
				    String[] atts = new String[1];
				    atts[0] = DirProperties.getRequiredProperty(ics, "cn");
				    String rolename = roleNameCache.get(role+atts[0]);
				    if(rolename == null)
				    {
				    	Attributes cnatt = directoryManager.getAttrs(ics, role, atts);
				    	rolename = (String)cnatt.get(atts[0]).get();
				    	roleNameCache.putIfAbsent(role+atts[0],rolename);
				    }

				    roleList.addRole(rolename);
					if (log_auth.isDebugEnabled())
						log_auth.debug(new StringBuilder().append("User <").append(uName).append("> has role <").append(rolename).append("> for site <").append(pub.GetName()).append(">.").toString());
				}
				u.setSiteRoles(pub.GetObjectId().toString(), roleList);
            }
	        catch (DirectoryException e)
	        {
				log_auth.error(new StringBuilder().append("Exception thrown while building user<").append(uName).append("> with user id <").append(myID).append(">.").toString(), e);
	            ics.SetErrno(-12051);
	            throw new AssetException(e.getMessage(), false);
     	    }
        }
        return u;
    }
        

	/**
	 * Answers from the directory, not from User objects. With a role ID, only groups under the
	 * site whose cn equals it are scanned; without one, every child entry of the site entry is
	 * scanned. Returns false when the publication cannot be loaded.
	 */
	public boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID) throws AssetException
	{
        if (log_auth.isTraceEnabled())
            log_auth.trace(new StringBuilder().append("doesUserHaveRole method of LDAPSchemaUserManager is called for user id = <").append(userID).append(">, role id =<").append(optionalRoleID).append(">and pub id = <").append(pubID).append(">.").toString());
		try
        {
	        Publication pub = null;
	        try
	        {
	            pub = Publication.Load(ics, new Long(pubID), null, false);
			}
			catch(NumberFormatException e)
			{
				pub = null;
				log_auth.error(e.getMessage(), e);
			}
	        if (pub != null)
	        {
	        	String pubName = pub.GetName();
		        IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
		        pubDN.add(ics, new StringBuilder().append(m_strSiteNameAttr).append(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")).append(pubName).toString());

                Collection roles = null;
                if(Utilities.goodString(optionalRoleID))
				{
					Attributes roleName = new Attributes(ics, DirProperties.getRequiredProperty(ics, "cn"), optionalRoleID);
					roles = directoryManager.andSearch(ics, pubDN, roleName);
				}
				else
				{
					roles = directoryManager.children(ics, pubDN);
				}
			    if (roles != null)
			    {
					// Members of every group scanned so far build up in this table, and checking
					// it after each group lets the loop return as soon as the user appears.
					Hashtable users = new Hashtable();
					Iterator i = roles.iterator();
					while (i.hasNext())
					{
				  		groupMembers(StaticFactory.newName(ics, (String)i.next()), users);

						if(users.containsKey(userID))
						{
							return true;
						}
					}
			    }
               if (log_auth.isDebugEnabled())
                   log_auth.debug(new StringBuilder().append("User <").append(userID).append("> doesn't have role <").append(optionalRoleID).append("> for site <").append(pubName).append(">.").toString());
	        }
            return false;
    	}
    	catch(DirectoryException e)
		{
			log_auth.error(new StringBuilder().append("Exception thrown in doesUserHaveRole for user id = <").append(userID).append(">, role id =<").append(optionalRoleID).append(">and pub id = <").append(pubID).append(">.").toString(), e);
            ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
 	    }
	}


	/**
	 * Returns role names for one site. It searches under the site entry for entries that both list
	 * the user as unique member and carry the group object class, so other child entries are
	 * skipped. An unparseable or unknown pubID gives an empty list.
	 */
	public IRoleList getUserRoles(String userID, String pubID) throws AssetException
	{
        if (log_auth.isTraceEnabled())
            log_auth.trace(new StringBuilder().append("getUserRoles method of LDAPSchemaUserManager is called for user id = <").append(userID).append("> and pub id = <").append(pubID).append(">.").toString());
        IRoleList rval = new RoleList();
    	Publication pub = null;
        try
        {
            pub = Publication.Load(ics, new Long(pubID), null, false);
		}
		catch(NumberFormatException e)
		{
			pub = null;
			log_auth.error(e.getMessage(), e);
		}
        if (pub != null)
        {
        	try
            {
        		String pubName = pub.GetName();
		        IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
		        pubDN.add(ics, new StringBuilder().append(m_strSiteNameAttr).append(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")).append(pubName).toString());
				Attributes attrs = new Attributes(ics, DirProperties.getRequiredProperty(ics, "uniquemember"), userID);
				attrs.put(new Attribute(ics, DirProperties.getRequiredProperty(ics, "objectclass"), DirProperties.getRequiredProperty(ics, "objectclassGroup")));
				Collection roles = directoryManager.andSearch(ics, pubDN, attrs);
			    if (roles != null)
			    {
					Iterator i = roles.iterator();
					while (i.hasNext())
					{
						String roledn = (String)i.next();
		                String[] atts = {DirProperties.getRequiredProperty(ics, "cn")};
						IName role = StaticFactory.newName(ics, roledn);
						String tempRole = roleNameCache.get(role+atts[0]);
					    if(tempRole == null)
					    {
					    	Attributes cnatt = directoryManager.getAttrs(ics, role, atts);
					    	tempRole = (String)cnatt.get(atts[0]).get();
					    	roleNameCache.putIfAbsent(role+atts[0],tempRole);
					    }
				  		rval.addRole(tempRole);
						if (log_auth.isDebugEnabled())
							log_auth.debug(new StringBuilder().append("User <").append(userID).append("> has role <").append(tempRole).append("> for site <").append(pubName).append(">.").toString());
					}
			    }

            }
	        catch (DirectoryException e)
	        {
				log_auth.error(new StringBuilder().append("Exception thrown while getting user roles for user id = <").append(userID).append("> and pub id = <").append(pubID).append(">.").toString(), e);
	            ics.SetErrno(-12051);
	            throw new AssetException(e.getMessage(), false);         	    
        	}
        }
        return rval;
	}


	/**
	* Gets all users that have the roleID for the pubID
	* @param optionalRoleID
	* @param pubID
	*/
	public IUser[] getUsers(String optionalRoleID, String pubID) throws AssetException
	{
        // Returned unchanged when nobody matches; otherwise it serves as the type template that
        // toArray replaces with a correctly sized array.
        IUser[] rval = new IUser[0];
		try
		{
            Collection users = new ArrayList();
            getUsers(users, pubID, optionalRoleID, new HashMap());
            if (!users.isEmpty())
            {
                rval = (IUser[])users.toArray(rval);
                UserSorter.sortList(rval);
            }
        }
		catch (DirectoryException e)
		{
			log_auth.error(e.getMessage(), e);
            ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
        return rval;
	}

	
	/**
	* Loads all the users associated with the pubIDs that contain the roleID.
	* @param roleID
	* @param pubIDs
	*/
	public IUser[] getUsers(String roleID, String[] pubIDs) throws AssetException
	{
        IUser[] rval = new IUser[0];
		try
		{
            Collection users = new ArrayList();
            // Shared across sites so a user in several of them is built only once. That user
            // carries only the roles of the first listed site where they appear, because buildUser
            // sets roles for one site.
            HashMap already = new HashMap();
            for (int i = 0; i < pubIDs.length; i++)
            {
                getUsers(users, pubIDs[i], roleID, already);
            }
            if (!users.isEmpty())
            {
                rval = (IUser[])users.toArray(rval);
                UserSorter.sortList(rval);
            }
		}
		catch (DirectoryException e)
		{
			log_auth.error(e.getMessage(), e);
            ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
        return rval;
	}


	/**
	* Sets the user's roles to the given IUser. Basically adds the
	* user to the Site roles in the tree.
	* @param user - new user
	*/
	public void setUser(IUser user) throws AssetException
	{
        if (log_auth.isTraceEnabled())
            log_auth.trace(new StringBuilder().append("setUser method of LDAPSchemaUserManager is called for user id = <").append(null == user ? "null" : user.getID()).append("> .").toString());
        // Attributes are written before any role, so they stay written even if a later directory
        // call fails.
        setUserAttributes(user);
		try
		{
		    String attCn = DirProperties.getRequiredProperty(ics, "cn");
            String sep = DirProperties.getRequiredProperty(ics, "syntax.separatortypeval");
			// getSites may first load the user's stored roles when none are held yet.
			Long[] sites = user.getSites().getAllSites();
			for (int i=0; i < sites.length; i++)
			{
				Publication pub = null;
				String id = sites[i].toString();
				String[] roles = user.getSiteRoles(id).getRoles();
				for (int j = 0; j < roles.length; j++)
				{
				    // Each role is checked against the directory first, so addGroupMember is
				    // called only for groups that lack the user. Roles the user holds in the
				    // directory but not in the IUser are never removed here.
				    if (!doesUserHaveRole(user.getID(), roles[j], id))
				    {
					    // The publication is loaded at most once per site, and only when some role
					    // there is missing.
					    if (pub == null)
                            pub = Publication.Load(ics, sites[i], null, false);
                        if (pub != null)
				        {
				            IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
				            // Builds the sites root, then the site entry, then the role group
				            // named by cn: the same layout the buildUser methods read.
				            pubDN = pubDN.add(ics, new StringBuilder().append(m_strSiteNameAttr).append(sep).append(pub.GetName()).toString());
				            pubDN = pubDN.add(ics, new StringBuilder().append(attCn).append(sep).append(roles[j]).toString());
                            if (log_auth.isDebugEnabled())
                                log_auth.debug(new StringBuilder().append("Adding role <").append(pubDN).append("> for user <").append(user.getID()).append("> .").toString());
                            userManager.addGroupMember(ics, pubDN, StaticFactory.newName(ics, user.getID()));
				        }
				    }
				}
			}
			// Once all additions are made, the ICS catalog cache for CCUserPub's table is flushed.
			CCUserPub ccUserPub = new CCUserPub(ics);
			ics.FlushCatalog(ccUserPub.getTableName());
		}
		catch (DirectoryException e)
		{
			log_auth.error(new StringBuilder().append("Exception thrown while setting user with user id = <").append(null == user ? "null" : user.getID()).append("> .").toString(), e);
			ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
		}
	}



	/**
	 * Adds to u every member of the site's groups, or only of groups named optionalRoleID, that is
	 * not yet recorded in already. Each user is built with their roles for this site. Member IDs
	 * from all groups are gathered first, so a user in several groups of one site is built once.
	 */
	private void getUsers(Collection u, String pubID, String optionalRoleID, HashMap already) throws 
	DirectoryException, AssetException
	{
		Collection roles = null;
    	Publication pub = null;
        try
        {
            pub = Publication.Load(ics, new Long(pubID), null, false);
		}
		catch(NumberFormatException e)
		{
			pub = null;
			log_auth.error(e.getMessage(), e);
		}
        if (pub != null)
        {
    		String pubName = pub.GetName();
	        IName pubDN = StaticFactory.newName(ics, m_strSiteRoot);
	        pubDN.add(ics, new StringBuilder().append(m_strSiteNameAttr).append(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")).append(pubName).toString());

			if(Utilities.goodString(optionalRoleID))
			{
				Attributes roleName = new Attributes(ics, DirProperties.getRequiredProperty(ics, "cn"), optionalRoleID);
				roles = directoryManager.andSearch(ics, pubDN, roleName);
			}
			else
			{
				roles = directoryManager.children(ics, pubDN);
			}
		    if (roles != null)
		    {
				Hashtable users = new Hashtable();
				Iterator i = roles.iterator();
				while (i.hasNext())
				{
					groupMembers(StaticFactory.newName(ics, (String)i.next()), users);
				}
				 /*** iterate over the users and build them ***/
				Collection members = users.keySet();
				Iterator it = members.iterator();
				while (it.hasNext())
				{
					String nextid = (String)it.next();
					if (already.get(nextid) == null)
					{
						// already serves as a set of IDs. Recording the ID before building keeps
						// later sites in the same call from adding this user again.
						already.put(nextid, nextid);
						u.add(buildUser(nextid, StaticFactory.newName(ics, nextid), pubID));
					}
				}
		    }
        }
	}
	
	/**
	 * Empties both name caches. Until this runs, names cached earlier keep being used even if the
	 * directory entries change.
	 */
	public void FlushCache()
	{
		roleNameCache.clear();
		siteNameCache.clear();
		log_auth.info("Flushing the ldap roleName and siteName caches");
	}	
}
