package com.solvalio.pdf.dialogs;

import java.awt.Color;

/**
 * The colours the viewers draw the text-selection highlight and annotations in, as the
 * accessibility preferences set them. A null annotation colour keeps the annotation's own.
 */
public class HighlightColors {
	private static Color fillColor = new Color(51, 153, 255);
	private static Color borderColor = new Color(0, 102, 204);
	private static Color annotationFillColor = null;
	private static Color annotationBorderColor = null;

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color color) {
		fillColor = color;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color color) {
		borderColor = color;
	}

	public static Color getAnnotationFillColor() {
		return annotationFillColor;
	}

	public static void setAnnotationFillColor(Color color) {
		annotationFillColor = color;
	}

	public static Color getAnnotationBorderColor() {
		return annotationBorderColor;
	}

	public static void setAnnotationBorderColor(Color color) {
		annotationBorderColor = color;
	}
}
