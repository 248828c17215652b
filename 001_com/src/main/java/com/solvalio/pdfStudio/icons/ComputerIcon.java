/*
 * Paints a rounded rectangle with a stem and a base bar as one glyph, and can add one of four
 * overlay shapes chosen by the variant field; it also gives each variant its own cache key. The
 * variant is fixed at construction. The one-argument constructor leaves it at -1, which draws the
 * bare frame and keeps the base key unchanged. paintGlyph saves the incoming transform, scales the
 * drawing coordinates, fills the frame with baseIconColor and then the overlay with color
 * (disabledIconColor when inactive), and restores the saved transform at the end. getCacheKey and
 * paintGlyph branch on the same constants, so a new variant must be added to both.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;

public class ComputerIcon extends BaseIcon {

	/**
	 * Values accepted for variant. Any other value, including the default -1, matches no branch in
	 * getCacheKey or paintGlyph.
	 */
	public static final int TYPE_ADD = 0;
	public static final int TYPE_KNOWLEDGE_BASE = 1;
	public static final int TYPE_FULL_SCREEN = 2;
	public static final int TYPE_DIGITAL_ID = 3;

	/**
	 * Picks the overlay and the cache-key change. It is set only by the constructors.
	 */
	private int variant = -1;

	/**
	 * Leaves variant at -1, so the glyph is the bare frame and the cache key is the base key.
	 */
	public ComputerIcon(int size) {
		this.size = size;
	}
	
	/**
	 * Any int is accepted. Values outside the four constants behave like -1.
	 */
	public ComputerIcon(int size, int variant) {
		this.size = size;
		this.variant = variant;
	}


	// Variants other than Add swap the SVG name in the base key
	@Override
	public String getCacheKey() {
		// Stays empty for every case except TYPE_ADD. For -1 or an unknown value, the final line
		// returns the base key unchanged.
		String key = "";
		switch (variant) {
		case TYPE_ADD:
			key = "Add";
			break;
		case TYPE_KNOWLEDGE_BASE:
			// replaceAll treats its first argument as a regular expression. This pattern has no
			// metacharacters, so it matches the literal text, and a base key that lacks it comes
			// back unchanged.
			return super.getCacheKey().replaceAll("ComputerSVG", "KnowledgeBaseSVG");
		case TYPE_FULL_SCREEN:
			return super.getCacheKey().replaceAll("ComputerSVG", "FullScreenModeSVG");
		case TYPE_DIGITAL_ID:
			return super.getCacheKey().replaceAll("ComputerSVG", "DigitalIDSystemSVG");
		}
		// TYPE_ADD keeps the base name and appends a suffix: a base key K becomes KAdd, which
		// stays distinct from the plain frame's key K.
		return super.getCacheKey() + key;
	}

	/**
	 * Fills the frame first and the overlay second, so overlay shapes paint over the frame
	 * wherever they overlap.
	 */
	@Override
	protected void paintGlyph(Graphics2D ig2, boolean active) {
		// Only the incoming transform is saved. Popping it at the end also undoes the extra
		// transform that the digital ID branch adds.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(ig2.getTransform());
		// Scales both axes by 25.6. For example, a path point at (38, 28) lands at (972.8, 716.8)
		// in the caller's coordinate space.
		ig2.transform(new AffineTransform(25.600000F, 0.0F, 0.0F, 25.600000F, 0.0F, 0.0F));
		// The first subpath traces the outer outline: a base bar at y 34 to 36 spanning x 12.5 to
		// 27.5, a stem at x 19 to 21, and a rectangle from (2, 4) to (38, 28) with corner radius
		// 3.
		GeneralPath path = new GeneralPath();
		path.moveTo(27.5f, 36f);
		path.lineTo(12.5f, 36f);
		path.lineTo(12.5f, 34f);
		path.lineTo(19, 34f);
		path.lineTo(19, 28f);
		path.lineTo(5, 28f);
		path.curveTo(3.35f, 28f, 2f, 26.65f, 2f, 25f);
		path.lineTo(2f, 7f);
		path.curveTo(2f, 5.35f, 3.35f, 4f, 5f, 4f);
		path.lineTo(35f, 4f);
		path.curveTo(36.65f, 4f, 38f, 5.35f, 38f, 7f);
		path.lineTo(38f, 25f);
		path.curveTo(38f, 26.65f, 36.65f, 28f, 35f, 28f);
		path.lineTo(21f, 28f);
		path.lineTo(21f, 34f);
		path.lineTo(27.5f, 34f);
		path.lineTo(27.5f, 36f);
		path.closePath();
		// This inner rectangle, (4, 6) to (36, 26), runs in the opposite direction to the outer
		// outline. Under GeneralPath's default non-zero winding rule it stays unfilled, leaving a
		// 2-unit frame.
		path.moveTo(5f, 6f);
		path.curveTo(4.45f, 6f, 4f, 6.45f, 4f, 7f);
		path.lineTo(4f, 25f);
		path.curveTo(4f, 25.55f, 4.45f, 26f, 5f, 26f);
		path.lineTo(35f, 26f);
		path.curveTo(35.55f, 26f, 36f, 25.55f, 36f, 25f);
		path.lineTo(36f, 7f);
		path.curveTo(36f, 6.45f, 35.55f, 6f, 35f, 6f);
		path.lineTo(5f, 6f);
		path.closePath();
		// The frame uses baseIconColor while every overlay uses color, so the two parts can be
		// tinted separately.
		ig2.setPaint(active ? baseIconColor : disabledIconColor);
		ig2.fill(path);
		
		// The plus is centred at (32, 32) with arms reaching from 24 to 40. Its vertical arm
		// crosses the frame's bottom edge at y 26 to 28.
		if (variant == TYPE_ADD) {
			GeneralPath plusPath = new GeneralPath();
			plusPath.moveTo(32, 40);
			plusPath.curveTo(31.45f, 40, 31, 39.55f, 31, 39);
			plusPath.lineTo(31, 33);
			plusPath.lineTo(25, 33);
			plusPath.curveTo(24.45f, 33, 24, 32.55f, 24, 32);
			plusPath.curveTo(24, 31.45f, 24.45f, 31, 25, 31);
			plusPath.lineTo(31, 31);
			plusPath.lineTo(31, 25);
			plusPath.curveTo(31, 24.45f, 31.45f, 24, 32, 24);
			plusPath.curveTo(32.55f, 24, 33, 24.45f, 33, 25);
			plusPath.lineTo(33, 31);
			plusPath.lineTo(39, 31);
			plusPath.curveTo(39.55f, 31, 40, 31.45f, 40, 32);
			plusPath.curveTo(40, 32.55f, 39.55f, 33, 39, 33);
			plusPath.lineTo(33, 33);
			plusPath.lineTo(33, 39);
			plusPath.curveTo(33, 39.55f, 32.55f, 40, 32, 40);
			plusPath.closePath();
			// The plus is first stroked in the background colour, leaving a 2.5-unit halo that
			// separates it visually from the frame underneath. White replaces the background when
			// colorsMatch reports it as black.
			ig2.setPaint(ColorUtil.colorsMatch(ig2.getBackground(), Color.BLACK) ? Color.white : ig2.getBackground());
			// Stroke width is in path units, so after the 25.6 scale it is 128 in the caller's
			// space.
			ig2.setStroke(new BasicStroke(5)); 
			ig2.draw(plusPath);
			// The fill comes after the stroke, so the halo shows only outside the plus outline.
			ig2.setPaint(active ? color : disabledIconColor);
			ig2.fill(plusPath);
		} else if (variant == TYPE_KNOWLEDGE_BASE) {
			// Three subpaths, all within the frame's open area (x about 9.7 to 30.3, y 7 to 25).
			// They are filled in one call, so any overlaps resolve by the non-zero winding rule.
			GeneralPath knowledgeBasePath = new GeneralPath();
			knowledgeBasePath.moveTo(27.35f, 25);
			knowledgeBasePath.curveTo(27.11f, 25, 26.87f, 24.92f, 26.66f, 24.77f);
			knowledgeBasePath.lineTo(24.789999f, 23.34f);
			knowledgeBasePath.lineTo(20.289999f, 23.34f);
			knowledgeBasePath.curveTo(19.369999f, 23.34f, 18.619999f, 22.59f, 18.619999f, 21.67f);
			knowledgeBasePath.lineTo(18.619999f, 20.64f);
			knowledgeBasePath.lineTo(16.97f, 20.64f);
			knowledgeBasePath.lineTo(14.219999f, 22.74f);
			knowledgeBasePath.curveTo(13.829999f, 23.03f, 13.339999f, 23.07f, 12.929999f, 22.86f);
			knowledgeBasePath.curveTo(12.5199995f, 22.650002f, 12.2699995f, 22.24f, 12.2699995f, 21.78f);
			knowledgeBasePath.lineTo(12.2699995f, 20.640001f);
			knowledgeBasePath.curveTo(12.2699995f, 20.640001f, 11.49f, 20.640001f, 11.49f, 20.640001f);
			knowledgeBasePath.curveTo(10.49f, 20.640001f, 9.68f, 19.830002f, 9.68f, 18.830002f);
			knowledgeBasePath.lineTo(9.68f, 8.810001f);
			knowledgeBasePath.curveTo(9.68f, 7.8100014f, 10.490001f, 7.0000014f, 11.49f, 7.0000014f);
			knowledgeBasePath.lineTo(23.66f, 7.0000014f);
			knowledgeBasePath.curveTo(24.66f, 7.0000014f, 25.47f, 7.8100014f, 25.47f, 8.810001f);
			knowledgeBasePath.lineTo(25.47f, 13.150002f);
			knowledgeBasePath.lineTo(28.75f, 13.150002f);
			knowledgeBasePath.curveTo(29.62f, 13.150002f, 30.32f, 13.850001f, 30.32f, 14.720001f);
			knowledgeBasePath.lineTo(30.32f, 21.760002f);
			knowledgeBasePath.curveTo(30.32f, 22.630003f, 29.619999f, 23.330002f, 28.75f, 23.330002f);
			knowledgeBasePath.lineTo(28.5f, 23.330002f);
			knowledgeBasePath.lineTo(28.5f, 23.830002f);
			knowledgeBasePath.curveTo(28.5f, 24.270002f, 28.26f, 24.670002f, 27.87f, 24.860003f);
			knowledgeBasePath.curveTo(27.7f, 24.940002f, 27.53f, 24.980003f, 27.35f, 24.990002f);
			knowledgeBasePath.closePath();
			knowledgeBasePath.moveTo(20.62f, 21.34f);
			knowledgeBasePath.lineTo(25.470001f, 21.34f);
			knowledgeBasePath.lineTo(26.490002f, 22.12f);
			knowledgeBasePath.lineTo(26.490002f, 21.34f);
			knowledgeBasePath.curveTo(26.490002f, 21.34f, 28.320002f, 21.34f, 28.320002f, 21.34f);
			knowledgeBasePath.lineTo(28.320002f, 15.16f);
			knowledgeBasePath.lineTo(20.630001f, 15.16f);
			knowledgeBasePath.lineTo(20.630001f, 21.34f);
			knowledgeBasePath.closePath();
			knowledgeBasePath.moveTo(11.68f, 18.64f);
			knowledgeBasePath.lineTo(14.29f, 18.64f);
			knowledgeBasePath.lineTo(14.29f, 20.189999f);
			knowledgeBasePath.curveTo(14.29f, 20.189999f, 16.3f, 18.64f, 16.3f, 18.64f);
			knowledgeBasePath.lineTo(18.619999f, 18.64f);
			knowledgeBasePath.lineTo(18.619999f, 14.73f);
			knowledgeBasePath.curveTo(18.619999f, 13.86f, 19.329998f, 13.16f, 20.189999f, 13.16f);
			knowledgeBasePath.lineTo(23.47f, 13.16f);
			knowledgeBasePath.lineTo(23.47f, 9.01f);
			knowledgeBasePath.lineTo(11.679999f, 9.01f);
			knowledgeBasePath.lineTo(11.679999f, 18.650002f);
			knowledgeBasePath.closePath();
			// Overlay colour, with the same switch to disabledIconColor as the frame when
			// inactive.
			ig2.setPaint(active ? color : disabledIconColor);
			ig2.fill(knowledgeBasePath);
		} else if (variant == TYPE_FULL_SCREEN) {
			// The first of two arrow shapes lies toward the lower left, spanning x 12 to 19.36 and
			// y 16.64 to 24, with its rounded corner at (12, 24).
			GeneralPath fullScreenPath = new GeneralPath();
			fullScreenPath.moveTo(15.42f, 22.0f);
			fullScreenPath.lineTo(18.66f, 22.0f);
			fullScreenPath.lineTo(18.66f, 24.0f);
			fullScreenPath.lineTo(13.0f, 24.0f);
			fullScreenPath.curveTo(12.45f, 24.0f, 12.0f, 23.55f, 12.0f, 23.0f);
			fullScreenPath.lineTo(12.0f, 17.34f);
			fullScreenPath.lineTo(14.0f, 17.34f);
			fullScreenPath.lineTo(14.0f, 20.58f);
			fullScreenPath.lineTo(17.95f, 16.64f);
			fullScreenPath.lineTo(19.36f, 18.05f);
			fullScreenPath.lineTo(15.42f, 22.0f);
			fullScreenPath.closePath();
			ig2.setPaint(active ? color : disabledIconColor);
			ig2.fill(fullScreenPath);
			
			// The second arrow lies toward the upper right, spanning x 20.64 to 28 and y 8 to
			// 15.36, with its rounded corner at (28, 8).
			GeneralPath secondArrow = new GeneralPath();
			secondArrow.moveTo(28.0f, 9.0f);
			secondArrow.lineTo(28.0f, 14.66f);
			secondArrow.lineTo(26.0f, 14.66f);
			secondArrow.lineTo(26.0f, 11.42f);
			secondArrow.lineTo(22.05f, 15.360001f);
			secondArrow.lineTo(20.64f, 13.950001f);
			secondArrow.lineTo(24.58f, 10.000001f);
			secondArrow.lineTo(21.34f, 10.000001f);
			secondArrow.lineTo(21.34f, 8.000001f);
			secondArrow.lineTo(27.0f, 8.000001f);
			secondArrow.curveTo(27.55f, 8.000001f, 28.0f, 8.450001f, 28.0f, 9.000001f);
			secondArrow.closePath();
			// No setPaint precedes this fill, so the paint set for the first arrow is reused.
			ig2.fill(secondArrow);
		} else if (variant == TYPE_DIGITAL_ID) {
			// Composes with the earlier scale, mapping a point (x, y) to (0.6x + 8, 0.6y + 4.25)
			// before the 25.6 scale; for example, (20, 23.35) becomes (20, 18.26). The path's
			// extent, x 5.17 to 34.83 and y 3.91 to 36.09, shrinks to about 11.1 to 28.9 and 6.6
			// to 25.9, inside the frame's open area.
			ig2.transform(new AffineTransform(0.600000F, 0.0F, 0.0F, 0.600000F, 8F, 4.25F));
			
			// Four closed subpaths of curved bands, all filled together in one call below.
			GeneralPath path2 = new GeneralPath();
			path2.moveTo(21.91f, 36.09f);
			path2.curveTo(21.73f, 36.09f, 21.55f, 36.04f, 21.38f, 35.94f);
			path2.curveTo(17.0f, 33.21f, 14.38f, 28.5f, 14.38f, 23.35f);
			path2.curveTo(14.38f, 20.26f, 16.9f, 17.74f, 19.99f, 17.74f);
			path2.curveTo(23.08f, 17.84f, 25.6f, 20.26f, 25.6f, 23.35f);
			path2.curveTo(25.6f, 25.34f, 27.22f, 26.96f, 29.21f, 26.96f);
			path2.curveTo(31.2f, 26.96f, 32.82f, 25.34f, 32.82f, 23.35f);
			path2.curveTo(32.82f, 16.27f, 27.07f, 10.52f, 19.99f, 10.52f);
			path2.curveTo(12.91f, 10.52f, 7.16f, 16.28f, 7.16f, 23.35f);
			path2.curveTo(7.16f, 24.93f, 7.33f, 26.53f, 7.68f, 28.1f);
			path2.curveTo(7.8f, 28.64f, 7.46f, 29.17f, 6.92f, 29.39f);
			path2.curveTo(6.38f, 29.41f, 5.85f, 29.07f, 5.73f, 28.53f);
			path2.curveTo(5.36f, 26.82f, 5.17f, 25.08f, 5.17f, 23.36f);
			path2.curveTo(5.17f, 15.18f, 11.82f, 8.53f, 20.0f, 8.53f);
			path2.curveTo(28.18f, 8.53f, 34.83f, 15.18f, 34.83f, 23.36f);
			path2.curveTo(34.83f, 26.45f, 32.31f, 28.97f, 29.22f, 28.97f);
			path2.curveTo(26.13f, 28.97f, 23.61f, 26.45f, 23.61f, 23.36f);
			path2.curveTo(23.61f, 21.37f, 21.99f, 19.75f, 20.0f, 19.75f);
			path2.curveTo(18.01f, 19.75f, 16.39f, 21.37f, 16.39f, 23.36f);
			path2.curveTo(16.39f, 27.82f, 18.65f, 31.89f, 22.44f, 34.26f);
			path2.curveTo(22.91f, 34.55f, 23.05f, 35.17f, 22.76f, 35.64f);
			path2.curveTo(22.57f, 35.94f, 22.24f, 36.09f, 21.91f, 36.09f);
			path2.closePath();
			path2.moveTo(14.11f, 34.92f);
			path2.curveTo(13.79f, 34.92f, 13.48f, 34.77f, 13.29f, 34.79f);
			path2.curveTo(10.99f, 31.21f, 9.78f, 27.36f, 9.78f, 23.35f);
			path2.curveTo(9.78f, 17.71f, 14.36f, 13.13f, 20.0f, 13.13f);
			path2.curveTo(25.64f, 13.13f, 30.22f, 17.72f, 30.22f, 23.35f);
			path2.curveTo(30.22f, 23.9f, 29.77f, 24.35f, 29.22f, 24.35f);
			path2.curveTo(28.67f, 24.35f, 28.22f, 23.9f, 28.22f, 23.35f);
			path2.curveTo(28.22f, 18.82f, 24.53f, 15.13f, 20.0f, 15.13f);
			path2.curveTo(15.47f, 15.13f, 11.78f, 18.82f, 11.78f, 23.35f);
			path2.curveTo(11.78f, 26.95f, 12.87f, 30.4f, 14.93f, 33.35f);
			path2.curveTo(15.25f, 33.8f, 15.14f, 34.43f, 14.68f, 34.74f);
			path2.curveTo(14.51f, 34.96f, 14.31f, 34.92f, 14.11f, 34.92f);
			path2.closePath();
			path2.moveTo(29.22f, 33.57f);
			path2.curveTo(23.59f, 33.57f, 19.0f, 28.99f, 19.0f, 23.35f);
			path2.curveTo(19.0f, 22.8f, 19.45f, 22.35f, 20.0f, 22.35f);
			path2.curveTo(20.55f, 22.35f, 21.0f, 22.8f, 21.0f, 23.35f);
			path2.curveTo(21.0f, 27.88f, 24.69f, 31.57f, 29.22f, 31.57f);
			path2.curveTo(29.32f, 31.57f, 29.42f, 31.57f, 29.52f, 31.56f);
			path2.lineTo(29.65f, 31.56f);
			path2.curveTo(30.19f, 31.52f, 30.67f, 31.94f, 30.71f, 32.49f);
			path2.curveTo(30.74f, 33.04f, 30.32f, 33.51f, 29.77f, 33.55f);
			path2.lineTo(29.65f, 33.55f);
			path2.curveTo(29.5f, 33.57f, 29.36f, 33.58f, 29.21f, 33.58f);
			path2.closePath();
			path2.moveTo(32.86f, 11.74f);
			path2.curveTo(32.58f, 11.74f, 32.31f, 11.63f, 32.11f, 11.4f);
			path2.curveTo(29.04f, 7.91f, 24.62f, 5.91f, 19.99f, 5.91f);
			path2.curveTo(15.36f, 5.91f, 10.94f, 7.91f, 7.87f, 11.4f);
			path2.curveTo(7.51f, 11.81f, 6.87f, 11.86f, 6.46f, 11.49f);
			path2.curveTo(6.05f, 11.13f, 6.0f, 10.49f, 6.37f, 10.08f);
			path2.curveTo(9.82f, 6.16f, 14.79f, 3.91f, 19.99f, 3.91f);
			path2.curveTo(25.19f, 3.91f, 30.16f, 6.16f, 33.61f, 10.08f);
			path2.curveTo(33.98f, 10.49f, 33.93f, 11.13f, 33.52f, 11.49f);
			path2.curveTo(33.33f, 11.66f, 33.09f, 11.74f, 32.86f, 11.74f);
			path2.closePath();
			
			ig2.setPaint(active ? color : disabledIconColor);
			ig2.fill(path2);
		}
		
		// Restores the transform saved at entry. This undoes the 25.6 scale and, for the digital
		// ID variant, the extra scale and shift.
		ig2.setTransform(stack.pop());
	}

}
