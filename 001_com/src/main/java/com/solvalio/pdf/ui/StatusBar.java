package com.solvalio.pdf.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bar under a viewer's pages: the page shown, of how many, and the zoom.
 */
public class StatusBar extends JPanel {

	private final JLabel pageLabel = new JLabel(" ");

	public StatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(pageLabel, BorderLayout.WEST);
	}

	/**
	 * Shows the page number (1-based), the page count and the zoom in percent; no pages clear it.
	 */
	public void update(int pageNumber, int pageCount, double zoom) {
		pageLabel.setText(pageCount > 0 ? "Page " + pageNumber + " of " + pageCount + "   " + Math.round(zoom) + "%" : " ");
	}

	public JLabel getPageLabel() {
		return pageLabel;
	}
}
