package com.solvalio.pdf.fonts;

import com.solvalio.document.BaseDocument;
import com.solvalio.function.FunctionFactory;
import com.solvalio.function.PdfFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentSource;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.XRefTable;

/**
 * Resources shared by the whole document: its optional content layers, the functions and the
 * decoded images. Functions and images read through one context are cached per indirect
 * reference, so pages and annotations that name the same object share one instance.
 */
public class ResourceContext implements ContentSource {

	private final BaseDocument document;
	private final XRefTable parser;

	private final LayerManager layerManager = new LayerManager();
	private final FunctionFactory functionFactory = new FunctionFactory();
	private final ImageCreator imageCreator;

	public ResourceContext(BaseDocument document, XRefTable parser) {
		this.document = document;
		this.parser = parser;
		this.imageCreator = new ImageCreator(this);
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public PdfFunction getFunction(PdfObject object) throws PDFException {
		return functionFactory.getFunction(object);
	}

	public DecodedImage getImage(PdfStream s, ParseContext parseContext) throws PDFException {
		return imageCreator.getImage(s, parseContext);
	}
}
