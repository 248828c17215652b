/*
 * Draws one of two variants of an icon: a column of three page thumbnails on the left, and an
 * arrow leading into a document outline with a folded corner. The constructor fixes the variant
 * through mode. getCacheKey appends it to the inherited key, and paintGlyph reads it to pick
 * colours: with EXTRACT_PGS only the middle thumbnail and the arrow take color, otherwise all
 * three thumbnails do. paintGlyph saves the caller's transform, scales a 40-unit grid, fills three
 * paths in order and restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ExtractPagesIcon extends BaseIcon {

	/**
	 * These are the mode values the constructor expects. Any other int is stored as well; it then
	 * paints like FROM_MULT but adds no suffix to the cache key.
	 */
	public static final int FROM_MULT = 0;
	public static final int EXTRACT_PGS = 1;

	/**
	 * The -1 is always overwritten by the constructor argument before any method can read it.
	 */
	private int mode = -1;

	public ExtractPagesIcon(int size, int mode) {
		super();
		this.size = size;
		this.mode = mode;
	}

	@Override
	public String getCacheKey() {
		// Starts empty, so an unmatched mode returns the inherited key unchanged.
		String iconName = ""; //$NON-NLS-1$
		switch (mode) {
		case FROM_MULT:
			iconName = "FromMult"; //$NON-NLS-1$
			break;
		case EXTRACT_PGS:
			iconName = "ExtractPgs"; //$NON-NLS-1$
			break;
		}

		// The suffix gives the two variants, which paint different thumbnails in color, separate
		// keys instead of one shared key.
		return super.getCacheKey() + iconName;
	}

	@Override
	protected void paintGlyph(Graphics2D ig, boolean isEnabled) {
		LinkedList<AffineTransform> s = new LinkedList<AffineTransform>();
		// Saved so the scale applied below can be undone once all three paths are filled.
		s.push(ig.getTransform());

		AffineTransform transform = new AffineTransform();
		// Coordinates span about 2 to 38, so 25.6 maps the 40-unit grid to 1024 units.
		transform.scale(25.6f, 25.6f);

		ig.transform(transform);

		// This is the document outline, drawn as a band 2 units wide. Its left edge is broken
		// between y = 12.37 and y = 28, where the arrow enters. The right edge starts at y =
		// 15.96, below the folded corner.
		GeneralPath shape2 = new GeneralPath();
		shape2.moveTo(35, 35);
		shape2.lineTo(18, 35);
		shape2.curveTo(16.35f, 35.0f, 15.0f, 33.65f, 15.0f, 32.0f);
		shape2.lineTo(15.0f, 28.0f);
		shape2.lineTo(17.0f, 28.0f);
		shape2.lineTo(17.0f, 32.0f);
		shape2.curveTo(17.0f, 32.549999237060547f, 17.450000762939453f, 33.0f, 18.0f, 33.0f);
		shape2.lineTo(35.0f, 33.0f);
		shape2.curveTo(35.549999237060547f, 33.0f, 36.0f, 32.549999237060547f, 36.0f, 32.0f);
		shape2.lineTo(36.0f, 15.96f);
		shape2.lineTo(30.05f, 15.96f);
		shape2.curveTo(28.4f, 15.96f, 27.049999237060547f, 14.609999656677246f, 27.049999237060547f, 12.960000038146973f);
		shape2.lineTo(27.049999237060547f, 7.010000228881836f);
		shape2.lineTo(18, 7.010000228881836f);
		shape2.curveTo(17.450000762939453f, 7.010000228881836f, 17.0f, 7.460000038146973f, 17.0f, 8.010000228881836f);
		shape2.lineTo(17.0f, 12.370001f);
		shape2.lineTo(15.0f, 12.370001f);
		shape2.lineTo(15.0f, 8.010000228881836f);
		shape2.curveTo(15.0f, 6.360000133514404f, 16.350000381469727f, 5.010000228881836f, 18.0f, 5.010000228881836f);
		// The run of zero-length curves and lines at (28.25, 5.02) adds no area. The visible
		// corner runs from (28.04, 5.01) to (28.74, 5.29) and then follows the diagonal to (37.69,
		// 14.24).
		shape2.lineTo(28.040000915527344f, 5.010000228881836f);
		shape2.curveTo(28.090000915527344f, 5.010000228881836f, 28.140000915527344f, 5.010000228881836f, 28.190000915527344f, 5.0200005f);
		shape2.lineTo(28.190000915527344f, 5.0200005f);
		shape2.curveTo(28.190000915527344f, 5.0200005f, 28.190000915527344f, 5.0200005f, 28.190000915527344f, 5.0200005f);
		shape2.lineTo(28.190000915527344f, 5.0200005f);
		shape2.curveTo(28.190000915527344f, 5.0200005f, 28.230000915527344f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.lineTo(28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.lineTo(28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.lineTo(28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.lineTo(28.25f, 5.0200005f);
		shape2.curveTo(28.25f, 5.0200005f, 28.25f, 5.0200005f, 28.25f, 5.0200005f);
		shape2.curveTo(28.43f, 5.0600004f, 28.6f, 5.1500006f, 28.739999771118164f, 5.2900004f);
		shape2.lineTo(37.68999938964844f, 14.239999771118164f);
		shape2.curveTo(37.88999938964844f, 14.439999580383301f, 37.98999786376953f, 14.699999809265137f, 37.97999954223633f, 14.969999f);
		shape2.lineTo(37.97999954223633f, 31.989999771118164f);
		shape2.curveTo(37.97999954223633f, 33.63999938964844f, 36.630001068115234f, 34.98999786376953f, 34.97999954223633f, 34.98999786376953f);
		shape2.closePath();
		// This is the folded-corner flap, a separate triangle. It lies outside the band traced
		// above, so it is filled rather than cut out.
		shape2.moveTo(29.049999237060547f, 8.430000305175781f);
		shape2.lineTo(29.049999237060547f, 12.960001f);
		shape2.curveTo(29.049999237060547f, 13.510001f, 29.5f, 13.960001f, 30.049999237060547f, 13.960001f);
		shape2.lineTo(34.54999923706055f, 13.960001f);
		shape2.lineTo(29.049999237060547f, 8.430000305175781f);
		shape2.closePath();
		ig.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		ig.fill(shape2);

		// These are the top (y 2 to 12) and bottom (y 28 to 38) thumbnails. Each inner rectangle
		// is wound opposite to its rounded outer one, so the non-zero rule makes it a hole and
		// leaves a 2-unit border.
		GeneralPath shape = new GeneralPath();
		shape.moveTo(8., 12.0);
		shape.lineTo(4., 12.0);
		shape.curveTo(2.9000000953674316f, 12.0f, 2.0f, 11.100000381469727f, 2.0f, 10.0f);
		shape.lineTo(2.0f, 4.0f);
		shape.curveTo(2.0f, 2.9000000953674316f, 2.9000000953674316f, 2.0f, 4.0f, 2.0f);
		shape.lineTo(8., 2.0);
		shape.curveTo(9.100000381469727f, 2.0f, 10.0f, 2.9000000953674316f, 10.0f, 4.0f);
		shape.lineTo(10.0f, 10.0f);
		shape.curveTo(10.0f, 11.100000381469727f, 9.100000381469727f, 12.0f, 8., 12.0);
		shape.closePath();
		shape.moveTo(4., 4.0);
		shape.lineTo(4., 10.0);
		shape.lineTo(8., 10.0);
		shape.lineTo(8., 4.0);
		shape.lineTo(4., 4.0);
		shape.closePath();
		shape.moveTo(8., 38.0);
		shape.lineTo(4., 38.0);
		shape.curveTo(2.9000000953674316f, 38.0f, 2.0f, 37.099998474121094f, 2.0f, 36.0f);
		shape.lineTo(2.0f, 30.0f);
		shape.curveTo(2.0f, 28.899999618530273f, 2.9000000953674316f, 28.0f, 4.0f, 28.0f);
		shape.lineTo(8., 28.0);
		shape.curveTo(9.100000381469727f, 28.0f, 10.0f, 28.899999618530273f, 10.0f, 30.0f);
		shape.lineTo(10.0f, 36.0f);
		shape.curveTo(10.0f, 37.099998474121094f, 9.100000381469727f, 38.0f, 8., 38.0);
		shape.closePath();
		shape.moveTo(4., 30.0);
		shape.lineTo(4., 36.0);
		shape.lineTo(8., 36.0);
		shape.lineTo(8., 30.0);
		shape.lineTo(4., 30.0);
		shape.closePath();
		// If disabled, disabledIconColor. If enabled, baseIconColor in EXTRACT_PGS mode, so only
		// the middle thumbnail stands out, and color in every other mode.
		ig.setPaint(isEnabled ? mode == EXTRACT_PGS ? baseIconColor : color : disabledIconColor);
		ig.fill(shape);

		// The middle thumbnail (y 15 to 25), plus an arrow from x = 14 to a tip near x = 25 that
		// points through the gap in the document's left edge.
		GeneralPath shape1 = new GeneralPath();
		shape1.moveTo(8., 25.0);
		shape1.lineTo(4., 25.0);
		shape1.curveTo(2.9000000953674316f, 25.0f, 2.0f, 24.100000381469727f, 2.0f, 23.0f);
		shape1.lineTo(2.0f, 17.0f);
		shape1.curveTo(2.0f, 15.899999618530273f, 2.9000000953674316f, 15.0f, 4.0f, 15.0f);
		shape1.lineTo(8., 15.0);
		shape1.curveTo(9.100000381469727f, 15.0f, 10.0f, 15.899999618530273f, 10.0f, 17.0f);
		shape1.lineTo(10.0f, 23.0f);
		shape1.curveTo(10.0f, 24.100000381469727f, 9.100000381469727f, 25.0f, 8., 25.0);
		shape1.closePath();
		shape1.moveTo(4., 17.0);
		shape1.lineTo(4., 23.0);
		shape1.lineTo(8., 23.0);
		shape1.lineTo(8., 17.0);
		shape1.lineTo(4., 17.0);
		shape1.closePath();
		shape1.moveTo(24.709999084472656f, 19.299999237060547f);
		shape1.lineTo(20.709999084472656f, 15.299999f);
		shape1.lineTo(19.289999f, 16.709999084472656f);
		shape1.lineTo(21.589998f, 19.0f);
		shape1.lineTo(13.999998f, 19.0f);
		shape1.lineTo(13.999998f, 21.0f);
		shape1.lineTo(21.589998f, 21.0f);
		shape1.lineTo(19.289999f, 23.299999237060547f);
		shape1.lineTo(20.709999084472656f, 24.709999084472656f);
		shape1.lineTo(24.709999084472656f, 20.709999084472656f);
		shape1.curveTo(25.099998f, 20.320000648498535f, 25.099998f, 19.689999f, 24.709999084472656f, 19.299999237060547f);
		shape1.closePath();
		// This is color whenever enabled, so the middle thumbnail and arrow stand out in both
		// modes.
		ig.setPaint(isEnabled ? color : disabledIconColor);
		ig.fill(shape1);

		ig.setTransform(s.pop());

	}

}
