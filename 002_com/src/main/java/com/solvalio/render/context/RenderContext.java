package com.solvalio.render.context;

import com.solvalio.font.FontBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.image.PdfImage;

import java.awt.Paint;

/**
 * What a content stream is parsed in: the document's factories that turn resources into images,
 * fonts, forms, paints and colour spaces, and the layer state optional content is judged by.
 */
public interface RenderContext {

	public ImageFactory getImageFactory();

	public FontFactory getFontFactory();

	public FormFactory getFormFactory();

	public PatternFactory getPatternFactory();

	public ColorSpaceFactory getColorSpaceFactory();

	/**
	 * @return the document's layers, which decide whether optional content is shown.
	 */
	public LayerManager getRenderState();

	public interface ImageFactory {
		public PdfImage createImage(PdfStream image, PageResources resources, RenderContext context) throws PDFException;

		/**
		 * The dictionary of an inline image may use the abbreviated names and values.
		 */
		public PdfImage createInlineImage(PdfStream image, PageResources resources, RenderContext context) throws PDFException;
	}

	public interface FontFactory {
		public FontBase createFont(PdfDictionary fontDict, float size, RenderContext context, PageResources resources) throws PDFException;
	}

	/**
	 * FormDefinition's constructor is one: {@code FormDefinition::new}.
	 */
	public interface FormFactory {
		public FormDefinition createForm(PdfStream form, RenderContext context, GraphicsState state, PageResources resources) throws PDFException;
	}

	/**
	 * ShadingFactory.createPaint is one: {@code ShadingFactory::createPaint}.
	 */
	public interface PatternFactory {
		public Paint createPaint(PdfDictionary pattern, RenderContext context) throws PDFException;
	}

	public interface ColorSpaceFactory {
		public PdfColorSpace createColorSpace(PdfObject definition, PageResources resources, RenderContext context) throws PDFException;
	}
}
