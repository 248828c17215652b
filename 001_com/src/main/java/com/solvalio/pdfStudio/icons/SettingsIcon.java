/*
 * Paints a gear icon: a toothed band in baseIconColor and a ring at its hub in color, both in
 * disabledIconColor when not enabled. paintGlyph pushes the caller's transform and scales path
 * units by 25.6 on top of it. It then fills the two paths in that order and pops the transform
 * back, leaving the last paint set. The constructor's size goes into an inherited field that this
 * code never reads.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class SettingsIcon extends BaseIcon {

	public SettingsIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isenabled) {
		// The caller's transform is pushed here and popped at the end, so the Graphics2D leaves
		// with the transform it came with.
		LinkedList<AffineTransform> atstack = new LinkedList<AffineTransform>();
		atstack.push(g2d.getTransform());

		// Concatenation keeps the caller's own transform: the gear's centre (20, 20) maps to (512,
		// 512) before it.
		g2d.transform(new AffineTransform(25.600000f, 0.000000f,
				0.000000f, 25.600000f, 0.0f, 0.0f));

		GeneralPath p = new GeneralPath();
		// Outer gear edge as one closed contour centred near (20, 20.01). The top and bottom teeth
		// reach y 1.01 and 39.01; the left and right flats between teeth bulge out only to x 5.13
		// and 34.87, while the neighbouring tooth corners reach about x 2.2 and 37.8.
		p.moveTo(37.45, 24.8);
		p.lineTo(34.71, 22.199999);
		// These two curves form the right flat, bulging out through x 34.87 at y 20.01.
		p.curveTo(34.82, 21.48, 34.87, 20.749998, 34.87, 20.009998);
		p.curveTo(34.87, 19.269999, 34.809998, 18.529999, 34.71,
				17.809998);
		p.lineTo(37.45, 15.209997);
		p.curveTo(38.100002, 14.589997, 38.24, 13.609997, 37.79,
				12.829997);
		p.lineTo(35.11, 8.1799965);
		p.curveTo(34.66, 7.3999968, 33.74, 7.0399966, 32.88,
				7.2899966);
		p.lineTo(29.240002, 8.369997);
		p.curveTo(28.100002, 7.449997, 26.830002, 6.709997, 25.45,
				6.179997);
		p.lineTo(24.570002, 2.499997);
		p.curveTo(24.360003, 1.6199969, 23.580002, 1.0099969,
				22.680002, 1.0099969);
		p.lineTo(17.320002, 1.0099969);
		p.curveTo(16.410002, 1.0099969, 15.640001, 1.6199969,
				15.430001, 2.499997);
		p.lineTo(14.550001, 6.179997);
		p.curveTo(13.170001, 6.709997, 11.890001, 7.459997,
				10.750001, 8.379997);
		p.lineTo(7.120001, 7.2999973);
		p.curveTo(6.250001, 7.039997, 5.330001, 7.4099975, 4.880001,
				8.189998);
		p.lineTo(2.200001, 12.829998);
		p.curveTo(1.750001, 13.609998, 1.900001, 14.589998,
				2.550001, 15.219998);
		p.lineTo(5.290001, 17.819998);
		p.curveTo(5.180001, 18.539997, 5.130001, 19.269999, 5.130001,
				20.009998);
		p.curveTo(5.130001, 20.749998, 5.190001, 21.489998, 5.290001,
				22.21);
		p.lineTo(2.550001, 24.81);
		p.curveTo(1.9000009, 25.43, 1.760001, 26.41, 2.210001,
				27.189999);
		p.lineTo(4.8900013, 31.829998);
		p.curveTo(5.240001, 32.449997, 5.8900013, 32.8, 6.570001,
				32.8);
		p.curveTo(6.750001, 32.8, 6.940001, 32.78, 7.130001,
				32.719997);
		p.lineTo(10.760001, 31.649998);
		p.curveTo(11.900002, 32.559998, 13.170001, 33.309998,
				14.550001, 33.839996);
		p.lineTo(15.430001, 37.519997);
		p.curveTo(15.640001, 38.389996, 16.420002, 39.01, 17.320002,
				39.01);
		p.lineTo(22.680002, 39.01);
		p.curveTo(23.590002, 39.01, 24.360003, 38.39, 24.570002,
				37.519997);
		p.lineTo(25.45, 33.839996);
		p.curveTo(26.83, 33.309998, 28.1, 32.559998, 29.240002,
				31.639996);
		p.lineTo(32.88, 32.719997);
		p.curveTo(33.06, 32.769997, 33.25, 32.8, 33.440002, 32.8);
		p.curveTo(34.120003, 32.8, 34.760002, 32.44, 35.120003,
				31.83);
		p.lineTo(37.800003, 27.18);
		p.curveTo(38.250004, 26.4, 38.100002, 25.42, 37.450005,
				24.8);
		p.closePath();
		// Inner edge, traced in the opposite direction to the outer contour. Under GeneralPath's
		// default non-zero rule, only the band between them is filled: about 2 units wide, e.g.
		// top tooth at y 1.01 outside and 3.01 inside.
		p.moveTo(33.45, 30.8);
		p.lineTo(30.95, 30.06);
		p.lineTo(28.78, 29.41);
		p.curveTo(28.18, 29.98, 27.53, 30.48, 26.82, 30.92);
		p.curveTo(26.57, 31.08, 26.32, 31.23, 26.05, 31.37);
		p.curveTo(25.34, 31.75, 24.58, 32.07, 23.789999, 32.31);
		p.lineTo(23.269999, 34.510002);
		p.lineTo(22.679998, 37.010002);
		p.lineTo(17.379997, 37.050003);
		p.lineTo(16.769997, 34.520004);
		p.lineTo(16.239996, 32.320004);
		p.curveTo(15.439996, 32.08, 14.6799965, 31.760004,
				13.959996, 31.380003);
		p.curveTo(13.689996, 31.240004, 13.439997, 31.090002,
				13.189997, 30.930002);
		p.curveTo(12.489997, 30.490002, 11.839996, 29.990002,
				11.239997, 29.440002);
		p.lineTo(9.079997, 30.090002);
		p.lineTo(6.619997, 30.830002);
		p.lineTo(3.929997, 26.260002);
		p.lineTo(5.809997, 24.470001);
		p.lineTo(7.459997, 22.910002);
		// The inner left flat passes x 7.13 at y 20.01, two units inside the outer flat's 5.13;
		// the right side mirrors this at 32.87 against 34.87.
		p.curveTo(7.2799973, 22.12, 7.169997, 21.300001, 7.139997,
				20.45);
		p.curveTo(7.129997, 20.310001, 7.129997, 20.16, 7.129997,
				20.01);
		p.curveTo(7.129997, 19.86, 7.129997, 19.710001, 7.139997,
				19.57);
		p.curveTo(7.169997, 18.73, 7.269997, 17.92, 7.459997,
				17.14);
		p.lineTo(5.7999973, 15.58);
		p.lineTo(3.9399972, 13.83);
		p.lineTo(6.5499973, 9.21);
		p.lineTo(9.049997, 9.95);
		p.lineTo(11.229998, 10.599999);
		p.curveTo(11.829998, 10.039999, 12.479998, 9.53, 13.179997,
				9.099999);
		p.curveTo(13.429997, 8.94, 13.679997, 8.789999, 13.949997,
				8.65);
		p.curveTo(14.659997, 8.2699995, 15.419997, 7.95, 16.209997,
				7.7099996);
		p.lineTo(16.729998, 5.5099993);
		p.lineTo(17.319998, 3.0099993);
		p.lineTo(22.619999, 2.9699993);
		p.lineTo(23.23, 5.499999);
		p.lineTo(23.76, 7.699999);
		p.curveTo(24.56, 7.9399986, 25.32, 8.259999, 26.04,
				8.649999);
		p.curveTo(26.310001, 8.779999, 26.560001, 8.929998,
				26.810001, 9.089998);
		p.curveTo(27.510002, 9.519999, 28.160002, 10.019999,
				28.750002, 10.579998);
		p.lineTo(30.920002, 9.929998);
		p.lineTo(33.38, 9.189999);
		p.lineTo(36.07, 13.759998);
		p.lineTo(34.19, 15.539998);
		p.lineTo(32.539997, 17.109999);
		p.curveTo(32.719997, 17.9, 32.829998, 18.72, 32.859997,
				19.56);
		p.curveTo(32.869995, 19.71, 32.869995, 19.859999, 32.869995,
				20.01);
		p.curveTo(32.869995, 20.15, 32.869995, 20.300001, 32.859997,
				20.44);
		p.curveTo(32.839996, 21.28, 32.729996, 22.1, 32.539997,
				22.880001);
		p.lineTo(34.199997, 24.43);
		p.lineTo(36.059998, 26.18);
		p.lineTo(33.449997, 30.8);
		p.closePath();

		// One fill draws the whole gear band, since both contours are in a single path.
		g2d.setPaint(isenabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		p = new GeneralPath();
		// Ring made of two circles centred at (20, 20): radius 8 outside and radius 6 inside. Each
		// circle is four cubic arcs with control offsets 4.41 = 8 × 0.551 and 3.31 = 6 × 0.552,
		// the usual quarter-circle approximation. The circles run in opposite directions, so only
		// a 2-unit ring is filled.
		p.moveTo(20.0, 28.0);
		p.curveTo(15.59, 28.0, 12.0, 24.41, 12.0, 20.0);
		p.curveTo(12.0, 15.59, 15.59, 12.0, 20.0, 12.0);
		p.curveTo(24.41, 12.0, 28.0, 15.59, 28.0, 20.0);
		p.curveTo(28.0, 24.41, 24.41, 28.0, 20.0, 28.0);
		p.closePath();
		p.moveTo(20.0, 14.0);
		p.curveTo(16.69, 14.0, 14.0, 16.69, 14.0, 20.0);
		p.curveTo(14.0, 23.31, 16.69, 26.0, 20.0, 26.0);
		p.curveTo(23.31, 26.0, 26.0, 23.31, 26.0, 20.0);
		p.curveTo(26.0, 16.69, 23.31, 14.0, 20.0, 14.0);
		p.closePath();

		// Set after the gear fill, so only the ring takes this color.
		g2d.setPaint(isenabled ? color : disabledIconColor);
		g2d.fill(p);

		// Only the transform is restored; the paint stays at the ring's value.
		g2d.setTransform(atstack.pop());
	}

}
