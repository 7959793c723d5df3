/*
 * One named region of the in-memory result cache. Entries live in an ehcache region, which applies
 * the size limit and the time-to-live and time-to-idle of the region's configuration. An entry
 * may be stored with a dependency key; invalidateDependencies removes every entry stored with one
 * of the given keys. Regions are created and looked up through LinkedCacheProvider.
 */
package COM.AldeNo.Cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class LinkedCache
{
	private final Ehcache m_region;

	/**
	 * False when the region was created without dependency tracking; the dependency keys given to
	 * put are then not recorded.
	 */
	private final boolean m_bTrackDependencies;

	/**
	 * Dependency key to the keys of the entries stored with it.
	 */
	private final Map<String, Set<Object>> m_dependencies = new ConcurrentHashMap<String, Set<Object>>();

	LinkedCache(Ehcache region, boolean bTrackDependencies)
	{
		m_region = region;
		m_bTrackDependencies = bTrackDependencies;
	}

	public String getName()
	{
		return m_region.getName();
	}

	/**
	 * @return the value stored under the key, or null if there is none or it expired
	 */
	public Object get(Object key)
	{
		Element e = m_region.get(key);
		return e == null ? null : e.getObjectValue();
	}

	public void put(Object key, Object value)
	{
		m_region.put(new Element(key, value));
	}

	/**
	 * Stores the value, to be removed when the dependency is invalidated.
	 */
	public void put(Object key, Object value, String dependency)
	{
		put(key, value);
		if (m_bTrackDependencies && dependency != null)
			m_dependencies.computeIfAbsent(dependency, d -> ConcurrentHashMap.newKeySet()).add(key);
	}

	public void remove(Object key)
	{
		m_region.remove(key);
	}

	/**
	 * Removes every entry stored with one of the dependency keys.
	 */
	public void invalidateDependencies(Collection<String> dependencies)
	{
		for (String dependency : dependencies)
		{
			Set<Object> keys = m_dependencies.remove(dependency);
			if (keys != null)
				for (Object key : keys)
					m_region.remove(key);
		}
	}

	/**
	 * Removes all entries.
	 */
	public void clear()
	{
		m_region.removeAll();
		m_dependencies.clear();
	}
}
