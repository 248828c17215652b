/*
 * Draws and measures text with an AWT font but places each glyph by the PDF font's advances plus
 * character and word spacing, rather than by AWT's own advances. layoutText turns text bytes into
 * glyph chars and width chars through the encoding, lays out a glyph vector and hands it to
 * measureGlyphs, which rewrites the glyph positions and sums the width. draw, measureText and
 * measureWidth all go through layoutText. draw also shifts vertical-mode text by the stored
 * offsets, scaled by font size, and restores the graphics transform before returning. deriveFont
 * carries both offsets over to the new font.
 */
package com.solvalio.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.MeasuredText;
import com.solvalio.text.font.encoding.CharCodes;
import com.solvalio.text.font.encoding.Encoding;

import java.awt.Font;
import java.awt.Stroke;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

public class SpacedTextFont extends AwtTextFont {
	private int horizontalOffset;
	private int verticalOffset;

	public SpacedTextFont(PdfFont pdfFont, Font font, float fSize,
			Encoding encoding, FontDescriptor fontDescriptor, int horizontalOffset, int verticalOffset) {
		super(pdfFont, font, fSize, encoding, fontDescriptor);
		this.horizontalOffset = horizontalOffset;
		this.verticalOffset = verticalOffset;
	}

	/**
	 * Pairs a laid-out glyph vector with its total advance along the writing direction.
	 */
	static protected class GlyphLayout {
		public GlyphLayout(GlyphVector glyphVector, double width) {
			this.glyphVector = glyphVector;
			this.width = width;
		}

		public GlyphVector glyphVector;
		public double width;
	}

	@Override
	protected double measureGlyphs(GlyphVector vector, char[] chars, int offset,
			GraphicsState gs, int wMode) {
		double width = 0;

		// Each glyph is moved to the running width, along x in horizontal mode or along y in
		// vertical mode. For example, advances 0.5 and 0.6 with charSpacing 0.1 put glyph 1 at 0.6
		// and return 1.3.
		for (int i = 0; i < vector.getNumGlyphs(); ++i) {
			Point2D glyphPos = vector.getGlyphPosition(i);
			
			if (getWMode() == 0)
				glyphPos.setLocation(width, glyphPos.getY());
			else
				glyphPos.setLocation(0, width);

			vector.setGlyphPosition(i, glyphPos);

			GlyphMetrics metrics = vector.getGlyphMetrics(i);
			
			// The PDF font supplies the advance; AWT's advance is passed as the previous value,
			// which a MetricsFont without widths or an average width hands back unchanged.
			double dWidth = pdfFont.getCharAdvance(chars[i + offset],
					metrics.getAdvance()) + gs.charSpacing;
			
			
			// Word spacing applies only to the space character.
			if (chars[i + offset] == ' ') {
				dWidth += gs.wordSpacing;
			}
			width += dWidth;
		}

		return width;
	}

	private GlyphLayout layoutText(byte[] textBytes, GraphicsState gs) {
		CharCodes codes = encoding.toCharCodes(textBytes);
		// Glyph chars choose the shapes, and width chars feed measureGlyphs; their indexes must
		// line up with the glyphs.
		char[] glyphChars = codes.getGlyphChars(false);
		char[] widthChars = codes.getWidthChars(false);

		GlyphVector vector = font.layoutGlyphVector(fontRenderContext, glyphChars, 0, glyphChars.length, 0);
		double width = measureGlyphs(vector, widthChars, 0, gs, 0);
		
		/*
		 * return the result
		 */
		return new GlyphLayout(vector, width);
	}

