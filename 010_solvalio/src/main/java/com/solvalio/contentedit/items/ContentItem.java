package com.solvalio.contentedit.items;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdfProcess.content.objects.PageObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A selected object of a page's content, shown as a frame over it on the page's view.
 */
public class ContentItem extends JComponent {

	private static final long serialVersionUID = 1L;

	protected static final Color frameColor = new Color(116, 165, 215);

	protected final PageObject object;

	/**
	 * Puts the item on the page view over the object.
	 */
	public ContentItem(PageObject object, PageViewComponent pageView) {
		this.object = object;
		pageView.add(this);
		updateBounds();
	}

	public PageObject getContentObject() {
		return object;
	}

	public OcrDocument getPage() {
		return object.getPage();
	}

	/**
	 * Places the item over the object as the page's content now draws it.
	 */
	public void updateBounds() {
		PageViewComponent pv = (PageViewComponent) getParent();
		Rectangle r = pv.getPageTransform().createTransformedShape(object.getBounds()).getBounds();
		setBounds(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		pv.repaint();
	}

	/**
	 * Takes the item off its page view.
	 */
	public void remove() {
		JComponent pv = (JComponent) getParent();
		if (pv != null) {
			pv.remove(this);
			pv.repaint();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(frameColor);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
