package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.objects.ContentStream;

/**
 * q: saves the graphics state.
 */
public class SaveStateOp implements ContentOp {

	@Override
	public void write(ContentStream out) {
		out.appendOperator("q"); //$NON-NLS-1$
	}
}
