package com.solvalio.pdf.fonts;

import com.solvalio.document.BaseDocument;
import com.solvalio.font.FontBase;
import com.solvalio.function.FunctionFactory;
import com.solvalio.function.PdfFunction;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.model.document.AppearanceForm;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentSource;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.render.destinations.DocumentContext;

/**
 * Resources shared by the whole document: its optional content layers, the functions and the
 * decoded images, and the fonts, colour spaces and forms its content is drawn with. Functions and
 * images read through one context are cached per indirect reference, so pages and annotations
 * that name the same object share one instance.
 */
public class ResourceContext extends DocumentContext implements ContentSource, com.solvalio.pdf.resources.fonts.FontResources {

	private final BaseDocument document;
	private final CrossRefTable parser;

	private final FunctionFactory functionFactory = new FunctionFactory();
	private final ImageCreator imageCreator;
	private final com.solvalio.pdf.fonts.standard.FontManager fontManager = new com.solvalio.pdf.fonts.standard.FontManager();

	public ResourceContext(BaseDocument document, CrossRefTable parser) {
		super(new LayerManager());
		this.document = document;
		this.parser = parser;
		this.imageCreator = new ImageCreator(this);
	}

	public LayerManager getLayerManager() {
		return getRenderState();
	}

	/**
	 * The fonts new content of this document is written with.
	 */
	public com.solvalio.pdf.fonts.standard.FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * The fonts the document's pages use.
	 */
	public com.solvalio.pdf.model.fonts.DocumentFontManager getFontTable() {
		return ((com.solvalio.document.PdfDocumentReader) document).getDocument().getFontManager();
	}

	public PdfFunction getFunction(PdfObject object) throws PDFException {
		return functionFactory.getFunction(object);
	}

	/**
	 * The form XObject as a form of this document, its resources nested in parent.
	 */
	public AppearanceForm loadForm(PdfDictionary form, ParseContext parent) {
		return new AppearanceForm((PdfStream) form, parent, this);
	}

	/**
	 * The font of a font dictionary, or a reference to one, at the size; the names it uses
	 * resolve in the given resources.
	 */
	public FontBase createFont(PdfObject font, float size, ParseContext parseContext) throws PDFException {
		return getFontFactory().createFont((PdfDictionary) font.resolve(), size, this, parseContext == null ? null : parseContext.getPageResources());
	}

	/**
	 * The colour space a name, looked up in the resources, or an array defines.
	 */
	public PdfColorSpace getColorSpace(PdfObject definition, ParseContext parseContext) throws PDFException {
		return getColorSpaceFactory().createColorSpace(definition, parseContext == null ? null : parseContext.getPageResources(), this);
	}

	public DecodedImage getImage(PdfStream s, ParseContext parseContext) throws PDFException {
		return imageCreator.getImage(s, parseContext);
	}
}
