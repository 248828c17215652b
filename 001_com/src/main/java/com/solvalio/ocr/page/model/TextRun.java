package com.solvalio.ocr.page.model;

import com.solvalio.document.PageItems;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * The text a text operator of a page shows, with the area stamped over it. Its selections are
 * made in PDF user space, so its text and page transforms are both the identity.
 */
public class TextRun {

	private final PageItems.Text text;
	private Rectangle2D stampBounds;

	public TextRun(PageItems.Text text) {
		this.text = text;
	}

	public String getText() {
		return text.getText();
	}

	public Color getColor() {
		return text.getColor();
	}

	/**
	 * @return the transform from the space of the run's selections to PDF user space.
	 */
	public AffineTransform getTextTransform() {
		return new AffineTransform();
	}

	/**
	 * @return the transform from PDF user space to the space of the page's content.
	 */
	public AffineTransform getPageTransform() {
		return new AffineTransform();
	}

	/**
	 * Notes the area a stamp covers on this run.
	 */
	public void setStampBounds(Rectangle2D stampBounds) {
		this.stampBounds = stampBounds;
	}

	public Rectangle2D getStampBounds() {
		return stampBounds;
	}

	PageItems.Text getItem() {
		return text;
	}
}
