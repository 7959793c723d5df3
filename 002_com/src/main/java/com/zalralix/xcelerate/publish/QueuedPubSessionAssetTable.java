/*
 * Keeps, for each queued publishing session, the assets scheduled for publication in one database
 * table, one row per asset. Rows for dependents carry the type and id of the asset they were
 * queued under in cs_dassettype and cs_dassetid; top-level rows leave those columns null. install
 * creates the table and an index on the session id through the catalog manager, and deinstall
 * drops the table. addAssets writes a map of top-level asset to dependents as a single addrows
 * batch, storing the latest tracked revision number when one exists. getAssets and getVersionBeans
 * read the rows back into the same map shape, the two count methods count each kind of row
 * separately, and delete removes every row of a session.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.services.beans.asset.VersionBean;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This table is used to schedule assets for publication
 */
public class QueuedPubSessionAssetTable extends BaseTable {

    /**
     * Passed to the base constructor in the constructor below as the name of the managed table.
     */
    private static final String tableName = "QueuedPubSessionAsset";
    /**
     * field definitions
     */
    private static final String idField = "id";
    /**
     * Column read from the revision history result in getVersion; it is not a column of this
     * table.
     */
    private static final String COL_VERSIONNUM = "versionnum";
    /**
     * queued session id
     */
    private static final String queuedSessionIdField = "cs_sessionid";
    /**
     * Asset type
     */
    private static final String assettypeField = "cs_assettype";
    /**
     * Asset ID
     */
    private static final String assetidField = "cs_assetid";

    /**
     * Dependent asset id field
     */

    private static final String depAssetidField = "cs_dassetid";

    /**
     * Dependent asset type field
     */

    private static final String depAssettypeField = "cs_dassettype";

    /**
     * Asset version
     */
    private static final String versionField = "cs_version";

    /**
     * Constructor
     */
    public QueuedPubSessionAssetTable(ICS ics) {
        super(ics, tableName);
    }


    /**
     * Create a table to hold asset ids for queued pub session
     *
     * @throws com.zalralix.basic.interfaces.AssetException
     */
    public void install() throws AssetException {

        FTValList args = new FTValList();

        String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
        // Besides the configured editor role, SiteGod is always granted access to the table.
        String aclList = editorAcl + ",SiteGod";
        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");

        // The null keyword comes from the cc.null property and is prefixed with a space, so it can
        // be appended directly after a column type, just as notNullDescriptor is.
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String bigIntValue = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
        String intValue = XcelProperties.getRequiredProperty(getICS(), "cc.integer");

        //
        // Set the values needed to CREATE the asset table.
        // These values identify the table name and all fields in the table.
        //
        args.setValString("ftcmd", "createtable");
        args.setValString("aclList", aclList);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "/");

        //cs_sessionid
        args.setValString("colname0", queuedSessionIdField);
        // Every row belongs to exactly one session, so the session id may not be null.
        args.setValString("colvalue0", bigIntValue + notNullDescriptor);

        //cs_assettype
        args.setValString("colname1", assettypeField);
        args.setValString("colvalue1", varcharValue + "(64)" + notNullDescriptor);

        //cs_assetid
        args.setValString("colname2", assetidField);
        args.setValString("colvalue2", bigIntValue + notNullDescriptor);

        //cs_dassetid
        args.setValString("colname3", depAssetidField);
        // Both dependent columns are nullable because top-level rows leave them empty;
        // getAssetCount and getAssetDepsCount tell the two kinds of row apart by IS NULL and IS
        // NOT NULL on cs_dassetid.
        args.setValString("colvalue3", bigIntValue + nullDescriptor);

        //cs_dassettype
        args.setValString("colname4", depAssettypeField);
        args.setValString("colvalue4", varcharValue + "(64)" + nullDescriptor);

        //cs_version
        args.setValString("colname5", versionField);
        // No null descriptor is added here; the column stays empty when addAssets finds no
        // revision number for the asset.
        args.setValString("colvalue5", intValue);

        callCatalogManager(args);

