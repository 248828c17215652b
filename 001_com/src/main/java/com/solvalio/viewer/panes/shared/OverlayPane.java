package com.solvalio.viewer.panes.shared;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.sidebar.panels.EmbeddedFilesPanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * The files of a viewer's portfolio (its document's embedded files, as an EmbeddedFilesPanel
 * lists them) laid over the viewer: the overlay panel sits on the palette layer of the viewer's
 * own root pane, over its pages, and covers it; it follows the layered pane's size until it is
 * disposed. A file is opened and saved by the viewer's attachment actions.
 */
public class OverlayPane extends EmbeddedFilesPanel {

	protected final Viewer viewer;
	protected final JPanel overlay;
	private final ComponentListener resizeListener;

	public OverlayPane(Viewer viewer) throws PDFException {
		super(new PdfViewer(viewer.getDocument(), viewer));
		this.viewer = viewer;
		overlay = tablePanel;
		resizeListener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateBounds();
			}
		};
	}

	/**
	 * Lays the overlay over the viewer and shows it.
	 */
	public void display() {
		JRootPane root = ComponentUtils.getRootPaneOf(viewer);
		if (root == null) {
			return;
		}
		JLayeredPane layers = root.getLayeredPane();
		if (overlay.getParent() != layers) {
			layers.add(overlay, JLayeredPane.PALETTE_LAYER);
			layers.addComponentListener(resizeListener);
		}
		overlay.setVisible(true);
		updateBounds();
	}

	/**
	 * Sizes the overlay to the layered pane.
	 */
	@Override
	protected void updateBounds() {
		JRootPane root = ComponentUtils.getRootPaneOf(viewer);
		if (root != null) {
			Rectangle bounds = root.getLayeredPane().getBounds();
			overlay.setBounds(0, 0, bounds.width, bounds.height);
			overlay.revalidate();
			overlay.repaint();
		}
	}

	/**
	 * Takes the overlay off the viewer.
	 */
	public void dispose() {
		if (overlay.getParent() != null) {
			overlay.getParent().removeComponentListener(resizeListener);
			JLayeredPane layers = (JLayeredPane) overlay.getParent();
			layers.remove(overlay);
			layers.repaint();
		}
	}
}
