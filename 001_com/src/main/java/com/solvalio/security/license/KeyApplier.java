package com.solvalio.security.license;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.DocumentLicenser;

/**
 * Gives a document the licence state a converter cached, as the libraries' documents get theirs
 * (DocumentLicenser): without an accepted key the document stays in demo mode.
 */
public class KeyApplier {

	private KeyApplier() {
	}

	public static void applyKey(BaseDocument document, int keyState) {
		DocumentLicenser.applyLicenseState(document, keyState);
	}
}
