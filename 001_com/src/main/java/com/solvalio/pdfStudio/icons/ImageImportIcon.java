/*
 * Paints two outlined rounded squares, one top-left and one bottom-right, joined by two bent
 * accent-coloured arrows. The grid is 40 units, scaled by 25.6 to 1024. paintGlyph saves the
 * transform and fills both squares in the base colour. It then fills the arrow rising from beside
 * the lower square and the arrow descending from beside the upper one, and restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ImageImportIcon extends BaseIcon {
	
	public ImageImportIcon(int ssize)	{
		size = ssize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
        
		stack.push(g2d.getTransform());
		
		//first transformation
		g2d.transform(new AffineTransform(25.6f,0.0f,0.0f,25.6f,0.0f,0.0f));
		
		// The bottom-right square spans 22 to 38 with radius 3. The next subpath, traced the other
		// way at 24 to 36, becomes a hole under the non-zero rule and leaves a 2-unit frame. The
		// top-left square repeats this at 2 to 18 and 4 to 16.
		GeneralPath p = new GeneralPath();
		p.moveTo(35.0,38.0);
		p.lineTo(25.0,38.0);
		p.curveTo(23.35,38.0,22.0,36.65,22.0,35.0);
		p.lineTo(22.0,25.0);
		p.curveTo(22.0,23.35,23.35,22.0,25.0,22.0);
		p.lineTo(35.0,22.0);
		p.curveTo(36.65,22.0,38.0,23.35,38.0,25.0);
		p.lineTo(38.0,35.0);
		p.curveTo(38.0,36.65,36.65,38.0,35.0,38.0);
		p.closePath();
		p.moveTo(25.0,24.0);
		p.curveTo(24.45f,24.0f,24.0f,24.45f,24.0f,25.0f);
		p.lineTo(24.0,35.0);
		p.curveTo(24.0f,35.55f,24.45f,36.0f,25.0f,36.0f);
		p.lineTo(35.0,36.0);
		p.curveTo(35.55f,36.0f,36.0f,35.55f,36.0f,35.0f);
		p.lineTo(36.0,25.0);
		p.curveTo(36.0f,24.45f,35.55f,24.0f,35.0f,24.0f);
		p.lineTo(25.0,24.0);
		p.closePath();
		p.moveTo(15.0,18.0);
		p.lineTo(5.0,18.0);
		p.curveTo(3.35,18.0,2.0,16.65,2.0,15.0);
		p.lineTo(2.0,5.0);
		p.curveTo(2.0,3.35,3.35,2.0,5.0,2.0);
		p.lineTo(15.0,2.0);
		p.curveTo(16.65,2.0,18.0,3.35,18.0,5.0);
		p.lineTo(18.0,15.0);
		p.curveTo(18.0,16.65,16.65,18.0,15.0,18.0);
		p.closePath();
		p.moveTo(5.0,4.0);
		p.curveTo(4.45f,4.0f,4.0f,4.45f,4.0f,5.0f);
		p.lineTo(4.0,15.0);
		p.curveTo(4.0f,15.55f,4.45f,16.0f,5.0f,16.0f);
		p.lineTo(15.0,16.0);
		p.curveTo(15.55f,16.0f,16.0f,15.55f,16.0f,15.0f);
		p.lineTo(16.0,5.0);
		p.curveTo(16.0f,4.45f,15.55f,4.0f,15.0f,4.0f);
		p.lineTo(5.0,4.0);
		p.closePath();
        g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
        g2d.fill(p);

		// Draw the up arrow
		p = new GeneralPath();
		// The up arrow is a 2-unit stroke leftward from x 17 along y 36 to 38, then upward at x
		// 5.85 to 7.85. Its head has wings out to x 2.14 and 11.56 and a tip near (6.85, 25).
		p.moveTo(17.0,36.0);
		p.lineTo(17.0,38.0);
		p.lineTo(6.85,38.0);
		p.curveTo(6.2999997f,38.0f,5.85f,37.55f,5.85f,37.0f);
		p.lineTo(5.85,28.41);
		p.lineTo(3.56,30.71);
		p.lineTo(2.1399999,29.289999);
		p.lineTo(6.14,25.289999);
		p.curveTo(6.5299997f,24.9f,7.17f,24.9f,7.56f,25.289999f);
		p.lineTo(11.559999,29.289999);
		p.lineTo(10.139999,30.71);
		p.lineTo(7.8499994,28.41);
		p.lineTo(7.8499994,36.0);
		p.lineTo(17.0,36.0);
		p.closePath();

		// The down arrow below is filled without a new setPaint, so it reuses the accent or
		// disabled paint chosen here.
		g2d.setPaint(enabled ? color : disabledIconColor);
        g2d.fill(p);

		// Draw the down arrow
		p = new GeneralPath();
		// The down arrow mirrors the up one: a stroke rightward from x 23 along y 2 to 4, then
		// down at x 32.15 to 34.15 to a head tipped near (33.15, 15).
		p.moveTo(37.86,10.71);
		p.lineTo(33.86,14.71);
		p.curveTo(33.66f,14.9f,33.41f,15.0f,33.15f,15.0f);
		p.curveTo(32.890003f,15.0f,32.640003f,14.9f,32.440002f,14.71f);
		p.lineTo(28.440002,10.71);
		p.lineTo(29.860003,9.29);
		p.lineTo(32.15,11.59);
		p.lineTo(32.15,4.0);
		p.lineTo(23.000002,4.0);
		p.lineTo(23.000002,2.0);
		p.lineTo(33.15,2.0);
		p.curveTo(33.7f,2.0f,34.15f,2.45f,34.15f,3.0f);
		p.lineTo(34.15,11.59);
		p.lineTo(36.440002,9.29);
		p.lineTo(37.86,10.71);
		p.closePath();
		g2d.fill(p);

        // Puts back the transform pushed on entry, undoing the 25.6 scale.
        g2d.setTransform(stack.pop());
	}	
}
