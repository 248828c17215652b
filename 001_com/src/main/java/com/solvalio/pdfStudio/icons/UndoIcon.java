/*
 * Paints a curved arrow by stroking two open paths in baseIconColor: a chevron arrowhead pointing
 * left, and a shaft that loops round to the right and back. With redo set at construction, the
 * same strokes are mirrored and the cache key text changes.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class UndoIcon extends BaseIcon {

	private boolean redo = false;

	public UndoIcon(int size, boolean redo) {
		this.size = size;
		this.redo = redo;
	}

	@Override
	public String getCacheKey() {
		// String.replace swaps every occurrence of Undo in the inherited key. The two variants get
		// different keys only if that key contains Undo.
		return redo ? super.getCacheKey().replace("Undo", "Redo") : super.getCacheKey(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(44f, 0, 0, 44f, 0, 0));
		if (redo) {
			// mirror the glyph horizontally for redo
			AffineTransform at = AffineTransform.getScaleInstance(-1, 1);
			// Flip then shift: a point x ends at 22.5 - x, so the arrow tip at x 3 moves to 19.5
			// and the loop's far edge at x 19 moves to 3.5.
			at.translate(-22.5, 0.0);
			g2d.transform(at);

		}

		GeneralPath path = new GeneralPath();
		path.moveTo(6.55556, 4);
		path.lineTo(3, 7.5);
		path.lineTo(6.55556, 11);

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		// The stroke is 1.5 glyph units wide, which is 66 in the caller's space after the scale of
		// 44, and round joins keep the chevron's tip rounded.
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));

		g2d.draw(path);

		path = new GeneralPath();

		path.moveTo(3, 7.5);
		path.lineTo(13.6667, 7.5);
		path.curveTo(16.6122, 7.5, 19, 9.85051, 19, 12.75);
		path.curveTo(19, 15.6495, 16.6122, 18, 13.6667, 18);
		path.lineTo(8.33333, 18);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 4.0f));

		g2d.draw(path);

		g2d.setTransform(transforms.pop());

	}

}
