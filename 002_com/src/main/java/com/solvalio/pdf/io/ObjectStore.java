package com.solvalio.pdf.io;

import com.solvalio.pdf.objects.ObjectTable;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * The object table of a document being edited: adding an object only numbers it and cannot fail.
 */
public interface ObjectStore extends ObjectTable {
	public PdfReference addObject(PdfObject obj);
}
