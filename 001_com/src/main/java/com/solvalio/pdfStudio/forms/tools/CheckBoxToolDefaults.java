/*
 * Keeps the saved default size and style for new check box fields. The class holds one StoredStyle
 * and passes it to the inherited protected methods of FieldToolDefaults. Each public method here
 * takes one argument fewer than the inherited method it calls, so the call goes to the inherited
 * one. Unset values come back from the getters as FieldToolDefaults defines them: border width 1,
 * Helvetica, border style 'S', black border and text, no fill, bright false, border true.
 */
package com.solvalio.pdfStudio.forms.tools;

import com.solvalio.notes.defaults.StoredStyle;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The size and style the user saved as the default for new CheckBox fields (see FieldToolDefaults).
 */
public class CheckBoxToolDefaults extends FieldToolDefaults {

	/**
	 * This is the only state the class has. It is built once, when the class loads, with the name
	 * "CheckBox"; that name is all that separates these calls from the other tool defaults
	 * classes.
	 */
	private static final StoredStyle STYLE = new StoredStyle("CheckBox");

	public static void setDefaultSize(Rectangle2D v) { setDefaultSize(STYLE, v); }
	public static void setBorderColor(Color v) { setBorderColor(STYLE, v); }
	public static void setTextColor(Color v) { setTextColor(STYLE, v); }
	public static void setBorderStyle(char v) { setBorderStyle(STYLE, v); }
	public static void setFillColor(Color v) { setFillColor(STYLE, v); }
	public static void setFontName(String v) { setFontName(STYLE, v); }
	public static void setFontSize(float v) { setFontSize(STYLE, v); }
	public static void setAlignment(int v) { setAlignment(STYLE, v); }
	public static void setCustomStyle(boolean v) { setCustomStyle(STYLE, v); }
	public static double getBorderWidth() { return getBorderWidth(STYLE); }
	public static void setBorderWidth(double v) { setBorderWidth(STYLE, v); }
	public static float getFontSize() { return getFontSize(STYLE); }
	public static String getFontName() { return getFontName(STYLE); }
	public static char getBorderStyle() { return getBorderStyle(STYLE); }
	public static Color getBorderColor() { return getBorderColor(STYLE); }
	public static Color getFillColor() { return getFillColor(STYLE); }
	public static Color getTextColor() { return getTextColor(STYLE); }
	public static boolean isBright() { return isBright(STYLE); }
	public static void setBright(boolean v) { setBright(STYLE, v); }
	public static boolean isBorder() { return isBorder(STYLE); }
	public static void setBorder(boolean v) { setBorder(STYLE, v); }
	/**
	 * This only sets the custom-style flag, so it has the same effect as setCustomStyle.
	 */
	public static void setModified(boolean v) { setModified(STYLE, v); }
}
