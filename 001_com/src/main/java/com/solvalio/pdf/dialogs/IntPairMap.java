package com.solvalio.pdf.dialogs;

import java.util.Hashtable;

/**
 * IntPairMap: provide a thread safe int -> int mapping.
 * 
 *
 */
public class IntPairMap {
	private Hashtable<Integer, Integer> values;
	
	
	public IntPairMap () {
		values = new Hashtable<Integer, Integer>();
	}
	
	
	/**
	 * Add an entry to the map
	 * @param key the key
	 * @param value the value
	 */
	public void put (int key, int value) {
		values.put(key, value);
	}
	
	/**
	 * Add an entry to the map
	 * @param key the key
	 * @param value the value
	 */
	public void putValue (int key, Integer value) {
		// Hashtable rejects null, so a null value throws NullPointerException.
		values.put(key, value);
	}

	/**
	 * Add an entry to the map
	 * @param key the key
	 * @param value the value
	 */
	public void putKey (Integer key, int value) {
		values.put(key, value);
	}
	
	/**
	 * Get the value of the given key
	 * @param key the key
	 * @return the value, or -1 if the key is not mapped
	 */
	public int get (int key) {
		// -1 means "not mapped", so a stored -1 cannot be told apart from a missing key.
		Integer v = values.get(key);
		return (v != null) ? v : -1;
	}
}
