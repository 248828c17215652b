package com.solvalio.pdfx.check;

import com.solvalio.colorspace.LabColorSpace;
import com.solvalio.graphics.colorspace.IndexedColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.render.color.DeviceRGB;

import java.awt.geom.Rectangle2D;

/**
 * The colour and transparency tests the PDF/X content checks share.
 */
public class GraphicsChecks
{
	private static final String colorMessage = "Color space not permitted"; //$NON-NLS-1$
	private static final String transparencyMessage = "Transparency not permitted"; //$NON-NLS-1$

	/**
	 * Reports an RGB or Lab colour space (an Indexed space by its base): PDF/X takes gray, CMYK
	 * and spot colours. Calibrated and ICC based RGB spaces arrive here as DeviceRGB. A null
	 * space is not reported.
	 *
	 * @param transparencyAllowed whether the profile permits transparency; the colour space rule
	 *            is the same either way.
	 * @param objectName what was drawn, for the report.
	 */
	public static void checkColorSpace( PdfColorSpace cs, boolean transparencyAllowed, String objectName,
			PreflightReport report, int pageNumber, Rectangle2D bounds )
	{
		if( cs instanceof IndexedColorSpace )
			cs = ( (IndexedColorSpace) cs ).getBase();
		if( cs instanceof DeviceRGB )
			report.addViolationAt( colorMessage, objectName + " uses RGB color.", pageNumber, bounds ); //$NON-NLS-1$
		else if( cs instanceof LabColorSpace )
			report.addViolationAt( colorMessage, objectName + " uses Lab color.", pageNumber, bounds ); //$NON-NLS-1$
	}

	/**
	 * Reports a soft mask or transfer function entry that is set: anything but absent, None or
	 * Identity.
	 */
	public static void checkGraphicsStateEntry( PdfObject entry, PreflightReport report, int pageNumber,
			Rectangle2D bounds )
	{
		if( entry == null )
			return;
		if( entry instanceof PdfName )
		{
			String name = ( (PdfName) entry ).getName();
			if( "None".equals( name ) || "Identity".equals( name ) || "Default".equals( name ) ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;
		}
		report.addViolationAt( transparencyMessage, "Graphics state entry " + entry + " is used.", pageNumber, bounds ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reports a constant alpha below 1, and alpha taken as shape.
	 */
	public static void checkAlpha( double alpha, boolean alphaIsShape, PreflightReport report, int pageNumber,
			Rectangle2D bounds )
	{
		if( alpha < 1 )
			report.addViolationAt( transparencyMessage, "Alpha of " + alpha + " is used.", pageNumber, bounds ); //$NON-NLS-1$ //$NON-NLS-2$
		if( alphaIsShape )
			report.addViolationAt( transparencyMessage, "Alpha is used as shape.", pageNumber, bounds ); //$NON-NLS-1$
	}
}
