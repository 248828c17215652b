/*
 * Paints a square with rounded corners and three shapes laid over it, each filled with a flat
 * paint chosen by a mode flag. The constructor stores the size and the mode. getCacheKey keeps the
 * two modes apart. paintGlyph saves the caller's transform, scales the 800-unit design by 1.28,
 * fills the four outlines in order and then restores the transform. Each later fill covers what
 * lies beneath it, and the two modes swap which paints go on the background and which go on the
 * shapes.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BookIcon2 extends BaseIcon {
	
	/**
	 * True for the alternate palette. It is set only by the constructor and is read by getCacheKey
	 * and by every paint choice in paintGlyph.
	 */
	private boolean readerMode = false;
	
	/**
	 * The flag is inverted: passing standard as false turns readerMode on, so new BookIcon2(false,
	 * 32) paints the alternate palette.
	 */
	public BookIcon2(boolean standard, int size) {
		super();
		this.size = size;
		this.readerMode = !standard;
	}

	/**
	 * Appends a suffix only in reader mode, so two icons with an equal base key still get
	 * different keys when their palettes differ.
	 */
	@Override
	public String getCacheKey(){
		return super.getCacheKey() + (readerMode ? "Reader" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean requiresRollover) {
		// The caller's transform is pushed here and popped at the end, so the scale below does not
		// carry over into later painting on the same Graphics2D.
		LinkedList<AffineTransform> trs = new LinkedList<AffineTransform>();
		trs.push(g.getTransform());
		
		// A uniform scale of 1.28 maps the 0 to 800 design space onto 0 to 1024; for example, the
		// corner (800, 800) lands at (1024, 1024).
		g.transform(new AffineTransform(1.28f, 0, 0, 1.28f, 0, 0));
		
		// rounded square background
		GeneralPath path = new GeneralPath();
		// Each corner is a cubic curve between points 60 units from the corner. Its control points
		// sit at 26.8629, which is 60 minus 33.1371, the usual offset for approximating a quarter
		// circle of radius 60.
		path.moveTo(0, 60);
		path.curveTo(0, 26.8629, 26.8629, 0, 60, 0);
		path.lineTo(740, 0);
		path.curveTo(773.137, 0, 800, 26.8629, 800, 60);
		path.lineTo(800, 740);
		path.curveTo(800, 773.137, 773.137, 800, 740, 800);
		path.lineTo(60, 800);
		path.curveTo(26.8629, 800, 0, 773.137, 0, 740);
		path.lineTo(0, 60);
		path.closePath();
		
		// The background takes the same paint as the third layer, so that layer blends into the
		// background where it lies on top of the second layer.
		if (readerMode) {
			g.setPaint(new Color(0xe2ea));
		} else {
			g.setPaint(new Color(0x2aff));
		}
		g.fill(path);
		
		// The second layer is one closed outline spanning x 137.5 to 662.5, with its ends meeting
		// on the vertical line near x 400.
		path = new GeneralPath();
		path.moveTo(399.964, 272.438);
		path.curveTo(333.922, 214.352, 250.575, 179.767, 162.887, 174.064);
		path.curveTo(159.753, 173.869, 156.612, 174.295, 153.643, 175.317);
		path.curveTo(150.673, 176.339, 147.933, 177.937, 145.58, 180.02);
		path.curveTo(143.227, 182.103, 141.306, 184.630, 139.928, 187.457);
		path.curveTo(138.549, 190.284, 137.739, 193.356, 137.545, 196.496);
		path.curveTo(137.515, 196.986, 137.500, 197.477, 137.500, 197.968);
		path.lineTo(137.500, 385.412);
		path.curveTo(137.524, 392.528, 140.251, 399.367, 145.129, 404.538);
		path.curveTo(150.006, 409.710, 156.665, 412.826, 163.753, 413.251);
		path.curveTo(253.767, 419.607, 338.094, 459.683, 399.964, 525.507);
		path.lineTo( 399.964, 525.860);
		path.curveTo(465.763, 584.560, 549.120, 619.751, 636.998, 625.929);
		path.curveTo(640.131, 626.139, 643.274, 625.729, 646.248, 624.721);
		path.curveTo(649.222, 623.714, 651.969, 622.130, 654.332, 620.058);
		path.curveTo(656.696, 617.987, 658.629, 615.470, 660.021, 612.650);
		path.curveTo(661.413, 609.830, 662.238, 606.763, 662.447, 603.624);
		path.curveTo(662.483, 603.094, 662.500, 602.563, 662.501, 602.032);
		path.lineTo(662.501, 414.591);
		path.curveTo(662.479, 407.506, 659.775, 400.694, 654.935, 395.529);
		path.curveTo(650.095, 390.365, 643.480, 387.233, 636.425, 386.767);
		path.curveTo(546.033, 379.901, 461.570, 339.052, 399.964, 272.408);
		path.lineTo(399.964, 272.438);
		path.closePath();
		
		// Reader mode gives this layer the paint that the standard background uses, which swaps
		// the roles of foreground and background.
		if (readerMode) {
			g.setPaint(new Color(0x2aff));
		} else {
			g.setPaint(Color.WHITE);
		}
		g.fill(path);
		
		// The third layer lies inside the bounds of the second (x 177 to 623) and is filled after
		// it, so it covers part of the second layer.
		path = new GeneralPath();
		path.moveTo(177.278, 219.943);
		path.lineTo(177.278, 370.877);
		path.curveTo(177.279, 371.858, 177.644, 372.804, 178.303, 373.530);
		path.curveTo(178.961, 374.257, 179.865, 374.713, 180.839, 374.809);
		path.curveTo(261.926, 383.214, 338.449, 416.489, 399.964, 470.092);
		path.lineTo(399.964, 469.578);
		path.curveTo(456.909, 532.393, 534.252, 572.915, 618.222, 583.929);
		path.curveTo(618.785, 583.999, 619.357, 583.948, 619.899, 583.779);
		path.curveTo(620.441, 583.611, 620.942, 583.329, 621.367, 582.953);
		path.curveTo(621.793, 582.576, 622.134, 582.113, 622.367, 581.595);
		path.curveTo(622.601, 581.077, 622.722, 580.514, 622.722, 579.945);
		path.lineTo(622.722, 429.071);
		path.curveTo(622.721, 428.093, 622.359, 427.151, 621.705, 426.425);
		path.curveTo(621.051, 425.699, 620.153, 425.242, 619.182, 425.141);
		path.curveTo(537.913, 416.304, 461.364, 382.484, 400.036, 328.323);
		path.lineTo(400.036, 328.428);
		path.curveTo(342.802, 266.296, 265.482, 226.455, 181.756, 215.957);
		path.curveTo(181.601, 215.939, 181.445, 215.929, 181.288, 215.929);
		path.curveTo(180.225, 215.928, 179.206, 216.351, 178.453, 217.104);
		path.curveTo(177.701, 217.857, 177.278, 218.878, 177.278, 219.943);
		path.closePath();
		
		
		if (readerMode) {
			g.setPaint(new Color(0xe2ea));
		} else {
			g.setPaint(new Color(0x2aff));
		}
		g.fill(path);
		
		// The fourth layer has two closed subpaths that take the same paint and are filled
		// together in one call.
		path = new GeneralPath();
		path.moveTo(560.981, 446.372);
		path.curveTo(554.980, 446.904, 549.041, 447.637, 543.166, 448.573);
		path.curveTo(488.450, 457.354, 438.146, 483.954, 400.030, 524.258);
		path.lineTo(400.030, 525.463);
		path.curveTo(354.639, 560.409, 300.258, 581.680, 243.247, 586.791);
		path.curveTo(242.523, 586.859, 241.799, 586.894, 241.073, 586.897);
		path.curveTo(237.928, 586.906, 234.812, 586.295, 231.902, 585.098);
		path.curveTo(228.993, 583.901, 226.347, 582.141, 224.117, 579.919);
		path.curveTo(221.886, 577.698, 220.114, 575.057, 218.901, 572.149);
		path.curveTo(217.689, 569.241, 217.060, 566.122, 217.050, 562.970);
		path.lineTo(217.050, 375.675);
		path.curveTo(217.085, 369.640, 219.381, 363.838, 223.483, 359.419);
		path.curveTo(227.586, 355.001, 233.195, 352.289, 239.200, 351.820);
		path.curveTo(300.446, 346.227, 357.577, 318.527, 399.964, 273.875);
		path.lineTo(399.964, 272.670);
		path.curveTo(445.355, 237.725, 499.736, 216.454, 556.747, 211.343);
		path.curveTo(557.471, 211.275, 558.196, 211.240, 558.922, 211.238);
		path.curveTo(562.067, 211.228, 565.183, 211.839, 568.092, 213.036);
		path.curveTo(571.002, 214.233, 573.648, 215.992, 575.878, 218.214);
		path.curveTo(578.109, 220.436, 579.881, 223.076, 581.094, 225.984);
		path.curveTo(582.306, 228.893, 582.935, 232.012, 582.944, 235.163);
		path.lineTo(582.944, 422.557);
		path.curveTo(582.926, 428.562, 580.658, 434.341, 576.591, 438.751);
		path.curveTo(572.524, 443.161, 566.953, 445.881, 560.981, 446.372);
		path.closePath();
		// After the first contour is closed, this moveTo starts a separate contour that lies
		// within the first one's bounds.
		path.moveTo(400.030, 325.467);
		path.lineTo(400.030, 328.029);
		path.curveTo(359.696, 360.560, 311.434, 381.723, 260.220, 389.335);
		path.curveTo(259.280, 389.470, 258.420, 389.939, 257.797, 390.657);
		path.curveTo(257.174, 391.375, 256.830, 392.294, 256.829, 393.245);
		path.lineTo(256.829, 540.291);
		path.curveTo(256.829, 540.874, 256.955, 541.449, 257.200, 541.977);
		path.curveTo(257.444, 542.506, 257.800, 542.975, 258.243, 543.352);
		path.curveTo(258.686, 543.728, 259.205, 544.004, 259.765, 544.160);
		path.curveTo(260.325, 544.315, 260.912, 544.347, 261.486, 544.253);
		path.curveTo(313.861, 535.131, 362.189, 510.148, 399.964, 472.667);
		path.lineTo(399.964, 470.105);
		path.curveTo(440.299, 437.574, 488.561, 416.411, 539.775, 408.798);
		path.curveTo(540.715, 408.664, 541.575, 408.195, 542.198, 407.477);
		path.curveTo(542.820, 406.759, 543.164, 405.840, 543.166, 404.889);
		path.lineTo(543.166, 257.843);
		path.curveTo(543.166, 257.261, 543.040, 256.685, 542.796, 256.156);
		path.curveTo(542.551, 255.628, 542.195, 255.159, 541.752, 254.782);
		path.curveTo(541.309, 254.405, 540.790, 254.129, 540.230, 253.974);
		path.curveTo(539.669, 253.818, 539.082, 253.786, 538.509, 253.881);
		path.curveTo(486.134, 263.002, 437.805, 287.986, 400.030, 325.467);
		path.closePath();
		
		// This matches the second layer's paint in both modes.
		if (readerMode) {
			g.setPaint(new Color(0x2aff));
		} else {
			g.setPaint(Color.WHITE);
		}
		g.fill(path);
		
		// Restores the transform pushed at the start. Every fill must come before this line to be
		// drawn under the 1.28 scale.
		g.setTransform(trs.pop());
		
	}

}
