/*
 * Shared helpers of real-time publishing: the publish log, the Context that carries the
 * credentials, the ICS and the external parameters of a publishing job, and a few lookups that
 * the publishing classes share (asset data and existence, table rows, site ids, translated
 * messages, asset id lists), and the save of one resource (see ResourceSaveUtil2).
 * A Context keeps the ICS it was made from (or the one logged in for it on first use) among its
 * properties, so every step of a job that shares the Context shares that ICS.
 */
package com.ralbevex.realtime.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Util {

	public static final Log pubLogger = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	/** Context property holding the job's ICS. */
	private static final String ICS_PROPERTY = "_ics";

	/** Context property holding the job's external parameters (e.g. ARCHIVETO). */
	private static final String EXT_PROPS_PROPERTY = "_ext_props";

	private Util() {
	}

	/**
	 * The ICS of the context. A context without one gets a new ICS, logged in with the context's
	 * credentials when it has a user name, and keeps it for later calls; a null context gives a
	 * new ICS that is not logged in.
	 */
	public static ICS getICS(Context context) throws DataException {
		if (context == null) {
			return _newICS(null, null);
		}
		Object ics = context.getProperties().get(ICS_PROPERTY);
		if (ics instanceof ICS) {
			return (ICS) ics;
		}
		ICS created = _newICS(context.getUserName(), context.getPassword());
		context.getProperties().put(ICS_PROPERTY, created);
		return created;
	}

	/**
	 * A new ICS logged in with the context's credentials, not kept in the context, for work that
	 * must not share the job's ICS.
	 */
	public static ICS newICS(Context context) throws DataException {
		return context == null ? _newICS(null, null) : _newICS(context.getUserName(), context.getPassword());
	}

	/**
	 * A context for work done with this ICS as its current user.
	 */
	public static Context getContext(ICS ics) {
		return getContext(ics.GetSSVar("username"), null, ics);
	}

	public static Context getContext(String username, String password, ICS ics) {
		ContextImpl context = new ContextImpl(username, password);
		if (ics != null) {
			context.getProperties().put(ICS_PROPERTY, ics);
		}
		return context;
	}

	/**
	 * A copy of the context for another thread: same credentials and properties, but without the
	 * ICS, so the copy logs in its own ICS on first use.
	 */
	public static Context cloneContext(Context context) {
		ContextImpl copy = new ContextImpl(context.getUserName(), context.getPassword());
		copy.getProperties().putAll(context.getProperties());
		copy.getProperties().remove(ICS_PROPERTY);
		return copy;
	}

	/**
	 * The external parameters given to the job, an empty map when there are none.
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> getExternalParams(Context context) {
		Object params = context == null ? null : context.getProperties().get(EXT_PROPS_PROPERTY);
		return params instanceof Map ? (Map<Object, Object>) params : new HashMap<Object, Object>();
	}

	/**
	 * The asset's data read through the asset API with the context's ICS.
	 */
	public static AssetData loadAssetData(Context context, AssetId id) throws DataException {
		try {
			Iterable<AssetData> data = new AssetDataManagerImpl(getICS(context)).read(Collections.singletonList(id));
			for (AssetData d : data) {
				return d;
			}
		} catch (Exception e) {
			throw new DataException("Cannot read asset " + id, e);
		}
		throw new DataException("Asset " + id + " does not exist");
	}

	/**
	 * Saves the resource with the context's ICS (see ResourceSaveUtil2); output, when given,
	 * receives a line for it.
	 */
	public static void saveResource(Context context, ResourceData res, StringBuilder output) throws DataException {
		ResourceSaveUtil2.saveResource(getICS(context), res, output);
	}

	public static void saveResource(Context context, ResourceData res) throws DataException {
		saveResource(context, res, null);
	}

	/**
	 * The rows a table-row resource stands for, column name to value: its prepared statement run
	 * with its parameters.
	 */
	public static List<Map<String, String>> loadTableRow(Context context, Map<String, Object> key)
			throws DataException {
		IList rows = getICS(context).SQL((PreparedStmt) key.get(RealTimeConstants.PREP_STATEMENT),
				(StatementParam) key.get(RealTimeConstants.STATEMENT_PARAMS), false);
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		if (rows == null || !rows.hasData()) {
			return ret;
		}
		try {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < rows.numColumns(); c++) {
					row.put(rows.getColumnName(c), rows.getValue(rows.getColumnName(c)));
				}
				ret.add(row);
			}
		} catch (NoSuchFieldException e) {
			throw new DataException("Cannot read rows of " + key.get(RealTimeConstants.TABLENAME), e);
		}
		return ret;
	}

	/**
	 * The asset data of an asset held as IAsset, read by the asset API's strategy for its type.
	 */
	public static AssetData iAssetToAssetData(ICS ics, AssetId id, IAsset asset) throws DataException {
		try {
			return AssetDataStrategyFactory.getReadStrategy(ics, id.getType(), AssetUtil.isFlexAsset(ics, id.getType()))
					.read(asset, id);
		} catch (AssetAccessException e) {
			throw new DataException("Cannot read asset " + id, e);
		}
	}

	/**
	 * Whether the asset type's table has a row with this id.
	 */
	public static boolean objectExists(ICS ics, String type, long id) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + type + " WHERE id=?",
				Collections.singletonList(type));
		stmt.setElement(0, type, "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, id);
		IList rows = ics.SQL(stmt, param, true);
		return rows != null && rows.hasData();
	}

	/**
	 * The id of the site with this name, or null when there is none.
	 */
	public static Long getSiteId(ICS ics, String siteName) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM Publication WHERE name=?",
				Collections.singletonList("Publication"));
		stmt.setElement(0, "Publication", "name");
		StatementParam param = stmt.newParam();
		param.setString(0, siteName);
		IList rows = ics.SQL(stmt, param, true);
		if (rows == null || !rows.hasData()) {
			return null;
		}
		try {
			rows.moveTo(1);
			return Long.valueOf(rows.getValue("id"));
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * The text of the translation key in the session's locale (en_US when it has none).
	 */
	public static String xlatLookup(ICS ics, String key) {
		String locale = ics.GetSSVar("locale");
		if (locale == null || locale.length() == 0) {
			locale = "en_US";
		}
		ITranslator translator = TranslatorFactory.make(ics, locale);
		return translator.evalTranslation(key);
	}

	/**
	 * The asset ids among the resources of all groups, each once, in group order.
	 */
	public static Set<AssetId> transformToSet(ResourceGroupCollection groups) {
		Set<AssetId> ret = new LinkedHashSet<AssetId>();
		for (ResourceGroup group : groups.getGroups()) {
			for (ResourceId res : group.getResources()) {
				if (res.getResourceId() instanceof AssetId) {
					ret.add((AssetId) res.getResourceId());
				}
			}
		}
		return ret;
	}

	/**
	 * Reads "type:id" entries separated by ";", "," or white space, e.g.
	 * "Page:1234;Article:5678"; null or empty text gives an empty list.
	 */
	public static List<AssetId> _aidListFromString(String ids) {
		List<AssetId> ret = new ArrayList<AssetId>();
		if (ids == null) {
			return ret;
		}
		StringTokenizer st = new StringTokenizer(ids, ";, \t\r\n");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int colon = entry.lastIndexOf(':');
			if (colon > 0) {
				ret.add(new AssetIdImpl(entry.substring(0, colon), Long.parseLong(entry.substring(colon + 1))));
			}
		}
		return ret;
	}

	private static ICS _newICS(String username, String password) throws DataException {
		ICS ics;
		try {
			ics = Factory.newCS();
		} catch (Exception e) {
			throw new DataException("Unable to create an ICS", e);
		}
		if (username != null && username.length() > 0) {
			FTValList login = new FTValList();
			login.setValString("ftcmd", "login");
			login.setValString("username", username);
			login.setValString("password", password);
			if (!ics.CatalogManager(login)) {
				throw new DataException("Unable to log in as " + username + ", errno " + ics.GetErrno());
			}
		}
		return ics;
	}

	/**
	 * Credentials and properties of one publishing job.
	 */
	static final class ContextImpl implements Context {

		private final String username;

		private final String password;

		private final Map<String, Object> properties = new HashMap<String, Object>();

		ContextImpl(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public String getUserName() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public Map<String, Object> getProperties() {
			return properties;
		}
	}
}
