/*
 * Helps search sites: it turns a comma-separated list of types into a resource query and splits a
 * server response into SitesEntry objects. Two patterns from Constants are used for the split, one
 * to find each entry and one to pull out its fields.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.valueobject.entry.SitesEntry;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SitesStoreUtil {

    private SitesStoreUtil() {
        //noop
    }

    /**
     * Null or blank input gives "". Otherwise blank items are dropped, each remaining item is
     * trimmed and given ":*", and the results are joined by ";". For example, "Page, Template"
     * gives "Page:*;Template:*".
     */
    public static String searchTypesToResourceQuery(String typesToSearch) {
        if (StringUtils.isBlank(typesToSearch)) {
            return "";
        }

        return Arrays.asList(typesToSearch.split(","))
                .stream()
                .filter(item -> StringUtils.isNotBlank(item))
                .map(item -> item.trim() + ":" + "*")
                .collect(Collectors.joining(";"));
    }

    /**
     * Each match of the entry pattern becomes one SitesEntry, kept in response order. A response
     * with no matches gives an empty immutable list.
     */
    public static List<SitesEntry> parseSitesEntries(String response) {
        ImmutableList.Builder<SitesEntry>
                builder = ImmutableList.builder();
        Matcher m = Constants.REGEX_PARSE_SITES_ENTRIES.matcher(response);
        while (m.find()) {
            builder.add(parseSitesEntry(m.group()));
        }
        return builder.build();
    }

    /**
     * Successive matches fill type, id, name, description, modified date and sites, strictly in
     * that order. Once matches run out, the remaining fields are set to "".
     */
    private static SitesEntry parseSitesEntry(String rawEntry) {
        Matcher m = Constants.REGEX_PARSE_SITES_ENTRY.matcher(rawEntry);

        return SitesEntry.create()
                .setType(m.find() ? m.group() : "")
                .setId(m.find() ? m.group() : "")
                .setName(m.find() ? m.group() : "")
                .setDescription(m.find() ? m.group() : "")
                .setModifiedDate(m.find() ? m.group() : "")
                .setSites(m.find() ? m.group() : "");
    }
}
