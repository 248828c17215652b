/*
 * Paints an export-style glyph as filled vector paths on a 40-unit grid: a bent right-pointing
 * arrow at the lower left, a page outline with a folded corner and two text bars, and a 2×2 block
 * of small hollow squares at the top left. The first four shapes share one paint chosen from the
 * inherited color or disabledIconColor fields, while the four squares always use fixed colors.
 * Before each change the Graphics2D transform is pushed onto a local stack, and the pushes are
 * undone in reverse order at the end, so the caller's transform is unchanged afterwards.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ExportIcon2 extends BaseIcon {
	
	/**
	 * Stores only the requested size in the inherited field; the colors are read from inherited
	 * fields each time the glyph is painted.
	 */
	public ExportIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		// LinkedList push and pop work at the head, so this acts as a last-in-first-out stack of
		// transforms that are restored in the reverse order of saving.
		LinkedList<AffineTransform> savedStates = new LinkedList<AffineTransform>();
		savedStates.push(g2d.getTransform());
		// Scales the design coordinates, which lie within 0–40, by 25.6, so the full grid spans 40
		// × 25.6 = 1024 user units before any scaling the caller has already applied.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		GeneralPath shape1 = new GeneralPath();
		// Outline of the arrow: a stem 2 units wide runs from y 26 down to about y 35 along x 3–5,
		// then turns right into a head whose tip is near (15, 34).
		shape1.moveTo(10.71, 38.71);
		shape1.lineTo(9.3, 37.3);
		shape1.lineTo(11.59, 35.01);
		shape1.lineTo(6.0, 35.01);
		shape1.curveTo(4.35, 35.01, 3.0, 33.66, 3.0, 32.01);
		shape1.lineTo(3.0, 26.009998);
		shape1.lineTo(5.0, 26.009998);
		shape1.lineTo(5.0, 32.01);
		shape1.curveTo(5.0, 32.559998, 5.45, 33.01, 6.0, 33.01);
		shape1.lineTo(11.59, 33.01);
		shape1.lineTo(9.3, 30.719997);
		shape1.lineTo(10.71, 29.309998);
		shape1.lineTo(14.71, 33.309998);
		shape1.curveTo(15.1, 33.699997, 15.1, 34.329998, 14.71, 34.719997);
		shape1.lineTo(10.71, 38.719997);
		shape1.closePath();
		// This single paint is kept for shapes 1 to 4; the fill calls for shapes 2, 3 and 4 rely
		// on it not being changed in between.
		g2d.setPaint(isEnabled ? color : disabledIconColor);
		g2d.fill(shape1);
		
		// Outer rounded edge of the page, about x 18.4–38 and y 13–38; the zero-length segments
		// near (29.02, 13) and (37.7, 21.39) add no visible area.
		GeneralPath shape2 = new GeneralPath();
		shape2.moveTo(35.65, 38.0);
		shape2.lineTo(20.77, 38.0);
		shape2.curveTo(19.470001, 38.0, 18.42, 36.94, 18.42, 35.65);
		shape2.lineTo(18.42, 15.35);
		shape2.curveTo(18.42, 14.05, 19.48, 13.0, 20.77, 13.0);
		shape2.lineTo(28.880001, 13.0);
		shape2.curveTo(28.880001, 13.0, 28.970001, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.02, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.02, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.02, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.02, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.02, 13.0, 29.02, 13.0);
		shape2.lineTo(29.02, 13.0);
		shape2.curveTo(29.02, 13.0, 29.07, 13.0, 29.1, 13.01);
		shape2.curveTo(29.28, 13.05, 29.44, 13.14, 29.58, 13.27);
		shape2.curveTo(29.58, 13.27, 29.58, 13.27, 29.58, 13.27);
		shape2.curveTo(29.58, 13.27, 29.58, 13.27, 29.58, 13.27);
		shape2.curveTo(29.58, 13.27, 29.58, 13.27, 29.58, 13.27);
		shape2.lineTo(37.7, 21.39);
		shape2.lineTo(37.7, 21.39);
		shape2.curveTo(37.7, 21.39, 37.7, 21.39, 37.7, 21.39);
		shape2.lineTo(37.7, 21.39);
		shape2.curveTo(37.7, 21.39, 37.7, 21.39, 37.7, 21.39);
		shape2.lineTo(37.7, 21.39);
		shape2.curveTo(37.82, 21.51, 37.9, 21.66, 37.95, 21.82);
		shape2.lineTo(37.95, 21.82);
		shape2.curveTo(37.96, 21.869999, 37.97, 21.92, 37.98, 21.98);
		shape2.lineTo(37.98, 21.98);
		shape2.curveTo(37.98, 21.98, 37.98, 22.06, 37.98, 22.1);
		shape2.lineTo(37.98, 35.620003);
		shape2.curveTo(37.98, 36.920002, 36.92, 37.97, 35.63, 37.97);
		shape2.closePath();
		// This inner subpath runs the opposite way to the outer one, so under the default non-zero
		// winding rule it cuts the page's interior out and leaves a border about 2 units wide,
		// with the dog-ear corner left solid.
		shape2.moveTo(20.76, 15.0);
		shape2.curveTo(20.57, 15.0, 20.41, 15.16, 20.41, 15.35);
		shape2.lineTo(20.41, 35.64);
		shape2.curveTo(20.41, 35.829998, 20.57, 35.989998, 20.76, 35.989998);
		shape2.lineTo(35.64, 35.989998);
		shape2.curveTo(35.829998, 35.989998, 35.989998, 35.829998, 35.989998, 35.64);
		shape2.lineTo(35.989998, 23.11);
		shape2.lineTo(30.229998, 23.11);
		shape2.curveTo(28.929998, 23.11, 27.879997, 22.050001, 27.879997, 20.76);
		shape2.lineTo(27.879997, 15.0);
		shape2.lineTo(20.759998, 15.0);
		shape2.closePath();
		// This small triangle lies inside the solid dog-ear and winds the same way as the inner
		// cutout, so it is also cut out, leaving only the outline of the fold.
		shape2.moveTo(29.88, 16.41);
		shape2.lineTo(29.88, 20.76);
		shape2.curveTo(29.88, 20.95, 30.039999, 21.11, 30.23, 21.11);
		shape2.lineTo(34.579998, 21.11);
		shape2.lineTo(29.879997, 16.41);
		shape2.closePath();
		g2d.fill(shape2);
		
		// Two rounded bars about 8 units long and 2 units high stand for text lines on the page;
		// shape4 repeats this shape 4 units lower.
		GeneralPath shape3 = new GeneralPath();
		shape3.moveTo(25.20586, 28.500013);
		shape3.curveTo(24.94037, 28.498669, 24.685225, 28.60287, 24.49658, 28.789686);
		shape3.curveTo(24.307934, 28.9765, 24.201246, 29.230616, 24.2, 29.496107);
		shape3.curveTo(24.198656, 29.761597, 24.302858, 30.016743, 24.489674, 30.205387);
		shape3.curveTo(24.676487, 30.394033, 24.930603, 30.500721, 25.196095, 30.501966);
		shape3.lineTo(31.194141, 30.531267);
		shape3.curveTo(31.459631, 30.532612, 31.714777, 30.42841, 31.903423, 30.241594);
		shape3.curveTo(32.092068, 30.05478, 32.198753, 29.800663, 32.2, 29.535172);
		shape3.curveTo(32.201344, 29.269682, 32.09714, 29.014536, 31.910328, 28.825891);
		shape3.curveTo(31.723515, 28.637245, 31.469398, 28.530558, 31.203907, 28.529312);
		shape3.closePath();
		g2d.fill(shape3);
		
		GeneralPath shape4 = new GeneralPath();
		shape4.moveTo(25.20586, 32.50001);
		shape4.curveTo(24.94037, 32.49867, 24.685225, 32.60287, 24.49658, 32.789684);
		shape4.curveTo(24.307934, 32.976498, 24.201246, 33.230614, 24.2, 33.496105);
		shape4.curveTo(24.198656, 33.761597, 24.302858, 34.01674, 24.489674, 34.205387);
		shape4.curveTo(24.676487, 34.39403, 24.930603, 34.500717, 25.196095, 34.501965);
		shape4.lineTo(31.194141, 34.531265);
		shape4.curveTo(31.459631, 34.532608, 31.714777, 34.428406, 31.903421, 34.241592);
		shape4.curveTo(32.092068, 34.05478, 32.198753, 33.800663, 32.2, 33.53517);
		shape4.curveTo(32.201344, 33.26968, 32.09714, 33.014538, 31.910328, 32.82589);
		shape4.curveTo(31.723515, 32.637245, 31.469398, 32.53056, 31.203907, 32.529312);
		shape4.closePath();
		g2d.fill(shape4);
		
		// Pushing the scaled transform before translating lets the first pop below return to the
		// 25.6 scale, and the second pop return to the caller's original transform.
		savedStates.push(g2d.getTransform());
		// Shifts the origin by (25.39268, 10.356956). For example, shape5's corner (-15.392678,
		// -8.3569565) lands at (10, 2), so shape5 covers x 10–16 and y 2–8.
		g2d.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 25.39268f, 10.356956f));
		GeneralPath shape5 = new GeneralPath();
		shape5.moveTo(-15.392678, -8.3569565);
		shape5.lineTo(-15.392678, -2.3569565);
		shape5.lineTo(-9.392679, -2.3569565);
		shape5.lineTo(-9.392679, -8.3569565);
		shape5.closePath();
		// The inner square runs in the opposite direction to the outer one, so non-zero winding
		// turns it into a 2×2 hole; shapes 6 to 8 use the same pattern.
		shape5.moveTo(-13.392678, -6.3569565);
		shape5.lineTo(-11.392678, -6.3569565);
		shape5.lineTo(-11.392678, -4.3569565);
		shape5.lineTo(-13.392678, -4.3569565);
		shape5.closePath();
		// Shapes 5 to 8 set fixed colors and ignore isEnabled, so they keep these colors when the
		// icon is disabled.
		g2d.setPaint(new Color(6864128));
		g2d.fill(shape5);
		
		GeneralPath shape6 = new GeneralPath();
		// Adding the offset puts this square at x 2–8 and y 2–8, to the left of shape5.
		shape6.moveTo(-23.39268, -8.3569565);
		shape6.lineTo(-23.39268, -2.3569565);
		shape6.lineTo(-17.392677, -2.3569565);
		shape6.lineTo(-17.392677, -8.3569565);
		shape6.closePath();
		shape6.moveTo(-21.392677, -6.3569565);
		shape6.lineTo(-19.392677, -6.3569565);
		shape6.lineTo(-19.392677, -4.3569565);
		shape6.lineTo(-21.392677, -4.3569565);
		shape6.closePath();
		g2d.setPaint(new Color(16727296));
		g2d.fill(shape6);
		
		GeneralPath shape7 = new GeneralPath();
		// -0.3622964 + 10.356956 ≈ 9.995, so this lower row covers about y 10–16, below shape6.
		shape7.moveTo(-23.39268, -0.3622964);
		shape7.lineTo(-23.39268, 5.6377034);
		shape7.lineTo(-17.392677, 5.6377034);
		shape7.lineTo(-17.392677, -0.36229658);
		shape7.closePath();
		shape7.moveTo(-21.392677, 1.6377037);
		shape7.lineTo(-19.392677, 1.6377037);
		shape7.lineTo(-19.392677, 3.6377034);
		shape7.lineTo(-21.392677, 3.6377034);
		shape7.closePath();
		g2d.setPaint(new Color(42742));
		g2d.fill(shape7);
		
		GeneralPath shape8 = new GeneralPath();
		shape8.moveTo(-15.392678, -0.3622964);
		shape8.lineTo(-15.392678, 5.6377034);
		shape8.lineTo(-9.392679, 5.6377034);
		shape8.lineTo(-9.392679, -0.36229658);
		shape8.closePath();
		shape8.moveTo(-13.392678, 1.6377037);
		shape8.lineTo(-11.392678, 1.6377037);
		shape8.lineTo(-11.392678, 3.6377034);
		shape8.lineTo(-13.392678, 3.6377034);
		shape8.closePath();
		g2d.setPaint(new Color(16758272));
		g2d.fill(shape8);
		// The stack is popped twice in a row: the first pop restores the 25.6 scale and the second
		// restores the caller's transform, so the last value set is the original one.
		g2d.setTransform(savedStates.pop());
		g2d.setTransform(savedStates.pop());
	}

}
