/*
 * Builds a table query step by step. Each setter returns the reader so calls can chain, and
 * execute runs the assembled query, a raw SQL string or a prepared statement, returning one map
 * per row.
 */
package oracle.ralbevex.api;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.List;
import java.util.Map;

public interface TableReader {

	public TableReader from(String tableName);

	public TableReader select(String select);

	public TableReader limit(int limit);

	public TableReader orderBy(List<SortOrder> orders);

	public TableReader where(Condition condition);

	public TableReader cache(boolean cache);

	public List<Map> execute(PreparedStmt preparedStmt,
			StatementParam statementParam);

	public List<Map> execute(String queryString);
	
	public List<Map> execute() throws AssetAccessException;
}
