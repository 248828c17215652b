/*
 * Draws a table-like glyph: a solid frame with a header band and four rows of five cells cut out
 * as holes, plus five accent squares inside the second row. paintGlyph applies a 0.1 scale on top
 * of the caller's transform, fills the squares and then the frame, and restores the saved
 * transform at the end. Design coordinates run from 960 to 9280, so the glyph spans about 96 to
 * 928 units after scaling.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class GridIcon extends BaseIcon {
	/**
	 * Stores the requested size in the inherited size field; nothing in this class reads it.
	 */
	public GridIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean toolbarStyle) {
		// save settings
		LinkedList<AffineTransform> stackTransforms = new LinkedList<AffineTransform>();
		// Saving the incoming transform and restoring it after the last fill keeps the 0.1 scale
		// out of anything the caller paints afterwards.
		stackTransforms.push( g2d.getTransform() );

		// transform() multiplies onto the current transform rather than replacing it, so the
		// caller's placement still applies; for example a design x of 4480 lands at 448.
		g2d.transform(new AffineTransform(0.1f,0,0,0.1f,0,0));

		// SHAPE
		
		{	GeneralPath p = new GeneralPath();
		    // The squares span y 4480 to 5760, leaving 320 units above and below inside the open
		    // band of the second row, which runs from 4160 to 6080.
		    p.moveTo(1280f,4480f); 
		    p.lineTo(2560f,4480f); 
		    p.lineTo(2560f,5760f); 
		    p.lineTo(1280f,5760f); 
		    p.closePath(); 
		    p.moveTo(2880f,4480f); 
		    p.lineTo(4160f,4480f); 
		    p.lineTo(4160f,5760f); 
		    p.lineTo(2880f,5760f); 
		    p.closePath(); 
		    p.moveTo(4480f,4480f); 
		    p.lineTo(5760f,4480f); 
		    p.lineTo(5760f,5760f); 
		    p.lineTo(4480f,5760f); 
		    p.closePath(); 
		    p.moveTo(6080f,4480f); 
		    p.lineTo(7360f,4480f); 
		    p.lineTo(7360f,5760f); 
		    p.lineTo(6080f,5760f); 
		    p.closePath(); 
		    p.moveTo(7680f,4480f); 
		    p.lineTo(8960f,4480f); 
		    p.lineTo(8960f,5760f); 
		    p.lineTo(7680f,5760f); 
		    p.closePath(); 
		
		    // In monochrome mode the squares take the inherited color field; otherwise they use a
		    // fixed RGB value. toolbarStyle is not read in this method.
		    g2d.setPaint(isMonochrome() ? color : new Color(0xED9A56));
		    g2d.fill(p);
		}
		
		// SHAPE
		
		{	GeneralPath p = new GeneralPath();
		    // Outer frame boundary: a rectangle from 960 to 9280 with rounded top corners of
		    // radius 640 (for example from 960,1920 to 1600,1280).
		    p.moveTo(9280f,9280f); 
		    p.lineTo(960f,9280f); 
		    p.lineTo(960f,1920f); 
		    p.curveTo(960f,1567f,1247f,1280f,1600f,1280f); 
		    p.lineTo(8640f,1280f); 
		    p.curveTo(8993f,1280f,9280f,1568f,9280f,1920f); 
		    p.lineTo(9280f,9280f); 
		    p.closePath(); 
		    // This subpath runs opposite to the outer one, so the default non-zero winding rule
		    // turns it into a hole. The 320-wide bars, such as x 2560 to 2880, stay solid in the
		    // first and third rows, while the second row is open across its width. Reversing the
		    // point order would fill it in.
		    p.moveTo(1280f,2880f); 
		    p.lineTo(1280f,7360f); 
		    p.lineTo(2560f,7360f); 
		    p.lineTo(2560f,6080f); 
		    p.lineTo(2880f,6080f); 
		    p.lineTo(2880f,7360f); 
		    p.lineTo(4160f,7360f); 
		    p.lineTo(4160f,6080f); 
		    p.lineTo(4480f,6080f); 
		    p.lineTo(4480f,7360f); 
		    p.lineTo(5760f,7360f); 
		    p.lineTo(5760f,6080f); 
		    p.lineTo(6080f,6080f); 
		    p.lineTo(6080f,7360f); 
		    p.lineTo(7360f,7360f); 
		    p.lineTo(7360f,6080f); 
		    p.lineTo(7680f,6080f); 
		    p.lineTo(7680f,7360f); 
		    p.lineTo(8960f,7360f); 
		    p.lineTo(8960f,2880f); 
		    p.lineTo(7680f,2880f); 
		    p.lineTo(7680f,4160f); 
		    p.lineTo(7360f,4160f); 
		    p.lineTo(7360f,2880f); 
		    p.lineTo(6080f,2880f); 
		    p.lineTo(6080f,4160f); 
		    p.lineTo(5760f,4160f); 
		    p.lineTo(5760f,2880f); 
		    p.lineTo(4480f,2880f); 
		    p.lineTo(4480f,4160f); 
		    p.lineTo(4160f,4160f); 
		    p.lineTo(4160f,2880f); 
		    p.lineTo(2880f,2880f); 
		    p.lineTo(2880f,4160f); 
		    p.lineTo(2560f,4160f); 
		    p.lineTo(2560f,2880f); 
		    p.closePath(); 
		    // Each bottom-row cell is a separate hole, traced in the same reversed direction.
		    p.moveTo(1280f,7680f); 
		    p.lineTo(1280f,8960f); 
		    p.lineTo(2560f,8960f); 
		    p.lineTo(2560f,7680f); 
		    p.closePath(); 
		    p.moveTo(2880f,7680f); 
		    p.lineTo(2880f,8960f); 
		    p.lineTo(4160f,8960f); 
		    p.lineTo(4160f,7680f); 
		    p.closePath(); 
		    p.moveTo(4480f,7680f); 
		    p.lineTo(4480f,8960f); 
		    p.lineTo(5760f,8960f); 
		    p.lineTo(5760f,7680f); 
		    p.closePath(); 
		    p.moveTo(6080f,7680f); 
		    p.lineTo(6080f,8960f); 
		    p.lineTo(7360f,8960f); 
		    p.lineTo(7360f,7680f); 
		    p.closePath(); 
		    p.moveTo(7680f,7680f); 
		    p.lineTo(7680f,8960f); 
		    p.lineTo(8960f,8960f); 
		    p.lineTo(8960f,7680f); 
		    p.closePath(); 
		
		    g2d.setPaint(baseIconColor);
		    g2d.fill(p);
		}
		
		// Return to session state
		// restore settings
		g2d.setTransform(stackTransforms.pop());
	}
}
