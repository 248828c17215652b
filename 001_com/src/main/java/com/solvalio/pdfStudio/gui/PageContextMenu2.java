/*
 * Extends the base context menu's popup with page operations: replace, copy and move pages; crop,
 * label and resize; print; an export submenu; and page properties. It also adds an
 * unflatten-comments item among the base items. Each item is created by its getter and cached, so
 * callers can attach listeners to the same instance that appears in the menu. createPopupMenu
 * builds on the menu returned by the superclass and adds groups split by separators. The labels
 * come from three resource bundles: LabelBundle, Localizer and Messages.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.menus.ContextMenu;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PageContextMenu2 extends ContextMenu {
	private JMenuItem replacePagesItem;
	private JMenuItem movePagesItem;
	private JMenuItem copyPagesItem;
	private JMenuItem pagePropertiesItem;
	private JMenuItem cropPagesItem;
	private JMenuItem resizePagesItem;
	private JMenuItem labelPagesItem;
	private JMenuItem printPagesItem;
	private JMenu exportMenu;
	private JMenuItem exportJpegItem;
	private JMenuItem exportPngItem;
	private JMenuItem exportTiffItem;
	private JMenuItem exportGifItem;
	private JMenuItem unflattenCommentsItem;

	public PageContextMenu2(Viewer viewer) {
		super(viewer);
	}

	@Override
	public JPopupMenu createPopupMenu() {
		// The menu is extended only while the inherited popupMenu is still null. The method
		// returns that inherited field, not the local menu.
		if (popupMenu == null) {
			JPopupMenu menu = super.createPopupMenu();

			// Inserted at position 8 among the superclass's items, not appended. The index must
			// not exceed the existing item count, or Swing's indexed add throws
			// IllegalArgumentException.
			menu.add(getUnflattenCommentsItem(), 8);
			menu.addSeparator();
			// The remaining items are appended after everything already present, in the order
			// written here.
			menu.add(getReplacePagesItem());
			menu.add(getCopyPagesItem());
			menu.add(getMovePagesItem());
			menu.addSeparator();
			menu.add(getCropPagesItem());
			menu.add(getLabelPagesItem());
			menu.add(getResizePagesItem());

			// Print and the export submenu follow the resize item without a separator. Page
			// properties closes the menu after the last separator.
			menu.add(getPrintPagesItem());
			menu.add(getExportMenu());

			menu.addSeparator();
			menu.add(getPagePropertiesItem());
		}
		return popupMenu;
	}

	public JMenuItem getReplacePagesItem() {
		if (replacePagesItem == null) {
			replacePagesItem = new JMenuItem(LabelBundle.lookup.getString("ReplacePagesFromPDF"));
		}
		return replacePagesItem;
	}

	public JMenuItem getCopyPagesItem() {
		if (copyPagesItem == null) {
			copyPagesItem = new JMenuItem(LabelBundle.lookup.getString("CopyPagesToNewPDF"));
		}
		return copyPagesItem;
	}

	public JMenuItem getMovePagesItem() {
		if (movePagesItem == null) {
			movePagesItem = new JMenuItem(LabelBundle.lookup.getString("MovePagesToNewPDF"));
		}
		return movePagesItem;
	}

	public JMenuItem getPagePropertiesItem() {
		if (pagePropertiesItem == null) {
			// This label comes from the Messages bundle, while most other items use LabelBundle.
			pagePropertiesItem = new JMenuItem(Messages.bundle.getString("PageProperties"));
		}
		return pagePropertiesItem;
	}

	public JMenuItem getCropPagesItem() {
		if (cropPagesItem == null) {
			cropPagesItem = new JMenuItem(LabelBundle.lookup.getString("CropPages"));
		}
		return cropPagesItem;
	}

	public JMenuItem getResizePagesItem() {
		if (resizePagesItem == null) {
			resizePagesItem = new JMenuItem(LabelBundle.lookup.getString("ResizePages"));
		}
		return resizePagesItem;
	}

	public JMenuItem getLabelPagesItem() {
		if (labelPagesItem == null) {
			labelPagesItem = new JMenuItem(LabelBundle.lookup.getString("LabelPages"));
		}
		return labelPagesItem;
	}

	public JMenuItem getPrintPagesItem() {
		if (printPagesItem == null) {
			// This label comes from the Localizer bundle.
			printPagesItem = new JMenuItem(Localizer.bundle.getString("PrintPages"));
		}
		return printPagesItem;
	}

	/**
	 * Private, and built once, so the four format items are never added twice. They appear in the
	 * order JPEG, PNG, TIFF, GIF.
	 */
	private JMenu getExportMenu() {
		if (exportMenu == null) {
			exportMenu = new JMenu(LabelBundle.lookup.getString("ExportPagesas"));
			exportMenu.add(getExportJpegItem());
			exportMenu.add(getExportPngItem());
			exportMenu.add(getExportTiffItem());
			exportMenu.add(getExportGifItem());
		}
		return exportMenu;
	}

	public JMenuItem getExportJpegItem() {
		if (exportJpegItem == null) {
			exportJpegItem = new JMenuItem(LabelBundle.lookup.getString("ExportPJPEG"));
		}
		return exportJpegItem;
	}

	public JMenuItem getExportPngItem() {
		if (exportPngItem == null) {
			exportPngItem = new JMenuItem(LabelBundle.lookup.getString("ExportPPNG"));
		}
		return exportPngItem;
	}

	public JMenuItem getExportTiffItem() {
		if (exportTiffItem == null) {
			exportTiffItem = new JMenuItem(LabelBundle.lookup.getString("ExportPTIFF"));
		}
		return exportTiffItem;
	}

	public JMenuItem getExportGifItem() {
		if (exportGifItem == null) {
			exportGifItem = new JMenuItem(LabelBundle.lookup.getString("ExportPGIF"));
		}
		return exportGifItem;
	}

	public JMenuItem getUnflattenCommentsItem() {
		if (unflattenCommentsItem == null) {
			// Uses the Messages bundle, like the page-properties item.
			unflattenCommentsItem = new JMenuItem(Messages.bundle.getString("UnflattenComments"));
		}
		return unflattenCommentsItem;
	}
}
