/*
 * The site catalog (SiteCatalog): one row a page, keyed by the page name, giving the element that
 * renders it, its default arguments in resargs1 and resargs2 ("name=value&..."), the Content
 * Server and Satellite Server cache settings, acl, status, page criteria (a comma list) and the
 * pagelet-only flag (T or F). get reads a row into a PageData; a page without a row gives an
 * unregistered PageData.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Reads the pages of the site catalog.
  */
@SuppressWarnings("serial")
public class SiteCatalog extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	static public final String pagename() { return "pagename"; }
	static public final String rootelement() { return "rootelement"; }
	static public final String resargs1() { return "resargs1"; }
	static public final String resargs2() { return "resargs2"; }
	static public final String cscacheinfo() { return "cscacheinfo"; }
	static public final String sscacheinfo() { return "sscacheinfo"; }
	static public final String acl() { return "acl"; }
	static public final String csstatus() { return "csstatus"; }
	static public final String pagecriteria() { return "pagecriteria"; }
	static public final String pageletonly() { return "pageletonly"; }

	public SiteCatalog(ftAppLogic app)
	{
		super(app, "SiteCatalog");
		addColName(pagename(), -1);	/* key */
	}

	public boolean systemt()
	{
		return true;
	}

	public final String getKey()
	{
		return pagename();
	}

	public final boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, pagename(), 12, new Integer(255), null, new ColumnConstraint(app, 4)));
		oList.add(new ColumnDefinition(app, rootelement(), 12, new Integer(255), null, new ColumnConstraint(app, 2)));
		for (String column : new String[] { resargs1(), resargs2(), cscacheinfo(), sscacheinfo(), acl(), pagecriteria() })
			oList.add(new ColumnDefinition(app, column, 12, new Integer(255), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, csstatus(), 12, new Integer(32), null, new ColumnConstraint(app, 1)));
		oList.add(new ColumnDefinition(app, pageletonly(), 12, new Integer(1), null, new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}

	/** @return true when the site catalog holds a row for the page */
	public boolean isPage(String sPagename)
	{
		PageData pd = get(sPagename);
		return pd != null && pd.isRegistered();
	}

	/**
	 * @return the page's data; an unregistered PageData when the catalog has no such page, null
	 *         when the catalog cannot be read
	 */
	public PageData get(String sPagename)
	{
		if (!ftUtil.goodString(sPagename))
			return null;
		PageData result = null;
		IDBResult rs = null;
		try {
			if ((rs = selectTo(condition(pagename(), sPagename, false), null, false, null, null, 1, null)) != null)
				result = rs.HasData() ? pageData(rs) : new PageData(sPagename);
		} catch (Exception exception) {
			log.error("Exception reading the site catalog entry for " + sPagename, exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	private PageData pageData(IDBResult rs)
	{
		Map<String, String> args = new LinkedHashMap<String, String>();
		ftUtil.seedTo(column(rs, resargs1()), args, false);
		ftUtil.seedTo(column(rs, resargs2()), args, false);
		List<String> criteria = new ArrayList<String>();
		for (String c : column(rs, pagecriteria()).split(","))
			if (c.trim().length() > 0)
				criteria.add(c.trim());
		String sPagelet = column(rs, pageletonly());
		return new PageData(rs.GetColumnValueString(pagename()), rs.GetColumnValueString(rootelement()),
				rs.GetColumnValueString(acl()), rs.GetColumnValueString(csstatus()),
				CacheInfo.getCacheInfo(column(rs, cscacheinfo()), app.getICS()),
				CacheInfo.getCacheInfo(column(rs, sscacheinfo()), app.getICS()), criteria, args,
				"T".equalsIgnoreCase(sPagelet) || "true".equalsIgnoreCase(sPagelet));
	}

	/** @return the column's value, empty when the column is null or missing */
	private static String column(IDBResult rs, String sColumn)
	{
		String value = rs.has(sColumn) ? rs.GetColumnValueString(sColumn) : null;
		return value == null ? "" : value.trim();
	}
}
