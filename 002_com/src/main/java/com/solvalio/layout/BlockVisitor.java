/*
 * Visitor passed to Block.accept: one callback takes a Paragraph2, and another takes FontMetrics2
 * and may throw.
 */
package com.solvalio.layout;

import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.model.table.Paragraph2;
import com.solvalio.paging.LayoutException;
import com.solvalio.pdf.PDFException;

public interface BlockVisitor {
	void visitStyle(Paragraph2 paragraph);
	
	void visitBlock(FontMetrics2 font) throws PDFException, LayoutException;
}
