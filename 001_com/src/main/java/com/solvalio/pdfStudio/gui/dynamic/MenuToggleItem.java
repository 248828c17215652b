package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * A check box item that keeps its SuppressiblePopupMenu open after a click, and refreshes the
 * owning button's menu.
 */
public class MenuToggleItem extends JCheckBoxMenuItem {
	public MenuToggleItem(String name, boolean enabled) {
		super(name, enabled);
	}

	@Override
	public void doClick(int pressTime) {
		// NOTE: Normally, a menu item will hide and restore the menu around its events.
		// We override this behavior here to keep the popup menu open after the triggering event.
		Container parent = getParent();
		SuppressiblePopupMenu menu = parent instanceof SuppressiblePopupMenu ? (SuppressiblePopupMenu)parent : null;

		// Let click complete first
		super.doClick(pressTime);

		// Refresh dynamic menus
		if (menu != null) {
			// The invoker is either the button itself or a component inside it
			Component button = menu.getInvoker();
			if (!(button instanceof DropdownButton) && !(button instanceof SplitButton) && button != null)
				button = button.getParent();

			if (button instanceof DropdownButton)
				((DropdownButton)button).rebuildMenu();
			else if (button instanceof SplitButton) {
				((SplitButton) button).refreshMenu();
			}
			// The popup is reselected as the menu path so it stays the active menu after the
			// click.
			MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {menu});
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Only a left-button release inside the item suppresses hiding. This happens before super
		// handles the event and fires the click.
		if(e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON1 && this.contains(e.getPoint())){
			closeParentMenu();
		}
		super.processMouseEvent(e);
	}

	@Override
	public void processKeyEvent(KeyEvent e, MenuElement path[], MenuSelectionManager manager) {
		// An Enter or Space release likewise suppresses hiding before the key is handled.
		if (e.getID() == KeyEvent.KEY_RELEASED && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)){
			closeParentMenu();
		}
		super.processKeyEvent(e, path, manager);
	}

	/**
	 * This does not close anything. It only flags the parent popup to suppress hiding.
	 */
	private void closeParentMenu() {
		Container parent = getParent();
		if (parent instanceof SuppressiblePopupMenu) {
			((SuppressiblePopupMenu)parent).setSuppressHide(true);
		}
	}
}
