package com.solvalio.viewer.toolbar.menu;

/**
 * How a menu button opens its menu: as a popup below the button, or as a drop down whose arrow
 * part alone opens it.
 */
public enum MenuButtonKind {
	POPUP,
	DROPDOWN
}
