/*
 * Helpers of the in-context editing tags: whether the page is rendered for editing (render mode
 * "insite"), the JSON forms of tag arguments sent to the editor, and the legal "type:subtype"
 * pairs of a field.
 */
package com.zalralix.xcelerate.controlpanel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.insite.utils.FieldDefinition;

/**
 * In-context editing helpers.
 */
public class InSiteEditingUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private InSiteEditingUtil() {
    }

    /** True when the page is rendered for in-context editing. */
    public static boolean isEditMode(ICS ics) {
        return "insite".equals(ics.GetVar("rendermode"));
    }

    /** The arguments as a JSON object of strings, such as {"c":"Page","cid":"12"}. */
    public static String getJsonFromList(FTValList args) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (args != null) {
            for (Enumeration e = args.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                map.put(key, args.getValString(key));
            }
        }
        return toJson(map);
    }

    /** The arguments as a JSON object of string arrays, such as {"c":["Page"]}. */
    public static String toJsonArray(Map<String, List<String>> args) {
        return toJson(args == null ? new LinkedHashMap<String, List<String>>() : args);
    }

    /**
     * The "type:subtype" pairs a field allows: each legal type with each legal subtype, or with
     * "*" when the field names no subtypes; "*:*" when it names no types.
     */
    public static List<String> mergeTypeAndSubtypes(FieldDefinition field) {
        List<String> rval = new ArrayList<String>();
        List<String> types = field.getLegalAssetTypes();
        List<String> subtypes = field.getLegalSubtypes();
        if (types == null || types.isEmpty()) {
            rval.add("*:*");
            return rval;
        }
        for (String type : types) {
            if (subtypes == null || subtypes.isEmpty()) {
                rval.add(type + ":*");
            } else {
                for (String subtype : subtypes)
                    rval.add(type + ":" + subtype);
            }
        }
        return rval;
    }

    private static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write arguments as JSON", e);
        }
    }
}
