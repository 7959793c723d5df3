/*
 * A store of users and their site roles that CustomUserManager reads from. Users are reported
 * through the given UserFactory; sites are named, not numbered.
 */
package oracle.ralbevex.sites.directory.custom;

public interface UserDirectory {

    /** Reports the user with this id, if any. */
    void readUser(UserFactory factory, String userID) throws Exception;

    /** Reports the users with these ids. */
    void readUsers(UserFactory factory, String[] userIDs) throws Exception;

    /** Reports the users having the role on any of the sites. */
    void readUsers(UserFactory factory, String roleID, String[] sites) throws Exception;

    /** The id of the user with this login name, or null. */
    String getIdFromUsername(String userName) throws Exception;

    /** Forgets every role granted on the site. */
    void deleteSite(String site) throws Exception;
}
