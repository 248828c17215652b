package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.graphics.content.Resources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.GeneralPath;
import java.util.Hashtable;

/**
 * A PDF/X check of what a page's content draws. The walk over the content calls the method for
 * each thing drawn, with the render state in force; a check overrides the ones it looks at, the
 * others do nothing.
 */
public abstract class ContentCheck implements PdfxCheck
{
	/**
	 * Text shown with Tj, ' or ". The user data is shared by the checks of one run.
	 */
	public void checkText( char[] buffer, RenderState rs, PreflightReport report, int pageNumber, Hashtable userData )
	{
	}

	/**
	 * Text shown with TJ.
	 */
	public void checkTextArray( PdfArray pdfArray, RenderState rs, PreflightReport report, int pageNumber,
			Hashtable userData )
	{
	}

	public void checkFill( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
	}

	public void checkStroke( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
	}

	/**
	 * An image drawn with Do or inline.
	 */
	public void checkImage( PdfStream image, RenderState rs, PreflightReport report, int pageNumber,
			Resources resources, GraphicsState imageState ) throws PDFException
	{
	}

	/**
	 * An image mask, painted in the stroking colour.
	 */
	public void checkStrokeImage( PdfStream image, RenderState rs, PreflightReport report,
			int pageNumber, Resources resources, GraphicsState imageState ) throws PDFException
	{
	}

	/**
	 * A PostScript XObject.
	 */
	public void checkPostscript( PdfStream postscript, RenderState rs, PreflightReport report,
			int pageNumber, Resources resources, GraphicsState graphicsState ) throws PDFException
	{
	}
}
