/*
 * Paints a glyph made of an outlined outer shape in the base color and an inner figure in the
 * accent color. When the icon is built in import mode, an extra arrow is drawn over the lower
 * right. The importMode flag is fixed at construction and also feeds getCacheKey, so the two
 * variants yield different keys. The arrow is first stroked thickly in a halo color taken from the
 * Graphics2D background and then filled on top, so it stands apart from the shapes beneath it. All
 * drawing runs under a 25.6 scale that is saved and restored around the method.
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

public class ShieldDocIcon extends BaseIcon {
	
	/**
	 * Defaults to false, and the one-argument constructor leaves it that way.
	 */
	private boolean importMode = false;
	
	public ShieldDocIcon(int iSize) {
		size = iSize;
	}
	
	public ShieldDocIcon(int iSize, boolean bImportMode) {
		size = iSize;
		importMode = bImportMode;
	}
	
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (importMode ? "Import" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> allTransforms = new LinkedList<AffineTransform>();

		allTransforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		// Outer and inner subpaths of the outline, filled together; the inner contour runs the
		// opposite way, so it stays empty under the non-zero rule.
		GeneralPath p = new GeneralPath();
		p.moveTo(20.0, 1.0);
		p.curveTo(14.33, 6.46, 3.0, 6.46, 3.0, 6.46);
		p.lineTo(3.0, 22.11);
		p.curveTo(3.0, 24.52, 3.78, 26.67, 5.0, 28.560001);
		p.curveTo(5.1, 28.710001, 5.2, 28.86, 5.3, 29.010002);
		p.curveTo(5.79, 29.710003, 6.34, 30.380003, 6.9300003, 31.010002);
		p.curveTo(11.950001, 36.340004, 20.0, 39.0, 20.0, 39.0);
		p.curveTo(20.0, 39.0, 28.05, 36.34, 33.07, 31.01);
		p.curveTo(33.66, 30.380001, 34.21, 29.710001, 34.7, 29.01);
		p.curveTo(34.8, 28.86, 34.9, 28.710001, 35.0, 28.56);
		p.curveTo(36.22, 26.67, 37.0, 24.52, 37.0, 22.11);
		p.lineTo(37.0, 6.46);
		p.curveTo(37.0, 6.46, 25.67, 6.46, 20.0, 1.0);
		p.closePath();
		p.moveTo(35.0, 22.11);
		p.curveTo(35.0, 24.740002, 33.85, 27.050001, 32.18, 29.01);
		p.curveTo(31.58, 29.72, 30.91, 30.39, 30.2, 31.01);
		p.curveTo(26.480001, 34.24, 21.7, 36.23, 20.0, 36.87);
		p.curveTo(18.3, 36.23, 13.52, 34.239998, 9.8, 31.009998);
		p.curveTo(9.09, 30.389997, 8.42, 29.719997, 7.82, 29.009998);
		p.curveTo(6.15, 27.05, 5.0, 24.739998, 5.0, 22.109999);
		p.lineTo(5.0, 8.369999);
		p.curveTo(6.66, 8.239999, 9.190001, 7.959999, 11.9, 7.259999);
		p.curveTo(13.509999, 6.8399987, 15.19, 6.279999, 16.789999, 5.5199986);
		p.curveTo(17.919998, 4.989999, 19.009998, 4.3599987, 20.0, 3.6199985);
		p.curveTo(20.99, 4.3599987, 22.08, 4.9899983, 23.21, 5.5199986);
		p.curveTo(24.81, 6.279999, 26.49, 6.8399987, 28.099998, 7.2599983);
		p.curveTo(30.809998, 7.959998, 33.339996, 8.239998, 35.0, 8.369998);
		p.lineTo(35.0, 22.109997);
		p.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		// An outer contour with one inner contour, filled in the accent color.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(26.44, 16.93);
		p2.curveTo(26.37, 16.92, 26.310001, 16.91, 26.24, 16.91);
		p2.curveTo(26.15, 16.89, 26.05, 16.89, 25.96, 16.89);
		p2.lineTo(15.779999, 16.89);
		p2.lineTo(15.779999, 15.339999);
		p2.curveTo(15.779999, 14.98, 15.829999, 14.619999, 15.919999, 14.279999);
		p2.curveTo(16.39, 12.399999, 18.09, 10.999999, 20.109999, 10.999999);
		p2.curveTo(22.129997, 10.999999, 23.829998, 12.399999, 24.3, 14.279999);
		p2.lineTo(26.34, 14.279999);
		p2.curveTo(25.85, 11.279999, 23.25, 8.999998, 20.11, 8.999998);
		p2.curveTo(16.970001, 8.999998, 14.370001, 11.279998, 13.880001, 14.279999);
		p2.curveTo(13.810001, 14.629999, 13.780001, 14.979999, 13.780001, 15.339998);
		p2.lineTo(13.780001, 16.929998);
		p2.curveTo(12.35, 17.159998, 11.26, 18.399998, 11.26, 19.89);
		p2.lineTo(11.26, 25.67);
		p2.curveTo(11.26, 27.32, 12.6, 28.67, 14.26, 28.67);
		p2.lineTo(25.96, 28.67);
		p2.curveTo(27.619999, 28.67, 28.96, 27.32, 28.96, 25.67);
		p2.lineTo(28.96, 19.89);
		p2.curveTo(28.96, 18.4, 27.869999, 17.16, 26.439999, 16.93);
		p2.closePath();
		p2.moveTo(26.96, 25.67);
		p2.curveTo(26.96, 26.22, 26.509998, 26.67, 25.96, 26.67);
		p2.lineTo(14.259999, 26.67);
		p2.curveTo(13.709999, 26.67, 13.259999, 26.22, 13.259999, 25.67);
		p2.lineTo(13.259999, 19.89);
		p2.curveTo(13.259999, 19.51, 13.469999, 19.18, 13.779999, 19.019999);
		p2.curveTo(13.919999, 18.929998, 14.089999, 18.89, 14.259998, 18.89);
		p2.lineTo(25.96, 18.89);
		p2.curveTo(26.13, 18.89, 26.3, 18.93, 26.439999, 19.019999);
		p2.curveTo(26.749998, 19.179998, 26.96, 19.509998, 26.96, 19.89);
		p2.lineTo(26.96, 25.67);
		p2.closePath();
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(p2);
		
		// The arrow is painted after the other shapes so it lies on top of them, covering only its
		// own area and the halo around it.
		if (importMode) {
			GeneralPath arrowPath = new GeneralPath();
			arrowPath.moveTo(30.88, 40.0);
			arrowPath.lineTo(25.59, 34.72);
			arrowPath.curveTo(24.81, 33.94, 24.81, 32.67, 25.59, 31.89);
			arrowPath.lineTo(30.88, 26.6);
			arrowPath.lineTo(32.29, 28.0);
			arrowPath.lineTo(28.0, 32.3);
			arrowPath.lineTo(40.0, 32.3);
			arrowPath.lineTo(40.0, 34.3);
			arrowPath.lineTo(28.0, 34.3);
			arrowPath.lineTo(32.29, 38.6);
			arrowPath.closePath();
			
			// The halo uses the background color unless ColorUtil.colorsMatch says it matches
			// black; in that case it falls back to white.
			g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			// A 7-unit stroke in path units, which the 25.6 scale widens to 179.2 in the incoming
			// space; centered on the outline, it reaches 3.5 units beyond the arrow on every side.
			g2d.setStroke(new BasicStroke(7f));
			g2d.draw(arrowPath);
			
			// Filling after the stroke covers the inner half of the thick outline, so only the
			// outer halo band stays visible.
			g2d.setPaint(bEnabled ? color : disabledIconColor);
			g2d.fill(arrowPath);
		}
		
		// Restores the transform saved on entry so the 25.6 scale does not leak into later
		// drawing.
		g2d.setTransform(allTransforms.pop());
	}

}
