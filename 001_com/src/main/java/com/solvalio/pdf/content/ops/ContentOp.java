package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.objects.ContentStream;

/**
 * An operator added to a page's content; it writes itself with its operands.
 */
public interface ContentOp {

	void write(ContentStream out);
}
