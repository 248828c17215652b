/*
 * Draws the inherited frame shape with a scalloped band along its bottom. paintGlyph saves the
 * caller's transform, scales by 25.6 and fills getFramePath() in baseIconColor when selected, or
 * in disabledIconColor otherwise. It then fills the band in the glyph colour and restores the
 * transform.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ScallopIcon extends BaseIcon {

	/**
	 * Leaves the glyph colour at whatever the base class holds; only the other constructor sets
	 * it.
	 */
	public ScallopIcon(int iSize) {
		size = iSize;
	}

	public ScallopIcon(int iSize, Color colorIcon) {
		size = iSize;
		color = colorIcon;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean selected) {
		// One-entry stack; the pop at the end must run or the caller's Graphics2D keeps the 25.6
		// scale.
		LinkedList <AffineTransform> formerTransforms = new LinkedList <AffineTransform> ();
		formerTransforms.push(g.getTransform());
		// Coordinates span about 2..40, so the band's right end at x 37.99 lands near 972.5 after
		// scaling.
		g.transform (new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		g.setPaint(selected ? baseIconColor : disabledIconColor);
		g.fill(getFramePath());

		// Wavy band 2 units thick between y 36 and 40, from x 1.99 to 37.99. The lower edge runs
		// right to left and dips to y 40 every 6 units (34.99, 28.99 … 4.99). The upper edge runs
		// back left to right between y 36 and 38, so six waves fit across the 36-unit width.
		GeneralPath gp = new GeneralPath();
		gp.moveTo(34.99, 40.0);
		gp.curveTo(33.74, 40.0, 33.11, 39.16, 32.690002, 38.6);
		gp.curveTo(32.31, 38.1, 32.2, 38.0, 31.990002, 38.0);
		gp.curveTo(31.780003, 38.0, 31.670002, 38.1, 31.29, 38.6);
		gp.curveTo(30.87, 39.16, 30.240002, 40.0, 28.990002, 40.0);
		gp.curveTo(27.740002, 40.0, 27.110003, 39.16, 26.690002, 38.6);
		gp.curveTo(26.310003, 38.1, 26.200003, 38.0, 25.990002, 38.0);
		gp.curveTo(25.78, 38.0, 25.670002, 38.1, 25.29, 38.6);
		gp.curveTo(24.87, 39.16, 24.240002, 40.0, 22.990002, 40.0);
		gp.curveTo(21.740002, 40.0, 21.110003, 39.16, 20.690002, 38.6);
		gp.curveTo(20.310003, 38.1, 20.200003, 38.0, 19.990002, 38.0);
		gp.curveTo(19.78, 38.0, 19.670002, 38.1, 19.29, 38.6);
		gp.curveTo(18.87, 39.16, 18.240002, 40.0, 16.990002, 40.0);
		gp.curveTo(15.740002, 40.0, 15.110002, 39.16, 14.6900015, 38.6);
		gp.curveTo(14.310001, 38.1, 14.200002, 38.0, 13.990002, 38.0);
		gp.curveTo(13.780002, 38.0, 13.670002, 38.1, 13.290002, 38.6);
		gp.curveTo(12.870002, 39.16, 12.240002, 40.0, 10.990002, 40.0);
		gp.curveTo(9.740002, 40.0, 9.110002, 39.16, 8.6900015, 38.6);
		gp.curveTo(8.310001, 38.1, 8.200002, 38.0, 7.9900017, 38.0);
		gp.curveTo(7.7800016, 38.0, 7.6700015, 38.1, 7.290002, 38.6);
		gp.curveTo(6.870002, 39.16, 6.2400017, 40.0, 4.9900017, 40.0);
		gp.curveTo(3.7400017, 40.0, 3.1100016, 39.16, 2.6900017, 38.6);
		gp.curveTo(2.3100019, 38.1, 2.2000017, 38.0, 1.9900017, 38.0);
		gp.lineTo(1.9900017, 36.0);
		gp.curveTo(3.2400017, 36.0, 3.8700018, 36.84, 4.290002, 37.4);
		gp.curveTo(4.670002, 37.9, 4.7800016, 38.0, 4.9900017, 38.0);
		gp.curveTo(5.2000017, 38.0, 5.310002, 37.9, 5.6900015, 37.4);
		gp.curveTo(6.1100016, 36.84, 6.7400017, 36.0, 7.9900017, 36.0);
		gp.curveTo(9.240002, 36.0, 9.870002, 36.84, 10.290002, 37.4);
		gp.curveTo(10.670002, 37.9, 10.780002, 38.0, 10.990002, 38.0);
		gp.curveTo(11.200002, 38.0, 11.310001, 37.9, 11.6900015, 37.4);
		gp.curveTo(12.110002, 36.84, 12.740002, 36.0, 13.990002, 36.0);
		gp.curveTo(15.240002, 36.0, 15.870002, 36.84, 16.29, 37.4);
		gp.curveTo(16.67, 37.9, 16.78, 38.0, 16.990002, 38.0);
		gp.curveTo(17.200003, 38.0, 17.310001, 37.9, 17.690002, 37.4);
		gp.curveTo(18.110003, 36.84, 18.740002, 36.0, 19.990002, 36.0);
		gp.curveTo(21.240002, 36.0, 21.87, 36.84, 22.29, 37.4);
		gp.curveTo(22.67, 37.9, 22.78, 38.0, 22.990002, 38.0);
		gp.curveTo(23.200003, 38.0, 23.310001, 37.9, 23.690002, 37.4);
		gp.curveTo(24.110003, 36.84, 24.740002, 36.0, 25.990002, 36.0);
		gp.curveTo(27.240002, 36.0, 27.87, 36.84, 28.29, 37.4);
		gp.curveTo(28.67, 37.9, 28.78, 38.0, 28.990002, 38.0);
		gp.curveTo(29.200003, 38.0, 29.310001, 37.9, 29.690002, 37.4);
		gp.curveTo(30.110003, 36.84, 30.740002, 36.0, 31.990002, 36.0);
		gp.curveTo(33.24, 36.0, 33.870003, 36.84, 34.29, 37.4);
		gp.curveTo(34.670002, 37.9, 34.780003, 38.0, 34.99, 38.0);
		gp.curveTo(35.2, 38.0, 35.31, 37.9, 35.690002, 37.4);
		gp.curveTo(36.11, 36.84, 36.74, 36.0, 37.99, 36.0);
		gp.lineTo(37.99, 38.0);
		gp.curveTo(37.780003, 38.0, 37.670002, 38.1, 37.29, 38.6);
		gp.curveTo(36.870003, 39.16, 36.24, 40.0, 34.99, 40.0);
		gp.closePath();

		// The band uses the inherited glyph colour rather than baseIconColor, so it stands apart
		// from the frame when selected; when unselected, both use disabledIconColor.
		g.setPaint(selected ? color : disabledIconColor);
		g.fill(gp);
		g.setTransform(formerTransforms.pop());
	}
}
