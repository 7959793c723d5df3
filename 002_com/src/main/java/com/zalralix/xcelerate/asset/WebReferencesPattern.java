/*
 * Manages the WebReferencesPatterns table, which holds the URL patterns for web references.
 * install builds the columns, creates the table and then registers the handler for asset-type
 * deletes; deinstall undoes these steps in reverse order. The read methods run prepared SELECTs
 * filtered by type, subtype, field, dgroup or site. Each one turns the result rows into
 * WebReferencePatternBean objects through _getBean. save rejects a pattern equal to a stored one
 * that has a different id, then writes all beans in one transaction through the catalog manager.
 * Every write calls FlushCatalog on the table.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a class which provides information about WebReferencesPattern.
 */
public class WebReferencesPattern {
    /**
     * WebReferencesPattern table Name.
     */
    public static final String webReferencesPatternTable = "WebReferencesPatterns";

    /**
     * ID of the WebReferencesPattern table constant field name.
     */
    private static final String idField = "id";
    /**
     * Webroot of the WebReferencesPattern table constant field name.
     */
    private static final String webroot = "webroot";
    /**
     * Pattern of the WebReferencesPattern table constant field name.
     */
    private static final String pattern = "pattern";
    /**
     * Assettype of the WebReferencesPattern table constant field name.
     */
    private static final String assettype = "assettype";
    /**
     * Subtype of the WebReferencesPattern table constant field name.
     */
    private static final String subtype = "subtype";
    /**
     * Field of the WebReferencesPattern table constant field name.
     */
    private static final String field = "field";
    /**
     * Template of the WebReferencesPattern table constant field name.
     */
    private static final String template = "template";
    /**
     * Wrapper of the WebReferencesPattern table constant field name.
     */
    private static final String wrapper = "wrapper";
    /**
     * Dgroup of the WebReferencesPattern table constant field name.
     */
    private static final String dgroup = "dgroup";
    /**
     * Name of the WebReferencesPattern table constant field name.
     */
    private static final String name = "name";
    /**
     * Publication of the WebReferencesPattern table constant field name.
     */
    private static final String publication = "publication";
    /**
     * Params of the WebReferencesPattern table constant field name.
     */
    private static final String params = "params";

    /**
     * ICS object instance for communication.
     */
    private ICS ics = null;

    /**
     * Assets Table Definition (column type 12 is VARCHAR)
     */
    private static final AssetColDef assetUrlTableDefs[] = {
            new AssetColDef(webroot, 12, 255, false, false),
            new AssetColDef(pattern, 12, 450, true, false),
            new AssetColDef(assettype, 12, 255, true, false),
            new AssetColDef(field, 12, 255, false, false),
            new AssetColDef(subtype, 12, 255, false, false),
            new AssetColDef(dgroup, 12, 255, false, false),
            new AssetColDef(template, 12, 255, false, false),
            new AssetColDef(wrapper, 12, 255, false, false),
            new AssetColDef(name, 12, 255, false, false),
            new AssetColDef(publication, 12, 255, false, false),
            new AssetColDef(params, 12, 2000, false, false)
    };

    /**
     * Constructor
     *
     * @param ics ICS object instance for communication.
     */
    public WebReferencesPattern(ICS ics) {
        this.ics = ics;
    }

    /**
     * Installs the WebReferencesPatterns table and registers the asset type delete handler.
     *
     * @param schema   schema.
     * @param uploadDir upload directory.
     * @param aclList acl List.
     * @param bTrack bTrack.
     * @throws AssetException if the table cannot be created.
     */
    public void install(Vector<ColumnDefinition> schema, String uploadDir,
                        String aclList, boolean bTrack) throws AssetException {
        // convert Assets Table Definitions to Column Definitions
        schema.removeAllElements();
        // The caller's schema vector is cleared first, so afterwards it holds exactly these
        // columns in the order of assetUrlTableDefs.
        ColumnDefinition coldef = null;
        for (AssetColDef assetUrlTableDef : assetUrlTableDefs) {
            coldef = assetUrlTableDef.makeColDef(ics);
            schema.addElement(coldef);
        }
        // A status of 0 means success; any other status is thrown with its code. The delete
        // handler is registered only after the table exists, so a failed install leaves no handler
        // registered.
        int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack,
                webReferencesPatternTable);

