package com.solvalio.eb;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.DocumentSupport;
import com.solvalio.pdf.source.DataSource;

/**
 * The document library's entry points the editor calls on an open document: the library's
 * edition lock and the source a document is shown and saved under.
 */
public class RegistrationResult {

	/**
	 * The edition the editor's key check found (-1 for an unregistered copy, the only one the
	 * tree's key check lets through). The library keeps it; nothing here accepts a key.
	 */
	private static int viewerMode = -1;

	private RegistrationResult() {
	}

	public static void setViewerMode(int edition) {
		viewerMode = edition;
	}

	/**
	 * Makes the source the one the document is shown and saved under, as for a document read
	 * from a decompressed stream of that file.
	 */
	public static void attachSource(BaseDocument document, DataSource source) {
		DocumentSupport.setSource(document, source);
	}
}
