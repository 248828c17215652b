package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * The style properties an annotation editor sets: fill, border, text and font.
 */
public interface AnnotationSpec {

	/**
	 * An entry of the list returned by {@link AnnotationSpec#getStandardFonts()}.
	 */
	interface Transfer {
	}

	Color getFillColor();

	void setFillColor(Color fillColor);

	int getAlignment();

	void setAlignment(int alignment);

	int getJustification();

	void setJustification(int justification);

	double getBorderWidthValue();

	void setBorderWidthValue(double weight);

	Color getBorderColor();

	void setBorderColor(Color borderColor);

	Color getTextColor();

	void setTextColor(Color textColor);

	int getRotation();

	void setRotation(int rotation);

	int getFontSize();

	void setFontSize(int size);

	Font getFont();

	void setFont(Font font);

	Vector<Transfer> getStandardFonts();

	void setBorder(boolean border);

	void setIntensity(double intensity);

	BasicStroke getStroke();

	void setStroke(BasicStroke stroke);
}
