/*
 * Selection helpers of the CSDT services. Resources are asked for as "type:id,id;type:*": a group
 * per type, "*" (or no ids) for every resource of the type; sites as comma-separated names, none
 * meaning every site. listDS picks the matching keys of a data store, whose keys read
 * "type-id" and list their sites; listCS reads the matching resources of the content server's
 * database: assets of the named types (not voided, optionally modified since a date, in one of the
 * sites) and the catalog entries, sites and asset types named by @ELEMENTCATALOG, @SITECATALOG,
 * @SITE and @ASSETTYPE.
 */
package com.ralbevex.csdt.service.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.realtime.packager.FSDataStore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class CSDTServiceUtil {

    /**
     * The non-blank, trimmed tokens of the string between the delimiter (a comma when null); an
     * empty list for a null or blank string.
     */
    public static ArrayList<String> tokenize(String str, String delim) {
        ArrayList<String> tokens = new ArrayList<String>();
        if (str == null) {
            return tokens;
        }
        // Pattern.quote makes the delimiter literal, so "." or "|" would split as written. A blank
        // string yields no tokens because every token it splits into is blank.
        for (String token : str.split(Pattern.quote(delim == null ? "," : delim))) {
            if (token.trim().length() > 0) {
                tokens.add(token.trim());
            }
        }
        return tokens;
    }

    public static List<DSKeyInfo> listDS(FSDataStore ds, String idsStr, String siteNamesStr) throws DataStoreException {
        // Resource groups are separated by ";" and sites by ",". An empty groups list means every
        // type, and an empty sites list means every site.
        List<String> groups = tokenize(idsStr, ";");
        List<String> sites = tokenize(siteNamesStr, null);
        List<DSKeyInfo> result = new ArrayList<DSKeyInfo>();
        for (DSKeyInfo key : ds.keys()) {
            String name = key.getName();
            // A key name splits at its first '-': "Template-123" gives type Template and id 123.
            // Keys with no '-', or with no name, are never listed.
            int sep = name == null ? -1 : name.indexOf('-');
            if (sep < 0) {
                continue;
            }
            if ((groups.isEmpty() || matches(groups, name.substring(0, sep), name.substring(sep + 1)))
                    && inSites(sites, key.getSites())) {
                result.add(key);
            }
        }
        return result;
    }

    public static ArrayList<CSListingBean> listCS(ICS ics, String idsStr, String siteNamesStr, String modDate)
            throws NoSuchFieldException {
        List<String> sites = tokenize(siteNamesStr, null);
        // A non-blank date must be in Timestamp.valueOf form, such as "2000-01-31 10:00:00".
        // Anything else throws IllegalArgumentException, which is not the NoSuchFieldException
        // that callers like ListCSService catch.
        Timestamp since = modDate == null || modDate.trim().length() == 0 ? null : Timestamp.valueOf(modDate.trim());
        ArrayList<CSListingBean> beans = new ArrayList<CSListingBean>();
        for (String group : tokenize(idsStr, ";")) {
            int sep = group.indexOf(':');
            String type = sep < 0 ? group : group.substring(0, sep);
            // A group with no colon has no ids. Removing "*" makes "Template:*" and "Template"
            // both list every Template.
            List<String> ids = sep < 0 ? new ArrayList<String>() : tokenize(group.substring(sep + 1), null);
            ids.remove("*");
            // Types starting with "@" go to listResources, which applies neither the site nor the
            // date filter.
            if (type.startsWith("@")) {
                listResources(ics, type, ids, beans);
            } else {
                listAssets(ics, type, ids, sites, since, beans);
            }
        }
        return beans;
    }

    /**
     * Whether a group "type:ids" names the type and, unless it lists no ids or "*", the id.
     */
    private static boolean matches(List<String> groups, String type, String id) {
        for (String group : groups) {
            int sep = group.indexOf(':');
            String groupType = sep < 0 ? group : group.substring(0, sep);
            List<String> ids = sep < 0 ? Collections.<String>emptyList() : tokenize(group.substring(sep + 1), null);
            // With groups ["Template:1,2", "CSElement"], the key Template-2 matches, Template-3
            // does not, and CSElement-9 matches.
            if (groupType.equals(type) && (ids.isEmpty() || ids.contains("*") || ids.contains(id))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inSites(List<String> wanted, String sites) {
        // No wanted sites accepts everything. Otherwise one shared name among the comma-separated
        // sites is enough.
        if (wanted.isEmpty()) {
            return true;
        }
        for (String site : tokenize(sites, null)) {
            if (wanted.contains(site)) {
                return true;
            }
        }
        return false;
    }

    private static void listAssets(ICS ics, String type, List<String> ids, List<String> sites, Timestamp since,
            ArrayList<CSListingBean> beans) throws NoSuchFieldException {
        StringBuilder sql = new StringBuilder("SELECT id, name, description, updateddate FROM " + type
                + " WHERE status != 'VO'");
        if (!ids.isEmpty()) {
            // With ids [5, 7] the clause reads "AND id IN (?,?)", and the date, when given, takes
            // the third placeholder at index 2.
            sql.append(" AND id IN (").append(String.join(",", Collections.nCopies(ids.size(), "?"))).append(')');
        }
        if (since != null) {
            sql.append(" AND updateddate >= ?");
        }
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(type));
        int index = 0;
        for (int i = 0; i < ids.size(); i++) {
            // setElement and the parameters must follow the order of the placeholders in the SQL:
            // the ids first, then updateddate.
            stmt.setElement(index++, type, "id");
        }
        if (since != null) {
            stmt.setElement(index, type, "updateddate");
        }
        StatementParam param = stmt.newParam();
        index = 0;
        for (String id : ids) {
            // Ids are parsed as longs, so a non-numeric id throws NumberFormatException here.
            param.setLong(index++, Long.parseLong(id));
        }
        if (since != null) {
            param.setTimeStamp(index, since);
        }
        IList rows = ics.SQL(stmt, param, true);
        // IList rows are numbered from 1, and moveTo must select each row before getValue reads
        // it.
        for (int i = 1; rows != null && rows.hasData() && i <= rows.numRows(); i++) {
            rows.moveTo(i);
            String id = rows.getValue("id");
            // The sites are read per asset and filtered here rather than in the SQL. The same
            // comma-joined string is both tested and stored in the bean, so rows of other sites
            // are read and then dropped.
            String assetSites = String.join(",", assetSites(ics, id));
            if (inSites(sites, assetSites)) {
                beans.add(new CSListingBean(type, id, rows.getValue("name"), rows.getValue("description"),
                        rows.getValue("updateddate"), assetSites));
            }
        }
    }

    private static List<String> assetSites(ICS ics, String id) throws NoSuchFieldException {
        PreparedStmt stmt = new PreparedStmt("SELECT Publication.name FROM AssetPublication, Publication"
                + " WHERE AssetPublication.assetid = ? AND AssetPublication.pubid = Publication.id",
                Arrays.asList("AssetPublication", "Publication"));
        stmt.setElement(0, "AssetPublication", "assetid");
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(id));
        IList rows = ics.SQL(stmt, param, true);
        List<String> sites = new ArrayList<String>();
        for (int i = 1; rows != null && rows.hasData() && i <= rows.numRows(); i++) {
            rows.moveTo(i);
            sites.add(rows.getValue("name"));
        }
        return sites;
    }

    /**
     * Lists the named non-asset resources of one kind; the id of each is its name.
     */
    private static void listResources(ICS ics, String type, List<String> ids, ArrayList<CSListingBean> beans)
            throws NoSuchFieldException {
        String table;
        String column;
        String description;
        // Each kind maps to its table, key column and description column. SiteCatalog has no
        // description column here, so its pagename serves as the description.
        switch (type) {
        case "@ELEMENTCATALOG":
            table = "ElementCatalog";
            column = "elementname";
            description = "description";
            break;
        case "@SITECATALOG":
            table = "SiteCatalog";
            column = "pagename";
            description = "pagename";
            break;
        case "@SITE":
            table = "Publication";
            column = "name";
            description = "description";
            break;
        case "@ASSETTYPE":
            table = "AssetType";
            column = "assettype";
            description = "description";
            break;
        default:
            throw new IllegalArgumentException("Resources of type " + type + " cannot be listed");
        }
        StringBuilder sql = new StringBuilder("SELECT " + column + ", " + description + " FROM " + table);
        // The ids are the resources' names, bound as string parameters. With no ids every row of
        // the table is listed.
        if (!ids.isEmpty()) {
            sql.append(" WHERE ").append(column).append(" IN (")
                    .append(String.join(",", Collections.nCopies(ids.size(), "?"))).append(')');
        }
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(table));
        for (int i = 0; i < ids.size(); i++) {
            stmt.setElement(i, table, column);
        }
        StatementParam param = stmt.newParam();
        for (int i = 0; i < ids.size(); i++) {
            param.setString(i, ids.get(i));
        }
        IList rows = ics.SQL(stmt, param, true);
        for (int i = 1; rows != null && rows.hasData() && i <= rows.numRows(); i++) {
            rows.moveTo(i);
            String name = rows.getValue(column);
            // The name serves as both id and name. The modification date and sites are empty for
            // these resources.
            beans.add(new CSListingBean(type, name, name, rows.getValue(description), "", ""));
        }
    }
}
