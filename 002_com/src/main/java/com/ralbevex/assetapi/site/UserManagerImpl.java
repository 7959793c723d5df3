/*
 * Manages Content Server users through the directory layer and the xcelerate user manager: it
 * lists names, reads full User objects, and creates, updates and deletes users. Reads start from
 * list(), which takes user ids from the user directory and turns them into login names through the
 * IUserManager. The names are then sorted, filtered by conditions that may only test the username,
 * and paged. After that, read(List) builds each User from the user record, the directory group
 * memberships that are ACLs, the required people attributes and the user groups. Writes go first
 * to the directory (entry, attributes, group membership), then to UserGroupManager, and last to
 * IUserManager.setUser. Create and update end by flushing the SystemUsers catalog. Every method
 * shares the ICS given to the constructor or to setICS.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Access.SecurityManagerImpl;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpression;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.ralbevex.cs.core.security.UserGroupManager;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.security.UserGroupManagerImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.WebMap;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.user.CCUserPub;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserManagerImpl implements UserManager {
    /**
     * Created once in the constructor. It resolves ids to login names and stores the IUser record
     * that carries site roles, locale, timezone and user attributes.
     */
    private IUserManager _userManager = null;
    /**
     * Used by every directory, property, catalog and security call; it can be replaced through
     * setICS.
     */
    private ICS ics;
    private final static Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

    public UserManagerImpl(ICS ics) throws SiteAccessException {
        super();
        this.ics = ics;
        try {
            // Any exception from the factory is wrapped in SiteAccessException, so a constructed
            // instance always has a non-null _userManager.
            _userManager = UserManagerFactory.make(ics);
        } catch (Exception e) {
            throw new SiteAccessException(e);
        }
    }

    /**
     * Lists the fixed built-in attributes first, then adds one required STRING attribute per entry
     * of the requiredPeopleAttrs directory property, so the definition follows the directory
     * configuration.
     */
    public UserDef getUserDef() throws SiteAccessException {
        List<UserAttributeDef> uadefs = new ArrayList<UserAttributeDef>();
        uadefs.add(new UserAttributeDefImpl("name", "Username", true, UserAttributeTypeEnum.STRING));
        uadefs.add(new UserAttributeDefImpl("password", "Password", true, UserAttributeTypeEnum.STRING));
        uadefs.add(new UserAttributeDefImpl("email", "Email", false, UserAttributeTypeEnum.STRING));
        uadefs.add(new UserAttributeDefImpl("locale", "Locale", false, UserAttributeTypeEnum.STRING));
        uadefs.add(new UserAttributeDefImpl("timezone", "Time Zone", false, UserAttributeTypeEnum.STRING));
        // acls is the only LIST-typed attribute; read fills it with the names of the ACL groups
        // the user belongs to.
        uadefs.add(new UserAttributeDefImpl("acls", "User Acls", true, UserAttributeTypeEnum.LIST));
        Map<String, String> requireAttrs = _getRequiredAttributes();
        Set<String> names = requireAttrs.keySet();
        // Each configured label becomes the attribute's description; the order follows a HashMap
        // and is not fixed.
        for (String name : names) {
            uadefs.add(new UserAttributeDefImpl(name, requireAttrs.get(name), true, UserAttributeTypeEnum.STRING));
        }

        return new UserDefImpl(uadefs);
    }

    /**
     * Ids whose user name cannot be resolved are skipped with a debug log instead of failing the
     * call, so the result can be shorter than the directory's user count.
     */
    public List<String> list() throws SiteAccessException {
        try {
            List<String> names = new ArrayList<String>();

            // this is used to get the user id first

            IUserDir dir = StaticFactory.newUserDir(ics);
            Collection ids = dir.listUsers(ics);
            for (Object id : ids) {

                // this is used to get a user's name by his/her id.
                String userName = _userManager.getUserName((String) id);
                if (userName != null) {
                    names.add(userName);
                } else {
                    _logger.debug("Skipping user because of missing user name for user id <"
                            + id + ">");
                }

            }
            // Sorted case-insensitively, so 'bob' comes before 'Carol'; the paged list and read
            // methods start from this order.
            Collections.sort(names, new CaseInsensitiveComparator());

            return names;
        } catch (DirectoryException e) {
            throw new SiteAccessException(e);
        } catch (AssetException e) {
            throw new SiteAccessException(e);
        }
    }

    /**
     * Returns one page of names. Conditions may only test the name attribute, using LIKE
     * (case-insensitive substring) or EQUALS (exact, case-sensitive); any other attribute throws
     * SiteAccessException.
     */
    public QueryResultWrapper<List<String>> list(Condition query, boolean asc,
            int startindex, int count) throws SiteAccessException {
        List<String> ret = list();
        // Reversing before filtering keeps the filtered result in descending order.
        if (!asc)
            Collections.reverse(ret);
        List conditions = _getConditions(query);
        List<String> rets = new ArrayList<String>();
        // Any one matching expression is enough here. Every match appends the name, so a name that
        // matches two values or two expressions is added twice.
        if (null != conditions && conditions.size() > 0) {
            for (String username : ret) {
                for (Object o : conditions) {
                    ConditionExpression c = (ConditionExpression) o;
                    if ("name".equalsIgnoreCase(c.getAttributeName())) {
                        List values = c.getValues();
                        // An expression without values is skipped and adds nothing.
                        if (null == values || values.size() == 0)
                            continue;
                        if (OpTypeEnum.LIKE.equals(c.getOpType())) {
                            for (Object value : values) {
                                if (username.toLowerCase().contains(
                                        ((String) value).toLowerCase())) {
                                    rets.add(username);
                                }
                            }
                        } else if (OpTypeEnum.EQUALS.equals(c.getOpType())) {
                            for (Object value : values) {
                                if (username.equals(value)) {
                                    rets.add(username);
                                }
                            }
                        }
                    } else
                        throw new SiteAccessException(
                                "method list only support queries for username");
                }
            }

        } else {
            rets = ret;
        }
        // A negative start becomes 0. A count of zero or less means everything from startindex;
        // for example, 10 matches with startindex 4 and count 3 give end 7, that is, entries 4 to
        // 6.
        if (startindex < 0) {
            startindex = 0;
        }
        int end = (count <= 0) ? rets.size() : startindex + count;
        // The end is capped at the list size: startindex 4 with count 10 over 10 matches gives end
        // 14, which is cut to 10.
        if (end > rets.size()) {
            end = rets.size();
        }
        // total counts every listed user, before the name filter.
        int total = ret.size();

        return new QueryResultWrapper<List<String>>(rets.subList(startindex,
                end), startindex, count, total);
    }

    /**
     * Builds one User per name, in the given order. The first unknown name throws with NOTEXIST,
     * and the users built before it are not returned.
     */
    public List<User> read(List<String> usernames) throws SiteAccessException {
        List<User> ret = new ArrayList<User>();

        for (String username : usernames) {
            try {
                IUser userFromName = _userManager.getUserFromName(username);
                if (null == userFromName) {
                    SiteAccessException e = new SiteAccessException("user " + username
                            + " does not exist in Content Server.");
                    e.setExceptionEnum(AssetExceptionEnum.NOTEXIST);
                    throw e;
                }
                // _toUser fills the basic fields, site roles and properties. The ACLs and required
                // directory attributes are then looked up by directory id, and the groups by login
                // name.
                User user = _toUser(userFromName);
                ret.add(user);
                user.setACLs(_getUserACLs(userFromName.getID()));
                user.getOtherAttributes().putAll(
                        _getUserOtherAttributes(userFromName.getID()));
                user.getGroups().addAll(_getUserGroups(username));
            } catch (com.ralbevex.cs.core.security.SecurityException e) {
                throw new SiteAccessException(e.getMessage());
            } catch (AssetException e) {
                throw new SiteAccessException(e);
            }
        }
        return ret;
    }

    /**
     * The parameter is the user's directory id. Directory group memberships are kept only when
     * their group-name value equals the name of an ACL known to AssetUtil, so groups that are not
     * ACLs are ignored.
     */
    private List<String> _getUserACLs(String userame) throws SiteAccessException {
        List<String> ret = new ArrayList<String>();
        List<AssetUtil.SimpleACL> acls = AssetUtil.listACL(ics);
        List<String> aclStrings = new ArrayList<String>();
        for (AssetUtil.SimpleACL acl : acls) {
            aclStrings.add(acl.getAclname());
        }
        // Property naming the attribute that holds a group's name; it is the only attribute
        // requested for each group below.
        String groupnameattr = DirProperties.getProperty(ics, "cn");
        try {
            IUserDir oIUserDir;
            if ((oIUserDir = StaticFactory.newUserDir(ics)) != null) {
                Collection oCollection = oIUserDir.groupMemberships(ics,
                        StaticFactory.newName(ics, userame));
                // Because just this one attribute is requested, getAll().nextElement() below
                // yields it directly.
                String[] asName = new String[1];
                asName[0] = groupnameattr;
                for (Object name : oCollection) {
                    IDir oIDir;
                    if ((oIDir = StaticFactory.newDir(ics)) != null) {
                        Attributes oAttributes = null;
                        oAttributes = oIDir.getAttrs(ics,
                                StaticFactory.newName(ics, (String) name), asName);
                        // The first value of the group-name attribute is compared with the ACL
                        // names, then fetched again to be added.
                        if (aclStrings.contains(((Attribute) oAttributes.getAll()
                                .nextElement()).get()))
                            ret.add((String) ((Attribute) oAttributes.getAll()
                                    .nextElement()).get());

                    }

                }

            }
        } catch (DirectoryException e) {
            throw new SiteAccessException(e);
        }
        return ret;

    }

    /**
     * Reads the configured required people attributes from the user's directory entry and keeps
     * only the first value of each. It returns an empty map without any directory call when none
     * are configured.
     */
    private Map<String, String> _getUserOtherAttributes(String userid)
            throws SiteAccessException {
        Map<String, String> ret = new HashMap<String, String>();
        Map<String, String> otherAtts = _getRequiredAttributes();
        Set<String> keys = otherAtts.keySet();
        try {
            if (keys.size() > 0) {
                String[] names = new String[keys.size()];
                // The key set is copied into a sized array because getAttrs takes the attribute
                // names as String[].
                names = (String[]) keys.toArray(names);
                IDir oIDir;
                if ((oIDir = StaticFactory.newDir(ics)) != null) {
                    Attributes attributes = oIDir.getAttrs(ics, StaticFactory.newName(
                            ics, userid), names);
                    Enumeration attributesEnum = attributes.getAll();
                    while (attributesEnum.hasMoreElements()) {
                        Attribute att = (Attribute) attributesEnum.nextElement();
                        Enumeration valueEnum = att.getAll();
                        // Attributes that come back with no value are left out rather than mapped
                        // to null.
                        if (valueEnum.hasMoreElements()) {
                            ret.put(att.getID(), (String) valueEnum.nextElement());
                        }

                    }
                }
            }

        } catch (DirectoryException e) {
            throw new SiteAccessException(e);
        }
        return ret;

    }

    /**
     * Looks groups up by login name in the security layer, unlike the ACL lookup, which uses the
     * directory id.
     */
    private List<String> _getUserGroups(String userame)
            throws com.ralbevex.cs.core.security.SecurityException {
        UserGroupManager manager = new UserGroupManagerImpl(ics);
        return manager.getUserGroups(userame);

    }

    /**
     * Copies the IUser fields into a new UserImpl, then adds last-login details, locale, timezone,
     * roles per site name and user properties.
     */
    private User _toUser(IUser user) throws SiteAccessException {
        User ret = new UserImpl();
        ret.setName(user.getLoginUserName());
        ret.setId(user.getID());
        ret.setUserImage(user.getUserImage());
        ret.setEmail(user.getEmail());
        
        String serverType = XcelProperties.getProperty(ics, "xcelerate.enableinsite");        
        // Last-login details are filled in when xcelerate.enableinsite is missing or equals 'true'
        // in any case; any other value skips them.
        if (serverType == null || serverType.equalsIgnoreCase("true")) {
	        UserLoggedInInfo loggedInInfo = new UserLoggedInInfo(ics);
	        loggedInInfo.populateLastLoggedInDetails(ret);
        }
        
        if (null != user.getLocale()) {
            String s = user.getLocale();
            // The locale string is split on underscores into language and country, so 'en_US'
            // gives Locale('en', 'US'); any third part is not used.
            String[] parts = s.split("_");
            ret.setLocalePreference(new Locale(parts[0], parts[1]));
        }

        if (null != user.getTimeZone()) {
            ret.setTimezonePreference(user.getTimeZone());
        }
        // Site id 0 is skipped. Every other id must load a Publication or NOTEXIST is thrown, and
        // its roles are stored under the site's name.
        for (Long id : user.getSites().getAllSites()) {
            if (0 != id.longValue()) {
                Publication p = Publication.Load(ics, "id", id.toString());
                if (null == p) {
                    SiteAccessException e = new SiteAccessException("site of id " + id
                            + " does not exist in Content Server");
                    e.setExceptionEnum(AssetExceptionEnum.NOTEXIST);
                    throw e;
                }
                ret.setRoles(p.GetName(), Arrays.asList(user.getSiteRoles(
                        id.toString()).getRoles()));
            }

        }
        ret.getUserProperties().putAll(user.getUserAttributes());

        return ret;
    }

    /**
     * Unpaged read: no sort orders, startindex 0 and count -1, which _filter treats as all
     * matches.
     */
    public QueryResultWrapper<List<User>> read(Condition query)
            throws SiteAccessException {

        return read(query, Collections.<SortOrder> emptyList(), 0, -1);
    }

    /**
     * Lists every name, sorts, filters and pages the names, and only then loads full User objects
     * for the page, so the per-user lookups cover only the returned names. The total is the
     * filtered count before paging.
     */
    public QueryResultWrapper<List<User>> read(Condition query,
            List<SortOrder> sortOrders, int startindex, int count)
            throws SiteAccessException {
        List<String> ret = list();

        // This replaces the order from list(). With no sort orders the comparator falls back to
        // case-sensitive compareTo.
        Collections.sort(ret, new SortOrderComparator(sortOrders));

        QueryResultWrapper<List<String>> rets = _filter(ret, query, startindex, count);

        return new QueryResultWrapper<List<User>>(read(rets.getList()), startindex,
                count, rets.getTotal());

    }

    /**
     * Here every expression must hold (see _meetCondition), each name is added at most once, and
     * total is the number of matches before paging.
     */
    private QueryResultWrapper<List<String>> _filter(List<String> users, Condition query,
            int startindex, int count) throws SiteAccessException {
        int total = 0;
        List<String> ret = new ArrayList<String>();
        List<ConditionExpression> conditions = _getConditions(query);
        if (conditions.size() > 0) {
            for (String u : users) {
                if (_meetCondition(u, conditions)) {
                    ret.add(u);
                }
            }
        } else {
            ret.addAll(users);
        }
        if (startindex < 0) {
            startindex = 0;
        }
        // Same paging rule as the paged list method: for example, 5 matches with startindex 2 and
        // count -1 give end 5, that is, entries 2 to 4.
        int end = (count <= 0) ? ret.size() : startindex + count;
        if (end > ret.size()) {
            end = ret.size();
        }
        total = ret.size();
        return new QueryResultWrapper<List<String>>(ret.subList(startindex, end),
                startindex, count, total);

    }

    /**
     * Combines expressions with AND: each name expression must match at least one of its values,
     * and the first failing one returns false. An expression with an operator other than LIKE or
     * EQUALS puts no limit on the match. An expression on any other attribute throws.
     */
    private boolean _meetCondition(String username, List<ConditionExpression> conditions)
            throws SiteAccessException {
        for (ConditionExpression c : conditions) {
            String value = null;
            if ("name".equalsIgnoreCase(c.getAttributeName())) {
                value = username;
                // Names coming from _filter are never null, because list() only adds non-null
                // names.
                if (null == value) {
                    List cValues = c.getValues();
                    if (null != cValues && cValues.size() > 0)
                        return false;
                }

                if (OpTypeEnum.LIKE.equals(c.getOpType()) && null != value) {
                    List cValues = c.getValues();
                    boolean ret = false;
                    for (Object v : cValues) {
                        // LIKE is a case-insensitive substring test that ignores null values;
                        // 'ann' matches 'JoAnne'.
                        ret = ret || (null != v && value.toLowerCase().contains(v.toString().toLowerCase()));
                    }
                    if (!ret) {
                        return ret;
                    }
                } else if (OpTypeEnum.EQUALS.equals(c.getOpType()) && null != value) {
                    List cValues = c.getValues();
                    boolean ret = false;
                    for (Object v : cValues) {
                        // EQUALS compares each value's toString exactly, including case.
                        ret = ret || (null != v && value.equals(v.toString()));
                    }
                    if (!ret) {
                        return ret;
                    }
                }

            } else
                throw new SiteAccessException(
                        "Query for users are only supported for username.");

        }
        return true;

    }

    /**
     * Flattens a condition tree into its leaf expressions, depth-first, left before right. The
     * operators joining them are dropped, so each caller decides how to combine the expressions. A
     * null query gives an empty list.
     */
    private List<ConditionExpression> _getConditions(Condition query) {
        List<ConditionExpression> ret = new ArrayList<ConditionExpression>();
        if (null == query)
            return ret;
        if (null != query.getExpression()) {
            ret.add(query.getExpression());
        } else {
            Condition l = query.getLeftCondition();
            Condition r = query.getRightCondition();
            if (null != l) {
                if (null != l.getExpression()) {
                    ret.add(l.getExpression());
                } else {
                    ret.addAll(_getConditions(l));
                }
            }
            if (null != r) {
                if (null != r.getExpression()) {
                    ret.add(r.getExpression());
                } else {
                    ret.addAll(_getConditions(r));
                }
            }

        }
        return ret;

    }

    /**
     * Parses requiredPeopleAttrs, a '&'-separated list of name=label pairs; a pair without '='
     * uses the name as its label. For example, 'mail=Email&cn' gives {mail=Email, cn=cn}. A
     * missing property gives an empty map.
     */
    private Map<String, String> _getRequiredAttributes() {
        Map<String, String> ret = new HashMap<String, String>();

        String requiredPeopleAttrs = DirProperties.getProperty(ics, "requiredPeopleAttrs");
        if (null != requiredPeopleAttrs) {
            StringTokenizer attpairs = new StringTokenizer(requiredPeopleAttrs, "&");
            while (attpairs.hasMoreTokens()) {
                String att = attpairs.nextToken();
                if (null != att) {
                    String[] atts = att.split("=");
                    String attName = atts[0];
                    String attUIName = attName;
                    if (atts.length > 1) {
                        attUIName = atts[1];
                    }
                    ret.put(attName, attUIName);
                }
            }

        }
        return ret;

    }

    /**
     * Searches under the people parent for entries whose login-name attribute equals the username;
     * any hit counts as existing. It throws DirectoryException when no IDir can be made.
     */
    private boolean _exist(String username) throws DirectoryException {
        String namebase = DirProperties.getProperty(ics, "peopleparent");
        String loginusernameattr = DirProperties.getRequiredProperty(ics, "username");

        Attributes oAttributes = new Attributes(ics);
        oAttributes.put(loginusernameattr, username);
        IDir oIDir;
        if ((oIDir = StaticFactory.newDir(ics)) != null) {
            Collection collection = oIDir.andSearch(ics, StaticFactory.newName(ics,
                    namebase), oAttributes);
            if (null == collection || collection.isEmpty())
                return false;
            else
                return true;

        } else
            throw new DirectoryException("Exception creating IDir");
    }

    /**
     * Refuses a name already in the directory, then builds and creates the entry, then adds it to
     * one group per ACL. Returns the new entry's name, which create stores as the user id.
     */
    private String _create(User u) throws DirectoryException, SiteAccessException {
        if (_exist(u.getName()))
            throw new SiteAccessException("User " + u.getName()
                    + " already exists in Content Server");
        String namebase = DirProperties.getRequiredProperty(ics, "peopleparent");
        String username = DirProperties.getRequiredProperty(ics, "username");
        String password = DirProperties.getRequiredProperty(ics, "password");
        // The entry name is a child of peopleparent formed from the username attribute and the
        // login name (see _makeChild).
        String newname = _makeChild(namebase, username, u.getName()).toString();
        if (null != newname) {
            Attributes oAttributes = new Attributes(ics);
            String defaults = DirProperties.getProperty(ics, "defaultPeopleAttrs");
            // WebMap parses defaultPeopleAttrs into attribute names, each mapped to a list of
            // values.
            Map oMap = new WebMap(defaults);
            for (Object o : oMap.entrySet()) {
                java.util.Map.Entry oEntry = (java.util.Map.Entry) o;
                List oList = (List) oEntry.getValue();
                for (int j = 0; j < oList.size(); j++) {
                    Attribute oAttribute;
                    // Adds each further value to an existing attribute, so several defaults for
                    // one name become one multi-valued attribute.
                    if ((oAttribute = oAttributes.get((String) oEntry.getKey())) != null)
                        oAttribute.add(oList.get(j));
                    else
                        oAttributes.put((String) oEntry.getKey(), oList.get(j));
                }
            }
            // The login name and the other attributes are put after the defaults. A null or empty
            // password is not written.
            oAttributes.put(username, u.getName());
            if (null != u.getPassword() && u.getPassword().length() > 0)
                oAttributes.put(password, u.getPassword());
            Map<String, String> others = u.getOtherAttributes();
            Set<String> names = others.keySet();
            for (String name : names) {
                oAttributes.put(name, others.get(name));
            }
            IDir oIDir;
            if ((oIDir = StaticFactory.newDir(ics)) != null)
                oIDir.create(ics, StaticFactory.newName(ics, newname), oAttributes);
        }
        // ACL groups sit under groupparent and are named by the cn property's attribute, the same
        // form _getUserACLs reads back.
        String context = DirProperties.getRequiredProperty(ics, "groupparent");
        for (String acl : u.getACLs()) {
            String groupid = _makeChild(context,
                    DirProperties.getRequiredProperty(ics, "cn"), acl).toString();

            IUserDir oIUserDir;
            if ((oIUserDir = StaticFactory.newUserDir(ics)) != null) {

                oIUserDir
                        .addGroupMember(ics, StaticFactory.newName(ics, groupid),
                                StaticFactory.newName(ics, newname));
            }

        }

        // Flushes the cached SystemUsers catalog so later reads see the change.
        ics.FlushCatalog("SystemUsers");
        return newname;

    }

    // TODO: rollback when failed
    public void create(List<User> users) throws SiteAccessException {
        // Each user is validated, written to the directory, given its groups, then stored in the
        // user manager with its sites and roles. The first failure stops the loop, and users
        // already handled stay created.
        for (User u : users) {
            try {
                if (isValidUser(u)) {
                    String id = _create(u);
                    // The directory entry name becomes the user id before _toIUser copies it into
                    // the record.
                    u.setId(id);
                    if (u.getGroups().size() > 0) {
                        UserGroupManager manager = new UserGroupManagerImpl(ics);
                        manager.assignUserGroups(u.getName(), u.getGroups());
                    }
                    // Runs after the directory entry and group assignment, so a failure here
                    // leaves those in place.
                    _userManager.setUser(_toIUser(u));
                }
            } catch (com.ralbevex.cs.core.security.SecurityException e) {
                throw new SiteAccessException(e.getMessage());
            } catch (AssetException e) {
                _logger.error("Error creating user: ", e);
                throw new SiteAccessException(
                        "User might have already been created successfully, however, there is an error met when setting user attributes or user sites");
            } catch (DirectoryException e) {
                _logger.error("Error creating user: ", e);
                // Only the ICS error number goes into the message; the directory exception itself
                // is logged.
                throw new SiteAccessException("Exception met when creating user with error number " + ics.GetErrno());
            }

        }

    }
    
    /**
     * Checks only the email. An invalid one throws with a localized message, so the method never
     * returns false.
     */
    boolean isValidUser(User user) throws SiteAccessException {
        if (!COM.AldeNo.Interfaces.Utilities.isValidEmail(user.getEmail())) {
            throw new SiteAccessException(Util.xlatLookup(ics, "ralbevex/wem/admin/error/user/InvalidEmail"));
        }
        return true;
    }

    // TODO: rollback when failed
    public void update(List<User> users) throws SiteAccessException {
        // For each user, the record is built first, then directory attributes and ACL and group
        // changes are written, then admin site access is updated and the record is stored. The
        // first failure stops the loop.
        for (User u : users) {
            try {
                // Built before _updateUser, so an unknown site throws before the directory is
                // changed.
                IUser iuser = _toIUser(u);
                // update the user attributes and group memberships.
                _updateUser(u);
                CCUserPub.updateUserForAdminSiteAccess(ics, iuser);
                _userManager.setUser(iuser);
            } catch (AssetException e) {
                _logger.error("Error creating user: ", e);
                throw new SiteAccessException(
                        "User has been added successfully, however, an error has occurred in updating the user attributes.\nIf users are stored in LDAP, then their LDAP entries must specify all user attributes in the aldeno_xcel.ini file.");
            } catch (DirectoryException e) {
                _logger.error("Error updating user: ", e);
                throw new SiteAccessException("Exception met when updating user with error number " + ics.GetErrno());
            }

        }

    }

    /**
     * Requires the login name to exist. It replaces the password and other attributes on the entry
     * named by u.getId(), applies only the ACL removals and additions found by diffing against the
     * stored user, then assigns the user groups.
     */
    private void _updateUser(User u) throws DirectoryException, SiteAccessException {

        if (!_exist(u.getName()))
            throw new SiteAccessException("User " + u.getName()
                    + " does not exist in Content Server");

        String groupparentattr = DirProperties.getProperty(ics, "groupparent");
        String groupnameattr = DirProperties.getProperty(ics, "cn");
        String password = DirProperties.getRequiredProperty(ics, "password");

        Attributes oAttributes = new Attributes(ics);
        // The password attribute is included only when a non-empty password is given.
        if (null != u.getPassword() && u.getPassword().length() > 0)
            oAttributes.put(password, u.getPassword());

        Map<String, String> others = u.getOtherAttributes();
        Set<String> names = others.keySet();
        for (String name : names) {
            oAttributes.put(name, others.get(name));
        }

        IDir oIDir;
        if ((oIDir = StaticFactory.newDir(ics)) != null) {
            oIDir.replaceAttrs(ics, StaticFactory.newName(ics, u.getId()), oAttributes);
        }
        // Reads the stored user after the attribute write to get the ACLs currently held, which
        // the diff below compares against.
        List<User> existingUser = read(Arrays.asList(u.getName()));
        if (null == existingUser || existingUser.size() == 0) {
            throw new SiteAccessException("User " + u.getName()
                    + " does not exist in Content Server");
        }
        List<String> newACLs = u.getACLs();
        List<String> oldACLs = existingUser.get(0).getACLs();
        // Set differences: old [A, B] and new [B, C] give delete [A] and add [C]; B is not
        // touched.
        List<String> addHolder = new ArrayList<String>(newACLs);
        List<String> deleteHolder = new ArrayList<String>(oldACLs);
        addHolder.removeAll(oldACLs);
        deleteHolder.removeAll(newACLs);
        for (String acl : deleteHolder) {

            IName oIName = _makeChild(groupparentattr, groupnameattr, acl);

            String groupid = oIName.toString();

            IUserDir oIUserDir;
            if ((oIUserDir = StaticFactory.newUserDir(ics)) != null) {
                oIUserDir.removeGroupMember(ics, StaticFactory.newName(ics, groupid),
                        StaticFactory.newName(ics, u.getId()));
            }
        }
        for (String acl : addHolder) {

            IName oIName = _makeChild(groupparentattr, groupnameattr, acl);

            String groupid = oIName.toString();

            IUserDir oIUserDir;
            if ((oIUserDir = StaticFactory.newUserDir(ics)) != null) {

                oIUserDir.addGroupMember(ics, StaticFactory.newName(ics, groupid),
                        StaticFactory.newName(ics, u.getId()));
            }
        }
        UserGroupManager manager = new UserGroupManagerImpl(ics);
        try {
            // Groups are assigned on every update from u.getGroups(), whether or not they changed.
            manager.assignUserGroups(u.getName(), u.getGroups());
        } catch (com.ralbevex.cs.core.security.SecurityException e) {
            throw new SiteAccessException(e.getMessage());
        }
        ics.FlushCatalog("SystemUsers");

    }

    /**
     * Builds a directory name by adding one component, attribute name plus the configured
     * separator plus value, to the parent name. With separator '=', parent P, attribute cn and
     * value Editors, it gives P with the child cn=Editors.
     */
    private IName _makeChild(String iname, String attributeName, String attributeValue)
            throws DirectoryException {

        Attributes oAttributes = new Attributes(ics);
        oAttributes.put(attributeName, attributeValue);

        IName oIName = StaticFactory.newName(ics, iname);

        for (Enumeration enumeration = oAttributes.getAll(); enumeration
                .hasMoreElements();) {
            Attribute oAttribute = (Attribute) enumeration.nextElement();

            // The Attributes holds a single attribute with one value, so exactly one component is
            // added.
            for (int i = 0; i < oAttribute.size(); i++) {
                oIName.add(ics, oAttribute.getID()
                        + DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")
                        + oAttribute.get(i));

            }
        }

        return oIName;
    }

    /**
     * Copies a User into a new xcelerate user record. The displayable name is taken from the other
     * attribute named by xcelerate.displayablenameattr, and site names are mapped to site ids with
     * their roles. An unknown site throws with NOTEXIST.
     */
    IUser _toIUser(User u) throws SiteAccessException {
        com.zalralix.xcelerate.user.User user = new com.zalralix.xcelerate.user.User();
        user.setID(u.getId());
        user.setLoginUserName(u.getName());
        user.setUserImage(u.getUserImage());
        user.getUserAttributes().putAll(u.getUserProperties());
        Map<String, String> uOtherAttrs = u.getOtherAttributes();
        String dispAttr = ics.GetProperty("xcelerate.displayablenameattr",
                "aldeno_xcel.ini", false);
        if (dispAttr != null) {
            for (Iterator it = uOtherAttrs.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> anAttr = (Map.Entry<String, String>) it.next();
                if (anAttr.getKey().equals(dispAttr)) {
                    user.setDisplayableUserName(anAttr.getValue());
                    break;
                }
            }
        }

        Locale preference = u.getLocalePreference();
        if (null != preference) {
            // Locale.toString gives the language_country form that _toUser splits.
            user.setLocale(preference.toString());
        }
        String timeZonePreference = u.getTimezonePreference();
        if (null != timeZonePreference) {
            user.setTimeZone(timeZonePreference.toString());
        }
        user.setEmail(u.getEmail());
        for (String sitename : u.getSites()) {
            Publication p = loadPublication(ics, sitename);
            if (null == p) {
                SiteAccessException e = new SiteAccessException("Site " + sitename
                        + " does not exist in Content Server");
                e.setExceptionEnum(AssetExceptionEnum.NOTEXIST);
                throw e;
            }
            // Roles are keyed by the site's object id, the form _toUser reads back by id.
            user.setSiteRoles(p.GetObjectId().toString(), _toIRoleList(u
                    .getRoles(sitename)));
        }
        return user;
    }

    /**
     * Package-visible lookup of a site by name; it returns whatever Publication.Load gives, and a
     * null result is treated by _toIUser as a missing site.
     */
    Publication loadPublication(ICS ics, String sitename) throws SiteAccessException {
        Publication p = Publication.Load(ics, "name", sitename);
        return p;
    }

    private IRoleList _toIRoleList(List<String> roles) {
        IRoleList roleList = new RoleList();
        for (String role : roles) {
            roleList.addRole(role);
        }
        return roleList;
    }

    /**
     * Replaces the ICS used from here on; _userManager is not recreated and keeps the one it was
     * made with.
     */
    void setICS(ICS ics) {
        this.ics = ics;

    }

    // TODO: rollback when failed
    public void delete(List<String> usernames) throws SiteAccessException {
        // For a known user, deletes the user record, removes group assignments and deletes the
        // directory entry by id. For every name, known or not, it also deletes the
        // security-manager entry and removes group assignments.
        for (String username : usernames) {
            try {
                IUser u = _userManager.getUserFromName(username);
                if (null != u) {
                    _userManager.deleteUser(u.getID());
                    //Remove the user's group assignments
					UserGroupManager manager = new UserGroupManagerImpl(ics);
					try {
					  manager.removeUserGroups(username);
					} catch (com.ralbevex.cs.core.security.SecurityException e) {
					  // Rethrown as AssetException so the outer catch turns it into
					  // SiteAccessException.
					  throw new com.zalralix.basic.interfaces.AssetException(e.getMessage());
					}                    
                    try {
				        IDir oIDir;
				        if ((oIDir = StaticFactory.newDir(ics)) != null) {
				            oIDir.delete(ics, StaticFactory.newName(ics, u.getID()));
				        }
                    } catch (DirectoryException e) {
                    	throw new SiteAccessException(e);
                    }
                    
                }
                //Removing the user from the security manager
				SecurityManagerImpl sm = new SecurityManagerImpl(ics);
				sm.delete(CSObjectTypeEnum.USER, username);
				UserGroupManager ug = new UserGroupManagerImpl(ics);
				// Also runs for unknown names; for a known user it repeats the group removal done
				// above.
				ug.removeUserGroups(username);
            } catch (AssetException e) {
                throw new SiteAccessException(e);
            } catch (com.ralbevex.cs.core.security.SecurityException e) {
            	throw new SiteAccessException(e);
            }

        }

    }
    
    /**
     * Applies the sort orders in turn, but every order compares the same usernames. The first
     * order's direction therefore decides, and later orders only matter for names that are equal
     * ignoring case.
     */
    private class SortOrderComparator implements Comparator<String> {

        private List<SortOrder> sortOrders;

        public SortOrderComparator(List<SortOrder> sortOrders) {
            this.sortOrders = sortOrders;

        }

        public int compare(String username1, String username2) {
            if (null == sortOrders || sortOrders.size() == 0) {
                // Without orders the comparison is case-sensitive, so 'Zoe' sorts before 'adam'.
                return username1.compareTo(username2);
            }
            int ret = 0;
            for (SortOrder o : sortOrders) {
                ret = _compare(username1, username2, o.getDirection());
                if (0 != ret) {
                    return ret;
                }

            }
            return ret;

        }

        private int _compare(String username1, String username2, boolean direction) {
            // A direction of true sorts ascending ignoring case; false negates the result to sort
            // descending.
            return direction ? username1.compareToIgnoreCase(username2)
                    : (-1 * username1.compareToIgnoreCase(username2));
        }

    }
    
    /**
     * Case-insensitive natural order that list() uses before any paging or re-sorting.
     */
    private class CaseInsensitiveComparator implements Comparator<String> {

        public int compare(String o1, String o2) {
            return o1.compareToIgnoreCase(o2);
        }

    }

}
