package com.solvalio.colorspace;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of a colour conversion by their packed input samples, for the raster conversions
 * that meet the same colour pixel after pixel. It holds at most capacity entries and drops the
 * least recently used one first.
 */
public class ColorCache {

	private final Map<Long, int[]> entries;

	public ColorCache(final int capacity) {
		entries = new LinkedHashMap<Long, int[]>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, int[]> eldest) {
				return size() > capacity;
			}
		};
	}

	/**
	 * The values stored for the key, or null.
	 */
	public int[] get(long key) {
		return entries.get(key);
	}

	public void put(long key, int[] values) {
		entries.put(key, values);
	}
}
