/*
 * The item inventory of the caches (SystemItemCache): a row a dependency, giving the item id and
 * either the cached page (by its page cache id) or the cached blob (by its blob key) that shows
 * it, with the JDBC date text of when it was recorded. The page cache records the items of a page
 * when it adds the page; the content server records the blobs a page streams. Flushing an item
 * finds the pages and blobs to drop here.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;

import com.ralbevex.cs.core.db.Util;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Records which cached pages and blobs show which items.
  */
@SuppressWarnings("serial")
public class SysItem extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cache.page");

	static public final String id() { return "id"; }
	static public final String page() { return "page"; }
	static public final String blobkey() { return "blobkey"; }
	static public final String mtime() { return "mtime"; }

	public SysItem(ftAppLogic app)
	{
		super(app, "SystemItemCache");
		addColName(id(), -1);
		addColName(page(), -1);
		addColName(blobkey(), -1);
		addColName(mtime(), -1);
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
		oList.add(new ColumnDefinition(app, id(), 12, new Integer(255), null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, page(), 12, new Integer(64), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, blobkey(), 12, new Integer(2000), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, mtime(), 12, new Integer(32), null, new ColumnConstraint(app, 2)));
		return super.createTable(oList);
	}

	private boolean add(String sId, String sPage, String sBlobKey, String sNow)
	{
		FTValList row = new FTValList();
		row.setValString(id(), sId);
		if (sPage != null)
			row.setValString(page(), sPage);
		if (sBlobKey != null)
			row.setValString(blobkey(), sBlobKey);
		row.setValString(mtime(), sNow);
		return insertRow(row);
	}

	/** Records the items of the list as dependencies of the cached page. */
	public boolean addItems(String sPageId, IItemList items)
	{
		boolean result = true;
		String sNow = Util.formatJdbcDate(new Date());
		for (Iterator it = items.getList(); it != null && it.hasNext();) {
			Object o = it.next();
			if (o instanceof IItem)
				result &= add(((IItem) o).getID(), sPageId, null, sNow);
		}
		return result;
	}

	/** Records the blobs of the list, each with the item it depends on. */
	public boolean addBlobs(IItemList items)
	{
		boolean result = true;
		String sNow = Util.formatJdbcDate(new Date());
		for (Iterator it = items.getBlobList(); it != null && it.hasNext();) {
			Object o = it.next();
			if (o instanceof IItem && ((IItem) o).getBlobKey() != null)
				result &= add(((IItem) o).getID(), null, ((IItem) o).getBlobKey(), sNow);
		}
		return result;
	}

	/** @return the blob rows; with since CacheManager.ANY_DATE all, else those recorded before (bOlder) or since it */
	public FResultSet lookupBlobsByAge(String since, boolean bOlder)
	{
		ConditionalExpression cond = new ConditionalExpression();
		cond.add(new ComparisonCondition(blobkey(), Operator.NOT_EQUAL, null));
		if (!CacheManager.ANY_DATE.equals(since))
			cond.add(new ComparisonCondition(mtime(), bOlder ? Operator.LESS : Operator.GREATER_EQUAL, since));
		FResultSet frs = null;
		IDBResult rs = null;
		try {
			if ((rs = selectTo(cond, null, false, null, null, -1, null)) != null)
				frs = new FResultSet(app, rs, true, -1, this);
		} catch (Exception exception) {
			log.error("Exception reading the blob inventory", exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return frs;
	}

	/** Drops the inventory of the blob, only the row of the item sId when it is given. */
	public boolean deleteByBlobKey(String sBlobKey, String sId)
	{
		ConditionalExpression cond = new ConditionalExpression();
		cond.add(new ComparisonCondition(blobkey(), Operator.EQUAL, sBlobKey));
		if (sId != null)
			cond.add(new ComparisonCondition(id(), Operator.EQUAL, sId));
		return deleteRow(cond, false);
	}

	/**
	 * Drops the inventory of the blobs recorded before since; CacheManager.ANY_DATE drops all.
	 * True when there was none to drop.
	 */
	public boolean deleteOldBlobs(String since)
	{
		ConditionalExpression cond = new ConditionalExpression();
		cond.add(new ComparisonCondition(blobkey(), Operator.NOT_EQUAL, null));
		if (!CacheManager.ANY_DATE.equals(since))
			cond.add(new ComparisonCondition(mtime(), Operator.LESS, since));
		return values(cond, id()).isEmpty() || deleteRow(cond, false);
	}

	/** Drops the items recorded for the cached page; true when it had none. */
	public boolean deleteByPage(String sPageId)
	{
		return values(condition(page(), sPageId, false), id()).isEmpty() || deleteRow(condition(page(), sPageId, false), false);
	}

	/** @return the items the cached page depends on */
	public Collection<String> findItemsForPage(String sPageId)
	{
		return values(condition(page(), sPageId, false), id());
	}

	/** @return the items the blob depends on */
	public Collection<String> findItemsForBlobKey(String sBlobKey)
	{
		return values(condition(blobkey(), sBlobKey, false), id());
	}

	/** @return the ids of the cached pages that show one of the items */
	public Collection<String> findPagesForItems(String[] itemIds)
	{
		Collection<String> result = new LinkedHashSet<String>();
		for (String sId : itemIds) {
			ConditionalExpression cond = new ConditionalExpression();
			cond.add(new ComparisonCondition(id(), Operator.EQUAL, sId));
			cond.add(new ComparisonCondition(page(), Operator.NOT_EQUAL, null));
			result.addAll(values(cond, page()));
		}
		return result;
	}

	/** @return the distinct values of the column in the rows matching the condition */
	private Collection<String> values(ConditionalExpression cond, String sColumn)
	{
		Collection<String> result = new LinkedHashSet<String>();
		IDBResult rs = null;
		try {
			if ((rs = selectTo(cond, null, false, null, null, -1, null)) != null && rs.HasData()) {
				for (int row = 1; row <= rs.GetRowCount(); row++)
					if (rs.MoveTo(row))
						result.add(rs.GetColumnValueString(sColumn));
			}
		} catch (Exception exception) {
			log.error("Exception reading the item inventory", exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}
}
