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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.CS.Factory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.insite.utils.FieldDefinition;
import com.zalralix.xcelerate.asset.AssetType;

/**
 * In-context editing helpers.
 */
public class InSiteEditingUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** An element whose start tag carries an embedded link (_CSEMBEDTYPE_), through its end tag. */
    private static final Pattern EMBEDDED_LINK = Pattern.compile(
        "<(\\w+)[^>]*_CSEMBEDTYPE_=[^>]*>.*?</\\1\\s*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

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

    /** The names of the asset types whose assets can be children of other assets. */
    public static List<String> getLegalChildTypes() throws NoSuchFieldException {
        ICS ics;
        try {
            ics = Factory.newCS();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open a content server session", e);
        }
        FTValList where = new FTValList();
        where.setValString(AssetType.CANBECHILD, AssetType.CANBECHILDTRUE);
        IList types = AssetType.List(ics, where, AssetType.ASSETTYPE);
        List<String> rval = new ArrayList<String>();
        if (types != null && types.hasData()) {
            for (int i = 1; types.moveTo(i); i++)
                rval.add(types.getValue(AssetType.ASSETTYPE));
        }
        return rval;
    }

    /** The elements of the text that hold embedded links, each with its start and end tag. */
    public static List<String> getEmbeddedLinks(String value) {
        List<String> rval = new ArrayList<String>();
        if (value == null)
            return rval;
        Matcher m = EMBEDDED_LINK.matcher(value);
        while (m.find())
            rval.add(m.group());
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
