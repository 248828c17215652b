/*
 * Static helpers that read WordprocessingML and VML values: on/off flags, colours, vertical
 * alignment, inline style strings, indents and lengths. Lengths are returned as TwipsMeasure
 * values at twenty per point. The traversal helpers open a cursor, step over the direct children
 * in document order and dispose the cursor in a finally block, so the cursor is released even when
 * a visitor throws.
 */
package com.solvalio.word.layout;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.TwipsMeasure;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

public class OoxmlUtils {
	/**
	 * Each call receives the shared cursor placed on the current child. A visitor that moves the
	 * cursor changes where the iteration continues.
	 */
	public static interface XmlChildVisitor {
		public void visit(XmlCursor cursor);
	}
	
	/**
	 * The 0x prefix lets Color.decode read the hex digits. Any text it cannot parse gives black
	 * instead of an error.
	 */
	public static Color parseColor(STHexColor color) {
		try {
			return Color.decode("0x" + color.getStringValue());
		} catch (NumberFormatException e) {
			return Color.black;
		}
	}
	
	/**
	 * An element with no val attribute counts as on. Only false, off and the code marked "0" turn
	 * it off; every other value is on.
	 */
	public static boolean isOn(CTOnOff off) {
		if (!off.isSetVal())
			return true;
		
		switch (off.getVal().intValue()) {
		case STOnOff.INT_FALSE:
		case STOnOff.INT_OFF:
		case 5: // "0"
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Same mapping as the CTOnOff overload, for a value that has already been read.
	 */
	public static boolean isOn (STOnOff.Enum value) {
		switch (value.intValue()) {
		case STOnOff.INT_FALSE:
		case STOnOff.INT_OFF:
		case 5: // "0"
			return false;
		default:
			return true;
		}
	}
	
	public static enum VerticalAlignment { BOTTOM, TOP, CENTER, BOTH };

	/**
	 * Maps the four known values. Any other value gives null, which callers must handle.
	 */
	public static VerticalAlignment toVerticalAlignment(CTVerticalJc vj) {
		switch (vj.getVal().intValue()) {
		case STVerticalJc.INT_CENTER:
			return VerticalAlignment.CENTER;
		case STVerticalJc.INT_BOTH:
			return VerticalAlignment.BOTH;
		case STVerticalJc.INT_TOP:
			return VerticalAlignment.TOP;
		case STVerticalJc.INT_BOTTOM:
			return VerticalAlignment.BOTTOM;
		default:
			return null;
		}
	}
	
	/**
	 * Makes no calls when obj has no children.
	 */
	public static void forEachChild(XmlObject obj, XmlChildVisitor visitor) {
		XmlCursor cur = obj.newCursor();
		
		try {
			if (cur.toFirstChild()) {
				do {
					visitor.visit(cur);
				} while (cur.toNextSibling());
			}
		} finally {
			cur.dispose();
		}
	}
	
	/**
	 * Parses "name:value;name:value" into a map. A name runs up to the next colon and a value up
	 * to the next semicolon; for the last pair the value is the rest of the string, which is not
	 * trimmed. Example: "width:10pt; height:5pt" gives width=10pt and height=5pt. A repeated name
	 * keeps its last value, and a final name with no value ends parsing.
	 */
	public static Map<String, String> parseStyle(String styleString) {
		Map<String, String> rc = new HashMap<String, String>();
		
		Pattern firstPattern = Pattern.compile("[^:]+:");
		Pattern middlePattern = Pattern.compile("[^;]+;");
		Pattern finalPattern = Pattern.compile("[^;]+$");
		String curStyleName = null;
		String curStyleProperty = null;
		
		Matcher matcher = firstPattern.matcher(styleString);
		while (matcher.find()) {
			curStyleName = styleString.substring(matcher.start(), matcher.end() - 1).trim();

			int curTokenEnd = matcher.end();
			
			matcher.usePattern(middlePattern);
			
			if (!matcher.find()) {
				matcher.usePattern(finalPattern);
				// find(int) resets the matcher and searches again from just after the colon.
				if (matcher.find(curTokenEnd)) {
					curStyleProperty = styleString.substring(matcher.start(), matcher.end());
				} else {
					break;
				}
			} else {
				curStyleProperty = styleString.substring(matcher.start(), matcher.end() - 1).trim();
			}

			rc.put(curStyleName, curStyleProperty);

			matcher.usePattern(firstPattern);
		}
		
		return rc;
	}
	
	/**
	 * Reads the first unsigned number as points and converts it to twips, so "1.5pt" gives 30.
	 * Unit text is ignored, a minus sign is not part of the match, and a string with no number
	 * gives zero.
	 */
	public static Measure parseIndent(String indentationString) {
		Matcher matcher = Pattern.compile("(\\d+([.]\\d+)?)|([.]\\d+)").matcher(indentationString);

		if (!matcher.find()) {
			return TwipsMeasure.ZERO;
		}
		
		Float value = Float.parseFloat(indentationString.substring(
				matcher.start(), matcher.end()));
		
		return new TwipsMeasure(value*20);
	}

	/**
	 * Reads a VML colour: "#rrggbb", "#rgb" or a colour name, with anything after the first
	 * space (such as "[2]") ignored. Returns null for a value that names no colour.
	 */
	public static Color parseColor(String color) {
		if (color == null)
			return null;
		String value = color.trim();
		int space = value.indexOf(' ');
		if (space > 0)
			value = value.substring(0, space);
		try {
			if (value.startsWith("#")) {
				String hex = value.substring(1);
				// Each of three hex digits is doubled, so "#f80" becomes ff8800.
				if (hex.length() == 3)
					hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
				// new Color(int) uses only the low 24 bits, so the colour is opaque.
				return new Color(Integer.parseInt(hex, 16));
			}
			// A name is looked up as a public static field of Color, so "red" gives Color.red. An
			// unknown name throws NoSuchFieldException, which falls through to null.
			java.lang.reflect.Field field = Color.class.getField(value.toLowerCase());
			if (field.getType() == Color.class)
				return (Color) field.get(null);
		} catch (NumberFormatException e) {
		} catch (ReflectiveOperationException e) {
		}
		return null;
	}
	
	/**
	 * Reads a VML or CSS length such as "12pt", "1in", "2.5cm", "3mm", "1pc" or "16px"; a number
	 * without a unit counts as pixels (96 to the inch). A missing value or one without a number
	 * gives zero.
	 */
	public static Measure parseLength(String length) {
		if (length == null)
			return TwipsMeasure.ZERO;
		// The number may be negative or begin with a point. Letters after it, with optional spaces
		// between, form the unit.
		Matcher matcher = Pattern.compile("(-?(\\d+([.]\\d*)?|[.]\\d+))\\s*([a-zA-Z]*)").matcher(length.trim());
		if (!matcher.find())
			return TwipsMeasure.ZERO;
		float value = Float.parseFloat(matcher.group(1));
		String unit = matcher.group(4).toLowerCase();
		float points;
		if (unit.equals("pt"))
			points = value;
		else if (unit.equals("in"))
			points = value * 72;
		else if (unit.equals("cm"))
			points = value * 72 / 2.54f;
		else if (unit.equals("mm"))
			points = value * 72 / 25.4f;
		else if (unit.equals("pc"))
			points = value * 12;
		else
			points = value * 0.75f;
		return new TwipsMeasure(points * 20);
	}
	
	/**
	 * Returns the first child element of obj with the given local name, or null when there is
	 * none.
	 */
	public static XmlObject findChild(XmlObject obj, String localName) {
		XmlCursor cur = obj.newCursor();
		try {
			if (cur.toFirstChild()) {
				do {
					// Only the local name is compared, so a matching child from any namespace
					// qualifies. The finally block still disposes the cursor when the child is
					// returned.
					if (localName.equals(cur.getName().getLocalPart()))
						return cur.getObject();
				} while (cur.toNextSibling());
			}
			return null;
		} finally {
			cur.dispose();
		}
	}
	
	/**
	 * Like XmlChildVisitor but may throw WordException, which walk passes on after disposing the
	 * cursor.
	 */
	public static interface Visitor {
		public void visit(XmlCursor cursor) throws WordException;
	}
	
	/**
	 * Hands each child element of obj to the visitor in turn, as forEachChild does, for visitors
	 * that may fail with a WordException.
	 */
	public static void walk(XmlObject obj, Visitor visitor) throws WordException {
		XmlCursor cur = obj.newCursor();
		
		try {
			if (cur.toFirstChild()) {
				do {
					visitor.visit(cur);
				} while (cur.toNextSibling());
			}
		} finally {
			cur.dispose();
		}
	}
}
