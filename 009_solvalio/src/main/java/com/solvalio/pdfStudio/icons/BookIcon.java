/*
 * Draws an open-book icon as a single filled vector path, scaled to a tenth of its coordinates and
 * coloured by the enabled flag. The painting method saves the graphics transform first and
 * restores it at the end, so the scaling does not carry over to later drawing on the same context.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.jb.icons.IconBase;

public class BookIcon extends IconBase {

	/**
	 * Stores the size in the inherited field.
	 */
	public BookIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintIcon(Graphics2D g, boolean enabled) {
		// The saved transform is kept on a stack so the pop at the end can put it back after the
		// scaling below.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		// Path coordinates are written ten times larger than drawn. For example, an x of 9927
		// lands near 992.7.
		g.transform(new AffineTransform(.1f, 0, 0, .1f, 0, 0));
		GeneralPath path = new GeneralPath();
		
		// The first subpath outlines the whole book: both covers, with the dip at the top centre
		// near x 5120.
		path.moveTo(4160, 8000);
		path.curveTo(3520, 7680, 1280, 8320, 640, 8320);
		path.curveTo(457, 8320, 306, 8183, 306, 8000);
		path.lineTo(306, 2176);
		path.lineTo(626, 1856);
		path.lineTo(950, 1856);
		path.curveTo(1472, 1855, 2252, 1744, 2743, 1581);
		path.curveTo(3141, 1448, 3557, 1280, 3982, 1280);
		path.curveTo(4428, 1280, 4796, 1465, 5120, 1735);
		path.curveTo(5444, 1465, 5812, 1280, 6258, 1280);
		path.curveTo(6683, 1280, 7099, 1448, 7497, 1581);
		path.curveTo(7988, 1744, 8761, 1852, 9283, 1852);
		path.lineTo(9607, 1852);
		path.lineTo(9927, 2172);
		path.lineTo(9927, 8000);
		path.curveTo(9927, 8180, 9780, 8324, 9600, 8320);
		path.curveTo(8960, 8320, 6720, 7680, 6080, 8000);
		path.curveTo(6080, 8176, 5936, 8320, 5760, 8320);
		path.lineTo(4480, 8320);
		path.curveTo(4304, 8320, 4160, 8176, 4160, 8000);
		path.closePath();
		
		// The right page sits inside the outline. With the default non-zero winding rule, it shows
		// as a hole only if it is traced opposite to the outline.
		path.moveTo(9280, 7360);
		path.lineTo(9287, 2187);
		path.lineTo(9283, 2187);
		path.curveTo(8676, 2187, 7869, 2074, 7294, 1882);
		path.curveTo(6985, 1779, 6585, 1614, 6258, 1614);
		path.curveTo(5974, 1614, 5742, 1744, 5530, 1921);
		path.lineTo(5440, 1996);
		path.lineTo(5440, 7164);
		path.lineTo(5523, 7095);
		path.curveTo(5736, 6917, 5967, 6788, 6251, 6788);
		path.curveTo(6578, 6788, 6978, 6953, 7288, 7056);
		path.curveTo(7862, 7247, 8669, 7360, 9276, 7360);
		path.lineTo(9280, 7360);
		path.closePath();
		
		// The left page mirrors the right page about the centre line near x 5120.
		path.moveTo(4800, 1996);
		path.lineTo(4710, 1921);
		path.curveTo(4498, 1744, 4266, 1614, 3982, 1614);
		path.curveTo(3655, 1614, 3255, 1779, 2946, 1882);
		path.curveTo(2371, 2074, 1557, 2190, 950, 2190);
		path.lineTo(946, 2190);
		path.lineTo(940, 7364);
		path.lineTo(944, 7364);
		path.curveTo(1551, 7364, 2364, 7248, 2939, 7056);
		path.curveTo(3248, 6953, 3648, 6788, 3976, 6788);
		path.curveTo(4259, 6788, 4491, 6917, 4704, 7095);
		path.lineTo(4800, 7175);
		path.lineTo(4800, 1996);
		path.closePath();
		g.setPaint(enabled ? enabledPaint : disabledPaint);
		g.fill(path);
		// Restores the saved transform.
		g.setTransform(transforms.pop());
	}

}
