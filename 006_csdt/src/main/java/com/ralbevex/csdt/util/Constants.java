/*
 * Texts of the plug-in's wizards and dialogs, the patterns that read the server's listings and
 * names, and small text helpers. The data-store and site listings come from the CSDT service as
 * rows of fields between __BEGIN__ and __END__: fields are separated by ":::___:::" and every row
 * ends with ":_:_:".
 */
package com.ralbevex.csdt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Constants {

    private Constants() {
    }

    public static final String TITLE_NEW_PROJECT = "New Sites Project";
    public static final String TITLE_NEW_TEMPLATE = "New Template";
    public static final String TITLE_NEW_ELEMENT = "New CSElement";
    public static final String TITLE_NEW_SITE_ENTRY = "New SiteEntry";
    public static final String TITLE_NEW_ELEMENT_CATALOG_ENTRY = "New ElementCatalog Entry";
    public static final String TITLE_NEW_SITE_CATALOG_ENTRY = "New SiteCatalog Entry";
    public static final String TITLE_NEW_CONTROLLER = "New Controller";
    public static final String TITLE_CHOOSE_SITE = "Choose a site";
    public static final String TITLE_CREATE_DEVICE_GROUP_TEMPLATE = "Create Device Group Template";
    public static final String TITLE_BULK_GENERATE_DEVICE_GROUP_TEMPLATE = "Generate Device Group Templates";

    public static final String TASK_SAVE_TEMPLATE = "Saving Template...";
    public static final String TASK_SAVE_ELEMENT = "Saving CSElement...";
    public static final String TASK_SAVE_SITE_ENTRY = "Saving SiteEntry...";
    public static final String TASK_SAVE_ELEMENT_CATALOG_ENTRY = "Saving ElementCatalog entry...";
    public static final String TASK_SAVE_SITE_CATALOG_ENTRY = "Saving SiteCatalog entry...";
    public static final String TASK_SAVE_CONTROLLER = "Saving Controller...";

    public static final String ERROR_TEMPLATE_SAVE = "Error saving Template";
    public static final String ERROR_ELEMENT_SAVE = "Error saving CSElement";
    public static final String ERROR_SITE_ENTRY_SAVE = "Error saving SiteEntry";
    public static final String ERROR_ELEMENT_CATALOG_ENTRY_SAVE = "Error saving ElementCatalog entry";
    public static final String ERROR_SITE_CATALOG_ENTRY_SAVE = "Error saving SiteCatalog entry";
    public static final String ERROR_CONTROLLER_SAVE = "Error saving Controller";
    public static final String ERROR_SITE_ENTRY_SAVE_CHECK_MAPPING =
            "Error saving SiteEntry. Please check that the SiteCatalog entry ${param} exists and can be mapped.";
    public static final String ERROR_TITLE_TEMPLATE_EXISTS = "Template already exists";
    public static final String ERROR_TITLE_SITE_DOES_NOT_EXIST = "Site does not exist";
    public static final String ERROR_TITLE_ASSETTYPE_DOES_NOT_EXIST = "Asset type does not exist";

    public static final String CONFIRM_GOING_ONLINE = "The project is currently offline. Do you want to go online?";

    public static final String DEFAULT_SEARCH_ASSET_TYPES = "Template,CSElement,SiteEntry";

    public static final String TOKEN_LINE_SEPARATOR = System.lineSeparator();

    /**
     * Every row of a data-store listing, without its row separator; the listing may come with or
     * without the __BEGIN__ and __END__ wrapping (the local listing of ListDSUtil has none).
     */
    public static final Pattern REGEX_PARSE_DS_ENTRIES = Pattern.compile("(?s)(?<=^|__BEGIN__|:_:_:)(?!__BEGIN__)(?:(?!:_:_:|__END__).)+(?=:_:_:)");

    /**
     * Every field of a data-store listing row, empty fields included, in order.
     */
    public static final Pattern REGEX_PARSE_DS_ENTRY = Pattern.compile("(?s)(?<=^|:::___:::)(?:(?!:::___:::).)*");

    public static final Pattern REGEX_PARSE_SITES_ENTRIES = REGEX_PARSE_DS_ENTRIES;

    public static final Pattern REGEX_PARSE_SITES_ENTRY = REGEX_PARSE_DS_ENTRY;

    /**
     * The first asset reference "type:id" in a save response: group 1 the type, group 2 the id.
     */
    public static final Pattern REGEX_ASSETID_EXTRACTOR = Pattern.compile("([A-Za-z_][\\w-]*):(\\d+)");

    /**
     * A page name site/template[/wrapper]: group 1 the site, 2 the template, 3 the rest (maybe
     * empty).
     */
    public static final Pattern REGEX_PAGE_NAME_PARSER = Pattern.compile("^([^/]+)/([^/]+)/?(.*)$");

    /**
     * An element name Base[_Rule][,Version][.type]; group 4 always holds the last part, and the
     * groups 1 to 3 that matched tell which parts precede it (see MobilityUtil).
     */
    public static final Pattern REGEX_ELEMENT_NAME_PARSER = Pattern.compile("^(?:([^_,.]+)_)?(?:([^,.]+),)?(?:([^.]+)\\.)?(.+)$");

    /**
     * Replaces each "${param}" of the template, in order, with the next parameter.
     */
    public static String replaceParams(String template, Object... params) {
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("\\$\\{param\\}").matcher(template);
        int i = 0;
        while (m.find() && i < params.length) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(params[i++])));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String getYesNoText(boolean value) {
        return value ? "Yes" : "No";
    }

    public static String getYNText(boolean value) {
        return value ? "Y" : "N";
    }

    public static String getTFText(boolean value) {
        return value ? "T" : "F";
    }

    /**
     * The value without the given character at its end, repeated: "http://host//" gives
     * "http://host"; null stays null.
     */
    public static String rightTrim(String value, char c) {
        if (value == null) {
            return null;
        }
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == c) {
            end--;
        }
        return value.substring(0, end);
    }
}
