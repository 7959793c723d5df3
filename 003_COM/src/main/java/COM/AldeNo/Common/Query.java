/*
 * Wraps a query result as a named list with row navigation, built either from an existing FSet or
 * from a live IDBResult that it turns into an FResultSet. When all rows were loaded, the live
 * result is released and the set may be stored in the owning FResultCacher under a key, which
 * flush later removes. All cursor movement goes through moveToRow, and limit caps both numRows and
 * how far the cursor may go; done marks the end of the list. After a flush frs is null, so most
 * accessors then return null or -1, or throw.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Encapsulates the callers query, that is, the IDBResult
 */
public class Query implements IList {
	private static final Log log_generic = LogFactory.getLog("oracle.wcsites.cs");
	private static final Log log_rscache = LogFactory.getLog("oracle.wcsites.cache.resultset");
	private String name;
	private IDBResult m_oIDBResult;
	private ftDBTable m_oftDBTable;
	private final FResultCacher frc;
	private final int limit;
	private final ftAppLogic app;
	private FSet frs = null;
	/**
	 * Row count cached by numRows; -1 means it has not been computed yet.
	 */
	private int count = -1;
	private boolean done = false;
	private List fieldnames;
	private List uploadFieldnames;
	private boolean empty;
	/**
	 * True when every row is held in memory, so the IDBResult is no longer needed.
	 */
	private boolean grabbed = false;
	/**
	 * Key under which frs is stored in frc; it is set only when the set came from or was saved to
	 * the cache.
	 */
	private String key = null;

	// built from an existing result set
	public Query(String name, FSet frs, FResultCacher frc, int limit, ftAppLogic app, String key) {

		this.name = name;
		m_oIDBResult = null;
		m_oftDBTable = null;
		this.frc = frc;
		this.app = app;
		try {
			log_rscache.debug("List "+name+" is being created from result set "+frs);
			// Works on frs.clone() positioned at row 1, while isgrabbed is read from the set that
			// was passed in; on failure the list is empty and counts as flushed.
			this.frs = (FSet)frs.clone();
			this.frs.setRow(1);
			this.key = key;
			grabbed = frs.isgrabbed();
			empty = frs.getRowCount() < 1;
			fieldnames = frs.colnames();
			uploadFieldnames = computeUploadCols();
		} catch (Exception exception) {
			log_rscache.error("Exception creating a list named "+name+" from a result set",exception);
			this.frs = null;
			empty = true;
		}
		this.limit = limit;
	}

	// Executing the query, caching the record set
	public Query(String name, IDBResult rs, ftDBTable dbt, int limit, ftAppLogic app, String sCacheKey, boolean bLoad, List linkedTables) {

		this.name = name;
		m_oIDBResult = rs;
		m_oftDBTable = dbt;
		this.app = app;

		this.name = name;
		this.frc = dbt;
		this.limit = limit;

		try {
			empty = !rs.HasData();
			int i = rs.GetNumCols();
			fieldnames = new ArrayList(i);

			for (int j=1; j<=i; j++) {
				String colname = rs.GetColName( j );
				// With forceLower the names are lowercased, so getValue lookups must then use
				// lowercase names.
				if ( app.forceLower() ) colname = colname.toLowerCase();
				fieldnames.add( colname );
			}
			ftUtil.sortStringsByLength(fieldnames);

			frs = new FResultSet( app, m_oIDBResult, bLoad, limit, dbt.foreign() ? null:dbt );
			// Only a fully loaded set is cached, and only with a usable key, a nonzero default
			// cache size and frc.canCache(); otherwise key stays null and flush has no cache
			// record to remove.
			if (grabbed = frs.isgrabbed()) {
				m_oIDBResult.Release();
				m_oIDBResult = null;
				m_oftDBTable = null;
				if (ftUtil.goodString(sCacheKey) && app.cacheDefaultSize()!=0 && frc.canCache()) {
					frc.saveFRS(sCacheKey, frs, linkedTables);
					key = sCacheKey;
				}
			} else
				log_rscache.debug("Not caching results for " + sCacheKey);

			uploadFieldnames = computeUploadCols();
		} catch (Exception exception) {
			// On failure fieldnames becomes an empty list, so numColumns returns 0.
			log_rscache.error("Exception creating list for result set "+name,exception);
			fieldnames = new ArrayList(1);
			empty = true;
		}
	}

	public final boolean hasData() {
		return !empty;
	}

