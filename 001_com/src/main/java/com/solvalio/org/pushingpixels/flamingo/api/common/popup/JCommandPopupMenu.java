package com.solvalio.org.pushingpixels.flamingo.api.common.popup;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.internal.ui.common.popup.BasicCommandPopupMenuUI;

import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;

/**
 * A popup menu of command buttons whose icon gutter (the shaded column behind the menu icons and
 * the line beside it) can be left unpainted.
 */
public class JCommandPopupMenu extends org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu {

	private boolean paintGutterBgSep = true;

	/**
	 * @param paintGutterBgSep
	 *            whether the icon gutter's background and separator are painted
	 */
	public void setPaintGutterBgSep(boolean paintGutterBgSep) {
		this.paintGutterBgSep = paintGutterBgSep;
		repaint();
	}

	public boolean isPaintGutterBgSep() {
		return paintGutterBgSep;
	}

	/**
	 * Removes an entry (a menu button or a separator) from the menu.
	 */
	public void removeMenuButton(Component menuComponent) {
		if (menuComponents.remove(menuComponent)) {
			fireStateChanged();
		}
	}

	@Override
	public void updateUI() {
		if (UIManager.get(getUIClassID()) != null) {
			super.updateUI();
		} else {
			setUI(new GutterPopupMenuUI());
		}
	}

	/**
	 * The basic popup menu look, painting the icon gutter only where the menu asks for it. Menus
	 * with toggle menu entries keep room for the entries' check marks, and menu buttons sized to
	 * their icon, such as stamp pictures, keep that size.
	 */
	private static class GutterPopupMenuUI extends BasicCommandPopupMenuUI {

		@Override
		protected void syncComponents() {
			if (popupMenu.getMenuComponents() == null) {
				// the look is installed while the menu is still being made
				super.syncComponents();
				return;
			}
			List<JCommandMenuButton> iconSized = new ArrayList<JCommandMenuButton>();
			for (Component menuComponent : popupMenu.getMenuComponents()) {
				if (menuComponent instanceof JCommandMenuButton
						&& ((JCommandMenuButton) menuComponent).getDisplayState() == CommandButtonDisplayState.FIT_TO_ICON) {
					iconSized.add((JCommandMenuButton) menuComponent);
				}
			}
			super.syncComponents();
			for (JCommandMenuButton menuButton : iconSized) {
				menuButton.setDisplayState(CommandButtonDisplayState.FIT_TO_ICON);
			}

			boolean hasToggles = false;
			for (Component menuComponent : popupMenu.getMenuComponents()) {
				hasToggles |= menuComponent instanceof JCommandToggleMenuButton;
			}
			if (hasToggles) {
				popupMenu.putClientProperty(FORCE_ICON, Boolean.TRUE);
				for (Component menuComponent : popupMenu.getMenuComponents()) {
					if (menuComponent instanceof JCommandMenuButton) {
						((JCommandMenuButton) menuComponent).putClientProperty(FORCE_ICON, Boolean.TRUE);
					}
				}
				popupMenu.revalidate();
			}
		}

		@Override
		protected JPanel createMenuPanel() {
			return new MenuPanel() {
				@Override
				protected void paintIconGutterBackground(Graphics g) {
					if (paintsGutter()) {
						super.paintIconGutterBackground(g);
					}
				}

				@Override
				protected void paintIconGutterSeparator(Graphics g) {
					if (paintsGutter()) {
						super.paintIconGutterSeparator(g);
					}
				}
			};
		}

		private boolean paintsGutter() {
			return !(popupMenu instanceof JCommandPopupMenu) || ((JCommandPopupMenu) popupMenu).isPaintGutterBgSep();
		}
	}
}
