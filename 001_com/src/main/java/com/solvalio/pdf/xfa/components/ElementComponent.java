package com.solvalio.pdf.xfa.components;

import com.solvalio.pdf.xfa.text.TextElement;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Shows an element of a page's content at its place on the page view: by default its text.
 */
public class ElementComponent extends JComponent {

	protected final TextElement element;
	protected final Viewer viewer;

	/**
	 * @param location the top left corner in the page view's pixels
	 */
	public ElementComponent(TextElement element, Point2D location, Viewer viewer) {
		this.element = element;
		this.viewer = viewer;
		setLayout(new BorderLayout());
		double scale = viewer != null ? viewer.getZoom() / 100.0 : 1.0;
		int width = element.getBounds() != null ? (int) Math.ceil(element.getBounds().getWidth() * scale) : 0;
		int height = element.getBounds() != null ? (int) Math.ceil(element.getBounds().getHeight() * scale) : 0;
		setBounds((int) Math.round(location.getX()), (int) Math.round(location.getY()), width, height);
		if (element.getText() != null) {
			setToolTipText(element.getText());
		}
	}

	public TextElement getElement() {
		return element;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (getComponentCount() == 0 && element.getText() != null) {
			g.setColor(getForeground());
			g.drawString(element.getText(), 0, g.getFontMetrics().getAscent());
		}
	}
}
