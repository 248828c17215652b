package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.objects.ContentStream;

/**
 * Q: restores the graphics state saved last.
 */
public class RestoreStateOp implements ContentOp {

	@Override
	public void write(ContentStream out) {
		out.appendOperator("Q"); //$NON-NLS-1$
	}
}
