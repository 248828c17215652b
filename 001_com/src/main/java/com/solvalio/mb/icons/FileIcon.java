/*
 * Draws a stacked-documents glyph as outlines only: a back layer of open polylines and a front
 * page with a folded corner. paintGlyph scales by 48, strokes both paths with the same paint and
 * round-capped stroke, then restores the caller's transform while paint and stroke stay changed.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FileIcon extends BaseIcon {

	public FileIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		java.awt.Shape fillArea = null;
		
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g.getTransform());
		
		// Coordinates run from about 4.8 to 19.65, so the glyph spans roughly 230 to 943 device
		// units (4.8 × 48, 19.65 × 48).
		g.transform(new AffineTransform(48.0f,0,0,48.0f,0,0));

		// Each moveTo starts a new open subpath and none is closed, so every piece is stroked
		// separately; the two back pages each sit 2.7 right and 1.8 down from the page in front
		// (13.8 to 16.5 to 19.2 on the right edge, 16.05 to 17.85 to 19.65 at the bottom).
		GeneralPath path = new GeneralPath();
		path.moveTo(12.666, 6.15015);
		path.lineTo(11.811, 6.15015);
		path.moveTo(12.666, 6.15015);

		path.lineTo(12.666, 6.98265);

		path.moveTo(12.666, 6.15015);

		path.lineTo(14.511, 7.95015);
		path.lineTo(15.366, 8.78265);
		path.moveTo(15.366, 8.78265);

		path.lineTo(16.266, 9.66015);
		path.lineTo(16.5, 9.88965);
		path.lineTo(13.8, 9.88965);
		path.moveTo(15.366, 8.78265);

		path.lineTo(15.366, 7.95015);

		path.moveTo(16.5, 9.90765);

		path.lineTo(16.5, 17.0131);
		path.curveTo(16.5, 17.4721, 16.1175, 17.8501, 15.645, 17.8501);
		path.lineTo(8.355, 17.8501);
		path.curveTo(7.8825, 17.8501, 7.5, 17.4721, 7.5, 17.0131);
		path.lineTo(7.5, 16.0501);
		path.moveTo(15.366, 7.95015);
		path.lineTo(13.656, 7.95015);
		path.moveTo(15.366, 7.95015);

		path.lineTo(18.966, 11.4601);
		path.lineTo(19.2, 11.6896);
		path.lineTo(16.5, 11.6896);
		path.moveTo(19.2, 11.7076);

		path.lineTo(19.2, 18.8131);
		path.curveTo(19.2, 19.2721, 18.8175, 19.6501, 18.345, 19.6501);
		path.lineTo(11.055, 19.6501);
		path.curveTo(10.5825, 19.6501, 10.2, 19.2721, 10.2,	18.8131);
		path.lineTo(10.2, 17.8501);
		
		g.setPaint(getOutlineColor());
		// Width 1.3 becomes 62.4 device units after scaling; round caps and joins smooth the ends
		// of the many short open segments.
		g.setStroke(new BasicStroke(1.3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g.draw(path);

		path = new GeneralPath();
		path.moveTo(13.7998,	8.10735);

		path.lineTo(13.7998,	15.2084);
		path.curveTo(13.7998,	15.6674, 13.4173,	16.0454,	12.9448, 16.0454);
		path.lineTo(5.6548,	16.0454);
		path.curveTo(5.1823, 16.0454, 4.7998,	15.6674, 4.7998, 15.2084);
		path.lineTo(4.7998,	5.18235);
		path.curveTo(4.7998,	4.72335,	5.1823,	4.34985,	5.6548, 4.34985);
		path.lineTo(9.96581,	4.34985);

		path.moveTo(9.96581,	4.34985);
		path.lineTo(13.5658,	7.85985);
		path.lineTo(13.5658,	7.85535);
		path.lineTo(13.7998,	8.08485);

		path.lineTo(10.8208,	8.08485);
		path.curveTo(10.3483,	8.08485,	9.96581,	7.71135,	9.96581,	7.25235);
		path.lineTo(9.96581,	4.34985);
		// closePath closes only the last subpath, the fold, back to (9.96581, 4.34985); the page
		// body ends at that same point, so the outline reads as continuous.
		path.closePath();
		g.draw(path);
		
		g.setTransform(t.pop());
	}

}
