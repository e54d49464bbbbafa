/*
 * Keeps an in-memory map from a class to a bounded store of key/value pairs, reached through one
 * eagerly created shared instance. Each public method is synchronized on that instance, and the
 * inner stores are reached only through these methods, so the inner methods have no locking of
 * their own. A class gets its store on its first set. Both cleanup methods only empty stores, so a
 * class keeps its store once created.
 */
package com.cmcc.healthcare.android.independence.app.entity.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 简单cache
 * 
 */
public final class ObjectCache {
	private static ObjectCache instance = new ObjectCache();

	/**
	 * One SubObjectCache per class; entries are created only by set.
	 */
	private HashMap<Class<?>, SubObjectCache> cache;

	private ObjectCache() {
		cache = new HashMap<Class<?>, SubObjectCache>();
	}

	public final static ObjectCache getInstance() {
		return instance;
	}

	/**
	 * Returns null both for a class never set and for an absent key; a hit also moves the key to
	 * the front of that store's recency list.
	 */
	public final synchronized Object get(Class<?> clz, Object key) {
		SubObjectCache subcache = cache.get(clz);
		return subcache == null ? null : subcache.get(key);
	}

	public final synchronized void set(Class<?> clz, Object key, Object value) {
		SubObjectCache subcache = cache.get(clz);
		if (subcache == null) {
			subcache = new SubObjectCache();
			cache.put(clz, subcache);
		}
		subcache.set(key, value);
	}

	public final synchronized void remove(Class<?> clz, Object key) {
		SubObjectCache subcache = cache.get(clz);
		if (subcache != null) {
			subcache.remove(key);
		}
	}

	public final synchronized void cleanup(Class<?> clz) {
		SubObjectCache subcache = cache.get(clz);
		if (subcache != null) {
			subcache.cleanup();
		}
	}

	/**
	 * Empties every store but leaves each class in the map.
	 */
	public final synchronized void cleanup() {
		for (Class<?> clz : cache.keySet()) {
			SubObjectCache subcache = cache.get(clz);
			if (subcache != null) {
				subcache.cleanup();
			}
		}
	}

	private class SubObjectCache {
		/**
		 * Capacity applies per class: each class holds at most 100 keys.
		 */
		private final static int CACHED_OBJECT_LENGTH = 100;
		private HashMap<Object, Object> subcache = new HashMap<Object, Object>();
		/**
		 * Index 0 holds the most recently read or written key, and the last index holds the one
		 * evicted next.
		 */
		private List<Object> lruList = new ArrayList<Object>(
				CACHED_OBJECT_LENGTH);

		/**
		 * Removal uses equals and scans the list, so each access costs time linear in the number
		 * of keys.
		 */
		private void updateLruList(Object key) {
			lruList.remove(key);
			lruList.add(0, key);
		}

		public Object get(Object key) {
			Object object = subcache.get(key);
			if (object != null) {
				updateLruList(key);
			}
			return object;
		}

		public void set(Object key, Object value) {
			// Null values are dropped, so a stored value is never null and a null from get always
			// means the key is absent.
			if (value == null) {
				return;
			}

			// This get also refreshes the key's recency, so replacing a value counts as a use and
			// leaves the size unchanged.
			if (get(key) != null) {
				subcache.put(key, value);
			} else {
				// Example: with 100 keys stored, setting a new key removes the key at index 99
				// from both the map and the list, then puts the new key at index 0, so the size
				// stays 100.
				if (lruList.size() == CACHED_OBJECT_LENGTH) {
					int last = lruList.size() - 1;
					Object obj = lruList.get(last);
					subcache.remove(obj);
					lruList.remove(last);
				}

				subcache.put(key, value);
				lruList.add(0, key);
			}
		}

		public void remove(Object key) {
			// A null key is ignored.
			if (key == null) {
				return;
			}
			subcache.remove(key);
			lruList.remove(key);
		}

		public void cleanup() {
			lruList.clear();
			subcache.clear();
		}
	}
}
