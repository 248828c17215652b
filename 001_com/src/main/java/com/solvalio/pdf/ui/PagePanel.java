package com.solvalio.pdf.ui;

import com.solvalio.document.PdfPage;

import java.awt.Rectangle;

/**
 * One page in the viewer's list of pages.
 */
public class PagePanel extends PageView {

	private boolean showComments = true;

	public PagePanel(PdfPage page) {
		super(page);
	}

	/**
	 * Repaints a region of the page, in this panel's pixels.
	 */
	public void repaintRegion(Rectangle r) {
		repaint(r.x, r.y, r.width, r.height);
	}

	/**
	 * Renders the page again.
	 */
	public void refresh() {
		refreshAnnotations();
	}

	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * Shows or hides the comment components placed on this page.
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setVisible(showComments);
		}
		repaint();
	}
}
