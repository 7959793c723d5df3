/*
 * Runs one create-read-update-delete pass over the role and user managers on a fresh copy of the
 * seed database, through a session opened for the ContentServer account. The role is created
 * before the user because the user is then given that role on a site. A create with an invalid
 * e-mail must be refused with exactly the checked message before the valid create runs. The pass
 * ends by checking that the user's name is gone from the list.
 */
package com.ralbevex.assetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbevex.assetapi.site.Role;
import com.ralbevex.assetapi.site.RoleImpl;
import com.ralbevex.assetapi.site.RoleManager;
import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserImpl;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users and roles through the asset API on a copy of the seed database, whose Role, CCUserPub and
 * SystemLocaleString tables the program installed: a role and a user with a site role are created,
 * read, changed and deleted; an invalid e-mail is refused with the message's text.
 */
public class UsersRolesTest {
    /**
     * Shared by the single test, and set once in start after the database properties are in place.
     */
    private static Session session;

    @BeforeClass
    public static void start() throws Exception {
        // Must come before the session is made, because it sets the system properties and reloads
        // the store that the session's content server reads.
        SeedDatabase.start();
        session = SessionFactory.newSession("ContentServer", "AldeNo");
    }

    @AfterClass
    public static void stop() {
        // Clears only the properties that start set; the temporary directories start created are
        // left as they are.
        SeedDatabase.stop();
    }

    @Test
    public void usersAndRolesAreCreatedReadChangedAndDeleted() throws Exception {
        RoleManager roles = (RoleManager) session.getManager(RoleManager.class.getName());
        RoleImpl role = new RoleImpl();
        role.setName("Reviewer");
        role.setDescription("Reviews articles");
        // The managers take lists, so the single role is wrapped. The same object is updated next,
        // so the read checks what update stored.
        roles.create(Collections.<Role>singletonList(role));
        role.setDescription("Reviews everything");
        roles.update(Collections.<Role>singletonList(role));
        assertEquals("Reviews everything", roles.read(Arrays.asList("Reviewer")).get(0).getDescription());

        UserManager users = (UserManager) session.getManager(UserManager.class.getName());
        UserImpl user = new UserImpl();
        user.setName("ann");
        user.setPassword("secret1");
        user.setEmail("not-an-address");
        try {
            // Expected to throw. fail raises an AssertionError, which is an Error and not an
            // Exception, so it passes the catch below and the test fails.
            users.create(Collections.<User>singletonList(user));
            fail("invalid e-mail accepted");
        } catch (Exception e) {
            assertEquals("The e-mail address is not valid.", e.getMessage());
        }
        user.setEmail("ann@example.com");
        // Roles are given per site, named here by the site's name; the role created above is the
        // one given.
        user.setRoles("HelloSite", Arrays.asList("Reviewer"));
        users.create(Collections.<User>singletonList(user));
        User read = users.read(Arrays.asList("ann")).get(0);
        assertEquals("ann@example.com", read.getEmail());
        assertEquals(Arrays.asList("Reviewer"), read.getRoles("HelloSite"));
        // Removed in the reverse order of creation. The last check relies on indexOf returning -1
        // for a name that is not in the list.
        users.delete(Arrays.asList("ann"));
        roles.delete(Arrays.asList("Reviewer"));
        assertTrue(users.list().indexOf("ann") < 0);
    }
}
