/*
 * Paints a horizontal arrow beside an outlined box crossed by a tall capped bar, all from fixed
 * coordinates scaled by 25.6. One flag, set in the constructor, chooses whether the arrow points
 * right or left. getCacheKey folds the same flag into the key so the two forms can be told apart.
 * paintGlyph saves the caller's transform, fills the arrow in color and the rest in baseIconColor
 * (disabledIconColor for both when not enabled), then restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ImportExportIcon extends BaseIcon {
	/**
	 * Chosen once at construction and read by both getCacheKey and paintGlyph, so a given instance
	 * always produces the same key and the same arrow direction.
	 */
	private boolean exportMode = false;
	
	public ImportExportIcon(int size, boolean exportMode) {
		this.size = size;
		this.exportMode = exportMode;
	}
	
	@Override
	public String getCacheKey() {
		// Replaces every "Import" in the base key with "Export" when exportMode is set. A base key
		// of "ImportExportIcon16" would become "ExportExportIcon16". If the base key contains no
		// "Import", both modes return the same key.
		return exportMode ? super.getCacheKey().replace("Import", "Export") : super.getCacheKey();
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		// Every coordinate below is multiplied by 25.6. The arrow's right end at x 38.0 lands at
		// 972.8.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		GeneralPath gradientPath = new GeneralPath();

		GeneralPath importFillPath = new GeneralPath();
		// Both arrows are mirror images about x = 30.5 and fill the same span, x 23 to 38 and y
		// 13.3 to 26.7. For example, the export shaft's left end at 23 pairs with the import
		// shaft's right end at 38, which sum to 61.
		if (exportMode) {
			// arrow pointing right
			importFillPath.moveTo(32.12f, 26.71f);
			importFillPath.lineTo(30.71f, 25.3f);
			importFillPath.lineTo(35.0f, 21.009998f);
			importFillPath.lineTo(23.0f, 21.009998f);
			importFillPath.lineTo(23.0f, 19.009998f);
			importFillPath.lineTo(35.0f, 19.009998f);
			importFillPath.lineTo(30.71f, 14.719998f);
			importFillPath.lineTo(32.12f, 13.3099985f);
			importFillPath.lineTo(37.41f, 18.599998f);
			importFillPath.curveTo(38.19f, 19.38f, 38.19f, 20.649998f, 37.41f, 21.429998f);
			importFillPath.lineTo(32.12f, 26.719997f);
		} else {
			// arrow pointing left
			importFillPath.moveTo(28.88f, 26.71f);
			importFillPath.lineTo(23.59f, 21.419998f);
			importFillPath.curveTo(22.81f, 20.639997f, 22.81f, 19.369999f, 23.59f, 18.589998f);
			importFillPath.lineTo(28.880001f, 13.299998f);
			importFillPath.lineTo(30.29f, 14.709998f);
			importFillPath.lineTo(26.0f, 18.999998f);
			importFillPath.lineTo(38.0f, 18.999998f);
			importFillPath.lineTo(38.0f, 20.999998f);
			importFillPath.lineTo(26.0f, 20.999998f);
			importFillPath.lineTo(30.29f, 25.289997f);
			importFillPath.lineTo(28.880001f, 26.699997f);
		}
		importFillPath.closePath();
		// The arrow takes color while the box and bar below take baseIconColor, so the two parts
		// can differ when enabled.
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(importFillPath);

		// The first contour combines the tall bar (x 11 to 13, y 2 to 38), its short caps at the
		// top and bottom, and the outer edge of the box (x 2 to 11, y 10 to 30) into one outline.
		GeneralPath packageFillPath = new GeneralPath();
		packageFillPath.moveTo(16.0f, 38.0f);
		packageFillPath.lineTo(8.0f, 38.0f);
		packageFillPath.curveTo(7.45f, 38.0f, 7.0f, 37.55f, 7.0f, 37.0f);
		packageFillPath.curveTo(7.0f, 36.45f, 7.45f, 36.0f, 8.0f, 36.0f);
		packageFillPath.lineTo(11.0f, 36.0f);
		packageFillPath.lineTo(11.0f, 30.0f);
		packageFillPath.lineTo(5.0f, 30.0f);
		packageFillPath.curveTo(3.35f, 30.0f, 2.0f, 28.66f, 2.0f, 27.0f);
		packageFillPath.lineTo(2.0f, 12.99f);
		packageFillPath.curveTo(2.0f, 11.34f, 3.3400002f, 9.99f, 5.0f, 9.99f);
		packageFillPath.lineTo(11.0f, 9.99f);
		packageFillPath.lineTo(11.0f, 3.9899998f);
		packageFillPath.lineTo(8.0f, 3.9899998f);
		packageFillPath.curveTo(7.45f, 3.9899998f, 7.0f, 3.5399997f, 7.0f, 2.9899998f);
		packageFillPath.curveTo(7.0f, 2.4399998f, 7.45f, 1.9899998f, 8.0f, 1.9899998f);
		packageFillPath.lineTo(16.0f, 1.9899998f);
		packageFillPath.curveTo(16.55f, 1.9899998f, 17.0f, 2.4399998f, 17.0f, 2.9899998f);
		packageFillPath.curveTo(17.0f, 3.5399997f, 16.55f, 3.9899998f, 16.0f, 3.9899998f);
		packageFillPath.lineTo(13.0f, 3.9899998f);
		packageFillPath.lineTo(13.0f, 35.989998f);
		packageFillPath.lineTo(16.0f, 35.989998f);
		packageFillPath.curveTo(16.55f, 35.989998f, 17.0f, 36.44f, 17.0f, 36.989998f);
		packageFillPath.curveTo(17.0f, 37.539997f, 16.55f, 37.989998f, 16.0f, 37.989998f);
		packageFillPath.closePath();
		// The box interior runs from x 4 to 11 and winds opposite to the outer contour, so it is
		// left empty. Its right edge meets the bar at x 11, which keeps the bar solid.
		packageFillPath.moveTo(5.0f, 12.0f);
		packageFillPath.curveTo(4.45f, 12.0f, 4.0f, 12.45f, 4.0f, 13.0f);
		packageFillPath.lineTo(4.0f, 27.01f);
		packageFillPath.curveTo(4.0f, 27.56f, 4.45f, 28.01f, 5.0f, 28.01f);
		packageFillPath.lineTo(11.0f, 28.01f);
		packageFillPath.lineTo(11.0f, 12.0f);
		packageFillPath.lineTo(5.0f, 12.0f);
		packageFillPath.closePath();
		// Two rounded horizontal bars from x 17 to 34, level with the box's bottom (y 28 to 30)
		// and top (y 10 to 12) edges, each 4 units right of the tall bar.
		packageFillPath.moveTo(33.0f, 30.0f);
		packageFillPath.lineTo(18.0f, 30.0f);
		packageFillPath.curveTo(17.45f, 30.0f, 17.0f, 29.55f, 17.0f, 29.0f);
		packageFillPath.curveTo(17.0f, 28.45f, 17.45f, 28.0f, 18.0f, 28.0f);
		packageFillPath.lineTo(33.0f, 28.0f);
		packageFillPath.curveTo(33.55f, 28.0f, 34.0f, 28.45f, 34.0f, 29.0f);
		packageFillPath.curveTo(34.0f, 29.55f, 33.55f, 30.0f, 33.0f, 30.0f);
		packageFillPath.closePath();
		packageFillPath.moveTo(33.0f, 12.0f);
		packageFillPath.lineTo(18.0f, 12.0f);
		packageFillPath.curveTo(17.45f, 12.0f, 17.0f, 11.55f, 17.0f, 11.0f);
		packageFillPath.curveTo(17.0f, 10.45f, 17.45f, 10.0f, 18.0f, 10.0f);
		packageFillPath.lineTo(33.0f, 10.0f);
		packageFillPath.curveTo(33.55f, 10.0f, 34.0f, 10.45f, 34.0f, 11.0f);
		packageFillPath.curveTo(34.0f, 11.55f, 33.55f, 12.0f, 33.0f, 12.0f);
		packageFillPath.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(packageFillPath);

		// Puts back the transform saved at the start, so the scale applies only to this glyph.
		g2d.setTransform(xfStack.pop());
	}
}
