/*
 * A list of named string arguments in the order they were first set; setting a name again
 * replaces its value in place.
 */
package com.zalralix.xcelerate.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;

/**
 * Implementation of IArgumentList.
 */
public class ArgumentList implements IArgumentList, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, IArgument> arguments = new LinkedHashMap<String, IArgument>();

    public void set(String name, String value) {
        arguments.put(name, new Argument(name, value));
    }

    public IArgument get(String name) {
        return arguments.get(name);
    }

    public void delete(String name) {
        arguments.remove(name);
    }

    /** The arguments in the order they were first set. */
    public Iterator<IArgument> iterator() {
        return arguments.values().iterator();
    }

    /**
     * One named argument.
     */
    static class Argument implements IArgument, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final String value;

        Argument(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
