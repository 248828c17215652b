/*
 * Builds the popup of a menu button in a fixed order: the view submenu, a separator, the PDF and
 * CSV comment exports, the highlighted text export and print, another separator, and the options
 * item. Each item is created lazily by its getter and then kept, so the constructor's calls and
 * any later caller get the same instance. No listener is added here; the items carry only their
 * labels.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.viewer.toolbar.menu.MenuButton;
import com.solvalio.viewer.toolbar.menu.MenuButtonKind;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The options button of the comments pane: a view menu, the exports of the comments (PDF, CSV,
 * highlighted text), printing them as text, and the settings item.
 */
public class CommentOptionsButton extends MenuButton {

	private JMenu viewMenu;
	private JMenuItem exportPdfItem;
	private JMenuItem exportCsvItem;
	private JMenuItem exportHighlightsItem;
	private JMenuItem printTextItem;
	private JMenuItem settingsItem;

	/**
	 * The getters fill the fields here, so the popup is built once, in this order, when the button
	 * is made.
	 */
	public CommentOptionsButton(MenuButtonKind kind, boolean arrow) {
		super(kind, arrow);
		getPopupMenu().add(getViewMenu());
		getPopupMenu().addSeparator();
		getPopupMenu().add(getExportPdfItem());
		getPopupMenu().add(getExportCsvItem());
		getPopupMenu().add(getExportHighlightsItem());
		getPopupMenu().add(getPrintTextItem());
		getPopupMenu().addSeparator();
		getPopupMenu().add(getSettingsItem());
	}

	public JMenu getViewMenu() {
		// The submenu starts empty: none of the shown code adds entries to it.
		if (viewMenu == null) {
			viewMenu = new JMenu(Localizer.AnnotationStrings.getString("View")); //$NON-NLS-1$
		}
		return viewMenu;
	}

	public JMenuItem getExportPdfItem() {
		if (exportPdfItem == null) {
			exportPdfItem = new JMenuItem(Localizer.AnnotationStrings.getString("ExportComments") + " (PDF)..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportPdfItem;
	}

	public JMenuItem getExportCsvItem() {
		if (exportCsvItem == null) {
			exportCsvItem = new JMenuItem(Localizer.AnnotationStrings.getString("ExportComments") + " (CSV)..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportCsvItem;
	}

	public JMenuItem getExportHighlightsItem() {
		if (exportHighlightsItem == null) {
			// The label joins two looked-up strings with a space, unlike the other items, whose
			// text adds a fixed suffix to one string.
			exportHighlightsItem = new JMenuItem(Localizer.AnnotationStrings.getString("Export") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ Localizer.AnnotationStrings.getString("HighlightedText") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportHighlightsItem;
	}

	public JMenuItem getPrintTextItem() {
		if (printTextItem == null) {
			printTextItem = new JMenuItem(Localizer.AnnotationStrings.getString("Print") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return printTextItem;
	}

	public JMenuItem getSettingsItem() {
		if (settingsItem == null) {
			settingsItem = new JMenuItem(Localizer.AnnotationStrings.getString("Options") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return settingsItem;
	}
}
