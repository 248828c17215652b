package com.solvalio.pdf.gui;

import java.awt.Dimension;

import javax.swing.JButton;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.swing.controls.buttons.ButtonStyles;

/**
 * A flat toolbar button of a fixed size that shows its border only under the mouse.
 */
public class ToolbarButton extends JButton {
	/** The size of a toolbar button. */
	public static final Dimension SIZE = new Dimension(ThemeSettings.scale(28), ThemeSettings.scale(28));

	public ToolbarButton() {
		this(SIZE);
	}

	/** A toolbar button has the toolbar size; a banner or close button keeps its preferred size. */
	public ToolbarButton(ButtonStyles style) {
		this(style == ButtonStyles.TOOLBAR ? SIZE : null);
	}

	/** A button of the given size, or of its preferred size for null (written (Dimension) null). */
	public ToolbarButton(Dimension size) {
		setFocusable(false);
		setRolloverEnabled(true);
		setBorderPainted(false);
		setContentAreaFilled(false);
		getModel().addChangeListener(e -> {
			boolean active = getModel().isRollover() || getModel().isPressed();
			setBorderPainted(active && isEnabled());
			setContentAreaFilled(active && isEnabled());
		});
		if (size != null) {
			setButtonSize(size);
		}
	}

	/** The key that runs the button's command, shown after its tool tip; null for none. */
	private javax.swing.KeyStroke shortcut;

	public void setShortcut(javax.swing.KeyStroke shortcut) {
		this.shortcut = shortcut;
	}

	public javax.swing.KeyStroke getShortcut() {
		return shortcut;
	}

	@Override
	public String getToolTipText() {
		String tip = super.getToolTipText();
		if (tip == null || shortcut == null) {
			return tip;
		}
		return tip + " (" + java.awt.event.InputEvent.getModifiersExText(shortcut.getModifiers()) //$NON-NLS-1$
				+ (shortcut.getModifiers() != 0 ? "+" : "") + java.awt.event.KeyEvent.getKeyText(shortcut.getKeyCode()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Gives the button the same minimum, preferred and maximum size. */
	public void setButtonSize(Dimension size) {
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
