/*
 * Builds and runs a SELECT through a SQLFacade. The setters store state and return this. execute()
 * assembles "select <select> from <table>", with optional where and order-by clauses, in
 * _formSQLString. The other two execute methods skip the builder and use only limit and cache.
 * Conditions are rendered recursively, each branch in parentheses, and values are quoted through
 * the facade. State stays in place between executions, so a reused reader keeps earlier settings.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpression;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TableReaderImpl implements TableReader {
	/**
	 * All SQL execution and value quoting go through this facade.
	 */
	private final SQLFacade SQLFacade;
	private String tableName = null;
	private String select = "*";
	/**
	 * A value of -1 is passed to the facade as num unless limit is called.
	 */
	private int limit = -1;
	private List<SortOrder> orders = null;
	/**
	 * Passed as the facade's read argument on every execute.
	 */
	private boolean cache = true;
	private Condition condition = null;
	private PreparedStmt preparedStmt = null;
	private StatementParam statementParam = null;
	static final String FROM = " from ";
	static final String SELECT = "select ";
	static final String WHERE = " where ";
	static final String SPACE = " ";
	static final String OR = " or ";
	static final String AND = " and ";
	static final String ORDERBY = " order by ";
	static final String ASC = "asc";
	static final String DESC = "desc";

	public TableReaderImpl(final SQLFacade SQLFacade) {
		this.SQLFacade = SQLFacade;
	}

	@Override
	public TableReader from(String tableName) {
		this.tableName = tableName;
		return this;
	}

	@Override
	public TableReader select(String select) {
		this.select = select;
		return this;
	}

	@Override
	public TableReader limit(int limit) {
		this.limit = limit;
		return this;
	}

	@Override
	public TableReader orderBy(List<SortOrder> orders) {
		this.orders = orders;
		return this;
	}

	@Override
	public TableReader where(Condition condition) {
		this.condition = condition;
		return this;
	}

	@Override
	public TableReader cache(boolean cache) {
		this.cache = cache;
		return this;
	}

	@Override
	public List<Map> execute(PreparedStmt preparedStmt,
			StatementParam statementParam) {
		// Uses only the cache flag; table, select, condition, order and limit are ignored.
		return SQLFacade.sql((PreparedStmt) preparedStmt, statementParam, cache);
	}

	@Override
	public List<Map> execute(final String queryString) {
		return SQLFacade.sql(_getTableName(queryString) , queryString, limit , cache);
	}

	/**
	 * Returns the configured table if it is non-empty. Otherwise it splits the query on single
	 * spaces and takes the token after the first case-insensitive "from"; for example, "select id
	 * from Product where x=1" gives "Product". With no usable token, the configured value is
	 * returned unchanged.
	 */
	private String _getTableName(final String queryString) {
		String ret = tableName;
		if (!Utilities.goodString(ret)) {
			final String[] parts = queryString.split(" ");
			for (int i = 0; i < parts.length; i++) {
				if ("from".equalsIgnoreCase(parts[i])) {
					if(i < (parts.length - 1)) {
						ret = parts[i+1];
						return ret;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public List<Map> execute() throws AssetAccessException {
		String sqlString = null;
		try {
			 // AssetException from quoting or from BETWEEN validation is wrapped so that callers
			 // see only AssetAccessException.
			 sqlString = _formSQLString();
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		return SQLFacade.sql(tableName , sqlString, limit , cache);
	}

	/**
	 * For example, from("Product").select("id").orderBy(name ascending) gives "select id from
	 * Product order by name asc". The where and order-by clauses are added only when they render
	 * non-empty. A missing table throws before any SQL runs.
	 */
	protected String _formSQLString() throws AssetAccessException , AssetException{
		String ret = null;
		StringBuilder sql = null;
		if(Utilities.goodString(tableName)) {
			sql = new StringBuilder();
			sql.append(SELECT).append(select)
			.append(FROM).append(tableName);
			// where
			String where = _getWhere();
			if(Utilities.goodString(where)) {
				sql.append(WHERE).append(where);
			}
			// orderby
			String orderby = _getOrderBy();
			if(Utilities.goodString(orderby)) {
				sql.append(ORDERBY).append(orderby);
			}
		}
		else {
			throw new AssetAccessException("tablename must be valid");
		}
		ret = sql.toString();
		return ret;
	}
	@Override
	public String toString() {
		// Gives null when the SQL cannot be built, for example when no table is set.
		String str = null;
		try {
			str = _formSQLString();
		} catch (AssetAccessException e) {
		}
		catch (AssetException e) {
		}
		return str;
	}

	/**
	 * Joins "attribute asc|desc" pairs with commas, so (name, true) and (id, false) give "name
	 * asc,id desc". A null or empty list gives null, so no order-by clause is added.
	 */
	private String _getOrderBy() {
		String ret = null;
		if(null != orders) {
			List<SortOrder> sortOrders = orders;
			if(null != sortOrders && sortOrders.size() > 0) {
				StringBuilder sb = new StringBuilder();
				boolean comma = false;
				for(SortOrder sortOrder:sortOrders) {
					if(comma) {
						sb.append(",");
					}else{
						comma = true;
					}
					sb.append(sortOrder.getAttribute()).append(SPACE).append(sortOrder.getDirection()?ASC:DESC);
				}
				ret = sb.toString();
			}
		}
		return ret;
	}

	protected String _getWhere() throws AssetException {
		String ret = null;
		if(null != condition) {
			ret = _parseCondition(condition);
		}
		return ret;
	}

	/**
	 * A leaf condition renders its expression. Otherwise the result is "(left) JOIN (right)",
	 * using the join type's string form, with each side handled by the same recursion. A null
	 * condition gives null.
	 */
	private String _parseCondition(final Condition condition) throws AssetException {
		final StringBuilder sb = new StringBuilder();
		String ret = null;
		if(null != condition) {
			if(null != condition.getExpression()) {
				sb.append(_buildExpression(condition.getExpression()));
			}
			else{
				sb.append("(").append(_parseCondition(condition.getLeftCondition())).append(")")
				.append(SPACE).append(condition.getJoinType()).append(SPACE)
				.append("(").append(_parseCondition(condition.getRightCondition())).append(")");
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Renders "attribute op " followed by the values. BETWEEN needs exactly two values joined by "
	 * and " and throws otherwise. IN lists all values, comma-separated, in parentheses. Any other
	 * operator uses only the first value. With no values, only "attribute op " is returned.
	 */
	private String _buildExpression(final ConditionExpression expression) throws AssetException {
		final StringBuilder builder = new StringBuilder();
		builder.append(expression.getAttributeName()).append(SPACE)
		.append(expression.getOpType()).append(SPACE);
		final List data = expression.getValues();
		if(null != data && data.size() > 0) {
			if(OpTypeEnum.BETWEEN.equals(expression.getOpType())) {
				if(data.size() != 2) {
					throw new AssetException("between must have 2 values specified");
				}
				else{
					builder.append(quoteData(data.get(0))).append(AND).append(quoteData(data.get(1)));
				}
			}
			else if (OpTypeEnum.IN.equals(expression.getOpType())) {
				boolean addComma = false;
				builder.append("(");
				for(final Object d:data) {
					builder.append(addComma?",":"").append(quoteData(d));
					addComma = true;
				}
				builder.append(")");
			}
			else {
				Object d = data.get(0);
				builder.append(quoteData(d));
			}
		}
		return builder.toString();
	}

	/**
	 * Strings are quoted through the facade, and Dates are formatted to JDBC strings before
	 * quoting. Other objects, such as numbers, are returned as they are and appended through
	 * toString.
	 */
	private Object quoteData(Object d) throws AssetException {
		Object ret = d;
		if(d instanceof String) {
			ret = SQLFacade.quoteSQLString((String)d);
		}
		else if (d instanceof Date) {
			ret = SQLFacade.quoteSQLDate(Util.formatJdbcDate((Date)d));
		}
		return ret;
	}
}
