package com.solvalio.pdf.support;

import java.util.Hashtable;

/**
 * Objects made from a document, kept by the key they were made from (usually the indirect
 * reference), so an object read twice is made once.
 */
public class ObjectCache<K, V> {

	private final Hashtable<K, V> cache = new Hashtable<K, V>();

	/**
	 * Null for a null key or one not cached.
	 */
	public V get(K key) {
		return key != null ? cache.get(key) : null;
	}

	public void put(K key, V value) {
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

	public void remove(K key) {
		if (key != null) {
			cache.remove(key);
		}
	}
}
