package com.solvalio.pdfStudio.items;

import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.settings.ActionSettings;

/**
 * A header and footer stamp.
 */
public abstract class HeaderFooterItem extends DocumentOutput {

	protected HeaderFooterItem() {
	}

	protected HeaderFooterItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected HeaderFooterItem(ActionSettings settings) {
		super(settings);
	}
}
