package com.solvalio.pdf.view;

import com.solvalio.page.view.NotesPageView;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;

/**
 * The view of a page of the editor bean: it holds the content items of the selection over the
 * page.
 */
public class PageViewComponent extends NotesPageView {

	public PageViewComponent(IPDFPage page, Viewer viewer, RenderingHints viewContext, MouseListener pageOptions) {
		super(page, viewer, viewContext, pageOptions);
	}

	/**
	 * The page's display space (unscaled points from the top left of the crop box, y down) to this
	 * component's pixels.
	 */
	public AffineTransform getDisplayTransform() {
		AffineTransform t = getPageTransform();
		t.translate(getPage().getDisplayX(), getPage().getMediaBox().getHeight() + getPage().getMediaBox().getY() - getPage().getDisplayY());
		t.scale(1, -1);
		return t;
	}
}
