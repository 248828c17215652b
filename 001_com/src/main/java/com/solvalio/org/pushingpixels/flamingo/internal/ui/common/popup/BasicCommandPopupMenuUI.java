package com.solvalio.org.pushingpixels.flamingo.internal.ui.common.popup;

import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;

/**
 * The basic command popup menu look, whose menu button display state can be given to buttons that
 * are laid out like the entries of a command popup menu.
 */
public class BasicCommandPopupMenuUI extends org.pushingpixels.flamingo.internal.ui.common.popup.BasicCommandPopupMenuUI {

	/**
	 * The display state of the menu buttons in a command popup menu.
	 */
	public static final CommandButtonDisplayState POPUP_MENU = org.pushingpixels.flamingo.internal.ui.common.popup.BasicCommandPopupMenuUI.POPUP_MENU;
}
