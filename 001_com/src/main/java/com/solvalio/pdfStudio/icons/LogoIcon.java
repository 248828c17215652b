/*
 * Draws a fixed vector logo into a Graphics2D by filling a series of hard-coded GeneralPath
 * outlines, all in one color read from UIManager. The constructor only records a size in the
 * inherited field, and all drawing happens in paintGlyph. paintGlyph saves the caller's transform,
 * applies a 0.875 scale with a 50-unit downward shift, fills thirteen paths in order and then
 * restores the transform. In untransformed coordinates the paths fall into three regions: a
 * cluster with x up to about 355 on the left, a row of four outlines across the upper band (y
 * about 8 to 258), and one compound path across the lower band (y about 348 to 450).
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

import com.solvalio.mb.icons.BaseIcon;

/**
 * All geometry is written in absolute coordinates spanning roughly x 2.9 to 1162 and y 7.7 to 450,
 * so the shapes only line up with each other through the shared transform applied at the start of
 * paintGlyph.
 */
public class LogoIcon extends BaseIcon {

	/**
	 * Stores the requested size in the inherited size field; paintGlyph never reads it, so any
	 * fitting of the fixed coordinates to this size depends on the transform already on the
	 * Graphics2D when paintGlyph is called.
	 */
	public LogoIcon(int iSize) {
		size = iSize;
	}

