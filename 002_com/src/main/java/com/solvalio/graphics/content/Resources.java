package com.solvalio.graphics.content;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.context.RenderContext;

/**
 * The resources a content stream is read with, and the factory that builds the colour spaces
 * they name.
 */
public class Resources {
	private PageResources pageResources;
	private RenderContext context;

	/**
	 * @param context builds the colour spaces.
	 */
	public Resources(PageResources pageResources, RenderContext context) {
		this.pageResources = pageResources;
		this.context = context;
	}

	public PageResources getPageResources() {
		return pageResources;
	}

	public ColorSpaceFactory getColorSpaceFactory() {
		return new ColorSpaceFactory() {
			public PdfColorSpace createColorSpace(PdfObject definition, GraphicsState state, Resources resources) throws PDFException {
				return context.getColorSpaceFactory().createColorSpace(definition, resources.pageResources, context);
			}
		};
	}

	/**
	 * Builds a colour space from its name, its name in the resources, or its array.
	 */
	public interface ColorSpaceFactory {
		public PdfColorSpace createColorSpace(PdfObject definition, GraphicsState state, Resources resources) throws PDFException;
	}
}
