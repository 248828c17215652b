/*
 * Paints a framed picture glyph: a rounded frame holding a small ring and a sloped band, in one of
 * two variants fixed at construction. The stamp variant paints the ring and band in color. The
 * other variant may add a plus sign over the top right corner, with a halo around it. paintGlyph
 * scales the caller's transform by 25.6, fills the frame, the ring, then the optional band and
 * plus in that order, and restores the transform. getCacheKey adds the flags to the inherited key.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class StampIcon extends BaseIcon {
	
	/**
	 * Only the two-argument constructor sets plusEnabled, and only the one-argument constructor
	 * sets stampEnabled, so the two flags are never both true.
	 */
	private boolean plusEnabled = false;
	private boolean stampEnabled = false;
	
	public StampIcon(int size) {
		this.size = size;
		stampEnabled = true;
	}

	public StampIcon(int size, boolean plusIcon) {
		this.size = size;
		plusEnabled = plusIcon;
	}

	@Override
	public String getCacheKey() {
		// This appends a suffix for each flag so the variants get distinct keys. StampIcon(size)
		// gives the base key plus "Stamp", StampIcon(size, true) gives the base key plus "Plus",
		// and StampIcon(size, false) gives the bare base key.
		return super.getCacheKey() + (plusEnabled ? "Plus" : "") + (stampEnabled ? "Stamp" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> ast = new LinkedList<AffineTransform>();
		ast.push(g2d.getTransform());

		g2d.transform(new AffineTransform(2.56e+01f, 0, 0, 2.56e+01f, 0, 0));

		// Group root
		{

			// Path
			{
				// The outer subpath runs opposite to the two inner ones, which sit above and below
				// the slope. Under non-zero winding both inner areas are holes, so the fill is the
				// frame plus the sloped band between them.
				GeneralPath p0 = new GeneralPath();
				p0.moveTo(33.06, 38.05);
				p0.lineTo(4.95, 38.05);
				p0.curveTo(
						3.2999997,
						38.05,
						1.9499998,
						36.7,
						1.9499998,
						35.05);
				p0.lineTo(1.9499998, 6.94);
				p0.curveTo(
						1.9499998,
						5.29,
						3.2999997,
						3.94,
						4.95,
						3.94);
				p0.lineTo(33.06, 3.94);
				p0.curveTo(
						33.06,
						3.94,
						36.06,
						5.29,
						36.06,
						6.94);
				p0.lineTo(
						36.06,
						35.06);
				p0.curveTo(
						36.06,
						36.71,
						34.710003,
						38.059998,
						33.06,
						38.059998);
				p0.closePath();
				p0.moveTo(33.06, 5.94);
				p0.lineTo(4.95, 5.94);
				p0.curveTo(
						(4.3999996),
						(5.94),
						(3.9499998),
						(6.39),
						(3.9499998),
						(6.94));
				p0.lineTo(
						(3.9499998),
						(35.05));
				p0.curveTo(
						(3.9499998),
						(35.6),
						(4.3999996),
						(36.05),
						(4.95),
						(36.05));
				p0.lineTo(
						(8.5),
						(36.05));
				p0.lineTo(21.89, 20.88);
				p0.curveTo(
						(22.43),
						(20.269999),
						(23.17),
						(19.91),
						(23.99),
						(19.869999));
				p0.curveTo(
						(24.81),
						(19.829998),
						(25.58),
						(20.109999),
						(26.18),
						(20.669998));
				p0.lineTo(
						(34.06),
						(27.969997));
				p0.lineTo(34.06, 6.94);
				p0.curveTo(34.06, 6.94, 33.61, 5.94, 33.06, 5.94);
				p0.closePath();
				p0.moveTo(11.17, 36.05);
				p0.lineTo(
						(33.059998),
						(36.05));
				p0.curveTo(
						(33.609997),
						(36.05),
						(34.059998),
						(35.6),
						(34.059998),
						(35.05));
				p0.lineTo(
						(34.059998),
						(30.689999));
				p0.lineTo(
						(24.819998),
						(22.119999));
				p0.curveTo(
						(24.619997),
						(21.929998),
						(24.349998),
						(21.839998),
						(24.089998),
						(21.849998));
				p0.curveTo(
						(23.819998),
						(21.859999),
						(23.569998),
						(21.979998),
						(23.389997),
						(22.189999));
				p0.closePath();
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(p0);
			}

			// Circle
			{
				// This ring has outer radius 4.5 and inner radius 2.5 around (11.5, 13.5), and is
				// hollow by the same opposite-direction rule.
				GeneralPath p0 = new GeneralPath();

				p0.moveTo((11.5), (18.0));
				p0.curveTo((9.02), (18.0), (7.0), (15.98), (7.0), (13.5));
				p0.curveTo((7.0), (11.02), (9.02), (9.0), (11.5), (9.0));
				p0.curveTo((13.98), (9.0), (16.0), (11.02), (16.0), (13.5));
				p0.curveTo((16.0), (15.98), (13.98), (18.0), (11.5), (18.0));
				p0.closePath();
				p0.moveTo((11.5), (11.0));
				p0.curveTo((10.12), (11.0), (9.0), (12.12), (9.0), (13.5));
				p0.curveTo((9.0), (14.88), (10.12), (16.0), (11.5), (16.0));
				p0.curveTo((12.88), (16.0), (14.0), (14.88), (14.0), (13.5));
				p0.curveTo((14.0), (12.12), (12.88), (11.0), (11.5), (11.0));
				p0.closePath();
				// With stampEnabled the ring takes color; otherwise it matches the frame's
				// baseIconColor.
				g2d.setPaint(enabled ? (stampEnabled ? color : baseIconColor) : disabledIconColor);
				g2d.fill(p0);
			}
			
			// The sharp corner of stamp icon.
			if (stampEnabled) {
				// This retraces the sloped band exactly, so filling it in color paints over the
				// part the frame path had filled in baseIconColor.
				GeneralPath p0 = new GeneralPath();
				p0.moveTo(
						(34.06),
						(30.689999));
				p0.lineTo(
						(24.819998),
						(22.119999));
				p0.curveTo(
						(24.619997),
						(21.929998),
						(24.349998),
						(21.839998),
						(24.089998),
						(21.849998));
				p0.curveTo(
						(23.819998),
						(21.859999),
						(23.569998),
						(21.979998),
						(23.389997),
						(22.189999));
				p0.lineTo(11.169997,
						36.05);
				p0.lineTo(8.5, 36.05);
				p0.lineTo(21.89, 20.88);
				p0.curveTo(
						(22.43),
						(20.269999),
						(23.17),
						(19.91),
						(23.99),
						(19.869999));
				p0.curveTo(
						(24.81),
						(19.829998),
						(25.58),
						(20.109999),
						(26.18),
						(20.669998));
				p0.lineTo(
						(34.06),
						(27.969997));
				p0.closePath();
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(p0);
			}
			
			if (plusEnabled) {
				// Plus icon inside
				GeneralPath p0 = new GeneralPath();

				// The plus is centred at (30, 10), with arms 2 units thick spanning 22 to 38 and 2
				// to 18, so it reaches past the frame's top right corner.
				p0.moveTo((30.0), (18.0));
				p0.curveTo((29.45), (18.0), (29.0), (17.55), (29.0), (17.0));
				p0.lineTo((29.0), (11.0));
				p0.lineTo((23.0), (11.0));
				p0.curveTo((22.45), (11.0), (22.0), (10.55), (22.0), (10.0));
				p0.curveTo((22.0), (9.45), (22.45), (9.0), (23.0), (9.0));
				p0.lineTo((29.0), (9.0));
				p0.lineTo((29.0), (3.0));
				p0.curveTo((29.0), (2.45), (29.45), (2.0), (30.0), (2.0));
				p0.curveTo((30.55), (2.0), (31.0), (2.45), (31.0), (3.0));
				p0.lineTo((31.0), (9.0));
				p0.lineTo((37.0), (9.0));
				p0.curveTo((37.55), (9.0), (38.0), (9.45), (38.0), (10.0));
				p0.curveTo((38.0), (10.55), (37.55), (11.0), (37.0), (11.0));
				p0.lineTo((31.0), (11.0));
				p0.lineTo((31.0), (17.0));
				p0.curveTo((31.0), (17.55), (30.55), (18.0), (30.0), (18.0));
				p0.closePath();
				
				// Outline the plus sign in the background color, or in white on a black background.
				
				if (ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK)) {
					g2d.setPaint(Color.WHITE);
				} else {
					g2d.setPaint(g2d.getBackground());
				}
				
				// The 10-unit stroke is centred on the outline, so it extends 5 units outside the
				// plus, which is 128 units after the 25.6 scale. Drawing it before the fill lets
				// the fill cover the inner half, leaving a halo that separates the plus from the
				// frame.
				g2d.setStroke(new BasicStroke(10));
				g2d.draw(p0);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(p0);
			}
		}

		g2d.setTransform(ast.pop());
	}
}
