/*
 * Draws a hooked left-pointing arrow for undo and the same arrow mirrored for redo, filled with
 * the accent colour. When redo is set, getCacheKey swaps "Undo" for "Redo" in the inherited key,
 * so the two variants cache apart.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class UndoRedoIcon extends BaseIcon {

	private boolean redo = false;

	public UndoRedoIcon(int size, boolean redo) {
		this.size = size;
		this.redo = redo;
	}

	@Override
	public String getCacheKey() {
		// String.replace changes every occurrence; if the inherited key holds no "Undo", both
		// variants get the same key.
		return redo ? super.getCacheKey().replace("Undo", "Redo") : super.getCacheKey();
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		xforms.push(g2.getTransform());
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		// redo is the undo arrow mirrored horizontally
		if (redo) {
			AffineTransform flip = AffineTransform.getScaleInstance(-1.0, 1.0);
			// The combined transform maps x to 40 − x, a mirror across x = 20, the middle of the
			// 40-unit grid; the arrowhead tip near x 6 lands near x 34.
			flip.translate(-40.0, 0.0);
			g2.transform(flip);
		}

		GeneralPath gp = new GeneralPath();
		gp.moveTo(30.99, 37.07);
		gp.lineTo(20.91, 37.07);
		gp.lineTo(20.91, 35.07);
		gp.lineTo(30.99, 35.07);
		gp.curveTo(31.539999, 35.07, 31.99, 34.62, 31.99, 34.07);
		gp.lineTo(31.99, 14.07);
		gp.curveTo(31.99, 13.5199995, 31.539999, 13.07, 30.99, 13.07);
		gp.lineTo(9.01, 13.07);
		gp.lineTo(15.870001, 19.93);
		gp.lineTo(14.460001, 21.34);
		gp.lineTo(6.600001, 13.48);
		gp.curveTo(5.8200006, 12.7, 5.8200006, 11.429999, 6.600001, 10.65);
		gp.lineTo(14.460001, 2.7899995);
		gp.lineTo(15.870001, 4.1999993);
		gp.lineTo(9.01, 11.059999);
		gp.lineTo(31.0, 11.059999);
		gp.curveTo(32.65, 11.059999, 34.0, 12.41, 34.0, 14.059999);
		gp.lineTo(34.0, 34.059998);
		gp.curveTo(34.0, 35.71, 32.65, 37.059998, 31.0, 37.059998);
		gp.closePath();

		g2.setPaint(enabled ? color : disabledIconColor);
		g2.fill(gp);

		g2.setTransform(xforms.pop());
	}

}
