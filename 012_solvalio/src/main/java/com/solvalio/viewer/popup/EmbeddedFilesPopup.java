package com.solvalio.viewer.popup;

import com.solvalio.pdf.dialogs.Localizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of the attachments list: open, save, save all and, where the host converts
 * files, convert to PDF.
 */
public class EmbeddedFilesPopup {
	private final JPopupMenu menu = new JPopupMenu();
	private final JMenuItem openItem = new JMenuItem(Localizer.bundle.getString("Open")); //$NON-NLS-1$
	private final JMenuItem saveItem = new JMenuItem(Localizer.bundle.getString("Save")); //$NON-NLS-1$
	private final JMenuItem saveAllItem = new JMenuItem(Localizer.bundle.getString("SaveAllAttachments")); //$NON-NLS-1$
	private final JMenuItem convertItem = new JMenuItem(Localizer.bundle.getString("ConvertToPDF")); //$NON-NLS-1$

	/**
	 * @param showConvert whether the menu offers Convert to PDF
	 */
	public EmbeddedFilesPopup(boolean showConvert) {
		menu.add(openItem);
		menu.add(saveItem);
		menu.add(saveAllItem);
		if (showConvert) {
			menu.addSeparator();
			menu.add(convertItem);
		}
	}

	public JPopupMenu getMenu() {
		return menu;
	}

	public JMenuItem getOpenItem() {
		return openItem;
	}

	public JMenuItem getSaveItem() {
		return saveItem;
	}

	public JMenuItem getSaveAllItem() {
		return saveAllItem;
	}

	public JMenuItem getConvertItem() {
		return convertItem;
	}
}
