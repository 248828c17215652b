package com.solvalio.pdf.dialogs;

/**
 * The client property keys a viewer keeps facts about its document under.
 */
public class DocumentKeys {
	/** The password the document was opened with. */
	public static final String PASSWORD = "solvalio.password"; //$NON-NLS-1$
}
