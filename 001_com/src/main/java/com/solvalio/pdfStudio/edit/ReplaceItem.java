package com.solvalio.pdfStudio.edit;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

/**
 * The pages of another PDF file that replace a range of pages of the open document.
 */
public abstract class ReplaceItem extends EditableItem {

	protected ReplaceItem() {
	}

	protected ReplaceItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected ReplaceItem(ActionSettings settings) {
		super(settings);
	}
}
