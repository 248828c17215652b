package com.solvalio.pdfStudio.tasks;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

/**
 * An item that adds content to the pages of a document (a stamp); applying it can be undone.
 */
public abstract class DocumentTask extends EditableItem {

	protected DocumentTask() {
	}

	protected DocumentTask(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected DocumentTask(ActionSettings settings) {
		super(settings);
	}
}
