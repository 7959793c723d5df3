package COM.AldeNo.Util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Named in-memory cache whose entries expire a fixed time after they were stored (absolute) or
 * after they were last read (sliding), and which drops its least recently used entry when full.
 * Every table is registered under its name; one CleanerThread removes expired entries from all of
 * them. A table can be linked to the names of the tables its entries are built from; clearLinked
 * empties every table linked to a name when that table's data changes.
 */
public class ftTimedHashtable
{
	private static final Hashtable<String, ftTimedHashtable> s_tables = new Hashtable<String, ftTimedHashtable>();

	private static CleanerThread s_cleaner = null;

	private static long s_sleep = 0;

	private final long m_timeout;
	private final boolean m_bSliding;
	private final Map<Object, Entry> m_map;
	private final Set<String> m_links = new HashSet<String>();

	private static final class Entry
	{
		final Object value;
		long stamp;

		Entry(Object value)
		{
			this.value = value;
			this.stamp = System.currentTimeMillis();
		}
	}

	private ftTimedHashtable(final int size, long timeout, boolean bSliding)
	{
		m_timeout = timeout;
		m_bSliding = bSliding;
		m_map = new LinkedHashMap<Object, Entry>(16, 0.75f, true)
		{
			protected boolean removeEldestEntry(Map.Entry<Object, Entry> eldest)
			{
				return size > 0 && size() > size;
			}
		};
	}

	/**
	 * Returns the table registered under the name, creating it when there is none.
	 *
	 * @param name name of the table
	 * @param size maximum number of entries, 0 or less for no limit
	 * @param timeout lifetime of an entry in milliseconds, 0 or less for no expiry
	 * @param bSliding true if reading an entry restarts its lifetime
	 * @param bSync true for a table kept in step across servers; the tables here live in this
	 *            server only
	 */
	public static synchronized ftTimedHashtable getInstance(String name, int size, long timeout, boolean bSliding, boolean bSync)
	{
		ftTimedHashtable table = s_tables.get(name);
		if (table == null)
		{
			table = new ftTimedHashtable(size, timeout, bSliding);
			s_tables.put(name, table);
			if (timeout > 0)
			{
				if (s_cleaner == null)
				{
					s_cleaner = new CleanerThread();
					s_cleaner.setDaemon(true);
					s_sleep = timeout;
					s_cleaner.setSleepTime(timeout);
					s_cleaner.start();
				}
				else if (timeout < s_sleep)
				{
					s_sleep = timeout;
					s_cleaner.setSleepTime(timeout);
				}
			}
		}
		return table;
	}

	/**
	 * @return the table registered under the name, or null
	 */
	public static ftTimedHashtable findHash(String name)
	{
		return s_tables.get(name);
	}

	/**
	 * Removes the expired entries of every table.
	 */
	public static void CheckForExpired()
	{
		Object[] tables = s_tables.values().toArray();
		for (Object t : tables)
			((ftTimedHashtable) t).removeExpired();
	}

	/**
	 * Stops the thread that removes expired entries.
	 */
	public static synchronized void killCleanerThread()
	{
		if (s_cleaner != null)
		{
			s_cleaner.kill();
			s_cleaner = null;
		}
	}

	/**
	 * Links the table to the named tables, so that clearLinked with one of the names empties it.
	 */
	public synchronized void addLinks(List<String> names)
	{
		m_links.addAll(names);
	}

	/**
	 * Empties every table linked to the named table.
	 */
	public static void clearLinked(String name)
	{
		Object[] tables = s_tables.values().toArray();
		for (Object t : tables)
		{
			ftTimedHashtable table = (ftTimedHashtable) t;
			boolean linked;
			synchronized (table)
			{
				linked = table.m_links.contains(name);
			}
			if (linked)
				table.clear();
		}
	}

	public synchronized Object get(Object key)
	{
		Entry e = m_map.get(key);
		if (e == null)
			return null;
		long now = System.currentTimeMillis();
		if (isExpired(e, now))
		{
			m_map.remove(key);
			return null;
		}
		if (m_bSliding)
			e.stamp = now;
		return e.value;
	}

	public synchronized Object put(Object key, Object value)
	{
		Entry old = m_map.put(key, new Entry(value));
		return old == null ? null : old.value;
	}

	public synchronized Object remove(Object key)
	{
		Entry old = m_map.remove(key);
		return old == null ? null : old.value;
	}

	public synchronized boolean containsKey(Object key)
	{
		return get(key) != null;
	}

	public synchronized int size()
	{
		return m_map.size();
	}

	public synchronized void clear()
	{
		m_map.clear();
	}

	private boolean isExpired(Entry e, long now)
	{
		return m_timeout > 0 && now - e.stamp > m_timeout;
	}

	private synchronized void removeExpired()
	{
		long now = System.currentTimeMillis();
		for (Iterator<Entry> it = m_map.values().iterator(); it.hasNext();)
			if (isExpired(it.next(), now))
				it.remove();
	}
}
