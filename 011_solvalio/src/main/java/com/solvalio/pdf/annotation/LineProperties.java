package com.solvalio.pdf.annotation;

import java.util.Vector;

/**
 * The properties of a line annotation an editor shows and changes: its end points in top-down
 * page coordinates, its intent (LineArrow, LineDimension or none) and the dash styles offered.
 */
public interface LineProperties {

	public double getStartX();

	public double getStartY();

	public double getEndX();

	public double getEndY();

	public void setStartX(double x);

	public void setStartY(double y);

	public void setEndX(double x);

	public void setEndY(double y);

	public String getLineType();

	public boolean isArrow();

	public boolean isDimension();

	public Vector<LineStyles.Style> getLineStyles();
}
