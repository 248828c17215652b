package com.solvalio.layout;

import com.solvalio.layout.format.FontMetrics2;
import com.solvalio.layout.text.Paragraph2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.pdf.PDFException;

/**
 * Callback used by Block.accept for paragraph styles and font metrics.
 */
public interface BlockVisitor {
	void visitStyle(Paragraph2 paragraph);
	
	void visitBlock(FontMetrics2 font) throws PDFException, LayoutException;
}
