/*
 * Receives the users a UserDirectory reads: one Builder per user id.
 */
package oracle.ralbevex.sites.directory.custom;

public interface UserFactory {

    /** Starts a new user with the given id, completing the one built before. */
    Builder builder(String id);
}
