/*
 * Paints a glyph of a dashed square border holding a rounded frame, with a pointer arrow over the
 * lower-right corner. paintGlyph saves g's transform, scales design units by 25.6, fills the
 * pointer with color, then fills the border dashes and frame as one path in baseIconColor, and
 * restores the transform. Both fills switch to disabledIconColor when bEnabled is false. Holes in
 * the pointer and the frame come from subpaths wound opposite to their outlines, under
 * GeneralPath's default non-zero winding rule.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class SearchDocumentIcon extends BaseIcon{
	
	public SearchDocumentIcon (int sz) {
		super();
		// Set after super() returns, overriding any size the base constructor stored.
		size = sz;
	}  
  
	@Override  
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {  
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();  
		_transformStack.push(g.getTransform());  
  
		// Uniform 25.6 scale with no offset: the pointer tip at (28.1, 27) maps to about (719.4,
		// 691.2).
		g.transform(new java.awt.geom.AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		java.awt.geom.GeneralPath generalPath = new java.awt.geom.GeneralPath();
		// Inner triangle subpath, left open; fill closes it implicitly. It runs the opposite way
		// to the outline that follows, so the non-zero rule leaves it empty and the pointer
		// appears as an outline.
		generalPath.moveTo(29.67, 29.66);
		generalPath.lineTo(36.43, 32.25);
		generalPath.lineTo(34.69, 32.94);
		generalPath.curveTo(33.899998, 33.25, 33.27, 33.879997, 32.96, 34.67);
		generalPath.lineTo(32.27, 36.41);
		generalPath.lineTo(29.68, 29.65);
		// Pointer outline from the tip at (28.1, 27) out to its far edges near x 40 and y 40.
		generalPath.moveTo(28.1, 27.0);
		generalPath.curveTo(27.37, 27.0, 26.79, 27.74, 27.08, 28.49);
		generalPath.lineTo(31.21, 39.29);
		generalPath.curveTo(31.39, 39.760002, 31.81, 40.0, 32.239998, 40.0);
		generalPath.curveTo(32.67, 40.0, 33.079998, 39.77, 33.26, 39.31);
		generalPath.lineTo(34.809998, 35.420002);
		generalPath.curveTo(34.92, 35.140003, 35.14, 34.920002, 35.42, 34.81);
		generalPath.lineTo(39.309998, 33.260002);
		generalPath.curveTo(40.239998, 32.890003, 40.229996, 31.570002, 39.3, 31.210003);
		generalPath.lineTo(28.5, 27.080002);
		generalPath.curveTo(28.37, 27.030003, 28.23, 27.000002, 28.1, 27.000002);
		generalPath.lineTo(28.1, 27.000002);
		generalPath.closePath();
		

		g.setPaint(bEnabled ? color : disabledIconColor);
		g.fill(generalPath);

		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Border dashes lie on the square from 2 to 38, each two units thick, mostly six units
		// long with four-unit gaps.
		path.moveTo(18.0, 4.0);
		path.lineTo(12.0, 4.0);
		path.lineTo(12.0, 2.0);
		path.lineTo(18.0, 2.0);
		path.lineTo(18.0, 4.0);
		path.closePath();
		path.moveTo(28.0, 2.0);
		path.lineTo(22.0, 2.0);
		path.lineTo(22.0, 4.0);
		path.lineTo(28.0, 4.0);
		path.lineTo(28.0, 2.0);
		path.closePath();
		path.moveTo(38.0, 12.0);
		path.lineTo(36.0, 12.0);
		path.lineTo(36.0, 18.0);
		path.lineTo(38.0, 18.0);
		path.lineTo(38.0, 12.0);
		path.closePath();
		// The right and bottom dashes nearest the pointer stop at 25 instead of 28, and no
		// bottom-right corner piece is drawn, leaving room for the pointer.
		path.moveTo(38.0, 22.0);
		path.lineTo(36.0, 22.0);
		path.lineTo(36.0, 25.0);
		path.lineTo(38.0, 25.0);
		path.lineTo(38.0, 22.0);
		path.closePath();
		path.moveTo(18.0, 36.0);
		path.lineTo(12.0, 36.0);
		path.lineTo(12.0, 38.0);
		path.lineTo(18.0, 38.0);
		path.lineTo(18.0, 36.0);
		path.closePath();
		path.moveTo(25.0, 36.0);
		path.lineTo(22.0, 36.0);
		path.lineTo(22.0, 38.0);
		path.lineTo(25.0, 38.0);
		path.lineTo(25.0, 36.0);
		path.closePath();
		path.moveTo(4.0, 22.0);
		path.lineTo(2.0, 22.0);
		path.lineTo(2.0, 28.0);
		path.lineTo(4.0, 28.0);
		path.lineTo(4.0, 22.0);
		path.closePath();
		path.moveTo(4.0, 5.0);
		path.curveTo(4.0, 4.45, 4.45, 4.0, 5.0, 4.0);
		path.lineTo(8.0, 4.0);
		path.lineTo(8.0, 2.0);
		path.lineTo(5.0, 2.0);
		path.curveTo(3.35, 2.0, 2.0, 3.35, 2.0, 5.0);
		path.lineTo(2.0, 8.0);
		path.lineTo(4.0, 8.0);
		path.lineTo(4.0, 5.0);
		path.closePath();
		path.moveTo(4.0, 12.0);
		path.lineTo(2.0, 12.0);
		path.lineTo(2.0, 18.0);
		path.lineTo(4.0, 18.0);
		path.lineTo(4.0, 12.0);
		path.closePath();
		path.moveTo(8.0, 36.0);
		path.lineTo(5.0, 36.0);
		path.curveTo(4.45, 36.0, 4.0, 35.55, 4.0, 35.0);
		path.lineTo(4.0, 32.0);
		path.lineTo(2.0, 32.0);
		path.lineTo(2.0, 35.0);
		path.curveTo(2.0, 36.65, 3.35, 38.0, 5.0, 38.0);
		path.lineTo(8.0, 38.0);
		path.lineTo(8.0, 36.0);
		path.closePath();
		path.moveTo(38.0, 5.0);
		path.curveTo(38.0, 3.35, 36.65, 2.0, 35.0, 2.0);
		path.lineTo(32.0, 2.0);
		path.lineTo(32.0, 4.0);
		path.lineTo(35.0, 4.0);
		path.curveTo(35.55, 4.0, 36.0, 4.45, 36.0, 5.0);
		path.lineTo(36.0, 8.0);
		path.lineTo(38.0, 8.0);
		path.lineTo(38.0, 5.0);
		path.closePath();
		// Frame outline spans 11.5 to 28.5 by 12.5 to 27.5 with corner radius 3; the next subpath,
		// two units inside and wound the other way, cuts out its interior.
		path.moveTo(28.5, 24.5);
		path.lineTo(28.5, 15.5);
		path.curveTo(28.5, 13.85, 27.15, 12.5, 25.5, 12.5);
		path.lineTo(14.5, 12.5);
		path.curveTo(12.85, 12.5, 11.5, 13.85, 11.5, 15.5);
		path.lineTo(11.5, 24.5);
		path.curveTo(11.5, 26.15, 12.85, 27.5, 14.5, 27.5);
		path.lineTo(25.5, 27.5);
		path.curveTo(27.15, 27.5, 28.5, 26.15, 28.5, 24.5);
		path.closePath();
		path.moveTo(25.5, 14.5);
		path.curveTo(26.05, 14.5, 26.5, 14.95, 26.5, 15.5);
		path.lineTo(26.5, 24.5);
		path.curveTo(26.5, 25.05, 26.05, 25.5, 25.5, 25.5);
		path.lineTo(14.5, 25.5);
		path.curveTo(13.95, 25.5, 13.5, 25.05, 13.5, 24.5);
		path.lineTo(13.5, 15.5);
		path.curveTo(13.5, 14.95, 13.95, 14.5, 14.5, 14.5);
		path.lineTo(25.5, 14.5);
		path.closePath();

		g.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		g.setTransform(_transformStack.pop());  
	}  
}
