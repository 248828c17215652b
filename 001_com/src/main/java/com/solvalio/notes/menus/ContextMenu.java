package com.solvalio.notes.menus;

import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of a page: the page commands (insert, delete, extract, rotate) and the zoom
 * commands. Each item sends its command to the viewer's actionPerformed. Subclasses add their items
 * in createPopupMenu, which builds the menu once.
 */
public class ContextMenu {

	protected final Viewer viewer;
	protected JPopupMenu popupMenu;
	private JMenuItem insertPagesItem;
	private JMenuItem deletePagesItem;
	private JMenuItem extractPagesItem;
	private JMenuItem rotatePagesItem;

	public ContextMenu(Viewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Builds the menu on the first call and returns it; later calls return the same menu.
	 */
	public JPopupMenu createPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getInsertPagesItem());
			popupMenu.add(getDeletePagesItem());
			popupMenu.add(getExtractPagesItem());
			popupMenu.add(getRotatePagesItem());
			popupMenu.addSeparator();
			popupMenu.add(createItem("Zoom In", "ZoomIn"));
			popupMenu.add(createItem("Zoom Out", "ZoomOut"));
			popupMenu.add(createItem("Fit Page", "FitToPage"));
			popupMenu.addSeparator();
		}
		return popupMenu;
	}

	public JPopupMenu getPopupMenu() {
		return createPopupMenu();
	}

	/**
	 * Enables or disables the menu's items, as while a page command's dialog is open.
	 */
	public void setMenuEnabled(boolean enabled) {
		for (java.awt.Component item : createPopupMenu().getComponents()) {
			item.setEnabled(enabled);
		}
	}

	protected JMenuItem createItem(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(viewer);
		return item;
	}

	public JMenuItem getInsertPagesItem() {
		if (insertPagesItem == null) {
			insertPagesItem = createItem("Insert Pages...", "InsertPages");
		}
		return insertPagesItem;
	}

	public JMenuItem getDeletePagesItem() {
		if (deletePagesItem == null) {
			deletePagesItem = createItem("Delete Pages...", "DeletePages");
		}
		return deletePagesItem;
	}

	public JMenuItem getExtractPagesItem() {
		if (extractPagesItem == null) {
			extractPagesItem = createItem("Extract Pages...", "ExtractPages");
		}
		return extractPagesItem;
	}

	public JMenuItem getRotatePagesItem() {
		if (rotatePagesItem == null) {
			rotatePagesItem = createItem("Rotate Pages...", "RotatePages");
		}
		return rotatePagesItem;
	}
}
