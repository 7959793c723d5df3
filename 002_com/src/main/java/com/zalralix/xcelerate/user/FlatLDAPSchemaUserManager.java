/*
 * Maps site roles onto a flat LDAP layout, in which each role grant is a group under one parent
 * whose common name joins a site name and a role name with a hyphen, such as "Marketing-Editor".
 * Reads split those names to fill each user's per-site role lists, answers role checks, and lists
 * the users of a site. Changes are written by adding or removing group memberships, and a missing
 * group is created first. Two caches are kept: the static groupNameCache maps a group DN to its
 * common name and is shared by all instances, while userSiteRolesCache maps a user ID to
 * publication ID to role list. loadUserSiteRoles fills userSiteRolesCache, each membership change
 * patches it, and FlushCache empties both. The site name "Management Site" and publication ID "0"
 * stand for a site that is not a loaded publication.
 */
package com.zalralix.xcelerate.user;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlatLDAPSchemaUserManager extends UserManager {
    /**
     * Directory settings are static, so the first constructor that reads them fills them for every
     * later instance. GROUP_PARENT is the DN under which role groups are searched for and created.
     */
    private static String GROUP_PARENT = null;
    /**
     * Name of the common-name attribute, taken from the required property "cn". Both the
     * group-name lookups and new group names use it.
     */
    private static String CN_ATT = null;
    /**
     * CN_ATT followed by the separator property, so a new group's relative name is CN_PREFIX plus
     * "Site-Role".
     */
    private static String CN_PREFIX = null;
    private static String CN_SEP = null;
    private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
    /**
     * The key is the group DN string with the attribute name appended directly, and the value is
     * the group's common name. Entries are only added with putIfAbsent and removed only by
     * FlushCache, so a cached name stays in use until a flush.
     */
    private static final ConcurrentHashMap<String, String> groupNameCache = new ConcurrentHashMap<>(50);
    /**
     * Holds, per user ID, a map from publication ID string to role list. When an entry exists, the
     * role-check paths answer from it without reading the directory.
     */
    private LDAPUserSiteRolesCache userSiteRolesCache = null;
    /**
     * Operation codes passed to updateUserSitesRoleCache to choose between adding and deleting a
     * role.
     */
    private static final int OP_ROLEADDED = 1;
    private static final int OP_ROLEREMOVED = 2;

    public FlatLDAPSchemaUserManager(ICS ics) throws AssetException {
        super(ics);

        try {
            // Each static is read only while it is still null, so later constructors skip the
            // property reads. "groupparent" is read with getProperty, while "cn" and the separator
            // are required and throw DirectoryException when missing.
            if (GROUP_PARENT == null) {
                GROUP_PARENT = DirProperties.getProperty(ics, "groupparent");
            }
            if (CN_ATT == null) {
                CN_ATT = DirProperties.getRequiredProperty(ics, "cn");
            }
            if (CN_SEP == null) {
                CN_SEP = DirProperties.getRequiredProperty(ics, "syntax.separatortypeval");
            }
            // Built from the two values above, so it must come after both are set.
            if (CN_PREFIX == null) {
                CN_PREFIX = CN_ATT + CN_SEP;
            }

            // The role cache is created only after every setting has loaded. If any step fails,
            // the catch below runs first.
            userSiteRolesCache = new LDAPUserSiteRolesCache();
        } catch (DirectoryException e) {
            log_auth.error(e.getMessage(), e);
            ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }

    }

    /**
     * Builds the user's attributes first, then its per-site roles from the cache or the directory.
     * loadUserSiteRoles logs role-loading errors rather than throwing them, so a user can be
     * returned with no roles set.
     */
    protected IUser buildUser(String myID, IName uName) throws AssetException {
        if (log_auth.isTraceEnabled()) {
            log_auth.trace(new StringBuilder("buildUser method of FlatLDAPSchemaUserManager is called for user id = <")
                .append(myID).append("> and user name = <").append(uName).append(">.")
            );
        }

        IUser user = this.buildUserAttributes(myID, uName);
        this.loadUserSiteRoles(user);
        return user;
    }

    /**
     * Any stored map counts as a hit, even an empty one. loadUserSiteRoles reloads an empty map,
     * but the doesUserHaveRole paths answer false from it.
     */
    private boolean isUserInCache(String userID) {
        return this.userSiteRolesCache.get(userID) != null;
    }

    private Map<String, IRoleList> getSiteRolesFromCache(String userID) {
        return this.userSiteRolesCache.get(userID);
    }

    private void addUserInCache(String userID, Map<String, IRoleList> siteRoles) {
        this.userSiteRolesCache.put(userID, siteRoles);
    }

    /**
     * updateUserSitesRoleCache changes the map object in place. Removing and then putting it
     * stores it again under the same user ID.
     */
    private void updateUserInCache(String userID, Map<String, IRoleList> siteRoles) {
        this.userSiteRolesCache.remove(userID);
        this.userSiteRolesCache.put(userID, siteRoles);
    }

    /**
     * Empties the per-user role cache. It is called only from FlushCache.
     */
    private void clearUserCache() {
        LDAPUserSiteRolesCache userSiteRolesCache = this.userSiteRolesCache;
        LDAPUserSiteRolesCache.clear();
    }

    /**
     * On a cache hit with a non-empty map, copies each publication's role list onto u and returns.
     * Otherwise reads the user's groups, resolves each group's common name through groupNameCache,
     * and splits it into site and role. It then loads the publication by name and adds the role to
     * u and to a fresh map, which is cached at the end. A failure is logged, and nothing is
     * cached, so the next call tries again.
     */
    public void loadUserSiteRoles(IUser u) {
        if (this.isUserInCache(u.getID())) {
            Map<String, IRoleList> siteRoleMap = this.getSiteRolesFromCache(u.getID());
            if (null != siteRoleMap && siteRoleMap.size() > 0) {
                Iterator entryIter = siteRoleMap.entrySet().iterator();

                while(entryIter.hasNext()) {
                    Map.Entry<String, IRoleList> e = (Map.Entry)entryIter.next();
                    u.setSiteRoles((String)e.getKey(), (IRoleList)e.getValue());
                }

                return;
            }
        }
        // Maps each lower-cased role name to its stored spelling, and is filled only when LDAP
        // ignores case. With a stored role "Editor", a group "Site-editor" yields "Editor"; with
        // case respected the map stays empty.
        Map<String, String> rolesMap = new HashMap();

        try {
            IName uName = StaticFactory.newName(this.ics, u.getID());
            // A collection of group DN strings, each cast to String and turned back into an IName
            // below.
            Collection groups = userManager.groupHierarchicalMemberships(ics, uName);
            // The attribute name comes from the same "cn" property that filled CN_ATT. As a
            // one-element array it is the attribute list passed to getAttrs.
            String[] cnAtt = new String[]{DirProperties.getRequiredProperty(this.ics, "cn")};
            boolean ignoreCase = DirProperties.isIgnoreCaseInLDAP(this.ics);
            if (ignoreCase) {
                IRoleManager roleManager = RoleManagerFactory.make(this.ics);
                IList roleNames = roleManager.getRoleNames();
                if (roleNames != null && roleNames.hasData()) {
                    // IList rows are numbered from 1, and the loop ends when moveTo fails past the
                    // last row.
                    for (int i = 1; roleNames.moveTo(i); i++) {
                        String roleName = roleNames.getValue("aclname");
                        rolesMap.put(roleName.toLowerCase(), roleName);
                    }
                }
            }
            Map<String, IRoleList> siteRoles = new HashMap<>();
            Iterator groupIter = groups.iterator();
            while (groupIter.hasNext()) {
                IName group = StaticFactory.newName(this.ics, (String)groupIter.next());
                // Uses the same key form (DN plus attribute name) as the other methods, so all of
                // them share the entries.
                String groupName = (String) groupNameCache.get(group + cnAtt[0]);
                if (groupName == null) {
                    Attributes cnatts = this.directoryManager.getAttrs(this.ics, group, cnAtt);
                    // Takes the first value of the attribute. A failure here jumps to the catch at
                    // the end, so no part of this user's map is cached.
                    groupName = (String)cnatts.get(cnAtt[0]).get();
                    groupNameCache.putIfAbsent(group + cnAtt[0], groupName);
                }
                String site1 = null;
                String role = null;
                // Splits at the first hyphen. "Marketing-Site Admin" gives site "Marketing" and
                // role "Site Admin", and "A-B-C" gives site "A" and role "B-C". A name with no
                // hyphen, or with an empty side such as "-Editor", leaves a null and is skipped.
                int sep = groupName.indexOf("-");
                if (sep != -1) {
                    site1 = groupName.substring(0, sep);
                    role = groupName.substring(sep + 1);
                    if (site1.length() == 0) {
                        site1 = null;
                    }
                    if (role.length() == 0) {
                        role = null;
                    }
                }
                if (site1 != null && role != null) {
                    // When case is ignored, the site part is replaced by the publication name as
                    // stored, for example "marketing" becomes "Marketing", so the load by name
                    // below finds it. The publication list is fetched again for every group.
                    if(ignoreCase) {
                        List pubNameList = new ArrayList();
                        String pubName = null;
                        IList publist = Publication.List(this.ics, new FTValList(), null);
                        if (null != publist && publist.hasData()) {

                            // Walks rows 1, 2, … until moveToRow fails. The first name that
                            // matches without regard to case wins, and an unmatched site keeps its
                            // original spelling.
                            for (int count = 0; publist.moveToRow(3, count + 1); count++) {
                                try {
                                    pubName = publist.getValue("name");
                                    if (pubName.equalsIgnoreCase(site1)) {
                                        site1 = pubName;
                                        break;
                                    }
                                } catch (NoSuchFieldException e) {
                                    // Rethrown as DirectoryException, which the outer catch-all
                                    // logs.
                                    throw new DirectoryException(e.getMessage());
                                }
                            }
                        }
                    }
                    // A null result means no publication has that name. The site is then checked
                    // against the Management Site name below.
                    Publication pub = Publication.Load(this.ics, "name", site1);
                    if (null != pub) {
                        // Adds to the list u holds under this publication ID, then stores the list
                        // back under the same key in both u and the map that will be cached.
                        IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());
                        // Stores the role under its known spelling when rolesMap has it; otherwise
                        // the role is kept as written in the group name.
                        if (rolesMap.get(role.toLowerCase()) != null) {
                            roleList.addRole(rolesMap.get(role.toLowerCase()));
                        }
                        else {
                            roleList.addRole(role);
                        }
                        if (log_auth.isDebugEnabled()) {
                            log_auth.debug(new StringBuilder("User <")
                                .append(uName).append("> has role <").append(role).append(
                                "> for site <").append(site1).append(">.")
                            );
                        }
                        u.setSiteRoles(pub.GetObjectId().toString(), roleList);
                        siteRoles.put(pub.GetObjectId().toString(), roleList);
                    } else if ("Management Site".equalsIgnoreCase(site1)) {
                        pub = new Publication(this.ics, site1, site1, "");
                        IRoleList list = u.getSiteRoles("0");
                        list.addRole(role);
                        u.setSiteRoles("0", list);
                        siteRoles.put("0", list);
                        if (log_auth.isDebugEnabled()) {
                            log_auth.debug(new StringBuilder("User <")
                                .append(uName).append("> has role <").append(role).append(
                                "> for site <").append(site1).append(">.")
                            );
                        }
                    }
                }
            }
            // Stored only after every group has been handled, and stored even when the map is
            // empty.
            this.addUserInCache(u.getID(), siteRoles);
        } catch (Exception e) {
            log_auth.error(new StringBuilder("Exception thrown while loading roles for user with user id <"
            ).append(u.getID()).append(">."), e);
        }

    }

    /**
     * Answers from the cache alone. With no role ID, any non-empty role list for the publication
     * counts; otherwise the list must hold that role. A missing map or list gives false.
     */
    private boolean _doesUserHaveRoleInCache(String userID, String optionalRoleID, String pubID) {
        Map<String, IRoleList> siteRoles = this.getSiteRolesFromCache(userID);
        if (siteRoles != null) {
            IRoleList roleList = (IRoleList)siteRoles.get(pubID);
            if (optionalRoleID == null) {
                return roleList != null && roleList.getRoles() != null && roleList.getRoles().length > 0;
            }

            if (roleList != null) {
                return roleList.hasRole(optionalRoleID);
            }
        }

        return false;
    }

    /**
     * Uses the cache when the user has an entry. Otherwise it fetches the user's memberships and
     * scans them through the four-argument overload, which does not fill the cache.
     */
    public boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID) throws AssetException {
        if (log_auth.isTraceEnabled()) {
            log_auth.trace(new StringBuilder(
                "doesUserHaveRole method of FlatLDAPSchemaUserManager is called for user id = <"
                ).append(userID).append(">, role id =<").append(optionalRoleID).append(
                ">and pub id = <").append(pubID).append(">.")
            );
        }

        try {
            // The four-argument overload checks the cache again before it scans.
            return this.isUserInCache(userID) ? this._doesUserHaveRoleInCache(userID, optionalRoleID, pubID) : this.doesUserHaveRole(userID, optionalRoleID, pubID, this.userManager.groupHierarchicalMemberships(this.ics, StaticFactory.newName(this.ics, userID)));
        } catch (DirectoryException e) {
            log_auth.error(new StringBuilder(
                "Exception thrown in doesUserHaveRole for user id = <").append(userID
                ).append(">, role id =<").append(optionalRoleID).append(
                ">and pub id = <").append(pubID).append(">."), e);
            // A directory failure becomes errno -12051 and an AssetException carrying the same
            // message.
            this.ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * Looks for a group named "<publication>-<role>". For publication "Marketing" and role
     * "Editor", a group whose common name is "Marketing-Editor" matches. With no usable role ID,
     * any "Marketing-…" group matches. Scanning stops at the first match.
     */
    protected boolean doesUserHaveRole(String userID, String optionalRoleID, String pubID, Collection groups) throws AssetException {
        if (log_auth.isTraceEnabled()) {
            log_auth.trace(new StringBuilder(
                "doesUserHaveRole method of FlatLDAPSchemaUserManager is called for user id = <"
                ).append(userID).append(">, role id =<").append(optionalRoleID).append(
                ">and pub id = <").append(pubID).append(">.")
            );
        }

        if(isUserInCache(userID)) {
            return _doesUserHaveRoleInCache(userID, optionalRoleID, pubID);
        }

        try {
            boolean hasRole = false;
            // pubID must parse as a long. A NumberFormatException is not caught here and goes to
            // the caller.
            Publication pub = Publication.Load(this.ics, new Long(pubID), null, false);
            if (null != pub) {
                Iterator groupIter = groups.iterator();

                while(groupIter.hasNext()) {
                    IName group = StaticFactory.newName(this.ics, (String)groupIter.next());
                    // A test on the DN text before any directory read: a group whose DN lacks
                    // "<publication>-" is skipped. The test is case-sensitive.
                    if(-1 == group.toString().indexOf(pub.GetName() + "-"))
                        continue;
                    String groupName = (String) groupNameCache.get(group + CN_ATT);
                    if (groupName == null) {
                        Attributes attrs = this.directoryManager.getAttrs(this.ics, group, new String[]{CN_ATT});
                        groupName = (String)attrs.get(CN_ATT).get();
                        groupNameCache.putIfAbsent(group + CN_ATT, groupName);
                    }

                    String site = null;
                    String role = null;
                    int sep = groupName.indexOf("-");
                    if (sep == -1) {
                        continue;
                    }

                    site = groupName.substring(0, sep);
                    role = groupName.substring(sep + 1);
                    // A site or role that is blank after trimming is skipped. The site must equal
                    // the publication name exactly, including case.
                    if (null != site && !site.trim().equals("") && null != role && !role.trim().equals("")) {
                        if (pub.GetName().equals(site)) {
                            // Without a usable role ID, any role on the site is enough.
                            if (!Utilities.goodString(optionalRoleID)) {
                                hasRole = true;
                                break;
                            }

                            if (optionalRoleID.equals(role)) {
                                hasRole = true;
                                break;
                            }
                        }
                    }
                }

                if (log_auth.isDebugEnabled()) {
                    log_auth.debug(new StringBuilder("Does User <").append(userID).append(
                        "> have role <").append(optionalRoleID).append("> for site <").append(
                        pub.GetName()).append(">=").append(hasRole));
                }
            }

            // false when the publication does not load or no group matches.
            return hasRole;
        } catch (DirectoryException e) {
            log_auth.error(new StringBuilder(
                "Exception thrown in doesUserHaveRole for user id = <").append(userID)
                .append(">, role id =<").append(optionalRoleID).append(
                ">and pub id = <").append(pubID).append(">."), e);
            this.ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * Reads roles straight from the directory, without using the user cache. Publication ID 0
     * stands for the Management Site. If a user has groups "Marketing-Editor" and
     * "Marketing-Author", publication Marketing yields Editor and Author, while other sites'
     * groups are skipped by the DN test.
     */
    public IRoleList getUserRoles(String userID, String pubID) throws AssetException {
        if (log_auth.isTraceEnabled()) {
            log_auth.trace(new StringBuilder(
                "getUserRoles method of FlatLDAPSchemaUserManager is called for user id = <"
                ).append(userID).append("> and pub id = <").append(pubID).append(">.")
            );
        }

        IRoleList rval = new RoleList();
        Publication pub = null;
        try {
            // A pubID that is not a number leaves pub null here, and the stack trace is printed.
            pub = Publication.Load(this.ics, new Long(pubID), null, false);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        Map<String, String> rolesMap = new HashMap();
        // Continues only for a loaded publication or for ID 0.
        if (pub != null || new Long(pubID) == 0) {
            try {
                String pubName = "";
                if(pub != null)
                    pubName = pub.GetName();
                else
                    pubName = "Management Site";
                IName uName = StaticFactory.newName(this.ics, userID);
                boolean ignoreCase = DirProperties.isIgnoreCaseInLDAP(this.ics);
                if (ignoreCase) {
                    IRoleManager roleManager = RoleManagerFactory.make(this.ics);
                    IList roleNames = roleManager.getRoleNames();
                    if (roleNames != null && roleNames.hasData()) {
                        for (int i = 1; roleNames.moveTo(i); i++) {
                            String roleName = roleNames.getValue("aclname");
                            rolesMap.put(roleName.toLowerCase(), roleName);
                        }
                    }
                }
                Collection groups = this.userManager.groupHierarchicalMemberships(this.ics, uName);
                String gname_lc = DirProperties.getRequiredProperty(this.ics, "cn");
                String[] cnAtt = new String[]{gname_lc};
                Iterator iter = groups.iterator();
                // A live key view of the shared cache, taken once and scanned for every group
                // below.
                Set<String> groupNameCacheStrings = groupNameCache.keySet();

                while (iter.hasNext()) {
                    IName name = StaticFactory.newName(this.ics, (String) iter.next());
                    String gname = name.toString();
                    String lc_gname = gname.toLowerCase();
                    String lc_pubname = pubName.toLowerCase();
                    String group1 = null;
                    // When case is ignored, both the DN test and the site comparison ignore case.
                    // The cache keys are scanned for a match that ignores case, and the entry is
                    // then read with the exact key. A null result falls through to a directory
                    // read.
                    if(ignoreCase) {
                        if(-1 == lc_gname.indexOf(lc_pubname + "-"))
                            continue;
                        for (String groupKeyStr : groupNameCacheStrings) {
                            if (groupKeyStr.equalsIgnoreCase(name+ cnAtt[0])) {
                                group1 = (String) groupNameCache.get(name+ cnAtt[0]);
                                break;
                            }
                        }
                        if (group1 == null) {
                            Attributes attrs1 = this.directoryManager.getAttrs(this.ics, name, cnAtt);
                            // gname_lc is the same attribute name as cnAtt[0].
                            group1 = (String)attrs1.get(gname_lc).get();
                            groupNameCache.putIfAbsent(name+ cnAtt[0], group1);
                        }

                        String site1 = null;
                        String role1 = null;
                        // Splits at the first hyphen the same way as loadUserSiteRoles, so
                        // "Marketing-Editor" gives site "Marketing" and role "Editor".
                        int fi1 = group1.indexOf("-");
                        if (fi1 != -1) {
                            site1 = group1.substring(0, fi1);
                            role1 = group1.substring(fi1 + 1);
                            if (site1.length() == 0) {
                                site1 = null;
                            }

                            if (role1.length() == 0) {
                                role1 = null;
                            }
                        }

                        // The site matches without regard to case, and the role takes its stored
                        // spelling from rolesMap when known.
                        if(pubName.equalsIgnoreCase(site1)) {
                            if(rolesMap.get(role1.toLowerCase()) != null) {
                                rval.addRole(rolesMap.get(role1.toLowerCase()));
                            } else {
                                rval.addRole(role1);
                            }
                            if (log_auth.isDebugEnabled()) {
                                log_auth.debug(new StringBuilder("User <")
                                    .append(userID).append("> has role <").append(role1).append(
                                        "> for site <").append(site1).append(">.")
                                );
                            }
                        }
                    } else {
                        // When case matters, both the DN test and the cache key must match
                        // exactly.
                        if(-1 == name.toString().indexOf(pubName + "-"))
                            continue;
                        group1 = (String) groupNameCache.get(name + cnAtt[0]);
                        if (group1 == null) {
                            Attributes attrs1 = this.directoryManager.getAttrs(this.ics, name, cnAtt);
                            group1 = (String)attrs1.get(gname_lc).get();
                            groupNameCache.putIfAbsent(name + cnAtt[0], group1);
                        }

                        String site = null;
                        String role = null;
                        // A name without a hyphen leaves site null, so the comparison below is
                        // false and the group adds nothing.
                        int fi = group1.indexOf("-");
                        if (fi != -1) {
                            String site2 = group1.substring(0, fi);
                            String role2 = group1.substring(fi + 1);
                            if (site2.length() == 0) {
                                site = null;
                            } else {
                                site = site2;
                            }

                            if (role2.length() == 0) {
                                role = null;
                            } else {
                                role = role2;
                            }
                        }

                        // Only an exact, case-sensitive site match adds the role.
                        if (pubName.equals(site)) {
                            rval.addRole(role);
                            if (log_auth.isDebugEnabled()) {
                                log_auth.debug(new StringBuilder("User <")
                                    .append(userID).append("> has role <").append(role).append(
                                        "> for site <").append(site).append(">.")
                                );
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log_auth.error(new StringBuilder(
                    "Exception thrown while getting user roles for user id = <").append(
                    userID).append("> and pub id = <").append(pubID).append(
                    ">."), e);
                this.ics.SetErrno(-12051);
                throw new AssetException(e.getMessage(), false);
            }
        }

        return rval;
    }

    /**
     * Collects the users of one site, optionally those holding one role, builds each with its
     * roles, and sorts them with UserSorter. An empty result is a zero-length array.
     */
    public IUser[] getUsers(String optionalRoleID, String pubID) throws AssetException {
        IUser[] rval = new IUser[0];

        try {
            Collection users = new ArrayList();
            this.getUsers(users, pubID, optionalRoleID, new HashMap());
            if (!users.isEmpty()) {
                // Passing the zero-length array makes toArray allocate one of the right size.
                rval = (IUser[])((IUser[])users.toArray(rval));
                UserSorter.sortList(rval);
            }

            return rval;
        } catch (DirectoryException e) {
            e.printStackTrace();
            this.ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * One 'already' map is shared across all sites, so a user found on several sites appears once,
     * built when first found.
     */
    public IUser[] getUsers(String roleID, String[] pubIDs) throws AssetException {
        IUser[] rval = new IUser[0];

        try {
            Collection users = new ArrayList();
            HashMap already = new HashMap();

            for(int i = 0; i < pubIDs.length; ++i) {
                this.getUsers(users, pubIDs[i], roleID, already);
            }

            if (!users.isEmpty()) {
                rval = (IUser[])((IUser[])users.toArray(rval));
                UserSorter.sortList(rval);
            }

            return rval;
        } catch (DirectoryException e) {
            log_auth.error(e);
            this.ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * Saves the attributes, then brings the role groups in line with user. Sites no longer on user
     * lose every role held there before. For each remaining site, roles present only on user are
     * added and roles present only in the directory are removed, and each change patches the user
     * cache.
     */
    public void setUser(IUser user) throws AssetException {
        if (log_auth.isTraceEnabled()) {
            log_auth.trace(new StringBuilder("setUser method of FlatLDAPSchemaUserManager is called for user id = <"
                ).append(null == user?"null":user.getID()).append("> .")
            );
        }

        this.setUserAttributes(user);

        try {
            List existingSites = new ArrayList();

            // Read after setUserAttributes but before any role change, so its role lists are the
            // old ones used for removals below.
            IUser existingUser = this.getUser(user.getID());
            if (existingUser.getSites() != null) {
                existingSites.addAll(Arrays.asList(this.getUser(user.getID()).getSites().getAllSites()));
            }

            Long[] sites = user.getSites().getAllSites();
            List currentSites = Arrays.asList(sites);
            // If the existing sites are [1, 2, 3] and the user's are [2, 3], this leaves [1], and
            // every role held on site 1 is removed.
            existingSites.removeAll(currentSites);
            int i;
            for (i = 0; i < existingSites.size(); i++) {
                String[] removedSiteRoles = existingUser.getSiteRoles(((Long)existingSites.get(i)).toString()).getRoles();
                for (int j = 0; j < removedSiteRoles.length; j++) {
                    this._removeUserRole(user.getID(), (Long)existingSites.get(i), removedSiteRoles[j]);
                }
            }

            for (i = 0; null != sites && i < sites.length; ++i) {
                String id = sites[i].toString();
                String[] newRoleArray = user.getSiteRoles(id).getRoles();
                List newRoles = null != newRoleArray ? Arrays.asList(newRoleArray) : new ArrayList();
                // The current roles are read from the directory through getUserRoles, not from the
                // cache, so the comparison is against live group memberships.
                IRoleList tempRoles = this.getUserRoles(user.getID(), id);
                String[] existingRoleArray = null != tempRoles ? tempRoles.getRoles() : null;
                List existingRoles = null != tempRoles ? Arrays.asList(existingRoleArray) : new ArrayList();
                Iterator it = newRoles.iterator();

                while(it.hasNext()) {
                    String role = (String)it.next();
                    // If the new roles are [Editor, Author] and the existing ones are [Editor,
                    // Viewer], this adds Author, the next loop removes Viewer, and Editor is left
                    // alone.
                    if (!existingRoles.contains(role)) {
                        this._addUserRole(user.getID(), sites[i], role);
                    }
                }

                it = existingRoles.iterator();

                while(it.hasNext()) {
                    String role = (String)it.next();
                    if (!newRoles.contains(role)) {
                        this._removeUserRole(user.getID(), sites[i], role);
                    }
                }
                CCUserPub ccUserPub = new CCUserPub(this.ics);
                // Flushes the CCUserPub table's catalog after each site's changes.
                this.ics.FlushCatalog(ccUserPub.getTableName());
            }

        } catch (DirectoryException e) {
            log_auth.error(new StringBuilder(
                "Exception thrown while setting user with user id = <").append( null == user?"null":user.getID() ).append(
                "> ."), e);
            this.ics.SetErrno(-12051);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     * Searches under GROUP_PARENT for groups whose common name equals the given value. It returns
     * the first match's DN, or null when there is none.
     */
    private IName _getRoleDN(String role) throws DirectoryException {
        Collection matches = this.directoryManager.andSearch(this.ics, StaticFactory.newName(this.ics, GROUP_PARENT), new Attributes(this.ics, CN_ATT, role));
        return null != matches && !matches.isEmpty()?StaticFactory.newName(this.ics, (String)matches.iterator().next()):null;
    }

    /**
     * Creates a group only if the role manager can load the role; otherwise it returns null and
     * the caller adds nothing. The group is named CN_PREFIX plus, for example, "Marketing-Editor"
     * under GROUP_PARENT and is created with no attributes.
     */
    private IName _createRoleInDS(String site, String role) throws AssetException, DirectoryException {
        IName groupName = null;
        RoleManager rm = new RoleManager(this.ics);
        IRole temp = rm.load(role);
        if (null != temp) {
            IName groupParent = StaticFactory.newName(this.ics, GROUP_PARENT);
            groupName = groupParent.add(this.ics, CN_PREFIX + site + '-' + role);
            this.directoryManager.create(this.ics, groupName, new Attributes(this.ics));
        }

        return groupName;
    }

    /**
     * Does nothing if the publication does not load. Otherwise it reuses or creates the group
     * "<publication>-<role>", adds the user as a member, and patches the cache.
     */
    private void _addUserRole(String userId, Long pubId, String role) throws AssetException, DirectoryException {

        Publication pub = Publication.Load(ics, pubId, null, false);
        if(pub != null) {
            IName groupName = null;
            if (null == (groupName = this._getRoleDN(pub.GetName() + '-' + role))) {
                groupName = this._createRoleInDS(pub.GetName(), role);
            }

            if (groupName != null) {
                if (log_auth.isDebugEnabled()) {
                    log_auth.debug(new StringBuilder("Adding role <").append(groupName).append("> to user <"
                                                                                                   ).append(userId).append(
                                                                                                                              "> ."));
                }
                this.userManager.addGroupMember(this.ics, groupName, StaticFactory.newName(this.ics, userId));
                // The cache is patched only after the member was added, so a directory failure
                // leaves it unchanged.
                updateUserSitesRoleCache(userId, pubId, role, OP_ROLEADDED);
            }

        }
    }

    /**
     * Patches only a user who is already cached; a user who is not cached stays uncached and is
     * read fresh on the next load. Adding creates a list for the site if none exists, and removing
     * does nothing without one.
     */
    private void updateUserSitesRoleCache(String userId, Long pubId, String role, int operation) {
        Map<String, IRoleList> siteRoles = this.getSiteRolesFromCache(userId);
        if(siteRoles != null) {
            String pubIdStr = Long.toString(pubId);
            IRoleList roleList = siteRoles.get(pubIdStr);
            switch (operation) {
                case OP_ROLEADDED:
                    if (roleList == null) {
                        roleList = new RoleList();
                    }
                    roleList.addRole(role);
                    siteRoles.put(pubIdStr, roleList);
                    updateUserInCache(userId, siteRoles);
                    break;
                case OP_ROLEREMOVED:
                    if(roleList != null) {
                        roleList.deleteRole(role);
                        siteRoles.put(pubIdStr, roleList);
                        updateUserInCache(userId, siteRoles);
                    }
                    break;
            }
        }
    }

    /**
     * Never creates a group. If the publication or the group is missing, nothing changes.
     */
    private void _removeUserRole(String userId, Long pubId, String role) throws DirectoryException {
        Publication pub = Publication.Load(this.ics, pubId, null, false);
        if(null != pub) {
            IName groupName = this._getRoleDN(pub.GetName() + '-' + role);
            if (null != groupName) {
                if (log_auth.isDebugEnabled()) {
                    log_auth.debug(new StringBuilder("Removing role <").append(groupName).append("> from user <"
                                                                                                       ).append(userId).append(
                                                                                                                                  "> ."));
                }
                this.userManager.removeGroupMember(this.ics, groupName, StaticFactory.newName(this.ics, userId));
                updateUserSitesRoleCache(userId, pubId, role, OP_ROLEREMOVED);
            }
        }

    }

    /**
     * Finds the site's role groups in one of two ways. With a role ID, it searches for the exact
     * common name "<publication>-<role>". Without one, it scans every group and keeps those whose
     * common name starts with "<publication>-", ignoring case when LDAP does. Members of all kept
     * groups are gathered, and each user not yet in already is built and added.
     */
    private void getUsers(Collection userList, String pubID, String optionalRoleID, HashMap already) throws DirectoryException, AssetException {
        Collection roles = null;
        Publication pub = null;
        try {
            // A pubID that is not a number is logged and treated as no publication, which leaves
            // userList unchanged.
            pub = Publication.Load(this.ics, new Long(pubID), null, false);
        }catch (NumberFormatException e){
            pub = null;
            log_auth.error(e.getMessage(), e);
        }

        Attributes roleAttrs;
        boolean ignoreCase = DirProperties.isIgnoreCaseInLDAP(ics);
        if(pub != null) {
            String pubName = pub.GetName();
            if(Utilities.goodString(optionalRoleID)) {
                // The searched name uses the publication name as stored and the role ID as given.
                roleAttrs = new Attributes(this.ics, DirProperties.getRequiredProperty(this.ics, "cn"), pubName + "-" + optionalRoleID);
                roles = this.directoryManager.andSearch(this.ics, StaticFactory.newName(this.ics, GROUP_PARENT), roleAttrs);
            } else {
                roles = new ArrayList();
                Collection all = this.userManager.listGroups(this.ics);
                String attrs = null;
                String[] cnAtt = new String[]{DirProperties.getRequiredProperty(this.ics, "cn")};
                Iterator allIter = all.iterator();
                while (allIter.hasNext()) {
                    String nextGroup = (String)allIter.next();
                    IName group = StaticFactory.newName(this.ics, nextGroup);
                    attrs = (String) groupNameCache.get(group + cnAtt[0]);
                    if (attrs == null) {
                        Attributes attrs1 = this.directoryManager.getAttrs(this.ics, group, cnAtt);
                        // A group whose attributes come back null is skipped.
                        if (attrs1 == null) {
                            continue;
                        }
                        attrs = (String)attrs1.get(cnAtt[0]).get();
                        groupNameCache.putIfAbsent(group + cnAtt[0], attrs);
                    }
                    if (ignoreCase) {
                        if (attrs != null && attrs.toLowerCase().startsWith(pubName.toLowerCase() + "-")) {
                            roles.add(nextGroup);
                        }
                    } else {
                        if (attrs != null && attrs.startsWith(pubName + "-")) {
                            roles.add(nextGroup);
                        }
                    }
                }
            } // optionalRoleID is null or empty
            if(roles != null) {
                // Hashtable keys merge the members of several role groups, and the keys are then
                // read as user IDs.
                Hashtable members = new Hashtable();
                Iterator roleIter = roles.iterator();
                while (roleIter.hasNext()) {
                    this.groupMembers(StaticFactory.newName(this.ics, (String) roleIter.next()), members);
                }
                Collection members1 = members.keySet();
                Iterator memberIter = members1.iterator();
                while (memberIter.hasNext()) {
                    String nextid = (String) memberIter.next();
                    // already persists across calls made from the multi-site getUsers, which keeps
                    // each user from being added twice.
                    if (already.get(nextid) == null) {
                        already.put(nextid, nextid);
                        // buildUser also loads the user's site roles, which fills the user cache
                        // as a side effect.
                        userList.add(this.buildUser(nextid, StaticFactory.newName(this.ics, nextid)));
                    }
                }
            }
        }
    }

    /**
     * Returns the column value at the list's current row, or null for a null or empty list. Errors
     * are logged and rethrown as they are.
     */
    public String getValue(IList iList, String columnName) throws Exception {
        String value = null;
        try {
            if (iList != null && iList.hasData()) {
                value = iList.getValue(columnName);
            } else {
                value = null;
            }
        } catch(Exception e) {
            log_auth.error(e);
            throw e;
        }
        return value;
    }

    /**
     * Clears both caches, so group names and user role maps are read again from the directory on
     * next use.
     */
    public void FlushCache() {
        log_auth.info("Flushing the ldap groupName cache");
        groupNameCache.clear();

        log_auth.info("Flushing the ldap user, site and roles cache");
        this.clearUserCache();
    }
}
