/*
 * Reports text drawn with a font that is not embedded, located by the bounding box of its glyphs
 * after the text and page transforms. Both text callbacks test the current font first and lay out
 * glyphs only when it is unembedded, then pass to reportUnembedded. That method works out the
 * font's effective size from the font size and the text matrix. It records the font and size pair
 * in a set kept in the caller's userData table, and adds a violation naming the font and size. The
 * set grows across all calls that share the same userData table.
 */
package com.solvalio.pdfx.check;

import com.solvalio.font.FontBase;
import com.solvalio.graphics.geom.TransformUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdfx.model.PreflightReport;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Hashtable;

public class FontEmbeddingCheck extends ContentCheck
{
	private static final String fontNotEmbeddedMessage = "Font not embedded"; //$NON-NLS-1$
	private static final String embeddedFontsKey = "EmbeddedFonts"; //$NON-NLS-1$
	/**
	 * Two decimal places, so 11.999 prints as "12.00".
	 */
	private static final DecimalFormat distanceFormat = new DecimalFormat( "0.00" ); //$NON-NLS-1$

	public String getDescription()
	{
		return "PDF/X requires that all fonts are embedded in a document."; //$NON-NLS-1$
	}

	@Override
	public void checkText( char[] buffer, RenderState rs, PreflightReport report, int pageNumber, Hashtable userData )
	{
		FontBase font = rs.getTextState().getFont();

		// Embedded fonts return at once, so no glyph layout is done for them.
		if( !font.isEmbedded() )
		{
			TextRun text = rs.textState.getFont().createGlyphs( buffer, rs.textState );
			AffineTransform at = TextLayout2.createTransform( rs );
			text.transform( TransformUtil.multiply( rs.getPageTransform(), at ) );

			reportUnembedded( rs, font, userData, report, pageNumber, text.getShape().getBounds2D() );
		}
	}

	@Override
	public void checkTextArray( PdfArray pdfArray, RenderState rs, PreflightReport report, int pageNumber,
			Hashtable userData )
	{
		FontBase font = rs.getTextState().getFont();

		if( !font.isEmbedded() )
		{
			AffineTransform at = TextLayout2.createTransform( rs );
			TextRun text = TextLayout2.layoutText( pdfArray, rs, at );
			text.transform( TransformUtil.multiply( rs.getPageTransform(), at ) );

			reportUnembedded( rs, font, userData, report, pageNumber, text.getShape().getBounds2D() );
		}
	}

	/**
	 * Records the font and its effective size in the user data and reports it as not embedded.
	 */
	private void reportUnembedded( RenderState rs, FontBase font, Hashtable userData,
			PreflightReport report, int pageNumber, Rectangle2D rect )
	{
		// The effective size is the length of the vector (size, 0) after the linear part of the
		// text matrix; deltaTransform drops translation. For example, size 12 with a matrix
		// scaling by 2 gives (24, 0), reported as 24.00 pt. Only the text matrix is applied, not
		// the CTM.
		Point2D.Double out = new Point2D.Double( font.getSize(), 0 );

		AffineTransform at = rs.getTextState().getTextMatrix();
		out = (Point2D.Double)at.deltaTransform( out, null );

		double distance = out.distance( 0.0, 0.0 );

		FontKey key = new FontKey( font, distance );

		// The set is created on first use and stored back, so later calls with the same userData
		// add to it. It holds a key for each unembedded font and size seen so far.
		HashSet<FontKey> embeddedFonts = (HashSet<FontKey>) userData.get( embeddedFontsKey );

		if( embeddedFonts == null )
		{
			embeddedFonts = new HashSet<FontKey>();
			userData.put( embeddedFontsKey, embeddedFonts );
		}

		// Repeated pairs collapse through FontKey equality, but the violation below is still added
		// on every call.
		embeddedFonts.add( key );

		report.addViolationAt( fontNotEmbeddedMessage,
				"Font is not embedded: " + font.getName() + " " + distanceFormat.format( distance ) + " pt", pageNumber, rect );
	}

	/**
	 * Wrapper class serves to group font and distance in one class, allows to
	 * compare in hash table key lookup
	 */
	private static class FontKey
	{

		/**
		 * Compared by identity in equals, so two distinct FontBase objects for the same font are
		 * separate keys.
		 */
		private FontBase font;
		/**
		 * The effective size in points, compared exactly.
		 */
		private double size;

		public FontKey( FontBase font, double size )
		{
			this.font = font;
			this.size = size;
		}

		@Override
		public int hashCode()
		{
			// The size is scaled by 100 and truncated to join the hash, so 12.0 contributes 1200.
			// Sizes under 0.01 apart may share a bucket but are still told apart by equals.
			return font.hashCode() + (int)( size * 100 );
		}

		@Override
		public boolean equals( Object obj )
		{
			FontKey key = (FontKey)obj;
			// This matches only the same font instance with an exactly equal size, consistent with
			// hashCode.
			return ( font == key.font && size == key.size );
		}
	}
}