        // Every read, count and delete in this class filters on cs_sessionid, hence an index on
        // that column alone.
        executeSQL("CREATE INDEX " + this.getIndexName() +
                " ON " + getTableName() + " (" + queuedSessionIdField + ")");

    }

    /**
     * Removes the queued pub session asset table.
     *
     * @throws com.zalralix.basic.interfaces.AssetException
     */
    public void deinstall() throws AssetException {
        FTValList args = new FTValList();

        //
        // Set the values needed to DELETE the asset table.
        //
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", getTableName());

        callCatalogManager(args);
    }

    /**
     * Removes pub session with a specified id from the table
     *
     * @param sessionId - queued pub session id.
     */
    public void delete(long sessionId) {
        try {
            // Passes deleteSQL a query that selects the id of every row of this session, together
            // with the name of the id column, so all of the session's rows are removed in one
            // call.
            deleteSQL("SELECT " + idField + " FROM " + getTableName() +
                    " WHERE " + queuedSessionIdField + "=" + sessionId, idField);

        } catch (AssetException ae) {
            // The checked AssetException is wrapped in an unchecked exception, so callers of
            // delete need not declare it.
            throw new RuntimeException("Cannot delete asset data for queued pub session " +
                    "with id:  " + sessionId, ae);
        }

    }


    /**
     * Returns one VersionBean per top-level row, each mapped to the beans of the rows that name
     * that asset in cs_dassetid; the result is empty when the session has no rows.
     */
    public Map<VersionBean, List<VersionBean>> getVersionBeans(long queuedSessionId) {
        Map<VersionBean, List<VersionBean>> beans = new HashMap<VersionBean, List<VersionBean>>();
        List<String> tables = new ArrayList<String>();
        tables.add(getTableName());
        StringBuilder query = new StringBuilder("SELECT * FROM ").append(getTableName())
                .append(" WHERE ").append(queuedSessionIdField).append("=? ORDER BY ").append(depAssetidField);
        PreparedStmt stmt = new PreparedStmt(query.toString(), tables);
        StatementParam data = stmt.newParam();
        // The query has one bigint placeholder, bound here to the session id.
        stmt.setElement(0, Types.BIGINT);
        data.setLong(0, queuedSessionId);


        IList rows = getICS().SQL(stmt, data, true);
        Map<AssetId, VersionBean> topLevelAssets = new HashMap<AssetId, VersionBean>();
        Map<AssetId, List<VersionBean>> depAssets = new HashMap<AssetId, List<VersionBean>>();

        // IList rows are 1-based, and moveTo returns false once i passes the last row, which ends
        // the loop; a null result skips the loop entirely.
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            VersionBean bean = makeVersionBean(rows);
            // A row with a dependent reference is grouped under the asset it points to; any other
            // row is top-level, and a repeated top-level asset keeps only the bean from its last
            // row.
            AssetId depId = getDependent(rows);
            if (depId != null) {
                List<VersionBean> deps = depAssets.get(depId);
                if (deps == null) {
                    deps = new ArrayList<VersionBean>();
                    depAssets.put(depId, deps);
                }
                deps.add(bean);
            } else {
                topLevelAssets.put(bean.getAsset(), bean);
            }
        }
        // Only top-level assets become keys, so dependents whose referenced asset has no top-level
        // row in this session are dropped; for example, rows A, B→A and C→X give only A mapped to
        // [B].
        for (AssetId id : topLevelAssets.keySet()) {
            VersionBean bean = topLevelAssets.get(id);
            List<VersionBean> depBeans = beans.get(bean);
            if (depBeans == null) {
                depBeans = new ArrayList<VersionBean>();
                beans.put(bean,
                        depBeans);
            }
            // Dependents are copied in the order their rows were read.
            List<VersionBean> deps = depAssets.get(id);
            if (deps != null) {
                for (VersionBean depBean : deps) {
                    depBeans.add(depBean);
                }
            } else {
                deps = Collections.emptyList();
            }
            beans.put(bean, depBeans);

        }
        return beans;

    }

    /**
     * Instantiate VersionBean object for this row
     *
     * @param row - row to process
     * @return VersionBean for this row
     */
    private VersionBean makeVersionBean(IList row) {
        //create version bean
        VersionBean bean = null;
        try {
            bean = new VersionBean();
            String assettype = row.getValue(assettypeField);
            // cs_assetid is declared NOT NULL, so its value is parsed without a blank check.
            long assetid = Long.valueOf(row.getValue(assetidField));
            String version = row.getValue(versionField);

            AssetId id = new AssetIdImpl(assettype, assetid);
            bean.setAsset(id);
            // An empty version means no revision number was stored, and the bean's version is then
            // left unset.
            if (version != null && version.length() > 0) {
                bean.setVersion(Integer.valueOf(version));
            }
        } catch (NoSuchFieldException ignore) {
        }
        // If a column is missing, the bean is returned holding only the fields set before the
        // failure.
        return bean;
    }

    private AssetId getDependent(IList row) {
        AssetId id = null;
        try {
            String dependentAssetId = row.getValue(depAssetidField);
            String dependentAssetType = row.getValue(depAssettypeField);

            // Both dependent columns must be non-blank; otherwise the row counts as top-level and
            // null is returned.
            if (StringUtils.isNotBlank(dependentAssetId) && StringUtils.isNotBlank(dependentAssetType)) {
                id = new AssetIdImpl(dependentAssetType, Long.valueOf(dependentAssetId));
            }
        } catch (NoSuchFieldException ignore) {
        }
        return id;

    }

    /**
     * Loads all assets scheduled for publication for given queued pub session
     *
     * @param queuedSessionId - queued pub session id
     * @return Map of asset ids keyed on the dependent
     */
    public Map<AssetId, List<AssetId>> getAssets(Long queuedSessionId) {
        // Builds the same shape that addAssets takes: each top-level asset mapped to the list of
        // assets queued as its dependents.
        Map<AssetId, List<AssetId>> assets = new HashMap<AssetId, List<AssetId>>();
        List<String> tables = new ArrayList<String>();
        tables.add(getTableName());
        StringBuilder query = new StringBuilder("SELECT * FROM ").append(getTableName())
                .append(" WHERE ").append(queuedSessionIdField).append("=? ORDER BY ").append(depAssetidField);
        PreparedStmt stmt = new PreparedStmt(query.toString(), tables);
        StatementParam data = stmt.newParam();
        stmt.setElement(0, Types.BIGINT);
        data.setLong(0, queuedSessionId);


        try {
            IList rows = getICS().SQL(stmt, data, true);

            AssetId id = null;
            for (int i = 1; rows != null && rows.moveTo(i); i++) {
                String assettype = rows.getValue(assettypeField);
                long assetid = Long.valueOf(rows.getValue(assetidField));
                id = new AssetIdImpl(assettype, assetid);
                String dependentAssetId = rows.getValue(depAssetidField);
                String dependentAssetType = rows.getValue(depAssettypeField);

                // A dependent row adds its own asset to the list keyed by the asset it references;
                // that key is created on demand even if no top-level row for it exists.
                if (StringUtils.isNotBlank(dependentAssetId) && StringUtils.isNotBlank(dependentAssetType)) {
                    AssetId depId = new AssetIdImpl(dependentAssetType, Long.valueOf(dependentAssetId));
                    List<AssetId> deps = assets.get(depId);
                    if (deps == null) {
                        deps = new ArrayList<AssetId>();
                        assets.put(depId, deps);
                    }
                    deps.add(id);
                } else {
                    // Because the database decides where null cs_dassetid values fall in the ORDER
                    // BY, a dependent can be read before its top-level row; checking first keeps
                    // that list from being replaced by an empty one.
                    if (!assets.containsKey(id)) {
                        assets.put(id, new ArrayList<AssetId>());
                    }
                }
            }
        } catch (NoSuchFieldException ignore) {
        }
        // A missing column ends the loop early, returning whatever was gathered up to that row.
        return assets;

    }

    /**
     * Add list of assets to be published with this queued pub session
     *
     * @param queuedSessionId - queued pub session id
     * @param assetIds        - collection of asset ids. Key of the Map represents dependent asset, values represent list of its dependents
     * @throws AssetException - thrown in case of internal technical problem.
     */
    public void addAssets(Long queuedSessionId, Map<AssetId, List<AssetId>> assetIds) throws AssetException {
        // i is a single running suffix shared by all rows in the batch; for example, {A:[B,C],
        // D:[]} produces rows 0=A, 1=B, 2=C, 3=D, whatever order the map yields its keys in.
        int i = 0;
        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrows");
        args.setValString("tablename", getTableName());
        for (AssetId id : assetIds.keySet()) {
            args.setVal(assetidField + i, Types.INTEGER, id.getId());
            args.setValString(assettypeField + i, id.getType());
            args.setVal(queuedSessionIdField + i, Types.INTEGER, queuedSessionId);
            // getVersion returns -1 for untracked assets or when no revision number is found, and
            // the version column is then omitted for that row.
            int version = getVersion(id);
            if (version > 0) {
                args.setValInt(versionField + i, version);
            }
            i++;
            for (AssetId dep : assetIds.get(id)) {
                args.setVal(assetidField + i, Types.INTEGER, dep.getId());
                args.setValString(assettypeField + i, dep.getType());
                args.setVal(queuedSessionIdField + i, Types.INTEGER, queuedSessionId);
                // Each dependent row records the type and id of its key asset, which getAssets and
                // getVersionBeans later use to group it back under that key.
                args.setVal(depAssetidField + i, Types.INTEGER, id.getId());
                args.setValString(depAssettypeField + i, id.getType());
                version = getVersion(dep);
                if (version > 0) {
                    args.setValInt(versionField + i, version);
                }
                i++;
            }
        }
        // All rows built above are added through one catalog manager call.
        this.callCatalogManager(args);
    }

    private int getVersion(AssetId assetId) {
        int version = -1;
        ICS ics = getICS();

        // Only tracked asset types have revision history; for them, the versionnum of the latest
        // revision entry is parsed.
        if (ics.IsTracked(assetId.getType())) {
            IList rev = ics.RTHistory(assetId.getType(), String.valueOf(assetId.getId()), "last", null, null, null, null);
            try {
                String _version = rev.getValue(COL_VERSIONNUM);
                if (_version != null && _version.length() > 0) {
                    version = Integer.valueOf(_version);
                }

            } catch (NoSuchFieldException ignore) {
            }

        }

        // Stays -1 when the type is untracked, the value is empty, or the column is absent.
        return version;
    }

    /**
     * Add asset to be published for this session
     *
     * @param sessionId - session id
     * @param assetId   - asset id
     */
    public void addAsset(long sessionId, AssetId assetId) {
        //todo: implement
    }

    /**
     * @param queuedSessionId - remove asset from pub session table for this queued pub session
     * @param assetId         - Asset to be removed
     */
    public void removeAsset(long queuedSessionId, AssetId assetId) {
        //todo: implement
    }

    /**
     * Counts only top-level rows of the session, those with no dependent reference.
     */
    public int getAssetCount(long queuedSessionId) {
        int count = 0;
        String query = "SELECT count(*) as assetcount FROM " + getTableName() +
                " WHERE " + queuedSessionIdField + "=? AND " + depAssetidField + " IS NULL";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
        StatementParam data = stmt.newParam();
        stmt.setElement(0, Types.BIGINT);
        data.setLong(0, queuedSessionId);


        try {
            IList rows = getICS().SQL(stmt, data, true);
            // count(*) returns a single row, whose value is read through the assetcount alias
            // given in the query.
            if (rows != null && rows.moveTo(1)) {
                count = Integer.valueOf(rows.getValue("assetcount"));
            }
        } catch (NoSuchFieldException ignore) {
        }

        return count;
    }


    /**
     * Counts only dependent rows; an asset queued under two top-level assets occupies two rows and
     * is counted twice.
     */
    public int getAssetDepsCount(long queuedSessionId) {
        int count = 0;
        String query = "SELECT count(*) as assetcount FROM " + getTableName() +
                " WHERE " + queuedSessionIdField + "=? AND " + depAssetidField + " IS NOT NULL";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
        StatementParam data = stmt.newParam();
        stmt.setElement(0, Types.BIGINT);
        data.setLong(0, queuedSessionId);


        try {
            IList rows = getICS().SQL(stmt, data, true);
            if (rows != null && rows.moveTo(1)) {
                count = Integer.valueOf(rows.getValue("assetcount"));
            }
        } catch (NoSuchFieldException ignore) {
        }

        return count;
    }

}
