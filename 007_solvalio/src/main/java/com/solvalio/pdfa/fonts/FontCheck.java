/*
 * Declares one callback that runs against a scanned font context.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.validation.scan.context.FontScanContext;

public interface FontCheck {
	void check(FontScanContext psc);
}
