/*
 * Hands a rule one extended graphics state dictionary together with the run's shared result list,
 * fixing flag and page number.
 */
package com.solvalio.preflight.context.graphics;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.preflight.context.RuleContext;
import com.solvalio.preflight.core.ResultList;

/**
 * One extended graphics state dictionary of a page's resources.
 */
public class ExtGStateContext extends RuleContext {
	private PdfDictionary extGState;

	public ExtGStateContext(PdfDictionary extGState, ResultList results, boolean fixing, int pageNumber) {
		// Problems reported through this context are recorded on pageNumber, the 1-based page or
		// -1.
		super(results, fixing, pageNumber);
		this.extGState = extGState;
	}

	public PdfDictionary getExtGState() {
		return extGState;
	}
}
