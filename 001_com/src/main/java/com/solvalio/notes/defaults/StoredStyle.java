package com.solvalio.notes.defaults;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationDefaults;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.ShapeAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

/**
 * The style the user chose for new annotations of one kind, read from the annotation defaults
 * kept in the user's preferences: color and interiorColor (#RRGGBB), width (border width in
 * points), opacity (0 to 1), startStyle and endStyle (a line's ending names) and sticky (whether
 * the tool stays active after placing one).
 */
public final class StoredStyle {

	private final String type;
	private final AnnotationDefaults.Entry entry;
	private boolean sticky;

	public StoredStyle(String type) {
		this.type = type;
		entry = new AnnotationDefaults.Entry(type);
		sticky = Boolean.parseBoolean(entry.getString("sticky"));
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
		put("sticky", String.valueOf(sticky)); //$NON-NLS-1$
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
		if (width != null && annotation instanceof ShapeAnnotation) {
			// A shape is drawn and saved with its stroke, so the width goes to the stroke.
			((ShapeAnnotation) annotation).setStrokeWidth(Double.parseDouble(width));
		} else if (width != null) {
			annotation.setBorderWidth(Double.parseDouble(width));
		}
		String opacity = entry.getString("opacity");
		if (opacity != null) {
			annotation.setOpacity(Float.parseFloat(opacity));
		}
		String startStyle = entry.getString("startStyle");
		if (startStyle != null && annotation instanceof LineAnnotation) {
			((LineAnnotation) annotation).setStartLineEnding(startStyle);
		}
		String endStyle = entry.getString("endStyle");
		if (endStyle != null && annotation instanceof LineAnnotation) {
			((LineAnnotation) annotation).setEndLineEnding(endStyle);
		}
	}
	/**
	 * Stores a value under a key in the same preferences node the entry reads.
	 */
	public void put(String key, String value) {
		Preferences node = Preferences.userNodeForPackage(AnnotationDefaults.class).node(type);
		if (value == null) {
			node.remove(key);
		} else {
			node.put(key, value);
		}
	}

	/**
	 * Stores a color as #RRGGBB, the form applyTo reads; null removes it.
	 */
	public void putColor(String key, Color color) {
		put(key, color == null ? null : String.format("#%06X", color.getRGB() & 0xFFFFFF)); //$NON-NLS-1$
	}

	public void setColor(Color color) {
		putColor("color", color); //$NON-NLS-1$
	}

	public void setFillColor(Color color) {
		putColor("interiorColor", color); //$NON-NLS-1$
	}

	/**
	 * Stores a transparency of 0 (opaque) to 100 as the opacity 0 to 1 applyTo reads.
	 */
	public void setTransparency(int transparency) {
		put("opacity", String.valueOf((100 - transparency) / 100f)); //$NON-NLS-1$
	}

	/**
	 * Stores the stroke's line width as the border width, and its dash pattern if it has one.
	 */
	public void setStroke(BasicStroke stroke) {
		put("width", String.valueOf(stroke.getLineWidth())); //$NON-NLS-1$
		float[] dash = stroke.getDashArray();
		StringBuilder sb = null;
		if (dash != null) {
			sb = new StringBuilder();
			for (float d : dash) {
				sb.append(sb.length() > 0 ? " " : "").append(d); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		put("dash", sb == null ? null : sb.toString()); //$NON-NLS-1$
	}

	public void putRectangle(String key, Rectangle2D r) {
		put(key, r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
