/*
 * Keeps index-source metadata in the IndexSourceMetaDataConfig table, one row per unique name. The
 * field descriptor text is kept as a file in the table's upload folder (made under
 * xcelerate.defaultbase).
 * Reads run a prepared select under the inherited read lock and rebuild an
 * IndexSourceMetaDataImpl, reading the descriptor from its file. Saves hold the write lock: they
 * delete any existing row and descriptor file, then add a fresh row through catalog-manager
 * commands. Sortable fields and properties are stored as semicolon-terminated strings.
 */
package com.ralbevex.search.source;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.xcelerate.util.XcelProperties;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of the IndexSourceConfig. Each IndexSourceMetaData
 * represents a row in the table.
 */
public class IndexSourceConfigImpl extends NameBasedDBConfig implements
		IndexSourceConfig {

	/**
	 * Each column name is paired with a suffix that createTbl appends to the cc.varchar type, e.g.
	 * the varchar type plus "(255) NOT NULL".
	 */
	private static final String _UNIQUEID_FLD = "uniqueid";

	private static final String _UNIQUEID_FLD_INFO = "(255) NOT NULL";

	private static final String _DEFAULT_SEARCH_FLD = "defaultsearchfield";

	private static final String _DEFAULT_SEARCH_FLD_INFO = "(255) NOT NULL";

	private static final String _SEARCH_ENGINE_FLD = "searchenginename";

	private static final String _SEARCH_ENGINE_FLD_INFO = "(255) NOT NULL";

	private static final String _SORTABLE_FIELDS_FLD = "sortablefields";

	private static final String _SORTABLE_FIELDS_FLD_INFO = "(2048) NOT NULL";

	private static final String _FIELD_DESCRIPTOR_FLD = "urlfielddescriptor";

	private static final String _FIELD_DESCRIPTOR_FLD_INFO = "(255) NOT NULL";

	private static final String _PROPERTIES_FLD = "properties";

	private static final String _PROPERTIES_FLD_INFO = "(2048)";

	private static Log log = LogFactory.getLog("oracle.wcsites.search.asset");

	/**
	 * The constructor replaces this with the defaultbase directory joined with the table name.
	 */
	private String storageDir = "/";

	private static final String _DESCRIPTOR_FILE_EXT = ".txt";

	/**
	 * selectSQL takes one name parameter, bound in _getConfig. lookupSQL and tableExistSQL are
	 * inherited fields, set here for this table.
	 */
	public IndexSourceConfigImpl(ICS ics) {
		super(ics, "IndexSourceMetaDataConfig");
		storageDir = Utilities.fileName(XcelProperties.getProperty(ics,
				"xcelerate.defaultbase"), "IndexSourceMetaDataConfig");
		selectSQL = "select * from " + storageTable + " where "
				+ "name" + "=?";
		lookupSQL = "select " + "name" + " from " + storageTable;
		tableExistSQL = "SELECT * from SystemInfo where tblname='"
				+ storageTable + "'";
	}

	/**
	 * Returns null when no row matches the name. Any failure, including reading the descriptor
	 * file, is wrapped in IndexSourceException. The read lock is released in the finally block
	 * whether or not the query succeeds.
	 */
	private IndexSourceMetadata _getConfig(String name)
			throws IndexSourceException {
		IndexSourceMetadata ret = null;
		try {
			PreparedStmt stmt = new PreparedStmt(selectSQL, Collections
					.<String> singletonList(storageTable));
			stmt.setElement(0, storageTable, "name");
			StatementParam param = stmt.newParam();
			param.setString(0, name);
			IList result;
			try {
				log.trace("Trying to obstain read lock for table "
						+ storageTable);
				enterReadLock();
				result = ics.SQL(stmt, param, true);

				if (null != result && result.hasData()) {
					try {
						// IList rows are numbered from 1, so this selects the first row. The name
						// column is UNIQUE, so there is at most one row.
						result.moveTo(1);
						String uniqueIDField = result
								.getValue(_UNIQUEID_FLD);
						String searchEngineName = result
								.getValue(_SEARCH_ENGINE_FLD);
						String defaultSearchField = result
								.getValue(_DEFAULT_SEARCH_FLD);
						// For example, "title;date;" becomes [title, date].
						List<String> sortableFields = _parseSortOrder(result
								.getValue(_SORTABLE_FIELDS_FLD));

						Map<String, String> properties = StringParserUtil
								.parseStringMap(result
										.getValue(_PROPERTIES_FLD));


						String existingDesc = result
										.getValue(_FIELD_DESCRIPTOR_FLD);
						// The column value is resolved against the table's upload folder. The
						// file's contents, not the column value, become the descriptor string.
						String descriptor = Utilities.readFile(uploadDir() + "/"
										+ existingDesc);
						
						ret = new IndexSourceMetaDataImpl(name, uniqueIDField,
								searchEngineName, defaultSearchField,
								sortableFields, descriptor, properties);
					} catch (java.lang.NoSuchFieldException e) {
						throw new IndexSourceException(e);
					}
				}
			} finally {
				leaveReadLock();
			}
		} catch (Exception e) {
			throw new IndexSourceException(e);
		}
		return ret;
	}

	/**
	 * The folder the catalog manager writes the table's upload files to (its SystemInfo defdir),
	 * storageDir when it names none.
	 */
	private String uploadDir() {
		PreparedStmt stmt = new PreparedStmt("SELECT defdir FROM SystemInfo WHERE tblname=?",
				Collections.<String> singletonList("SystemInfo"));
		stmt.setElement(0, "SystemInfo", "tblname");
		StatementParam param = stmt.newParam();
		param.setString(0, storageTable);
		IList row = ics.SQL(stmt, param, true);
		try {
			String defdir = row != null && row.hasData() && row.moveTo(1) ? row.getValue("defdir") : null;
			return defdir == null || defdir.length() == 0 ? storageDir : defdir;
		} catch (NoSuchFieldException e) {
			return storageDir;
		}
	}

	/**
	 * Calls _getConfig once per name, so an unknown name adds null at its position. The first
	 * failure aborts the whole list.
	 */
	public List<IndexSourceMetadata> getConfigurations(List<String> names)
			throws IndexSourceException {
		List<IndexSourceMetadata> ret = new ArrayList<IndexSourceMetadata>();
		for (String name : names) {
			ret.add(_getConfig(name));
		}
		return ret;
	}

	/**
	 * Every metadata item is replaced rather than updated. An existing row loses its descriptor
	 * file and its row, and a new row is then added with all columns rewritten.
	 */
	public void saveConfigs(List<? extends IndexSourceMetadata> data)
			throws IndexSourceException {
		try {
			enterWriteLock();
			try {
				for (IndexSourceMetadata d : data) {
					FTValList lst = new FTValList();
					String fileName = d.getName();
					// The lowercased name is used for the descriptor file, e.g. "Products" gives
					// "products.txt".
					if (fileName != null)
						fileName = fileName.toLowerCase();
					if (null != _getConfig(d.getName())) {
						// This path uses the same folder and file name as the _file value
						// written below, so a resave deletes the file written by the
						// previous save.
						Utilities.deleteFile(uploadDir()
								+ "/"
								+ Utilities.getBLOBDir(d.getName())
								+ "/"
								+ fileName + ".txt");
						removeByName(d.getName());
					}
					lst.setValString("ftcmd", "addrow");
					lst.setValString("tablename", storageTable);
					lst.setValString("name", d.getName());
					lst.setValString(_UNIQUEID_FLD, d.getUniqueIDField());
					lst.setValString(_DEFAULT_SEARCH_FLD, d
							.getDefaultSearchField());
					lst
							.setValString(_SEARCH_ENGINE_FLD, d
									.getSearchEngineName());
					lst.setValString(_SORTABLE_FIELDS_FLD,
							_getSortOrderString(d.getSortableFields()));
					// The descriptor text is passed as the upload column's file data, and the
					// companion _file value gives its file (folder and name) in the upload folder.
					lst.setValBLOB(_FIELD_DESCRIPTOR_FLD, d
							.getFieldDescriptorString().getBytes(StandardCharsets.UTF_8));
					lst.setValString(_FIELD_DESCRIPTOR_FLD
							+ "_file", Utilities.getBLOBDir(d.getName()) + "/"
							+ fileName + _DESCRIPTOR_FILE_EXT);

					lst.setValString(_PROPERTIES_FLD, _getPropertiesString(d));
					callCatalogManager(lst);
				}
			} finally {
				leaveWriteLock();
			}
		} catch (Exception e) {
			throw new IndexSourceException(e);
		}
	}

	/**
	 * Writes each entry as key=value; in the key set's iteration order, e.g. {a=1, b=2} gives
	 * "a=1;b=2;".
	 */
	private String _getPropertiesString(IndexSourceMetadata data) {
		StringBuffer ret = new StringBuffer();
		Set<String> keys = data.getPropertyNames();
		for (String key : keys) {
			String value = data.getProperty(key);
			ret.append(key);
			ret.append("=");
			ret.append(value);
			ret.append(";");
		}
		return ret.toString();
	}

	/**
	 * Writes each field followed by ";", e.g. [title, date] gives "title;date;". An empty list
	 * gives "", which _parseSortOrder reads back as an empty list.
	 */
	private String _getSortOrderString(List<String> sods) {
		StringBuffer ret = new StringBuffer();

		for (String sod : sods) {
			ret.append(sod);
			ret.append(";");
		}

		return ret.toString();
	}

	/**
	 * Null or empty input returns the shared immutable empty list. StringTokenizer skips empty
	 * tokens, so a trailing ";" or ";;" adds no blank fields.
	 */
	private List<String> _parseSortOrder(String sortorder) {
		if (null != sortorder && sortorder.length() != 0) {

			List<String> ret = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(sortorder, ";");
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				ret.add(t);
			}
			return ret;
		}
		return Collections.emptyList();
	}

	/**
	 * Creates the table only when SystemInfo has no row for it. It adds seven columns, with name
	 * as the unique key, and sets uploadDir to storageDir, the same directory that _getConfig
	 * reads descriptor files from.
	 */
	@Override
	protected void createTbl() throws Exception {
		boolean tableExists = isTableExist();
		if (!tableExists) {
			String varcharValue = XcelProperties.getRequiredProperty(ics,
					"cc.varchar");

			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", storageDir);
			lst.setValString("colname0", "name");
			lst.setValString("colvalue0", varcharValue
					+ "(255) UNIQUE NOT NULL");
			lst.setValString("colname1", _UNIQUEID_FLD);
			lst.setValString("colvalue1", varcharValue + _UNIQUEID_FLD_INFO);
			lst.setValString("colname2", _DEFAULT_SEARCH_FLD);
			lst.setValString("colvalue2", varcharValue
					+ _DEFAULT_SEARCH_FLD_INFO);
			lst.setValString("colname3", _SEARCH_ENGINE_FLD);
			lst.setValString("colvalue3", varcharValue
					+ _SEARCH_ENGINE_FLD_INFO);
			lst.setValString("colname4", _SORTABLE_FIELDS_FLD);
			lst.setValString("colvalue4", varcharValue
					+ _SORTABLE_FIELDS_FLD_INFO);
			lst.setValString("colname5", _FIELD_DESCRIPTOR_FLD);
			lst.setValString("colvalue5", varcharValue
					+ _FIELD_DESCRIPTOR_FLD_INFO);

			lst.setValString("colname6", _PROPERTIES_FLD);
			lst.setValString("colvalue6", varcharValue
					+ _PROPERTIES_FLD_INFO);

			callCatalogManager(lst);

		}
	}

	/**
	 * Returns every stored name, via the inherited lookupNames and lookupSQL.
	 */
	public List<String> getIndexSources() {
		return lookupNames();
	}

	/**
	 * Logs the error and returns null on failure, so callers cannot tell a missing name from an
	 * unreadable row.
	 */
	@Override
	public IndexSourceMetadata getConfiguration(String name) {
		IndexSourceMetadata ret = null;
		try {
			ret = _getConfig(name);
		} catch (IndexSourceException e) {
			log
					.error("Exception caught while trying to locate Configuration for IndexSource + "
							+ name + ".\nError details is " + e);
		}
		return ret;

	}

	/**
	 * Holds a field name, an ascending flag and a locale. The locale stays null when the
	 * two-argument constructor is used.
	 */
	class SortOrderImpl implements SortOrder {

		private String _fieldName;

		private boolean _ase;

		private Locale _locale;

		public SortOrderImpl(String fieldname, boolean ase) {
			_fieldName = fieldname;
			_ase = ase;
		}

		public SortOrderImpl(String fieldname, boolean ase, Locale locale) {
			_fieldName = fieldname;
			_ase = ase;
			_locale = locale;
		}

		public String getFieldName() {
			return _fieldName;
		}

		public boolean getAse() {
			return _ase;
		}

		public Locale getLocale() {
			return _locale;
		}
	}

}
