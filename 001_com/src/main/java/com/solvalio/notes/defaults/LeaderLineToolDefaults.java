/*
 * Holds the user's style for new LeaderLine annotations in one StoredStyle; besides the shared
 * color, transparency and ending keys, it stores leader geometry and caption settings as plain
 * strings under their own keys.
 */
package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;

/**
 * The style the user chose for new LeaderLine annotations, kept in the annotation defaults of the
 * preferences (see StoredStyle).
 */
public class LeaderLineToolDefaults {

	private static final StoredStyle STYLE = new StoredStyle("LeaderLine");

	public static boolean isSticky() {
		return STYLE.isSticky();
	}

	public static void setSticky(boolean sticky) {
		STYLE.setSticky(sticky);
	}

	public static void applyDefaults(Annotation annotation) {
		STYLE.applyTo(annotation);
	}

	public static void setColor(Color v) {
		STYLE.setColor(v);
	}

	/**
	 * Kept under outlineWidth as double text, e.g. 1.5 becomes "1.5".
	 */
	public static void setOutlineWidth(double v) {
		STYLE.put("outlineWidth", String.valueOf(v));
	}

	public static void setTransparency(int v) {
		STYLE.setTransparency(v);
	}

	public static void setBorderEffect(double v) {
		STYLE.put("borderEffect", String.valueOf(v));
	}

	public static void setStartStyle(String v) {
		STYLE.put("startStyle", v);
	}

	public static void setEndStyle(String v) {
		STYLE.put("endStyle", v);
	}

	/**
	 * Double text, e.g. 12 becomes "12.0".
	 */
	public static void setLeaderLength(double v) {
		STYLE.put("leaderLength", String.valueOf(v));
	}

	public static void setLeaderExtension(double v) {
		STYLE.put("leaderExtension", String.valueOf(v));
	}

	/**
	 * Stored as given; null removes any stored caption.
	 */
	public static void setCaption(String v) {
		STYLE.put("caption", v);
	}

	/**
	 * Stored as "true" or "false".
	 */
	public static void setCaptionVisible(boolean v) {
		STYLE.put("captionVisible", String.valueOf(v));
	}
}
