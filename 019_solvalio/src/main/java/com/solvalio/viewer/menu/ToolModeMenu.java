/*
 * Holds three mutually exclusive check-box items with localized labels and icons, plus a popup
 * that shows them. The constructor creates the items and joins them in one ButtonGroup with the
 * drag item selected, so selection state exists before any popup is built. getPopup later adds
 * those same cached instances. The popup's show reads the enabled flag at every request.
 */
package com.solvalio.viewer.menu;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.views.MenuPopupListener;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class builds and maintains a popup menu with the 3 tool modes:
 * hand (drag), text and zoom.
 * 
 */
public class ToolModeMenu {

	/**
	 * This model is never added as an item; selectDefault makes it the group's selection so that
	 * the three visible items all read as unselected.
	 */
	private ButtonModel selectionModel = new DefaultButtonModel();
	private JCheckBoxMenuItem dragItem;
	private JCheckBoxMenuItem selectItem;
	private JCheckBoxMenuItem zoomItem;
	private ButtonGroup group;
	
	protected JPopupMenu popup;
	protected boolean enabled = true;
	
	public ToolModeMenu() {
		group = new ButtonGroup();
		group.add(getDragItem());
		group.add(getSelectItem());
		group.add(getZoomItem());
		// Starts with the drag item chosen; selecting another member through the group later
		// clears it.
		getDragItem().setSelected(true);
	}

	public JPopupMenu getPopup() {
		if (popup == null) {
			popup = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// When disabled, the request is dropped; the popup stays built and keeps its
					// items and selection.
					if (enabled)
						super.show(invoker, x, y);
				}
			};
			if (Platform.isMac())
				popup.addPopupMenuListener(new MenuPopupListener());

			popup.add(getDragItem());
			popup.add(getSelectItem());
			popup.add(getZoomItem());
		}
		return popup;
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
			// Loaded at 24x24, unlike the 16x16 icons of the other two items.
			zoomItem.setIcon(IconLoader.getIcon("zoomsel.png", "24x24"));
		}
		
		return zoomItem;
	}
	
	/**
	 * Selects a model outside the group, which leaves none of the items
	 * selected.
	 */
	public void selectDefault() {
		group.setSelected(selectionModel, true);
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
