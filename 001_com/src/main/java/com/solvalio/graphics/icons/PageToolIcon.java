package com.solvalio.graphics.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * A page with a mark for what a page tool does to it: header and footer bars, a plus for
 * inserting, a grid for templates, corner arrows for resizing or a diagonal band for a
 * watermark. Without a kind, two stacked pages stand for pages in general.
 */
public class PageToolIcon extends BaseIcon {

	public static final int HEADER_FOOTER = 10;
	public static final int INSERT = 11;
	public static final int TEMPLATES = 14;
	public static final int RESIZE = 15;
	public static final int WATERMARK = 17;

	/** -1 draws the plain pages. */
	private final int kind;

	public PageToolIcon(int iSize) {
		this(iSize, -1);
	}

	public PageToolIcon(int iSize, int kind) {
		size = iSize;
		this.kind = kind;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		AffineTransform saved = g2d.getTransform();
		// The glyph is laid out on a 40-unit grid: 40 x 25.6 = 1024.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		if (kind < 0) {
			// a second page behind the first
			Path2D back = new Path2D.Double();
			back.moveTo(13, 4);
			back.lineTo(33, 4);
			back.lineTo(33, 30);
			g2d.draw(back);
			g2d.draw(page(7, 9, 20, 27));
			g2d.setTransform(saved);
			return;
		}
		g2d.draw(page(8, 3, 24, 34));
		Path2D mark = new Path2D.Double();
		switch (kind) {
		case HEADER_FOOTER:
			mark.moveTo(13, 9);
			mark.lineTo(27, 9);
			mark.moveTo(13, 31);
			mark.lineTo(27, 31);
			break;
		case INSERT:
			mark.moveTo(20, 13);
			mark.lineTo(20, 27);
			mark.moveTo(13, 20);
			mark.lineTo(27, 20);
			break;
		case TEMPLATES:
			mark.moveTo(13, 10);
			mark.lineTo(27, 10);
			mark.lineTo(27, 30);
			mark.lineTo(13, 30);
			mark.closePath();
			mark.moveTo(13, 18);
			mark.lineTo(27, 18);
			mark.moveTo(20, 18);
			mark.lineTo(20, 30);
			break;
		case RESIZE:
			mark.moveTo(14, 26);
			mark.lineTo(26, 14);
			mark.moveTo(20, 14);
			mark.lineTo(26, 14);
			mark.lineTo(26, 20);
			mark.moveTo(14, 20);
			mark.lineTo(14, 26);
			mark.lineTo(20, 26);
			break;
		case WATERMARK:
			g2d.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			mark.append(new Line2D.Double(13, 28, 27, 12), false);
			break;
		default:
			break;
		}
		g2d.draw(mark);
		g2d.setTransform(saved);
	}

	/** A page outline with its upper right corner folded. */
	private static Path2D page(double x, double y, double w, double h) {
		double fold = w / 4;
		Path2D p = new Path2D.Double();
		p.moveTo(x, y);
		p.lineTo(x + w - fold, y);
		p.lineTo(x + w, y + fold);
		p.lineTo(x + w, y + h);
		p.lineTo(x, y + h);
		p.closePath();
		return p;
	}
}
