package com.solvalio.notes.view;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button with a menu. Until a command is set, pressing the button shows the menu under it; after
 * that a click runs the command and the menu shows when the button's right end (the arrow) is
 * pressed.
 */
public class DropDownButton extends JButton {

	private static final int ARROW_WIDTH = 12;

	private JPopupMenu menu;
	private boolean menuPress;

	public DropDownButton(String text) {
		super(text + " \u25be");
		setFocusable(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				boolean noCommand = getActionCommand() == null || getActionCommand().equals(getText());
				menuPress = menu != null && isEnabled() && (noCommand || e.getX() >= getWidth() - ARROW_WIDTH);
				if (menuPress) {
					menu.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// A press that opened the menu is no click on the command.
		if (menuPress) {
			menuPress = false;
			return;
		}
		super.fireActionPerformed(event);
	}

	@Override
	public void doClick(int pressTime) {
		menuPress = false;
		super.doClick(pressTime);
	}

	public void setMenu(JPopupMenu menu) {
		this.menu = menu;
	}

	public JPopupMenu getPopupMenu() {
		return menu;
	}
}
