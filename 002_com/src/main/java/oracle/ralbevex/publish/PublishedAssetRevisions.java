/*
 * Stores one row per asset revision per publishing target and runs all reads and writes on that
 * table through the ICS SQL and CatalogManager interfaces. The constructor checks once per JVM
 * whether the table exists, caches the answer in tbleExist, and installs the table through
 * createTbl when it is missing. addPublishAssetRecord inserts rows with an empty published date,
 * and updatePublishedDateForTarget later stamps every such row for one target. getPublishedHistory
 * and deleteRevision read and prune rows by asset id. Column names come from the static fields, so
 * the queries and the table definition stay in step.
 */
package oracle.ralbevex.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;

/**
 * Table holding the published revisions of assets per publishing target.
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class PublishedAssetRevisions extends BaseTable {

    public static final String PBREVISIONSTABLENAME = "PublishedAssetRevisions";

    private static final String idField = "id";

    private static final String targetIdField = "targetid";

    private static final String assetTypeField = "assettype";

    private static final String assetIDField = "assetid";

    private static final String assetVersionField = "assetversion";

    private static final String publishedDateField = "publisheddate";

    private static final String versionDateField = "versiondate";

    private static final String createdbyField = "createdby";

    private static final String annotationField = "annotation";

    // Three-state cache shared by all instances: null until the first constructor runs, then the
    // existence result from that moment; nothing shown updates it after an install or deletion.
    private static volatile Boolean tbleExist = null;

    private static final int MAX_DELETE = 200;

    public PublishedAssetRevisions(ICS ics) {
        super(ics, PBREVISIONSTABLENAME);
        // Only the first construction runs the existence check and the install attempt, and later
        // instances skip both. An install failure is logged rather than thrown, so the object is
        // still built.
        if (tbleExist == null) {
            tbleExist = isTableExist();
            try {
                createTbl();
            } catch (Exception e) {
                PublishedRevisionsHelper.prLog.error(" Error creating the table " + PBREVISIONSTABLENAME, e);
            }
        }
    }

    public static String getIDColumn() {
        return idField;
    }

    public static String getTargetIdColumn() {
        return targetIdField;
    }

    public static String getAssetTypeColumn() {
        return assetTypeField;
    }

    public static String getAssetIDColumn() {
        return assetIDField;
    }

    public static String getAssetVersionColumn() {
        return assetVersionField;
    }

    public static String getPublishedDateColumn() {
        return publishedDateField;
    }

    @SuppressWarnings({ "StringConcatenationMissingWhitespace" })
    public void install(String acllist) throws AssetException {
        FTValList list = new FTValList();
        // cc.null and cc.varchar supply the database's own null marker and varchar type name, and
        // each nullable or text column type below is assembled from them.
        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        // fill the val list
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", acllist);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        // define property
        final String idType = "BIGINT";
        // With cc.varchar set to VARCHAR, typeType is VARCHAR(32), so the asset type column
        // becomes "VARCHAR(32) NOT NULL".
        final String typeType = varcharValue + "(32)";
        final String createdByType = varcharValue + "(64)";
        final String annotationType = varcharValue + "(255)";
        final String versionType = "INTEGER";

        // define column
        int count = 0;
        list.setValString("colname" + count, getTargetIdColumn());
        list.setValString("colvalue" + count++, idType + notNullDescriptor);
        list.setValString("colname" + count, getAssetTypeColumn());
        list.setValString("colvalue" + count++, typeType + notNullDescriptor);
        list.setValString("colname" + count, getAssetIDColumn());
        list.setValString("colvalue" + count++, idType + notNullDescriptor);
        list.setValString("colname" + count, getAssetVersionColumn());
        list.setValString("colvalue" + count++, versionType + nullDescriptor);
        list.setValString("colname" + count, getPublishedDateColumn());
        list.setValString("colvalue" + count++,
                XcelProperties.getProperty(getICS(), "cc.datetime") + nullDescriptor);
        list.setValString("colname" + count, versionDateField);
        list.setValString("colvalue" + count++,
                XcelProperties.getRequiredProperty(getICS(), "cc.datetime") + nullDescriptor);
        list.setValString("colname" + count, createdbyField);
        list.setValString("colvalue" + count++, createdByType + nullDescriptor);
        list.setValString("colname" + count, annotationField);
        list.setValString("colvalue" + count++, annotationType + nullDescriptor);

        // Target, asset type and asset id are created NOT NULL, and every other column accepts
        // nulls.
        callCatalogManager(list);
    }

    /**
     *  Deinstall the table Publishedassetrevisions
     */
    public void deinstall() throws AssetException {
        // Drops the table without checking that it exists first; deleteTbl is the variant that
        // checks.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /**
     * Add data to the table.
     */
    @SuppressWarnings({ "StringConcatenationMissingWhitespace" })
    public void addPublishAssetRecord(final String targetID, final String assetId, final String assetType,
                                    final String version, final String versionDate,
                                    final String createdby, final String comments) throws AssetException {

        // publisheddate is never set here, so each new row stays unstamped until
        // updatePublishedDateForTarget fills it.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());

        list.setValString(getTargetIdColumn(), targetID + "");
        list.setValString(getAssetTypeColumn(), assetType);
        list.setValString(getAssetIDColumn(), assetId);
        // Optional columns are sent only when Utilities.goodString accepts the value, and are left
        // null otherwise. Target, type and id are always sent because their columns are NOT NULL.
        if (Utilities.goodString(version)) {
            list.setValString(getAssetVersionColumn(), version);
        }
        if (Utilities.goodString(versionDate)) {
            list.setValString(versionDateField, versionDate);
        }
        if (Utilities.goodString(createdby)) {
            list.setValString(createdbyField, createdby);
        }
        if (Utilities.goodString(comments)) {
            list.setValString(annotationField, comments);
        }
        callCatalogManager(list);
    }

    @SuppressWarnings({ "StringConcatenationMissingWhitespace" })
    public void updatePublishedDateForTarget(final String targetID) throws AssetException {
        // Only rows still lacking a published date are touched, so each call stamps the records
        // added for that target since the previous stamp and leaves older dates alone.
        String query = "UPDATE " + this.getTableName() + " SET " + publishedDateField
                + "=? WHERE " + targetIdField + "=? and " + publishedDateField + " IS NULL";
        final PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
        // setElement ties each ? position to its column so the parameter is bound with that
        // column's type: position 0 is the date and position 1 is the target.
        stmt.setElement(0, this.getTableName(), publishedDateField);
        stmt.setElement(1, this.getTableName(), targetIdField);
        final StatementParam param = stmt.newParam();
        param.setTimeStamp(0, new Timestamp(System.currentTimeMillis()));
        // targetID must parse as a long; null or non-numeric text throws NumberFormatException
        // before the update runs.
        param.setLong(1, Long.valueOf(targetID));
        this.getICS().SQL(stmt, param, false);
    }

    protected void createTbl() throws Exception {
        // Relies on tbleExist having been set, as the constructor does before calling this;
        // unboxing a null value would throw NullPointerException.
        boolean tableExists = tbleExist;
        if (!tableExists) {
            // ACL list granted on the new table
            final String listofusers = "Browser,Visitor,xceleditor";
            install(listofusers);
        }
    }

    protected void deleteTbl() throws Exception {
        // Queries the database directly instead of using the cached tbleExist flag.
        boolean tableExists = isTableExist();
        if (tableExists) {
            final FTValList lst = new FTValList();
            lst.setValString("ftcmd", "deletetable");
            lst.setValString("tablename", getTableName());
            callCatalogManager(lst);
        }
    }

     /**
     * Helper method to determine if the table exists in the database.
     * @return true if table exists, false otherwise
     */
    protected boolean isTableExist() {
        boolean ret = false;

        // The table counts as existing when SystemInfo has any row whose tblname equals this
        // table's name; a null or empty result means it does not.
        final String tableExistSQL = "SELECT * from SystemInfo  where tblname='" + this.getTableName () + "'";
        final PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList("SystemInfo"));
        final StatementParam param = stmt.newParam();
        final IList result = this.getICS().SQL(stmt, param, false);
        if (null != result && result.hasData()) {
            ret = true;
        }
        return ret;
    }
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public IList getPublishedHistory(final AssetId assetId, final String targetId) {
        String query = null;
        // With a target id the history is limited to that target; without one, rows for the asset
        // id across all targets are returned. Both queries list the latest published date first.
        if(Utilities.goodString(targetId)) {
            query = "SELECT * FROM " + this.getTableName() + " WHERE " + assetIDField + "=? AND " + targetIdField
                  + "=? order by " + publishedDateField + " desc";
        } else {
            query = "SELECT * FROM " + this.getTableName() + " WHERE " + assetIDField + "=? order by "
                    + publishedDateField + " desc";
        }
        final PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
        stmt.setElement(0, this.getTableName(), assetIDField);
        final StatementParam param = stmt.newParam();
        // Only the numeric id of the AssetId is bound, so asset type is not part of the filter.
        param.setLong(0, assetId.getId());
        if(Utilities.goodString(targetId)) {

            // The second parameter position exists only in the targeted query, so it is bound only
            // in this branch.
            stmt.setElement(1, this.getTableName(), targetIdField);
            param.setLong(1, Long.valueOf(targetId));
        }
        return querySQL(stmt, param, true);
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public void deleteRevision(final AssetId assetId, final String version) {
        // A null or empty version does nothing. Otherwise, rows matching the asset id and version
        // are removed for every target.
        if(Utilities.goodString(version)) {
            final String query = "DELETE FROM " + this.getTableName() + " WHERE " + assetIDField + "=? and "
                    + assetVersionField + "=?";
            final PreparedStmt stmt = new PreparedStmt(query, Arrays.asList(getTableName()));
            stmt.setElement(0, this.getTableName(), assetIDField);
            stmt.setElement(1, this.getTableName(), assetVersionField);
            final StatementParam param = stmt.newParam();
            param.setLong(0, assetId.getId());
            // version must parse as an int, otherwise NumberFormatException is thrown.
            param.setInt(1, Integer.valueOf(version));
            this.getICS().SQL(stmt, param, false);
        }
    }

}
