/*
 * Draws an open frame holding a small circle and a sloped line, with a plus sign at its open
 * top-right corner and a padlock at its lower right, on a context scaled by 32. The plus and frame
 * are stroked in getOutlineColor. The padlock is filled with getLockFillColor, and its identical
 * outline is then stroked twice, first in that color and then in getLockBackgroundColor. An
 * ellipse in the background color is laid over the shackle opening. Only the transform is restored
 * at the end, so the stroke and paint set here stay on g2d.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Represent an "image with plus sign and lock" icon
 */
public class PhotoLockIcon extends BaseIcon{

	/**
	 * Create a photo lock icon.
	 */
	public PhotoLockIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bSelected) {
		// The caller's transform is kept in a local and restored in the last line.
		AffineTransform oOldTransform = g2d.getTransform();
		// The padlock's bottom edge at y=31.1002 lands near 995 units, and each 1.5 stroke width
		// becomes 48.
		g2d.scale(32, 32);
		
		GeneralPath gpShape_0_0_ = new GeneralPath();
		// Two open segments cross at (21.26,10.51), vertical from 6.5 to 14.52 and horizontal from
		// 17.25 to 25.27. They are never closed, so they appear only because they are stroked.
		gpShape_0_0_.moveTo(21.2609, 6.5);
		gpShape_0_0_.lineTo(21.2609, 14.5176);

		gpShape_0_0_.moveTo(25.2695, 10.5088);
		gpShape_0_0_.lineTo(17.2522, 10.5088);

		// The next path sets no paint, so it is drawn in this same outline color.
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));
		g2d.draw(gpShape_0_0_);

		GeneralPath gpShape_0_1_ = new GeneralPath();
		// The frame's edge stops at (24.16,17.38) on the right and at (14.39,7.61) on top. This
		// leaves the top-right corner open where the plus sits.
		gpShape_0_1_.moveTo(24.1579, 17.3811);
		gpShape_0_1_.lineTo(24.1579, 24.8547);
		gpShape_0_1_.curveTo(24.1579, 25.4846, 23.6425, 26, 23.0125, 26);
		gpShape_0_1_.lineTo(6.91487, 26);
		gpShape_0_1_.curveTo(6.28493, 26, 5.76953, 25.4846, 5.76953, 24.8547);
		gpShape_0_1_.lineTo(5.76953, 8.75645);
		gpShape_0_1_.curveTo(5.76953, 8.1265, 6.28493, 7.61108, 6.91487, 7.61108);
		gpShape_0_1_.lineTo(14.3882, 7.61108);

		// After the sloped line, a closed circle of radius about 2 is centered at (10.67,12.51).
		gpShape_0_1_.moveTo(24.1235, 22.0771);
		gpShape_0_1_.lineTo(18.6832, 17.0318);
		gpShape_0_1_.curveTo(18.2136, 16.5965, 17.4691, 16.6309, 17.0453, 17.112);
		gpShape_0_1_.lineTo(9.23417, 25.9657);

		gpShape_0_1_.moveTo(10.6658, 10.5089);
		gpShape_0_1_.curveTo(9.56059, 10.5089, 8.6615, 11.408, 8.6615, 12.5133);
		gpShape_0_1_.curveTo(8.6615, 13.6186, 9.56059, 14.5177, 10.6658, 14.5177);
		gpShape_0_1_.curveTo(11.7711, 14.5177, 12.6702, 13.6186, 12.6702, 12.5133);
		gpShape_0_1_.curveTo(12.6702, 11.408, 11.7711, 10.5089, 10.6658, 10.5089);
		gpShape_0_1_.closePath();

		// Compared with the plus's stroke, only the join and miter limit change; width and round
		// caps stay the same.
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2d.draw(gpShape_0_1_);

		GeneralPath gpShape_0_2_ = new GeneralPath();
		// The shackle-opening subpath starting at (25.0005,21.3004) runs opposite to the outer
		// outline, so the non-zero fill leaves that opening empty.
		gpShape_0_2_.moveTo(25.0005, 18.9);
		gpShape_0_2_.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		gpShape_0_2_.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		gpShape_0_2_.lineTo(29.0005, 23.8688);
		gpShape_0_2_.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		gpShape_0_2_.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		gpShape_0_2_.lineTo(30.3999, 29.1998);
		gpShape_0_2_.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		gpShape_0_2_.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		gpShape_0_2_.lineTo(21.5005, 31.1002);
		gpShape_0_2_.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		gpShape_0_2_.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		gpShape_0_2_.lineTo(19.6001, 25.6998);
		gpShape_0_2_.lineTo(19.6099, 25.5123);
		gpShape_0_2_.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		gpShape_0_2_.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		gpShape_0_2_.lineTo(21.0005, 22.9);
		gpShape_0_2_.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		gpShape_0_2_.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		gpShape_0_2_.closePath();
		gpShape_0_2_.moveTo(25.0005, 21.3004);
		gpShape_0_2_.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		gpShape_0_2_.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		gpShape_0_2_.lineTo(23.3999, 23.8004);
		gpShape_0_2_.lineTo(26.6001, 23.8004);
		gpShape_0_2_.lineTo(26.6001, 22.9);
		gpShape_0_2_.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		gpShape_0_2_.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		gpShape_0_2_.closePath();
		
		g2d.setPaint(getLockFillColor());
		g2d.fill(gpShape_0_2_);

		// This path has the same coordinates as the filled padlock. It is drawn while the paint is
		// still the lock fill color.
		GeneralPath gpShape_0_3_ = new GeneralPath();
		gpShape_0_3_.moveTo(25.0005, 18.9);
		gpShape_0_3_.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		gpShape_0_3_.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		gpShape_0_3_.lineTo(29.0005, 23.8688);
		gpShape_0_3_.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		gpShape_0_3_.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		gpShape_0_3_.lineTo(30.3999, 29.1998);
		gpShape_0_3_.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		gpShape_0_3_.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		gpShape_0_3_.lineTo(21.5005, 31.1002);
		gpShape_0_3_.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		gpShape_0_3_.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		gpShape_0_3_.lineTo(19.6001, 25.6998);
		gpShape_0_3_.lineTo(19.6099, 25.5123);
		gpShape_0_3_.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		gpShape_0_3_.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		gpShape_0_3_.lineTo(21.0005, 22.9);
		gpShape_0_3_.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		gpShape_0_3_.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		gpShape_0_3_.closePath();
		gpShape_0_3_.moveTo(25.0005, 21.3004);
		gpShape_0_3_.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		gpShape_0_3_.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		gpShape_0_3_.lineTo(23.3999, 23.8004);
		gpShape_0_3_.lineTo(26.6001, 23.8004);
		gpShape_0_3_.lineTo(26.6001, 22.9);
		gpShape_0_3_.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		gpShape_0_3_.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		gpShape_0_3_.closePath();

		// A 1-unit stroke straddles the edge, reaching half a unit (16 after scaling) to each side
		// and narrowing the 3.2 by 2.5 shackle opening.
		g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g2d.draw(gpShape_0_3_);

		// This third copy of the padlock outline is drawn with the 1-unit stroke still set.
		// Because it is drawn last, its background color covers the stroke of the copy above.
		GeneralPath gpShape_0_4_ = new GeneralPath();
		gpShape_0_4_.moveTo(25.0005, 18.9);
		gpShape_0_4_.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		gpShape_0_4_.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		gpShape_0_4_.lineTo(29.0005, 23.8688);
		gpShape_0_4_.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		gpShape_0_4_.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		gpShape_0_4_.lineTo(30.3999, 29.1998);
		gpShape_0_4_.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		gpShape_0_4_.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		gpShape_0_4_.lineTo(21.5005, 31.1002);
		gpShape_0_4_.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		gpShape_0_4_.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		gpShape_0_4_.lineTo(19.6001, 25.6998);
		gpShape_0_4_.lineTo(19.6099, 25.5123);
		gpShape_0_4_.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		gpShape_0_4_.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		gpShape_0_4_.lineTo(21.0005, 22.9);
		gpShape_0_4_.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		gpShape_0_4_.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		gpShape_0_4_.closePath();
		gpShape_0_4_.moveTo(25.0005, 21.3004);
		gpShape_0_4_.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		gpShape_0_4_.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		gpShape_0_4_.lineTo(23.3999, 23.8004);
		gpShape_0_4_.lineTo(26.6001, 23.8004);
		gpShape_0_4_.lineTo(26.6001, 22.9);
		gpShape_0_4_.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		gpShape_0_4_.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		gpShape_0_4_.closePath();

		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(gpShape_0_4_);

        Ellipse2D oShape_0_5_ = new Ellipse2D.Double();
        // The ellipse's box, x 23.25..26.75 and y 21.5..23.83, sits over the shackle opening at x
        // 23.4..26.6 and y 21.3..23.8.
        oShape_0_5_.setFrame(23.25, 21.500030517578125, 3.5, 2.3333399295806885);
        
        // The ellipse is filled in the background color still set from the previous draw.
        g2d.fill(oShape_0_5_);

		// Puts back only the transform; the 1-unit stroke and the background paint remain as last
		// set.
		g2d.setTransform(oOldTransform);
	}
}
