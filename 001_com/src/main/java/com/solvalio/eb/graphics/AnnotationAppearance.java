package com.solvalio.eb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.xfa.text.FormAnnotation;
import com.solvalio.pdf.xfa.text.PdfAnnotation;
import com.solvalio.document.PdfDocumentReader;

import java.awt.geom.Rectangle2D;

public class AnnotationAppearance {
	/**
	 * Create the appearance form and apply it to the annotation.
	 * 
	 * @param pdfDoc The PDF document, may be null.
	 * @param ann The annotation to apply the appearance to.
	 * @param pdr The document the appearance form is created for.
	 * 
	 * @throws PDFException If there is an error creating the appearance.
	 */
	public static void applyAnnotation(Document2 pdfDoc, PdfAnnotation ann, PdfDocumentReader pdr) throws PDFException {
		// Only dirty appearances are rebuilt, and the flag is cleared afterwards.
		if (ann.isAppearanceDirty()) {
			if (ann instanceof FormAnnotation) {
				double width = ann.getRectangle().getWidth();
				double height = ann.getRectangle().getHeight();
				
				// The form spans the annotation rectangle's size with its origin at 0,0.
				AppearanceForm appFormPtr = new AppearanceForm(pdr, null, new Rectangle2D.Double(0, 0, width, height), false);
				
				ann.setAppearanceContent(appFormPtr.getContent());
				
				// AP must be a Dictionary if it is present, or this cast fails.
				PdfDictionary apDict = (PdfDictionary) ann.getDictionary().get("AP"); //$NON-NLS-1$
				
				if (apDict == null) {
					apDict = new PdfDictionary();
					ann.getDictionary().put("AP", apDict); //$NON-NLS-1$
				}				
				
				setAppearance("N", apDict, appFormPtr.getFormDictionary(), pdfDoc); //$NON-NLS-1$
			} else {
				ann.regenerateAppearance();
			}
			ann.setAppearanceDirty(false);
		}
	}
	
	/**
	 * Create a sub-appearance for the specified state.
	 * 
	 * @param state The appearance state.
	 * @param apDict The appearance dictionary.
	 * @param sub The sub-appearance to add.
	 * @param pdfDoc The PDF Document.
	 * 
	 * @throws PDFException
	 */
	private static void setAppearance(String state, PdfDictionary apDict, PdfDictionary sub, Document2 pdfDoc) throws PDFException {
		PdfObject stateObj = apDict.getRaw(state);
		// An existing N stream is replaced and its reference reused, so the object number stays
		// the same. With a null pdfDoc, only the reference is reused.
		if (stateObj != null && stateObj instanceof PdfReference) {
			if (pdfDoc != null) {
				pdfDoc.replaceObject(((PdfReference) stateObj), sub);				
			}
			
			sub.linkTo((PdfReference) stateObj);
		} else if (stateObj == null || !(stateObj instanceof PdfDictionary)) {
			apDict.putIndirect(state, sub);
		}
	}
}