	@Override
	public double draw(char[] textBytes, RenderContext renderContext,
			Stroke charStroke, AffineTransform originalTM) {
		AffineTransform originalTransform = renderContext.graphics.getTransform();
		
		/*
		 * check for vertical writing, we need to offset the paint 
		 * location before rendering
		 */
		if (getWMode() == 1) {
			// Vertical text is shifted left by half the horizontal offset and along y by the
			// vertical offset, both scaled by size; for example, size 10 with offsets 1000 and 880
			// gives -5 and 8.8.
			renderContext.graphics.translate(-horizontalOffset * getSize()/2000f, verticalOffset * getSize()/1000f);
		}

		// Flip the text so that it's not upside down
		renderContext.graphics.setFont(font);
		renderContext.graphics.scale(1.0, -1.0);

		// Calculate the text length

		GlyphLayout glyphLayout = layoutText(PdfString.toBytes(new String(textBytes)),
				renderContext.getState().graphicsState);

		// Render the laid out glyphs
		if (renderContext.getState().graphicsState.isFillMode()) {
			// Fill, stroke and clip modes are checked separately, so one text run can be filled,
			// stroked and clipped.
			renderContext.showGlyphVector(glyphLayout.glyphVector, 0, 0);
		}
		if (renderContext.getState().graphicsState.isStrokeMode()) {
			Stroke oldStroke = renderContext.graphics.getStroke();
			// The char stroke replaces the current stroke only while the outline is stroked.
			renderContext.graphics.setStroke(charStroke);
			renderContext.strokeShape(glyphLayout.glyphVector.getOutline());
			renderContext.graphics.setStroke(oldStroke);
		}

		// Render character clipping
		if (renderContext.getState().graphicsState.isClipMode()) {
			renderContext.clipShape(glyphLayout.glyphVector.getOutline());
		}
		
		/*
		 * advance past the drawn text in the writing direction
		 */
		if (getWMode() == 0) {
			renderContext.graphics.translate(glyphLayout.width, 0);
		} else {
			renderContext.graphics.translate(0, glyphLayout.width);
		}

		// Restoring the saved transform undoes every translate and scale made here; the advance
		// reaches the caller only through the return value.
		renderContext.graphics.setTransform(originalTransform);
		
		return glyphLayout.width;
	}

	public MeasuredText measureText(byte[] textBytes, GraphicsState gs) {
		GlyphLayout glyphLayout = layoutText(textBytes, gs);

		/*
		 * convert position offsets from text coordinate space 
		 * to 1/size units
		 */
		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < glyphLayout.glyphVector.getNumGlyphs(); ++i) {
			// For example, a glyph at x 24 with size 12 gives an offset of 2.0.
			double glyphOffset = glyphLayout.glyphVector.getGlyphPosition(i).getX() / getSize();
			
			//we use the x coord for horizontal writing, and the y coord for vertical writing
			if (getWMode() == 1) {
				glyphOffset = glyphLayout.glyphVector.getGlyphPosition(i).getY() / getSize();
			}
			
			positions.add(new Double(glyphOffset));
		}
		
		// Width and metrics are divided by size so they match the glyph offsets.
		double width = glyphLayout.width / getSize();
		double spaceWidth = getCharWidth(' ') / getSize();
		double leading = getLeading() / getSize();
		double ascent = getAscent() / getSize();
		
		char[] uTextChars = encoding.toCharCodes(textBytes).getUnicodeChars(false);

		return new MeasuredText(new String(uTextChars), width, positions, leading,
				ascent, spaceWidth, getWMode() == 1);
	}

	public double measureWidth(byte[] textBytes, GraphicsState gs) {
		GlyphLayout glyphLayout = layoutText(textBytes, gs);
		// Horizontal scaling is applied only to this result; for example, width 12 with
		// horizontalScale 0.5 gives 6.
		return glyphLayout.width * gs.horizontalScale;
	}

	@Override
	public TextFont deriveFont(PdfFont pdfFont, Encoding encoding, float fSize) {
		// A derived font keeps the AWT font, descriptor and both offsets but takes the new PDF
		// font, encoding and size.
		return new SpacedTextFont(pdfFont, font, fSize, encoding, fontDescriptor, horizontalOffset, verticalOffset);
	}
}
