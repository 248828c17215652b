package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationDefaults;
import com.solvalio.pdf.annotation.MarkupAnnotation;

import java.awt.Color;

/**
 * The style the user chose for new annotations of one kind, read from the annotation defaults
 * kept in the user's preferences: color and interiorColor (#RRGGBB), width (border width in
 * points), opacity (0 to 1) and sticky (whether the tool stays active after placing one).
 */
public final class StoredStyle {

	private final AnnotationDefaults.Entry entry;
	private boolean sticky;

	public StoredStyle(String type) {
		entry = new AnnotationDefaults.Entry(type);
		sticky = Boolean.parseBoolean(entry.getString("sticky"));
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * The stored value of a key, or the given default when none is stored.
	 */
	public String get(String key, String def) {
		String value = entry.getString(key);
		return value == null ? def : value;
	}

	/**
	 * Gives an annotation the stored properties; those not stored stay as they are.
	 */
	public void applyTo(Annotation annotation) {
		String color = entry.getString("color");
		if (color != null) {
			annotation.setColor(Color.decode(color));
		}
		String interior = entry.getString("interiorColor");
		if (interior != null && annotation instanceof MarkupAnnotation) {
			((MarkupAnnotation) annotation).setInteriorColor(Color.decode(interior));
		}
		String width = entry.getString("width");
		if (width != null) {
			annotation.setBorderWidth(Double.parseDouble(width));
		}
		String opacity = entry.getString("opacity");
		if (opacity != null) {
			annotation.setOpacity(Float.parseFloat(opacity));
		}
	}
}
