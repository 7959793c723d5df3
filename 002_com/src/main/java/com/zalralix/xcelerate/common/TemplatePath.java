/*
 * The templates a request is rendering, innermost last, kept in the request's object pool. A
 * template call is known by its template name, asset id and arguments; makeAdd refuses a call
 * that is already on the path, because rendering it again would recurse without end.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

/**
 * The path of nested template calls of a request.
 */
public class TemplatePath {

    /** Name of the path in the request's object pool. */
    private static final String OBJNAME = "TemplatePath.path";

    private TemplatePath() {
    }

    /**
     * Adds the call to the path. Returns true, and adds nothing, when the same call is on the
     * path already (a circular reference); false when it was added.
     */
    public static boolean makeAdd(ICS ics, String tname, String cid, FTValList args) {
        List<String> path = path(ics);
        String call = key(tname, cid, args);
        if (path.contains(call))
            return true;
        path.add(call);
        return false;
    }

    /** Removes the innermost call from the path. */
    public static void removeLast(ICS ics) {
        List<String> path = path(ics);
        if (!path.isEmpty())
            path.remove(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<String> path(ICS ics) {
        List<String> path = (List<String>) ics.GetObj(OBJNAME);
        if (path == null) {
            path = new ArrayList<String>();
            ics.SetObj(OBJNAME, path);
        }
        return path;
    }

    /** The call as text, with the arguments sorted by name so that their order does not count. */
    private static String key(String tname, String cid, FTValList args) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (args != null) {
            for (Enumeration e = args.keys(); e.hasMoreElements();) {
                String name = String.valueOf(e.nextElement());
                sorted.put(name, args.getValString(name));
            }
        }
        return tname + "|" + cid + "|" + sorted;
    }
}
