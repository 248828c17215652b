/*
 * Paints a document page with a badge over it, using only fixed paths, colours and gradients.
 * After scaling the transform to a tenth, it shifts right and fills the white page, a gray border
 * with a folded corner, and a red glyph. It then returns to the tenth scale and applies the
 * badge's own scale. There it layers a gradient rounded rectangle, then a thin dark frame and a
 * white rectangle under a y-flipped scale, then a gradient panel with a glyph-shaped hole, a
 * gradient fill inside that hole, and a gradient frame. Each transform change is pushed on a list
 * used as a stack and popped later, and the pushes and pops must stay paired because they do not
 * follow the brace blocks.
 */
package com.solvalio.render.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint.ColorSpaceType;
import java.awt.MultipleGradientPaint.CycleMethod;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Document page icon with a badge drawn over its lower left part.
 */
public class PageIcon extends ShapeIcon {

	public PageIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean highlight) {
		// Stack of saved transforms. The method makes six pushes and six pops, and the last pop
		// restores the caller's transform.
		LinkedList<AffineTransform> transQueue = new LinkedList<AffineTransform>();
		transQueue.push(g2.getTransform());
		g2.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
		{
			transQueue.push(g2.getTransform());
			// Shifts by 1280 in the tenth-scaled space, so the page spanning x 1280–8960 lands at
			// 2560–10240 there, which is 256–1024 after the outer scale.
			g2.transform(new AffineTransform(1f, 0f, 0f, 1f, 1280, 0));

			// White page body, filled first so that it shows through the holes in sh9.
			GeneralPath sh8 = new GeneralPath();
			sh8.moveTo(1280, 640);
			sh8.lineTo(6510, 640);
			sh8.curveTo(6862, 640, 7166, 766, 7415, 1015);
			sh8.lineTo(8585, 2185);
			sh8.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
			sh8.lineTo(8960, 9600);
			sh8.lineTo(1280, 9600);
			sh8.lineTo(1280, 640);
			sh8.closePath();
			g2.setPaint(Color.WHITE);
			g2.fill(sh8);

			GeneralPath sh9 = new GeneralPath();
			sh9.moveTo(1280, 640);
			sh9.lineTo(6510, 640);
			sh9.curveTo(6862, 640, 7166, 766, 7415, 1015);
			sh9.lineTo(8585, 2185);
			sh9.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
			sh9.lineTo(8960, 9600);
			sh9.lineTo(1280, 9600);
			sh9.lineTo(1280, 640);
			sh9.closePath();

			// Fold triangle, traced with negative signed area against the outline's positive one,
			// so non-zero winding leaves it unfilled and the white of sh8 shows through. It lies
			// inside the notch that the next contour cuts from its top right.
			sh9.moveTo(7040, 1600);
			sh9.lineTo(7040, 2560);
			sh9.lineTo(8000, 2560);
			sh9.lineTo(7040, 1600);
			sh9.closePath();

			// Inner page area, also traced against the outline, so it is a hole. The outline's
			// left edge is at 1280 and this contour's at 1920, so the left border is 640 units
			// thick. Its top right is cut away for x past 6400 and y above 3200, which leaves gray
			// around the fold.
			sh9.moveTo(1920, 1280);
			sh9.lineTo(1920, 8960);
			sh9.lineTo(8320, 8960);
			sh9.lineTo(8320, 3520);
			sh9.curveTo(8320, 3344, 8176, 3200, 8000, 3200);
			sh9.lineTo(6400, 3200);
			sh9.lineTo(6400, 1600);
			sh9.curveTo(6400, 1424, 6256, 1280, 6080, 1280);
			sh9.lineTo(1920, 1280);
			sh9.closePath();

			g2.setPaint(Color.GRAY);
			g2.fill(sh9);

			// Red glyph drawn over the page. The path ends without closePath, so fill closes it
			// with a straight line back to its start.
			GeneralPath sh10 = new GeneralPath();
			sh10.moveTo(3011, 2705);
			sh10.lineTo(3152.4f, 2827);
			sh10.curveTo(3359, 2638.4f, 3924.4f, 2161.6f, 4359.4f, 2416.8f);
			sh10.curveTo(5272.5f, 2981.8f, 3152.4f, 6552.8f, 3152.4f, 6552.8f);
			sh10.lineTo(3564.7f, 6952.6997f);
			sh10.lineTo(5995.7f, 4465.6997f);
			sh10.curveTo(5634, 5077.1997f, 4126.7f, 7750.6997f, 4938.7f, 8366.699f);
			sh10.curveTo(5754.2f, 8987.699f, 6863.7f, 7534.8994f, 6863.7f, 7534.8994f);
			sh10.lineTo(6722.4004f, 7412.8994f);
			sh10.curveTo(6515.0005f, 7601.199f, 5948.4004f, 8076.9995f, 5513.4004f, 7823.0996f);
			sh10.curveTo(4685.0005f, 7310.1997f, 6351.1006f, 4327.0996f, 6668.4004f, 3775.0996f);
			sh10.lineTo(6674.1924f, 3769.1655f);
			sh10.lineTo(6672.7f, 3767.6436f);
			sh10.curveTo(6672.953f, 3767.2305f, 6673.231f, 3766.7146f, 6673.4844f, 3766.3015f);
			sh10.lineTo(6672.4224f, 3767.3596f);
			sh10.lineTo(6261.1226f, 3347.8596f);
			sh10.curveTo(6261.1226f, 3347.8596f, 4293.1226f, 5377.8594f, 3869.1226f, 5787.8594f);
			sh10.curveTo(4217.1226f, 5198.8594f, 5750.1226f, 2491.8594f, 4935.1226f, 1871.8594f);
			sh10.curveTo(4791.1226f, 1762.8594f, 4638.1226f, 1717.8594f, 4484.1226f, 1717.8594f);
			sh10.curveTo(3763.1226f, 1717.8594f, 3010.1226f, 2703.8594f, 3010.1226f, 2703.8594f);
			g2.setPaint(new Color(0xC00000));
			g2.fill(sh10);
		}
		// Returns to the tenth scale and drops the 1280 shift before the badge is drawn.
		g2.setTransform(transQueue.pop());

		transQueue.push(g2.getTransform());
		// Badge space scales x by 1.073 and y by 1.052 and shifts y by −401.6. sh11's corners
		// (63.5, 1049) and (3514.9, 4569.6) land near (68, 702) and (3772, 4406) in the
		// tenth-scaled space, across the page's left edge at 2560.
		g2.transform(new AffineTransform(1.073f, 0f, 0f, 1.052f, 0.1548f, -401.6f));

		// Badge background, filled first so every later badge layer sits on top of it.
		GeneralPath sh11 = new GeneralPath();
		sh11.moveTo(341.2, 1049);
		sh11.curveTo(188.1, 1049, 63.5, 1176, 63.5, 1332.3);
		sh11.lineTo(63.5, 4286.3);
		sh11.curveTo(63.5, 4442.4, 188, 4569.5996, 341.2f, 4569.5996);
		sh11.lineTo(3237.2, 4569.5996);
		sh11.curveTo(3390.3, 4569.5996, 3514.9, 4442.5996, 3514.89990234375f, 4286.3f);
		sh11.lineTo(3514.9, 1332.2998);
		sh11.curveTo(3514.9, 1176.0999, 3390.2998, 1048.9998, 3237.2001953125f, 1048.9998f);
		sh11.lineTo(341.19995f, 1048.9998f);
		sh11.closePath();

		// The gradient is defined on the unit circle, and its transform stretches it into an
		// ellipse centred at (1801, 1289) with radii 3260 by 3326. 0x2264B3 at the centre blends
		// to 0x004291 at the rim, and NO_CYCLE keeps 0x004291 beyond the rim. A point 1630 units
		// right of the centre is at fraction 0.5.
		g2.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0), 1f, new Point2D.Double(0, 0), new float[] { 0f,
				1f }, new Color[] { new Color(0x2264B3), new Color(0x004291) }, CycleMethod.NO_CYCLE, ColorSpaceType.SRGB,
				new AffineTransform(3260f, 0, 0, 3326f, 1801f, 1289f)));
		g2.fill(sh11);
		{
			transQueue.push(g2.getTransform());
			// Scales by about 25 and negates y, so a point (x, y) here maps to (25.29x − 632.9,
			// 11260 − 25.8y) in badge space.
			g2.transform(new AffineTransform(25.29f, 0f, 0f, -25.8f, -632.9f, 11260f));
			{
				transQueue.push(g2.getTransform());
				// Extra shift that puts sh12's coordinates, built around (0, 0), at x 25–166.5 and
				// y 256.8–398.3 in the flipped space. That is roughly x −1–3577 and y 984–4636 in
				// badge space, around sh11.
				g2.transform(new AffineTransform(1f, 0f, 0f, 1f, 153f, 398.2f));

				// Two contours, each ending near its start without closePath. The outer one has
				// positive signed area and the inner one, 5 units in, has negative signed area, so
				// non-zero winding fills only the 5-unit band as a frame.
				GeneralPath sh12 = new GeneralPath();
				sh12.moveTo(0, 0);
				sh12.lineTo(-114.5f, 0);
				sh12.curveTo(-121.945f, 0, -127.979996f, -6.033f, -127.979996f, -13.48f);
				sh12.lineTo(-127.979996f, -127.979996f);
				sh12.curveTo(-127.979996f, -135.42099f, -121.947f, -141.45f, -114.5f, -141.45f);
				sh12.lineTo(0, -141.45f);
				sh12.curveTo(7.444f, -141.45f, 13.48f, -135.41699f, 13.48f, -127.979996f);
				sh12.lineTo(13.48f, -13.479996f);
				sh12.curveTo(13.48f, -5.952996f, 7.444f, 0.08000469f, 0, 0.08000469f);

				sh12.moveTo(0, -4.9199953f);
				sh12.curveTo(4.675f, -4.9199953f, 8.478f, -8.722996f, 8.478f, -13.396996f);
				sh12.lineTo(8.478f, -127.896996f);
				sh12.curveTo(8.478f, -132.56999f, 4.6749997f, -136.371f, 0, -136.371f);
				sh12.lineTo(-114.5f, -136.371f);
				sh12.curveTo(-119.173996f, -136.371f, -122.978f, -132.57f, -122.978f, -127.897f);
				sh12.lineTo(-122.978f, -13.397003f);
				sh12.curveTo(-122.978f, -8.723003f, -119.173996f, -4.920003f, -114.5f, -4.920003f);
				sh12.lineTo(0, -4.908003f);

				// Color(int) reads the int as packed 0xRRGGBB, so 0x3574 has a zero red byte.
				g2.setPaint(new Color(0x3574));
				g2.fill(sh12);
			}
			// Only one pop for the two pushes above. It restores the y-flipped transform saved
			// before the shift, not the badge transform, so sh13 below is still drawn in the
			// flipped space.
			g2.setTransform(transQueue.pop());

		}

		// White rectangle in the flipped space: x 54.41–143.6 and y 271.4–373.4 map to badge x
		// 743–2999 and y 1626–4258. sh14 is filled over it next, so the white shows only through
		// the part of sh14's hole that sh15 leaves open.
		GeneralPath sh13 = new GeneralPath();
		sh13.moveTo(143.60000610351562f, 271.3999938964844f);
		sh13.lineTo(54.410003662109375f, 271.3999938964844f);
		sh13.lineTo(54.410003662109375f, 373.3999938964844f);
		sh13.lineTo(143.60000610351562f, 373.3999938964844f);
		sh13.lineTo(143.60000610351562f, 271.3999938964844f);
		sh13.closePath();

		g2.setPaint(Color.WHITE);
		g2.fill(sh13);
		// This pop restores the badge transform saved before the flip, so sh14 and sh15 use badge
		// coordinates.
		g2.setTransform(transQueue.pop());

		// Gradient panel inset within sh11 (x 255.7–3320.6, y 1214–4341), leaving sh11 visible as
		// a border. Its second contour is traced the other way round, so non-zero winding cuts a
		// glyph-shaped hole in the panel.
		GeneralPath sh14 = new GeneralPath();
		sh14.moveTo(435.1, 1214);
		sh14.curveTo(336.02002f, 1214, 255.70001f, 1295.89f, 255.70001220703125f, 1397);
		sh14.lineTo(255.70001f, 4158);
		sh14.curveTo(255.70001f, 4259.1, 336.03003f, 4341, 435.1f, 4341);
		sh14.lineTo(3141.1f, 4341);
		sh14.curveTo(3240.2002f, 4341, 3320.6f, 4259.08f, 3320.6f, 4158);
		sh14.lineTo(3320.6f, 1397);
		sh14.curveTo(3320.6f, 1295.9f, 3240.24f, 1214, 3141.1f, 1214);
		sh14.lineTo(435.1001f, 1214);
		sh14.closePath();

		// The glyph contour's last point (1367.05, 3817.67) almost meets its start, and fill
		// closes the gap.
		sh14.moveTo(1367, 3818);
		sh14.curveTo(1249.8f, 3777.47f, 1155.8f, 3723.83f, 1085, 3657);
		sh14.curveTo(1014.1f, 3590.33f, 956.9f, 3507.5f, 913.3f, 3408.5);
		sh14.curveTo(869.67f, 3309.58f, 839.92f, 3209.2f, 824.19f, 3107.4f);
		sh14.curveTo(808.36f, 3005.5999f, 800.46f, 2892, 800.46f, 2766.2998f);
		sh14.curveTo(800.46f, 2577.2998f, 826.06f, 2410.4998f, 877.30005f, 2265.9998f);
		sh14.curveTo(928.52f, 2121.4998f, 1000.50006f, 2004.5997f, 1093.1001f, 1915.5997f);
		sh14.curveTo(1185.7501f, 1826.6597f, 1293.4001f, 1759.6997f, 1416.1001f, 1714.5997f);
		sh14.curveTo(1538.8f, 1669.5997f, 1674.6001f, 1647.0797f, 1824.1001f, 1647.0797f);
		sh14.curveTo(1976.8f, 1647.0797f, 2111.7002f, 1667.8997f, 2228.8f, 1709.6198f);
		sh14.curveTo(2345.9001f, 1751.2898f, 2440, 1805.5198f, 2510.8f, 1872.2197f);
		sh14.curveTo(2581.6702f, 1938.9697f, 2639.7f, 2020.1198f, 2685, 2115.7197f);
		sh14.curveTo(2730.25f, 2211.3696f, 2761.01f, 2307.2197f, 2777.4f, 2403.4197f);
		sh14.curveTo(2793.76f, 2499.6096f, 2801.91f, 2603.8196f, 2801.91f, 2716.1196f);
		sh14.curveTo(2801.91f, 2838.4197f, 2794.7769f, 2946.5195f, 2780.64f, 3040.4197f);
		sh14.curveTo(2766.45f, 3134.3896f, 2744.65f, 3216.1196f, 2715.26f, 3285.5198f);
		sh14.curveTo(2685.84f, 3355.0798f, 2657.19f, 3411.5198f, 2629.36f, 3454.8198f);
		sh14.curveTo(2601.61f, 3498.19f, 2565.37f, 3547.14f, 2520.6602f, 3601.6199f);
		sh14.curveTo(2574.06f, 3649.43f, 2643.7603f, 3716.72f, 2729.9602f, 3803.42f);
		sh14.curveTo(2816.0303f, 3890.16f, 2868.4602f, 3942.42f, 2886.86f, 3960.22f);
		sh14.curveTo(2865.06f, 3994.69f, 2823.12f, 4042.81f, 2760.9602f, 4104.52f);
		sh14.curveTo(2698.86f, 4166.24f, 2653.6602f, 4207.12f, 2625.2603f, 4227.12f);
		sh14.lineTo(2203.3604f, 3791.82f);
		sh14.curveTo(2194.6594f, 3794.039f, 2170.6804f, 3803.25f, 2131.4504f, 3819.32f);
		sh14.curveTo(2092.1904f, 3835.5f, 2043.6804f, 3849.3801f, 1985.9504f, 3861.04f);
		sh14.curveTo(1928.1504f, 3872.7f, 1858.9504f, 3878.56f, 1778.3505f, 3878.56f);
		sh14.curveTo(1621.3505f, 3878.56f, 1484.4504f, 3858.28f, 1367.0505f, 3817.6702f);

		// Uses the same two colours as sh11's gradient, on an ellipse centred at (1811, 1227) with
		// radii 3359 by 3426, so the panel's shading nearly matches the background's.
		g2.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0), 1f, new Point2D.Double(0, 0), new float[] { 0f,
				1f }, new Color[] { new Color(0x2264B3), new Color(0x004291) }, CycleMethod.NO_CYCLE, ColorSpaceType.SRGB,
				new AffineTransform(3359f, 0, 0, 3426f, 1811f, 1227f)));
		g2.fill(sh14);

		// Fills a region inside the glyph hole, about x 1270–2336 and y 2021–3497 within the
		// hole's 800–2887 and 1647–4227. Only a band of the hole therefore stays open to the white
		// rectangle beneath.
		GeneralPath sh15 = new GeneralPath();
		sh15.moveTo(1579, 2063);
		sh15.curveTo(1511.36f, 2090.84f, 1458.3f, 2126.14f, 1419.6f, 2168.9f);
		sh15.curveTo(1380.88f, 2211.7f, 1349.79f, 2266.2f, 1326.39f, 2332.2998f);
		sh15.curveTo(1302.97f, 2398.4797f, 1287.67f, 2463.2998f, 1280.58f, 2526.5999f);
		sh15.curveTo(1273.4719f, 2589.97f, 1269.9299f, 2662.2f, 1269.9299f, 2743.4f);
		sh15.curveTo(1269.9299f, 3010.2f, 1310.2699f, 3202.7f, 1390.9299f, 3320.5999f);
		sh15.curveTo(1471.57f, 3438.4f, 1602.4299f, 3497.2998f, 1783.5299f, 3497.2998f);
		sh15.curveTo(1966.6299f, 3497.2998f, 2104.5298f, 3435.92f, 2197.13f, 3312.9998f);
		sh15.curveTo(2289.7798f, 3190.1997f, 2336.13f, 2995.3997f, 2336.13f, 2728.2998f);
		sh15.curveTo(2336.13f, 2484.7998f, 2294.98f, 2306.1997f, 2212.73f, 2192.0999f);
		sh15.curveTo(2130.3699f, 2078.0999f, 1998.73f, 2021.1998f, 1817.9299f, 2021.1998f);
		sh15.curveTo(1726.34f, 2021.1998f, 1646.83f, 2035.1099f, 1579.23f, 2062.8699f);
		g2.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0), 1f, new Point2D.Double(0, 0), new float[] { 0f,
				1f }, new Color[] { new Color(0x2264B3), new Color(0x004291) }, CycleMethod.NO_CYCLE, ColorSpaceType.SRGB,
				new AffineTransform(3369f, 0, 0, 3437f, 1791f, 1235f)));
		g2.fill(sh15);

		// Applies the same y-flipping scale to the badge transform for sh16's small coordinates.
		// This push is the first one popped below.
		transQueue.push(g2.getTransform());
		g2.transform(new AffineTransform(25.29f, 0f, 0f, -25.8f, -632.9f, 11260f));

		// Frame of two contours 5 units apart, with opposite signed areas. The outer one spans x
		// 30.1–161.5 and y 278.43–393.2, which map to badge x 128–3452 and y 1116–4077, inside
		// sh11.
		GeneralPath sh16 = new GeneralPath();
		sh16.moveTo(153.5f, 393.20001220703125f);
		sh16.lineTo(38.0999984741211f, 393.20001220703125f);
		sh16.curveTo(33.682f, 393.20001220703125f, 30.099998474121094f, 389.6180114746094f, 30.099998474121094f, 385.20001220703125f);
		sh16.lineTo(30.099998474121094f, 286.4300231933594f);
		sh16.curveTo(30.099998474121094f, 282.0120239257812f, 33.68199920654297f, 278.4300231933594f, 38.099998474121094f, 278.4300231933594f);
		sh16.lineTo(153.5f, 278.4300231933594f);
		sh16.curveTo(157.91800537109376f, 278.4300231933594f, 161.5f, 282.0120239257812f, 161.5f, 286.4300231933594f);
		sh16.lineTo(161.5f, 385.20001220703125f);
		sh16.curveTo(161.5f, 389.6180114746094f, 157.91799926757812f, 393.20001220703125f, 153.5f, 393.20001220703125f);
		sh16.moveTo(153.5f, 388.20001220703125f);
		sh16.curveTo(155.154f, 388.20001220703125f, 156.5f, 386.854f, 156.5f, 385.20001220703125f);
		sh16.lineTo(156.5f, 286.4300231933594f);
		sh16.curveTo(156.5f, 284.7760314941406f, 155.154f, 283.4300231933594f, 153.5f, 283.4300231933594f);
		sh16.lineTo(38.0999984741211f, 283.4300231933594f);
		sh16.curveTo(36.445999145507815f, 283.4300231933594f, 35.099998474121094f, 284.7760314941406f, 35.099998474121094f, 286.4300231933594f);
		sh16.lineTo(35.099998474121094f, 385.20001220703125f);
		sh16.curveTo(35.099998474121094f, 386.854f, 36.44599914550781f, 388.20001220703125f, 38.099998474121094f, 388.20001220703125f);
		sh16.lineTo(153.5f, 388.20001220703125f);

		// Gradient circle of radius 66.49 centred at (94.93, 388.7), with its y axis negated like
		// the drawing space. The first two stops share 0x5785BD, so the colour is flat out to
		// 0.5939 × 66.49 ≈ 39.5 units and then blends to 0x1153A2 at the rim.
		g2.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0), 1f, new Point2D.Double(0, 0), new float[] { 0f,
				0.5939f, 1f }, new Color[] { new Color(0x5785BD), new Color(0x5785BD), new Color(0x1153A2) },
				CycleMethod.NO_CYCLE, ColorSpaceType.SRGB, new AffineTransform(66.49f, 0, 0, -66.49f, 94.93f, 388.7f)));
		g2.fill(sh16);
		// Three pops unwind in order: first to the badge transform, then to the tenth scale, then
		// to the caller's transform saved at the start.
		g2.setTransform(transQueue.pop());
		g2.setTransform(transQueue.pop());

		g2.setTransform(transQueue.pop());
	}
}
