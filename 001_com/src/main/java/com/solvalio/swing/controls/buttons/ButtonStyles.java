package com.solvalio.swing.controls.buttons;

/**
 * The looks a toolbar button is built with: PLAIN for a button on a coloured banner, CLOSE for the
 * close button of a notice, TOOLBAR for a button in a toolbar.
 */
public enum ButtonStyles {
	PLAIN, CLOSE, TOOLBAR
}
