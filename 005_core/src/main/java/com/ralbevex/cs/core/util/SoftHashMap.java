/*
 * A Map whose values are held through soft references, so the garbage collector may drop them
 * when memory runs low; a dropped value reads as absent.
 */
package com.ralbevex.cs.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SoftHashMap<K, V> extends AbstractMap<K, V> {
	private static final class Ref<K, V> extends SoftReference<V> {
		final K key;

		Ref(K key, V value, ReferenceQueue<V> q) {
			super(value, q);
			this.key = key;
		}
	}

	private final Map<K, Ref<K, V>> map = new HashMap<K, Ref<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	@SuppressWarnings("unchecked")
	private void _purge() {
		Ref<K, V> r;
		while ((r = (Ref<K, V>) queue.poll()) != null) {
			if (map.get(r.key) == r) {
				map.remove(r.key);
			}
		}
	}

	@Override
	public synchronized V get(Object key) {
		_purge();
		Ref<K, V> r = map.get(key);
		return r == null ? null : r.get();
	}

	@Override
	public synchronized V put(K key, V value) {
		_purge();
		Ref<K, V> old = map.put(key, new Ref<K, V>(key, value, queue));
		return old == null ? null : old.get();
	}

	@Override
	public synchronized V remove(Object key) {
		_purge();
		Ref<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	@Override
	public synchronized void clear() {
		map.clear();
	}

	/** @return a snapshot of the entries whose values are still held */
	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		_purge();
		Set<Map.Entry<K, V>> s = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, Ref<K, V>> e : map.entrySet()) {
			V v = e.getValue().get();
			if (v != null) {
				s.add(new SimpleImmutableEntry<K, V>(e.getKey(), v));
			}
		}
		return s;
	}
}
