package com.solvalio.pdf.views;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Attached to the viewer's popup menus on Mac: when a menu closes, the component it was shown
 * on is repainted, so no trace of the menu stays on the page.
 */
public class MenuPopupListener implements PopupMenuListener {

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		Component invoker = ((JPopupMenu) e.getSource()).getInvoker();
		if (invoker != null) {
			invoker.repaint();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
