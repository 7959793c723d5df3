/*
 * The invalidation memory shared by the ehcache-backed caches of all servers of a cluster. Every
 * invalidation is kept in the FW_InvalidationMemory table, one row per dependency with the time of
 * the invalidation in milliseconds, so a cache on another server (or one started later) can read
 * the invalidations made since its last look and apply them. The table is created when first
 * found missing.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftMessage;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EHCacheInvalidationMemory implements InvalidationMemory
{
	private static final String TABLE = ftMessage.invalidationMemory;
	private static final List<String> TABLES = Collections.singletonList(TABLE);

	private static final PreparedStmt CREATE = new PreparedStmt("CREATE TABLE " + TABLE
			+ " (invaltime BIGINT NOT NULL, dep VARCHAR(255) NOT NULL)", TABLES);
	private static final PreparedStmt INSERT = new PreparedStmt("INSERT INTO " + TABLE
			+ " (invaltime, dep) VALUES (?, ?)", TABLES);
	private static final PreparedStmt SELECT = new PreparedStmt("SELECT invaltime, dep FROM " + TABLE
			+ " WHERE invaltime > ? ORDER BY invaltime", TABLES);
	private static final PreparedStmt DELETE = new PreparedStmt("DELETE FROM " + TABLE
			+ " WHERE invaltime < ?", TABLES);

	static {
		INSERT.setElement(0, Types.BIGINT);
		INSERT.setElement(1, Types.VARCHAR);
		SELECT.setElement(0, Types.BIGINT);
		DELETE.setElement(0, Types.BIGINT);
	}

	/** whether the table was looked for (and made when missing) in this JVM */
	private static volatile boolean ensured = false;

	private final ICS ics;

	public EHCacheInvalidationMemory(ICS ics)
	{
		this.ics = ics;
		if (!ensured) {
			if (-1 == ics.GetCatalogType(TABLE))
				ics.SQL(CREATE, CREATE.newParam(), false);
			ensured = true;
		}
	}

	public EHCacheInvalidationMemory(ftAppLogic app)
	{
		this(app.getICS());
	}

	public void addInvalidations(InvalidationData data)
	{
		for (String dep : data.getDeps()) {
			StatementParam param = INSERT.newParam();
			param.setLong(0, data.getTime());
			param.setString(1, dep);
			ics.SQL(INSERT, param, false);
		}
	}

	/**
	 * Rows of the same time form one invalidation.
	 */
	public Iterable<InvalidationData> getInvalidationsSince(long time)
	{
		List<InvalidationData> result = new ArrayList<InvalidationData>();
		StatementParam param = SELECT.newParam();
		param.setLong(0, time);
		IList list = ics.SQL(SELECT, param, false);
		if (list == null || !list.hasData())
			return result;
		long current = Long.MIN_VALUE;
		List<String> deps = new ArrayList<String>();
		try {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				long t = Long.parseLong(list.getValue("invaltime"));
				if (t != current && !deps.isEmpty()) {
					result.add(new InvalidationData(deps, current));
					deps.clear();
				}
				current = t;
				deps.add(list.getValue("dep"));
			}
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(TABLE + " lacks a column", e);
		}
		if (!deps.isEmpty())
			result.add(new InvalidationData(deps, current));
		return result;
	}

	public void deleteInvalidationsBefore(long time)
	{
		StatementParam param = DELETE.newParam();
		param.setLong(0, time);
		ics.SQL(DELETE, param, false);
	}

	public void deleteInvalidationsBefore(Date time)
	{
		deleteInvalidationsBefore(time.getTime());
	}
}
