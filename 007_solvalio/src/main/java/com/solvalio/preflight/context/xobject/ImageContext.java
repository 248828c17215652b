/*
 * Hands a rule one image XObject stream with the run's shared result list, fixing flag and page,
 * so the rule's reports are recorded on that page.
 */
package com.solvalio.preflight.context.xobject;

import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.preflight.context.RuleContext;
import com.solvalio.preflight.core.ResultList;

/**
 * One image XObject of a page's resources.
 */
public class ImageContext extends RuleContext {
	private PdfStream image;

	public ImageContext(PdfStream image, ResultList results, boolean fixing, int pageNumber) {
		super(results, fixing, pageNumber);
		this.image = image;
	}

	public PdfStream getImage() {
		return image;
	}
}
