package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;

import javax.swing.UIManager;

/**
 * Draws a rounded highlight swatch with a frame from getFramePath() over it. The swatch color
 * comes from choosePaint().
 */
public class HighlightIcon extends BaseIcon {

    /**
     * A custom color to override the default color choices for this icon.
     */
    private Color customColor = null;

    /**
     * Highlight color taken from the current look and feel; it may not be defined there.
     */
    private static final Color defaultHighlightColor = UIManager.getColor("textHighlightColor");

    public HighlightIcon(int iSize) {
	size = iSize;
    }

    /**
     * Creates a new icon of a given color.
     * 
     * @param iSize
     *            The icon size.
     * @param aColor
     *            The background color of the icon.
     */
    public HighlightIcon(int iSize, Color aColor) {
	size = iSize;
	customColor = aColor;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {

	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	transforms.push(g2d.getTransform());
	// The glyph is laid out on a 40-unit grid: 40 × 25.6 = 1024.
	AffineTransform xform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
	g2d.transform(xform);

	Paint highlightColor = choosePaint(enabled);

	RoundRectangle2D round = new RoundRectangle2D.Double(2, 2, 36, 36, 2, 2);
	g2d.setPaint(highlightColor);
	g2d.fill(round);

	// Filled after the swatch so the frame sits on top of it.
	g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	g2d.fill(getFramePath());

	g2d.setTransform(transforms.pop());
    }

    /**
     * The custom color applies only when enabled. A disabled icon always gets disabledIconColor.
     */
    private Paint choosePaint(boolean enabled) {
	Paint highlightColor;

	if (enabled) {
	    if (null != customColor) {
		highlightColor = customColor;
	    } else if (ribbonsEnabled) {
		// Alpha 51 of 255 is a 20% tint of the accent color.
		highlightColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 51);
	    } else {
		highlightColor = (null != defaultHighlightColor) ? defaultHighlightColor : SystemColor.textHighlight;
	    }
	} else {
	    highlightColor = disabledIconColor;
	}
	return highlightColor;
    }

}
