package com.solvalio.pdfStudio.profiles;

import com.solvalio.pdfStudio.tasks.DocumentTask;
import com.solvalio.settings.ActionSettings;

/**
 * A stamp drawn on the pages of a document: a watermark or a header and footer.
 */
public abstract class DocumentOutput extends DocumentTask {

	protected DocumentOutput() {
	}

	protected DocumentOutput(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected DocumentOutput(ActionSettings settings) {
		super(settings);
	}

	/**
	 * The title of the progress dialog while the stamp is applied.
	 */
	public abstract String getTitle();

	/**
	 * The name of the stamp in the undo menu.
	 */
	public abstract String getDisplayName();
}
