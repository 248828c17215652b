/*
 * Keeps one chosen PageTaskListener active in a group. addItem and removeItem link or unlink each
 * member's task model, and select deactivates every other member before activating the chosen one.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import java.util.List;
import java.util.Vector;

public class ToggleGroup {
	
	private List<PageTaskListener> items = new Vector<PageTaskListener>();
	private PageTaskListener selected;

	public ToggleGroup() {
		
	}
	
	public void addItem(PageTaskListener item) {
		items.add(item);
		item.setTaskModel(this);
	}

	public void removeItem(PageTaskListener item) {
		items.remove(item);
		item.setTaskModel(null);
	}
	
	public void select(PageTaskListener tl) {
		// Selecting the member that is already selected does nothing.
		if (tl == selected) {
			return;
		}
		
		selected = tl;
		
		for (PageTaskListener other : items) {
			if (other != selected) {
				other.setActive(false);
			}
		}
		
		if (!tl.isActive()) {
			tl.setActive(true);
		}
	}

	public PageTaskListener getSelected() {
		return selected;
	}
}
