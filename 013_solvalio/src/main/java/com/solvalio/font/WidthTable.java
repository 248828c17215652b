/*
 * Maps character codes to widths in thousandths of the font size, with a default width for codes
 * that were never set.
 */
package com.solvalio.font;

import java.util.HashMap;
import java.util.Map;

public class WidthTable {
	private Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
	private float defaultWidth;
	
	public WidthTable(int defWidth) {
		defaultWidth = defWidth;
	}
	
	public void setWidth(int code, int w) {
		widths.put(new Integer(code), new Integer(w));
	}
	
	/**
	 * For example, a stored width of 500 at size 12 gives 500*12/1000 = 6.0.
	 */
	public double getWidth(int code, float size) {
		Integer w = (Integer)widths.get(new Integer(code));
		if (w == null)
			return defaultWidth*size/1000.0f;
		
		return w.intValue()*size/1000.0f;
	}
	
	public boolean hasWidth(int code) {
		return widths.containsKey(new Integer(code));
	}
}
