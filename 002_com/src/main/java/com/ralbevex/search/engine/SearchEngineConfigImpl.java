/*
 * Keeps the search engines in the SearchEngineMetaDataConfig table, one row per unique name with
 * the engine class, its query converter class, its working folder and its properties (stored as
 * "key=value;" text). getEngine instantiates the named engine's class and wires it to its
 * metadata, to a query converter and to the asset index-source configuration.
 */
package com.ralbevex.search.engine;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes engine rows under the table and lock handling inherited from NameBasedDBConfig.
 * getMetadata and getEngine each read the row afresh through _getRow, so every getEngine call
 * yields a new engine instance, never a cached one. In that engine, one AssetIndexSourceConfigImpl
 * and one metadata object are shared by the engine and its query converter. createTbl defines the
 * table through the catalog manager only when SystemInfo does not list it yet. Both public lookups
 * log any failure and answer null instead of throwing.
 */
public class SearchEngineConfigImpl extends NameBasedDBConfig implements SearchEngineConfig {

    private static final String _ENGINE_CLASS_FLD = "engineclass";

    private static final String _QUERY_CONVERTER_FLD = "queryconverterclass";

    private static final String _WORKING_FOLDER_FLD = "workingfolder";

    private static final String _PROPERTIES_FLD = "properties";

    private static Log log = LogFactory.getLog("oracle.wcsites.search.asset");

    public SearchEngineConfigImpl(ICS ics) {
        super(ics, "SearchEngineMetaDataConfig");
        // selectSQL binds the engine name as its one parameter, which _getRow fills; both
        // statements name the table through storageTable, read here after the superclass
        // constructor has run.
        selectSQL = "select * from " + storageTable + " where name=?";
        lookupSQL = "select name from " + storageTable;
    }

    public List<String> getEngineNames() {
        return lookupNames();
    }

    /**
     * The stored metadata of the engine, or null when there is no such engine or the row cannot
     * be read.
     */
    public SearchEngineMetadata getMetadata(String name) {
        try {
            IList row = _getRow(name);
            if (row == null) {
                return null;
            }
            return new SearchEngineMetadataImpl(row.getValue(_WORKING_FOLDER_FLD), row.getValue(_QUERY_CONVERTER_FLD),
                    StringParserUtil.parseStringMap(row.getValue(_PROPERTIES_FLD)));
        } catch (Exception e) {
            log.error("Unable to read the configuration of search engine " + name, e);
            return null;
        }
    }

    /**
     * A new engine of the stored class, or null when there is no such engine or it cannot be
     * created.
     */
    public SearchEngine getEngine(String name) {
        try {
            IList row = _getRow(name);
            if (row == null) {
                return null;
            }
            // The metadata is built once here so that the engine and its converter receive the
            // same object.
            SearchEngineMetadata metadata = new SearchEngineMetadataImpl(row.getValue(_WORKING_FOLDER_FLD),
                    row.getValue(_QUERY_CONVERTER_FLD), StringParserUtil.parseStringMap(row.getValue(_PROPERTIES_FLD)));
            // The stored class needs a public no-argument constructor and must implement
            // SearchEngine; a missing class, a failed construction or a failed cast is caught
            // below and gives null.
            SearchEngine engine = (SearchEngine) Class.forName(row.getValue(_ENGINE_CLASS_FLD)).newInstance();
            engine.setMetadata(metadata);
            // The same configuration object goes to the converter and, further down, to the
            // engine.
            IndexSourceConfig indexConfig = new AssetIndexSourceConfigImpl(ics);
            String converterClass = metadata.getQueryConverterClass();
            // A null or empty converter column leaves the engine without a query converter, while
            // the engine itself is still returned.
            if (converterClass != null && converterClass.length() > 0) {
                QueryConverter<?> converter = (QueryConverter<?>) Class.forName(converterClass).newInstance();
                converter.setIndexSourceConfig(indexConfig);
                converter.setSearchEngineMetadata(metadata);
                engine.setQueryConverter(converter);
            }
            engine.setIndexSourceConfig(indexConfig);
            return engine;
        } catch (Exception e) {
            log.error("Unable to create search engine " + name, e);
            return null;
        }
    }

    /**
     * The engine's row, read under the read lock, or null when there is none.
     */
    private IList _getRow(String name) throws Exception {
        // setElement ties parameter 0 to the name column of the table, and the name is bound as a
        // value rather than joined into the SQL text.
        PreparedStmt stmt = new PreparedStmt(selectSQL, Collections.<String> singletonList(storageTable));
        stmt.setElement(0, storageTable, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, name);
        // Only the query itself runs under the read lock; building the statement needs no lock.
        enterReadLock();
        try {
            IList result = ics.SQL(stmt, param, true);
            if (null == result || !result.hasData()) {
                return null;
            }
            // Positions the list on its first row, so the callers' getValue calls read that row's
            // columns.
            result.moveTo(1);
            return result;
        } finally {
            leaveReadLock();
        }
    }

    /**
     * Whether SystemInfo lists the table, its name bound as a parameter.
     */
    @Override
    protected boolean isTableExist() {
        // Runs without the read lock, unlike _getRow, and answers false when the query returns
        // null or no rows.
        PreparedStmt stmt = new PreparedStmt("SELECT * from SystemInfo where tblname=?",
                Collections.singletonList(SystemInfo));
        stmt.setElement(0, SystemInfo, "tblname");
        StatementParam param = stmt.newParam();
        param.setString(0, storageTable);
        IList result = ics.SQL(stmt, param, false);
        return result != null && result.hasData();
    }

    @Override
    protected void createTbl() throws Exception {
        // When the table already exists nothing is sent, so calling this more than once is
        // harmless.
        if (!isTableExist()) {
            // Each column type is the configured varchar type followed by its size, for example
            // the engine class column gets that type plus "(255) NOT NULL".
            String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar");
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            // The number in each colnameN is paired with the same number in colvalueN, so the two
            // must be renumbered together when a column is added.
            lst.setValString("colname0", _NAME_FLD);
            lst.setValString("colvalue0", varcharValue + _NAME_FLD_INFO);
            lst.setValString("colname1", _ENGINE_CLASS_FLD);
            lst.setValString("colvalue1", varcharValue + "(255) NOT NULL");
            lst.setValString("colname2", _QUERY_CONVERTER_FLD);
            lst.setValString("colvalue2", varcharValue + "(255)");
            lst.setValString("colname3", _WORKING_FOLDER_FLD);
            lst.setValString("colvalue3", varcharValue + "(2048)");
            lst.setValString("colname4", _PROPERTIES_FLD);
            lst.setValString("colvalue4", varcharValue + "(2048)");
            callCatalogManager(lst);
        }
    }

    /**
     * Metadata of one stored engine.
     */
    static class SearchEngineMetadataImpl implements SearchEngineMetadata {

        private final String workingFolder;

        private final String queryConverterClass;

        private final Map<String, String> properties;

        SearchEngineMetadataImpl(String workingFolder, String queryConverterClass, Map<String, String> properties) {
            this.workingFolder = workingFolder;
            this.queryConverterClass = queryConverterClass;
            // The map is copied, so changes to the parsed map do not reach this metadata; a null
            // map throws here, and both callers turn that into null.
            this.properties = new HashMap<String, String>(properties);
        }

        public String getWorkingFolder() {
            return workingFolder;
        }

        public String getQueryConverterClass() {
            return queryConverterClass;
        }

        public String getProperty(String name) {
            return properties.get(name);
        }

        public Set<String> getPropertyNames() {
            // The key set is a view of the copy, not of the parsed map.
            return properties.keySet();
        }
    }
}
