/*
 * Builds the pluggable cart storage service once per ICS context. make first looks for an instance
 * cached on the ICS under a fixed key. If none is there, it reads a class name from the
 * visitor.cart.service.class property, creates the class through its public no-argument
 * constructor, checks that it implements CartStorageService and caches it for later calls. A blank
 * property means no custom service and yields null, while a class that cannot be loaded, built or
 * cast sets errno -13050 and raises AssetException.
 */
package com.zalralix.visitor.cart;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A Factory for instantiating the CartService instance.
 *
 */
public class CartServiceFactory {

    /**
     * Key under which the created service is cached on the ICS object.
     */
    private static final String CARTSERVICENAME = "_CartServiceObject_";
    private static final String VISITOR_CART = "_VisitorCartObject_";

    /**
     * Factory interface, returns a CartService object based on factory setup
     * supplied.
     * 
     * @return a CartService instance or null if the factory wasn't setup.
     */
    public static CartStorageService make(ICS ics) throws AssetException {

        Object x = ics.GetObj(CARTSERVICENAME);
        // A cached object of the wrong type is treated like a missing one and replaced.
        if (x == null || !(x instanceof CartStorageService)) {
            /*
             * The object hasn't been created yet, or it's not a
             * CartStorageService. We need to create it using the class named
             * in the properties.
             */
            String className = Properties.getProperty(ics, "visitor.cart.service.class");
            if (className == null || className.length() == 0) {
                return null; // Custom cart service is not enabled
            }

            try {
                // if the class doesn't exist, an exception will be thrown.
                Class c = Class.forName(className);

                // Needs a public no-argument constructor; without one, NoSuchMethodException lands
                // in the general catch below.
                Constructor constructor = c.getConstructor();
                x = constructor.newInstance();
                // This exception is also caught by the general catch, so every failure reaches the
                // caller as the same AssetException.
                if (!(x instanceof CartStorageService))
                    throw new Exception("Class '" + className
                            + "' doesn't implement CartService");
            } catch (InvocationTargetException e) {
                // Prints the exception thrown inside the constructor rather than the reflective
                // wrapper.
                e.getTargetException().printStackTrace();
                ics.SetErrno(-13050);
                throw new AssetException("CartService implementing class "
                        + "'" + className + "' missing or not correct: "
                        + e.getMessage(), false);
            } catch (Exception e) { // If the class can't be instantiated
                e.printStackTrace();
                ics.SetErrno(-13050);
                throw new AssetException("CartService implementing class "
                        + "'" + className + "' missing or not correct: "
                        + e.getMessage(), false);
            }
            /*
             * ok, the object was created, save it in the ics for re-use.
             */
            ics.SetObj(CARTSERVICENAME, x);
        }
        /*
         * ok, we should have a correct CartService object in x by now.
         */
        return (CartStorageService) x;
    }
}
