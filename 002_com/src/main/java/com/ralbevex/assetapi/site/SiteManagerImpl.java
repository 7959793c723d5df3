/*
 * SiteManager over the Publication table. Sites are listed and read from their Publication rows;
 * a site's asset types are the types of the assets shared with it (AssetPublication), and its
 * users and their roles come from the xcelerate user manager. Conditions may test the name and
 * description of a site: EQUALS compares exactly, LIKE looks for the value inside the text
 * ignoring case, and expressions combine through the condition tree's AND and OR. Results are
 * sorted by name and then paged. Sites are created, updated and deleted as Publication rows
 * through CatalogManager.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpression;
import com.ralbevex.assetapi.query.JoinTypeEnum;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance keeps only the ICS context given at construction. Nothing is cached, so every call
 * reads the tables again.
 */
public class SiteManagerImpl implements SiteManager {

	private static final String PUBLICATION = "Publication";

	/**
	 * Used only by loadUserRoles, which logs rather than throws.
	 */
	private static final Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	private final ICS _ics;

	/**
	 * A null context is rejected here, so the other methods use _ics without checking it.
	 */
	public SiteManagerImpl(ICS ics) throws SiteAccessException {
		if (null == ics) {
			throw new SiteAccessException("No content server context to manage sites with");
		}
		_ics = ics;
	}

