package com.solvalio.viewer.panels.bars;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A pane of the viewer's side panel that tells about the open document, with a row of buttons
 * that subclasses fill. It follows the document's changes; with no document open the side panel
 * has nothing to show and is hidden.
 */
public class DocumentMessageBar extends BasePanel implements IDocumentListener {

	/**
	 * The buttons of the bar, at its bottom.
	 */
	protected final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public DocumentMessageBar(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		revalidate();
		repaint();
	}

	/**
	 * The side panel is hidden while the viewer shows no document.
	 */
	protected boolean shouldHideSidePanel() {
		return viewer.getDocument() == null;
	}
}
