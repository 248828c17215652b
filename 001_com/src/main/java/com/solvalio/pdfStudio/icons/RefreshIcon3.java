/*
 * Paints a frame with a circular two-arrow refresh sign over its lower right. paintGlyph scales by
 * 25.6 and fills the path from getFramePath in baseIconColor. It then outlines the arrows with a
 * wide stroke in a background-derived colour, fills them in color, and restores the caller's
 * transform. Stroke and fill must follow the frame fill, because the stroke is what clears a gap
 * around the arrows.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RefreshIcon3 extends BaseIcon {
	
	public RefreshIcon3(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		AffineTransform move = new AffineTransform(25.6f, 0, 0, 25.6f, 0f, 0.0f);
		g.transform(move);

		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		// The frame is filled first so that the arrows' halo and fill are painted on top of it.
		g.fill(getFramePath());
		
		GeneralPath shape = new GeneralPath();
		// Two arrow arcs around centre (27.66, 22.66) with an outer radius of 8, covering x 19 to
		// 36.32 and y 14.66 to 30.69. The lower arc ends in a right-angle head at the right. The
		// upper arc, starting at (33.6, 21.8), ends in a mirrored head at the left.
		shape.moveTo(27.66, 30.66);
		shape.curveTo(24.59, 30.66, 21.75, 28.869999, 20.43, 26.09);
		shape.curveTo(20.25, 25.72, 20.11, 25.34, 19.99, 24.95);
		shape.curveTo(19.88, 24.570002, 19.789999, 24.19, 19.74, 23.810001);
		shape.lineTo(21.72, 23.53);
		shape.curveTo(21.76, 23.820002, 21.82, 24.1, 21.91, 24.390001);
		shape.curveTo(22.0, 24.680002, 22.11, 24.970001, 22.24, 25.250002);
		shape.curveTo(23.23, 27.330002, 25.36, 28.680002, 27.66, 28.680002);
		shape.curveTo(29.82, 28.680002, 31.8, 27.500002, 32.86, 25.680002);
		shape.lineTo(29.66, 25.680002);
		shape.lineTo(29.66, 23.680002);
		shape.lineTo(35.32, 23.680002);
		shape.curveTo(35.87, 23.680002, 36.32, 24.130003, 36.32, 24.680002);
		shape.lineTo(36.32, 30.340002);
		shape.lineTo(34.32, 30.340002);
		shape.lineTo(34.32, 27.120003);
		shape.curveTo(32.86, 29.300003, 30.369999, 30.690002, 27.66, 30.690002);
		shape.closePath();
		shape.moveTo(33.6, 21.8);
		shape.curveTo(33.18, 18.869999, 30.63, 16.66, 27.659998, 16.66);
		shape.curveTo(25.499998, 16.66, 23.519999, 17.84, 22.46, 19.66);
		shape.lineTo(25.66, 19.66);
		shape.lineTo(25.66, 21.66);
		shape.lineTo(20.0, 21.66);
		shape.curveTo(19.45, 21.66, 19.0, 21.21, 19.0, 20.66);
		shape.lineTo(19.0, 15.0);
		shape.lineTo(21.0, 15.0);
		shape.lineTo(21.0, 18.23);
		shape.curveTo(22.46, 16.05, 24.95, 14.66, 27.66, 14.66);
		shape.curveTo(31.619999, 14.66, 35.02, 17.61, 35.58, 21.52);
		shape.lineTo(33.600002, 21.800001);
		shape.closePath();
		
		// When colorsMatch reports the background as black, the halo colour is white; otherwise it
		// is the background colour. A 4-unit stroke reaches 2 units beyond the outline, which is
		// 51.2 after scaling, and that margin erases the frame just around the arrows.
		g.setPaint(ColorUtil.colorsMatch(g.getBackground(), Color.BLACK) ? Color.white : g.getBackground());
		g.setStroke(new BasicStroke(4));
		g.draw(shape);
		
		// This fill comes after the stroke so it covers the stroke's inner half and leaves only
		// the outer 2-unit halo visible.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(shape);
		g.setTransform(transforms.pop());
	}
}
