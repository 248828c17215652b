/*
 * Paints a pointer arrow filled white with a black outline, the same whether or not it is
 * selected, and reports a fixed chunk size of 10240 to ProgressBuffer. Its path uses coordinates
 * in the thousands, so paintGlyph scales by 0.1 rather than 25.6; for example, (8942, 2655) maps
 * to (894.2, 265.5).
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PointerIcon extends ProgressBuffer {

	public PointerIcon(int a_size) {
		size = a_size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(3840, 2713);
		shape.lineTo(3840, 5043);
		shape.lineTo(7460, 1422);
		shape.curveTo(7585, 1298, 7788, 1298, 7913, 1422);
		shape.lineTo(8818, 2327);
		shape.curveTo(8942, 2452, 8942, 2655, 8818, 2780);
		shape.lineTo(5197, 6400);
		shape.lineTo(7526, 6400);
		shape.curveTo(7593, 6400, 7649, 6438, 7674, 6499);
		shape.curveTo(7700, 6560, 7686, 6627, 7640, 6673);
		shape.lineTo(6180, 8133);
		shape.curveTo(6056, 8257, 5904, 8320, 5728, 8320);
		shape.lineTo(2240, 8320);
		shape.curveTo(2064, 8320, 1920, 8176, 1920, 8000);
		shape.lineTo(1920, 4512);
		shape.curveTo(1920, 4336, 1983, 4184, 2107, 4060);
		shape.lineTo(3567, 2600);
		shape.curveTo(3613, 2554, 3680, 2540, 3741, 2566);
		shape.curveTo(3802, 2591, 3840, 2647, 3840, 2713);
		shape.closePath();

		g.setPaint(Color.WHITE);
		g.fill(shape);

		g.setPaint(Color.BLACK);
		// The outline is drawn after the fill so it stays on top. It uses whatever stroke g
		// already carries, scaled by 0.1 along with the path.
		g.draw(shape);

		g.setTransform(transformStates.pop());
	}

	@Override
	protected int getChunkSize() {
		// The chunk size is independent of the icon size.
		return 10 * 1024;
	}

}
