/*
 * Keeps an overlay pane sized to the window's layered pane plus the height of a page navigation
 * bar. A viewer listener re-sets the overlay's bottom border to that height and recomputes the
 * bounds after each viewer update. The bar comes from the host's document, chosen by the
 * document's type. dispose removes the listener.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.StudioDocument;
import com.solvalio.viewer.StatusBarViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.events.ViewerListener;
import com.solvalio.viewer.events.adapters.ViewerAdapter;
import com.solvalio.viewer.panes.shared.OverlayPane;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class HeaderOverlayPanel extends OverlayPane {
	private final ViewerHost header;
	private final ViewerListener layoutListener;

	public HeaderOverlayPanel(ViewerHost host, Viewer viewer) throws PDFException {
		super(viewer);
		this.header = host;
		
		// Re-apply the header inset whenever the viewer reports a change
		layoutListener = new ViewerAdapter() {
			
			@Override
			public void viewerUpdated(Viewer v) {
				// Deferred to the event queue, so the navigation bar's height is read after the
				// pending layout has run.
				SwingUtilities.invokeLater(() -> { 
					HeaderOverlayPanel.this.overlay.setBorder(BorderFactory.createEmptyBorder(0, 0, computeHeaderHeight(host), 0));
					HeaderOverlayPanel.this.updateBounds();
				});
			}
		};
		viewer.addViewerListener(layoutListener);
	}
	
	@Override
	protected void updateBounds() {
		if (header != null) {
			Rectangle bounds = ComponentUtils.getRootPaneOf(viewer).getLayeredPane().getBounds();
			// Makes the overlay taller than the layered pane by the header height; the matching
			// bottom border keeps content out of that extra strip.
			overlay.setBounds(0, 0, bounds.width, bounds.height + computeHeaderHeight(header));
			overlay.repaint();
		}
	}
	
	private static int computeHeaderHeight(ViewerHost host) {
		// A StudioDocument supplies its page navigation bar; any other document is cast to
		// StatusBarViewer.
		PageNavigationBar pageNav = host.getDocument() instanceof StudioDocument ? ((StudioDocument) host.getDocument()).getPageNavigationBar() : ((StatusBarViewer) host.getDocument()).getNavigationBar();
		Insets insets = pageNav.getInsets();
		// Inner height of the bar: for example, a height of 40 with top and bottom insets of 5
		// gives 30.
		return pageNav.getHeight() - insets.top - insets.bottom;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Removing the listener stops the viewer from calling back into a disposed overlay.
		viewer.removeViewerListener(layoutListener);
	}

}
