/*
 * Paints a stack of three box outlines, one on top and two side by side below it, as one filled
 * path in baseIconColor. paintGlyph scales by 0.1, builds a single GeneralPath made of an outer
 * silhouette plus six cut-out faces, and fills it once. It then restores the caller's transform.
 * The enabled flag plays no part in the colour chosen here.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LayersIcon extends BaseIcon {
	
	public LayersIcon(int size) {
		this.size = size;
	}
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		// At 0.1 the silhouette's extent, x 1280 to 8960 and y about 1342 to 8652, maps to roughly
		// 128 to 896 and 134 to 865.
		AffineTransform move = new AffineTransform(0.1f, 0, 0, 0.1f, 0f, 0.0f);
		g.transform(move);

		GeneralPath shape = new GeneralPath();
		// The first subpath is the outer silhouette, traced clockwise on screen. It meets the top
		// box at (6863, 4605) and (3377, 4605), and dips between the two lower boxes at (5120,
		// 7519), where both lower boxes' sides meet.
		shape.moveTo(6863.0, 4605.0);
		shape.lineTo(6897.0, 4588.0);
		shape.curveTo(6990.0, 4542.0, 7090.0, 4542.0, 7183.0, 4588.0);
		shape.lineTo(8783.0, 5388.0);
		shape.curveTo(8894.0, 5444.0, 8960.0, 5550.0, 8960.0, 5674.0);
		shape.lineTo(8960.0, 7519.0);
		shape.curveTo(8960.0, 7643.0, 8894.0, 7750.0, 8783.0, 7805.0);
		shape.lineTo(7183.0, 8605.0);
		shape.curveTo(7090.0, 8652.0, 6990.0, 8652.0, 6897.0, 8605.0);
		shape.lineTo(5297.0, 7805.0);
		shape.curveTo(5186.0, 7750.0, 5120.0, 7643.0, 5120.0, 7519.0);
		shape.curveTo(5105.0, 7642.0, 5054.0, 7750.0, 4943.0, 7805.0);
		shape.lineTo(3343.0, 8605.0);
		shape.curveTo(3250.0, 8652.0, 3150.0, 8652.0, 3057.0, 8605.0);
		shape.lineTo(1457.0, 7805.0);
		shape.curveTo(1346.0, 7750.0, 1280.0, 7643.0, 1280.0, 7519.0);
		shape.lineTo(1280.0, 5674.0);
		shape.curveTo(1280.0, 5550.0, 1346.0, 5444.0, 1457.0, 5388.0);
		shape.lineTo(3057.0, 4588.0);
		shape.curveTo(3150.0, 4542.0, 3250.0, 4542.0, 3343.0, 4588.0);
		shape.lineTo(3377.0, 4605.0);
		shape.curveTo(3271.0, 4539.0, 3200.0, 4443.0, 3200.0, 4319.0);
		shape.lineTo(3200.0, 2474.0);
		shape.curveTo(3200.0, 2350.0, 3266.0, 2244.0, 3377.0, 2188.0);
		shape.lineTo(4977.0, 1388.0);
		shape.curveTo(5070.0, 1342.0, 5170.0, 1342.0, 5263.0, 1388.0);
		shape.lineTo(6863.0, 2188.0);
		shape.curveTo(6974.0, 2244.0, 7040.0, 2350.0, 7040.0, 2474.0);
		shape.lineTo(7040.0, 4319.0);
		shape.curveTo(7040.0, 4443.0, 6967.0, 4538.0, 6863.0, 4605.0);
		shape.closePath();
		// Each box then gets two cut-outs: a left face and a diamond-shaped top. They run against
		// the silhouette's direction, so the non-zero rule punches them out, while each box's
		// right face stays solid.
		shape.moveTo(3520.0, 2615.0);
		shape.lineTo(3520.0, 4319.0);
		shape.lineTo(4960.0, 5039.0);
		shape.lineTo(4960.0, 3335.0);
		shape.lineTo(3520.0, 2615.0);
		shape.closePath();
		shape.moveTo(5120.0, 3059.0);
		shape.lineTo(6504.0, 2366.0);
		shape.lineTo(5120.0, 1674.0);
		shape.lineTo(3736.0, 2366.0);
		shape.lineTo(5120.0, 3059.0);
		shape.closePath();
		shape.moveTo(1600.0, 5815.0);
		shape.lineTo(1600.0, 7519.0);
		shape.lineTo(3040.0, 8239.0);
		shape.lineTo(3040.0, 6535.0);
		shape.lineTo(1600.0, 5815.0);
		shape.closePath();
		shape.moveTo(3200.0, 6259.0);
		shape.lineTo(4584.0, 5566.0);
		shape.lineTo(3200.0, 4874.0);
		shape.lineTo(1816.0, 5566.0);
		shape.lineTo(3200.0, 6259.0);
		shape.closePath();
		shape.moveTo(5440.0, 5815.0);
		shape.lineTo(5440.0, 7519.0);
		shape.lineTo(6880.0, 8239.0);
		shape.lineTo(6880.0, 6535.0);
		shape.lineTo(5440.0, 5815.0);
		shape.closePath();
		shape.moveTo(7040.0, 6259.0);
		shape.lineTo(8424.0, 5566.0);
		shape.lineTo(7040.0, 4874.0);
		shape.lineTo(5656.0, 5566.0);
		shape.lineTo(7040.0, 6259.0);
		shape.closePath();
		

		g.setPaint(baseIconColor);
		g.fill(shape);

		// Puts back the transform saved at the start so later painting by the caller is
		// unaffected.
		g.setTransform(transforms.pop());
	}

}
