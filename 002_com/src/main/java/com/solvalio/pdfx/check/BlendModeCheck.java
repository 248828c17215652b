/*
 * Reports content drawn while the graphics state carries a blend mode other than Normal or
 * Compatible. Each content callback first works out where the item lands: it maps the geometry
 * through the CTM or the text transform, then through the page transform, and takes the bounding
 * box. It then hands the current render state to checkBlendMode, which adds the violation at that
 * box. Stroke images are checked with no location at all.
 */
package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.graphics.content.Resources;
import com.solvalio.graphics.geom.TransformUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

public class BlendModeCheck extends ContentCheck
{
	public String getDescription()
	{
		return "PDF/X does not allow blend modes other than Normal or Compatible."; //$NON-NLS-1$
	}

	/**
	 * Reports any blend mode other than Normal or Compatible.
	 */
	private void checkBlendMode( RenderState rs, PreflightReport report, int pageNumber, Rectangle2D rect )
	{
		// The comparison is case-sensitive, so "normal" would be reported. A null blend mode means
		// none was set and passes. The rect may be null, as it is for stroke images.
		if( rs.getBlendMode() != null && !"Normal".equals( rs.getBlendMode() ) && !"Compatible".equals( rs.getBlendMode() ) ) //$NON-NLS-1$ //$NON-NLS-2$
			report.addViolationAt( "Transparency not permitted", "Blend mode of " + rs.getBlendMode() + " is used.", pageNumber, rect ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void checkText( char[] buffer, RenderState rs, PreflightReport report, int pageNumber,
			Hashtable userData )
	{
		// Glyphs are built in text space from the raw character codes and the current text state.
		TextRun text = rs.textState.getFont().createGlyphs( buffer, rs.textState );
		AffineTransform at = TextLayout2.createTransform( rs );
		// This combines the text transform with the page transform, so the glyph bounds below come
		// out in the same space as the fill and image boxes.
		text.transform( TransformUtil.multiply( rs.getPageTransform(), at ) );
		checkBlendMode( rs, report, pageNumber, text.getShape().getBounds2D() );
	}

	@Override
	public void checkTextArray( PdfArray pdfArray, RenderState rs, PreflightReport report, int pageNumber,
			Hashtable userData )
	{
		AffineTransform at = TextLayout2.createTransform( rs );
		// The transform is created before layoutText runs. layoutText then advances
		// rs.textState.offsetX and scales at in place by the font size, so at here already carries
		// that scale.
		TextRun text = TextLayout2.layoutText( pdfArray, rs, at );
		text.transform( TransformUtil.multiply( rs.getPageTransform(), at ) );
		checkBlendMode( rs, report, pageNumber, text.getShape().getBounds2D() );
	}

	@Override
	public void checkFill( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
		// The path is taken through the CTM, and the resulting bounding box goes through the page
		// transform. Under rotation the box of a box can be larger than the shape itself.
		Rectangle2D rect = rs.getCtm().createTransformedShape( shape ).getBounds2D();
		rect = rs.getPageTransform().createTransformedShape( rect ).getBounds2D();
		checkBlendMode( rs, report, pageNumber, rect );
	}

	@Override
	public void checkImage( PdfStream image, RenderState rs, PreflightReport report, int pageNumber,
			Resources resources, GraphicsState imageState ) throws PDFException
	{
		// An image fills the unit square of its own space, and the CTM places it. For example, a
		// CTM scaling by 200 and 100 and translating by (50, 50) gives the box x=50, y=50, w=200,
		// h=100.
		Rectangle2D rect = rs.getCtm().createTransformedShape( new Rectangle2D.Double( 0, 0, 1, 1 ) )
				.getBounds2D();
		rect = rs.getPageTransform().createTransformedShape( rect ).getBounds2D();
		checkBlendMode( rs, report, pageNumber, rect );
	}

	@Override
	public void checkStroke( GeneralPath shape, RenderState rs, PreflightReport report, int pageNumber )
	{
		Rectangle2D rect = rs.getCtm().createTransformedShape( shape ).getBounds2D();
		rect = rs.getPageTransform().createTransformedShape( rect ).getBounds2D();
		checkBlendMode( rs, report, pageNumber, rect );
	}

	@Override
	public void checkStrokeImage( PdfStream image, RenderState rs, PreflightReport report,
			int pageNumber, Resources resources, GraphicsState imageState ) throws PDFException
	{
		// No geometry is computed for stroke images, so any violation here is reported without a
		// location.
		checkBlendMode( rs, report, pageNumber, null );
	}
}
