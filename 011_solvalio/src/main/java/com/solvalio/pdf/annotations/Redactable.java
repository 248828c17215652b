package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * An area marked for redaction: the quadrilaterals or outline it covers, and the overlay text,
 * font and colour shown over it once the content is removed.
 */
public interface Redactable {

	public Vector<Point2D[]> getQuadPoints();

	public Shape getOutline();

	public void setOverlayText(String text);

	public String getOverlayText();

	public void setDefaultColor(Color c);

	public void setRepeat(boolean repeat);

	public boolean isRepeat();

	public String getFontName();

	public float getDefaultFontSize();

	public void setDefaultAppearance(String fontName, float fontSize) throws PDFException;

	public boolean isSupportsEditing();
}
