/*
 * Paints a cloud outline as a single GeneralPath of two closed subpaths: an outer contour and an
 * inner one about 2 units inside it. For example, the bottom edge runs at y 32.6 outside and 30.6
 * inside. The path is filled once with the color field when selected and with disabledIconColor
 * otherwise. A second constructor lets the caller choose that colour. Drawing happens on a grid of
 * roughly 40 units scaled by 25.6, and the caller's transform is put back afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloudIcon extends BaseIcon {

	/**
	 * Leaves color untouched, so the selected fill uses whatever that inherited field holds.
	 */
	public CloudIcon(int a_size) {
		size = a_size;
	}
	
	/**
	 * The given colour is used only in the selected state; unselected painting still uses
	 * disabledIconColor.
	 */
	public CloudIcon(int a_size, Color a_color) {
		size = a_size;
		this.color = a_color;
	}	
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean a_bIsSelected) {
		// Saves the caller's transform for the pop that ends the method.
		LinkedList<AffineTransform> transformStates = new LinkedList<AffineTransform>();
		transformStates.push(g.getTransform());

		// Scale of 25.6 in both axes: the widest point of the cloud, x 39.35, maps to about
		// 1007.4.
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		
		// The outer contour starts at the right-hand lobe, runs over the large top arc whose
		// highest point is y 7.4, down through the small left lobe and back along the flat base at
		// y 32.6.
		GeneralPath fillShape = new GeneralPath();
		fillShape.moveTo(34.040000, 18.620000);
		fillShape.lineTo(34.040000, 18.380001);
		fillShape.curveTo(34.040000, 16.680000, 33.650000, 15.070002, 32.97, 13.630001);
		fillShape.curveTo(32.620003, 12.920001, 32.2, 12.250001, 31.720001, 11.630001);
		fillShape.curveTo(29.710001, 9.050001, 26.570002, 7.400001, 23.050001, 7.400001);
		fillShape.curveTo(19.53, 7.400001, 16.400002, 9.050001, 14.390001, 11.630001);
		fillShape.curveTo(13.910002, 12.250001, 13.490002, 12.920001, 13.140001, 13.630001);
		fillShape.curveTo(13.040001, 13.860001, 12.9400015, 14.080001, 12.850001, 14.310001);
		fillShape.curveTo(12.600001, 14.270001, 12.340001, 14.250001, 12.070002, 14.250001);
		fillShape.curveTo(9.510002, 14.250001, 7.3400016, 15.910001, 6.580002, 18.210001);
		fillShape.curveTo(3.2000017, 18.820002, 0.6400018, 21.780000, 0.6400018, 25.340000);
		fillShape.curveTo(0.6400018, 27.410000, 1.5100018, 29.280000, 2.9100018, 30.600000);
		fillShape.curveTo(4.2000017, 31.840000, 5.960002, 32.600000, 7.9000015, 32.600000);
		fillShape.lineTo(32.250000, 32.600000);
		fillShape.curveTo(34.170000, 32.600000, 35.910000, 31.839998, 37.180000, 30.599998);
		fillShape.curveTo(38.520000, 29.309998, 39.350000, 27.499998, 39.350000, 25.489998);
		fillShape.curveTo(39.350000, 22.189999, 37.090000, 19.409998, 34.039997, 18.619999);
		fillShape.closePath();
		// The inner contour tracks the outer one about 2 units in; filling both subpaths in one
		// call under the default non-zero winding rule decides what is covered.
		fillShape.moveTo(32.250000, 30.600000);
		fillShape.lineTo(7.900000, 30.600000);
		fillShape.curveTo(5.000000, 30.600000, 2.6399999, 28.240000, 2.6399999, 25.340000);
		fillShape.curveTo(2.6399999, 23.010000, 4.170000, 21.020000, 6.2799997, 20.340000);
		fillShape.curveTo(6.790000, 20.170000, 7.330000, 20.080000, 7.8999996, 20.080000);
		fillShape.curveTo(8.0199995, 20.080000, 8.150000, 20.080000, 8.2699995, 20.100000);
		fillShape.lineTo(8.2699995, 20.050001);
		fillShape.curveTo(8.2699995, 19.350000, 8.459999, 18.700000, 8.789999, 18.140001);
		fillShape.curveTo(9.449999, 17.010002, 10.679999, 16.250002, 12.069999, 16.250002);
		fillShape.curveTo(12.139998, 16.250002, 12.199999, 16.250002, 12.269999, 16.260002);
		fillShape.curveTo(12.979999, 16.290003, 13.629998, 16.520002, 14.189999, 16.890001);
		fillShape.curveTo(14.3099985, 16.2, 14.499999, 15.540001, 14.769999, 14.920001);
		fillShape.curveTo(14.949999, 14.470001, 15.179998, 14.040001, 15.429998, 13.630001);
		fillShape.curveTo(15.899999, 12.880001, 16.469997, 12.210001, 17.13, 11.630001);
		fillShape.curveTo(18.71, 10.250001, 20.779999, 9.400002, 23.05, 9.400002);
		fillShape.curveTo(25.32, 9.400002, 27.39, 10.250002, 28.98, 11.630001);
		fillShape.curveTo(29.63, 12.210001, 30.21, 12.880001, 30.68, 13.630001);
		fillShape.curveTo(31.54, 15.010001, 32.04, 16.630001, 32.04, 18.380001);
		fillShape.lineTo(32.04, 18.400002);
		fillShape.curveTo(32.04, 19.100002, 31.960001, 19.770002, 31.810001, 20.420002);
		fillShape.curveTo(31.95, 20.400002, 32.100002, 20.390001, 32.25, 20.390001);
		fillShape.curveTo(32.79, 20.390001, 33.32, 20.480001, 33.81, 20.640001);
		fillShape.curveTo(35.86, 21.300001, 37.350002, 23.230001, 37.350002, 25.490002);
		fillShape.curveTo(37.350002, 28.310001, 35.06, 30.600002, 32.250004, 30.600002);
		fillShape.closePath();
		
		g.setPaint(a_bIsSelected ? color : disabledIconColor);
		g.fill(fillShape);

		g.setTransform(transformStates.pop());
	}

}
