/*
 * The saved searches, rows of the SavedSearches table: each has its id, name, the user who saved
 * it (username), the site (pubid), the asset type searched (assettype), an ACL and the criteria
 * (criteria). A saved search is handled as the TableResource of its row. Queries filter by the
 * values given (null matches any); values go into the SQL as parameters. Mirroring sends the
 * rows to the mirror target, where the catalog manager writes them.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.TableResource;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The saved searches.
 */
public class SaveSearchManager extends BaseTable implements ISaveSearchManager {

    public static final String TABLENAME = "SavedSearches";

    public SaveSearchManager(ICS ics) {
        super(ics, TABLENAME);
    }

    /** Creates the table with the ACL list. */
    public void install(String aclList) throws AssetException {
        String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String bigint = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
        String text = XcelProperties.getRequiredProperty(getICS(), "cc.bigtext");
        String notNull = " NOT NULL";
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        String[][] cols = { { "name", varchar + "(64)" + notNull }, { "username", varchar + "(64)" },
                { "pubid", bigint }, { "assettype", varchar + "(64)" }, { "acl", varchar + "(255)" },
                { "criteria", text } };
        for (int i = 0; i < cols.length; i++) {
            list.setValString("colname" + i, cols[i][0]);
            list.setValString("colvalue" + i, cols[i][1]);
        }
        callCatalogManager(list);
    }

    /** A new saved search with a new id, not saved yet. */
    public ISaveSearch create() {
        String id = getICS().genID(true);
        Map<String, String> row = new HashMap<String, String>();
        row.put("id", id);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row);
        return new TableResource(TABLENAME, "id", id, rows);
    }

    public ISaveSearch loadID(String id) throws AssetException {
        try {
            return TableResource.load(getICS(), TABLENAME, "id", id);
        } catch (DataException e) {
            throw new AssetException(e.getMessage());
        }
    }

    public void save(ISaveSearch obj) throws AssetException {
        try {
            ((TableResource) obj).save(getICS());
            flushTable();
        } catch (DataException e) {
            throw new AssetException(e.getMessage());
        }
    }

    public void delete(String id) throws AssetException {
        change("DELETE FROM " + getTableName() + " WHERE id=?", "id", id);
    }

    /** The saved searches of the user in the site of the asset type with the ACL. */
    public IList getCriteria(String userName, Long pubid, String assetType, String acl) throws AssetException {
        return select(new String[] { "username", "pubid", "assettype", "acl" },
                new Object[] { userName, pubid, assetType, acl });
    }

    /** The saved searches of the site. */
    public IList getAll(Long pubid) throws AssetException {
        return select(new String[] { "pubid" }, new Object[] { pubid });
    }

    public ISaveSearch[] getAllSaveSearch(Long pubid) throws AssetException {
        return toObjects(getAll(pubid));
    }

    public ISaveSearch[] getAllSaveSearch(String assetType, Long pubid) throws AssetException {
        return toObjects(select(new String[] { "assettype", "pubid" }, new Object[] { assetType, pubid }));
    }

    public void deleteAssetType(String assetType) throws AssetException {
        change("DELETE FROM " + getTableName() + " WHERE assettype=?", "assettype", assetType);
    }

    /**
     * True when the search has a name and no other saved search of its user and site has it.
     */
    public boolean isNameValid(ISaveSearch obj) throws AssetException {
        TableResource search = (TableResource) obj;
        String name = search.get("name");
        if (name == null || name.trim().length() == 0)
            return false;
        String pub = search.get("pubid");
        IList rows = select(new String[] { "name", "username", "pubid" },
                new Object[] { name, search.get("username"), pub == null ? null : Long.valueOf(pub) });
        try {
            for (int i = 1; rows != null && rows.hasData() && rows.moveToRow(IList.gotorow, i); i++) {
                if (!rows.getValue("id").equals(search.getKey()))
                    return false;
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
        return true;
    }

    public void mirrorObjects(String[] ids, MirrorQueue queue) throws AssetException {
        for (String id : ids)
            queue.sendRows(getICS(), getTableName(), "id", id);
    }

    /** The mirrored rows are in the table already; its cached results are dropped. */
    public void saveMirroredObjects(String sessionID) throws AssetException {
        flushTable();
    }

    private ISaveSearch[] toObjects(IList rows) throws AssetException {
        List<ISaveSearch> ret = new ArrayList<ISaveSearch>();
        try {
            for (int i = 1; rows != null && rows.hasData() && rows.moveToRow(IList.gotorow, i); i++) {
                ISaveSearch s = loadID(rows.getValue("id"));
                if (s != null)
                    ret.add(s);
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException(e.getMessage());
        }
        return ret.toArray(new ISaveSearch[ret.size()]);
    }

    /** The rows whose columns hold the values that are not null, by name. */
    private IList select(String[] columns, Object[] values) throws AssetException {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + getTableName());
        List<String> usedColumns = new ArrayList<String>();
        List<Object> usedValues = new ArrayList<Object>();
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                sql.append(usedColumns.isEmpty() ? " WHERE " : " AND ").append(columns[i]).append("=?");
                usedColumns.add(columns[i]);
                usedValues.add(values[i]);
            }
        }
        sql.append(" ORDER BY name");
        return runSQL(sql.toString(), usedColumns.toArray(new String[usedColumns.size()]), usedValues.toArray(), true);
    }

    private void change(String sql, String column, String value) throws AssetException {
        runSQL(sql, new String[] { column }, new Object[] { value }, false);
        flushTable();
    }
}
