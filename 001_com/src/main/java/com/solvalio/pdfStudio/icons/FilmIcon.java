/*
 * Draws a glyph made of four L-shaped corner brackets framing the square, four short bars on the
 * centre lines, and a drop-shaped outline in the middle. paintGlyph saves the caller's transform
 * and scales a 40-unit grid. It fills the brackets and bars in baseIconColor and the drop in
 * color, using disabledIconColor for all of them when isEnabled is false, then restores the
 * transform.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FilmIcon extends BaseIcon {


	public FilmIcon(int size) {
		super();
		this.size = size;
	}
	
	
	@Override
	protected void paintGlyph(Graphics2D ig, boolean isEnabled) {
		LinkedList<AffineTransform> s = new LinkedList<AffineTransform>();
		// Pushed here and popped at the end, so the caller's transform is back in place after
		// painting.
		s.push(ig.getTransform());

		AffineTransform transform = new AffineTransform();
		float scaleBy = 25.6f;
		// Coordinates run from 1 to 39, so 25.6 maps the 40-unit grid to 1024 units.
		transform.scale(scaleBy, scaleBy);

		ig.transform(transform);
		
		// Each subpath is one corner bracket: a band 2 units wide with a rounded outer corner. The
		// horizontal arms stop at x = 14.5 and 26.5 and the vertical arms at y = 14 and 26, which
		// leaves a gap in the middle of every side.
		GeneralPath comps = new GeneralPath();
		comps.moveTo(35.0, 38.0);
		comps.lineTo(26.5, 38.0);
		comps.lineTo(26.5, 36.0);
		comps.lineTo(35.0, 36.0);
		comps.curveTo(35.55f, 36.0f, 36.0f, 35.55f, 36.0f, 35.0f);
		comps.lineTo(36.0f, 26.0f);
		comps.lineTo(38.0f, 26.0f);
		comps.lineTo(38.0f, 35.0f);
		comps.curveTo(38.0f, 36.65f, 36.65f, 38.0f, 35.0f, 38.0f);
		comps.closePath();
		comps.moveTo(14.5, 38.0);
		comps.lineTo(5.0, 38.0);
		comps.curveTo(3.35f, 38.0f, 2.0f, 36.65f, 2.0f, 35.0f);
		comps.lineTo(2.0f, 26.0f);
		comps.lineTo(4.0f, 26.0f);
		comps.lineTo(4.0f, 35.0f);
		comps.curveTo(4.0f, 35.55f, 4.45f, 36.0f, 5.0f, 36.0f);
		comps.lineTo(14.5f, 36.0f);
		comps.lineTo(14.5f, 38.0f);
		comps.closePath();
		comps.moveTo(38.0f, 14.0f);
		comps.lineTo(36.0f, 14.0f);
		comps.lineTo(36.0f, 5.0f);
		comps.curveTo(36.0f, 4.45f, 35.55f, 4.0f, 35.0f, 4.0f);
		comps.lineTo(26.5f, 4.0f);
		comps.lineTo(26.5f, 2.0f);
		comps.lineTo(35.0f, 2.0f);
		comps.curveTo(36.65f, 2.0f, 38.0f, 3.35f, 38.0f, 5.0f);
		comps.lineTo(38.0f, 14.0f);
		comps.closePath();
		comps.moveTo(4.0f, 14.0f);
		comps.lineTo(2.0f, 14.0f);
		comps.lineTo(2.0f, 5.0f);
		comps.curveTo(2.0f, 3.35f, 3.35f, 2.0f, 5.0f, 2.0f);
		comps.lineTo(14.5f, 2.0f);
		comps.lineTo(14.5f, 4.0f);
		comps.lineTo(5.0f, 4.0f);
		comps.curveTo(4.45f, 4.0f, 4.0f, 4.45f, 4.0f, 5.0f);
		comps.lineTo(4.0f, 14.0f);
		comps.closePath();
		ig.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		ig.fill(comps);

		// Each bar is 2 units wide on the centre line (19 to 21). The top and bottom bars are 9
		// units long (y 1 to 10, 30 to 39); the left and right bars are only 5 long (x 1 to 6, 34
		// to 39).
		GeneralPath segments = new GeneralPath();
		segments.moveTo(19.0, 1.0);
		segments.lineTo(19.0, 10.0);
		segments.lineTo(21.0, 10.0);
		segments.lineTo(21.0, 1.0);
		segments.closePath();
		segments.moveTo(1.0, 19.0);
		segments.lineTo(1.0, 21.0);
		segments.lineTo(6.0, 21.0);
		segments.lineTo(6.0, 19.0);
		segments.closePath();
		segments.moveTo(34.0, 19.0);
		segments.lineTo(34.0, 21.0);
		segments.lineTo(39.0, 21.0);
		segments.lineTo(39.0, 19.0);
		segments.closePath();
		segments.moveTo(19.0, 39.0);
		segments.lineTo(21.0, 39.0);
		segments.lineTo(21.0, 30.0);
		segments.lineTo(19.0, 30.0);
		segments.closePath();
		// There is no setPaint before this fill, so the bars reuse the bracket paint.
		ig.fill(segments);

		// The outer curve runs from a point near (20, 14.2) down to a round bottom at y ≈ 25.7.
		// The second subpath is wound the other way, so the non-zero rule makes it a hole and
		// leaves a rim about 2 units thick.
		GeneralPath bullet = new GeneralPath();
		bullet.moveTo(20.0, 25.72375f);
		bullet.curveTo(17.36f, 25.72375f, 15.219999f, 23.58375f, 15.219999f, 20.943748f);
		bullet.curveTo(15.219999f, 18.543749f, 18.63f, 15.193748f, 19.31f, 14.553749f);
		bullet.curveTo(19.689999f, 14.183749f, 20.3f, 14.183749f, 20.689999f, 14.553749f);
		bullet.curveTo(21.369999f, 15.203749f, 24.779999f, 18.55375f, 24.779999f, 20.943748f);
		bullet.curveTo(24.779999f, 23.583748f, 22.64f, 25.72375f, 19.999998f, 25.72375f);
		bullet.closePath();
		bullet.moveTo(20.0f, 16.693748f);
		bullet.curveTo(18.68f, 18.083748f, 17.22f, 19.98375f, 17.22f, 20.943748f);
		bullet.curveTo(17.22f, 22.47375f, 18.47f, 23.72375f, 20.0f, 23.72375f);
		bullet.curveTo(21.53f, 23.72375f, 22.78f, 22.47375f, 22.78f, 20.943748f);
		bullet.curveTo(22.78f, 19.97375f, 21.32f, 18.07375f, 20.0f, 16.693748f);
		bullet.closePath();
		ig.setPaint(isEnabled ? color : disabledIconColor);
		ig.fill(bullet);

		ig.setTransform(s.pop());
	}
		

}
