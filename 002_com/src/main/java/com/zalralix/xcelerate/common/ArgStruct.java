/*
 * The arguments a template declares, in the order they were set: each with its description and
 * its legal values, every value with a description of its own (the two value arrays are aligned by
 * index, and are null for an argument that takes any value).
 */
package com.zalralix.xcelerate.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Argument declarations of a template.
 */
public class ArgStruct implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object[]> arguments = new LinkedHashMap<String, Object[]>();

    /** Declares the argument, replacing an earlier declaration of the same name. */
    public void setArgument(String name, String description, String[] valueNames, String[] valueDescriptions) {
        arguments.put(name, new Object[] { description, valueNames, valueDescriptions });
    }

    public String[] getNames() {
        return arguments.keySet().toArray(new String[arguments.size()]);
    }

    /** The description of the argument, or null. */
    public String getDescription(String name) {
        Object[] a = arguments.get(name);
        return a == null ? null : (String) a[0];
    }

    /** The legal values of the argument, or null. */
    public String[] getValueNames(String name) {
        Object[] a = arguments.get(name);
        return a == null ? null : (String[]) a[1];
    }

    /** The descriptions of the legal values, aligned with getValueNames, or null. */
    public String[] getValueDescriptions(String name) {
        Object[] a = arguments.get(name);
        return a == null ? null : (String[]) a[2];
    }
}