        if (status != 0) {
            throw new AssetException("Error " + status + " creating table: " + webReferencesPatternTable);
        }
        new WebReferencesPatternNotifyAssetTypeDelete(ics).register();
    }

    /**
     * Deregisters the asset type delete handler and removes the WebReferencesPatterns table.
     *
     * @throws AssetException if the table cannot be removed.
     */
    public void deinstall()
            throws AssetException {
        // The handler is removed before the table is dropped, so if Deinstall fails the handler is
        // already gone and the table still exists.
        new WebReferencesPatternNotifyAssetTypeDelete(ics).deregister();
        int status = AbstractObject.Deinstall(ics, webReferencesPatternTable);

        if (status != 0) {
            throw new AssetException("Error " + status + " deinstalling table: " + webReferencesPatternTable);
        }
    }

    /**
     * Matches every pattern of one asset type, whatever its subtype, field, dgroup or site.
     */
    private static String selectTypePatternSQL = "SELECT * FROM "
            + webReferencesPatternTable + " WHERE " + assettype + "=?";

    /**
     * Rows with no subtype (NULL or empty) count as patterns for the whole type. A query for
     * subtype "X" returns the rows for "X" together with these generic rows.
     */
    private static String selectTypeSubtypePatternSQL = "SELECT * FROM "
            + webReferencesPatternTable + " WHERE " + assettype + "=? AND (" + subtype
            + "=? OR " + subtype + " is NULL OR " + subtype + "='')";

    /**
     * Exact match on both type and field; rows with an empty field do not match here.
     */
    private static String selectTypeFieldPatternSQL = "SELECT * FROM "
            + webReferencesPatternTable + " WHERE " + assettype + "=? AND " + field + "=?";

    /**
     * Exact match on type and dgroup, with no generic fallback for rows whose dgroup is empty.
     */
    private static String selectTypeDGroupPatternSQL = "SELECT * FROM "
            + webReferencesPatternTable + " WHERE " + assettype + "=? AND " + dgroup + "=?";

    /**
     * The same generic-subtype rule as the subtype query, with an extra exact match on
     * publication.
     */
    private static String selectTypeSubtypeSitePatternSQL = "SELECT * FROM "
            + webReferencesPatternTable + " WHERE " + assettype + "=? AND (" + subtype + "=? OR " + subtype + " is NULL OR " + subtype + "='') AND " + publication + "=?";

    /**
     * For a given asset type, return the definitions of web references.
     *
     * @param type An asset type.
     * @return The definition of web references
     * @throws AssetException if a row cannot be read.
     */
    public List<WebReferencePatternBean> getForType(String type) throws AssetException {
        // setElement ties each zero-based placeholder to its table column in the order the ? marks
        // appear, and setString supplies the value at the same index.
        PreparedStmt stmt = new PreparedStmt(selectTypePatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        StatementParam param = stmt.newParam();
        param.setString(0, type);

        // A null or empty result gives an empty list, never null.
        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                // IList rows are numbered from 1, so loop index x reads row x + 1.
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        }

        return ret;
    }

    /**
     * For a given asset type and dgroup, return the definitions of web references.
     *
     * @param type An asset type.
     * @param dgrp A dgroup in the asset type type.
     * @return The definition of web references
     * @throws AssetException if a row cannot be read.
     */
    public List<WebReferencePatternBean> getForTypeAndDGroup(String type, String dgrp) throws AssetException {
        // Matches dgroup exactly. If nothing matches, the result is an empty list and no type-wide
        // patterns are returned.
        PreparedStmt stmt = new PreparedStmt(selectTypeDGroupPatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        stmt.setElement(1, webReferencesPatternTable, dgroup);
        StatementParam param = stmt.newParam();
        param.setString(0, type);
        param.setString(1, dgrp);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        }

        return ret;
    }

    /**
     * For a given asset type and asset subtype, return the definitions of web references.
     *
     * @param ty  An asset type.
     * @param sty A subtype in the asset type type.
     * @return The definition of web references
     * @throws AssetException if a row cannot be read.
     */
    public List<WebReferencePatternBean> getForTypeAndSubType(String ty, String sty) throws AssetException {
        // Uses the same query as getUrl(type, subtype) but has no fallback to all patterns of the
        // type when nothing matches.
        PreparedStmt stmt = new PreparedStmt(selectTypeSubtypePatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        stmt.setElement(1, webReferencesPatternTable, subtype);
        StatementParam param = stmt.newParam();
        param.setString(0, ty);
        param.setString(1, sty);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        }

        return ret;
    }

    /**
     * For a given asset type, asset subtype and site, return the collection of web reference patterns.
     *
     * @param ty  An asset type.
     * @param sty A subtype in the asset type type.
     * @param pub A site.
     * @return The definition of web references
     * @throws AssetException if a row cannot be read.
     */
    public List<WebReferencePatternBean> getForTypeSubTypeAndSite(String ty, String sty, String pub) throws AssetException {
        // A null or empty subtype is bound as "", so only the type-wide rows (subtype NULL or
        // empty) for the site are returned.
        if (StringUtils.isEmpty(sty)) {
            sty = "";
        }
        PreparedStmt stmt = new PreparedStmt(selectTypeSubtypeSitePatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        stmt.setElement(1, webReferencesPatternTable, subtype);
        stmt.setElement(2, webReferencesPatternTable, publication);
        StatementParam param = stmt.newParam();
        param.setString(0, ty);
        param.setString(1, sty);
        param.setString(2, pub);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        }

        return ret;
    }

    /**
     * For a given asset type, asset subtype and sites, return the collection of web reference patterns.
     *
     * @param ty  An asset type.
     * @param sty A subtype in the asset type type.
     * @param pubArr The sites.
     * @return The definition of web references
     * @throws AssetException if a row cannot be read.
     */
    public List<WebReferencePatternBean> getForTypeSubTypeAndSites(String ty, String sty, String[] pubArr) throws AssetException {
        // Results for each site are appended in array order. A site listed twice returns its rows
        // twice, and a null or empty array gives an empty list.
        List<WebReferencePatternBean> ret = new ArrayList<>();
        if (null != pubArr && pubArr.length > 0) {

            int rows = pubArr.length;
            for (int x = 0; x < rows; x++) {
                List<WebReferencePatternBean> res = new ArrayList<>();
                res = getForTypeSubTypeAndSite(ty, sty, pubArr[x]);
                ret.addAll(res);
            }
        }

        return ret;
    }

    /**
     * Return the URL patterns
     *
     * @param type    An asset type
     * @param aSubtype A subtype
     * @param aField A field name defined in the pattern
     * @return List.
     * @throws AssetException if the asset type is null or a row cannot be read.
     */
    private List<WebReferencePatternBean> getUrlBean(String type,
                                                          String aSubtype, String aField) throws AssetException {
        // A null type throws before any query is run.
        List<WebReferencePatternBean> ret = null;
        if (null == type) {
            throw new AssetException("asset type is null");
        }
        // The query depends on which values are goodString. With neither value, all patterns of
        // the type are returned. If the subtype is good, the subtype query runs and the field is
        // ignored. If only the field is good, the field query runs; for example subtype "" with
        // field "body" goes to getFieldUrl.
        if (!Utilities.goodString(aSubtype) && !Utilities.goodString(aField)) {
            ret = getUrl(type);
        } else {
            if (Utilities.goodString(aSubtype)) {
                ret = getUrl(type, aSubtype);
            } else {
                ret = getFieldUrl(type, aField);
            }
        }
        return ret;
    }

    /**
     * get Field url.
     *
     * @param type type.
     * @param aField aField.
     * @return List.
     * @throws AssetException if a row cannot be read.
     */
    private List<WebReferencePatternBean> getFieldUrl(String type, String aField) throws AssetException {
        PreparedStmt stmt = new PreparedStmt(selectTypeFieldPatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        stmt.setElement(1, webReferencesPatternTable, field);
        StatementParam param = stmt.newParam();
        param.setString(0, type);
        param.setString(1, aField);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        // Rows are returned only when a pattern exists for this exact field.
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        } else {
            // With no row for the field, all patterns of the type are returned instead.
            ret = getUrl(type);
        }

        return ret;
    }

    /**
     * get bean.
     *
     * @param list list.
     * @return WebReferencePatternBean.
     * @throws AssetException if a column is missing.
     */
    private WebReferencePatternBean _getBean(IList list) throws AssetException {
        // Each column is read by name. A missing column raises NoSuchFieldException, which is
        // wrapped in AssetException. The id is parsed with Long.parseLong, so an empty or
        // non-numeric id throws NumberFormatException, which is not wrapped.
        WebReferencePatternBean bean = new WebReferencePatternBean();
        try {
            bean.setAssettype(list.getValue(assettype));
            bean.setField(list.getValue(field));
            bean.setWebroot(list.getValue(webroot));
            bean.setId(Long.parseLong(list.getValue(idField)));
            bean.setPattern(list.getValue(pattern));
            bean.setField(list.getValue(field));
            bean.setTemplate(list.getValue(template));
            bean.setWrapper(list.getValue(wrapper));
            bean.setSubtype(list.getValue(subtype));
            bean.setDgroup(list.getValue(dgroup));
            bean.setName(list.getValue(name));
            bean.setParams(list.getValue(params));
            bean.setPublication(list.getValue(publication));
            return bean;
        } catch (NoSuchFieldException e) {
            throw new AssetException(e);
        }

    }

    /**
     * Return the URL patterns
     *
     * @param type An asset type
     * @param aSubtype A subtype
     * @return List.
     * @throws AssetException if a row cannot be read.
     */
    private List<WebReferencePatternBean> getUrl(String type, String aSubtype) throws AssetException {
        PreparedStmt stmt = new PreparedStmt(selectTypeSubtypePatternSQL, Collections
                .singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        stmt.setElement(1, webReferencesPatternTable, subtype);
        StatementParam param = stmt.newParam();
        param.setString(0, type);
        param.setString(1, aSubtype);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        // The query already returns generic rows alongside the exact subtype rows.
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        } else {
            // This fallback runs only when the type has neither exact nor generic rows for this
            // subtype. It then returns the type's patterns for other subtypes, so asking for "A"
            // when only "B" rows exist returns the "B" rows.
            ret = getUrl(type);
        }

        return ret;

    }

    /**
     * Return the URL patterns.
     *
     * @param type An asset type
     * @return List.
     * @throws AssetException if a row cannot be read.
     */
    private List<WebReferencePatternBean> getUrl(String type) throws AssetException {
        PreparedStmt stmt = new PreparedStmt(selectTypePatternSQL,
                Collections.singletonList(webReferencesPatternTable));
        stmt.setElement(0, webReferencesPatternTable, assettype);
        StatementParam param = stmt.newParam();
        param.setString(0, type);

        IList list = ics.SQL(stmt, param, true);
        List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
        if (null != list && list.hasData()) {
            int rows = list.numRows();
            for (int x = 0; x < rows; x++) {
                list.moveTo(x + 1);
                ret.add(_getBean(list));
            }
        }

        return ret;
    }

    /**
     * save the url pattern.
     *
     * @param patterns patterns.
     * @return true | false.
     * @throws AssetException if the patterns cannot be saved.
     */
    public boolean save(final List<WebReferencePatternBean> patterns) throws AssetException {
        // The unit is only defined here; nothing is written until transactionBlock.execute runs
        // after the duplicate check.
        TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock();
        transactionBlock.add(new TransactionUnit() {
            public void execute() throws TransactionAbortException {
                for (WebReferencePatternBean pattern : patterns) {
                    // A bean with an id above 0 updates that row. An id of 0 or below inserts a
                    // new row.
                    if (pattern.getId() > 0) {
                        try {
                            update(pattern.getId(), pattern);
                        } catch (Exception e) {
                            // Any failure in one bean aborts the whole block, so the other beans
                            // in the list are not committed either.
                            throw new TransactionAbortException(e);

                        }

                    } else {
                        try {
                            insert(pattern);
                        } catch (Exception e) {
                            throw new TransactionAbortException(e);
                        }
                    }

                }
            }
        });

        // refuse to save a pattern equal to an existing one with another id
        for (WebReferencePatternBean pattern : patterns) {
            // Existing rows are looked up with the getUrlBean rules, so a bean with a null asset
            // type throws AssetException before anything is written.
            List<WebReferencePatternBean> listOfPatterns = getUrlBean(pattern.getAssettype(), pattern.getSubtype(), pattern
                    .getField());
            if (null != listOfPatterns && listOfPatterns.size() > 0) {
                for (WebReferencePatternBean oldBean : listOfPatterns) {
                    // A bean whose id matches the stored row it equals is an update of itself and
                    // passes. A new bean (id 0 or below) equal to any stored row fails. One
                    // conflict returns false and saves none of the list.
                    if (pattern.equals(oldBean) && pattern.getId() != oldBean.getId()) {
                        return false;
                    }
                }

            }
        }
        try {
            // Returns true only when every unit succeeds. Any failure in the block is rethrown as
            // AssetException.
            transactionBlock.execute();
            return true;
        } catch (Exception e) {
            throw new AssetException(e);
        }
    }

    /**
     * delete the the url pattern for given Id.
     *
     * @param id Web Reference Pattern Bean Id
     */
    public void delete(long id) {
        // Deletes the single row with this id, then flushes the table's catalog so later reads see
        // the change.
        String sql = "DELETE FROM WebReferencesPatterns WHERE id="
                + id;
        ics.SQL(webReferencesPatternTable, sql, null, -1, true, new StringBuffer());
        ics.FlushCatalog(webReferencesPatternTable);
    }

    /**
     * delete the url pattern for given Asset Type.
     *
     * @param assetType An assetType
     */
    public void delete(String assetType) {
        // Single quotes are doubled before the value goes inside the SQL literal, so O'Brien
        // becomes O''Brien. A null type is concatenated as the text null.
        String escapedType = assetType == null ? null : assetType.replace("'", "''");
        String sql = "DELETE FROM WebReferencesPatterns WHERE assettype='" + escapedType + "'";
        ics.SQL(webReferencesPatternTable, sql, null, -1, true, new StringBuffer());
        // The catalog for the table is flushed after the delete so that later reads see the
        // removal.
        ics.FlushCatalog(webReferencesPatternTable);
    }

    /**
     * This is update method which takes parameter for
     * WebReferencesPattern to the update .
     *
     * @param id update id for the WebReferencesPattern.
     * @param bean WebReferencePatternBean instance.
     * @throws Exception if the catalog manager call fails.
     */
    private void update(long id, WebReferencePatternBean bean)
            throws Exception {
        // Sends the "updaterow2" command keyed by id with all eleven data columns taken from the
        // bean, so every column of the row is written.
        FTValList lst = new FTValList();
        lst.setValString("ftcmd", "updaterow2");
        lst.setValString("tablename", webReferencesPatternTable);
        lst.setValString("id", String.valueOf(id));
        lst.setValString("webroot", bean.getWebroot());
        lst.setValString("pattern", bean.getPattern());
        lst.setValString("assettype", bean.getAssettype());
        lst.setValString("subtype", bean.getSubtype());
        lst.setValString("field", bean.getField());
        lst.setValString("template", bean.getTemplate());
        lst.setValString("dgroup", bean.getDgroup());
        lst.setValString("wrapper", bean.getWrapper());
        lst.setValString("name", bean.getName());
        lst.setValString("publication", bean.getPublication());
        lst.setValString("params", bean.getParams());
        this.callCatalogManager(lst);
        // Flushed right after each write so that later reads in the same request see the new
        // values.
        ics.FlushCatalog(webReferencesPatternTable);
    }

    /**
     * This is insert method which takes parameter for
     * WebReferencesPattern to the insert.
     *
     * @param bean WebReferencePatternBean instance.
     * @throws Exception if the catalog manager call fails.
     */
    private void insert(WebReferencePatternBean bean)
            throws Exception {
        // Sends the "addrow" command with the same eleven columns as update but with no id value.
        FTValList lst = new FTValList();
        lst.setValString("ftcmd", "addrow");
        lst.setValString("tablename", webReferencesPatternTable);
        lst.setValString("webroot", bean.getWebroot());
        lst.setValString("pattern", bean.getPattern());
        lst.setValString("assettype", bean.getAssettype());
        lst.setValString("subtype", bean.getSubtype());
        lst.setValString("field", bean.getField());
        lst.setValString("template", bean.getTemplate());
        lst.setValString("dgroup", bean.getDgroup());
        lst.setValString("wrapper", bean.getWrapper());
        lst.setValString("name", bean.getName());
        lst.setValString("publication", bean.getPublication());
        lst.setValString("params", bean.getParams());
        this.callCatalogManager(lst);
        ics.FlushCatalog(webReferencesPatternTable);
    }

    /**
     * call the catalog manager with given FTValList.
     *
     * @param lst lst
     * @throws Exception if the call fails or sets an errno other than 0 or -101.
     */
    protected void callCatalogManager(FTValList lst) throws Exception {
        int result;
        // The error number is cleared first so that the value read afterwards belongs only to this
        // call.
        ics.ClearErrno();
        // A false return always throws with the current errno. A true return passes only when
        // errno is 0 or -101, and any other value also throws.
        if (!ics.CatalogManager(lst)) {
            result = ics.GetErrno();
            throw new Exception("Error: errno=" + result
                    + " on call to catalog manager for table '"
                    + webReferencesPatternTable + "'");
        } else {
            result = ics.GetErrno();
            if (result != 0 && result != -101) {
                throw new Exception("Error: errno=" + result
                        + " on call to catalog manager for table '"
                        + webReferencesPatternTable + "'");
            }
        }
    }

}
