/*
 * Abstract base for an editable item made up of other editable items. Its constructors pass the
 * name and menu flag, or the stored settings, straight to EditableItem.
 */
package com.solvalio.pdfStudio.items;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

import java.util.List;

/**
 * An item that applies several items in turn.
 */
public abstract class GroupItem extends EditableItem {

	protected GroupItem() {
	}

	protected GroupItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected GroupItem(ActionSettings settings) {
		super(settings);
	}

	public abstract List<EditableItem> getEntries();
}
