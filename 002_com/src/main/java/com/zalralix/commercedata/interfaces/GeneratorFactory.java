/*
 * Builds an IGenerator by reflection: the type name selects a property that holds a class name,
 * and that class is loaded and constructed with the ICS context. Unlike the other factories, it
 * caches nothing, so each call returns a new generator.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.util.Properties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Gives you an object that exports data descriptions as instances of the {@link IGenerator} interface.
 */
public class GeneratorFactory {
    /**
     * Prevents instantiation.
     */
    private GeneratorFactory() {
    }

    /**
     * Return the generator type from the passed in identifier.
     * Defaults to EXCEL if no type provided. The class name is read from the
     * property cd.generatorclass.&lt;type&gt;.
     *
     * @param ics           the context this object is to work in
     * @param generatorType the generator type identifier to use (can be null for default)
     * @return the generator
     */
    public static IGenerator make(ICS ics, String generatorType) throws AssetException {
        if (null == generatorType) {
            // A null type means Excel, so the property that is read is cd.generatorclass.EXCEL.
            generatorType = "EXCEL";
        }

        String generatorClassName = Properties.getRequiredProperty(ics, "cd.generatorclass." + generatorType);

        try {
            Class generatorClass = Class.forName(generatorClassName);

            // Only a public constructor that takes exactly one ICS is looked up, which matches the
            // constructor ExcelXML provides.
            Class[] argTypes = new Class[1];
            argTypes[0] = ICS.class;

            Constructor constructor = generatorClass.getConstructor(argTypes);
            if (null == constructor) {
                throw new Exception("Class " + generatorClassName + " doesn't have xxx(ICS) constructor");
            }

            Object[] objects = new Object[1];
            objects[0] = ics;

            Object x = constructor.newInstance(objects);
            // The type check runs after construction, so a class that is not a generator is still
            // built before it is rejected.
            if (!(x instanceof IGenerator)) {
                throw new Exception("Class '" + generatorClassName + "' doesn't implement IGenerator");
            }
            return (IGenerator) x;
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
            ics.SetErrno(-20003);
            throw new AssetException("Generator class '" + generatorClassName + "' threw exception on construction: "
                    + e.getMessage(), false);
        } catch (Exception e) {
            e.printStackTrace();
            ics.SetErrno(-20003);
            throw new AssetException("Generator class '" + generatorClassName + "' missing or not correct: "
                    + e.getMessage(), false);
        }
    }
}
