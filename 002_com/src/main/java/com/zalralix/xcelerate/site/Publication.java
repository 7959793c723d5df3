/*
 * A row of the Publication table: one site. The site also has a node in the PublicationTree,
 * whose child nodes are the asset types enabled in the site; enableAssetType and
 * disableAssetType add and remove those child nodes, and GetEnabledAssetTypes lists the enabled
 * types' AssetType rows.
 */
package com.zalralix.xcelerate.site;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.util.TableObject;
import com.zalralix.xcelerate.util.TextTo;

/**
 * A site (publication).
 */
public class Publication extends TableObject {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "Publication";

    /** The tree of sites and the asset types enabled in them. */
    private static final String TREE = "PublicationTree";
    private static final String ASSETTYPE = "AssetType";

    /** The site's node in the publication tree, found when the site is loaded. */
    private Long nodeId;

    public Publication() {
        super(STORAGE_NAME);
    }

    /**
     * A site not saved yet, with its name, description and root directory (pubroot; an empty
     * one is left unset).
     */
    public Publication(ICS ics, String name, String description, String pubroot) {
        this();
        Set("name", name);
        Set("description", description);
        if (pubroot != null && pubroot.length() > 0)
            Set("pubroot", pubroot);
    }

    /** The site whose column holds the value, or null; errno tells why. */
    public static Publication Load(ICS ics, String field, String value) {
        if (value == null)
            return null;
        Publication pub = new Publication();
        int status = pub.read(ics, field, value);
        if (status == 0)
            pub.nodeId = pub.findNodeId(ics);
        ics.SetErrno(status);
        return status == 0 ? pub : null;
    }

    /** The site of the given id, or null. Sites have no versions and are not locked. */
    public static Publication Load(ICS ics, Long id, Integer version, boolean lock) {
        if (id == null)
            return null;
        return Load(ics, "id", id.toString());
    }

    /** The sites whose columns hold the values of where, sorted by order. */
    public static IList List(ICS ics, FTValList where, String order) {
        return list(ics, STORAGE_NAME, where, order);
    }

    /** The site's id as text. */
    public String getId() {
        return Get("id");
    }

    public String GetName() {
        return Get("name");
    }

    /** The id of the site's node in the publication tree, or null. */
    public Long GetNodeId() {
        return nodeId;
    }

    /** The AssetType rows of the asset types enabled in the site. */
    public IList GetEnabledAssetTypes(ICS ics) {
        Long node = nodeId;
        if (node == null)
            return null;
        PreparedStmt stmt = new PreparedStmt("SELECT " + ASSETTYPE + ".* FROM " + ASSETTYPE + "," + TREE
            + " WHERE " + TREE + ".nparentid=? AND " + TREE + ".otype=? AND " + TREE + ".oid=" + ASSETTYPE + ".id",
            Arrays.asList(ASSETTYPE, TREE));
        stmt.setElement(0, TREE, "nparentid");
        stmt.setElement(1, TREE, "otype");
        StatementParam param = stmt.newParam();
        param.setLong(0, node.longValue());
        param.setString(1, ASSETTYPE);
        return query(ics, stmt, param);
    }

