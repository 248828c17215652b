package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.viewer.panes.shared.ButtonType;
import com.solvalio.viewer.panes.shared.MenuButton;

import javax.swing.JMenuItem;

/**
 * The options button of the bookmarks pane; its menu starts with exporting the bookmarks to a
 * PDF file and printing them.
 */
public class BookmarkOptionsButton extends MenuButton {

	private JMenuItem exportItem;
	private JMenuItem printItem;

	public BookmarkOptionsButton(ButtonType type, boolean arrow) {
		super(type, arrow);
		getPopupMenu().add(getExportItem());
		getPopupMenu().add(getPrintItem());
	}

	public JMenuItem getExportItem() {
		if (exportItem == null) {
			exportItem = new JMenuItem(PdfMessages.bundle.getString("Export") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportItem;
	}

	public JMenuItem getPrintItem() {
		if (printItem == null) {
			printItem = new JMenuItem(PdfMessages.bundle.getString("Print") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return printItem;
	}
}
