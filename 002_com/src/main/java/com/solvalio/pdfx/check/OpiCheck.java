/*
 * Reports images and stroke images whose stream dictionary has an OPI entry. Both callbacks pass
 * to checkOpiEntry and ignore the render state, resources and graphics state. Each call that finds
 * an entry adds one violation on that page, with no location.
 */
package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.graphics.content.Resources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

public class OpiCheck extends ContentCheck
{
	private static final String opiMessage = "OPI information present"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X does not permit the use of OPI content."; //$NON-NLS-1$
	}

	@Override
	public void checkImage( PdfStream image, RenderState rs, PreflightReport report, int pageNumber,
			Resources resources, GraphicsState imageState ) throws PDFException
	{
		// Only the image stream's own dictionary is inspected.
		checkOpiEntry( image, report, pageNumber );
	}

	@Override
	public void checkStrokeImage( PdfStream image, RenderState rs, PreflightReport report,
			int pageNumber, Resources resources, GraphicsState imageState ) throws PDFException
	{
		checkOpiEntry( image, report, pageNumber );
	}

	/**
	 * Reports the stream if it carries an OPI entry.
	 */
	private void checkOpiEntry( PdfStream image, PreflightReport report, int pageNumber )
			throws PDFException
	{
		// Only presence matters. The cast requires the value, when present, to be a dictionary.
		PdfDictionary opiEntry = (PdfDictionary) image.get( "OPI" ); //$NON-NLS-1$
		if( opiEntry != null )
		{
			// No location rectangle is given, so the finding is tied only to the page.
			report.addViolation( opiMessage, "OPI entry is not permitted.", pageNumber ); //$NON-NLS-1$
			return;
		}
	}
}
