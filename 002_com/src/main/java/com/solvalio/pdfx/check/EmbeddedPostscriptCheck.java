/*
 * Flags every PostScript stream passed to checkPostscript, without looking into the stream, the
 * render state or the resources. Each call produces one violation on the given page.
 */
package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.graphics.content.Resources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

public class EmbeddedPostscriptCheck extends ContentCheck
{
	private static final String embeddedPostscriptMessage = "Embedded Postscript commands found"; //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X does not permit the use of embedded Postscript commands."; //$NON-NLS-1$
	}

	@Override
	public void checkPostscript( PdfStream postscript, RenderState rs, PreflightReport report,
			int pageNumber, Resources resources, GraphicsState graphicsState ) throws PDFException
	{
		// No location rectangle is given, so the finding is tied only to the page number.
		report.addViolation( embeddedPostscriptMessage, "Embedded Postscript is present.", pageNumber ); //$NON-NLS-1$
	}
}
