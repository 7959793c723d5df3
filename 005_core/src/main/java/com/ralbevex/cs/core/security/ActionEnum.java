/*
 * Actions that privileges are granted and checked for; each constant's name string equals its
 * identifier.
 */
package com.ralbevex.cs.core.security;

public enum ActionEnum {
    CREATE("CREATE"), UPDATE("UPDATE"), DELETE("DELETE"), READ("READ"), LIST("LIST");
    private String name;

    ActionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

    /**
     * Compares str case-sensitively against each name, so null, lowercase or unknown input such as
     * "read" falls through to CREATE instead of failing.
     */
    public static ActionEnum fromString(String str) {
        if (CREATE.getName().equals(str))
            return CREATE;
        else if (UPDATE.getName().equals(str))
            return UPDATE;
        else if (DELETE.getName().equals(str))
            return DELETE;
        else if (READ.getName().equals(str))
            return READ;
        else if (LIST.getName().equals(str))
            return LIST;
        else
            return CREATE;
    }
}
