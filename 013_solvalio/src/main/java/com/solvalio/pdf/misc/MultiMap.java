package com.solvalio.pdf.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A map that keeps every value added under a key. A key with one value gives that value; a key
 * with several gives a Vector of them in the order they were added.
 */
public class MultiMap {
	private Map<Object, Object> map = new HashMap<Object, Object>();

	@SuppressWarnings("unchecked")
	public void add(Object key, Object value) {
		Object old = map.get(key);
		if (old == null) {
			map.put(key, value);
		} else if (old instanceof Vector) {
			((Vector<Object>) old).add(value);
		} else {
			Vector<Object> list = new Vector<Object>();
			list.add(old);
			list.add(value);
			map.put(key, list);
		}
	}

	/**
	 * @return the one value under key, a Vector of values, or null if nothing was added
	 */
	public Object get(Object key) {
		return map.get(key);
	}
}
