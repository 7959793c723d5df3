/*
 * Creates the UserDirectory that CustomUserManager uses: the class named by the
 * "cs.customUserDirectory" property, built through its constructor taking an ICS, or else its
 * no-argument constructor.
 */
package oracle.ralbevex.sites.directory.custom;

import COM.AldeNo.Interfaces.ICS;

public final class UserDirectoryFactory {

    public static final String PROPERTY = "cs.customUserDirectory";

    private UserDirectoryFactory() {
    }

    public static UserDirectory get(ICS ics) throws Exception {
        String className = ics.GetProperty(PROPERTY);
        if (className == null || className.trim().length() == 0) {
            throw new IllegalStateException("No user directory configured: set property " + PROPERTY);
        }
        Class<? extends UserDirectory> type = Class.forName(className.trim(), true,
                Thread.currentThread().getContextClassLoader()).asSubclass(UserDirectory.class);
        try {
            return type.getConstructor(ICS.class).newInstance(ics);
        } catch (NoSuchMethodException e) {
            return type.getConstructor().newInstance();
        }
    }
}
