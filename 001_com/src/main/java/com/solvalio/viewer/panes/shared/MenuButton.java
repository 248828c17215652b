package com.solvalio.viewer.panes.shared;

import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * A side pane's toolbar button that opens a menu below itself. With the arrow set, a small
 * down arrow in its lower right corner tells that it opens a menu.
 */
public class MenuButton extends ToolbarButton implements ActionListener {

	private final ButtonType type;
	private final boolean arrow;
	private JPopupMenu popupMenu;

	public MenuButton(ButtonType type, boolean arrow) {
		this.type = type;
		this.arrow = arrow;
		addActionListener(this);
	}

	public ButtonType getType() {
		return type;
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
		}
		return popupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		getPopupMenu().show(this, 0, getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (arrow) {
			int x = getWidth() - 7;
			int y = getHeight() - 5;
			g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
			g.fillPolygon(new int[] { x, x + 5, x + 2 }, new int[] { y, y, y + 3 }, 3);
		}
	}
}
