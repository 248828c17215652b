/*
 * Contract for a container of content objects: refreshing after edits, committing, naming, and
 * resolving or adding resources in the dictionary its content draws against.
 */
package com.solvalio.content.state;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.editor.history.UndoCommand;

import java.awt.Shape;
import java.util.Vector;

public interface FormHost {
	void refresh(Vector<ContentObject> objects, Vector<UndoCommand> undoHandlers);

	void initialize();

	Shape getShape();

	PdfDictionary getFormDictionary();

	String resolveResourceName(PdfReference formRef) throws PDFException;
	
	PdfDocument getOwner();
	
	void commit() throws PDFException;

	void setName(String string) throws PDFException;

	String registerResource(PdfStream image) throws PDFException;
}
