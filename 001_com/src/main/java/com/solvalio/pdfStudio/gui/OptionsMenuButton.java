package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The options button of the preflight results: a menu to print the report or the tree and to
 * export the report (PDF), the tree (XML) or a summary (text). The print and export buttons of
 * the dialog show the same items.
 */
public class OptionsMenuButton extends ToolbarButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu popupMenu;
	private JMenuItem printReportItem;
	private JMenuItem printTreeItem;
	private JMenuItem exportReportItem;
	private JMenuItem exportTreeItem;
	private JMenuItem exportSummaryItem;

	/**
	 * @param showMenu true to open the menu when the button is pressed
	 */
	public OptionsMenuButton(Dimension size, boolean showMenu) {
		super(size);
		if (showMenu) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					getPopupMenu().show(OptionsMenuButton.this, 0, getHeight());
				}
			});
		}
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getPrintReportItem());
			popupMenu.add(getPrintTreeItem());
			popupMenu.addSeparator();
			popupMenu.add(getExportReportItem());
			popupMenu.add(getExportTreeItem());
			popupMenu.add(getExportSummaryItem());
		}
		return popupMenu;
	}

	/**
	 * Prints the results as text lines.
	 */
	public JMenuItem getPrintReportItem() {
		if (printReportItem == null) {
			printReportItem = new JMenuItem(LabelBundle.lookup.getString("Report")); //$NON-NLS-1$
		}
		return printReportItem;
	}

	/**
	 * Prints the tree as it is shown.
	 */
	public JMenuItem getPrintTreeItem() {
		if (printTreeItem == null) {
			printTreeItem = new JMenuItem(Localizer.bundle.getString("Print")); //$NON-NLS-1$
		}
		return printTreeItem;
	}

	public JMenuItem getExportReportItem() {
		if (exportReportItem == null) {
			exportReportItem = new JMenuItem(LabelBundle.lookup.getString("Report") + " (PDF)..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportReportItem;
	}

	public JMenuItem getExportTreeItem() {
		if (exportTreeItem == null) {
			exportTreeItem = new JMenuItem(LabelBundle.lookup.getString("Tree") + " (XML)..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportTreeItem;
	}

	public JMenuItem getExportSummaryItem() {
		if (exportSummaryItem == null) {
			exportSummaryItem = new JMenuItem(LabelBundle.lookup.getString("Report") + " (TXT)..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportSummaryItem;
	}

	/**
	 * The print item of the tree, as getPrintTreeItem.
	 */
	public JMenuItem getPrintItem() {
		return getPrintTreeItem();
	}

	/**
	 * The print item of the report as text, as getPrintReportItem.
	 */
	public JMenuItem getPrintTextItem() {
		return getPrintReportItem();
	}

	/**
	 * The PDF export of the report, as getExportReportItem.
	 */
	public JMenuItem getExportPdfItem() {
		return getExportReportItem();
	}

	/**
	 * The XML export of the tree, as getExportTreeItem.
	 */
	public JMenuItem getExportXmlItem() {
		return getExportTreeItem();
	}

	/**
	 * The text export of the results, as getExportSummaryItem.
	 */
	public JMenuItem getExportTextItem() {
		return getExportSummaryItem();
	}
}
