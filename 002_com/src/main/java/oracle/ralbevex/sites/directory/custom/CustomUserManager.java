/*
 * Adapts a pluggable user directory to the IUserManager contract. For each lookup, the manager
 * gives a fresh CustomUserFactory to the UserDirectory, which reports each user through a Builder;
 * the factory then yields the finished IUser objects. Site ids arrive as numeric strings and are
 * turned into site names through Publication before the directory is queried. Login and logout go
 * through UserCatalog, while the current user's id, login name and a cached display name live in
 * session variables of the ICS context. Deleting and setting users are refused with an
 * AssetException, and install and deinstall do nothing.
 */
package oracle.ralbevex.sites.directory.custom;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.util.ImageUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.UserCatalog;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.user.User;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A template for implementing a custom user manager.
 * 
 */
public class CustomUserManager implements IUserManager {

    // default logging implementation
    public static Log log = LogFactory.getLog("oracle.wcsites.directory.custom");

    /*
     * session variable names holding the user id and the user name of the
     * logged in user.
     */
    private static final String userIDVar = "currentUser";

    private static final String userNameVar = "username";

    /*
     * This is the standard error message for certain method with no
     * implementation
     */
    public static final String errorMessage = "Operation not supported. Please provide an appropriate implementation.";

    /**
     * Session variable caching the logged-in user's display name; it is filled on login or on the
     * first request and removed on logout.
     */
    protected static final String DISPLAYABLENAME = "_DISPLAYNAME_";

    private final ICS ics;
    /**
     * Backing directory that every lookup and deleteSite delegate to; its checked exceptions are
     * rewrapped as AssetException.
     */
    private final UserDirectory userRepository;

    /**
     * Instantiates a new CustomUserManager
     * 
     * @param ics
     *            The ICS
     * @throws Exception
     *             if the environment is not set up correctly.
     */
    public CustomUserManager(ICS ics) throws Exception {
        this.ics = ics;
        // The factory chooses which UserDirectory is used, and any exception it throws escapes
        // this constructor.
        this.userRepository = UserDirectoryFactory.get(ics);
    }

    /**
     * Instantiates a CustomUserManager, with no error checking.
     * 
     * @param ics
     *            The ICS context
     * @param userRepository
     *            the UserDirectory
     */
    protected CustomUserManager(ICS ics, UserDirectory userRepository) {
        this.ics = ics;
        this.userRepository = userRepository;
    }

    /**
     * Does nothing in this implementation.
     * 
     * @see IUserManager#loadUserSiteRoles(IUser)
     */
    @Override
    public void loadUserSiteRoles(IUser u) {
    }

    /**
     * @see IUserManager#deinstall()
     */
    @Override
    public void deinstall() throws AssetException {
    }

    /**
     * @see IUserManager#deleteSite(String)
     */
    @Override
    public void deleteSite(String pubID) throws AssetException {

        // A non-numeric pubID makes Long.parseLong throw NumberFormatException before the
        // directory is reached.
        String site = getSiteName(pubID);
        try {
            userRepository.deleteSite(site);
        } catch (Exception e) {
            throw new AssetException(e);
        }

    }

    /**
     * @see IUserManager#deleteUser(String)
     * @throws AssetException
     *             This implementation does not support deleting a user.
     */
    @Override
    public void deleteUser(String userID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.deleteUser() deleting user " + userID);
        }

