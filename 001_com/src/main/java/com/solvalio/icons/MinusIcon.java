/*
 * Paints a horizontal bar whose thickness follows a stroke width, and overrides paintIcon to
 * manage its own cached raster. paintIcon derives the stroke width from the component's scale
 * setting and drops the cache when the window's display scale changes. It rebuilds the image when
 * there is none, when the enabled state differs, or when the stroke differs, then draws it.
 * paintGlyph reads the strokeWidth field that paintIcon sets, so it has to run after that
 * assignment.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.gui.components.ScaledComponent;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class MinusIcon extends BaseIcon {
	private static final int CENTER = 20;
	/**
	 * Half-thickness of the bar per unit of stroke width, in 40-unit grid coordinates: a width of
	 * 1 gives a bar from 18.5 to 21.5.
	 */
	private static final double HALF_STROKE = 1.5;

	/**
	 * The width used by the most recent glyph paint; baseStrokeWidth keeps the constructor value
	 * as the fallback.
	 */
	private double strokeWidth = 1;
	private double baseStrokeWidth = 1;

	public MinusIcon(int size){
		this.size = size;
	}
	
	public MinusIcon (int size, double strokeWidth) {
		this.size = size;
		this.strokeWidth = strokeWidth;
		this.baseStrokeWidth = strokeWidth;
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int xPos, int yPos){
		boolean enabled = (component == null || component.isEnabled());
		
		double scaledStroke = baseStrokeWidth;
		if (component instanceof ScaledComponent) {
			double scaleFactor = ColorUtil.parseScale (((ScaledComponent)component).getScaleSetting());
			// A nonzero parsed scale replaces the base width outright rather than multiplying it;
			// a parsed zero falls back to baseStrokeWidth.
			scaledStroke = (scaleFactor == 0 ? baseStrokeWidth : scaleFactor);
		}
		
		//Drop the cached image when the window's display scale changes
		if (component != null) {
			Window window = SwingUtilities.getWindowAncestor(component);
			if (window != null) {
				double newScale = Platform.getScaleFactor(window);
				if (scale != newScale) {
					cachedImage = null;
					scale = newScale;
				}
			}
		}

        if (cachedImage == null || lastEnabled != enabled || this.strokeWidth != scaledStroke) {
        	// The cap keeps the bar inside the 40-unit grid: 20 ± 1.5×10 spans 5..35, while widths
        	// above about 13.3 would run past 0 or 40.
        	this.strokeWidth = Math.min(scaledStroke, 10); //Stroke width is capped at 10
        	
        	cachedImage = new BufferedImage((int)(scale * getIconWidth()), (int)(scale * getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        	// Maps glyph space onto the raster. For size 16 at scale 2 the factor is 0.03125, so
        	// the 40-unit grid, which is 1024 units after paintGlyph's 25.6 scale, becomes 32
        	// pixels.
        	double scaleFactor = scale * size / 1024;

        	Graphics2D g2d = cachedImage.createGraphics();
        	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        	g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        	g2d.scale(scaleFactor, scaleFactor);
        	paintGlyph(g2d, enabled);
        	g2d.dispose();
        }

        // Remembered so that the next call can tell whether the enabled state has changed and the
        // raster must be rebuilt.
        lastEnabled = enabled;

        // When an offset is set, it replaces the caller's coordinates entirely.
        if (offset != null) {
        	xPos = offset.x;
        	yPos = offset.y;
        }
        if (scale > 1) {
			//Draws smoothly at higher resolution
			Graphics2D g2d = (Graphics2D) graphics;
			AffineTransform transform = AffineTransform.getTranslateInstance(xPos, yPos);
			// Shrinking by 1/scale draws the larger raster at logical size, so the 32-pixel image
			// built at scale 2 covers 16 units while keeping device-resolution detail.
			transform.scale(1/scale, 1/scale); //Now, apply the scale factor so the image is the correct size
			g2d.drawImage(cachedImage, transform, null);
        } else {
			graphics.drawImage(cachedImage, xPos, yPos, null);
        }
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		//*** Scale transform
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		//*** Horizontal bar
		GeneralPath pathSquare = new GeneralPath();
		pathSquare.moveTo(4, CENTER - HALF_STROKE*strokeWidth);
		pathSquare.lineTo(36, CENTER - HALF_STROKE*strokeWidth);
		pathSquare.lineTo(36, CENTER + HALF_STROKE*strokeWidth);
		pathSquare.lineTo(4, CENTER + HALF_STROKE*strokeWidth);
		pathSquare.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(pathSquare);

		g2d.setTransform(stack.pop());
	}
}