	public final int numColumns() {
		return fieldnames.size();
	}

	public final String getName() {
		return name;
	}

	public final boolean isFlushed() {
		return frs == null;
	}

	public final int numIndirectColumns() {
		return uploadFieldnames.size();
	}

	public final boolean stringInList(String item) {
		return false;
	}

	public COM.AldeNo.Interfaces.IList clone(String newname) {
		Query result = null;
	
		try {
			// An unloaded list is first reloaded in full from row 1 so the copy can share the
			// in-memory set, and the original cursor is then restored, setting error -500 if that
			// fails. The copy shares frs, owner and key and starts at row 1; any exception sets
			// error -100 and returns null.
			if (!frs.isgrabbed()) {
				int currow;
				if ((currow = currentRow()) > 1)
					m_oIDBResult.MoveTo(1);
				frs = new FResultSet( app, m_oIDBResult, true, limit, m_oftDBTable );
				grabbed = true;
				m_oIDBResult.Release();
				m_oIDBResult = null;
				m_oftDBTable = null;
				if (!moveRowTo(currow)) {
					app.setError(-500);
					log_rscache.error("Failed to reset row after copy for list "+getName());
				}
			}
			result = new Query(newname, frs, frc, limit, app, key);
			result.moveToRow(3, 1);
		} catch (Exception exception) {
			app.setError(-100);
			log_rscache.error("Exception coping list "+name,exception);
		}
		return result;
	}

	public final String getValue(String col) throws NoSuchFieldException {
		String result = null;
		// An empty or unknown name throws; a NoSuchFieldException from the set silently yields
		// null, and any other failure is logged and yields null.
		if (ftUtil.goodString(col) && fieldnames.contains(col)) {
			try {
				result = frs.getStringValue( col );
			} catch (NoSuchFieldException e) {
				;
			} catch (Exception exception) {
				log_rscache.error("Exception getting string value for column "+col+" from row "+
						currentRow()+" of query "+name+": "+exception,exception);
			}
		}
		else
			throw new NoSuchFieldException(col);
		return result;
	}

	public final Object getObject(String col) throws NoSuchFieldException {
		return getByteValue(col);
	}


	public final byte[] getFileData(String sColumn) throws IllegalArgumentException, NoSuchFieldException {
		if (!ftUtil.goodString(sColumn))
			throw new NoSuchFieldException(sColumn);
		// Only columns detected as upload fields are served, and a read failure returns null
		// instead of throwing.
		if (frs != null && uploadFieldnames.contains(sColumn)) {
			byte[] result;
			try {
				result = frs.getFileData(sColumn);
			} catch (Exception exception) {
				result = null;
			}
			return result;
		} else
			throw new NoSuchFieldException(sColumn);
	}

	public final String getFileName(String sColumn) throws IllegalArgumentException, NoSuchFieldException {
		if (frs != null && uploadFieldnames.contains(sColumn))
			return frs.getFileName(sColumn);
		else
			throw new NoSuchFieldException(sColumn);
	}

	public final String getFileString(String col) throws NoSuchFieldException {
		if (!ftUtil.goodString(col))
			throw new NoSuchFieldException(col);
		if (frs != null && uploadFieldnames.contains(col)) {
			String result;
			try {
				result = frs.getIndirectStringValue( col );
			} catch (Exception e) {
				result = null;
			}
			return result;
		} else
			throw new NoSuchFieldException(col);
	}


	public final void flush() {
		flush(true);
	}


	/**
	 * Indexes are 0-based over fieldnames.
	 */
	public final String getColumnName(int i) throws ArrayIndexOutOfBoundsException {
		try {
			return (String)fieldnames.get(i);
		} catch (IndexOutOfBoundsException exception) {
			throw new ArrayIndexOutOfBoundsException(i);
		}
	}

	public final boolean atEnd() {
		return done;
	}

	public final boolean moveTo(int i) {
		try {
			// Staying on the current row succeeds without touching the set.
			if (currentRow() == i) return true;
			return moveToRow(3, i);
		} catch (Exception e) {
			return false;
		}
	}

	public final void rename(String nn) {
		name = nn;
	}

	public final boolean isLoaded() {
		return grabbed;
	}

	public final FResultCacher getOwner() {
		return frc;
	}

