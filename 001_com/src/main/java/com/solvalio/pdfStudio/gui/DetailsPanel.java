/*
 * Extends the document message bar with a localized Details button. Clicking it adds one to
 * UsageStats.detailsClicks and opens an ActionDialog on its details tab, built from the viewer's
 * main window and document. On each document change the inherited handling runs first, then the
 * side panel is hidden, but only if it is showing and shouldHideSidePanel returns true. The pane
 * state is only stored and returned here.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.NotesPane;
import com.solvalio.notes.NotesViewer;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.panels.bars.DocumentMessageBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DetailsPanel extends DocumentMessageBar {
	
	private JButton detailsButton;
	private int paneState;
	
	public DetailsPanel(Viewer viewer, SidePanel cancelListener, JPanel iconsPanel) {
		super(viewer, cancelListener, iconsPanel);
		
		buttonPanel.add(buildDetailsButton());
	}
	
	private JButton buildDetailsButton() {
		// The button is built once, so later calls return the same button and the listener is
		// attached a single time.
		if (detailsButton == null) {
			detailsButton = new JButton(Localizer.AnnotationStrings.getString("Details"));
			detailsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					UsageStats.detailsClicks++;
					
					// Both casts fail with ClassCastException on click unless the viewer is a
					// document pane of a main window, and its document a PdfDocumentReader.
					ActionDialog actionDialog = new ActionDialog((DocumentActions) ((NotesPane) viewer).getMainWindow().findWindowFor((NotesViewer) viewer), (PdfDocumentReader) viewer.getDocument());
					actionDialog.showTab(ActionDialog.DETAILS_TAB);
				}
			});
		}
		
		return detailsButton;
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		super.documentChanged(event);
		
		if (viewer.getSidePanel().getComponent().isVisible()) {
			if (shouldHideSidePanel()) {
				viewer.getSidePanel().setPanelVisible(false);
			}
		}
	}

	/**
	 * The value is only stored; nothing in this class reads it.
	 */
	public void setPaneState(int state) {
		paneState = state;
	}

	public int getPaneState() {
		return paneState;
	}

}
