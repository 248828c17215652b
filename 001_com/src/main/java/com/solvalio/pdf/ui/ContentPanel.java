package com.solvalio.pdf.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * The content pane of a viewer's root pane: the panel the pages are laid out on, shown through
 * the viewport of the viewer's scroll pane.
 */
public class ContentPanel extends JPanel {

	private JViewport viewport;

	public ContentPanel(LayoutManager layout) {
		super(layout);
		setFocusable(true);
	}

	public JViewport getViewport() {
		return viewport;
	}

	/**
	 * The viewport the panel is shown through.
	 */
	public void setViewport(JViewport viewport) {
		this.viewport = viewport;
	}

	/**
	 * Lays the pages out again now, after their number or sizes changed.
	 */
	public void layoutContent() {
		revalidate();
		if (viewport != null) {
			viewport.validate();
		} else {
			validate();
		}
		repaint();
	}
}
