/*
 * Paints a border as a rounded outline inset by the stroke width, filling everything between the
 * component's rectangle and that outline in a solid color so the corners outside the curve are
 * covered. The arc value serves as both the corner diameter and the inset on each side.
 */
package com.solvalio.pdfStudio.tutorial;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

public class RoundedBorder implements Border {
	private final Color fillColor;
	private final Color borderColor;
	private final int arc;
	private final float strokeWidth;
	private final BasicStroke stroke;

	public RoundedBorder(Color fillColor, Color borderColor, int diameter, float strokeWidth) {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.arc = diameter;
		this.strokeWidth = strokeWidth;
		this.stroke = new BasicStroke(strokeWidth);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Works on a copy so antialiasing, color and stroke don't leak into the caller's Graphics;
		// the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Inset by strokeWidth on each side: at width 100 and stroke 2 the outline spans x+2 to
		// x+98.
		RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(
				x + strokeWidth, y + strokeWidth,
				width - (2 * strokeWidth),
				height - (2 * strokeWidth),
				arc, arc
		);

		Rectangle2D.Double bgRect = new Rectangle2D.Double(x, y, width, height);
		Area area = new Area(bgRect);
		area.subtract(new Area(roundRect));

		g2.setColor(fillColor);
		g2.fill(area);

		g2.setStroke(stroke);
		g2.setColor(borderColor);
		g2.draw(roundRect);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// Insets equal the arc on every side.
		return new Insets(arc, arc, arc, arc);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
