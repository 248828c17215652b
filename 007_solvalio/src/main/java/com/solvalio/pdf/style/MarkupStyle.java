package com.solvalio.pdf.style;

import java.awt.Color;

/**
 * The <code>MarkupStyle</code> class holds the style attributes for
 * PDF Markup Annotations.
 */
public class MarkupStyle {

	/**
	 * Whether or not the markup annotation is visible.
	 */
	private boolean visible = true;
	/**
	 * Whether or not the markup annotation is printable.
	 */
	private boolean printable = true;
	/**
	 * The fill color of the markup annotation.
	 */
	private Color fillColor = new Color(0x33,0xcc,0xcc);
	/**
	 * The stroke color of the markup annotation.
	 */
	private Color strokeColor = new Color (0xcc,0x33,0x33);
	/**
	 * The opacity of the markup annotation.
	 */
	private double opacity = 0;
	/**
	 * The line width of the markup annotation line.
	 */
	private double lineWidth = 0;
	
	/**
	 * The dash offset of the markup annotation dashes in stroke lines.
	 */
	private double dashOffset = 0;
	/**
	 * The scale of the markup annotation.
	 */
	private double scale = 1;
	/**
	 * The rotation of the markup annotation.
	 */
	private double rotation = 1;

	/**
	 * Returns whether or not the markup annotation style is visible.
	 *
	 * @return True if the annotation is set to be visible.
	 */
	public boolean isVisible() {
		// New styles start visible and printable.
		return visible;
	}

	/**
	 * Sets whether or not the markup annotation style is visible.
	 *
	 * @param visible A <code>boolean</code> indicating whether or not the annotation shape is visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns whether or not the markup annotation style can be
	 * printed.
	 *
	 * @return True if the annotation is set to be printed.
	 */
	public boolean isPrintable() {
		return printable;
	}

	/**
	 * Sets whether or not the markup annotation style can be printed.
	 *
	 * @param printable A <code>boolean</code> indicating whether or not the annotation shape can be printed.
	 */
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	/**
	 * Sets the fill color of the markup annotation style.
	 *
	 * @param fillColor A <code>Color</code> to fill the annotation.
	 */
	public void setFillColor(Color fillColor) {
		// The reference is stored as given and null is not rejected. java.awt.Color is immutable,
		// so sharing it is harmless.
		this.fillColor = fillColor;
	}

	/**
	 * Returns the fill color of the markup annotation style.
	 *
	 * @return The <code>Color</code> of the fill inside of the annotation.
	 */
	public Color getFillColor() {
		return fillColor;
	}

	/**
	 * Gets the opacity setting for the annotation.
	 *
	 * @return The opacity for the annotation.
	 */
	public double getOpacity() {
		return opacity;
	}

	/**
	 * Sets the opacity setting for the annotation.
	 *
	 * @param opacity The opacity for the annotation.
	 */
	public void setOpacity(double opacity) {
		// No range check; any double is stored. The default opacity is 0.
		this.opacity = opacity;
	}

	/**
	 * Returns the line width of the markup annotation line.
	 *
	 * @return The line width.
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * Sets the line width of the markup annotation line.
	 *
	 * @param lineWidth The line width.
	 */
	public void setLineWidth(double lineWidth) {
		// No range check; the default width is 0.
		this.lineWidth = lineWidth;
	}

	/**
	 * Returns the dash offset of the markup annotation dashes in stroke lines.
	 *
	 * @return The dash offset of the markup annotation.
	 */
	public double getDashOffset() {
		return dashOffset;
	}

	/**
	 * Sets the dash offset of the markup annotation dashes in stroke lines.
	 *
	 * @param dashOffset The dash offset of the markup annotation.
	 */
	public void setDashOffset(double dashOffset) {
		this.dashOffset = dashOffset;
	}

	/**
	 * Returns the scale of the markup annotation.
	 *
	 * @return The scale of the markup annotation.
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * Sets the scale of the markup annotation.
	 *
	 * @param scale The scale of the markup annotation.
	 */
	public void setScale(double scale) {
		// Default is 1; any value is stored without checks.
		this.scale = scale;
	}

	/**
	 * Returns the rotation of the markup annotation.
	 *
	 * @return The rotation of the markup annotation.
	 */
	public double getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation of the markup annotation.
	 *
	 * @param rotation The rotation of the markup annotation.
	 */
	public void setRotation(double rotation) {
		// Default is 1 (not 0); any value is stored without checks.
		this.rotation = rotation;
	}

	/**
	 * Sets the stroke color of the markup annotation style.
	 *
	 * @param strokeColor A <code>Color</code> for the border of the annotation.
	 */
	public void setStrokeColor(Color strokeColor) {
		// Stored as given, with no null check, like the fill color.
		this.strokeColor = strokeColor;
	}

	/**
	 * Returns the stroke color of the markup annotation style.
	 *
	 * @return The <code>Color</code> of the border of the annotation shape.
	 */
	public Color getStrokeColor() {
		return strokeColor;
	}
}
