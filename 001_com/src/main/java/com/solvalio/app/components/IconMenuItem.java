package com.solvalio.app.components;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * A menu item whose icon is painted in the colour of its text: the selection foreground while the
 * item is armed, its own foreground otherwise.
 */
public class IconMenuItem extends JMenuItem implements IconColorProvider {

	public IconMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	@Override
	public Color getIconColor() {
		Color color = getModel().isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : null; //$NON-NLS-1$
		return color != null ? color : getForeground();
	}
}
