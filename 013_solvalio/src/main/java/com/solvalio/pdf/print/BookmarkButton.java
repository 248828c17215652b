package com.solvalio.pdf.print;

import java.awt.Dimension;

import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.swing.controls.buttons.ButtonStyles;

/**
 * A flat toolbar button of the viewer's panels, with the button sizes of the four icon themes:
 * each size holds the theme's icon (16, 24, 32 or 48 pixels) with a small margin, the narrower
 * NAV_ sizes serve the page navigation buttons.
 */
public class BookmarkButton extends ToolbarButton {

	public static final ButtonStyles TOOLBAR_STYLE = ButtonStyles.TOOLBAR;

	public static final Dimension SMALL_SIZE = size(20, 20);
	public static final Dimension MEDIUM_SIZE = size(28, 28);
	public static final Dimension LARGE_SIZE = size(36, 36);
	public static final Dimension XLARGE_SIZE = size(52, 52);

	public static final Dimension NAV_SMALL_SIZE = size(18, 20);
	public static final Dimension NAV_MEDIUM_SIZE = size(26, 28);
	public static final Dimension NAV_LARGE_SIZE = size(34, 36);
	public static final Dimension NAV_XLARGE_SIZE = size(50, 52);

	/** A button of its preferred size. */
	public BookmarkButton() {
		super((Dimension) null);
	}

	public BookmarkButton(ButtonStyles style) {
		super(style);
	}

	public BookmarkButton(Dimension size) {
		super(size);
	}

	private static Dimension size(int width, int height) {
		return new Dimension(ThemeSettings.scale(width), ThemeSettings.scale(height));
	}
}