	/**
	 * Upload columns are those for which frs.isUploadField returns true; if there are none, or no
	 * set, the shared empty list is returned.
	 */
	private final List computeUploadCols() {
		List result = null;
		if (frs != null) {
			for (Iterator iterator = fieldnames.iterator(); iterator.hasNext();) {
				String sName = (String)iterator.next();
				if (frs.isUploadField(sName)) {
					if (result == null) {
						result = new ArrayList(fieldnames.size());
					}
					result.add(sName);
				}
			}
		}
		if (result == null) {
			result = Collections.EMPTY_LIST;
		}
		return result;
	}

	public final int currentRow() {
		int result;
		try {
			// frs is null after a flush, so the resulting exception maps to -1.
			result = frs.getRow();
		} catch (Exception exception) {
			result = -1;
		}
		return result;
	}

	public final byte[] getByteValue(String sColumn) throws NoSuchFieldException {
		byte[] result = null;
		if (!fieldnames.contains(sColumn))
			throw new NoSuchFieldException(sColumn);
		try {
			result = frs.getByteValue(sColumn);
		} catch (Exception exception) {
			log_rscache.error("Exception getting bytes for column "+sColumn+" row "+currentRow()+": "+exception);
		}
		return result;
	}

	protected final void flush(boolean bForceClearCachedRS) {
		try {
			if (m_oIDBResult != null)
				m_oIDBResult.Release();
			// An unloaded set is flushed only when forced, and the cache record is removed only
			// when forced and key is set; afterwards the list is empty, at its end and uncounted.
			if (!grabbed && bForceClearCachedRS) {
				log_rscache.debug("Flushing unloaded query "+name);
				if (frs != null)
					frs.flush();
			}
		} catch (Exception e) {
			;
		}
		m_oIDBResult = null;
		// if this was developed from the cache delete the cache record
		if (bForceClearCachedRS && key != null)
		   frc.removeFRS(key);
		log_rscache.debug("Query "+name+" was flushed");
		frs = null;
		empty = true;
		done = true;
		count = -1;
	}

	public final String getIndirectColumnName(int num) {
		try {
			return "@"+(String)uploadFieldnames.get(num);
		} catch (Exception exception) {
			return null;
		}
	}

	public final int numRows() {
		// For example, 250 rows with limit 100 gives 100, and a row count of -1 becomes 0; a
		// flushed list logs an error and returns -1 without storing a count.
		if (count == -1) {
			if (frs != null){
				if ((count = frs.getRowCount()) == -1)
					count = 0;
				else
					if (limit > 0 && count > limit)
						count = limit;
			} else
				log_rscache.error("Attempt to access a flushed or invalid query with name "+name);
		}
		return count;
	}

	public final boolean moveToRow(int how, int v) {
		boolean result = false;
		int currow = currentRow();
		// Values of how: 3 absolute, 1 next, -1 previous, 0 first, -2 last; any other value
		// returns false.
		switch (how) {
		case 3: // absolute
			// Moving past limit or a failed move sets error -500; done becomes true only when the
			// list is loaded and v is its last row.
			if (limit > 0 && v > limit || ! moveRowTo(v))
				app.setError(-500);
			else {
				done = isLoaded() && v == numRows();
				result = true;
			}
			break;

		case 1: // next
			// With limit 10 at row 10, next fails, sets error 2 and ends the list; otherwise the
			// result is true only if the row actually changed.
			if (limit > 0 && currow >= limit || !moveRowTo(currow+1)) {
				log_generic.debug("Attempt to advance after the last row in list "+name);
				app.setError(2);
				done = true;
			} else
				result =  currow != currentRow();
			break;

		case -1: // previous
			// Previous from row 1 sets error 2 and done; otherwise done is cleared before the
			// move.
			if (currow == 1) {
				log_generic.debug("Attempt to advance before the first row in list "+name);
				app.setError(2);
				done = true;
			} else {
				done = false;
				result =  moveRowTo(currow-1) && currow != currentRow();
			}
			break;

		case 0: // first
			result =  moveRowTo(1);
			if (result)
				done = false;
			break;
		case -2: // last
			// Moves to numRows, which already respects limit.
			if (moveRowTo(numRows())) {
				done = true;
				result = true;
			}
			break;
		}
		return result;
	}

	private final boolean moveRowTo(int v) {
		boolean result = false;
		try {
			// Any failure of setRow, including on a flushed set, counts as false.
			result = frs.setRow(v);
		} catch (Exception e) {
			;
		}
		return result;
	}

}
