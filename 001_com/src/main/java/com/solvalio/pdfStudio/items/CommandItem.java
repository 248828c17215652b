package com.solvalio.pdfStudio.items;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

/**
 * An item that runs one of the editor's commands, such as "InsertFile".
 */
public abstract class CommandItem extends EditableItem {

	protected CommandItem() {
	}

	protected CommandItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected CommandItem(ActionSettings settings) {
		super(settings);
	}

	/**
	 * The command string; a constant, so callers compare it by identity.
	 */
	public abstract String getCommand();
}
