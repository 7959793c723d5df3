/*
 * Stores named image-property records in the WCS_ImageProperties table and returns them as
 * ImagePropertiesBean objects. Reads send SQL through ics while holding the inherited read lock.
 * Writes go through callCatalogManager with an ftcmd of addrow, updaterow or deleterow while
 * holding the write lock. Each record's property text is spread over the properties1 and
 * properties2 columns, and the readers join them back into one string. The ics field must be set,
 * through the ICS constructor or SetAppLogic, before any query or write, and Execute is the Seed2
 * entry point that creates the table only when it is missing.
 */
package com.ralbevex.mobility.image.source;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.XML.Template.Seed2;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WCS_ImageProperties extends NameBasedDBConfig implements Seed2{
	public static final String COMMANDKEY = "command";
	public static final String COMMAND_CREATETABLE = "createtable";

	public static final String TABLE = "WCS_ImageProperties";
	/**
	 * Stays "/" when no ICS is given; otherwise the constructor replaces it with TABLE under the
	 * xcelerate.defaultbase directory, and createTbl passes it as the upload directory.
	 */
	private String storageDir = "/";

	/**
	 * A two-character string, a backslash followed by a pipe; the readers insert it verbatim
	 * between properties1 and properties2.
	 */
	public static final String PROPERTY_DELIMITER = "\\|";
	private static final String _ID_FLD = "id";
	private static final String ACTIVE_FLD = "active";
	private static final String ACTIVE_FLD_INFO = "(1)";
	private static final String _PROPERTIES1_FLD = "properties1";
	private static final String _PROPERTIES1_FLD_INFO = "(2048)";
	private static final String _PROPERTIES2_FLD="properties2";
	private static final String _PROPERTIES2_FLD_INFO = "(2048)";

	private static Log log = LogFactory.getLog(WCS_ImageProperties.class.getName());

	public WCS_ImageProperties() {
		this((ICS) null);
	}

	public WCS_ImageProperties(ICS ics) {
		super(ics, TABLE);
		if (ics != null)
			storageDir = Utilities.fileName(XcelProperties.getProperty(ics,
					"xcelerate.defaultbase"), TABLE);

		
		// selectSQL takes the record name as its single bound parameter, and lookupSQL returns
		// only id and name, sorted by name.
		this.selectSQL = "select * from "+storageTable+" where "+"name"+"=?";
		this.lookupSQL = "select id,name from "+TABLE+" order by name";
		this.tableExistSQL = "SELECT * from SystemInfo where tblname='"
		+ storageTable + "'";
	}

	@Override
	protected void createTbl() throws Exception {
		// Does nothing when SystemInfo already lists the table, so the method can run repeatedly.
		boolean tableExists = isTableExist();
		if (!tableExists) {
			// cc.varchar supplies the database's varchar type name, and every column is built from
			// it: name as (255) UNIQUE NOT NULL, active as one character, and the two property
			// columns at 2048 characters each.
			String varcharValue = XcelProperties.getRequiredProperty(ics,
					"cc.varchar");
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", COMMAND_CREATETABLE);
			lst.setValString("tablename", TABLE);
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", storageDir);
			lst.setValString("colname0", "name");
			lst.setValString("colvalue0", varcharValue
					+ "(255)"+" UNIQUE NOT NULL");
			lst.setValString("colname1", ACTIVE_FLD);
			lst.setValString("colvalue1", varcharValue
					+ ACTIVE_FLD_INFO);
			lst.setValString("colname2", _PROPERTIES1_FLD);
			lst.setValString("colvalue2", varcharValue
					+ _PROPERTIES1_FLD_INFO);
			lst.setValString("colname3", _PROPERTIES2_FLD);
			lst.setValString("colvalue3", varcharValue
					+ _PROPERTIES2_FLD_INFO);
			
			callCatalogManager(lst);
		}
	}

	/**
	 * Returns null when no row has this name, when a column is missing, or when anything throws,
	 * because every exception is swallowed.
	 */
	public ImagePropertiesBean getImageProperties(final String name) {
		ImagePropertiesBean ret = null;
		try {
			final List<String> stringTypes = Collections
					.singletonList(TABLE);
			final PreparedStmt stmt = new PreparedStmt(selectSQL, stringTypes);
			// Declares bind parameter 0 as the name column of TABLE, so the value set just below
			// is typed to match that column.
			stmt.setElement(0, TABLE, "name");
			final StatementParam param = stmt.newParam();
			param.setString(0, name);
			try {
				log.trace("Trying to obtain read lock for table " + TABLE);
				// The lock is entered inside the try whose finally releases it, so it is let go
				// even when the query throws.
				enterReadLock();
				@SuppressWarnings("deprecation")
				final IList result = ics.SQL(stmt, param, true);
				if (null != result && result.hasData()) {
					try {
						// IList rows are numbered from 1, and name is declared UNIQUE, so this
						// reads the first and only match.
						result.moveTo(1);
						String id = result.getValue(_ID_FLD);
						String active = result.getValue(ACTIVE_FLD);
						String properties = result.getValue(_PROPERTIES1_FLD);
						String properties2 = result.getValue(_PROPERTIES2_FLD);
						// properties2 is appended only when it holds text; with properties1 "a"
						// and an empty properties2 the bean gets just "a".
						if(Utilities.goodString(properties2)) {
							properties += PROPERTY_DELIMITER+properties2;
						}
						ret =  new ImagePropertiesBean(id, name, active,
								properties);

					} catch (NoSuchFieldException e) {
						log.error("get failed for imageproperty : " + name
								+ " exception = " + e.getMessage());
					}
				}
			} finally {
				leaveReadLock();

			}
		} catch (final Exception e) {
		}

		return ret;
	}
	

	/**
	 * Returns null rather than an empty list when the table has no rows or the query fails. A row
	 * missing a column is logged and skipped, and the other rows are still collected.
	 */
	public List<ImagePropertiesBean> getAllImageProperties() {
		List<ImagePropertiesBean> ret = null;

		try {
			final String queryAll = "select * from "+TABLE+" order by name";
			final PreparedStmt stmt = new PreparedStmt(queryAll, Collections
					.singletonList(TABLE));

			final StatementParam param = stmt.newParam();
			try {
				log.trace("Trying to obtain read lock for table " + TABLE);
				enterReadLock();
				@SuppressWarnings("deprecation")
				final IList result = ics.SQL(stmt, param, true);
				if (null != result && result.hasData()) {
					ret = new ArrayList<ImagePropertiesBean>();
					final int rows = result.numRows();
					for (int i = 0; i < rows; i++) {
						try {
							result.moveTo(i + 1);
							String id = result.getValue(_ID_FLD);
							String name = result.getValue("name");
							String active = result.getValue(ACTIVE_FLD);
							String properties = result
									.getValue(_PROPERTIES1_FLD);
							String properties2 = result
							.getValue(_PROPERTIES2_FLD);
							if(Utilities.goodString(properties2)) {
								properties += PROPERTY_DELIMITER+properties2;
							}
							ImagePropertiesBean bean = new ImagePropertiesBean();
							bean.setId(id);
							bean.setName(name);
							bean.setActive(active);
							bean.setProperties(properties);
							
							ret.add(bean);

						} catch (NoSuchFieldException e) {
							log.error("get all failed for table " + TABLE
									+ " exception = " + e.getMessage());
						}
					}
				}
			} finally {
				leaveReadLock();
			}

		} catch (final Exception e) {
		}

		return ret;

	}

	/**
	 * Saves every bean while holding the write lock for the whole batch. Each _save result is ORed
	 * into ret, so any non-zero errno leaves ret non-zero; for example, errnos 0, -5, 0 give -5.
	 * Exceptions are swallowed, and the finally releases the lock.
	 */
	public void saveAll(final List<ImagePropertiesBean> beans) {
		try {
			enterWriteLock();
			try {

				int ret = 0;

				for (final ImagePropertiesBean bean : beans) {
					ret |= _save(bean);
				}
				// If the errno reads 0 even though some save failed, it is set to -1 so the caller
				// still sees the batch as failed.
				if (ret != 0 && ics.GetErrno() == 0)
					ics.SetErrno(-1);

				return;
			} catch (Exception e) {

			} finally {
				leaveWriteLock();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Adds a row when the bean has no id and otherwise updates the row with that id. Returns the
	 * errno left by the catalog call, or the current errno if building or sending the request
	 * throws.
	 */
	private int _save(ImagePropertiesBean data) {
		try {
			final FTValList lst = new FTValList();
			
			if (!Utilities.goodString(data.getId())) {
				lst.setValString("ftcmd", "addrow");
			} else {
				lst.setValString("ftcmd", "updaterow");
				lst.setValString(_ID_FLD, data.getId());
			}
			lst.setValString("tablename", TABLE);
			lst.setValString("name", data.getName());
			lst.setValString(ACTIVE_FLD, data.getActive());
			lst.setValString(_PROPERTIES1_FLD, data.getProperties1());
			lst.setValString(_PROPERTIES2_FLD,data.getProperties2());
			callCatalogManager(lst);
			return ics.GetErrno();

		} catch (final Exception e) {
			log.error("Save failed for row with field name =  "
					+ data.getName() + " in table " + TABLE+". exception = "+e.getMessage());
			e.printStackTrace();
		}

		return ics.GetErrno();
	}

	/**
	 * A blank or null name returns at once without taking the lock. The row is matched on the
	 * unique name column, not on id.
	 */
	public void deleteByName(String name) {
		if (!Utilities.goodString(name))
			return;
		try {
			enterWriteLock();
			try {
					final FTValList lst = new FTValList();

					lst.setValString("ftcmd", "deleterow");
					lst.setValString("tablename", TABLE);
					lst.setValString("tablekey", "name");
					lst.setValString("tablekeyvalue", name);
					callCatalogManager(lst);

			} catch (final Exception e) {
				log.error("delete failed for row with name: " + name
						+ " in table " + TABLE + " exception = "
						+ e.getMessage());
			} finally {
				leaveWriteLock();
			}
		} catch (final Exception e) {
			log.error("delete failed for  row with field name = " + name + " in table "
					+ TABLE +" as no such row exists");
		}
	}

	/**
	 * Maps each record name to its id. Never returns null; on failure it returns whatever entries
	 * were read before the error.
	 */
	public Map<String, String> getAllImagePropertyNames() {
		final Map<String, String> ret = new HashMap<String, String>();
		final PreparedStmt stmt = new PreparedStmt(lookupSQL, Collections.singletonList(TABLE));
		final StatementParam param = stmt.newParam();
		try {
			enterReadLock();
			try {
				@SuppressWarnings("deprecation")
				final IList result = ics.SQL(stmt, param, true);
				if (null != result && result.hasData()) {
					try {
						for (int i = 0; i < result.numRows(); i++) {
							result.moveTo(i + 1);
							ret.put(result.getValue("name"),
									result.getValue(_ID_FLD));
						}

					} catch (final NoSuchFieldException e) {
						// Wrapping turns a missing column into a plain Exception, which stops the
						// loop; the outer catch then logs it with its stack trace.
						throw new Exception(e);
					}
				}
			} finally {
				leaveReadLock();
			}
		} catch (final Exception e) {
			log.error("Unable to lookup name,id ", e);
		}
		return ret;
	}

	/**
	 * Creates the table when command is createtable (in any letter case) or when no arguments are
	 * passed at all. Always returns null and only logs failures.
	 */
	public String Execute(FTValList vIn, FTValList vOut) {
		try {
			String command = vIn.getValString(COMMANDKEY);
			if (COMMAND_CREATETABLE.equalsIgnoreCase(command)
					|| vIn.isEmpty()) {
				// A fresh instance is built from ics because this one may come from the
				// no-argument constructor, whose null ICS left storageDir at "/".
				WCS_ImageProperties instance = new WCS_ImageProperties(ics);
				instance.createTbl();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Supplies the ICS that Execute passes to the new instance, so it must run before Execute.
	 */
	public void SetAppLogic(IPS app) {
		this.ics = app.GetICSObject();	
}
}
