/*
 * Lazily builds a one-item popup menu for a viewer and lets callers suppress it. The overridden
 * show checks the shared enabled flag on every request, so disabling takes effect without
 * rebuilding the menu. Callers get the item through getDetailsItem to attach their own action, and
 * the popup holds that same instance.
 */
package com.solvalio.viewer.menu;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.views.MenuPopupListener;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class builds and maintains a simple popup menu with a details item.
 * 
 */
public class DetailsMenu {

	protected JPopupMenu popup;
	protected boolean enabled = true;
	protected Viewer viewer;

	private JMenuItem detailsItem;

	public DetailsMenu(Viewer _viewer) {
		viewer = _viewer;
	}

	public JPopupMenu getPopup() {
		if (popup == null) {
			popup = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// A disabled menu ignores show requests without notice and stays built with
					// its item.
					if (enabled)
						super.show(invoker, x, y);
				}
			};
			if (Platform.isMac())
				popup.addPopupMenuListener(new MenuPopupListener());

			popup.add(getDetailsItem());
		}
		return popup;
	}

	public JMenuItem getDetailsItem() {
		if (detailsItem == null) {
			detailsItem = new JMenuItem(LocalizedStrings.INSTANCE.getString("Details") + "...");
		}

		return detailsItem;
	}

	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
