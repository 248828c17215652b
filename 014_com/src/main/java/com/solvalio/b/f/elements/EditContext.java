/*
 * Declares what an element needs from the content it lives in: the page dictionary and clip shape,
 * the owning document, resource names for references and streams, reset and flush hooks, and
 * applying pending changes to sibling elements.
 */
package com.solvalio.b.f.elements;

import com.solvalio.core.PdfDocument;
import com.solvalio.model.changes.Change;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Shape;
import java.util.Vector;

public interface EditContext {

	void reset();

	Shape getClipShape();

	PdfDictionary getPageDict();

	String nameOf(PdfReference ref) throws PDFException;

	PdfDocument getElements();

	void flush() throws PDFException;

	void registerName(String string) throws PDFException;

	String nameOfStream(FilteredStream stream) throws PDFException;

	void applyChanges(Vector<Element> elements, Vector<Change> changes);
}
