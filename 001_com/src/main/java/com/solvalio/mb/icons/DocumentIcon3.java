/*
 * Paints a document icon: a rounded frame open on its right side, a T-shaped mark of three strokes
 * inside, and an arrow leaving through the gap. The first four paths use baseIconColor and the
 * arrow uses color, each replaced by disabledIconColor when bEnabled is false. The incoming
 * transform is saved and restored around the scaled drawing.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon3 extends BaseIcon {
	
	public DocumentIcon3(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> llTr = new LinkedList<AffineTransform>();
		llTr.push(g2d.getTransform());

		// Scale 51.2 maps the x range 0.66 to 18.56 to about 34 to 950, and the 1.3125 stroke
		// width becomes 67.2.
		g2d.transform(new AffineTransform(51.2f, 0.0f, 0.0f, 51.2f, 0.0f, 0.0f));
		
		GeneralPath gp = new GeneralPath();
		gp.moveTo(7.73523, 5.80026);
		gp.lineTo(7.73523, 14.2003);
		
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2d.draw(gp);

		gp = new GeneralPath();
		gp.moveTo(5.77173, 14.1999);
		gp.lineTo(9.69348, 14.1999);
		g2d.draw(gp);
		
		gp = new GeneralPath();
		gp.moveTo(11.6517, 7.20201);
		gp.lineTo(11.6517, 6.85026);
		gp.curveTo(11.6517, 6.27276, 11.1792, 5.80026, 10.6017, 5.80026);
		gp.lineTo(4.86348, 5.80026);
		gp.curveTo(4.28598, 5.80026, 3.81348, 6.27276, 3.81348, 6.85026);
		gp.lineTo(3.81348, 7.20201);
		g2d.draw(gp);
		
		gp = new GeneralPath();
		// The frame stops at y 4.75 and resumes at y 15.25 on its right edge; the arrow's shaft at
		// y 10 passes through that gap.
		gp.moveTo(17.4635, 15.25);
		gp.lineTo(17.4635, 17.413);
		gp.curveTo(17.4635, 17.959, 17.0225, 18.4, 16.4765, 18.4);
		gp.lineTo(1.65048, 18.4);
		gp.curveTo(1.10448, 18.4, 0.663483, 17.959, 0.663483, 17.413);
		gp.lineTo(0.663483, 2.587);
		gp.curveTo(0.663483, 2.041, 1.10448, 1.6, 1.65048, 1.6);
		gp.lineTo(16.4765, 1.6);
		gp.curveTo(17.0225, 1.6, 17.4635, 2.041, 17.4635, 2.587);
		gp.lineTo(17.4635, 4.75);
		g2d.draw(gp);
		
		gp = new GeneralPath();
		// The chevron tip, at about x 18.51, is rounded by a curve instead of a corner. The shaft
		// starts again with moveTo, so it is a separate subpath.
		gp.moveTo(15.5787, 6.85);
		gp.lineTo(18.3560, 9.62725);
		gp.curveTo(18.5607, 9.832, 18.5607, 10.1627, 18.3560, 10.3675);
		gp.lineTo(15.5787, 13.1447);
		gp.moveTo(18.5135, 10.0);
		gp.lineTo(11.6885, 10.0);
		
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.setStroke(new BasicStroke(1.3125f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.000f));
		g2d.draw(gp);
		
		g2d.setTransform(llTr.pop());
	}
}
