package com.solvalio.pdf.annotations.markup;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Representation of the style properties of an annotation. Methods get and 
 * set properties of an annotation.
 */
public interface AnnotationStyle {

	/**
	 * Get the annotation color.
	 * @return Color
	 */
	public Color getColor();

	/**
	 * Set the annotation color.
	 * @param color
	 */
	public void setColor(Color color);

	/**
	 * Get the annotation's opacity.  1 = fully opaque, 0 = fully transparent.
	 * @return float
	 */
	public float getOpacity();

	/**
	 * Set the annotation's opacity.  Valid values range from 0 to 1.  1 is fully opaque, 
	 * 0 is fully transparent.
	 * @param opacity
	 */
	public void setOpacity(float opacity);

	/**
	 * Get the border radius.
	 * @return double
	 */
	public double getBorderRadius();

	/**
	 * Set the border radius.
	 * @param radius
	 */
	public void setBorderRadius(double radius);

	/**
	 * Get the annotation's border width.
	 * @return double
	 */
	public double getBorderWidth();

	/**
	 * Set the annotation's border width.
	 * @param width
	 */
	public void setBorderWidth(double width);

	/**
	 * Get the annotation's internal color - the color inside of shapes.
	 * @return Color
	 */
	public Color getInternalColor();

	/**
	 * Set the annotation's internal color - the color inside of shapes.
	 * @param color
	 */
	public void setInternalColor(Color color);

	/**
	 * Get the annotation's border color
	 * @return Color
	 */
	public Color getBorderColor();

	/**
	 * Set the annotation's border color
	 * @param color
	 */
	public void setBorderColor(Color color);

	/**
	 * Get the line-start style.
	 * @return int
	 */
	public int getLineStartStyle();

	/**
	 * Set the current line-start style.
	 * @param style
	 */
	public void setLineStartStyle(int style);

	/**
	 * Get the line-end style.
	 * @return int
	 */
	public int getLineEndStyle();

	/**
	 * Set the line-end style.
	 * @param style
	 */
	public void setLineEndStyle(int style);

	/**
	 * Get the text color.
	 * @return Color
	 */
	public Color getTextColor();

	/**
	 * Set the text color.
	 * @param color
	 */
	public void setTextColor(Color color);

	/**
	 * Get the horizontal alignment
	 * @return int
	 */
	public int getAlignHorizontal();

	/**
	 * Set the horizontal alignment
	 * @param alignment
	 */
	public void setAlignHorizontal(int alignment);

	/**
	 * Get the vertical alignment
	 * @return int
	 */
	public int getAlignVertical();

	/**
	 * Set the vertical alignment
	 * @param alignment
	 */
	public void setAlignVertical(int alignment);

	/**
	 * Get the font
	 * @return Font
	 */
	public Font getFont();

	/**
	 * Set the font
	 * @param font
	 */
	public void setFont(Font font);

	/**
	 * One key per style property. StyleKey has no state or equals, so keys are told apart only by
	 * identity. Interface fields are implicitly public static final.
	 */
	static final StyleKey colorKey = new StyleKey();
	static final StyleKey opacityKey = new StyleKey();
	static final StyleKey borderRadiusKey = new StyleKey();
	static final StyleKey borderWidthKey = new StyleKey();
	static final StyleKey internalColorKey = new StyleKey();
	static final StyleKey borderColorKey = new StyleKey();
	static final StyleKey lineStartKey = new StyleKey();
	static final StyleKey lineEndKey = new StyleKey();
	static final StyleKey textColorKey = new StyleKey();
	static final StyleKey alignHorizontalKey = new StyleKey();
	static final StyleKey alignVerticalKey = new StyleKey();
	static final StyleKey fontKey = new StyleKey();

	/**
	 * Get the available choices.
	 * @return Vector
	 */
	public Vector getChoices();
	
	/**
	 * Being nested in an interface, this class is implicitly public and static. Every instance is
	 * a distinct key.
	 */
	class StyleKey {}
}
