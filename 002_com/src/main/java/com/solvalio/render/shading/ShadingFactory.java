package com.solvalio.render.shading;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.render.context.FormDefinition;
import com.solvalio.render.context.RenderContext;

import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Builds shadings for sh and the paints of Pattern resources.
 */
public class ShadingFactory {

	/**
	 * A shading for sh, in the user space that pathToPage maps to the page.
	 */
	public static ShadingData createShading(PdfDictionary shading, RenderContext context, AffineTransform pathToPage) throws PDFException {
		Rectangle2D box = null;
		PdfObject bbox = shading.get("BBox"); //$NON-NLS-1$
		if (bbox instanceof PdfArray) {
			box = PdfConverter.toRectangle((PdfArray) bbox);
		}
		return new ShadingData(new ShadingPaint(shading, context, pathToPage),
				box != null ? pathToPage.createTransformedShape(box) : null);
	}

	/**
	 * The paint of a Pattern resource: a shading pattern (PatternType 2) or a tiling pattern
	 * (PatternType 1), placed by its Matrix. Other types give null and are not painted.
	 */
	public static Paint createPaint(PdfDictionary pattern, RenderContext context) throws PDFException {
		int type = ColorUtil.toInt(pattern.get("PatternType")); //$NON-NLS-1$
		AffineTransform matrix = FormDefinition.readMatrix(pattern.get("Matrix")); //$NON-NLS-1$
		if (type == 2) {
			PdfObject shading = pattern.get("Shading"); //$NON-NLS-1$
			return shading instanceof PdfDictionary ? new ShadingPaint((PdfDictionary) shading, context, matrix) : null;
		} else if (type == 1 && pattern instanceof PdfStream) {
			return new ShadingPaint((PdfStream) pattern, context, matrix);
		}
		Logger.warn("Pattern type not drawn: " + type); //$NON-NLS-1$
		return null;
	}
}
