/*
 * Draws one of three document glyphs, chosen by a type code fixed at construction: a rounded frame
 * shared by all three, then a type-specific figure inside it. paintGlyph saves the caller's
 * transform and scales a 40-unit grid by 25.6. It then fills the frame, builds and fills the
 * figure for the chosen type, and restores the transform. On hover the frame uses baseIconColor
 * and the figure uses color; otherwise both use disabledIconColor. getCacheKey builds its string
 * from the type and the icon height.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class OfficeIcon extends BaseIcon {
	/**
	 * These are the type codes the constructor takes; paintGlyph builds a figure only for these
	 * three values.
	 */
	public static final int TYPE_WORD = 0;
	public static final int TYPE_EXCEL = 1;
	public static final int TYPE_PPT = 2;
	
	/**
	 * The -1 start value never survives, since the only constructor assigns type.
	 */
	private int type = -1;
	
	/**
	 * Sets size and type but not color, so the figure takes the inherited color field on hover.
	 */
	public OfficeIcon(int size, int type) {
		this.size = size;
		this.type = type;
	}

	@Override
	public String getCacheKey() {
		// Any type other than TYPE_WORD or TYPE_EXCEL, including an out-of-range code, gives
		// "FromPPTSVG". The height is appended, so type 1 with a height of 32 gives
		// "FromExcelSVG32".
		return (type == TYPE_WORD ? "FromWordSVG" : type == TYPE_EXCEL ? "FromExcelSVG" : "FromPPTSVG") + getIconHeight();
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean mouseOver) {
		LinkedList<AffineTransform> graphicsStack = new LinkedList<AffineTransform>();
		graphicsStack.push(g2d.getTransform());
		// The 40-unit grid times 25.6 gives 1024 device units, so (37, 37) maps to (947.2, 947.2).
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		// The frame is two subpaths: an outer rounded square from 3 to 37 and an inner one from 5
		// to 35. The inner one runs the opposite way round, so GeneralPath's default non-zero
		// winding rule leaves it empty and only a 2-unit ring is filled. Tracing it the same way
		// would fill the whole square.
		path.moveTo(34.000000,37.000000);
		path.lineTo(6.000000,37.000000);
		path.curveTo(4.350000,37.000000,3.000000,35.650000,3.000000,34.000000);
		path.lineTo(3.000000,6.000000);
		path.curveTo(3.000000,4.350000,4.350000,3.000000,6.000000,3.000000);
		path.lineTo(34.000000,3.000000);
		path.curveTo(35.650000,3.000000,37.000000,4.350000,37.000000,6.000000);
		path.lineTo(37.000000,34.000000);
		path.curveTo(37.000000,35.650000,35.650000,37.000000,34.000000,37.000000);
		path.closePath();
		path.moveTo(6.000000,5.000000);
		path.curveTo(5.450000,5.000000,5.000000,5.450000,5.000000,6.000000);
		path.lineTo(5.000000,34.000000);
		path.curveTo(5.000000,34.550000,5.450000,35.000000,6.000000,35.000000);
		path.lineTo(34.000000,35.000000);
		path.curveTo(34.550000,35.000000,35.000000,34.550000,35.000000,34.000000);
		path.lineTo(35.000000,6.000000);
		path.curveTo(35.000000,5.450000,34.550000,5.000000,34.000000,5.000000);
		path.lineTo(6.000000,5.000000);
		path.closePath();
		
		g2d.setPaint(mouseOver ? baseIconColor : disabledIconColor);
		
		g2d.fill(path);
		// A new path keeps the figure apart from the frame, so the two fills can use different
		// colours.
		path = new GeneralPath();
		
		// Word figure: a letter outline in the upper left, plus three 2-unit-tall round-ended bars
		// spanning x 19 to 33 at y 23, 27 and 31.
		if (type == TYPE_WORD) {
			path.moveTo(24.380000,7.000000);
			path.lineTo(21.359999,19.470001);
			path.lineTo(18.130000,19.470001);
			path.lineTo(15.699999,8.890001);
			path.lineTo(13.339999,19.470001);
			path.lineTo(10.119999,19.470001);
			path.lineTo(6.999999,7.000001);
			path.lineTo(9.279999,7.000001);
			path.lineTo(11.749999,17.910000);
			path.lineTo(14.099998,7.000000);
			path.lineTo(17.279999,7.000000);
			path.lineTo(19.669998,18.000000);
			path.lineTo(22.099998,7.000000);
			path.lineTo(24.380000,7.000000);
			path.closePath();
			path.moveTo(33.000000,24.000000);
			path.curveTo(33.000000,23.450000,32.550000,23.000000,32.000000,23.000000);
			path.lineTo(20.000000,23.000000);
			path.curveTo(19.450000,23.000000,19.000000,23.450000,19.000000,24.000000);
			path.curveTo(19.000000,24.550000,19.450000,25.000000,20.000000,25.000000);
			path.lineTo(32.000000,25.000000);
			path.curveTo(32.550000,25.000000,33.000000,24.550000,33.000000,24.000000);
			path.closePath();
			path.moveTo(33.000000,28.000000);
			path.curveTo(33.000000,27.450000,32.550000,27.000000,32.000000,27.000000);
			path.lineTo(20.000000,27.000000);
			path.curveTo(19.450000,27.000000,19.000000,27.450000,19.000000,28.000000);
			path.curveTo(19.000000,28.550000,19.450000,29.000000,20.000000,29.000000);
			path.lineTo(32.000000,29.000000);
			path.curveTo(32.550000,29.000000,33.000000,28.550000,33.000000,28.000000);
			path.closePath();
			path.moveTo(33.000000,32.000000);
			path.curveTo(33.000000,31.450000,32.550000,31.000000,32.000000,31.000000);
			path.lineTo(20.000000,31.000000);
			path.curveTo(19.450000,31.000000,19.000000,31.450000,19.000000,32.000000);
			path.curveTo(19.000000,32.550000,19.450000,33.000000,20.000000,33.000000);
			path.lineTo(32.000000,33.000000);
			path.curveTo(32.550000,33.000000,33.000000,32.550000,33.000000,32.000000);
		} else if (type == TYPE_EXCEL) {
			// Excel figure: a letter outline, plus four 6-by-4 cells at x 19–25 and 27–33 and y
			// 23–27 and 29–33, with 2-unit gaps between them.
			path.moveTo(18.930000,19.520000);
			path.lineTo(16.220001,19.520000);
			path.lineTo(12.900002,14.880001);
			path.lineTo(9.700002,19.520000);
			path.lineTo(7.000002,19.520000);
			path.lineTo(11.540002,13.070001);
			path.lineTo(7.210002,7.0500007);
			path.lineTo(9.900002,7.0500007);
			path.lineTo(12.970001,11.600000);
			path.lineTo(16.000002,7.050000);
			path.lineTo(18.710003,7.050000);
			path.lineTo(14.300003,13.180000);
			path.lineTo(18.930004,19.520000);
			path.closePath();
			path.moveTo(25.000000,23.000000);
			path.lineTo(19.000000,23.000000);
			path.lineTo(19.000000,27.000000);
			path.lineTo(25.000000,27.000000);
			path.lineTo(25.000000,23.000000);
			path.closePath();
			path.moveTo(33.000000,23.000000);
			path.lineTo(27.000000,23.000000);
			path.lineTo(27.000000,27.000000);
			path.lineTo(33.000000,27.000000);
			path.lineTo(33.000000,23.000000);
			path.closePath();
			path.moveTo(25.000000,29.000000);
			path.lineTo(19.000000,29.000000);
			path.lineTo(19.000000,33.000000);
			path.lineTo(25.000000,33.000000);
			path.lineTo(25.000000,29.000000);
			path.closePath();
			path.moveTo(33.000000,29.000000);
			path.lineTo(27.000000,29.000000);
			path.lineTo(27.000000,33.000000);
			path.lineTo(33.000000,33.000000);
			path.lineTo(33.000000,29.000000);
		} else if (type == TYPE_PPT) {
			// PPT figure: each outline is followed by an inner subpath traced the other way round,
			// so the letter's bowl, the round shape and the wedge all get holes under the non-zero
			// rule.
			path.moveTo(12.830000,6.580000);
			path.lineTo(7.330000,6.580000);
			path.lineTo(7.330000,20.000000);
			path.lineTo(9.470000,20.000000);
			path.lineTo(9.470000,15.000000);
			path.lineTo(12.830000,15.000000);
			path.curveTo(15.570000,15.000000,17.000000,12.880000,17.000000,10.790000);
			path.curveTo(17.000000,8.700000,15.570000,6.580000,12.830000,6.580000);
			path.closePath();
			path.moveTo(12.450000,13.120000);
			path.lineTo(9.469999,13.120000);
			path.lineTo(9.469999,8.450000);
			path.lineTo(12.449999,8.450000);
			path.curveTo(13.849998,8.450000,14.779999,9.360000,14.8099985,10.7699995);
			path.curveTo(14.779999,12.219999,13.869999,13.119999,12.449999,13.119999);
			path.closePath();
			path.moveTo(23.980000,32.910000);
			path.curveTo(20.670000,32.910000,17.980000,30.220000,17.980000,26.910000);
			path.curveTo(17.980000,23.600000,20.670000,20.910000,23.980000,20.910000);
			path.lineTo(24.980000,20.910000);
			path.lineTo(24.980000,25.910000);
			path.lineTo(29.980000,25.910000);
			path.lineTo(29.980000,26.910000);
			path.curveTo(29.980000,30.220000,27.289999,32.910000,23.980000,32.910000);
			path.closePath();
			path.moveTo(22.980000,23.030000);
			path.curveTo(21.260000,23.470001,19.980000,25.040000,19.980000,26.900002);
			path.curveTo(19.980000,29.110000,21.770000,30.900002,23.980000,30.900002);
			path.curveTo(25.840000,30.900002,27.410000,29.620000,27.849998,27.900002);
			path.lineTo(22.980000,27.900002);
			path.lineTo(22.980000,23.030003);
			path.closePath();
			path.moveTo(33.000000,25.000000);
			path.lineTo(26.000000,25.000000);
			path.lineTo(26.000000,18.000000);
			path.lineTo(27.000000,18.000000);
			path.curveTo(28.580000,18.000000,30.130001,18.640000,31.240000,19.760000);
			path.curveTo(32.360000,20.870000,33.000000,22.420000,33.000000,24.000000);
			path.lineTo(33.000000,25.000000);
			path.closePath();
			path.moveTo(28.000000,23.000000);
			path.lineTo(30.869999,23.000000);
			path.curveTo(30.689999,22.310000,30.329998,21.680000,29.829998,21.170000);
			path.curveTo(29.329998,20.670000,28.689999,20.310000,27.999998,20.130001);
			path.lineTo(27.999998,23.000000);
		}
		
		
		// Closes the last subpath of whichever branch ran, since none of the three closes its own
		// final shape. For a type outside the three codes the path has no moveTo, and Path2D's
		// closePath throws IllegalPathStateException.
		path.closePath();
		
		g2d.setPaint(mouseOver ? color : disabledIconColor);
		
		g2d.fill(path);
		
		g2d.setTransform(graphicsStack.pop());
	}

}
