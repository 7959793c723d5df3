/*
 * Implements SQLFacade on an ICS context. Both sql methods run the query through ics.SQL, convert
 * the returned IList into one map per row, and then clear the list registered as "temp". Quoting
 * forwards to BasicProperties.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLFacadeImpl implements SQLFacade {
	private final ICS ics;

	public SQLFacadeImpl(ICS ics) {
		this.ics = ics;
	}

	@Override
	public List<Map> sql(final String tablename, final String sql, int num,
			boolean read) {
		List<Map> ret = null;
		// The result list is registered under the name "temp", which is cleared once conversion is
		// done.
		final IList lists = ics.SQL(tablename, sql, "temp", num, read, true,
				new StringBuffer());

		ret = _IListToListOfMap(lists);

		// Runs after the conversion, which reads from the list, so the registered name is cleared
		// only once the data is copied out.
		ics.RegisterList("temp", null);
		return ret;
	}

	private List<Map> _IListToListOfMap(final IList lists) {
		List<Map> ret = new ArrayList<Map>();
		if (null != lists && lists.hasData()) {
			final Map columnHash = new HashMap();
			final int columnCount = lists.numColumns();
			final String[] columnNames = new String[columnCount];
			final boolean[] isURLColumn = new boolean[columnCount];
			int i;
			for (i = 0; i < columnCount; i++) {
				final String colname = lists.getColumnName(i);
				columnNames[i] = colname;
				isURLColumn[i] = false;
				columnHash.put(colname, new Integer(i));
			}

			int j;
			final int indColumnCount = lists.numIndirectColumns();
			final String[] indColumnNames = new String[indColumnCount];
			for (i = 0; i < indColumnCount; i++) {
				String colname = lists.getIndirectColumnName(i);
				indColumnNames[i] = colname;
				if (colname.startsWith("@")) {
					colname = colname.substring(1);
				}
				isURLColumn[((Integer) columnHash.get(colname)).intValue()] = true;
			}

			// IList rows are numbered from 1 to numRows.
			for (j = 1; j <= lists.numRows(); j++) {
				Map data = new HashMap();
				lists.moveTo(j);
				for (String columnName : columnNames) {
					try {
						data.put(columnName, lists.getValue(columnName));
						if (isURLColumn[((Integer) columnHash.get(columnName)).intValue()]) {
							data.put(columnName + "_fileData", lists.getFileString(columnName));
						}
					}
					catch (final NoSuchFieldException e) {
						// column names come from the list itself
					}
				}
				ret.add(data);
			}
		}
		return ret;
	}

	@Override
	public List<Map> sql(final PreparedStmt preparedStmt,
			final StatementParam statementParam, boolean read) {
		List<Map> ret = null;
		final IList lists = ics.SQL(preparedStmt, statementParam, read);

		ret = _IListToListOfMap(lists);

		// Clears the "temp" registration in the same way as the other sql method.
		ics.RegisterList("temp", null);
		return ret;
	}

	@Override
	public String quoteSQLString(final String s) throws AssetException {
		return BasicProperties.quoteSQLString(ics, s);
	}

	@Override
	public String quoteSQLDate(final String d) throws AssetException {
		// Date quoting goes through prepareSQLDate with the already formatted date string.
		return BasicProperties.prepareSQLDate(ics, d);
	}

}
