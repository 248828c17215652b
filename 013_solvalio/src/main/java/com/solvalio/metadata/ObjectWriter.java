/*
 * Lets an object write itself through a DocumentWriter, failing with PDFException.
 */
package com.solvalio.metadata;

import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.pdf.PDFException;

public interface ObjectWriter {
    public void write(DocumentWriter writer) throws PDFException;
}
