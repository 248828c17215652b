/*
 * Paints a magnifying-glass glyph with a plus inside the lens, a minus, or neither, by scaling
 * fixed path coordinates onto the supplied Graphics2D. The three-state zoomMode chooses both the
 * inner mark and the getCacheKey suffix, so each variant reports its own key. Everything is filled
 * in baseIconColor, or disabledIconColor when inactive, and the caller's transform is restored at
 * the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.CursorIcons;

public class ZoomIcon extends SizedIcon {

/**
 * TRUE selects the plus, FALSE selects the minus, and null leaves the lens empty.
 */
private Boolean zoomMode = null;
	
	public ZoomIcon(int iSize, Boolean zoomMode) {
		// The stored size is whatever CursorIcons.getIconPadding returns for iSize, not iSize
		// itself.
		size = CursorIcons.getIconPadding(iSize);
		this.zoomMode = zoomMode;
	}
	
	@Override
	public String getCacheKey() {
		// The comparison is by reference. Autoboxed true and false are the Boolean.TRUE and
		// Boolean.FALSE instances, so they match here, and null gives an empty suffix.
		return super.getCacheKey() + (zoomMode == Boolean.TRUE ? "In" : zoomMode == Boolean.FALSE ? "Out" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());
		
		AffineTransform factor = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2.transform(factor);
	 
		GeneralPath gp = new GeneralPath();
		 // This traces the outer edge of a ring of radius about 15.5 around (18.11, 18.11), joined
		 // to a handle that reaches (38, 38). The second subpath is the inner edge, 2 units in.
		 gp.moveTo(29.75, 28.34);
		 gp.curveTo(32.15, 25.61, 33.61, 22.03, 33.61, 18.11);
		 gp.curveTo(33.61, 9.570001, 26.66, 2.6100006, 18.11, 2.6100006);
		 gp.curveTo(9.560001, 2.6100006, 2.61, 9.57, 2.61, 18.11);
		 gp.curveTo(2.61, 26.650002, 9.57, 33.61, 18.11, 33.61);
		 gp.curveTo(22.03, 33.61, 25.61, 32.16, 28.34, 29.75);
		 gp.lineTo(36.59, 38.0);
		 gp.lineTo(38.0, 36.59);
		 gp.lineTo(29.75, 28.34);
		 gp.closePath();
		 gp.moveTo(18.11, 31.61);
		 gp.curveTo(10.67, 31.61, 4.6100006, 25.560001, 4.6100006, 18.11);
		 gp.curveTo(4.6100006, 10.66, 10.67, 4.6100006, 18.11, 4.6100006);
		 gp.curveTo(25.550001, 4.6100006, 31.61, 10.67, 31.61, 18.11);
		 gp.curveTo(31.61, 25.550001, 25.560001, 31.61, 18.11, 31.61);
		 gp.closePath();
		 
		g2.setPaint(active ? baseIconColor : disabledIconColor);

		g2.fill(gp);
		
		// There is no setPaint here: the plus or minus reuses the paint set for the lens, so it
		// follows the same active or disabled colour.
		if (zoomMode == Boolean.TRUE) {
			gp = new GeneralPath();
			 gp.moveTo(25.61, 18.11);
			 gp.curveTo(25.61, 18.67, 25.17, 19.11, 24.61, 19.11);
			 gp.lineTo(19.11, 19.11);
			 gp.lineTo(19.11, 24.61);
			 gp.curveTo(19.11, 25.17, 18.67, 25.61, 18.11, 25.61);
			 gp.curveTo(17.550001, 25.61, 17.11, 25.17, 17.11, 24.61);
			 gp.lineTo(17.11, 19.11);
			 gp.lineTo(11.610001, 19.11);
			 gp.curveTo(11.06, 19.11, 10.610001, 18.67, 10.610001, 18.11);
			 gp.curveTo(10.610001, 17.550001, 11.06, 17.11, 11.610001, 17.11);
			 gp.lineTo(17.11, 17.11);
			 gp.lineTo(17.11, 11.610001);
			 gp.curveTo(17.11, 11.06, 17.560001, 10.610001, 18.11, 10.610001);
			 gp.curveTo(18.66, 10.610001, 19.11, 11.06, 19.11, 11.610001);
			 gp.lineTo(19.11, 17.11);
			 gp.lineTo(24.61, 17.11);
			 gp.curveTo(25.17, 17.11, 25.61, 17.560001, 25.61, 18.11);
			 gp.closePath();		 
			 
			g2.fill(gp);
		} else if (zoomMode == Boolean.FALSE) {
			gp = new GeneralPath();
			 gp.moveTo(24.61, 19.11);
			 gp.lineTo(11.610001, 19.11);
			 gp.curveTo(11.06, 19.11, 10.610001, 18.66, 10.610001, 18.11);
			 gp.curveTo(10.610001, 17.560001, 11.06, 17.11, 11.610001, 17.11);
			 gp.lineTo(24.61, 17.11);
			 gp.curveTo(25.16, 17.11, 25.61, 17.560001, 25.61, 18.11);
			 gp.curveTo(25.61, 18.66, 25.16, 19.11, 24.61, 19.11);
			 gp.closePath();
			 
			g2.fill(gp);		 
		}

		g2.setTransform(transformStack.pop());
	}

}
