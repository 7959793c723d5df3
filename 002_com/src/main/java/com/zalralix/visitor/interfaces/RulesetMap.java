/*
 * Holds a table of key, type and value triples that expands variable references in strings and
 * moves to and from ICS variables. scatter writes the table as numbered variables under a prefix
 * and gather rebuilds it from them, so the map can travel between pages as plain variables. getAll
 * returns the same triples as a three-column IList. substitute replaces each $(name) in a string,
 * or each Variable part of a SubString, with its mapped value, and getVariableValue also accepts a
 * name?pattern form that cuts a piece out of the value.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class RulesetMap implements Serializable {
    private static final long serialVersionUID = -6985894530932209785L;
    /**
     * Keyed by the item's key, so each key holds at most one MapItem and a later addKey with the
     * same key replaces the earlier one.
     */
    protected Hashtable mapTable = new Hashtable();
    protected static final String TOTAL = "Total";
    protected static final String COLON = ":";
    public static final String KEY = "key";
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    private static final String EMPTY = "";
    private static final String VARKEY = "$(";

    private static final String ENDVARKEY = ")";
    private static final String SEPARATOR = "?";
    private static final String MEMARKER = "x";

    public RulesetMap() {
    }

    /**
     * Example: with prefix "rs" and two items it sets rs:Total to 2, then rs:0:key, rs:0:type and
     * rs:0:value, then the same three under rs:1. Numbering follows Hashtable order, so indexes
     * are not stable across maps.
     */
    public void scatter(ICS ics, String prefix) {
        prefix = prefix + COLON;
        ics.SetVar(prefix + TOTAL, Integer.toString(mapTable.size()));
        int i = 0;
        for (Enumeration enoom = mapTable.elements(); enoom.hasMoreElements();) {
            String newPrefix = prefix + i + COLON;
            MapItem item = (MapItem) enoom.nextElement();
            ics.SetVar(newPrefix + KEY, item.getKey());
            ics.SetVar(newPrefix + TYPE, item.getType());
            ics.SetVar(newPrefix + VALUE, item.getValue());
            i++;
        }
    }

    public void gather(ICS ics, String prefix) {
        // Clearing first makes gather replace the whole table instead of merging into it.
        mapTable.clear();
        prefix = prefix + COLON;
        int count = 0;
        try {
            // A missing or non-numeric Total leaves count at zero, so the map ends up empty
            // instead of failing.
            String size = ics.GetVar(prefix + TOTAL);
            if (size != null) {
                count = Integer.parseInt(size);
            }
        } catch (NumberFormatException e) {
            // do nothing
        }
        for (int i = 0; i < count; i++) {
            String newPrefix = prefix + i + COLON;
            // Missing entries become empty strings through getVar, so a gap in the numbering adds
            // an item under the empty key, and several gaps collapse into that one item.
            String key = getVar(ics, newPrefix + KEY);
            String type = getVar(ics, newPrefix + TYPE);
            String value = getVar(ics, newPrefix + VALUE);
            addKey(key, type, value);
        }
    }

    private String getVar(ICS ics, String varname) {
        String x = ics.GetVar(varname);
        if (x == null) {
            return EMPTY;
        }
        return x;
    }

    public IList getAll() {
        TripleStringList tsl = new TripleStringList(mapTable.size(), KEY,
                TYPE, VALUE);
        Enumeration enoom = mapTable.elements();
        int i = 0;
        while (enoom.hasMoreElements()) {
            MapItem mi = (MapItem) enoom.nextElement();
            tsl.setRow(i++, mi.getKey(), mi.getType(), mi.getValue());
        }
        return tsl;
    }

    /**
     * Hashtable rejects null keys, so a null key throws NullPointerException; a null type or value
     * is accepted because it is stored inside the MapItem.
     */
    public void addKey(String key, String type, String value) {
        MapItem mi = new MapItem(key, type, value);
        mapTable.put(key, mi);
    }

    public void clearKeys() {
        mapTable.clear();
    }

    public String getType(String key) {
        MapItem mi = (MapItem) mapTable.get(key);
        if (mi == null) {
            return null;
        }
        return mi.getType();
    }

    public String getValue(String key) {
        MapItem mi = (MapItem) mapTable.get(key);
        if (mi == null) {
            return null;
        }
        return mi.getValue();
    }

    public void remove(String key) {
        mapTable.remove(key);
    }

    /**
     * Copies the text between references and replaces each $(name) with getVariableValue's result.
     * An unknown name is put back as $(name), and an unclosed reference runs to the end of the
     * input and gains a ")" when put back. Example: with a mapped to 1, "x$(a)y$(b)" becomes
     * "x1y$(b)".
     */
    public String substitute(String input) {
        if (input == null) {
            return null;
        }
        int index = input.indexOf(VARKEY);
        if (index == -1) {
            return input;
        }
        StringBuffer sb = new StringBuffer();
        int startIndex = 0;
        while (true) {
            sb.append(input.substring(startIndex, index));
            index += VARKEY.length();
            int endpos = input.indexOf(ENDVARKEY, index);
            if (endpos == -1) {
                endpos = input.length();
            }
            String varname = input.substring(index, endpos);
            String varvalue = getVariableValue(varname);
            if (varvalue == null) {
                sb.append(VARKEY);
                sb.append(varname);
                sb.append(ENDVARKEY);
            } else {
                sb.append(varvalue);
            }
            // After an unclosed reference this lands one past the end, which the next check treats
            // as finished.
            startIndex = endpos + ENDVARKEY.length();
            if (startIndex >= input.length()) {
                break;
            }
            index = input.indexOf(VARKEY, startIndex);
            if (index != -1) {
                continue;
            }
            sb.append(input.substring(startIndex));
            break;
        }
        return sb.toString();
    }

    /**
     * Unlike the String form, a Variable part with no mapping is dropped from the output instead
     * of being kept; literal parts are copied as they are.
     */
    public String substitute(SubString input) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration enoom = input.getAll(); enoom.hasMoreElements();) {
            Object x = enoom.nextElement();
            if (x instanceof String) {
                sb.append((String) x);
            } else {
                String varvalue = getVariableValue(x.toString());
                if (varvalue != null) {
                    sb.append(varvalue);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each pattern character before x is searched for in turn, and the start moves just past it;
     * everything after x, taken as a whole, is the end marker. Example: with name mapped to
     * "ab-cd.ef", "name?-x." finds - at 2, starts at 3, finds . at 5 and returns "cd".
     */
    public String getVariableValue(String varname) {
        int brackpos = varname.indexOf(SEPARATOR);
        String variable;
        if (brackpos == -1) {
            variable = varname;
        } else {
            variable = varname.substring(0, brackpos);
        }
        // Only the part before ? is looked up, so an unmapped key gives null whatever the pattern
        // says.
        String value = getMappedValue(variable);
        if (value == null) {
            return null;
        }
        if (brackpos == -1) {
            return value;
        }
        int startIndex = 0;
        brackpos += SEPARATOR.length();
        while (brackpos != varname.length()) {
            String search = varname.substring(brackpos, brackpos + 1);
            brackpos++;
            if (!search.equals(MEMARKER)) {
                // Each search starts after the previous match, so pattern characters must occur in
                // the value in that order, and any one that is missing makes the result null.
                startIndex = value.indexOf(search, startIndex);
                if (startIndex != -1) {
                    if (startIndex < value.length()) {
                        startIndex++;
                        continue;
                    }
                } else
                    return null;
                continue;
            }
            // An x at the very end, or an end marker that does not occur, falls through to return
            // everything from the current start to the end of the value.
            if (brackpos != varname.length()) {
                String endMarker = varname.substring(brackpos);
                int endIndex = value.indexOf(endMarker, startIndex);
                if (endIndex != -1) {
                    return value.substring(startIndex, endIndex);
                }
            }
            break;
        }
        // Also reached when the pattern has no x: for example "name?-" on "ab-cd.ef" returns
        // "cd.ef".
        return value.substring(startIndex);
    }

    public String getMappedValue(String key) {
        MapItem mi = (MapItem) mapTable.get(key);
        if (mi == null) {
            return null;
        }
        return mi.getValue();
    }

    /**
     * As a non-static inner class, each item holds a hidden reference to its RulesetMap, so
     * serializing an item also serializes the whole map.
     */
    public class MapItem implements Serializable {
        private static final long serialVersionUID = -6180293162161947151L;
        private String key;
        private String type;
        private String value;

        public MapItem(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
