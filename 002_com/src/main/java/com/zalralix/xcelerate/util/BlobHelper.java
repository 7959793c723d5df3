/*
 * Finds where the binary of a field lives, for the blob URL tags. A flex asset's field is an
 * attribute: its row in the attribute table gives the attribute's type and id, and the asset's
 * value of that attribute is a row of the type's _Mungo table, whose blobvalue names the row of
 * MungoBlobs that holds the binary (the _Mungo row's own id stands in when blobvalue is empty).
 * Parent ids are the dependency keys ("asset-<id>:<type>") the blob's cached URL depends on.
 */
package com.zalralix.xcelerate.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

/**
 * Blob lookups of the blob URL tags.
 */
public class BlobHelper {

    private BlobHelper() {
    }

    /**
     * The properties of the attribute named field in the attribute table: "type" (such as blob or
     * url) and "cs_attrid" (the attribute's id). Empty when there is no such attribute.
     */
    public static Map<String, String> getAttributeProperty(ICS ics, String field, String attribTable) {
        Map<String, String> rval = new HashMap<String, String>();
        if (field == null || attribTable == null)
            return rval;
        PreparedStmt stmt = new PreparedStmt("SELECT id, type FROM " + attribTable + " WHERE name=?",
            Arrays.asList(attribTable));
        stmt.setElement(0, attribTable, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, field);
        IList list = ics.SQL(stmt, param, true);
        if (list != null && list.hasData()) {
            list.moveTo(1);
            try {
                rval.put("type", list.getValue("type"));
                rval.put("cs_attrid", list.getValue("id"));
            } catch (NoSuchFieldException e) {
                ics.LogMsg("BlobHelper: " + attribTable + " lacks column " + e.getMessage());
            }
        }
        return rval;
    }

    /**
     * The id of the blob the asset holds for the attribute: the blobvalue of its row in the type's
     * _Mungo table, or that row's id when blobvalue is empty; null when the asset has no value.
     */
    public static String getBlobId(ICS ics, String type, String cid, String attrid) {
        if (type == null || cid == null || attrid == null)
            return null;
        String table = type + "_Mungo";
        PreparedStmt stmt = new PreparedStmt("SELECT id, blobvalue FROM " + table + " WHERE cs_ownerid=? AND cs_attrid=?",
            Arrays.asList(table));
        stmt.setElement(0, table, "cs_ownerid");
        stmt.setElement(1, table, "cs_attrid");
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(cid));
        param.setLong(1, Long.parseLong(attrid));
        IList list = ics.SQL(stmt, param, true);
        if (list == null || !list.hasData())
            return null;
        list.moveTo(1);
        try {
            String blobvalue = list.getValue("blobvalue");
            return blobvalue != null && blobvalue.length() > 0 ? blobvalue : list.getValue("id");
        } catch (NoSuchFieldException e) {
            ics.LogMsg("BlobHelper: " + table + " lacks column " + e.getMessage());
            return null;
        }
    }

    /**
     * The dependency keys of the blob's parents: the comma-separated entries of parentid, then the
     * asset the blob belongs to (asset-cid:c) when both cid and c are given.
     */
    public static List<String> getParentIds(String parentid, String cid, String c) {
        List<String> rval = new ArrayList<String>();
        if (parentid != null) {
            for (String p : parentid.split(",")) {
                if (p.trim().length() > 0)
                    rval.add(p.trim());
            }
        }
        if (cid != null && c != null) {
            String own = "asset-" + cid + ":" + c;
            if (!rval.contains(own))
                rval.add(own);
        }
        return rval;
    }
}
