/*
 * Static helpers that turn the current text state into geometry for the text checks.
 * createTransform builds the text-space transform from the text matrix, the pending offset, the
 * rise and the horizontal scale. layoutText walks a TJ array twice. The first pass advances
 * offsetX by string widths and numeric adjustments; the second builds one TextRun, inserting a
 * space or a gap for each adjustment. The callers in this package create the transform before
 * calling layoutText, so it reflects the position where the array starts.
 */
package com.solvalio.pdfx.check;

import com.solvalio.font.FontBase;
import com.solvalio.graphics.geom.TransformUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfx.state.RenderState;

import java.awt.geom.AffineTransform;
import java.util.Vector;

public class TextLayout2
{
	/**
	 * Builds the transform for text drawn at the current text position.
	 */
	public static AffineTransform createTransform( RenderState rs )
	{
		// This copies the text matrix, so the translations below do not change the text state.
		AffineTransform at = new AffineTransform( rs.textState.getTextMatrix() );
		at.translate( rs.textState.offsetX, rs.textState.offsetY );
		at.translate( 0, rs.textState.getRise() );
		at.scale( rs.textState.getHorizontalScale(), 1 );

		return at;
	}
	
	/**
	 * Lays out the strings and spacing adjustments of a TJ array, advancing the
	 * text position, and returns the combined glyphs.
	 */
	public static TextRun layoutText( PdfArray pdfArray, RenderState rs, AffineTransform at )
	{
		Vector objects = new Vector();
		for( int i = 0; i < pdfArray.size(); i++ )
		{
			PdfObject obj = pdfArray.getRaw( i );
			objects.addElement( obj );

			if( obj instanceof PdfString )
			{
				char[] str = ( (PdfString) obj ).getChars();
				double width = rs.textState.getFont().getStringWidth( str, rs.textState );
				// Each string moves the pen right by its measured width.
				rs.textState.offsetX = rs.textState.offsetX + width;
			}
			else
			{
				double tj = ColorUtil.toDouble( obj );
				// A TJ number is in thousandths of text space and moves the pen left when
				// positive. For example, -250 at size 12 adds 3 to offsetX.
				rs.textState.offsetX = rs.textState.offsetX - ( tj / 1000 ) * rs.textState.getFont().getSize();
			}
		}

		FontBase font = rs.textState.getFont();
		
		// When the font has no width for the space glyph, its default width is used for the
		// word-gap threshold.
		double spaceWidth = font.getCharWidth( ' ' );
		if( spaceWidth == 0 )
			spaceWidth = font.getDefaultWidth();
		
		TextRun shape = null;
		double width = 0;
		for( int i = 0; i < objects.size(); i++ )
		{
			PdfObject obj = (PdfObject) objects.get( i );

			if( obj instanceof PdfString )
			{
				TextRun gs = font.createGlyphs( ( (PdfString) obj ).getChars(), rs.textState );
				double gsWidth = gs.getWidth();
				if( shape == null )
					shape = gs;
				else
					shape.append( gs );

				width = width + gsWidth;
			}
			else
			{
				double tj = ColorUtil.toDouble( obj );
				// This is the same shift as in the first pass, with its sign flipped so that
				// positive means a wider gap. Adjustments before the first string only add to
				// width.
				double x = -( tj / 1000 ) * font.getSize();
				if( shape != null )
				{
					// a large enough gap counts as a word space unless a space is already there
					if( x >= spaceWidth * .8 && i < objects.size() - 1 )
					{
						// When the text so far already ends in a space, only a gap is added, so no
						// double space appears.
						if( shape.getText().length() > 0 && shape.getText().charAt( shape.getText().length() - 1 ) == ' ' )
							shape.appendGap( x );							
						else if( objects.get( i + 1 ) instanceof PdfString )
						{
							PdfString nextStr = (PdfString) objects.get( i + 1 );
							// Likewise, a following string that starts with a space gets a plain
							// gap.
							if( nextStr.getText().length() > 0 && nextStr.getText().charAt( 0 ) == ' ' )
								shape.appendGap( x );
							else
								shape.appendChar( (char) 0x20, x );
						}
						else
							shape.appendChar( (char) 0x20, x );
					}
					else if( i < objects.size() - 1 )
						shape.appendGap( x );
				}

				width = width + x;
			}
		}

		// An array with no strings still yields an empty run, so callers always get a non-null
		// TextRun.
		if( shape == null )
			shape = font.createGlyphs( new char[0], rs.textState );

		// This scales the caller's transform in place by the font size before it is applied to the
		// run.
		at.scale( font.getSize(), font.getSize() );
		shape.transform( TransformUtil.multiply( rs.getPageTransform(), at ) );
		
		return shape;
	}
}
