/*
 * Paints a pencil glyph with a curved line trailing from its tip, on a 40-unit grid scaled by 25.6
 * through the inherited paintGlyph hook. The pencil is filled as an outline in baseIconColor, then
 * the curve is filled in color; when disabled, both take disabledIconColor. Every shape is filled,
 * never stroked, so line thickness is built into the path geometry and scales with the transform.
 * The caller's transform is pushed before scaling and popped at the end.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PencilIcon extends BaseIcon {
	
	/**
	 * Only the size is stored; the colours are inherited fields read at paint time.
	 */
	public PencilIcon(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// The list acts as a one-element stack: the transform saved here is popped after all
		// drawing, which undoes the scaling applied next.
		transforms.push(g2d.getTransform());
	
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		
		// Drawing the pencil.
		GeneralPath gp = new GeneralPath();
		// The outer pencil body runs from a rounded end near (37.5, 16) down to the tip. The tip's
		// edges meet at about (20.9, 33.9) and (11.6, 33.6), around a point near (12, 35).
		gp.moveTo(33.55269f, 10.914123f);
		gp.curveTo(32.967693, 10.329125f, 32.197224, 10.037145f, 31.427225f, 10.037145f);
		gp.curveTo(30.657228f, 10.037145f, 29.88676f, 10.329125f, 29.301762f, 10.914124f);
		gp.lineTo(13.579657f, 26.627886f);
		gp.lineTo(11.593681f, 33.60228f);
		gp.curveTo(11.483683, 34.24228f, 11.691631f, 34.890713f, 12.151633f, 35.35071f);
		gp.curveTo(12.531631, 35.73071f, 13.041372f, 35.94181f, 13.571371f, 35.94181f);
		gp.lineTo(13.583821f, 35.93221f);
		gp.curveTo(13.693818f, 35.93221f, 13.803896f, 35.92044f, 13.913897f, 35.90044f);
		gp.lineTo(20.885523f, 33.91443f);
		gp.lineTo(36.59931f, 18.200642f);
		gp.curveTo(37.16926, 17.640594f, 37.47905, 16.880695f, 37.479046f, 16.080698f);
		gp.curveTo(37.47906, 15.280721f, 37.16932, 14.530779f, 36.599323f, 13.960782f);
		gp.closePath();
		// This inner subpath is traced the opposite way round from the outer one, so the non-zero
		// winding rule makes it a hole and only a rim about 2 units wide is filled. Reversing
		// either subpath would fill the pencil solid.
		gp.moveTo(32.123287f, 12.324195f);
		gp.lineTo(35.16992f, 15.370831f);
		gp.curveTo(35.55992f, 15.760828f, 35.55992f, 16.40057f, 35.16992f, 16.79057f);
		gp.lineTo(19.910503f, 32.049988f);
		gp.lineTo(19.906303f, 32.054188f);
		gp.lineTo(13.565821f, 33.936584f);
		gp.lineTo(15.450978f, 27.590576f);
		gp.lineTo(30.703468f, 12.324226f);
		gp.curveTo(30.898468f, 12.129228f, 31.153095f, 12.03144f, 31.410576f, 12.031441f);
		gp.curveTo(31.668055f, 12.03144f, 31.858387f, 12.059411f, 32.123207f, 12.324226f);
		gp.curveTo(32.123226f, 12.324246f, 32.123287f, 12.324195f, 32.123287f, 12.324195f);
		gp.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);		

		// Drawing the curved stroke.
		gp = new GeneralPath();
		// The curved line is a closed ribbon. It runs from a round cap around (4, 6) down one edge
		// to a second cap near (9.3, 33.8), then back up the other edge to the start. For example,
		// at y 13.95 the edges sit at x 15.39 and 17.39, so the ribbon is 2 units wide.
		gp.moveTo(4.0429688f, 5.0f);
		// These four curves sweep a half circle of radius 1 from (4.04, 5) round to (3.96, 7),
		// giving the ribbon its rounded start.
		gp.curveTo(3.7776878f, 4.9883556f, 3.518668f, 5.082699f, 3.3230178f, 5.2622275f);
		gp.curveTo(3.127368f, 5.4417567f, 3.0111544f, 5.691729f, 3.0f, 5.9570312f);
		gp.curveTo(2.9883559f, 6.2223125f, 3.0826986f, 6.4813323f, 3.2622278f, 6.676982f);
		gp.curveTo(3.4417567f, 6.872632f, 3.6917293f, 6.988846f, 3.9570312f, 7.0f);
		gp.curveTo(3.9570312f, 7.0f, 6.9423647f, 7.1389003f, 9.871094f, 8.142578f);
		gp.curveTo(11.335458f, 8.644417f, 12.762028f, 9.362761f, 13.769531f, 10.310547f);
		gp.curveTo(14.777035f, 11.258333f, 15.390625f, 12.377486f, 15.390625f, 13.951172f);
		gp.curveTo(15.390625f, 15.572504f, 14.869418f, 16.670012f, 14.019531f, 17.638672f);
		gp.curveTo(13.169645f, 18.607332f, 11.952929f, 19.408484f, 10.638672f, 20.173828f);
		gp.curveTo(9.324416f, 20.939173f, 7.9228487f, 21.663204f, 6.7265625f, 22.59961f);
		gp.curveTo(5.5302763f, 23.536015f, 4.506727f, 24.756279f, 4.2285156f, 26.396484f);
		gp.curveTo(3.724348f, 29.368824f, 4.8666854f, 31.56071f, 6.1210938f, 32.865234f);
		gp.curveTo(7.375502f, 34.169758f, 8.78125f, 34.714844f, 8.78125f, 34.714844f);
		gp.curveTo(9.295235f, 34.915665f, 9.874743f, 34.662186f, 10.076172f, 34.148438f);
		gp.curveTo(10.277204f, 33.635f, 10.024697f, 33.05572f, 9.511719f, 32.853516f);
		gp.curveTo(9.511719f, 32.853516f, 8.499549f, 32.453f, 7.5625f, 31.478516f);
		gp.curveTo(6.625451f, 30.50403f, 5.801912f, 29.08432f, 6.201172f, 26.730469f);
		gp.curveTo(6.3746743f, 25.70758f, 6.9752364f, 24.94582f, 7.9589844f, 24.175781f);
		gp.curveTo(8.942733f, 23.405743f, 10.277932f, 22.698172f, 11.644531f, 21.902344f);
		gp.curveTo(13.011131f, 21.106516f, 14.4191475f, 20.215649f, 15.523438f, 18.957031f);
		gp.curveTo(16.627728f, 17.698414f, 17.390625f, 16.0346f, 17.390625f, 13.951172f);
		gp.curveTo(17.390625f, 11.820098f, 16.454283f, 10.091146f, 15.138672f, 8.853516f);
		gp.curveTo(13.823061f, 7.615884f, 12.152652f, 6.809672f, 10.519531f, 6.25f);
		gp.curveTo(7.2532897f, 5.1306562f, 4.0429688f, 5.0f, 4.0429688f, 5.0f);
		gp.closePath();
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(gp);

		// Without this restore, whatever the caller paints afterwards would still be scaled by
		// 25.6.
		g2d.setTransform(transforms.pop());
	}
	
}
