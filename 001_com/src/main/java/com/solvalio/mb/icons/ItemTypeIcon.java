/*
 * Paints a vector glyph for a page-item-type icon into a Graphics2D and builds the cache key that
 * tells its drawn forms apart. paintGlyph scales glyph coordinates by 25.6, fills a frame with
 * rounded corners in baseIconColor, and then adds detail in the inherited color field, or in
 * disabledIconColor when not enabled. ALL fills one diagonal shape over the frame's open top-right
 * corner. Every other variant first closes that corner, either with a smaller shifted shape
 * (showTree) or with plain edges, and then draws its own symbol. The caller's transform is pushed
 * at the start and restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Icon for a page item type (all items, paths, shadings, text and images, text or images),
 * drawn from vector paths.
 */
public class ItemTypeIcon extends BaseIcon {
	
	/**
	 * Variant codes. getCacheKey gives a label only to 0 through 5. In paintGlyph a negative value
	 * draws no symbol after the frame corner, and a value above 5 takes the same path as
	 * TEXT_AND_IMG.
	 */
	public static final int ALL = 0;
	public static final int PATH = 1;
	public static final int SHADE = 2;
	public static final int TEXT_AND_IMG = 3;
	public static final int TEXT = 4;
	public static final int IMAGE = 5;
	
	/**
	 * Both constructors overwrite variant, so this default never survives construction. The
	 * showTree default of true is kept only by the two-argument constructor.
	 */
	private int variant = ALL;
	private boolean showTree = true;
	
	/**
	 * Creates an item type icon with the given size and variant
	 * @param size icon size
	 * @param variant item type shown by the icon
	 */
	public ItemTypeIcon(int size, int variant) {
		// size is inherited from BaseIcon and is not used by this class's own painting code.
		this.size = size;
		this.variant = variant;
	}
	
	/**
	 * With showTree false, paintGlyph closes the frame with plain edges instead of the shifted
	 * corner shape.
	 */
	public ItemTypeIcon(int size, int variant, boolean showTree) {
		this.size = size;
		this.variant = variant;
		this.showTree = showTree;
	}
	
	/**
	 * @see com.solvalio.mb.icons.BaseIcon#getCacheKey()
	 */
	@Override
	public String getCacheKey() {
		// A variant outside 0 to 5 matches no case and keeps this empty label, so all such
		// variants share one key for a given showTree value.
		String label = "";
		
		switch (variant) {
		case ALL: label = "All"; break;
		case PATH: label = "Path"; break;
		case SHADE: label = "Shade"; break;
		case TEXT_AND_IMG: label = "TextAndImg"; break;
		case TEXT: label = "Text"; break;
		case IMAGE: label = "Image"; break;
		}
		
		// Each distinct pair of variant and showTree gets its own suffix, for example TEXT with
		// showTree true gives "TextTree" and with it false gives "Text". ALL still gets "Tree"
		// even though its drawing ignores showTree.
		return super.getCacheKey() + label + (showTree ? "Tree" : "");
	}
	
	 
	
