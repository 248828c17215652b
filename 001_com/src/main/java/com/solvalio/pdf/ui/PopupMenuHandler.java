package com.solvalio.pdf.ui;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Repaints the component a popup menu was opened from once the menu closes, where popup menus are
 * opened from a mouse listener and the invoker would otherwise keep the pressed look.
 */
public class PopupMenuHandler implements PopupMenuListener {

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		repaintInvoker(e);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		repaintInvoker(e);
	}

	private static void repaintInvoker(PopupMenuEvent e) {
		if (e.getSource() instanceof JPopupMenu) {
			Component invoker = ((JPopupMenu) e.getSource()).getInvoker();
			if (invoker != null) {
				invoker.repaint();
			}
		}
	}
}
