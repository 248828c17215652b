/*
 * Paints a secure-document glyph in one of two layouts fixed at construction: an open page
 * outline, a right-pointing arrow entering through a gap in its left edge, and a filled W-shaped
 * mark. The large layout also draws a padlock over the page's lower-right corner. paintGlyph
 * dispatches on the layout flag. Each drawing method saves the caller's transform on a one-element
 * stack, scales its own design coordinates, paints with colors from inherited getters, and then
 * pops the transform back.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SecureDocumentIcon extends BaseIcon {
	
	/**
	 * Written only by the constructor. True selects drawLarge (scale 34, with padlock) and false
	 * selects drawSmall (scale 49, no padlock).
	 */
	private boolean large = false;
	
	/**
	 * nSize goes to the inherited size field, and bLarge fixes the layout for the life of the
	 * icon.
	 */
	public SecureDocumentIcon(int nSize, boolean bLarge) {
		size = nSize;
		large = bLarge;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		if (large) {
			drawLarge(g2d);
		} else {
			drawSmall(g2d);
		}
	}
		
	private void drawSmall(Graphics2D g2d) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g2d.getTransform());
		// scale the glyph's design coordinates to the icon
		AffineTransform tx = new AffineTransform(49.0F, 0.0F, 0.0F, 49.0F, 0.0F, 0.0F);
		g2d.transform(tx);
		
		GeneralPath gp0 = new GeneralPath();
		// The outline starts and ends on the left edge, at y 7.35 and 16.5. Because it is drawn as
		// an open path, it leaves a gap there where the arrow at y 11.925 enters.
		gp0.moveTo(6.27539, 7.35106);
		gp0.lineTo(6.27539, 5.69993);
		gp0.curveTo(6.27539, 5.20493, 6.66773, 4.79993, 7.14727, 4.79993);
		gp0.lineTo(19.3535, 4.79993);
		gp0.curveTo(19.833, 4.79993, 20.2254, 5.20493, 20.2254, 5.69993);
		gp0.lineTo(20.2254, 18.2999);
		gp0.curveTo(20.2254, 18.7949, 19.833, 19.1999,
				19.3535, 19.1999);
		gp0.lineTo(7.14727, 19.1999);
		gp0.curveTo(6.66773, 19.1999, 6.27523, 18.9618, 6.27539, 18.2999);
		gp0.lineTo(6.27539, 16.5);
		g2d.setPaint(getOutlineColor());
		// Round caps finish the two free ends of the open outline at the gap.
		g2d.setStroke(new BasicStroke(1.5F, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER, 10.0F));
		g2d.draw(gp0);
		
		GeneralPath gp1 = new GeneralPath();
		// Three subpaths share the point (7.85938, 11.925). Two diagonals, each spanning 1.8 units
		// vertically, form the head, and the third is the shaft back to x=3.5, so the arrow points
		// right, into the page.
		gp1.moveTo(6.11562, 10.125);
		gp1.lineTo(7.85938, 11.925);
		gp1.moveTo(7.85938, 11.925);
		gp1.lineTo(6.11562, 13.725);
		gp1.moveTo(7.85938, 11.925);
		gp1.lineTo(3.5, 11.925);
		// With JOIN_ROUND the miter limit of 4 has no effect. Because each line is its own
		// subpath, the head lines meet only through their round caps.
		g2d.setStroke(new BasicStroke(1.5F, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 4F));	
		g2d.draw(gp1);
		
		GeneralPath gp2 = new GeneralPath();
		// A closed W outline, 9.47 wide (x 8.89–18.36) and 7.05 tall (y 8.20–15.25), filled rather
		// than stroked.
		gp2.moveTo(10.7295, 15.25);
		gp2.lineTo(8.88867, 8.2041);
		gp2.lineTo(10.7393, 8.2041);
		gp2.lineTo(11.6963, 12.8623);
		gp2.lineTo(11.7305, 12.8623);
		gp2.lineTo(12.873, 8.2041);
		gp2.lineTo(14.377, 8.2041);
		gp2.lineTo(15.5195, 12.8623);
		gp2.lineTo(15.5537, 12.8623);
		gp2.lineTo(16.5107, 8.2041);
		gp2.lineTo(18.3613, 8.2041);
		gp2.lineTo(16.5205, 15.25);
		gp2.lineTo(14.7578, 15.25);
		gp2.lineTo(13.6396, 11.0215);
		gp2.lineTo(13.6055, 11.0215);
		gp2.lineTo(12.4922, 15.25);
		gp2.lineTo(10.7295, 15.25);
		gp2.closePath();
		g2d.setPaint(getWordAccentColor());
		g2d.fill(gp2);

		// Only the transform is restored; the paint and stroke set above remain on g2d.
		g2d.setTransform(lst.pop());
	}
	
	private void drawLarge(Graphics2D g2d) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g2d.getTransform());
		// scale the glyph's design coordinates to the icon
		AffineTransform tx = new AffineTransform(34.0F, 0.0F, 0.0F, 34.0F, 0.0F, 0.0F);
		g2d.transform(tx);
		
		GeneralPath gp0 = new GeneralPath();
		// The same open-outline form as the small layout, with its gap on the left edge between y
		// 9.80 and 22.0, around the arrow at y 15.9.
		gp0.moveTo(8.7002, 9.80142);
		gp0.lineTo(8.7002, 7.5999);
		gp0.curveTo(8.7002, 6.9399, 9.22332, 6.3999, 9.8627, 6.3999);
		gp0.lineTo(26.1377, 6.3999);
		gp0.curveTo(26.7771, 6.3999, 27.3002, 6.9399, 27.3002, 7.5999);
		gp0.lineTo(27.3002, 24.3999);
		gp0.curveTo(27.3002, 25.0599, 26.7771, 25.5999,
                26.1377, 25.5999);
		gp0.lineTo(9.8627, 25.5999);
		gp0.curveTo(9.22332, 25.5999, 8.69998, 25.2824, 8.7002, 24.3999);
		gp0.lineTo(8.7002, 22.0);
		g2d.setPaint(getOutlineColor());
		// The 1.25 stroke becomes 42.5 units after scaling, thinner than the 1.5-unit (51-unit)
		// arrow stroke.
		g2d.setStroke(new BasicStroke(1.25F, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER, 10.0F));
		g2d.draw(gp0);
				
		GeneralPath gp1 = new GeneralPath();
		gp1.moveTo(8.4875, 13.5);
		gp1.lineTo(10.8125, 15.9);
		gp1.moveTo(10.8125, 15.9);
		gp1.lineTo(8.4875, 18.3);
		gp1.moveTo(10.8125, 15.9);
		gp1.lineTo(5.0, 15.9);
		g2d.setStroke(new BasicStroke(1.5F, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 4F));			
		g2d.draw(gp1);
		
		GeneralPath gp2 = new GeneralPath();
		// The W of drawSmall moved by +5.375 in x and +4.75 in y; for example, 8.88867 becomes
		// 14.26367 and 8.2041 becomes 12.9541.
		gp2.moveTo(16.1045, 20.0);
		gp2.lineTo(14.2637, 12.9541);
		gp2.lineTo(16.1143, 12.9541);
		gp2.lineTo(17.0713, 17.6123);
		gp2.lineTo(17.1055, 17.6123);
		gp2.lineTo(18.248, 12.9541);
		gp2.lineTo(19.752, 12.9541);
		gp2.lineTo(20.8945, 17.6123);
		gp2.lineTo(20.9287, 17.6123);
		gp2.lineTo(21.8857, 12.9541);
		gp2.lineTo(23.7363, 12.9541);
		gp2.lineTo(21.8955, 20.0);
		gp2.lineTo(20.1328, 20.0);
		gp2.lineTo(19.0146, 15.7715);
		gp2.lineTo(18.9805, 15.7715);
		gp2.lineTo(17.8672, 20.0);
		gp2.lineTo(16.1045, 20.0);
		gp2.closePath();
		g2d.setPaint(getWordAccentColor());
		g2d.fill(gp2);
				
		// lock: filled body, then its outline, then the outline again with the keyhole
		GeneralPath gp3 = new GeneralPath();
		// There are two subpaths. The outer body with shackle is traced clockwise on screen, and
		// the shackle opening (x 23.40–26.60, y 21.30–23.80) is traced the other way, so the
		// default non-zero winding rule leaves the opening unfilled.
		gp3.moveTo(25.0, 18.9);
		gp3.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		gp3.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
		gp3.lineTo(29.0, 23.8688);
		gp3.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		gp3.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		gp3.lineTo(30.3994, 29.1998);
		gp3.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		gp3.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		gp3.lineTo(21.5, 31.1002);
		gp3.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		gp3.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		gp3.lineTo(19.5996, 25.6998);
		gp3.lineTo(19.6094, 25.5123);
		gp3.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		gp3.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
		gp3.lineTo(21.0, 22.9);
		gp3.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		gp3.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
		gp3.closePath();
		gp3.moveTo(25.0, 21.3004);
		gp3.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		gp3.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		gp3.lineTo(23.3994, 23.8004);
		gp3.lineTo(26.5996, 23.8004);
		gp3.lineTo(26.5996, 22.9);
		gp3.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		gp3.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
		gp3.closePath();
        // The lock spans x 19.60–30.40 and y 18.9–31.10. It is painted after the page outline so
        // that it covers the page's lower-right corner at (27.30, 25.60).
        g2d.setPaint(getLockFillColor());
        g2d.fill(gp3);
		
        GeneralPath gp4 = new GeneralPath();
        gp4.moveTo(25.0, 18.9);
        gp4.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
        gp4.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
        gp4.lineTo(29.0, 23.8688);
        gp4.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
        gp4.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
        gp4.lineTo(30.3994, 29.1998);
        gp4.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
        gp4.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
        gp4.lineTo(21.5, 31.1002);
        gp4.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
        gp4.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
        gp4.lineTo(19.5996, 25.6998);
        gp4.lineTo(19.6094, 25.5123);
        gp4.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
        gp4.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
        gp4.lineTo(21.0, 22.9);
        gp4.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
        gp4.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
        gp4.closePath();
        gp4.moveTo(25.0, 21.3004);
        gp4.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
        gp4.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
        gp4.lineTo(23.3994, 23.8004);
        gp4.lineTo(26.5996, 23.8004);
        gp4.lineTo(26.5996, 22.9);
        gp4.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
        gp4.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
        gp4.closePath();
        // The paint is still the lock fill color here, so this 1-unit stroke spreads that color
        // half a unit beyond the filled shape. This stroke also stays in effect for gp5.
        g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 4F));			
		g2d.draw(gp4);
		
		GeneralPath gp5 = new GeneralPath();
		gp5.moveTo(25.0, 18.9);
        gp5.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
        gp5.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
        gp5.lineTo(29.0, 23.8688);
        gp5.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
        gp5.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
        gp5.lineTo(30.3994, 29.1998);
        gp5.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
        gp5.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
        gp5.lineTo(21.5, 31.1002);
        gp5.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
        gp5.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
        gp5.lineTo(19.5996, 25.6998);
        gp5.lineTo(19.6094, 25.5123);
        gp5.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
        gp5.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
        gp5.lineTo(21.0, 22.9);
        gp5.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
        gp5.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
        gp5.closePath();
        gp5.moveTo(25.0, 21.3004);
        gp5.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
        gp5.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
        gp5.lineTo(23.3994, 23.8004);
        gp5.lineTo(26.5996, 23.8004);
        gp5.lineTo(26.5996, 22.9);
        gp5.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
        gp5.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
        gp5.closePath();
        // Same path and stroke as gp4, now in the lock background color and painted last, so this
        // color is what shows along the lock's edges.
        g2d.setPaint(getLockBackgroundColor());
        g2d.draw(gp5);
        
        // The ellipse is centered on the lock's axis at x = 23.25 + 3.5/2 = 25. Its span from y
        // 21.5 to about 23.83 lines up with the shackle opening.
        g2d.fill(new Ellipse2D.Double(23.25, 21.500030517578125, 3.5, 2.3333399295806885));
                                                
		// Undoes the scale of 34; as in drawSmall, the paint and stroke set above are left on g2d.
		g2d.setTransform(lst.pop());
	}

}
