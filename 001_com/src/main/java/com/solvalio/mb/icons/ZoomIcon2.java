/*
 * Paints a magnifying-glass glyph for zooming in or out. paintGlyph saves the transform and scales
 * by 0.1, fills a diagonal handle in a fixed color and fills a stepped lens ring with antialiasing
 * off. It then fills a plus or minus sign with antialiasing on and restores the transform. zoomIn
 * picks both the sign and the cache key suffix.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ZoomIcon2 extends ProgressBuffer {

	/**
	 * Set only by the constructor; true draws a plus and false a minus.
	 */
	private boolean zoomIn = false;

	/**
	 * A constant handed to the ProgressBuffer superclass; it does not vary with size or zoomIn.
	 */
	@Override
	protected int getChunkSize() {
		return 9498;
	}

	public ZoomIcon2(int size, boolean isZoomIn) {
		this.size = size;
		this.zoomIn = isZoomIn;
	}

	@Override
	public String getCacheKey() {
		// Keeps the two signs cached separately: a base key K becomes "KIn" or "KOut".
		return super.getCacheKey() + (zoomIn ? "In" : "Out");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isHighlighted) {
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		// 25.6 / 256 = 0.1, so a path coordinate of 6400 maps to 640 units and the handle's far
		// tip at 9498 maps to about 950.
		g2d.transform(new AffineTransform(25.6f / 256f, 0, 0, 25.6f / 256f, 0, 0));
		GeneralPath glassHandleShape = new GeneralPath();

		// The handle is a bar with rounded ends running diagonally from about (6080, 6080) to
		// (8960, 8960), the midpoints of its end pairs. It starts inside the lens's 6400 bounds.
		glassHandleShape.moveTo(5666,6494);
		glassHandleShape.lineTo(6494,5666);
		glassHandleShape.curveTo(6618,5542, 6822,5542, 6946, 5666);
		glassHandleShape.lineTo(9374,8094);
		glassHandleShape.curveTo(9498,8218, 9498,8422, 9374,8546);
		glassHandleShape.lineTo(8546,9374);
		glassHandleShape.curveTo(8422,9498, 8218,9498, 8094,9374);
		glassHandleShape.lineTo(5666,6946);
		glassHandleShape.curveTo(5542,6822, 5542,6618, 5666,6494);
		glassHandleShape.closePath();

		// When highlighted, the handle uses a hard-coded color rather than one of the inherited
		// color fields used by the lens and sign.
		g2d.setPaint(isHighlighted ? new Color(0xEDC87E) : disabledIconColor);
		g2d.fill(glassHandleShape);

		// The lens is built from axis-aligned pieces whose edges form pixel-like steps; with
		// antialiasing off, those steps are filled with hard edges rather than blended.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		GeneralPath glassLensShape = new GeneralPath();
		
		// Each closed subpath is one step of the ring, taken clockwise from the top bar at y 0.
		// All pieces stay within 0..6400 on both axes, and the lower-right piece, nearest the
		// handle, is one stepped polygon.
		glassLensShape.moveTo(2133.333, 0);
		glassLensShape.lineTo(4266.667, 0);
		glassLensShape.lineTo(4266.667, 426.667);
		glassLensShape.lineTo(2133.333, 426.667);
		glassLensShape.closePath();
		glassLensShape.moveTo(4266.667, 426.667);
		glassLensShape.lineTo(5120, 426.667);
		glassLensShape.lineTo(5120, 853.333);
		glassLensShape.lineTo(4266.667, 853.333);
		glassLensShape.closePath();
		glassLensShape.moveTo(5120, 853.333);
		glassLensShape.lineTo(5546.667, 853.333);
		glassLensShape.lineTo(5546.667, 1280);
		glassLensShape.lineTo(5120, 1280);
		glassLensShape.closePath();
		glassLensShape.moveTo(5546.667, 1280);
		glassLensShape.lineTo(5973.333, 1280);
		glassLensShape.lineTo(5973.333, 2133.333);
		glassLensShape.lineTo(5546.667, 2133.333);
		glassLensShape.closePath();
		glassLensShape.moveTo(5973.333, 2133.333);
		glassLensShape.lineTo(6400, 2133.333);
		glassLensShape.lineTo(6400, 4266.667);
		glassLensShape.lineTo(5973.333, 4266.667);
		glassLensShape.closePath();
		glassLensShape.moveTo(5546.667, 4266.667);
		glassLensShape.lineTo(5973.333, 4266.667);
		glassLensShape.lineTo(5973.333, 5120);
		glassLensShape.lineTo(6400, 5120);
		glassLensShape.lineTo(6400, 5973.333);
		glassLensShape.lineTo(5973.333, 5973.333);
		glassLensShape.lineTo(5973.333, 6400);
		glassLensShape.lineTo(5120, 6400);
		glassLensShape.lineTo(5120, 5973.333);
		glassLensShape.lineTo(4266.667, 5973.333);
		glassLensShape.lineTo(4266.667, 5546.667);
		glassLensShape.lineTo(5120, 5546.667);
		glassLensShape.lineTo(5120, 5120);
		glassLensShape.lineTo(5546.667, 5120);
		glassLensShape.closePath();
		glassLensShape.moveTo(2133.333, 5973.333);
		glassLensShape.lineTo(4266.667, 5973.333);
		glassLensShape.lineTo(4266.667, 6400);
		glassLensShape.lineTo(2133.333, 6400);
		glassLensShape.closePath();
		glassLensShape.moveTo(1280, 5546.667);
		glassLensShape.lineTo(2133.333, 5546.667);
		glassLensShape.lineTo(2133.333, 5973.333);
		glassLensShape.lineTo(1280, 5973.333);
		glassLensShape.closePath();
		glassLensShape.moveTo(853.333, 5120);
		glassLensShape.lineTo(1280, 5120);
		glassLensShape.lineTo(1280, 5546.667);
		glassLensShape.lineTo(853.333, 5546.667);
		glassLensShape.closePath();
		glassLensShape.moveTo(426.667, 4266.667);
		glassLensShape.lineTo(853.333, 4266.667);
		glassLensShape.lineTo(853.333, 5120);
		glassLensShape.lineTo(426.667, 5120);
		glassLensShape.closePath();
		glassLensShape.moveTo(0, 2133.333);
		glassLensShape.lineTo(426.667, 2133.333);
		glassLensShape.lineTo(426.667, 4266.667);
		glassLensShape.lineTo(0, 4266.667);
		glassLensShape.closePath();
		glassLensShape.moveTo(426.667, 1280);
		glassLensShape.lineTo(853.333, 1280);
		glassLensShape.lineTo(853.333, 2133.333);
		glassLensShape.lineTo(426.667, 2133.333);
		glassLensShape.closePath();
		glassLensShape.moveTo(853.333, 853.333);
		glassLensShape.lineTo(1280, 853.333);
		glassLensShape.lineTo(1280, 1280);
		glassLensShape.lineTo(853.333, 1280);
		glassLensShape.closePath();
		glassLensShape.moveTo(1280, 426.667);
		glassLensShape.lineTo(2133.333, 426.667);
		glassLensShape.lineTo(2133.333, 853.333);
		glassLensShape.lineTo(1280, 853.333);
		glassLensShape.closePath();

		g2d.setPaint(isHighlighted ? baseIconColor : disabledIconColor);
		g2d.fill(glassLensShape);
		
		// Antialiasing is set on explicitly for the sign, and it stays on for any later painting
		// with g2d.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GeneralPath plusMinusSignShape;
		// Both signs are centered on (3200, 3200), the middle of the 0..6400 lens. The plus is two
		// 1280-thick bars spanning 1280..5120, and the minus keeps only the horizontal bar.
		if (zoomIn) {
			plusMinusSignShape = new GeneralPath();
			plusMinusSignShape.moveTo(1280, 2560);
			plusMinusSignShape.lineTo(2560, 2560);
			plusMinusSignShape.lineTo(2560, 1280);
			plusMinusSignShape.lineTo(3840, 1280);
			plusMinusSignShape.lineTo(3840, 2560);
			plusMinusSignShape.lineTo(5120, 2560);
			plusMinusSignShape.lineTo(5120, 3840);
			plusMinusSignShape.lineTo(3840, 3840);
			plusMinusSignShape.lineTo(3840, 5120);
			plusMinusSignShape.lineTo(2560, 5120);
			plusMinusSignShape.lineTo(2560, 3840);
			plusMinusSignShape.lineTo(1280, 3840);
			plusMinusSignShape.closePath();
		} else {
			plusMinusSignShape = new GeneralPath();
			plusMinusSignShape.moveTo(1280, 2560);
			plusMinusSignShape.lineTo(5120, 2560);
			plusMinusSignShape.lineTo(5120, 3840);
			plusMinusSignShape.lineTo(1280, 3840);
			plusMinusSignShape.closePath();
		}
		g2d.setPaint(isHighlighted ? color : disabledIconColor);
		g2d.fill(plusMinusSignShape);
		
		g2d.setTransform(xfStack.pop());
	}
}
