/*
 * Runs raw SQL and quotes SQL literals, returning each result row as a map keyed by column name.
 */
package oracle.ralbevex.api;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;

import java.util.List;
import java.util.Map;

public interface SQLFacade {

	public abstract List<Map> sql(String tablename, String sql, int num,
			boolean read);

	public abstract List<Map> sql(PreparedStmt preparedStmt,
			StatementParam statementParam, boolean read);

	public abstract String quoteSQLString(final String s)
			throws AssetException;

	public abstract String quoteSQLDate(final String d)
			throws AssetException;

}
