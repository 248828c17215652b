/*
 * Builds a context popup with a copy item, an open-link item and three mutually exclusive mode
 * check boxes, with two separators between the groups. Each item and separator is created lazily
 * by its getter and cached, so getPopup and outside callers that attach listeners work on the same
 * instances. The constructor groups the three mode items and selects the drag item before any
 * popup exists. The popup's show consults the enabled flag each time it is asked to appear.
 */
package com.solvalio.viewer.menu;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.views.MenuPopupListener;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * This class builds and maintains a simple popup menu.
 * 
 */
public class ViewerMenu {

	private JMenuItem copyItem;
	private JSeparator separator1;
	private JMenuItem openLinkItem;
	private JSeparator separator2;
	private JCheckBoxMenuItem dragItem;
	private JCheckBoxMenuItem selectItem;
	private JCheckBoxMenuItem zoomItem;
	private ButtonGroup group;
	
	protected JPopupMenu popup;
	/**
	 * Read at every show request; changing it neither rebuilds the popup nor closes one that is
	 * already open.
	 */
	protected boolean enabled = true;
	
	public ViewerMenu() {
		group = new ButtonGroup();
		group.add(getDragItem());
		group.add(getSelectItem());
		group.add(getZoomItem());
		getDragItem().setSelected(true);
	}

	public JPopupMenu getPopup() {
		if (popup == null) {
			// Built only once; the order of the adds below fixes the on-screen order: copy,
			// separator, open link, separator, then the three modes.
			popup = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					if (enabled)
						super.show(invoker, x, y);
				}
			};
			if (Platform.isMac())
				popup.addPopupMenuListener(new MenuPopupListener());

			popup.add(getCopyItem());
			popup.add(getSeparator1());
			popup.add(getOpenLinkItem());
			popup.add(getSeparator2());
			popup.add(getDragItem());
			popup.add(getSelectItem());
			popup.add(getZoomItem());
		}
		return popup;
	}
	
	public JSeparator getSeparator1() {
		if (separator1 == null) {
			// JPopupMenu.Separator is the popup-specific separator class, so it takes the popup
			// menu's separator look instead of that of a plain JSeparator.
			separator1 = new JPopupMenu.Separator();
		}
		
		return separator1;
	}
	
	public JSeparator getSeparator2() {
		if (separator2 == null) {
			separator2 = new JPopupMenu.Separator();
		}
		
		return separator2;
	}
	
	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = new JMenuItem(LocalizedStrings.INSTANCE.getString("CopytoClipboard"));
		}
		
		return copyItem;
	}
	
	public JMenuItem getOpenLinkItem() {
		if (openLinkItem == null) {
			openLinkItem = new JMenuItem(LocalizedStrings.INSTANCE.getString("OpenLink"));
			openLinkItem.setIcon(IconLoader.getIcon("link.png", "16x16"));
		}
		
		return openLinkItem;
	}
	
	public JCheckBoxMenuItem getDragItem() {
		if (dragItem == null) {
			dragItem = new JCheckBoxMenuItem(LocalizedStrings.INSTANCE.getString("DragScrollPage"));
			dragItem.setIcon(IconLoader.getIcon("hand.png", "16x16"));
		}
		
		return dragItem;
	}
	
	public JCheckBoxMenuItem getSelectItem() {
		if (selectItem == null) {
			selectItem = new JCheckBoxMenuItem(LocalizedStrings.INSTANCE.getString("SelectText"));
			selectItem.setIcon(IconLoader.getIcon("textselect.png", "16x16"));
		}
		
		return selectItem;
	}
	
	public JCheckBoxMenuItem getZoomItem() {
		if (zoomItem == null) {
			zoomItem = new JCheckBoxMenuItem(LocalizedStrings.INSTANCE.getString("ZoomTool"));
			// Loaded at 24x24, while the other item icons here use 16x16.
			zoomItem.setIcon(IconLoader.getIcon("zoomsel.png", "24x24"));
		}
		
		return zoomItem;
	}
	
	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	/**
	 * Return the current state 
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