	/**
	 * Fills every outline in a fixed order with a single paint; the order does not affect the
	 * result because all fills use the same color, but the final transform restore must stay last.
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// The list is used as a stack: push saves the caller's transform here, and the matching
		// pop at the end restores it, so exactly one entry is ever held.
		LinkedList<AffineTransform> origTransforms = new LinkedList<AffineTransform>();
		origTransforms.push(g.getTransform());
		// g.transform concatenates, so each path point is first mapped by x' = 0.875x, y' = 0.875y
		// + 50 and then by whatever transform the caller had set. For example, the first point
		// (534.409, 165.63) becomes (467.61, 194.93), and the overall extent x 2.9–1162.2, y
		// 7.7–450.2 becomes about x 2.6–1016.9, y 56.7–443.9.
		g.transform(new AffineTransform(0.875, 0, 0, 0.875, 0, 50));
		
		// First of the four outlines in the upper band, built only from straight segments that
		// return to the starting point (534.409, 165.63) before closing.
		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(534.409, 165.63);
		generalPath.lineTo(594.168, 253.347);
		generalPath.lineTo(554.995, 253.347);
		generalPath.lineTo(513.363, 190.593);
		generalPath.lineTo(472.116, 253.347);
		generalPath.lineTo(432.942, 253.347);
		generalPath.lineTo(493.623, 163.863);
		generalPath.lineTo(436.783, 79.832);
		generalPath.lineTo(475.88, 79.832);
		generalPath.lineTo(514.592, 137.824);
		generalPath.lineTo(551.308, 79.832);
		generalPath.lineTo(590.404, 79.832);
		generalPath.lineTo(534.409, 165.63);
		generalPath.closePath();
		// The color is looked up on every paint rather than cached, so a change to this UIManager
		// key shows up on the next repaint. It is set once here and reused by every later fill,
		// and it is not restored, so the Graphics2D still carries this paint when the method
		// returns.
		g.setPaint(UIManager.getColor("accentColorForeground"));
		g.fill(generalPath);
		
		// The outer loop goes right, bottom, left, top, and the second loop below goes left,
		// bottom, right, top; the opposite direction is what makes the inner loop a hole under
		// GeneralPath's default non-zero winding rule.
		generalPath = new GeneralPath();
		generalPath.moveTo(767.991, 166.631);
		generalPath.curveTo(767.991, 224.239, 748.634, 257.345, 687.186, 257.345);
		generalPath.curveTo(625.737, 257.345, 606.381, 224.239, 606.381, 166.631);
		generalPath.curveTo(606.381, 109.023, 625.814, 75.9177, 687.186, 75.9177);
		generalPath.curveTo(748.558, 75.9177, 767.991, 109.023, 767.991, 166.631);
		generalPath.closePath();
		// Starts the inner loop as a separate subpath of the same GeneralPath, so both loops are
		// filled in one call; reversing this loop's direction would make it fill solid instead of
		// cutting out.
		generalPath.moveTo(642.098, 166.631);
		generalPath.curveTo(642.098, 209.876, 652.391, 226.774, 687.186, 226.774);
		generalPath.curveTo(721.981, 226.774, 732.274, 209.952, 732.274, 166.631);
		generalPath.curveTo(732.274, 123.31, 721.981, 106.412, 687.186, 106.412);
		generalPath.curveTo(652.391, 106.412, 642.098, 123.233, 642.098, 166.631);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Outer contour with a tall straight stem that rises to y 7.7, plus an inner loop that
		// becomes a hole for the same winding reason as the previous path.
		generalPath = new GeneralPath();
		generalPath.moveTo(930.437, 253.349);
		generalPath.lineTo(928.67, 238.755);
		generalPath.curveTo(904.398, 252.351, 888.959, 257.267, 869.219, 257.267);
		generalPath.curveTo(816.987, 257.267, 802.777, 222.932, 802.777, 166.784);
		generalPath.curveTo(802.777, 110.635, 816.987, 75.8398, 869.295, 75.8398);
		generalPath.curveTo(888.421, 75.8398, 903.553, 80.4485, 926.827, 93.3527);
		// The contour leaves the curves here and runs straight up, across to x 961.622 and down to
		// y 253.349, which makes this outline's right edge a rectangle-like stem.
		generalPath.lineTo(926.827, 7.70874);
		generalPath.lineTo(961.622, 7.70874);
		generalPath.lineTo(961.622, 253.349);
		generalPath.lineTo(930.437, 253.349);
		generalPath.closePath();
		// The inner loop runs left, bottom, right, top, opposite to the outer contour's bottom,
		// left, top, right, so non-zero winding leaves it unfilled.
		generalPath.moveTo(838.494, 166.553);
		generalPath.curveTo(838.494, 209.644, 847.097, 226.773, 879.127, 226.773);
		generalPath.curveTo(892.569, 226.773, 903.476, 223.777, 926.903, 210.873);
		generalPath.lineTo(926.903, 122.234);
		generalPath.curveTo(903.169, 109.176, 892.262, 106.334, 879.281, 106.334);
		generalPath.curveTo(847.097, 106.334, 838.571, 123.462, 838.571, 166.553);
		// Joins the loop's end at x 838.571 back to its start at x 838.494 with a short straight
		// step so that the explicit segments form a closed ring before closePath.
		generalPath.lineTo(838.494, 166.553);
		generalPath.closePath();
		g.fill(generalPath);
		
		generalPath = new GeneralPath();
		generalPath.moveTo(1162.16, 166.631);
		generalPath.curveTo(1162.16, 224.239, 1142.81, 257.345, 1081.36, 257.345);
		generalPath.curveTo(1019.91, 257.345, 1000.55, 224.239, 1000.55, 166.631);
		generalPath.curveTo(1000.55, 109.023, 1019.99, 75.9177, 1081.36, 75.9177);
		generalPath.curveTo(1142.73, 75.9177, 1162.16, 109.023, 1162.16, 166.631);
		generalPath.closePath();
		generalPath.moveTo(1036.27, 166.631);
		generalPath.curveTo(1036.27, 209.876, 1046.56, 226.774, 1081.36, 226.774);
		generalPath.curveTo(1116.15, 226.774, 1126.45, 209.952, 1126.45, 166.631);
		generalPath.curveTo(1126.45, 123.31, 1116.15, 106.412, 1081.36, 106.412);
		generalPath.curveTo(1046.56, 106.412, 1036.27, 123.233, 1036.27, 166.631);
		generalPath.closePath();
		g.fill(generalPath);
		
		generalPath = new GeneralPath();
		generalPath.moveTo(82.8671, 258.753);
		generalPath.lineTo(82.8671, 160.254);
		generalPath.curveTo(82.8685, 159.617, 83.0988, 159.001, 83.5159, 158.52);
		generalPath.curveTo(83.9331, 158.039, 84.5092, 157.725, 85.1387, 157.635);
		generalPath.curveTo(119.445, 152.536, 151.773, 138.36, 178.791, 116.569);
		generalPath.lineTo(178.791, 80.2476);
		generalPath.curveTo(150.393, 110.185, 112.105, 128.757, 71.0584, 132.506);
		generalPath.curveTo(67.0364, 132.819, 63.2789, 134.636, 60.5308, 137.596);
		generalPath.curveTo(57.7828, 140.555, 56.2447, 144.442, 56.2217, 148.485);
		generalPath.lineTo(56.2217, 273.945);
		generalPath.curveTo(56.2281, 276.056, 56.6495, 278.145, 57.4617, 280.093);
		generalPath.curveTo(58.2738, 282.041, 59.4609, 283.81, 60.9552, 285.298);
		generalPath.curveTo(62.4494, 286.786, 64.2215, 287.965, 66.1703, 288.767);
		generalPath.curveTo(68.1191, 289.569, 70.2065, 289.978, 72.3131, 289.972);
		generalPath.curveTo(72.7993, 289.97, 73.2848, 289.946, 73.7696, 289.9);
		generalPath.curveTo(111.959, 286.477, 148.386, 272.228, 178.791, 248.82);
		generalPath.lineTo(178.791, 213.411);
		generalPath.curveTo(153.481, 238.542, 121.091, 255.293, 85.9868, 261.407);
		generalPath.curveTo(85.6027, 261.47, 85.2094, 261.449, 84.8343, 261.344);
		generalPath.curveTo(84.4592, 261.24, 84.1112, 261.055, 83.8144, 260.803);
		generalPath.curveTo(83.5177, 260.55, 83.2792, 260.236, 83.1157, 259.882);
		generalPath.curveTo(82.9521, 259.528, 82.8673, 259.143, 82.8671, 258.753);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Mirrors the previous piece on the right of the shared x ≈ 178.78 line, with its vertical
		// edge spanning y 79.49 to 114.90 and y 211.74 to 248.06 at that line.
		generalPath = new GeneralPath();
		generalPath.moveTo(274.704, 197.315);
		generalPath.curveTo(278.639, 196.688, 282.617, 196.196, 286.637, 195.84);
		generalPath.curveTo(290.638, 195.511, 294.37, 193.69, 297.094, 190.735);
		generalPath.curveTo(299.818, 187.781, 301.337, 183.91, 301.349, 179.887);
		generalPath.lineTo(301.349, 54.3619);
		generalPath.curveTo(301.343, 52.2507, 300.922, 50.1614, 300.11, 48.2134);
		generalPath.curveTo(299.298, 46.2653, 298.111, 44.4967, 296.616, 43.0084);
		generalPath.curveTo(295.122, 41.5202, 293.35, 40.3415, 291.401, 39.5396);
		generalPath.curveTo(289.452, 38.7378, 287.365, 38.3286, 285.258, 38.3353);
		generalPath.curveTo(284.772, 38.3365, 284.286, 38.3601, 283.802, 38.406);
		generalPath.curveTo(245.613, 41.8294, 209.185, 56.078, 178.78, 79.4858);
		generalPath.lineTo(178.78, 114.896);
		generalPath.curveTo(204.091, 89.7647, 236.48, 73.0135, 271.584, 66.9);
		generalPath.curveTo(271.968, 66.8366, 272.362, 66.8577, 272.737, 66.9619);
		generalPath.curveTo(273.112, 67.0661, 273.46, 67.2509, 273.757, 67.5034);
		generalPath.curveTo(274.054, 67.7559, 274.292, 68.0701, 274.456, 68.4242);
		generalPath.curveTo(274.619, 68.7782, 274.704, 69.1637, 274.704, 69.5539);
		generalPath.lineTo(274.704, 168.052);
		generalPath.curveTo(274.703, 168.69, 274.472, 169.305, 274.055, 169.786);
		generalPath.curveTo(273.638, 170.267, 273.062, 170.581, 272.432, 170.671);
		generalPath.curveTo(238.126, 175.771, 205.798, 189.947, 178.78, 211.738);
		generalPath.lineTo(178.78, 248.059);
		generalPath.curveTo(204.318, 221.035, 238.032, 203.2, 274.704, 197.315);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Outer-left piece of the cluster; it reaches down to x 2.93 and is the leftmost geometry
		// in the whole logo, so it fixes the drawing's left edge at about 2.6 after scaling.
		generalPath = new GeneralPath();
		generalPath.moveTo(29.5791, 145.273);
		generalPath.lineTo(29.5791, 44.1703);
		generalPath.curveTo(29.5795, 43.4568, 29.8628, 42.7726, 30.3666, 42.2684);
		generalPath.curveTo(30.8704, 41.7641, 31.5534, 41.481, 32.2654, 41.4814);
		generalPath.curveTo(32.3702, 41.4816, 32.4748, 41.4879, 32.5788, 41.5001);
		generalPath.curveTo(88.6624, 48.5324, 140.456, 75.2196, 178.794, 116.839);
		generalPath.lineTo(178.794, 79.3758);
		generalPath.curveTo(134.547, 40.4421, 78.6982, 17.2599, 19.9395, 13.4379);
		generalPath.curveTo(17.8404, 13.3076, 15.7361, 13.5929, 13.747, 14.2775);
		generalPath.curveTo(11.7578, 14.9621, 9.92272, 16.0326, 8.34642, 17.428);
		generalPath.curveTo(6.77012, 18.8233, 5.4835, 20.5161, 4.56002, 22.4097);
		generalPath.curveTo(3.63655, 24.3033, 3.0943, 26.3607, 2.96424, 28.4643);
		generalPath.curveTo(2.94381, 28.7924, 2.93359, 29.121, 2.93359, 29.4502);
		generalPath.lineTo(2.93359, 155.01);
		generalPath.curveTo(2.94967, 159.776, 4.77701, 164.357, 8.0439, 167.822);
		generalPath.curveTo(11.3108, 171.286, 15.7718, 173.373, 20.5196, 173.658);
		generalPath.curveTo(80.8386, 177.917, 137.346, 204.781, 178.794, 248.903);
		generalPath.lineTo(178.794, 211.774);
		generalPath.curveTo(137.579, 175.844, 86.3017, 153.54, 31.9646, 147.907);
		generalPath.curveTo(31.3119, 147.843, 30.7063, 147.537, 30.2655, 147.051);
		generalPath.curveTo(29.8247, 146.564, 29.58, 145.93, 29.5791, 145.273);
		generalPath.closePath();
		g.fill(generalPath);
		
		// A small closed piece made of four curves and no straight segments, placed between x
		// about 148 and 179 next to the shared vertical line.
		generalPath = new GeneralPath();
		generalPath.moveTo(159.179, 97.949);
		generalPath.curveTo(155.558, 100.744, 151.825, 103.392, 147.979, 105.893);
		generalPath.curveTo(154.988, 111.77, 161.638, 118.063, 167.894, 124.737);
		generalPath.curveTo(171.574, 122.174, 175.158, 119.489, 178.648, 116.681);
		generalPath.curveTo(172.511, 110.08, 166.011, 103.826, 159.179, 97.949);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Same kind of four-curve piece as the previous one, positioned lower (y about 230 to 257)
		// against the same vertical line.
		generalPath = new GeneralPath();
		generalPath.moveTo(159.112, 230.224);
		generalPath.curveTo(155.394, 232.953, 151.568, 235.537, 147.636, 237.976);
		generalPath.curveTo(154.743, 243.826, 161.493, 250.1, 167.848, 256.763);
		generalPath.curveTo(171.59, 254.257, 175.216, 251.6, 178.776, 248.856);
		generalPath.curveTo(172.573, 242.283, 166.008, 236.062, 159.112, 230.224);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Outer-right piece of the cluster, the counterpart of the outer-left one. It reaches x
		// 354.64 and y 316.11, which are the cluster's right and bottom limits.
		generalPath = new GeneralPath();
		generalPath.moveTo(178.78, 79.3066);
		generalPath.lineTo(178.78, 116.719);
		generalPath.curveTo(219.869, 153.023, 271.164, 175.693, 325.623, 181.614);
		generalPath.curveTo(326.273, 181.682, 326.875, 181.989, 327.313, 182.475);
		generalPath.curveTo(327.751, 182.961, 327.994, 183.592, 327.995, 184.247);
		generalPath.lineTo(327.995, 285.31);
		generalPath.curveTo(327.995, 285.691, 327.913, 286.068, 327.757, 286.415);
		generalPath.curveTo(327.6, 286.763, 327.372, 287.073, 327.087, 287.325);
		generalPath.curveTo(326.802, 287.577, 326.467, 287.766, 326.104, 287.879);
		generalPath.curveTo(325.741, 287.991, 325.358, 288.025, 324.98, 287.979);
		generalPath.curveTo(268.733, 280.601, 216.925, 253.457, 178.78, 211.381);
		generalPath.lineTo(178.78, 249.081);
		generalPath.curveTo(222.856, 288.401, 278.692, 311.974, 337.557, 316.112);
		generalPath.curveTo(339.656, 316.253, 341.761, 315.978, 343.753, 315.304);
		generalPath.curveTo(345.746, 314.629, 347.586, 313.568, 349.169, 312.18);
		generalPath.curveTo(350.752, 310.793, 352.047, 309.106, 352.979, 307.218);
		generalPath.curveTo(353.912, 305.329, 354.464, 303.274, 354.605, 301.171);
		generalPath.curveTo(354.628, 300.817, 354.64, 300.461, 354.64, 300.105);
		generalPath.lineTo(354.64, 174.548);
		generalPath.curveTo(354.626, 169.802, 352.814, 165.239, 349.572, 161.779);
		generalPath.curveTo(346.33, 158.32, 341.899, 156.222, 337.174, 155.91);
		generalPath.curveTo(276.624, 151.31, 220.047, 123.948, 178.78, 79.3066);
		generalPath.closePath();
		g.fill(generalPath);
		
		generalPath = new GeneralPath();
		generalPath.moveTo(198.236, 230.478);
		generalPath.curveTo(201.845, 227.687, 205.607, 224.999, 209.437, 222.502);
		generalPath.curveTo(202.506, 216.577, 195.935, 210.24, 189.76, 203.527);
		generalPath.curveTo(186.082, 206.088, 182.481, 208.788, 178.993, 211.589);
		generalPath.curveTo(185.052, 218.238, 191.477, 224.544, 198.236, 230.478);
		generalPath.closePath();
		g.fill(generalPath);
		
		generalPath = new GeneralPath();
		generalPath.moveTo(198.406, 98.1766);
		generalPath.curveTo(202.113, 95.4508, 205.926, 92.8696, 209.847, 90.4329);
		generalPath.curveTo(202.814, 84.5482, 196.141, 78.2448, 189.864, 71.5569);
		generalPath.curveTo(186.126, 74.0587, 182.476, 76.6777, 178.915, 79.4137);
		generalPath.curveTo(185.059, 86.0266, 191.566, 92.2906, 198.406, 98.1766);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Everything in the lower band is one GeneralPath made of many subpaths, each starting
		// with moveTo and ending with closePath, and it is filled by a single call at the end.
		// Inner counters are their own subpaths, so whether they show as holes depends on their
		// direction under the non-zero winding rule.
		generalPath = new GeneralPath();
		generalPath.moveTo(474.483, 355.186);
		generalPath.curveTo(496.906, 355.319, 508.785, 362.66, 508.785, 384.016);
		generalPath.curveTo(508.785, 405.372, 497.04, 412.846, 474.483, 412.846);
		generalPath.lineTo(459.0, 412.846);
		generalPath.lineTo(459.0, 448.617);
		generalPath.lineTo(443.517, 448.617);
		generalPath.lineTo(443.517, 355.186);
		generalPath.lineTo(453.928, 355.186);
		generalPath.lineTo(474.483, 355.186);
		generalPath.closePath();
		// Inner subpath of the preceding outline; it shares the straight edge at x 459.0 with the
		// outer contour.
		generalPath.moveTo(473.548, 400.433);
		generalPath.curveTo(488.097, 400.433, 493.036, 397.096, 493.036, 384.149);
		generalPath.curveTo(493.036, 371.069, 488.097, 367.732, 473.548, 367.732);
		generalPath.lineTo(459.0, 367.732);
		generalPath.lineTo(459.0, 400.433);
		generalPath.lineTo(473.548, 400.433);
		generalPath.closePath();
		// Next outline, starting at x 525.634; it has the same outer-contour-then-inner-subpath
		// structure as the previous one.
		generalPath.moveTo(559.536, 355.186);
		generalPath.curveTo(589.835, 355.186, 596.775, 371.069, 596.775, 402.035);
		generalPath.curveTo(596.775, 432.867, 589.835, 448.617, 559.536, 448.617);
		generalPath.lineTo(541.117, 448.617);
		generalPath.lineTo(525.634, 448.617);
		generalPath.lineTo(525.634, 355.186);
		generalPath.lineTo(528.437, 355.186);
		generalPath.lineTo(559.536, 355.186);
		generalPath.closePath();
		generalPath.moveTo(556.867, 436.07);
		generalPath.curveTo(577.288, 436.07, 580.759, 427.795, 580.759, 402.035);
		generalPath.curveTo(580.759, 376.141, 577.422, 367.866, 556.867, 367.866);
		generalPath.lineTo(541.117, 367.866);
		generalPath.lineTo(541.117, 436.07);
		generalPath.lineTo(556.867, 436.07);
		generalPath.closePath();
		// A purely straight-edged outline with no inner subpath, spanning x 616.094 to 670.684.
		generalPath.moveTo(670.684, 368.133);
		generalPath.lineTo(631.576, 368.133);
		generalPath.lineTo(631.576, 395.895);
		generalPath.lineTo(668.548, 395.895);
		generalPath.lineTo(668.548, 408.842);
		generalPath.lineTo(631.576, 408.842);
		generalPath.lineTo(631.576, 448.617);
		generalPath.lineTo(616.094, 448.617);
		generalPath.lineTo(616.094, 355.186);
		generalPath.lineTo(628.773, 355.186);
		generalPath.lineTo(670.684, 355.319);
		generalPath.lineTo(670.684, 368.133);
		generalPath.closePath();
		generalPath.moveTo(771.477, 448.617);
		generalPath.lineTo(750.388, 410.31);
		generalPath.lineTo(736.374, 410.31);
		generalPath.lineTo(736.374, 448.617);
		generalPath.lineTo(720.891, 448.617);
		generalPath.lineTo(720.891, 355.186);
		generalPath.lineTo(733.17, 355.186);
		generalPath.lineTo(753.458, 355.186);
		generalPath.curveTo(774.947, 355.186, 786.293, 362.393, 786.293, 382.815);
		generalPath.curveTo(786.293, 398.565, 779.352, 406.439, 766.272, 409.109);
		generalPath.lineTo(788.695, 448.617);
		generalPath.lineTo(771.477, 448.617);
		generalPath.closePath();
		generalPath.moveTo(736.374, 367.732);
		generalPath.lineTo(736.374, 397.897);
		generalPath.lineTo(752.524, 397.897);
		generalPath.curveTo(766.005, 397.897, 770.543, 394.694, 770.409, 382.815);
		generalPath.curveTo(770.543, 370.802, 766.005, 367.732, 752.524, 367.732);
		generalPath.lineTo(736.374, 367.732);
		generalPath.closePath();
		generalPath.moveTo(832.108, 376.275);
		generalPath.curveTo(861.205, 376.275, 863.341, 396.296, 862.407, 412.579);
		generalPath.curveTo(862.407, 414.448, 862.273, 415.382, 862.14, 417.918);
		generalPath.lineTo(862.006, 417.918);
		generalPath.lineTo(814.623, 417.918);
		generalPath.curveTo(815.424, 433.134, 820.096, 437.939, 834.11, 437.939);
		generalPath.curveTo(842.653, 437.939, 852.53, 436.337, 859.47, 432.734);
		generalPath.lineTo(859.47, 444.746);
		generalPath.curveTo(852.663, 448.35, 843.053, 450.219, 833.176, 450.219);
		generalPath.curveTo(807.816, 450.219, 800.075, 437.138, 800.075, 413.647);
		generalPath.curveTo(800.075, 390.022, 807.95, 376.275, 832.108, 376.275);
		generalPath.closePath();
		generalPath.moveTo(831.708, 388.554);
		generalPath.curveTo(820.363, 388.554, 815.691, 393.893, 814.757, 407.507);
		generalPath.lineTo(848.125, 407.507);
		generalPath.curveTo(848.392, 398.431, 847.324, 388.554, 831.708, 388.554);
		generalPath.closePath();
		generalPath.moveTo(908.068, 376.275);
		generalPath.curveTo(923.951, 376.275, 937.832, 381.48, 937.832, 400.7);
		generalPath.lineTo(937.832, 448.617);
		generalPath.lineTo(924.752, 448.617);
		generalPath.lineTo(924.218, 442.744);
		generalPath.curveTo(916.076, 447.549, 908.468, 450.219, 900.06, 450.219);
		generalPath.curveTo(888.314, 450.219, 878.036, 444.88, 878.036, 427.662);
		generalPath.curveTo(878.036, 409.643, 888.848, 405.105, 905.665, 404.971);
		generalPath.curveTo(914.875, 404.971, 917.011, 404.971, 923.684, 404.971);
		generalPath.lineTo(923.684, 400.967);
		generalPath.curveTo(923.684, 391.09, 917.945, 388.421, 907.934, 388.421);
		generalPath.curveTo(900.86, 388.421, 891.784, 389.622, 883.776, 391.224);
		generalPath.lineTo(883.776, 379.077);
		generalPath.curveTo(891.25, 377.609, 900.193, 376.275, 908.068, 376.275);
		generalPath.closePath();
		generalPath.moveTo(892.452, 426.594);
		generalPath.curveTo(892.452, 435.804, 895.922, 438.473, 903.663, 438.473);
		generalPath.curveTo(910.07, 438.473, 916.076, 436.471, 923.684, 432.333);
		generalPath.lineTo(923.684, 414.982);
		generalPath.lineTo(906.733, 414.982);
		generalPath.curveTo(896.322, 414.982, 892.452, 416.85, 892.452, 426.594);
		generalPath.closePath();
		// Includes a straight stem rising to y 348.512, the highest point in the lower band.
		generalPath.moveTo(1020.05, 448.617);
		generalPath.lineTo(1007.24, 448.617);
		generalPath.lineTo(1006.57, 442.744);
		generalPath.curveTo(996.695, 448.35, 990.422, 450.219, 982.28, 450.219);
		generalPath.curveTo(961.058, 450.219, 955.318, 436.337, 955.318, 413.38);
		generalPath.curveTo(955.318, 390.556, 961.058, 376.275, 982.413, 376.275);
		generalPath.curveTo(990.155, 376.275, 996.295, 378.277, 1005.77, 383.482);
		generalPath.lineTo(1005.77, 348.512);
		generalPath.lineTo(1020.05, 348.512);
		generalPath.lineTo(1020.05, 448.617);
		generalPath.closePath();
		generalPath.moveTo(969.867, 413.247);
		generalPath.curveTo(969.867, 430.865, 973.337, 437.806, 986.418, 437.806);
		generalPath.curveTo(991.89, 437.806, 996.295, 436.604, 1005.77, 431.399);
		generalPath.lineTo(1005.77, 395.228);
		generalPath.curveTo(996.161, 389.889, 991.757, 388.821, 986.418, 388.821);
		generalPath.curveTo(973.337, 388.821, 969.867, 395.762, 969.867, 413.247);
		generalPath.closePath();
		generalPath.moveTo(1070.38, 376.275);
		generalPath.curveTo(1099.48, 376.275, 1101.61, 396.296, 1100.68, 412.579);
		generalPath.curveTo(1100.68, 414.448, 1100.54, 415.382, 1100.41, 417.918);
		generalPath.lineTo(1100.28, 417.918);
		generalPath.lineTo(1052.89, 417.918);
		generalPath.curveTo(1053.69, 433.134, 1058.37, 437.939, 1072.38, 437.939);
		generalPath.curveTo(1080.92, 437.939, 1090.8, 436.337, 1097.74, 432.734);
		generalPath.lineTo(1097.74, 444.746);
		generalPath.curveTo(1090.93, 448.35, 1081.32, 450.219, 1071.45, 450.219);
		generalPath.curveTo(1046.09, 450.219, 1038.34, 437.138, 1038.34, 413.647);
		generalPath.curveTo(1038.34, 390.022, 1046.22, 376.275, 1070.38, 376.275);
		generalPath.closePath();
		generalPath.moveTo(1069.98, 388.554);
		generalPath.curveTo(1058.63, 388.554, 1053.96, 393.893, 1053.03, 407.507);
		generalPath.lineTo(1086.4, 407.507);
		generalPath.curveTo(1086.66, 398.431, 1085.59, 388.554, 1069.98, 388.554);
		generalPath.closePath();
		// Last subpath in the lower band; it reaches x 1159.55, close to the overall right extreme
		// of 1162.16 set by the upper row.
		generalPath.moveTo(1159.55, 376.275);
		generalPath.lineTo(1159.55, 388.421);
		generalPath.curveTo(1152.61, 388.421, 1145.27, 390.69, 1131.79, 397.897);
		generalPath.lineTo(1131.79, 448.617);
		generalPath.lineTo(1117.64, 448.617);
		generalPath.lineTo(1117.64, 377.876);
		generalPath.lineTo(1130.45, 377.876);
		generalPath.lineTo(1131.26, 385.484);
		generalPath.curveTo(1143.54, 379.077, 1151.54, 376.275, 1159.55, 376.275);
		generalPath.closePath();
		g.fill(generalPath);
		
		// Restores the transform saved at the start; without this, the caller's Graphics2D would
		// keep the 0.875 scale and 50-unit shift for anything it paints afterwards.
		g.setTransform(origTransforms.pop());
	}

}