	/**
	 * The where argument is put into the SQL text while column is bound as the parameter's column;
	 * callers pass the same name for both. An id value is parsed as a long, and a value that is
	 * not a number throws NumberFormatException. Any other column is bound as a string. A null
	 * where reads every row.
	 */
	private IList _select(String where, String column, String value) {
		String sql = "SELECT * FROM " + PUBLICATION + (null == where ? "" : " WHERE " + where + "=?");
		PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(PUBLICATION));
		if (null != where) {
			stmt.setElement(0, PUBLICATION, column);
		}
		StatementParam param = stmt.newParam();
		if (null != where) {
			if ("id".equals(column)) {
				param.setLong(0, Long.parseLong(value));
			} else {
				param.setString(0, value);
			}
		}
		return _ics.SQL(stmt, param, true);
	}

	/**
	 * A column missing from the row gives null instead of an exception.
	 */
	private static String _value(IList list, String column) {
		try {
			return list.getValue(column);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Every row's id column must parse as a Long. The result is sorted by name ignoring case, for
	 * example beta and Alpha come back as Alpha, beta.
	 */
	public List<SiteInfo> list() throws SiteAccessException {
		List<SiteInfo> ret = new ArrayList<SiteInfo>();
		IList list = _select(null, null, null);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				ret.add(new SiteInfoImpl(_value(list, "name"), Long.valueOf(_value(list, "id")),
						_value(list, "description")));
			}
		}
		Collections.sort(ret, new Comparator<SiteInfo>() {
			public int compare(SiteInfo a, SiteInfo b) {
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		return ret;
	}

	/**
	 * Filters the name-sorted list in memory. Descending order comes from reversing the ascending
	 * list, because only the first sort order's direction is looked at. The total counts all
	 * matches before paging.
	 */
	public QueryResultWrapper<List<SiteInfo>> list(Condition criteria, List<SortOrder> sortOrder, int start,
			int count) throws SiteAccessException {
		List<SiteInfo> matches = new ArrayList<SiteInfo>();
		for (SiteInfo site : list()) {
			if (null == criteria || matches(criteria, _fields(site.getName(), site.getDescription()))) {
				matches.add(site);
			}
		}
		if (null != sortOrder && !sortOrder.isEmpty() && !sortOrder.get(0).getDirection()) {
			Collections.reverse(matches);
		}
		return new QueryResultWrapper<List<SiteInfo>>(page(matches, start, count), start, count, matches.size());
	}

	/**
	 * The keys are lower case to match the lowercased attribute names in matches.
	 */
	private static Map<String, String> _fields(String name, String description) {
		Map<String, String> ret = new HashMap<String, String>();
		ret.put("name", name);
		ret.put("description", description);
		return ret;
	}

	/**
	 * Evaluates the condition tree against the named text fields.
	 */
	static boolean matches(Condition condition, Map<String, String> fields) throws SiteAccessException {
		// A node without an expression joins two subtrees. The left side is evaluated first, and
		// the right side only when it can change the result. So an untestable attribute on the
		// right throws only when that side is reached.
		ConditionExpression e = condition.getExpression();
		if (null == e) {
			boolean left = matches(condition.getLeftCondition(), fields);
			if (JoinTypeEnum.OR.equals(condition.getJoinType())) {
				return left || matches(condition.getRightCondition(), fields);
			}
			return left && matches(condition.getRightCondition(), fields);
		}
		// Lowercasing lets Name or NAME test the name field. A null attribute name is not among
		// the keys built by _fields, so it throws.
		String attribute = null == e.getAttributeName() ? null : e.getAttributeName().toLowerCase();
		if (!fields.containsKey(attribute)) {
			throw new SiteAccessException("Conditions can only test " + fields.keySet());
		}
		String text = fields.get(attribute);
		// The expression is true on the first value that hits, and false when no value hits or the
		// list is empty, even for NOT_EQUALS. The operator is checked inside the loop, so an
		// unsupported operator with no values returns false rather than throwing.
		List<?> values = null == e.getValues() ? Collections.emptyList() : e.getValues();
		OpTypeEnum op = e.getOpType();
		for (Object value : values) {
			String v = null == value ? null : String.valueOf(value);
			boolean hit;
			if (OpTypeEnum.LIKE.equals(op)) {
				// Every % is removed and the rest is searched for ignoring case. For example,
				// %ite% on My Site looks for ite and finds it. Any other character, underscore
				// included, is matched as itself.
				hit = null != text && null != v && text.toLowerCase().contains(v.replace("%", "").toLowerCase());
			} else if (OpTypeEnum.EQUALS.equals(op) || OpTypeEnum.IN.equals(op)) {
				// Exact comparison, case included. A null value matches only a null field.
				hit = null == v ? null == text : v.equals(text);
			} else if (OpTypeEnum.NOT_EQUALS.equals(op)) {
				// True as soon as one value differs. For example, values a and b against the text
				// a give true, because b differs.
				hit = null == v ? null != text : !v.equals(text);
			} else {
				throw new SiteAccessException("Operator " + op + " is not supported on " + attribute);
			}
			if (hit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entries from start, at most count of them (all when count is not positive).
	 */
	static <T> List<T> page(List<T> list, int start, int count) {
		// The start is clamped to 0 through size. With size 10, start 8 and count 5: from is 8, to
		// is min(10, 13) = 10, giving 2 entries. Start 12 gives from 10 and an empty list. The
		// sublist is copied into a new ArrayList.
		int from = Math.max(0, Math.min(start, list.size()));
		int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
		return new ArrayList<T>(list.subList(from, to));
	}

	/**
	 * Each name is read in full, including its asset types. The first unknown name throws NOTEXIST
	 * and drops the sites already read.
	 */
	public List<Site> read(List<String> names) throws SiteAccessException {
		List<Site> ret = new ArrayList<Site>();
		for (String name : names) {
			IList row = _select("name", "name", name);
			if (null == row || !row.hasData()) {
				SiteAccessException e = new SiteAccessException("Site " + name + " does not exist");
				e.setExceptionEnum(AssetExceptionEnum.NOTEXIST);
				throw e;
			}
			row.moveTo(1);
			ret.add(_toSite(row));
		}
		return ret;
	}

	/**
	 * The id column must parse as a Long. The wrapper asset is converted only when
	 * Utilities.goodString accepts the text, so otherwise it stays unset.
	 */
	private Site _toSite(IList row) throws SiteAccessException {
		SiteImpl site = new SiteImpl();
		site.setId(Long.valueOf(_value(row, "id")));
		site.setName(_value(row, "name"));
		site.setDescription(_value(row, "description"));
		site.setPubroot(_value(row, "pubroot"));
		site.setCSPreview(_value(row, "cs_preview"));
		site.setCSPrefix(_value(row, "cs_prefix"));
		site.setWebroot(_value(row, "webroot"));
		String wrapper = _value(row, "cs_wrapperasset");
		if (Utilities.goodString(wrapper)) {
			site.setCSPreviewAsset(AssetUtil.toAssetId(wrapper));
		}
		site.setAssetTypes(_assetTypes(site.getId()));
		return site;
	}

	/**
	 * Types of the assets shared with the site.
	 */
	private List<String> _assetTypes(Long siteId) {
		// DISTINCT lists each type once, however many of its assets are shared with the site.
		PreparedStmt stmt = new PreparedStmt("SELECT DISTINCT assettype FROM AssetPublication WHERE pubid=?",
				Collections.singletonList("AssetPublication"));
		stmt.setElement(0, "AssetPublication", "pubid");
		StatementParam param = stmt.newParam();
		param.setLong(0, siteId);
		IList list = _ics.SQL(stmt, param, true);
		List<String> ret = new ArrayList<String>();
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				ret.add(_value(list, "assettype"));
			}
		}
		return ret;
	}

	/**
	 * Start 0 and count -1 return every matching site.
	 */
	public QueryResultWrapper<List<Site>> read(Condition criteria) throws SiteAccessException {
		return read(criteria, Collections.<SortOrder> emptyList(), 0, -1);
	}

	/**
	 * Paging is done on the lighter SiteInfo list, and full Site objects are read only for the
	 * names on that page. The total comes from the unpaged match count.
	 */
	public QueryResultWrapper<List<Site>> read(Condition criteria, List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException {
		QueryResultWrapper<List<SiteInfo>> infos = list(criteria, sortOrder, start, count);
		List<String> names = new ArrayList<String>();
		for (SiteInfo info : infos.getList()) {
			names.add(info.getName());
		}
		return new QueryResultWrapper<List<Site>>(read(names), start, count, infos.getTotal());
	}

	/**
	 * A negative GetErrno aborts before the flush. Otherwise the Publication catalog is flushed so
	 * later reads see the change.
	 */
	private void _catalogManager(FTValList args) throws SiteAccessException {
		args.setValString("tablename", PUBLICATION);
		_ics.CatalogManager(args);
		int errno = _ics.GetErrno();
		if (errno < 0) {
			throw new SiteAccessException("CatalogManager " + args.getValString("ftcmd") + " on " + PUBLICATION
					+ " failed with error code " + errno);
		}
		_ics.FlushCatalog(PUBLICATION);
	}

	/**
	 * Only non-null properties are sent. On update, columns the Site leaves null keep their stored
	 * values.
	 */
	private void _setColumns(FTValList args, Site site) {
		String[][] columns = { { "name", site.getName() }, { "description", site.getDescription() },
				{ "pubroot", site.getPubroot() }, { "cs_preview", site.getCSPreview() },
				{ "cs_prefix", site.getCSPrefix() },
				{ "cs_wrapperasset", null == site.getCSPreviewAsset() ? null : site.getCSPreviewAsset().toString() } };
		for (String[] column : columns) {
			if (null != column[1]) {
				args.setValString(column[0], column[1]);
			}
		}
	}

	/**
	 * A site without an id is found by name. With an id the row is addressed directly, so
	 * _setColumns can rename it. A failure stops the loop after earlier sites were updated.
	 */
	public void update(List<Site> sites) throws SiteAccessException {
		for (Site site : sites) {
			Long id = site.getId();
			if (null == id) {
				IList row = _select("name", "name", site.getName());
				if (null == row || !row.hasData()) {
					throw new SiteAccessException("Site " + site.getName() + " does not exist");
				}
				row.moveTo(1);
				id = Long.valueOf(_value(row, "id"));
			}
			FTValList args = new FTValList();
			args.setValString("ftcmd", "updaterow");
			args.setValString("id", id.toString());
			_setColumns(args, site);
			_catalogManager(args);
		}
	}

	/**
	 * Each name is checked before its row is added. After the row is added, the id from genID is
	 * stored back on the Site so the caller can see it. A duplicate or failure leaves earlier
	 * sites created.
	 */
	public void create(List<Site> sites) throws SiteAccessException {
		for (Site site : sites) {
			IList row = _select("name", "name", site.getName());
			if (null != row && row.hasData()) {
				throw new SiteAccessException("Site " + site.getName() + " already exists");
			}
			String id = _ics.genID(true);
			FTValList args = new FTValList();
			args.setValString("ftcmd", "addrow");
			args.setValString("id", id);
			_setColumns(args, site);
			_catalogManager(args);
			site.setId(Long.valueOf(id));
		}
	}

	/**
	 * Deletes the sites named by id or, for a value that is not a number, by name.
	 */
	public void delete(List<String> ids) throws SiteAccessException {
		// A value made only of digits, such as 123, is used as the id directly, so a site whose
		// name is all digits cannot be deleted by name. Any other value is looked up by name
		// first.
		for (String each : ids) {
			String id = each;
			if (!each.matches("\\d+")) {
				IList row = _select("name", "name", each);
				if (null == row || !row.hasData()) {
					throw new SiteAccessException("Site " + each + " does not exist");
				}
				row.moveTo(1);
				id = _value(row, "id");
			}
			FTValList args = new FTValList();
			args.setValString("ftcmd", "deleterow");
			args.setValString("id", id);
			_catalogManager(args);
		}
	}

	/**
	 * Puts the roles of every user of the site into it.
	 */
	public void loadUserRoles(Site site) {
		// Needs the site's id to be set. Each user's roles are stored under the login name, and a
		// user without a role list gets an empty list. An AssetException is only logged, so the
		// site may hold roles for just the users handled before it.
		try {
			String pubid = site.getId().toString();
			IUser[] users = UserManagerFactory.make(_ics).getUsers(null, pubid);
			if (null != users) {
				for (IUser user : users) {
					IRoleList roles = user.getSiteRoles(pubid);
					site.setUserRoles(user.getLoginUserName(), null == roles ? new ArrayList<String>()
							: new ArrayList<String>(Arrays.asList(roles.getRoles())));
				}
			}
		} catch (AssetException e) {
			_logger.error("Could not read the users of site " + site.getName(), e);
		}
	}
}
