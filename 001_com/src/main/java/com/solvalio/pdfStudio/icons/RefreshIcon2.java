/*
 * Draws two curved arcs, each ending in an arrowhead, as one filled path on a grid scaled by 25.6.
 * A plain flag, fixed at construction, picks the enabled fill colour and changes the key returned
 * by getCacheKey.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class RefreshIcon2 extends BaseIcon {

	/**
	 * Set only by the constructor; it drives both getCacheKey and the enabled fill colour.
	 */
	private boolean plain = false;

	public RefreshIcon2(int size, boolean plain) {
		super();
		this.size = size;
		this.plain = plain;
	}

	/**
	 * @see com.solvalio.mb.icons.BaseIcon#getCacheKey()
	 */
	@Override
	public String getCacheKey() {
		// With plain true, every "Scanner" in the inherited key is deleted; with plain false the
		// text maps to itself and the key comes back unchanged. For example, a key "AScanner"
		// would become "A" only for a plain icon.
		return super.getCacheKey().replace("Scanner", plain ? "" : "Scanner"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D icong2d, boolean enabled) {

		LinkedList<AffineTransform> gstack = new LinkedList<AffineTransform>();
		gstack.push(icong2d.getTransform());
		AffineTransform scaleTF = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		icong2d.transform(scaleTF);

		GeneralPath path = new GeneralPath();

		// First subpath: an arc from the right side over the top to a point near (18, 5), where
		// straight segments form an arrowhead.
		path.moveTo(34.91, 22.11);
		path.lineTo(32.92, 21.890001);
		path.curveTo(32.969997, 21.400002, 33.0, 20.900002, 33.0, 20.410002);
		path.curveTo(33.0, 13.020002, 26.98, 7.000002, 19.59, 7.000002);
		path.curveTo(19.11, 7.000002, 18.630001, 7.030002, 18.15, 7.080002);
		path.lineTo(20.9, 9.180002);
		path.lineTo(19.689999, 10.770002);
		path.lineTo(15.199999, 7.3300023);
		path.curveTo(14.759999, 6.990002, 14.679998, 6.3700023, 15.009999, 5.930002);
		path.lineTo(18.449999, 1.4400024);
		path.lineTo(20.039999, 2.6600025);
		path.lineTo(18.189999, 5.0700026);
		path.curveTo(18.659998, 5.0300026, 19.13, 5.0100026, 19.599998, 5.0100026);
		path.curveTo(28.099998, 5.0100026, 35.01, 11.920002, 35.01, 20.420002);
		path.curveTo(35.01, 20.980001, 34.98, 21.560001, 34.92, 22.120003);
		path.closePath();
		// Second subpath: a matching arc from the left side under the bottom, with its arrowhead
		// near (22, 34).
		path.moveTo(21.56, 38.56);
		path.lineTo(19.97, 37.350002);
		path.lineTo(21.82, 34.940002);
		path.curveTo(21.35, 34.980003, 20.88, 35.000004, 20.41, 35.000004);
		path.curveTo(11.91, 35.000004, 5.0, 28.090004, 5.0, 19.590004);
		path.curveTo(5.0, 19.020004, 5.03, 18.450005, 5.09, 17.890003);
		path.lineTo(7.08, 18.110003);
		path.curveTo(7.0299997, 18.600002, 7.0, 19.090002, 7.0, 19.590002);
		path.curveTo(7.0, 26.980001, 13.02, 33.0, 20.41, 33.0);
		path.curveTo(20.89, 33.0, 21.369999, 32.97, 21.85, 32.92);
		path.lineTo(19.1, 30.819998);
		path.lineTo(20.310001, 29.229998);
		path.lineTo(24.800001, 32.67);
		path.curveTo(25.240002, 33.01, 25.320002, 33.629997, 24.990002, 34.07);
		path.lineTo(21.550001, 38.559998);
		path.closePath();
		// Enabled plain icons use color, enabled non-plain ones use baseIconColor, and any
		// disabled icon uses disabledIconColor.
		icong2d.setPaint(enabled ? (plain ? color : baseIconColor) : disabledIconColor);
		icong2d.fill(path);
		
		// Pops the saved transform so the scale does not remain on the caller's Graphics2D.
		icong2d.setTransform(gstack.pop());
	}
}
