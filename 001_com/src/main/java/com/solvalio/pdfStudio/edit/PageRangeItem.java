package com.solvalio.pdfStudio.edit;

import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;

/**
 * Pages of a PDF file, or of the open document, that an insert or extract command takes: which
 * pages, and where they go.
 */
public abstract class PageRangeItem extends EditableItem {

	protected PageRangeItem() {
	}

	protected PageRangeItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected PageRangeItem(ActionSettings settings) {
		super(settings);
	}
}
