package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.gui.dynamic.DynamicMenu;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * The toolbar's Open button: a click opens a file, the arrow shows a popup with the recent files
 * and the items added here.
 */
public class OpenMenuButton extends DynamicMenu {

	public OpenMenuButton(String label, Icon icon) {
		super(label, icon);
	}

	/** Appends the item to the button's popup. */
	public void addMenuItem(JMenuItem item) {
		add(item);
	}
}
