package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.xfa.text.AppearanceStream;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Hashtable;

/**
 * An icon that shows a stamp's appearance scaled into the icon's size, keeping its proportions and
 * centred, with an overlay a subclass may paint on top. Without a stamp, the page from createPage
 * is shown.
 */
public abstract class PageThumbnailItem implements ResizableIcon {

	/**
	 * The values the stamp's text was rendered with (date, author ...); may be null.
	 */
	protected Hashtable<String, Object> info;

	private StampAnnotation page;
	private int width = 16;
	private int height = 16;

	public PageThumbnailItem(StampAnnotation page, Hashtable<String, Object> info) {
		this.page = page;
		this.info = info;
	}

	/**
	 * Renders the stamp shown when none was given; may return null.
	 */
	protected abstract AppearanceStream createPage() throws PDFException, IOException;

	/**
	 * Paints on top of the stamp, with the origin at the icon's top left corner.
	 */
	protected void paintOverlay(Graphics2D g2) {
	}

	@Override
	public void setDimension(Dimension newDimension) {
		width = newDimension.width;
		height = newDimension.height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.translate(x, y);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (page == null) {
				try {
					page = createPage();
				} catch (Exception e) {
					page = null;
				}
			}
			if (page != null) {
				Rectangle2D bounds = page.getBounds();
				if (bounds != null && bounds.getWidth() > 0 && bounds.getHeight() > 0) {
					Graphics2D pg = (Graphics2D) g2.create();
					double scale = Math.min(width / bounds.getWidth(), height / bounds.getHeight());
					pg.translate((width - bounds.getWidth() * scale) / 2, (height - bounds.getHeight() * scale) / 2);
					pg.scale(scale, scale);
					pg.clipRect(0, 0, (int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
					page.drawAppearance(pg);
					pg.dispose();
				}
			}
			paintOverlay(g2);
		} finally {
			g2.dispose();
		}
	}
}