        // Refuses unconditionally; the trace above is the only effect.
        throw new AssetException("No support to delete a user");
    }

    /**
     * @see IUserManager#doesUserHaveRole(String, String, String)
     */
    @Override
    public boolean doesUserHaveRole(String userID, String roleID, String pubID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.doesUserHaveRole  checking whether user " + userID + " has role " + roleID
                    + " for site " + pubID);
        }
        IUser u = getUser(userID);
        // getUser yields null when the directory completed no builder for the id, and that is
        // reported as not having the role.
        if (u == null) {
            return false;
        }

        return u.getSiteRoles(pubID).hasRole(roleID);
    }

    /**
     * @see IUserManager#getDisplayableUserName()
     */
    @Override
    public String getDisplayableUserName() {
        log.trace("CustomUserManager.getDisplayableUserName");
        // The session cache is tried first. A blank value triggers a lookup for the logged-in id,
        // and the result is stored for later calls.
        String name = ics.GetSSVar(DISPLAYABLENAME);
        if (StringUtils.isBlank(name)) {
            try {
                name = getDisplayableUserName(getLoginUserID());
                ics.SetSSVar(DISPLAYABLENAME, name);
            } catch (AssetException e) {
                // A failed lookup returns null and leaves the cache unset, so the next call tries
                // again.
                name = null;
            }
        }

        return name;
    }

    /**
     * @see IUserManager#getDisplayableUserName(String)
     */
    @Override
    public String getDisplayableUserName(String userID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getDisplayableUserName attempting to get displayable user name for user "
                    + userID);
        }

        // The DefaultReader id gets a fixed name without querying the directory; getUserName does
        // the same.
        if ("id:DefaultReader".equals(userID)) {
            return "DefaultReader";

        }

        return getUser(userID).getDisplayableUserName();
    }

    /**
     * @see IUserManager#getLoginUserID()
     */
    @Override
    public String getLoginUserID() {
        log.trace("CustomUserManager.getLoginUserID");
        // Reads the id from the currentUser session variable; the no-argument
        // getDisplayableUserName and loginUser both depend on this value.
        return ics.GetSSVar(userIDVar);
    }

    /**
     * @see IUserManager#getLoginUserName()
     */
    @Override
    public String getLoginUserName() {
        log.trace("CustomUserManager.getLoginUserName");
        return ics.GetSSVar(userNameVar);
    }

    /**
     * @see IUserManager#getUser(String)
     */
    @Override
    public IUser getUser(String userID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUser attempting to get user for " + userID);
        }
        // A fresh factory per call keeps users from separate lookups apart. readUser fills it
        // through Builder calls, and only builders that reached done() are returned.
        final CustomUserFactory f = factory();
        try {
            userRepository.readUser(f, userID);
        } catch (Exception e) {
            throw new AssetException(e);
        }
        // Yields the first completed user, or null when none was built.
        return f.getUser();
    }

    /**
     * @see IUserManager#getUserFromName(String)
     */
    @Override
    public IUser getUserFromName(String userName) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUserFromName attempting to get user from name " + userName);
        }
        String userID;
        try {
            userID = userRepository.getIdFromUsername(userName);
        } catch (Exception e) {
            throw new AssetException(e);
        }

        // An unknown user name maps to a null id and so to a null user rather than an exception.
        return userID != null ? getUser(userID) : null;
    }

    /**
     * @see IUserManager#getUserName(String)
     */
    @Override
    public String getUserName(String userID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUserName attempting to get user name for user " + userID);
        }

        if ("id:DefaultReader".equals(userID)) {
            return "DefaultReader";

        }

        return getUser(userID).getLoginUserName();
    }

    /**
     * @see IUserManager#getUserRoles(String, String)
     */
    @Override
    public IRoleList getUserRoles(String userID, String pubID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUserRoles attempting to get user roles for user " + userID + " for site "
                    + pubID);
        }
        final IUser u = getUser(userID);

        // Null when no user was built for the id.
        return u != null ? u.getSiteRoles(pubID) : null;
    }

    /**
     * Get all the users for a given site and that have a given role.
     * 
     * @param roleID
     *            the role the users must have
     * @param pubID
     *            the id of the site to get the users from
     * @return all the users for the site
     * @throws AssetException
     *             if the site is not legitimate
     * 
     * @see IUserManager#getUsers(String, String)
     */
    @Override
    public IUser[] getUsers(final String roleID, String pubID) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUsers attempting to get users for site " + pubID + " having role " + roleID);
        }

        final String site = getSiteName(pubID);
        // A site id that loads no Publication ends here; a non-numeric id has already failed in
        // Long.parseLong.
        if (site == null) {
            throw new AssetException("no publication found for pubid: " + pubID);
        }

        try {
            final CustomUserFactory f = factory();
            // The directory is asked for users holding roleID within a single-element site list,
            // and its failures become AssetException.
            userRepository.readUsers(f, roleID, new String[] { site });
            return f.getUsers();
        } catch (Exception e) {
            throw new AssetException(e);
        }
    }

    @Override
    public IUser[] getUsers(final String roleID, final String[] pubIDs) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUsers attempting to get users for site " + Arrays.asList(pubIDs)
                    + " having role " + roleID);
        }

        // Site names go into a set, so several ids naming the same site are sent once; for
        // example, "3" and "03" both parse to 3.
        Set<String> ids = new HashSet<String>();
        for (String pubID : pubIDs) {
            String site = getSiteName(pubID);
            ids.add(site);
        }

        try {
            final CustomUserFactory f = factory();
            userRepository.readUsers(f, roleID, ids.toArray(new String[ids.size()]));
            return f.getUsers();
        } catch (Exception e) {
            throw new AssetException(e);
        }

    }

    /**
     * @see IUserManager#getUsers(String[])
     */
    @Override
    public IUser[] getUsers(String[] userids) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.getUsers attempting to get users " + Arrays.asList(userids));
        }
        try {
            final CustomUserFactory f = factory();
            // The result lists users in the order their builders were completed, since the factory
            // appends on done().
            userRepository.readUsers(f, userids);
            return f.getUsers();
        } catch (Exception e) {
            throw new AssetException(e);
        }
    }

    /**
     * @see IUserManager#install(String)
     */
    @Override
    public void install(String aclList) throws AssetException {
    }

    /**
     * @see IUserManager#loginUser(String, String)
     */
    @Override
    public boolean loginUser(String username, String password) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.loginUser attempting to login user " + username);
        }
        final UserCatalog uc = getUserCatalog(ics);
        int ecode = uc.login(ics, username, password, false);
        // Zero means success and -2 returns false without an exception. Any other code is stored
        // as the ICS errno before an AssetException is thrown.
        if (ecode == 0) {
            // On success, the display name for the id in the currentUser session variable is
            // cached, so later getDisplayableUserName() calls skip the directory.
            final String displayname = getDisplayableUserName(getLoginUserID());
            ics.SetSSVar(DISPLAYABLENAME, displayname);
            return true;
        } else if (ecode == -2) {
            return false;
        } else {
            ics.SetErrno(ecode);
            throw new AssetException("Login failure");
        }

    }

    /**
     * Gets the UserCatalog instance.
     * 
     * @param ics
     *            the ICS context
     * @return the UserCatalog
     */
    protected UserCatalog getUserCatalog(ICS ics) {
        return UserCatalog.get(this.ics);
    }

    /**
     * @see IUserManager#logout()
     */
    @Override
    public void logout() throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.logout");
        }
        // The cached display name is dropped before the catalog call, so it is gone even when
        // logout then fails.
        ics.RemoveSSVar(DISPLAYABLENAME);
        final UserCatalog uc = getUserCatalog(ics);
        int ecode = uc.logout(ics, false);
        if (ecode != 0) {
            ics.SetErrno(ecode);
            throw new AssetException("Logout failure");
        }
    }

    /**
     * @see IUserManager#setUser(IUser)
     */
    @Override
    public void setUser(IUser user) throws AssetException {
        if (log.isTraceEnabled()) {
            log.trace("CustomUserManager.setUser attempting to set user to " + user.getID());
        }
        // Always refuses with the shared errorMessage.
        throw new AssetException(errorMessage);
    }

    /**
     * A default implementation of a UserFactory for a CustomUserManager.
     * Subclasses can override for different supporting cases.
     * 
     * @return a new UserFactory.
     */
    protected CustomUserFactory factory() {
        // Subclasses may return a differently configured factory; each lookup method calls this
        // once and owns the result.
        return new CustomUserFactory(ics);

    }

    /**
     * Gets the name for a site from its id.
     * 
     * @param pubID
     *            the id of the site
     * @return the name of the site. null if the site does not exist.
     */
    private String getSiteName(long pubID) {

        Publication pub = null;
        try {
            // Loads the site by its numeric id; a null result means no such site and becomes a
            // null name.
            pub = Publication.Load(ics, Long.valueOf(pubID), null, false);
        } catch (NumberFormatException e) {
            pub = null;
           log.error(e.getMessage(), e);
        }

        if (pub != null) {
            return pub.GetName();
        }

        return null;
    }

    /**
     * Gets the name for a site from its id
     * 
     * @param pubID
     *            the id of the site
     * @return the name of the site.
     */
    protected String getSiteName(String pubID) {
        // Long.parseLong throws NumberFormatException for non-numeric or empty input, and it
        // reaches the caller unchanged; for example, "12" loads site 12.
        return getSiteName(Long.parseLong(pubID));
    }

    /**
     * A basic implemental of a UserFactory.
     * 
     * 
     */
    protected static final class CustomUserFactory implements UserFactory {

        /**
         * Completed users in the order done() was called; the LinkedList keeps that order for
         * getUser and getUsers.
         */
        private final List<IUser> users;

        /**
         * Needed only by roles() to resolve site names to Publication ids.
         */
        private final ICS ics;

        /**
         * Cleared by done(); builder(), getUser and getUsers finish it when it is set.
         */
        private Builder current;

        /**
         * @param ics
         *            the ICS context used to look up sites
         */
        public CustomUserFactory(ICS ics) {
            this.users = new LinkedList<IUser>();
            this.ics = ics;
        }

        /**
         * 
         * @see UserFactory#builder(java.lang.String)
         */
        @Override
        public Builder builder(String id) {
            if (current != null) {
                current.done();
            }
            notNullCheck("id", id);
            // Each builder wraps its own User whose id is fixed here. The chained calls fill the
            // other fields, and the user joins the list only in done().
            final User u = new User();
            u.setID(id);
            current = new Builder() {
                // True until done(); after that, every call through check throws
                // IllegalStateException.
                private boolean state = true;

                @Override
                public Builder attribute(String name, Object... value) {
                    check("name of attribute", name);
                    check("value of attribute", value);
                    // The varargs array is stored as a fixed-size list view backed by that array,
                    // and check has already rejected a null or empty array.
                    u.getUserAttributes().put(name, Arrays.asList(value));
                    return this;
                }

                @Override
                public Builder displayableUserName(String displayName) {
                    check("displayName", displayName);
                    u.setDisplayableUserName(displayName);
                    return this;
                }

                @Override
                public void done() {
                    // Because check tests state first, a second done() throws
                    // IllegalStateException instead of adding the user twice.
                    check("id", u.getID());
                    check("login", u.getLoginUserName());
                    users.add(u);
                    state = false;
                    // Clearing current stops getUser, getUsers and the next builder() from
                    // finishing this builder again.
                    current = null;
                }

                @Override
                public Builder email(String email) {
                    check("email", email);
                    u.setEmail(email);
                    return this;
                }

                @Override
                public Builder image(byte[] image) {
                    check("image", image);
                    // The raw bytes are stored as Base64 text produced by ImageUtil.
                    String imageBase64 = ImageUtil.encodeBase64(image, true);
                    u.setUserImage(imageBase64);
                    return this;
                }

                @Override
                public Builder locale(String locale) {
                    check("locale", locale);
                    u.setLocale(locale);
                    return this;
                }

                @Override
                public Builder login(String name) {
                    check("login name", name);
                    u.setLoginUserName(name);
                    return this;
                }

                @Override
                public Builder roles(String site, String... roles) {
                    check("site", site);
                    check("roles", roles);

                    // Resolves the site by name; for example, roles("SiteA", "Editor", "Reviewer")
                    // loads SiteA and adds both roles under its object id.
                    final Publication pub = Publication.Load(ics, "name", site);
                    if (pub == null) {
                        // An unknown site fails fast, with the ICS errno in the message, instead
                        // of storing roles under a missing id.
                        throw new IllegalArgumentException(String.format("site %s does not exist. Errno: %d", site,
                                ics.GetErrno()));
                    }
                    final String pubID = pub.GetObjectId().toString();
                    final IRoleList list = u.getSiteRoles(pubID);
                    for (String s : roles) {
                        // Each role is added to the role list the user returns for that site id.
                        list.addRole(s);
                    }
                    return this;
                }

                @Override
                public Builder timeZone(String zone) {
                    check("timezone", zone);
                    u.setTimeZone(zone);
                    return this;
                }

                // Guards every builder method: a completed builder throws IllegalStateException,
                // then notNullCheck rejects a null or empty argument array.
                private <T> void check(String msg, T... v) {
                    if (!state) {
                        throw new IllegalStateException(
                                "Builder is complete, create a new Builder if you want to create another user.");
                    }
                    notNullCheck(msg, v);
                }

            };
            return current;
        }

        /**
         * Completes a pending builder and returns the first user built.
         * 
         * @return the first user, or null if none was built
         */
        private IUser getUser() {
            if (current != null) {
                current.done();
            }
            return users.isEmpty() ? null : users.get(0);
        }

        /**
         * Completes a pending builder and returns all users built.
         * 
         * @return the users built so far
         */
        private IUser[] getUsers() {
            if (current != null) {
                current.done();
            }
            // An empty array, never null, when no builder reached done().
            return users.toArray(new IUser[users.size()]);
        }

        /**
         * Rejects a null or empty argument array.
         * 
         * @param msg
         *            the message of the exception
         * @param v
         *            the values to check
         */
        private <T> void notNullCheck(String msg, T... v) {
            // Only the array itself is tested: null or zero length throws IllegalArgumentException
            // with msg as its message.
            if (v == null) {
                throw new IllegalArgumentException(msg);
            }
            if (v.length == 0) {
                throw new IllegalArgumentException(msg);
            }
        }

    }

}