	/**
	 * @see com.solvalio.mb.icons.BaseIcon#paintGlyph(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Used as a stack. The first push holds the caller's transform, which the final pop
		// restores. The showTree branch pushes and pops one more entry of its own, so exactly one
		// entry is left at the end.
		LinkedList<AffineTransform> trList = new LinkedList<AffineTransform>();
		
		trList.push (g2d.getTransform());

		// Scale the glyph coordinates.
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		// After the scale, glyph coordinates map to 25.6 times their value in the incoming space,
		// so the frame's bottom edge at 38.05 lands at about 974.1.
		Shape s = new GeneralPath();
		// Outer edge spans x 1.95 to 36.06 and y 3.94 to 38.05, with strokes 2 units wide. The top
		// edge stops at x 15.01 and the right edge starts at y 24.99, which leaves the upper-right
		// corner open for the variant parts.
		GeneralPath gp = new GeneralPath();
		gp.moveTo (33.06, 38.05);
		gp.lineTo (4.95, 38.05);
		gp.curveTo (3.2999997, 38.05, 1.9499998, 36.7, 1.9499998, 35.05);
		gp.lineTo (1.9499998, 6.94);
		gp.curveTo (1.9499998, 5.29, 3.2999997, 3.94, 4.95, 3.94);
		gp.lineTo (15.01, 3.94);
		gp.lineTo (15.01, 5.94);
		gp.lineTo (4.95, 5.94);
		gp.curveTo (4.3999996, 5.94, 3.9499998, 6.39, 3.9499998, 6.94);
		gp.lineTo (3.9499998, 35.05);
		gp.curveTo (3.9499998, 35.6, 4.3999996, 36.05, 4.95, 36.05);
		gp.lineTo (33.06, 36.05);
		gp.curveTo (33.61, 36.05, 34.06, 35.6, 34.06, 35.05);
		gp.lineTo (34.06, 24.989998);
		gp.lineTo (36.06, 24.989998);
		gp.lineTo (36.06, 35.05);
		gp.curveTo (36.06, 36.7, 34.710003, 38.05, 33.06, 38.05);
		gp.closePath();
		s = gp;
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(s);
		
		// ALL draws nothing else after this branch, and the showTree flag plays no part in it.
		if (variant == ALL) {
			s = new GeneralPath();
			gp = new GeneralPath();
			gp.moveTo (12.42, 30.58);
			gp.curveTo (11.63, 30.58, 10.87, 30.27, 10.3, 29.7);
			gp.curveTo (9.6, 28.990002, 9.29, 27.990002, 9.4800005, 27.01);
			gp.lineTo (11.0, 19.11);
			gp.lineTo (27.29, 2.81);
			gp.curveTo (28.460001, 1.64, 30.36, 1.64, 31.52, 2.81);
			gp.lineTo (37.18, 8.469999);
			gp.curveTo (37.75, 9.039999, 38.06, 9.789999, 38.06, 10.589999);
			gp.curveTo (38.06, 11.389999, 37.75, 12.139999, 37.18, 12.709999);
			gp.lineTo (20.880001, 29.009998);
			gp.lineTo (12.980001, 30.529999);
			gp.curveTo (12.790002, 30.57, 12.600001, 30.579998, 12.410002, 30.579998);
			gp.closePath();
			gp.moveTo (12.84, 20.09);
			gp.lineTo (11.440001, 27.39);
			gp.curveTo (11.38, 27.72, 11.47, 28.05, 11.710001, 28.289999);
			gp.curveTo (11.950001, 28.529999, 12.270001, 28.63, 12.610001, 28.56);
			gp.lineTo (19.91, 27.16);
			gp.lineTo (32.239998, 14.84);
			gp.lineTo (25.169998, 7.77);
			gp.lineTo (12.839998, 20.1);
			gp.closePath();
			gp.moveTo (20.4, 28.08);
            gp.lineTo (20.41, 28.08);
            gp.lineTo (20.4, 28.08);
            gp.closePath();
            gp.moveTo (26.58, 6.35);
            gp.lineTo (33.65, 13.42);
            gp.lineTo (35.77, 11.3);
            gp.curveTo (35.96, 11.110001, 36.06, 10.860001, 36.06, 10.6);
            gp.curveTo (36.06, 10.34, 35.960003, 10.09, 35.77, 9.900001);
            gp.lineTo (30.11, 4.2400007);
            gp.curveTo (29.720001, 3.8500009, 29.09, 3.8500009, 28.7, 4.2400007);
            gp.lineTo (26.580002, 6.3600006);
            gp.closePath();
            s = gp;
            g2d.setPaint(enabled ? color : disabledIconColor);
            g2d.fill(s);
		} else {
			
			// The extra transform is pushed so the shift below affects only this corner shape.
			// Popping it at the end of the block brings back the plain scaled transform. Without
			// that pop, every variant symbol drawn afterwards would be shifted too.
			if (showTree) {
				trList.push(g2d.getTransform());
				// This is a pure translation concatenated after the scale, so it moves the shape
				// by 0.025 and -0.94 glyph units, which is 0.64 and -24.064 in the incoming space.
				g2d.transform(new AffineTransform(1f, 0.0f, 0.00f, 1.0f, 0.025f, -0.94f));
	            s = new GeneralPath();
	            gp = new GeneralPath();
	            gp.moveTo (24.05, 18.0);
	            gp.curveTo (23.509998, 18.0, 22.99, 17.79, 22.599998, 17.4);
	            gp.curveTo (22.119999, 16.92, 21.909998, 16.23, 22.039999, 15.559999);
	            gp.lineTo (22.869999, 11.25);
	            gp.lineTo (31.57, 2.54);
	            gp.curveTo (32.37, 1.74, 33.67, 1.74, 34.47, 2.54);
	            gp.lineTo (37.460003, 5.5299997);
	            gp.curveTo (38.260002, 6.33, 38.260002, 7.6299996, 37.460003, 8.43);
	            gp.lineTo (28.750004, 17.14);
	            gp.lineTo (24.440004, 17.97);
	            gp.curveTo (24.310005, 18.0, 24.180004, 18.01, 24.050005, 18.01);
	            gp.closePath();
	            gp.moveTo (28.27, 16.21);
	            gp.lineTo (28.27, 16.21);
	            gp.lineTo (28.27, 16.21);
	            gp.closePath();
	            gp.moveTo (24.71, 12.22);
	            gp.lineTo (24.0, 15.93);
	            gp.lineTo (26.04, 15.610001);
	            gp.lineTo (27.78, 15.280001);
	            gp.lineTo (33.850002, 9.210001);
	            gp.lineTo (30.790003, 6.150001);
	            gp.lineTo (24.720003, 12.220001);
	            gp.closePath();
	            gp.moveTo (32.22, 4.75);
	            gp.lineTo (35.27, 7.8);
	            gp.lineTo (36.06, 7.01);
	            gp.lineTo (33.07, 3.9500003);
	            gp.lineTo (32.23, 4.7500005);
	            gp.closePath();
	            s = gp;
	            g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	            g2d.fill(s);
	            
	            g2d.setTransform(trList.pop());
			} else {
				// Closes the frame: the top edge runs from x 15.01, where the frame's top stops,
				// to 33.06. The right side runs down to y 24.99, where the frame's right edge
				// begins. Each piece is 2 units thick, like the frame.
				gp = new GeneralPath();
				gp.moveTo (15.01, 3.94);
	            gp.lineTo (33.06, 3.94);
	            gp.curveTo (33.61, 5.29, 36.06, 6.94, 36.06, 6.94);
	            gp.lineTo (36.06, 24.99);
	            gp.lineTo (34.06, 24.99);
	            gp.lineTo (34.06, 6.94);
	            gp.curveTo (33.61, 6.39, 33.06, 5.94, 33.06, 5.94);
	            gp.lineTo (15.01, 5.94);
	            gp.closePath();
	            s = gp;
	            g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	            g2d.fill(s);
			}
			
            // Set once here, this paint is reused by every symbol fill below, so none of the
            // branches set it again.
            g2d.setPaint(enabled ? color : disabledIconColor);
            
            // PATH draws two rounded squares at upper left and lower right plus a thin slanted bar
            // joining them. Each inner square runs in the opposite direction to its outer one, so
            // GeneralPath's default non-zero winding rule leaves it as a hole.
            if (variant == PATH) {
            	s = new GeneralPath();
            	gp = new GeneralPath();
            	
            	gp.moveTo (10.5, 8.0);
            	gp.curveTo (8.850005, 8.0, 7.5, 9.350005, 7.5, 11.0);
            	gp.lineTo (7.5, 14.0);
            	gp.curveTo (7.5, 16.287909, 8.851253, 17.0, 10.5, 17.0);
            	gp.lineTo (13.060547, 17.0);
            	gp.curveTo (15.403809, 17.0, 16.5, 15.870525, 16.5, 14.0);
            	gp.lineTo (16.5, 11.0);
            	gp.curveTo (16.5, 9.350005, 15.149994, 8.0, 13.5, 8.0);
            	gp.closePath();
            	
            	gp.moveTo (10.5, 10.0);
            	gp.lineTo (13.5, 10.0);
            	gp.curveTo (14.049997, 10.0, 14.5, 10.450003, 14.5, 11.0);
            	gp.lineTo (14.5, 14.0);
            	gp.curveTo (14.5, 14.536772, 14.07503, 15.0, 13.5, 15.0);
            	gp.lineTo (10.5, 15.0);
            	gp.curveTo (9.924972, 15.0, 9.5, 14.536776, 9.5, 14.0);
            	gp.lineTo (9.5, 11.0);
            	gp.curveTo (9.5, 10.450003, 9.950002, 10.0, 10.5, 10.0);
            	gp.closePath();
            	
            	gp.moveTo (25.0, 23.5);
            	gp.curveTo (23.350004, 23.5, 22.0, 24.850004, 22.0, 26.5);
            	gp.lineTo (22.0, 29.5);
            	gp.curveTo (22.0, 31.787909, 23.351254, 32.5, 25.0, 32.5);
            	gp.lineTo (27.560547, 32.5);
            	gp.curveTo (29.903809, 32.5, 31.0, 31.370525, 31.0, 29.5);
            	gp.lineTo (31.0, 26.5);
            	gp.curveTo (31.0, 24.850004, 29.649994, 23.5, 28.0, 23.5);
            	gp.closePath();
            	
            	gp.moveTo (25.0, 25.5);
            	gp.lineTo (28.0, 25.5);
            	gp.curveTo (28.549997, 25.5, 29.0, 25.950003, 29.0, 26.5);
            	gp.lineTo (29.0, 29.5);
            	gp.curveTo (29.0, 30.036772, 28.57503, 30.5, 28.0, 30.5);
            	gp.lineTo (25.0, 30.5);
            	gp.curveTo (24.42497, 30.5, 24.0, 30.036776, 24.0, 29.5);
            	gp.lineTo (24.0, 26.5);
            	gp.curveTo (24.0, 25.950003, 24.450003, 25.5, 25.0, 25.5);
            	gp.closePath();
            	
            	gp.moveTo (15.175781, 14.941406);
            	gp.lineTo (13.71875, 16.310547);
            	gp.lineTo (22.710938, 25.892578);
            	gp.lineTo (24.169922, 24.52539);
            	gp.closePath();
            	
            	s = gp;
            	g2d.fill(s);
            } else if (variant == SHADE) {
            	// The fifteen 3 by 3 squares sit on five columns, near x 4.96, 10.00, 15.10, 20.03
            	// and 24.96, and five rows, near y 11.0, 16.02, 21.03, 26.05 and 31.01. Row k from
            	// the top holds the leftmost k squares, 1+2+3+4+5, which makes a stepped triangle
            	// in the lower left.
            	g2d.fill(new Rectangle2D.Double(4.960505485534668, 16.01534080505371, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(10.00389289855957, 16.01534080505371, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(10.00389289855957, 21.030681610107422, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(15.09813117980957, 21.030681610107422, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(20.030000686645508, 26.046022415161133, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(15.09813117980957, 26.046022415161133, 3.0, 3.0));
            	g2d.fill(new Rectangle2D.Double(20.030000686645508, 31.00720977783203, 3, 3));
            	g2d.fill(new Rectangle2D.Double(24.961870193481445, 31.00720977783203, 3, 3));
            	
            	g2d.fill(new Rectangle2D.Double(4.960505485534668, 11.0, 3, 3));
            	g2d.fill(new Rectangle2D.Double(4.960505485534668, 21.030681610107422, 3, 3));
            	g2d.fill(new Rectangle2D.Double(4.960505485534668, 26.046022415161133, 3, 3));
            	g2d.fill(new Rectangle2D.Double(10.00389289855957, 26.046022415161133, 3, 3));
            	g2d.fill(new Rectangle2D.Double(4.960505485534668, 31.00720977783203, 3, 3));
            	g2d.fill(new Rectangle2D.Double(10.00389289855957, 31.00720977783203, 3, 3));
            	g2d.fill(new Rectangle2D.Double(15.09813117980957, 31.00720977783203, 3, 3));
            } else if (variant >= TEXT_AND_IMG) {
            	
            	// Only variants of 3 and above reach this point. IMAGE gets a ring in the upper
            	// left, and every other variant gets the T-shaped glyph.
            	if (variant == IMAGE) {
	            	s = new GeneralPath();
	            	gp = new GeneralPath();
	
		            // The outer circle has center (11.5, 13.5) and radius 4.5, made of four cubic
		            // curves whose control offset of 2.48 approximates a quarter circle. The inner
		            // circle of radius 2.5 is traced the other way round, so it stays unfilled.
		            gp.moveTo (11.5, 18.0);
		            gp.curveTo (9.02, 18.0, 7.0, 15.98, 7.0, 13.5);
		            gp.curveTo (7.0, 11.02, 9.02, 9.0, 11.5, 9.0);
		            gp.curveTo (13.98, 9.0, 16.0, 11.02, 16.0, 13.5);
		            gp.curveTo (16.0, 15.98, 13.98, 18.0, 11.5, 18.0);
		            gp.closePath();
		            gp.moveTo (11.5, 11.0);
		            gp.curveTo (10.12, 11.0, 9.0, 12.12, 9.0, 13.5);
		            gp.curveTo (9.0, 14.88, 10.12, 16.0, 11.5, 16.0);
		            gp.curveTo (12.88, 16.0, 14.0, 14.88, 14.0, 13.5);
		            gp.curveTo (14.0, 12.12, 12.88, 11.0, 11.5, 11.0);
		            gp.closePath();
		            
		            s = gp;
		            g2d.fill(s);
            	} else {
            		s = new GeneralPath();
            		gp = new GeneralPath();
            		
            		// The T has a stem from x 11.505 to 13.505, a foot from 9.755 to 15.255 at the
            		// bottom, and a top bar from 6.005 to 19.005 whose ends turn down to y 12.04.
            		gp.moveTo (15.255, 22.04016);
		            gp.lineTo (9.755, 22.04016);
		            gp.lineTo (9.755, 20.04016);
		            gp.lineTo (11.505, 20.04016);
		            gp.lineTo (11.505, 10.250159);
		            gp.lineTo (9.005, 10.250159);
		            gp.curveTo (8.455, 10.250159, 8.005, 10.700159, 8.005, 11.250159);
		            gp.lineTo (8.005, 12.040159);
		            gp.lineTo (6.005, 12.040159);
		            gp.lineTo (6.005, 11.250159);
		            gp.curveTo (6.005, 9.600159, 7.355, 8.250159, 9.005, 8.250159);
		            gp.lineTo (16.005001, 8.250159);
		            gp.curveTo (17.655, 8.250159, 19.005001, 9.60016, 19.005001, 11.250159);
		            gp.lineTo (19.005001, 12.040159);
		            gp.lineTo (17.005001, 12.040159);
		            gp.lineTo (17.005001, 11.250159);
		            gp.curveTo (17.005001, 10.700159, 16.555, 10.250159, 16.005001, 10.250159);
		            gp.lineTo (13.505001, 10.250159);
		            gp.lineTo (13.505001, 20.04016);
		            gp.lineTo (15.255001, 20.04016);
		            gp.closePath();
		            
		            s = gp;
		            g2d.fill(s);
            	}
            	
            	
	            
            	// TEXT adds text lines. TEXT_AND_IMG, IMAGE and any variant above 5 get the line
            	// shape instead, so TEXT_AND_IMG pairs the T with that shape and IMAGE pairs the
            	// ring with it.
            	if (variant == TEXT) {
	                s = new GeneralPath();
	                gp = new GeneralPath();
	                // One short bar sits to the right of the T, at x 21.18 to 31.5 and y 20.04 to
	                // 22.04. Two full-width bars from x 6.005 to 31.5 sit below, at y 25.11 to
	                // 27.11 and 30.18 to 32.18, each with round ends.
	                gp.moveTo (30.5, 22.04016);
		            gp.lineTo (22.181917, 22.04016);
		            gp.curveTo (21.631918, 22.04016, 21.181917, 21.590158, 21.181917, 21.04016);
		            gp.curveTo (21.181917, 20.49016, 21.631918, 20.04016, 22.181917, 20.04016);
		            gp.lineTo (30.5, 20.04016);
		            gp.curveTo (31.05, 20.04016, 31.5, 20.49016, 31.5, 21.04016);
		            gp.curveTo (31.5, 21.590158, 31.05, 22.04016, 30.5, 22.04016);
		            gp.closePath();
		            gp.moveTo (30.5, 32.18011);
		            gp.lineTo (7.005, 32.18011);
		            gp.curveTo (6.455, 32.18011, 6.005, 31.73011, 6.005, 31.18011);
		            gp.curveTo (6.005, 30.630112, 6.455, 30.18011, 7.005, 30.18011);
		            gp.lineTo (30.5, 30.18011);
		            gp.curveTo (31.05, 30.18011, 31.5, 30.630112, 31.5, 31.18011);
		            gp.curveTo (31.5, 31.73011, 31.05, 32.18011, 30.5, 32.18011);
		            gp.closePath();
		            gp.moveTo (30.5, 27.110134);
		            gp.lineTo (7.005, 27.110134);
		            gp.curveTo (6.455, 27.110134, 6.005, 26.660133, 6.005, 26.110134);
		            gp.curveTo (6.005, 25.560135, 6.455, 25.110134, 7.005, 25.110134);
		            gp.lineTo (30.5, 25.110134);
		            gp.curveTo (31.05, 25.110134, 31.5, 25.560135, 31.5, 26.110134);
		            gp.curveTo (31.5, 26.660133, 31.05, 27.110134, 30.5, 27.110134);
		            gp.closePath();
		            s = gp;
		            g2d.fill(s);
            	} else {
            		s = new GeneralPath();
	                gp = new GeneralPath();
		            // A band about 2 units wide rises from the bottom edge near x 8.5 to 11.17 up
		            // to a peak near (24, 20), then falls to the right edge. Its ends lie on x
		            // 34.06 and y 36.05, the frame's inner right and bottom edges, so it meets the
		            // frame from the inside.
		            gp.moveTo (34.06, 30.689999);
	                gp.lineTo (24.819998, 22.119999);
	                gp.curveTo (24.619997, 21.929998, 24.349998, 21.839998, 24.089998, 21.849998);
	                gp.curveTo (23.819998, 21.859999, 23.569998, 21.979998, 23.389997, 22.189999);
	                gp.lineTo (11.169997, 36.05);
	                gp.lineTo (8.5, 36.05);
	                gp.lineTo (21.89, 20.88);
	                gp.curveTo (22.43, 20.269999, 23.17, 19.91, 23.99, 19.869999);
	                gp.curveTo (24.81, 19.829998, 25.58, 20.109999, 26.18, 20.669998);
	                gp.lineTo (34.06, 27.969997);
	                gp.closePath();
	                s = gp;
	                g2d.fill(s);
            	}
            }
		}
		
		
		
		
		// Pops the transform pushed first, so the caller's Graphics2D leaves with the transform it
		// came in with, whichever variant was drawn.
		g2d.setTransform(trList.pop());
		
		return;
	}
}
