package com.solvalio.pdfStudio.ui2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button with a menu and an arrow at its right end. Pressing the arrow shows the menu; a click on
 * the rest of the button runs the main action, unless the button shows its menu on any click.
 */
public class DropDownButton extends JButton {

	private static final int ARROW_WIDTH = 14;

	private JPopupMenu popupMenu;
	private boolean showMenuOnClick;
	private boolean menuPress;

	public DropDownButton(String text, Icon icon) {
		super(text, icon);
		Insets margin = getMargin();
		if (margin != null) {
			setMargin(new Insets(margin.top, margin.left, margin.bottom, margin.right + ARROW_WIDTH));
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				menuPress = popupMenu != null && isEnabled() && (showMenuOnClick || e.getX() >= getWidth() - ARROW_WIDTH);
				if (menuPress) {
					popupMenu.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * With true, any click shows the menu and the button has no main action.
	 */
	public void setShowMenuOnClick(boolean showMenuOnClick) {
		this.showMenuOnClick = showMenuOnClick;
	}

	public boolean isShowMenuOnClick() {
		return showMenuOnClick;
	}

	/**
	 * The listener is told of clicks on the main part of the button, with the button's command.
	 */
	public void addMainActionListener(ActionListener listener) {
		addActionListener(listener);
	}

	public void removeMainActionListener(ActionListener listener) {
		removeActionListener(listener);
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// A press that opened the menu is no click on the main part.
		if (menuPress || showMenuOnClick) {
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

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(isEnabled() ? getForeground() : getForeground().brighter());
		int cx = getWidth() - ARROW_WIDTH / 2 - 2;
		int cy = getHeight() / 2;
		Polygon arrow = new Polygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
		g2.fill(arrow);
		g2.dispose();
	}
}