    /**
     * The site's nodes in the publication tree, only those of the object type, object, version
     * and node code that are given, sorted by sOrder. With an object type, each row also holds the
     * columns of the object's row in that type's table (so sOrder may name them).
     */
    public IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sCode, String sOrder) {
        Long node = nodeId;
        if (node == null)
            return null;
        List<String> tables = new ArrayList<String>(Arrays.asList(TREE));
        StringBuilder sql = new StringBuilder("SELECT " + TREE + ".*");
        if (sObjectType != null) {
            tables.add(sObjectType);
            sql.append(", " + sObjectType + ".*");
        }
        sql.append(" FROM " + String.join(",", tables) + " WHERE " + TREE + ".nparentid=?");
        List<String> columns = new ArrayList<String>(Arrays.asList("nparentid"));
        List<Object> values = new ArrayList<Object>(Arrays.asList((Object) node));
        if (sObjectType != null) {
            sql.append(" AND " + TREE + ".otype=? AND " + TREE + ".oid=" + sObjectType + ".id");
            columns.add("otype");
            values.add(sObjectType);
        }
        if (lObjectId != null) {
            sql.append(" AND " + TREE + ".oid=?");
            columns.add("oid");
            values.add(lObjectId);
        }
        if (iObjectVersion != null) {
            sql.append(" AND " + TREE + ".oversion=?");
            columns.add("oversion");
            values.add(Long.valueOf(iObjectVersion.longValue()));
        }
        if (sCode != null) {
            sql.append(" AND " + TREE + ".ncode=?");
            columns.add("ncode");
            values.add(sCode);
        }
        if (sOrder != null && sOrder.length() > 0)
            sql.append(" ORDER BY " + sOrder);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), tables);
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(i, TREE, columns.get(i));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) instanceof Long)
                param.setLong(i, ((Long) values.get(i)).longValue());
            else
                param.setString(i, (String) values.get(i));
        }
        return query(ics, stmt, param);
    }

    /** Enables the asset type of the given id in the site, unless it is enabled already. */
    public void enableAssetType(ICS ics, String assetTypeId) {
        Long node = nodeId;
        if (node == null || assetTypeId == null)
            return;
        IList rows = typeNodes(ics, node, assetTypeId);
        if (rows != null && rows.hasData())
            return;
        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrow");
        args.setValString("tablename", TREE);
        args.setValString("nid", ics.genID(true));
        args.setValString("nparentid", node.toString());
        args.setValString("oid", assetTypeId);
        args.setValString("otype", ASSETTYPE);
        ics.CatalogManager(args);
        ics.FlushCatalog(TREE);
    }

    /** Disables the asset type of the given id in the site. */
    public void disableAssetType(ICS ics, String assetTypeId) {
        Long node = nodeId;
        if (node == null || assetTypeId == null)
            return;
        IList rows = typeNodes(ics, node, assetTypeId);
        if (rows == null || !rows.hasData())
            return;
        try {
            for (int i = 1; i <= rows.numRows(); i++) {
                rows.moveTo(i);
                FTValList args = new FTValList();
                args.setValString("ftcmd", "deleterow");
                args.setValString("tablename", TREE);
                args.setValString("tablekey", "nid");
                args.setValString("tablekeyvalue", rows.getValue("nid"));
                ics.CatalogManager(args);
            }
        } catch (NoSuchFieldException e) {
            ics.LogMsg("Publication.disableAssetType: " + e.getMessage());
        }
        ics.FlushCatalog(TREE);
    }

    /** The site's node in the tree, or null. */
    private Long findNodeId(ICS ics) {
        PreparedStmt stmt = new PreparedStmt("SELECT nid FROM " + TREE + " WHERE oid=? AND otype=?", Arrays.asList(TREE));
        stmt.setElement(0, TREE, "oid");
        stmt.setElement(1, TREE, "otype");
        StatementParam param = stmt.newParam();
        param.setString(0, getId());
        param.setString(1, STORAGE_NAME);
        IList rows = query(ics, stmt, param);
        if (rows == null || !rows.hasData())
            return null;
        rows.moveTo(1);
        try {
            return TextTo.aLong(rows.getValue("nid"));
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** The tree nodes of an asset type under the site's node. */
    private static IList typeNodes(ICS ics, Long node, String assetTypeId) {
        PreparedStmt stmt = new PreparedStmt("SELECT nid FROM " + TREE + " WHERE nparentid=? AND oid=? AND otype=?", Arrays.asList(TREE));
        stmt.setElement(0, TREE, "nparentid");
        stmt.setElement(1, TREE, "oid");
        stmt.setElement(2, TREE, "otype");
        StatementParam param = stmt.newParam();
        param.setLong(0, node.longValue());
        param.setString(1, assetTypeId);
        param.setString(2, ASSETTYPE);
        return query(ics, stmt, param);
    }

    private static IList query(ICS ics, PreparedStmt stmt, StatementParam param) {
        ics.ClearErrno();
        IList rows = ics.SQL(stmt, param, true);
        if (ics.GetErrno() == NO_ROWS)
            ics.ClearErrno();
        return rows;
    }
}
