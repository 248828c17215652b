/*
 * Adds an appearance step to the superclass's image, text, translucent-text and shape builders.
 * Each override takes the superclass result as a StampAnnotation and passes it through
 * applyAppearance before returning it. applyAppearance first initializes the annotation against
 * the document's context. Then, if the annotation's dictionary holds an AP entry, it builds an
 * appearance from that entry.
 */
package com.solvalio.document.writer;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.DocumentSupport;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.impl.StampAnnotation;
import com.solvalio.pdf.annotations.impl.AppearanceBuilder;
import com.solvalio.pdf.annotations.impl.AnnotationFactory;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.shapes.ShapeDefinition;
import com.solvalio.pdf.model.base.BaseDocument;
import com.solvalio.pdf.options.ImageOptions;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.logging.Logger;

import java.awt.Color;
import java.awt.Image;

public class AppearanceFactory extends AnnotationFactory {

	private PdfDocument document;

	public AppearanceFactory(PdfDocument document) {
		super(document);

		this.document = document;
	}
	
	@Override
	public Annotation addImage(Image image, ImageOptions options) {
		// The superclass result must be a StampAnnotation, or this cast throws before any
		// appearance work runs.
		StampAnnotation ert = (StampAnnotation) super.addImage(image, options);
		applyAppearance(ert);
		return ert;
	}
	
	@Override
	public Annotation addText(String text, Color textColor) {
		StampAnnotation  ert =  (StampAnnotation) super.addText(text, textColor);
		applyAppearance(ert);
		return ert;
	}
	
	@Override
	public Annotation addTextWithOpacity(String text, Color textColor, double opacity) {
		StampAnnotation  ert =  (StampAnnotation) super.addTextWithOpacity(text, textColor, opacity);
		applyAppearance(ert);
		return ert;
	}
	
	@Override
	public Annotation addShape(ShapeDefinition shape) throws PDFException {
		StampAnnotation ert = (StampAnnotation) super.addShape(shape);
		applyAppearance(ert);
		return ert;
	}
	
	
	private void applyAppearance(StampAnnotation ert) {
		try {
			// Initialization runs first, so the AP lookup below sees the dictionary as
			// initialization left it.
			AnnotationInitializer.initialize(DocumentSupport.getContext(document), ert, document);
			
			// Without an AP entry the annotation's appearance is left untouched.
			if (ert.getDictionary().get("AP") != null) {
				ert.setAppearance(AppearanceBuilder.build((PdfDictionary) ert.getDictionary().get("AP"), (BaseDocument) document.getBaseDocument() , null));
			}
		} catch (PDFException e) {
			// The failure is only logged, so the caller still receives the annotation, possibly
			// without its appearance.
			Logger.log(e);
		}
	}
}
