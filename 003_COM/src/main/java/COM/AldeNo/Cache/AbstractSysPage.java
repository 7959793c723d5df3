/*
 * The page cache kept in the SystemPageCache table: a row a page, with its id, cache key, encoded
 * response headers, text, and the JDBC date text of its creation and expiry (none when it never
 * expires). The items a page depends on go to the item inventory (SysItem) under the page's id.
 * getSysPage gives the page cache an application logic works with.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.ItemList;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;

import com.ralbevex.cs.core.db.Util;

import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only the nested SysPage subclass is handed out, through getSysPage; callers must grab the table
 * before use and destroy it after, as CacheManager does. Each row gets a fresh generated id, and
 * the item inventory is joined to pages through that id rather than the cache key.
 */
@SuppressWarnings("serial")
public abstract class AbstractSysPage extends ftDBTable implements ISysPage
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cache.page");

	/**
	 * The request object under which the item list of the page now being built is kept; addPage
	 * reads the page's dependencies from it, the same name CacheManager records items under.
	 */
	private static final String ITEMLIST = "COM.AldeNo.Interfaces.IItemList";

	static public final String id() { return "id"; }
	static public final String pagekey() { return "pagekey"; }
	static public final String header() { return "header"; }
	static public final String body() { return "body"; }
	static public final String mtime() { return "mtime"; }
	static public final String etime() { return "etime"; }

	/** The page cache kept in the database. */
	private static final class SysPage extends AbstractSysPage
	{
		SysPage(ftAppLogic app)
		{
			super(app);
		}
	}

	/**
	 * @return a page cache for the application logic, not yet grabbed
	 */
	public static ISysPage getSysPage(ftAppLogic app)
	{
		return new SysPage(app);
	}

	protected AbstractSysPage(ftAppLogic app)
	{
		super(app, "SystemPageCache");
		addColName(id(), -1);	/* key */
		addColName(pagekey(), -1);
		addColName(header(), -1);
		addColName(body(), -1);
		addColName(mtime(), -1);
		addColName(etime(), -1);
	}

	public boolean systemt()
	{
		return true;
	}

	public String getKey()
	{
		return id();
	}

	public boolean createTable(List oList)
	{
		// The two date columns hold formatted text, so the comparisons in getPagesByDate compare
		// text, not date values.
		oList.add(new ColumnDefinition(app, id(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 4)));
		oList.add(new ColumnDefinition(app, pagekey(), Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, header(), Types.VARCHAR, new Integer(2000), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, body(), Types.CLOB, null, null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, mtime(), Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, etime(), Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}

	public CachedPage getPage(String sKey)
	{
		// Without a matching row, or on an error, this body-less page is returned, which isValid
		// reports as not valid.
		CachedPage result = new CachedPage(sKey);
		IDBResult rs = null;
		try {
			if ((rs = selectTo(condition(pagekey(), sKey, false), null, false, null, null, 1, null)) != null && rs.HasData()) {
				String sExpires = rs.GetColumnValueString(etime());
				result = new CachedPage(sKey, rs.GetColumnValueString(header()), rs.GetColumnValueString(body()),
						Util.parseJdbcDate(rs.GetColumnValueString(mtime())),
						sExpires == null ? null : Util.parseJdbcDate(sExpires), items(rs.GetColumnValueString(id())));
			}
		} catch (Exception exception) {
			log.error("Exception reading cached page " + sKey, exception);
		} finally {
			// Released in finally so the result set is freed even when parsing or the item lookup
			// throws.
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	/** @return the items recorded for the cached page of the id */
	private IItemList items(String sId)
	{
		IItemList items = new ItemList();
		// The recorded items are wrapped in requestStart and requestEnd, as for a page being
		// built, to give a finished list.
		items.requestStart(app.getICS());
		for (String sItem : new SysItem(app).findItemsForPage(sId))
			items.recordItem(app.getICS(), sItem);
		items.requestEnd(app.getICS(), true);
		return items;
	}

	public String addPage(String sKey, String sHeader, String sBody, Date created, Date expires)
	{
		// Deleting first keeps at most one row per cache key and drops the old page's item rows
		// along with it.
		deletePage(sKey);
		String sId = app.genID();
		FTValList row = new FTValList();
		row.setValString(id(), sId);
		row.setValString(pagekey(), sKey);
		if (sHeader != null)
			row.setValString(header(), sHeader);
		row.setValString(body(), sBody);
		row.setValString(mtime(), Util.formatJdbcDate(created));
		if (expires != null)
			row.setValString(etime(), Util.formatJdbcDate(expires));
		// When the insert fails, null is returned before any items are recorded.
		if (!insertRow(row))
			return null;
		// If the request holds no item list, the page is stored with no dependencies, and
		// getPagesByItems can never select it.
		Object items = app.getICS().GetObj(ITEMLIST);
		if (items instanceof IItemList && !new SysItem(app).addItems(sId, (IItemList) items))
			log.warn("Unable to record the items of cached page " + sKey);
		return sId;
	}

	public boolean deletePage(String sKey)
	{
		// Every id under the key is collected, so the item rows of all matching pages go before
		// the page rows themselves.
		Collection<String> ids = values(condition(pagekey(), sKey, false), id());
		if (ids.isEmpty())
			return false;
		SysItem items = new SysItem(app);
		for (String sId : ids)
			items.deleteByPage(sId);
		return deleteRow(condition(pagekey(), sKey, false), false);
	}

	public boolean deleteOldPages(String jdbcDate)
	{
		boolean result = true;
		// Every key is attempted even after a failure; with three keys where the second delete
		// returns false, the result is false while the other two are still removed.
		for (String sKey : getPagesByDate(true, jdbcDate))
			result &= deletePage(sKey);
		return result;
	}

	public Collection<String> getPagesByItems(String[] itemIds)
	{
		Collection<String> result = new LinkedHashSet<String>();
		// The set drops repeated keys, so a page depending on several of the items is listed once.
		for (String sId : new SysItem(app).findPagesForItems(itemIds))
			result.addAll(values(condition(id(), sId, false), pagekey()));
		return result;
	}

	public Collection<String> getPagesByDate(boolean bExpired, String jdbcDate)
	{
		ConditionalExpression cond = new ConditionalExpression();
		// For ANY_DATE no condition is added, so every page is selected. With bExpired, rows with
		// a null etime never satisfy the less-than test, so pages that never expire are not
		// selected.
		if (!CacheManager.ANY_DATE.equals(jdbcDate))
			cond.add(bExpired ? new ComparisonCondition(etime(), Operator.LESS, jdbcDate)
					: new ComparisonCondition(mtime(), Operator.GREATER_EQUAL, jdbcDate));
		return values(cond, pagekey());
	}

	/** @return the distinct values of the column in the rows matching the condition */
	private Collection<String> values(ConditionalExpression cond, String sColumn)
	{
		Collection<String> result = new LinkedHashSet<String>();
		IDBResult rs = null;
		try {
			if ((rs = selectTo(cond, null, false, null, null, -1, null)) != null && rs.HasData()) {
				// Result rows are numbered from 1; a row that MoveTo cannot reach is skipped
				// rather than ending the loop.
				for (int row = 1; row <= rs.GetRowCount(); row++)
					if (rs.MoveTo(row))
						result.add(rs.GetColumnValueString(sColumn));
			}
		} catch (Exception exception) {
			log.error("Exception reading the page cache", exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}
}
