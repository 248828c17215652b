package com.solvalio.pdfStudio.ui2;

import javax.swing.JMenu;

/**
 * Builds a menu on the first request and hands out the same menu afterwards, so its items can be
 * shown in more than one place.
 */
public interface MenuComponentHolder {

	public JMenu getMenu();
}
