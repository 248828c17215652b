/*
 * For each fill and stroke, computes a page bounding box through the CTM and then the page
 * transform. It applies the shared GraphicsChecks to the matching color space and alpha, and to
 * the soft mask and transfer function. Fills use the fill color space and fill alpha, and strokes
 * use the stroke ones. The constructor flag decides whether transparency is tolerated by the color
 * space check.
 */
package com.solvalio.pdfx.check;

import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class ShapeColorCheck extends ContentCheck
{
	private boolean transparencyAllowed = false;
	/**
	 * Protected, so subclasses and the package can reuse this message.
	 */
	protected static final String transparencyMessage = "Transparency not permitted"; //$NON-NLS-1$

	public ShapeColorCheck( boolean bAllowTransparency )
	{
		super();
		transparencyAllowed = bAllowTransparency;
	}

	public String getDescription()
	{
		return "Check shape colors for PDF/X compliance.";//$NON-NLS-1$
	}

	@Override
	public void checkFill( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
		// A box taken after each transform can be wider than the shape; a square turned 45 degrees
		// gives a box about 1.41 times as wide.
		Rectangle2D bbox = rs.getCtm().createTransformedShape( shape ).getBounds2D();
		bbox = rs.getPageTransform().createTransformedShape( bbox ).getBounds2D();

		// The label sets whether a finding reads as a filled or a stroked shape.
		GraphicsChecks.checkColorSpace( rs.getFillColorSpace(), transparencyAllowed, "Filled shape", //$NON-NLS-1$
				report, pageNumber, bbox );

		GraphicsChecks.checkAlpha( rs.getFillAlpha(), rs.getAlphaIsShape(), report, pageNumber, bbox );
		GraphicsChecks.checkGraphicsStateEntry( rs.getSoftMask(), report, pageNumber, bbox );
		GraphicsChecks.checkGraphicsStateEntry( rs.getTransferFunction(), report, pageNumber, bbox );
	}

	@Override
	public void checkStroke( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
		Rectangle2D bbox = rs.getCtm().createTransformedShape( shape ).getBounds2D();
		bbox = rs.getPageTransform().createTransformedShape( bbox ).getBounds2D();

		GraphicsChecks.checkColorSpace( rs.getStrokeColorSpace(), transparencyAllowed, "Stroked shape", //$NON-NLS-1$
				report, pageNumber, bbox );

		// Stroke alpha is checked, but with the same AlphaIsShape flag as fills.
		GraphicsChecks.checkAlpha( rs.getStrokeAlpha(), rs.getAlphaIsShape(), report, pageNumber, bbox );
		GraphicsChecks.checkGraphicsStateEntry( rs.getSoftMask(), report, pageNumber, bbox );
		GraphicsChecks.checkGraphicsStateEntry( rs.getTransferFunction(), report, pageNumber, bbox );
	}
}
