package com.solvalio.notes.widgets;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a colour as its background; a click lets the user pick another colour.
 * Whether the owner accepts "no colour" (a null colour) is kept for the owner to read.
 */
public class ColorChooser extends JButton {

	private final boolean allowNone;

	public ColorChooser(boolean allowNone) {
		this.allowNone = allowNone;
		setPreferredSize(new Dimension(40, 20));
		setFocusPainted(false);
		setOpaque(true);
		addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, getToolTipText(), getBackground());
			if (c != null) {
				setColor(c);
			}
		});
	}

	public boolean isNoneAllowed() {
		return allowNone;
	}

	public Color getColor() {
		return getBackground();
	}

	public void setColor(Color color) {
		Color old = getBackground();
		setBackground(color);
		firePropertyChange("color", old, color); //$NON-NLS-1$
	}
}
