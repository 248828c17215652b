package com.solvalio.pdfStudio.forms.tools;

import com.solvalio.notes.defaults.StoredStyle;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The size and style the user saved as the default for new TextField fields, kept in the annotation
 * defaults of the preferences (see StoredStyle).
 */
public class TextFieldToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("TextField");

	public static void setDefaultSize(Rectangle2D v) {
		STYLE.putRectangle("defaultSize", v);
	}

	public static void setBorderColor(Color v) {
		STYLE.putColor("borderColor", v);
	}

	public static void setTextColor(Color v) {
		STYLE.putColor("textColor", v);
	}

	public static void setBorderStyle(char v) {
		STYLE.put("borderStyle", String.valueOf(v));
	}

	public static void setFillColor(Color v) {
		STYLE.setFillColor(v);
	}

	public static void setFontName(String v) {
		STYLE.put("fontName", v);
	}

	public static void setFontSize(float v) {
		STYLE.put("fontSize", String.valueOf(v));
	}

	public static void setAlignment(int v) {
		STYLE.put("alignment", String.valueOf(v));
	}

	public static void setCustomStyle(boolean v) {
		STYLE.put("customStyle", String.valueOf(v));
	}
}
