package com.solvalio.pdfStudio.items;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

/**
 * A split profile: how a document is split into several files.
 */
public abstract class SplitOptionsPanel extends EditableItem {

	protected SplitOptionsPanel() {
	}

	protected SplitOptionsPanel(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected SplitOptionsPanel(ActionSettings settings) {
		super(settings);
	}
}
