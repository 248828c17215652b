/*
 * For each image drawn, resolves the color space from the image's ColorSpace or CS entry, or uses
 * the default space when neither is present. It maps the unit image square through the CTM and
 * page transform to a page box. It then runs the shared GraphicsChecks on that color space and on
 * the soft mask, fill alpha and transfer function of the current render state. The flag given at
 * construction decides whether transparency passes the color space check. An smask entry in the
 * image dictionary itself is also reported, without a location.
 */
package com.solvalio.pdfx.check;

import com.solvalio.graphics.color.DefaultColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.graphics.content.Resources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.Rectangle2D;

public class ImageColorCheck extends ContentCheck
{
	/**
	 * Fixed for the life of the instance by the constructor.
	 */
	private boolean transparencyAllowed = false;

	public ImageColorCheck( boolean bAllowTransparency )
	{
		super();
		this.transparencyAllowed = bAllowTransparency;
	}

	public String getDescription()
	{
		return "Check image colors for PDF/X compliance.";//$NON-NLS-1$
	}

	@Override
	public void checkImage( PdfStream image, RenderState rs, PreflightReport report, int pageNumber,
			Resources resources, GraphicsState imageState ) throws PDFException
	{
		PdfColorSpace cs = DefaultColorSpace.getInstance();

		// Use the image's own colorspace when it declares one.
		PdfObject csValue = image.get( "ColorSpace" ); //$NON-NLS-1$
		// CS is the abbreviated key that PDF uses for inline images, so both image forms are
		// covered.
		if( csValue == null )
			csValue = image.get( "CS" ); //$NON-NLS-1$

		if( csValue != null )
			cs = resources.getColorSpaceFactory().createColorSpace( csValue, imageState, resources );

		// The unit square is the image's extent in its own space. The CTM places it on the page,
		// as in the fill and stroke checks.
		Rectangle2D imageSpaceBox = new Rectangle2D.Double( 0, 0, 1, 1 );
		imageSpaceBox = rs.getCtm().createTransformedShape( imageSpaceBox ).getBounds2D();
		imageSpaceBox = rs.getPageTransform().createTransformedShape( imageSpaceBox ).getBounds2D();

		GraphicsChecks.checkColorSpace( cs, transparencyAllowed, "Image", //$NON-NLS-1$
				report, pageNumber, imageSpaceBox );

		// The soft mask and transfer function come from the render state at the time of drawing,
		// not from the image dictionary.
		GraphicsChecks.checkGraphicsStateEntry( rs.getSoftMask(), report, pageNumber, imageSpaceBox );
		GraphicsChecks.checkAlpha( rs.getFillAlpha(), rs.getAlphaIsShape(), report, pageNumber, imageSpaceBox );
		GraphicsChecks.checkGraphicsStateEntry( rs.getTransferFunction(), report, pageNumber, imageSpaceBox );

		// A soft mask is not allowed in images.
		if( image.get( "smask" ) != null ) //$NON-NLS-1$
			report.addViolation( "Transparency not permitted", "Soft mask not allowed in images (transparency)", pageNumber ); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
