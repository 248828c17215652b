package com.solvalio.pdf.javascript;

import java.util.Collection;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;

/**
 * Conversions between the values scripts pass to the form objects and the Java values the fields
 * hold.
 */
public class QJSUtil {

	/**
	 * A script array or a Java array as an Object[]; null for anything else.
	 */
	public static Object[] getArray(Object value) {
		if (value instanceof NativeArray) {
			return ((NativeArray) value).toArray();
		} else if (value instanceof Object[]) {
			return (Object[]) value;
		}
		return null;
	}

	/**
	 * The value as a list of strings: one string per element of an array or collection, or a
	 * single string for any other value. Null and undefined give an empty list.
	 */
	public static Vector<String> getVector(Object value) {
		Vector<String> v = new Vector<String>();
		if (value == null || value instanceof Undefined) {
			return v;
		}
		Object[] arr = getArray(value);
		if (arr == null && value instanceof Collection) {
			arr = ((Collection<?>) value).toArray();
		}
		if (arr == null) {
			v.add(toString(value));
		} else {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null) {
					v.add(toString(arr[i]));
				}
			}
		}
		return v;
	}

	/**
	 * A field value as scripts see it: text that reads as a number is the number, other text stays
	 * a string. Null stays null.
	 */
	public static Object parse(String value) {
		if (value == null) {
			return null;
		}
		String s = value.trim();
		if (s.length() == 0) {
			return value;
		}
		double d = ScriptRuntime.toNumber(s);
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return value;
		}
		return Double.valueOf(d);
	}

	/**
	 * The string a script would make of the value, so 5.0 gives "5". Null gives null.
	 */
	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		return Context.toString(value);
	}

	/**
	 * The elements joined with commas, as a script array reads as a string.
	 */
	public static String arrayToString(Object[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (values[i] != null) {
				sb.append(toString(values[i]));
			}
		}
		return sb.toString();
	}
}
