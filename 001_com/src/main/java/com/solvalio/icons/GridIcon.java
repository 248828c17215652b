/*
 * Paints a 5 by 5 checkerboard glyph of the 13 cells whose column and row indices sum to an even
 * number, the centre cell in color and the other 12 in baseIconColor. An optional fadeLevel lowers
 * the alpha of both colours when enabled; disabled painting uses disabledIconColor unchanged. The
 * caller's transform is saved, a 25.6 scale applied for drawing, and the transform restored.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class GridIcon extends BaseIcon {
	/**
	 * Alpha is 255 minus 51 per level, so 0 is opaque, 1 gives 204 and 5 gives 0. Values outside 0
	 * to 5 push alpha outside 0 to 255, which the Color constructor rejects with
	 * IllegalArgumentException.
	 */
	private int fadeLevel = 0;

	public GridIcon(int sz) {
		super();
		size = sz;
	}
	
	/**
	 * The one-argument constructor leaves fadeLevel at 0, i.e. fully opaque.
	 */
	public GridIcon(int sz, int _fadeLevel) {
		super();
		size = sz;
		fadeLevel = _fadeLevel;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {
		
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();
		_transformStack.push(g.getTransform());
		
		g.transform(new java.awt.geom.AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		g.setPaint(bEnabled ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - (int)(51.0 * fadeLevel)) : disabledIconColor);
		// Centre cell spans 16.8 to 23.2, the same grid lines the path below uses; cells are 6.4
		// wide, five across from 4 to 36.
		g.fill(new java.awt.geom.Rectangle2D.Double(16.799999237060547, 16.799999237060547, 6.400000095367432, 6.400000095367432));

		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Twelve square subpaths, one per remaining checkerboard cell, in no spatial order; since
		// none overlap, their order in the path does not change the fill.
		path.moveTo(10.4, 10.4);
		path.lineTo(16.8, 10.4);
		path.lineTo(16.8, 16.8);
		path.lineTo(10.4, 16.8);
		path.closePath();
		path.moveTo(10.4, 23.2);
		path.lineTo(16.8, 23.2);
		path.lineTo(16.8, 29.6);
		path.lineTo(10.4, 29.6);
		path.closePath();
		path.moveTo(4.0, 16.8);
		path.lineTo(10.4, 16.8);
		path.lineTo(10.4, 23.2);
		path.lineTo(4.0, 23.2);
		path.closePath();
		path.moveTo(4.0, 4.0);
		path.lineTo(10.4, 4.0);
		path.lineTo(10.4, 10.4);
		path.lineTo(4.0, 10.4);
		path.closePath();
		path.moveTo(4.0, 29.6);
		path.lineTo(10.4, 29.6);
		path.lineTo(10.4, 36.0);
		path.lineTo(4.0, 36.0);
		path.closePath();
		path.moveTo(23.2, 10.4);
		path.lineTo(29.6, 10.4);
		path.lineTo(29.6, 16.8);
		path.lineTo(23.2, 16.8);
		path.closePath();
		path.moveTo(23.2, 23.2);
		path.lineTo(29.6, 23.2);
		path.lineTo(29.6, 29.6);
		path.lineTo(23.2, 29.6);
		path.closePath();
		path.moveTo(16.8, 4.0);
		path.lineTo(23.2, 4.0);
		path.lineTo(23.2, 10.4);
		path.lineTo(16.8, 10.4);
		path.closePath();
		path.moveTo(16.8, 29.6);
		path.lineTo(23.2, 29.6);
		path.lineTo(23.2, 36.0);
		path.lineTo(16.8, 36.0);
		path.closePath();
		path.moveTo(29.6, 29.6);
		path.lineTo(36.0, 29.6);
		path.lineTo(36.0, 36.0);
		path.lineTo(29.6, 36.0);
		path.closePath();
		path.moveTo(29.6, 16.8);
		path.lineTo(36.0, 16.8);
		path.lineTo(36.0, 23.2);
		path.lineTo(29.6, 23.2);
		path.closePath();
		path.moveTo(29.6, 4.0);
		path.lineTo(36.0, 4.0);
		path.lineTo(36.0, 10.4);
		path.lineTo(29.6, 10.4);
		path.closePath();

		g.setPaint(bEnabled ? new Color(baseIconColor.getRed(), baseIconColor.getGreen(), baseIconColor.getBlue(), 255 - (int)(51.0 * fadeLevel)) : disabledIconColor);
		g.fill(path);
		g.setTransform(_transformStack.pop());
	}

}
