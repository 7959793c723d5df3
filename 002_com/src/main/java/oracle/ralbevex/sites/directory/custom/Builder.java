/*
 * Fills in one user that a UserDirectory reports to a UserFactory: login name, display name,
 * email, image, locale, time zone, roles per site and free attributes. Each call returns the
 * builder so calls can be chained; done() completes the user.
 */
package oracle.ralbevex.sites.directory.custom;

public interface Builder {

    Builder attribute(String name, Object... value);

    Builder displayableUserName(String displayName);

    Builder email(String email);

    Builder image(byte[] image);

    Builder locale(String locale);

    Builder login(String name);

    /** Grants the roles on the site with the given name. */
    Builder roles(String site, String... roles);

    Builder timeZone(String zone);

    void done();
}
