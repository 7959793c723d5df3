/*
 * The data store of real-time publishing: keeps the storables of one publishing session in the
 * FW_PubDataStore table (an object table, created on first use), one row per storable, so that
 * the transporter can mirror the rows of a batch of keys to the same table on the destination,
 * where the unpacker reads them back under the same session id. A row holds the session id, the
 * key, the storable's position in its list, its type, format and properties (XStream XML) and its
 * bytes (Base64).
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

public class PubDataStore implements DataStore<Storable>, MirrorTransportable {

	public static final String TABLENAME = "FW_PubDataStore";

	private static final XStream xstream = XStreamUtil.applyRealtimeSerializerAllowlist(new XStream());

	private String sessionId;

	private Context context;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The storables of the key in list order; an empty list when the key holds nothing.
	 */
	public List<Storable> get(String key) {
		List<Storable> ret = new ArrayList<Storable>();
		IList rows = _select(_ics(), "*", Collections.singletonList(key), true);
		if (rows == null || !rows.hasData()) {
			return ret;
		}
		try {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				ret.add(_toStorable(rows));
			}
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException("Table " + TABLENAME + " lacks a column", e);
		}
		return ret;
	}

	public List<Storable> put(String key, List<Storable> storables) throws DataStoreException {
		ICS ics = _ics();
		List<Storable> previous = remove(key);
		for (int x = 0; null != storables && x < storables.size(); x++) {
			Storable s = storables.get(x);
			FTValList row = new FTValList();
			row.setValString("ftcmd", "addrow");
			row.setValString("tablename", TABLENAME);
			row.setValString("sessionid", sessionId);
			row.setValString("dskey", key);
			row.setValString("seqno", String.valueOf(x));
			row.setValString("stype", s.getType());
			row.setValString("sformat", s.getFormat());
			row.setValString("props", xstream.toXML(new LinkedHashMap<String, Object>(s.getProperties())));
			byte[] data = _read(s);
			row.setValString("datasize", String.valueOf(data.length));
			row.setValString("data", Base64.getEncoder().encodeToString(data));
			row.setValString("modified", String.valueOf(System.currentTimeMillis()));
			try {
				ObjectTables.catalog(ics, TABLENAME, row);
			} catch (IllegalStateException e) {
				throw new DataStoreException("Cannot store " + key, e);
			}
		}
		ics.FlushCatalog(TABLENAME);
		return previous.isEmpty() ? null : previous;
	}

	public List<Storable> remove(String key) throws DataStoreException {
		List<Storable> previous = get(key);
		_delete(_ics(), Collections.singletonList(key));
		return previous;
	}

	/**
	 * One entry per key, with the total size of its storables and the time it was last written.
	 */
	public List<DSKeyInfo> keys() throws DataStoreException {
		IList rows = _select(_ics(), "dskey,datasize,modified", null, false);
		Map<String, long[]> sizes = new LinkedHashMap<String, long[]>();
		if (rows != null && rows.hasData()) {
			try {
				for (int i = 1; i <= rows.numRows(); i++) {
					rows.moveTo(i);
					long[] info = sizes.get(rows.getValue("dskey"));
					if (info == null) {
						info = new long[2];
						sizes.put(rows.getValue("dskey"), info);
					}
					info[0] += Long.parseLong(rows.getValue("datasize"));
					info[1] = Math.max(info[1], Long.parseLong(rows.getValue("modified")));
				}
			} catch (NoSuchFieldException e) {
				throw new DataStoreException("Table " + TABLENAME + " lacks a column: " + e.getMessage());
			}
		}
		List<DSKeyInfo> ret = new ArrayList<DSKeyInfo>();
		for (Map.Entry<String, long[]> e : sizes.entrySet()) {
			ret.add(new _keyInfo(e.getKey(), e.getValue()[0], new Date(e.getValue()[1])));
		}
		return ret;
	}

	public void removeAll() throws DataStoreException {
		_delete(_ics(), null);
	}

	/**
	 * "<type>_<asset type>_<id>" for assets and "<type>_<resource id>" otherwise, as the temporary
	 * file store makes it.
	 */
	public String getKey(ResourceId resourceId) {
		return new TempFileDataStore().getKey(resourceId);
	}

	/**
	 * Same session and table; the copy's context is a clone, so it logs in its own ICS.
	 */
	public DataStore<Storable> copy() {
		PubDataStore ret = new PubDataStore();
		ret.setSessionId(sessionId);
		ret.setContext(context == null ? null : Util.cloneContext(context));
		return ret;
	}

	/**
	 * The table rows of the keys' storables, as the transporter mirrors them.
	 */
	public IList getAll(List<DSKeyInfo> keys) throws Exception {
		List<String> names = new ArrayList<String>();
		for (DSKeyInfo k : keys) {
			names.add(k.getName());
		}
		return _select(_ics(), "*", names, true);
	}

	private ICS _ics() {
		try {
			ICS ics = Util.getICS(context);
			_ensureTable(ics);
			return ics;
		} catch (DataException e) {
			throw new RuntimeException("Cannot get ICS for " + TABLENAME, e);
		}
	}

	/**
	 * Rows of the session, restricted to the keys unless keys is null.
	 */
	private IList _select(ICS ics, String columns, List<String> keys, boolean ordered) {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(TABLENAME)
				.append(" WHERE sessionid=?");
		if (keys != null) {
			sql.append(" AND dskey IN (");
			for (int i = 0; i < keys.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
			}
			sql.append(")");
		}
		if (ordered) {
			sql.append(" ORDER BY dskey,seqno");
		}
		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(TABLENAME));
		stmt.setElement(0, TABLENAME, "sessionid");
		for (int i = 0; keys != null && i < keys.size(); i++) {
			stmt.setElement(i + 1, TABLENAME, "dskey");
		}
		StatementParam param = stmt.newParam();
		param.setString(0, sessionId);
		for (int i = 0; keys != null && i < keys.size(); i++) {
			param.setString(i + 1, keys.get(i));
		}
		return ics.SQL(stmt, param, false);
	}

	private void _delete(ICS ics, List<String> keys) throws DataStoreException {
		if (keys != null && keys.isEmpty()) {
			return;
		}
		List<String> ids = ObjectTables.ids(_select(ics, "id", keys, false), TABLENAME);
		if (ids.isEmpty()) {
			return;
		}
		for (String id : ids) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "deleterow");
			row.setValString("tablename", TABLENAME);
			row.setValString("id", id);
			ics.ClearErrno();
			if (!ics.CatalogManager(row)) {
				throw new DataStoreException("Cannot remove row " + id + " from " + TABLENAME + ": errno "
						+ ics.GetErrno());
			}
		}
		ics.FlushCatalog(TABLENAME);
	}

	@SuppressWarnings("unchecked")
	private Storable _toStorable(IList row) throws NoSuchFieldException {
		StorableImpl s = new StorableImpl();
		s.setType(row.getValue("stype"));
		s.setFormat(row.getValue("sformat"));
		String props = row.getValue("props");
		if (props != null && props.length() > 0) {
			s.getProperties().putAll((Map<String, Object>) xstream.fromXML(props));
		}
		String data = row.getValue("data");
		try {
			OutputStream os = s.getOutputStream();
			if (data != null) {
				os.write(Base64.getDecoder().decode(data));
			}
			os.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read storable of " + row, e);
		}
		return s;
	}

	private byte[] _read(Storable s) throws DataStoreException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream is = s.getInputStream()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Creates the table when SystemInfo does not list it yet. A table row's key holds its whole
	 * query, hence the wide key column.
	 */
	private static void _ensureTable(ICS ics) {
		ObjectTables.ensureTable(ics, TABLENAME, new String[][] { { "sessionid", "cc.varchar", "(255)" },
				{ "dskey", "cc.varchar", "(2000)" }, { "seqno", "cc.integer", "" }, { "stype", "cc.varchar", "(64)" },
				{ "sformat", "cc.varchar", "(64)" }, { "props", "cc.bigtext", "" }, { "datasize", "cc.bigint", "" },
				{ "data", "cc.bigtext", "" }, { "modified", "cc.bigint", "" } });
	}

	private static class _keyInfo implements DSKeyInfo {
		private final String name;
		private final long size;
		private final Date modified;

		_keyInfo(String name, long size, Date modified) {
			this.name = name;
			this.size = size;
			this.modified = modified;
		}

		public String getName() {
			return name;
		}

		public String getNaturalName() {
			return name;
		}

		public Date getModifedDate() {
			return modified;
		}

		public String getDescription() {
			return null;
		}

		public String getSites() {
			return null;
		}

		public String getElementFile() {
			return null;
		}

		public String getMainFile() {
			return null;
		}

		public long getSize() {
			return size;
		}

		public String getStatusCode() {
			return null;
		}

		public Date getEntryUpdatedDate() {
			return modified;
		}
	}
}
