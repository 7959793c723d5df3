/*
 * Gives callers the user manager, so that they depend on IUserManager only. The class comes from
 * the xcelerate.usermanagerclass property (the directory-backed user.UserManager when unset), so
 * that an LDAP layout or a custom directory can be configured; it needs a constructor taking ICS.
 */
package com.zalralix.xcelerate.interfaces;

import java.lang.reflect.InvocationTargetException;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Makes user managers.
 */
public class UserManagerFactory {

    /** The property that names the user manager class. */
    public static final String CLASS_PROPERTY = "xcelerate.usermanagerclass";

    private static final String DEFAULT_CLASS = "com.zalralix.xcelerate.user.UserManager";

    private UserManagerFactory() {
    }

    public static IUserManager make(ICS ics) throws AssetException {
        String className = XcelProperties.getProperty(ics, CLASS_PROPERTY);
        if (className == null || className.trim().length() == 0)
            className = DEFAULT_CLASS;
        try {
            Class<?> c = Class.forName(className.trim());
            return (IUserManager) c.getConstructor(ICS.class).newInstance(ics);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof AssetException)
                throw (AssetException) cause;
            throw new AssetException("Cannot create the user manager " + className, cause);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new AssetException("Cannot create the user manager " + className, e);
        }
    }
}
