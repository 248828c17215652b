/*
 * Adapts a java.awt.Font to the PdfFont interface, laying out decoded PDF text as AWT glyph
 * vectors whose positions come from the PDF widths in an AppearanceResult rather than from AWT
 * advances. Text passes through the GraphicsState encoder, is optionally swapped to vertical
 * presentation forms, split into bidi runs and laid out with Font.layoutGlyphVector. The inner
 * AwtTextRun keeps that layout, accumulating advanceWidth across runs, and draws it or turns it
 * into per-character rectangles. getGlyphBounds and getTextPositions take a separate path through
 * layoutRuns and measureAdvance. Ascent and descent are stored per unit of font size and scaled by
 * the current size on request.
 */
package com.solvalio.font.layout;

import com.solvalio.font.layout.encoding.EncodedText;
import com.solvalio.font.layout.encoding.GraphicsState;
import com.solvalio.font.layout.encoding.IdentityEncoder;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.GraphicsContext;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.text.GlyphWidthList;
import com.solvalio.pdf.text.TextPositions;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Writing mode is read from the encoder each time it is needed, so setEncoder can switch a font
 * between horizontal and vertical layout.
 */
public class AwtFont implements PdfFont {
	protected Font font;

	/**
	 * Shared font render context used for text layout.
	 */
	protected static final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);

	/**
	 * PDF glyph metrics; calls to getWidth pass a fallback as their second argument, either the
	 * AWT advance or 0.
	 */
	protected AppearanceResult widths;

	/**
	 * Decodes PDF strings into presentation characters, logical characters and character codes,
	 * and supplies the writing mode.
	 */
	protected GraphicsState encoder;

	protected FontDescriptor descriptor;

	/**
	 * Ascent and descent are kept per unit of font size, and getAscent and getDescent multiply
	 * them by the derived size.
	 */
	protected double ascent;
	protected double descent;
	
	/**
	 * In this class the line metrics are only set in the constructor, where they copy ascent and
	 * descent.
	 */
	protected double lineAscent;
	protected double lineDescent;
	
	String family;
	int style;
	
	
	/**
	 * Shared zero that seeds and pads the per-character kerning list built from TJ arrays.
	 */
	private static final Double ZERO = new Double(0);
	
	/**
	 * The stored font is derived at the requested size, while family, style and max bounds are
	 * read from the font passed in, at that font's own size.
	 */
	public AwtFont(AppearanceResult widths, Font font, float size, GraphicsState encoder, FontDescriptor descriptor) {
		this.widths = widths;
		this.font = font.deriveFont(size);
		this.descriptor = descriptor;
		this.encoder = encoder;
		this.family = font.getFamily();
		this.style = font.getStyle();
		
		Rectangle2D maxBounds = font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));
		// Descriptor metrics are in thousandths of an em: an ascent of 800 becomes 0.8, which
		// getAscent turns into 9.6 at 12 points, and a descent of -200 becomes 0.2 through
		// Math.abs.
		if (descriptor != null) {
			// If a descriptor is specified use its ascent and descent
			ascent = descriptor.getAscent() / 1000.0;
			descent = Math.abs(descriptor.getDescent()) / 1000.0;
		} else {
			// AWT's y axis points down, so the top of the max bounds is negative and its absolute
			// value is the ascent, while maxY is the extent below the baseline.
			ascent = Math.abs(maxBounds.getMinY());
			descent = maxBounds.getMaxY();
		}
		lineAscent = ascent;
		lineDescent = descent;
	}
	
	@Override
	public String getFamily() {
		return family;
	}
	
	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public void setEncoder(GraphicsState _encoder) {
		encoder = _encoder;
	}

	@Override
	public double drawString(char[] chars, GraphicsContext context, Stroke stroke, AffineTransform transform) {
		// Lays out a fresh run with the context's current text state and the shared render
		// context, and returns its advance without horizontal scaling.
		return new AwtTextRun(context.getState().textState, null, chars).drawRun(context, stroke, transform);
	}

	@Override
	public double getStringWidth(char[] chars, TextState state) {
		// Unlike drawString, the measured advance is multiplied by the state's horizontal scaling.
		return new AwtTextRun(state, null, chars).getAdvanceWidth() * state.horizontalScaling;
	}

	/**
	 * Holds the glyph vectors and advance widths of the runs of a string.
	 */
	protected static class GlyphRun {
		public GlyphVector [] glyphs;
		public double [] advances;
		public double totalWidth;
		
		/**
		 * Single-run form, used when the whole string has one direction.
		 */
		public GlyphRun(GlyphVector _glyphs, double width) {
			glyphs = new GlyphVector[] {_glyphs};
			advances = new double[] {width};
			totalWidth = width;
		}

		/**
		 * Multi-run form for mixed-direction text; totalWidth is the sum of all run advances.
		 */
		public GlyphRun(GlyphVector [] _glyphs, double [] _advances) {
			glyphs = _glyphs;
			advances = _advances;
			totalWidth = 0;
			for (int i = 0; i < advances.length; i++)
				totalWidth += advances[i];
		}
		
	}
	
	/**
	 * A laid-out run of text; advanceWidth grows as each bidi run is positioned, and run holds the
	 * RunGlyphs from the most recent layoutRun call.
	 */
	protected class AwtTextRun extends TextRun {
		protected FontRenderContext frc;
		protected RunGlyphs run;
		
		/**
		 * Built lazily on the first vertical conversion and kept per run instance.
		 */
		Map<Character, Character> verticalForms = null;
		
		public AwtTextRun(TextState state, FontRenderContext _frc, char [] chars) {
			super(state);
			frc = _frc == null ? fontRenderContext : _frc;
			// Vertical runs start their advance at the vertical origin, e.g. verticalOriginY 880
			// at 10 points gives 8.8.
			if (isVertical() && widths instanceof AdjustableMetrics)
				advanceWidth = ((AdjustableMetrics)widths).verticalOriginY / 1000.0 * AwtFont.this.getSize();
			layoutText(chars);
		}

		/**
		 * Builds a run from a TJ array, mixing strings with numeric adjustments in thousandths of
		 * text space.
		 */
		public AwtTextRun(TextState state, FontRenderContext _frc, PdfArray array) {
			super(state);
			frc = _frc == null ? fontRenderContext : _frc;
			
			if (isVertical() && widths instanceof AdjustableMetrics)
				advanceWidth = ((AdjustableMetrics)widths).verticalOriginY / 1000.0 * AwtFont.this.getSize();
			
			// Identity encoders decode the string's characters directly; other encoders first
			// convert the string to bytes and decode those.
			boolean identityEncoding = encoder instanceof IdentityEncoder;
			
			// Inspect the text and spacing adjustments
			StringBuilder presentationText = new StringBuilder();
			StringBuilder logicalText = new StringBuilder();
			StringBuilder logicalCodes = new StringBuilder();
			ArrayList<Double> kerningOffsets = new ArrayList<Double>();
			
			// kerningOffsets holds one slot per logical character plus a trailing slot for the
			// next one; each number adjusts the trailing slot. For [(AB) -120 (C)] the list grows
			// [0], [0,0,0], [0,0,120], then [0,0,120,0], so C gets +120.
			kerningOffsets.add(ZERO);
			// One entry per string element, holding that element's presentation length; entries
			// past the last string stay 0, which ends the line loop in buildCharRects.
			int [] charCounts = new int[array.size()];
			
			int index = 0;
			for (int i = 0; i < array.size(); i++) {
				try {
					PdfObject obj = array.get(i);
					if (obj instanceof PdfString) {
						char[] pdfChars = ((PdfString) obj).getChars();
						EncodedText encoded;
						String pdfText = new String(pdfChars);
						if (identityEncoding)
							encoded = encoder.decodeString(pdfText);
						else {
							byte [] pdfBytes = PdfString.toBytes(pdfText);
							encoded = encoder.decodeBytes(pdfBytes);
						}
						char [] presentation = encoded.getPresentationChars();
						char [] verticalForms = toVerticalForms(presentation);
						presentationText.append(verticalForms);
						
						char [] logical = encoded.getChars(false);
						logicalText.append(logical);
						logicalCodes.append(encoded.getCharCodes(false));
						
						charCounts[index++] = presentation.length;
						
						for (int k = 0; k < logical.length; k++)
							kerningOffsets.add(ZERO);
					} else {
						// Numbers are subtracted because a positive TJ adjustment moves the next
						// character back toward the start.
						kerningOffsets.set(kerningOffsets.size() - 1, new Double(kerningOffsets.get(kerningOffsets.size() - 1).doubleValue() - obj.doubleValue()));
					}
				} catch (PDFException e) { }
			}
			// Presentation characters feed the AWT layout, logical characters select PDF widths,
			// and codes label the character rectangles.
			char [] rawChars = new char[presentationText.length()];
			presentationText.getChars(0, rawChars.length, rawChars, 0);
			char [] charCodes = new char[logicalCodes.length()];
			logicalCodes.getChars(0, charCodes.length, charCodes, 0);
			char [] chars = new char[logicalText.length()];
			logicalText.getChars(0, chars.length, chars, 0);
			
			// Now layout the text with space adjustments
			layoutBidi(charCodes, rawChars, chars, kerningOffsets, charCounts);
		}

		@Override
		protected GlyphLayout createLayout() {
			// Writing mode 1 is vertical
			if (AwtFont.this.getWritingMode() == 1)
				return new VerticalGlyphLayout(new TextRun.RunLayout(run.buildCharRects()));
			
			return new TextRun.RunLayout(run.buildCharRects());
		}
		
		/**
		 * Bidi analysis and glyph layout use the presentation characters, while the logical
		 * characters and the kerning list go to positioning.
		 */
		private void layoutBidi(char [] charCodes, char [] chars, char [] fontChars, ArrayList<Double> kerningOffsets, int [] charCounts) {
			int direction;
			if (Bidi.requiresBidi(chars, 0, chars.length)) {
				// Lay out each bidi run separately
				Bidi bidiReordering = new Bidi(chars, 0, null, 0, chars.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
				int runCount = bidiReordering.getRunCount();
				for (int i = 0; i < runCount; i++) {
					int runStart = bidiReordering.getRunStart(i);
					int runLimit = bidiReordering.getRunLimit(i);
					direction = Font.LAYOUT_LEFT_TO_RIGHT;
					// An odd embedding level marks a right-to-left run.
					if (bidiReordering.getRunLevel(i) % 2 == 1)
						direction = Font.LAYOUT_RIGHT_TO_LEFT;
					GlyphVector glyphs = font.layoutGlyphVector(frc, chars, runStart, runLimit, direction);
					// Each bidi run receives only its own slice of the kerning offsets.
					layoutRun(glyphs, fontChars, charCodes, direction, kerningOffsets.subList(runStart, runLimit), charCounts);
				}
			} else {
				direction = Font.LAYOUT_LEFT_TO_RIGHT;
				layoutRun(font.layoutGlyphVector(frc, chars, 0, chars.length, direction), fontChars, charCodes, direction, kerningOffsets, charCounts);
			}
		}
		
		/**
		 * Lays out a string without spacing adjustments.
		 */
		private void layoutText(char [] chars) {
			boolean identityEncoding = encoder instanceof IdentityEncoder;
			
			char[] pdfChars;
			EncodedText encoded;
			String pdfText = new String(chars);
			if (identityEncoding)
				encoded = encoder.decodeString(pdfText);
			else {
				byte [] pdfBytes = PdfString.toBytes(pdfText);
				encoded = encoder.decodeBytes(pdfBytes);
			}
			pdfChars = encoded.getPresentationChars();
			char [] charCodes = encoded.getCharCodes(false);
			
			
			pdfChars = toVerticalForms(pdfChars);
			chars = encoded.getChars(false);
			int [] charCounts = new int[1];
			charCounts[0] = pdfChars.length;
			
			int direction;
			if (Bidi.requiresBidi(pdfChars, 0, pdfChars.length)) {
				// Bidi reordering for each run
				Bidi bidiReordering = new Bidi(pdfChars, 0, null, 0, pdfChars.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
				int runCount = bidiReordering.getRunCount();
				for (int i = 0; i < runCount; i++) {
					int runStart = bidiReordering.getRunStart(i);
					int runLimit = bidiReordering.getRunLimit(i);
					direction = Font.LAYOUT_LEFT_TO_RIGHT;
					if (bidiReordering.getRunLevel(i) % 2 == 1)
						direction = Font.LAYOUT_RIGHT_TO_LEFT;
					GlyphVector glyphs = font.layoutGlyphVector(frc, pdfChars, runStart, runLimit, direction);
					layoutRun(glyphs, chars, charCodes, direction, null, charCounts);
				}
			} else {			
				direction = Font.LAYOUT_LEFT_TO_RIGHT;
				layoutRun(font.layoutGlyphVector(frc, pdfChars, 0, pdfChars.length, direction), chars, charCodes, direction, null, charCounts);
			}
		}
		
		private void layoutRun(GlyphVector glyphs, char [] fontChars, char [] charCodes, int direction, List<Double> kerningOffsets, int [] charCounts) {
			// The advance is captured before positionGlyphs increases it, so adjustBounds can
			// shift the run's bounds to where the run starts.
			double startWidth = advanceWidth;
			run = new RunGlyphs(glyphs, advanceWidth, charCodes, fontChars, charCounts);
			positionGlyphs(glyphs, fontChars, direction, kerningOffsets, charCodes);
			
			Rectangle2D rc = adjustBounds(glyphs, startWidth);
			bounds.add(rc);
		}
		
		/**
		 * Converts text to vertical character forms
		 * @param chars character codes
		 * @return chars as vertical forms
		 */
		private char[] toVerticalForms(char[] chars) {
			// In horizontal mode the input array is returned unchanged; otherwise a new array is
			// built.
			if (!isVertical())
				return chars;
			
			if (verticalForms == null) {
				verticalForms = new HashMap<Character, Character>();
				verticalForms.put(new Character('\uFF0C'), new Character('\uFE10')); // comma
				verticalForms.put(new Character('\u3001'), new Character('\uFE11')); // ideographic comma
				verticalForms.put(new Character('\u3002'), new Character('\uFE12'));	// ideographic period
				verticalForms.put(new Character('\uFF1A'), new Character('\uFE13'));	// colon
				verticalForms.put(new Character('\uFF1B'), new Character('\uFE14'));	// semicolon
				verticalForms.put(new Character('\uFF01'), new Character('\uFE15'));	// exclamation
				verticalForms.put(new Character('\uFF1F'), new Character('\uFE16'));	// question mark
				verticalForms.put(new Character('\u3016'), new Character('\uFE17'));	// left white lenticular bracket
				verticalForms.put(new Character('\u3017'), new Character('\uFE18'));	// right white lenticular bracket
				verticalForms.put(new Character('\u2026'), new Character('\uFE19')); 	// horizontal ellipsis
				verticalForms.put(new Character('\u2025'), new Character('\uFE30'));	// two dot leader
				verticalForms.put(new Character('\u2014'), new Character('\uFE31'));	// em dash
				verticalForms.put(new Character('\u2013'), new Character('\uFE32'));	// en dash
				verticalForms.put(new Character('\uFF3F'), new Character('\uFE33'));	// low line
				verticalForms.put(new Character('\uFE4F'), new Character('\uFE34'));	// wavy line, full width
				verticalForms.put(new Character('\uFF08'), new Character('\uFE35'));	// left parenthesis, full width
				verticalForms.put(new Character('\uFF09'), new Character('\uFE36'));	// right parenthesis, full width
				verticalForms.put(new Character('\uFF5B'), new Character('\uFE37'));	// left curly bracket, full width
				verticalForms.put(new Character('\uFF5D'), new Character('\uFE38'));	// right curly bracket, full width
				verticalForms.put(new Character('\u3014'), new Character('\uFE39'));	// left tortoise shell bracket, full width
				verticalForms.put(new Character('\u3015'), new Character('\uFE3A'));	// right tortoise shell bracket, full width
				verticalForms.put(new Character('\u3010'), new Character('\uFE3B'));	// left black lenticular bracket, full width
				verticalForms.put(new Character('\u3011'), new Character('\uFE3C'));	// right black lenticular bracket, full width
				verticalForms.put(new Character('\u300A'), new Character('\uFE3D'));	// left double angle bracket, full width
				verticalForms.put(new Character('\u300B'), new Character('\uFE3E'));	// right double angle bracket, full width
				verticalForms.put(new Character('\u3008'), new Character('\uFE3F'));	// left angle bracket, full width
				verticalForms.put(new Character('\u3009'), new Character('\uFE40'));	// right angle bracket, full width
				verticalForms.put(new Character('\u2329'), new Character('\uFE3F'));	// left angle bracket
				verticalForms.put(new Character('\u232A'), new Character('\uFE40'));	// right angle bracket
				verticalForms.put(new Character('\u300C'), new Character('\uFE41'));	// left corner bracket, full width
				verticalForms.put(new Character('\u300D'), new Character('\uFE42'));	// right corner bracket, full width
				verticalForms.put(new Character('\u300E'), new Character('\uFE43'));	// left white corner bracket, full width
				verticalForms.put(new Character('\u300F'), new Character('\uFE44'));	// right white corner bracket, full width
				verticalForms.put(new Character('\uFF3B'), new Character('\uFE47'));	// left square bracket, full width
				verticalForms.put(new Character('\uFF3D'), new Character('\uFE48'));	// right square bracket, full width
			}
			
			char [] verticalChars = new char[chars.length];
			for (int i = 0; i < chars.length; i ++) {
				Character c = new Character(chars[i]);
				if (verticalForms.containsKey(c)) {
					char vertical = verticalForms.get(c).charValue();
					// A vertical form is only substituted if the font can display it, so the
					// original character is kept when the font lacks it.
					if (font.canDisplay(vertical))
						verticalChars[i] = vertical;
					else
						verticalChars[i] = chars[i];
				} else
					verticalChars[i] = chars[i];
			}
			return verticalChars;
		}

		@Override
		public Rectangle2D getBounds() {
			// Writing mode 0 is horizontal
			if (AwtFont.this.getWritingMode() == 0) {
				// Horizontal bounds use the PDF ascent and descent with the full extent, e.g.
				// ascent 7, descent 2, extent 50 gives (0, -2, 50, 9).
				double ascent = widths.getAscent();
				double descent = widths.getDescent();
			
				return new Rectangle2D.Double(0, -descent, extent, ascent + descent);
			}
			return super.getBounds();
		}
		
		
		/**
		 * Only the x extent of the visual bounds is used horizontally; the height comes from PDF
		 * metrics so runs in different fonts line up.
		 */
		private Rectangle2D adjustBounds(GlyphVector glyphs, double extraWidth) {
			Rectangle2D rc = glyphs.getVisualBounds();
			if (AwtFont.this.getWritingMode() == 0) {
				// For horizontal mode we shift bounds by start width and use ascents/descents from PDF metrics instead of the potentially different AWT metrics
				double ascent = widths.getAscent();
				double descent = widths.getDescent();
				rc.setRect(extraWidth + rc.getMinX(), -descent, rc.getWidth(), ascent + descent);
			} else { // vertical
				// Vertical runs grow downward: a run 10 high starting at advance 8.8 gets y =
				// -18.8.
				rc.setRect(rc.getMinX(), -(rc.getHeight() + extraWidth), rc.getWidth(), rc.getHeight());	
			} 
			return rc;
		}
		
		private void positionGlyphs(GlyphVector glyphs, char [] fontChars, int direction, List<Double> kerningOffsets, char [] text) {
			boolean vertical = isVertical();
			double w2 = 0, h2 = 0;
			
			// Vertical placement needs AdjustableMetrics; without it the glyphs are positioned as
			// horizontal text. defaultWidth 1000 at 12 points gives w2 = -6, and verticalAdvance
			// 1000 gives h2 = -12.
			if (vertical && widths instanceof AdjustableMetrics) {
				w2 = ((AdjustableMetrics)widths).defaultWidth / 2000.0 * AwtFont.this.getSize();
				w2 = -w2;
				h2 = ((AdjustableMetrics)widths).verticalAdvance / 1000.0 * AwtFont.this.getSize();
				h2 = -h2;
			} else
				vertical = false;
			
			// Only left-to-right runs get PDF widths, kerning and spacing; right-to-left runs keep
			// the AWT positions.
			if ((direction & Font.LAYOUT_RIGHT_TO_LEFT) == 0) { 
				double xOffset = 0, maxX = 0;
				int lastCharIndex = -1;
				// Position individual characters
				for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
					int charIndex = glyphs.getGlyphCharIndex(i); 
					// Kerning is applied once per character, when the character index changes, so
					// ligature or multi-glyph characters are not kerned twice.
					if (kerningOffsets != null && charIndex != lastCharIndex) {
						Double kerningOffset = (Double)kerningOffsets.get(charIndex);
						// Offsets are thousandths of the font size: 120 at 10 points shifts by
						// 1.2, negated for vertical text, which advances in negative y.
						kerningOffset = new Double(kerningOffset.doubleValue() * (.001 * getMetrics().getFontSize()));
						if (isVertical())
							kerningOffset = -kerningOffset;
						xOffset += kerningOffset;
					}
					Point2D glyphPosition = glyphs.getGlyphPosition(i);
					// The position is copied into a new Point2D before it is changed and written
					// back with setGlyphPosition.
					glyphPosition = new Point2D.Double(glyphPosition.getX(), glyphPosition.getY());
					if (vertical)
						glyphPosition.setLocation(w2, xOffset);
					else
						glyphPosition.setLocation(xOffset, glyphPosition.getY());
					glyphs.setGlyphPosition(i, glyphPosition);
					
					// Advance to the start of the next character.
					if (charIndex != lastCharIndex) {
						double advance;
						if (vertical)
							advance = h2;
						else {
							GlyphMetrics glyphMetrics = glyphs.getGlyphMetrics(i);
							// When the metrics say missing widths are zero, a character without a
							// PDF width advances by 0 instead of by the AWT advance.
							advance = widths.getWidth(fontChars[charIndex], widths.isMissingWidthZero() ? 0 : glyphMetrics.getAdvance());
						}
						// maxX excludes spacing, so the extent ends at the last glyph's width
						// while advanceWidth includes trailing spacing. Widths 6 and 5 with char
						// spacing 1 and a second space with word spacing 2 give maxX 12 and
						// xOffset 15.
						maxX = xOffset + advance;

						assert (advance >= 0);
						// Spacing is subtracted in vertical mode because vertical advances are
						// negative.
						double w = advance + (vertical ? -state.charSpacing : state.charSpacing);
						// Word spacing applies to the space character
						if (fontChars[charIndex] == 0x20)
							w += vertical ? -state.wordSpacing : state.wordSpacing;
						xOffset += w;
					}
					lastCharIndex = charIndex;
				}
				
				extent = advanceWidth + maxX;
				advanceWidth += xOffset;
			} else {   // entire run right-to-left layout
				// Right-to-left runs advance by the AWT logical width, and their extent equals the
				// new advance.
				advanceWidth += glyphs.getLogicalBounds().getWidth();
				extent = advanceWidth;
			}
		}
		
		public int getGlyphCount () {
			return (run == null || run.glyphs == null) ? 0 : run.glyphs.getNumGlyphs();
		}
		
		@Override
		public double getSpaceWidth() {
			// getCharWidth already falls back to AWT bounds, so the default width is used only
			// when both give zero.
			double spaceWidth = AwtFont.this.getCharWidth(' ');
			if (spaceWidth == 0)
				spaceWidth = widths.getDefaultWidth();
			return spaceWidth;
		}
				
		@Override
		public double [] getOrigin() 
		{
			if (isVertical()) {
				// The next run's origin follows the advance along the run direction, downward for
				// vertical text.
				return new double[] {0, -advanceWidth };
			} else {
				return new double[] {advanceWidth, 0 };
			}
		}
		
		@Override
		protected AppearanceResult getMetrics() {
			return widths;
		}
		
		@Override
		public double drawRun (GraphicsContext context, Stroke baseStroke, AffineTransform clip) {
			// Glyph vectors are laid out in AWT's downward y space, so the context is flipped
			// before drawing.
			context.scale(1.0, -1.0); // Vertical flip 
			draw(context, baseStroke);
			context.restore();
			return advanceWidth;
		}
		
		public void draw(GraphicsContext context,  Stroke baseStroke) {
			if (run == null)
				return;
			
			// Moves to the advance at which the last laid-out run started, along x for horizontal
			// and y for vertical text.
			translateBaseline(context, run.baseline);
			drawGlyphs(run.glyphs, context, baseStroke);
		}
		
		private void translateBaseline (GraphicsContext context, double baseline) 
		{
			if (AwtFont.this.getWritingMode() == 0)
				context.graphics.translate(baseline, 0);
			else 
				context.graphics.translate(0, baseline);
		}
		
		private void drawGlyphs (GlyphVector glyphs, GraphicsContext context, Stroke baseStroke) {
			// Fill, stroke and clip are tested separately, so a render mode can combine them;
			// stroking swaps in baseStroke only for the outline and then puts back the previous
			// stroke.
			if (context.getState().textState.isFill())
				context.drawGlyphVector(glyphs, 0, 0);

			if (context.getState().textState.isStroke()) {
				Stroke saveStroke = context.graphics.getStroke();
				context.graphics.setStroke (baseStroke);
				context.stroke(glyphs.getOutline());
				context.graphics.setStroke(saveStroke);
			}
			
			if (context.getState().textState.isClip())
				context.clip(glyphs.getOutline());
		}
		
		/**
		 * Get the width required to render this run
		 * @return the width in text space units (ignoring any scaling)
		 */
		public double getAdvanceWidth() {
			return advanceWidth;
		}
		
		@Override
		protected boolean isVertical() {
			if (AwtFont.this.getWritingMode() == 1)
				return true;
			
			return false;
		}
		
		/**
		 * Compares, for each character code, the summed PDF widths of its decoded characters with
		 * the AWT bounds width of the code at the current size; a gap over 0.1 returns false.
		 * Without a run it returns true.
		 */
		@Override
		public boolean hasConsistentWidths() {
			if (run != null) {
				String str = new String(run.charCodes);
				for (int i = 0; i < str.length(); i++) {
					String strC = str.substring(i, i + 1);
					char [] strC_chars = AwtFont.this.encoder.decodeString(strC).getChars(true);
					// A code that decodes to null is left out of the comparison.
					if (strC_chars == null)
						continue;
					double aC = 0;
					for (int j = 0; j < strC_chars.length; j++) {
						aC += widths.getWidth(strC_chars[j], 0);
					}
		
					Rectangle2D bytesB = AwtFont.this.font.getStringBounds(strC, fontRenderContext);
					
					if (Math.abs(aC - bytesB.getWidth()) > 0.1)
						return false;
					
				}
				return true;
			}
			return true;
		}

		@Override
		public List<List<CharRect>> getCharRects() {
			// Needs a run laid out by one of the constructors.
			return run.buildCharRects();
		}
		
		/**
		 * Glyph vector of one bidi run, the advance it starts at, and the logical text, codes and
		 * per-element counts used to label rectangles.
		 */
		protected class RunGlyphs {
			GlyphVector glyphs;
			double baseline;
			
			char [] text;
			char [] charCodes;
			int [] charCounts;

			RunGlyphs(GlyphVector _glyphs, double _baseline, char [] _charCodes, char [] _text, int [] _charCounts)
			{
				glyphs = _glyphs;
				baseline = _baseline;
				text = _text;
				charCodes = _charCodes;
				charCounts = _charCounts;
			}
			
			public List<List<CharRect>> buildCharRects ()
			{
				// Produces one list per TJ string element, so element boundaries survive in the
				// character rectangles.
				List<List<CharRect>> linesOfRects = new ArrayList<List<CharRect>>();

				// 
				// Glyphs that share a character index are accumulated into one rectangle,
				// which is emitted when the next character starts.
				//
				
				int charIndex = 0;
				int charCountsEnd = 0;
				int glyph = 0;
				int glyphCharIndex = glyphs.getGlyphCharIndex(glyph);
				Rectangle2D accruedRect;
				int lastCharIndex;
				List<CharRect> charRectsLine;
				
				// Each pass takes the next element's presentation count and consumes glyphs whose
				// character index falls below the running end. With counts [2,1] and glyph indices
				// 0,0,1,2 the first list gets characters 0 and 1 and the second list gets
				// character 2.
				while (charIndex < charCounts.length && charCounts[charIndex] > 0) {

					charRectsLine = new ArrayList<CharRect>();

					lastCharIndex = -1;
					accruedRect = null;
					boolean isVertical = (AwtFont.this.getWritingMode() == 1);
					
					charCountsEnd += charCounts[charIndex++];
	
					while (glyphCharIndex < charCountsEnd && glyph < glyphs.getNumGlyphs()) {
	
						// glyph is advanced here, so the glyph index is post-incremented before
						// its next character index is read.
						Rectangle2D glyphRect = glyphs.getGlyphLogicalBounds(glyph++).getBounds2D();
	
						if (glyphCharIndex == lastCharIndex) {
							// Accumulate the rectangle
							accruedRect.add(glyphRect);
						} else {
							// This is a new character
							if (accruedRect != null) {
								 // x refers to the in-line x coordinate (remember the text may be rotated).
								 // Width refers to the in-line width.
								double x = isVertical? accruedRect.getMinY() : accruedRect.getMinX();
								// Glyph bounds are relative to the run's glyph vector, so the
								// run's starting advance is added to get the in-line position.
								x += baseline;
								double width = isVertical? accruedRect.getHeight() : accruedRect.getWidth();
								charRectsLine.add(AwtTextRun.this.new CharRect(text[lastCharIndex], charCodes[lastCharIndex], new String(new char[]{charCodes[lastCharIndex]}), x, width));
							}
							
							accruedRect = glyphRect;
							lastCharIndex = glyphCharIndex;
						}				
						
						// Stops before reading a character index past the last glyph.
						if (glyph >= glyphs.getNumGlyphs())
							break;
						
						glyphCharIndex = glyphs.getGlyphCharIndex(glyph);
						
					}
					// Emits the last accumulated character, which has no later glyph to trigger
					// it.
					if (accruedRect != null) {
						double x = isVertical? accruedRect.getMinY() : accruedRect.getMinX();
						x += baseline;
						
						double width = isVertical? accruedRect.getHeight() : accruedRect.getWidth();
						
						charRectsLine.add(AwtTextRun.this.new CharRect(text[lastCharIndex], charCodes[lastCharIndex], new String(new char[]{charCodes[lastCharIndex]}), x, width));
					}
					linesOfRects.add(charRectsLine);
				}

				return linesOfRects;
			}
		}
	}

	@Override
	public AffineTransform applyTransform(AffineTransform t) {
		// No font-specific transform; the given transform is returned unchanged.
		return t;
	}
	
	@Override
	public PdfFont deriveFont(AppearanceResult wdths, GraphicsState fontEncoder, float size) {
		// Builds from the already-sized AWT font at the new size, keeping the descriptor and
		// replacing metrics and encoder.
		return new AwtFont(wdths, font, size, fontEncoder, descriptor);
	}
	
	@Override
	public double getCharSpacing(int charWidthHundredths) {
		return 0;
	}
	
	@Override
	public boolean isSynthesized(int cCode) {
		return false;
	}
	
	@Override
	public int getFlags() {
		return 0;
	}

	
	@Override
	public boolean isFixedPitch(int cCode) {
		return false;
	}
	
	@Override
	public double getAscent() {
		// Stored fraction times the current size, e.g. 0.8 at 12 points gives 9.6.
		return ascent * font.getSize2D();
	}

	@Override
	public double getDescent() {
		return descent * font.getSize2D();
	}
	
	@Override
	public double getLineAscent() {
		return lineAscent * font.getSize2D();
	}

	@Override
	public double getMaxAscent() {
		// Same value as getLineAscent.
		return lineAscent * font.getSize2D();
	}
	
	@Override
	public float getSize() {
		return font.getSize2D();
	}

	@Override
	public double getCharWidth(char c) {
		// A PDF width of zero or less falls back to the AWT bounds width of the character at the
		// current size.
		double width = widths.getWidth(c, 0);
		if (width <= 0)
			return font.getStringBounds(Character.toString(c), fontRenderContext).getWidth();
		return width;
	}

	@Override
	public TextRun createRun(TextState state, FontRenderContext frc, char[] chars) {
		return new AwtTextRun(state, frc, chars);
	}
	
	@Override
	public TextRun createRunFromText(TextState state, FontRenderContext frc, PdfArray tj) {
		return new AwtTextRun (state, frc, tj);
	}
	
	@Override
	public boolean hasGlyph (char c) {
		// The character is decoded by the encoder, and only the first decoded character is checked
		// for a PDF width.
		char [] chars = encoder.decodeString(c + "").getChars(true);
		if (chars == null || chars.length <= 0) {
			return false;
		}
		return widths.hasWidth(chars[0]);
	}
	
	
	@Override
	public GlyphWidthList getGlyphBounds(char[] pdfChars, TextState state) {

		byte [] bytes = PdfString.toBytes(new String(pdfChars));
		EncodedText encoded =  encoder.decodeBytes(bytes);
		char [] utf8Str = encoded.getChars(false);
		List byteArr = encoded.getByteCodes(); 
		float size = getSize();
		
		GlyphRun run = layoutRuns(encoded, state);
		
		// Generate a list of bounded character rectangles
		GlyphWidthList bounds = new GlyphWidthList();
		for (int i = 0; i < run.glyphs.length; i++) {
			GlyphVector glyphs = run.glyphs[i];
			int g = 0, len = glyphs.getNumGlyphs();
			while (g < len) {
				Rectangle2D rc = glyphs.getGlyphLogicalBounds(g).getBounds2D();
				
				GlyphMetrics metrics = glyphs.getGlyphMetrics(g);
				int charIndex = glyphs.getGlyphCharIndex(g);
				// The first glyph's width is replaced by the PDF width, with the AWT advance as
				// fallback; later glyphs of the same character are then unioned in, which can
				// widen it.
				double advance = widths.getWidth(utf8Str[charIndex], metrics.getAdvance());
				rc.setRect(rc.getX(), rc.getY(), advance, rc.getHeight());
				
				// Accumulate glyph rectangles until the next character index. One character, one rectangle.
				g++;
				while (g < len && charIndex == glyphs.getGlyphCharIndex(g)) {
					Rectangle2D rc2 = glyphs.getGlyphLogicalBounds(g).getBounds2D();
					rc.add(rc2);
					g++;
				}
				// Widths are per unit of size: a 6-unit width at size 10 is stored as 0.6.
				bounds = bounds.append((byte[]) byteArr.get(charIndex), rc.getWidth() / size, utf8Str[charIndex] == ' ');
			}
		}
		return bounds;
	}

	@Override
	public TextPositions getTextPositions(char[] pdfChars, TextState state) {
		byte [] bytes = PdfString.toBytes(new String(pdfChars));
		EncodedText encoded = encoder.decodeBytes(bytes);
		GlyphRun run = layoutRuns(encoded, state);
		double offset = 0;
		Vector positions = new Vector();
		for (int i = 0; i < run.glyphs.length; i++) {
			for (int g = 0; g < run.glyphs[i].getNumGlyphs(); g++) {
				// Each glyph x is offset by the advances of the earlier bidi runs and divided by
				// the size; with offset 30, glyph x 5 and size 10 this gives 3.5.
				double x = (offset + run.glyphs[i].getGlyphPosition(g).getX()) / getSize();
				positions.add(new Double(x));
			}
			offset += run.advances[i];
		}
		// Total width, space width, ascent and descent are all normalized by size, like the
		// positions.
		double width = offset / getSize();
		double spaceWidth = getCharWidth(' ') / getSize();
		double scaledAscent = getAscent() / getSize();
		double scaledDescent = getDescent() / getSize();
		String text = new String(encoded.getText(false));
		return new TextPositions(text, width, positions, scaledAscent, scaledDescent, spaceWidth, getWritingMode() == 1);
	}
	
	/**
	 * Lays out the decoded character codes; a single-direction string, even right-to-left,
	 * produces one glyph vector, while mixed text produces one per bidi run.
	 */
	protected GlyphRun layoutRuns (EncodedText text, TextState state) {
		char [] str = text.getCharCodes(false);
		// layoutGlyphVector() does no bidi reordering, so mixed text is laid out
		// one run of a single direction at a time.

		// Determine if there is any RTL text
		int direction;
		if (Bidi.requiresBidi(str, 0, str.length)) {
			Bidi bidi = new Bidi(str, 0, null, 0, str.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			if (!bidi.isMixed()) {
				direction = Font.LAYOUT_LEFT_TO_RIGHT;
				if (bidi.isRightToLeft()) 
					direction = Font.LAYOUT_RIGHT_TO_LEFT;
				
				GlyphVector glyphs = font.layoutGlyphVector (fontRenderContext, str, 0, str.length, direction);
				// measureAdvance also rewrites the glyph positions, so the returned glyph vectors
				// carry the PDF-width layout.
				double  advanceWidth = measureAdvance(glyphs, text.getChars(false), 0, state, direction);
				return new GlyphRun(glyphs, advanceWidth);
			}
			int runCount = bidi.getRunCount();
			GlyphVector [] glyphs = new GlyphVector[runCount];
			double [] advances = new double[runCount];
			for (int i = 0; i < runCount; i++) {
				int start = bidi.getRunStart(i), limit = bidi.getRunLimit(i);
				direction = Font.LAYOUT_LEFT_TO_RIGHT;
				if (bidi.getRunLevel(i) % 2 == 1)
					direction = Font.LAYOUT_RIGHT_TO_LEFT;
				
				glyphs[i] = font.layoutGlyphVector(fontRenderContext, str, start, limit, direction);
				// The run start is passed so the run's glyphs are matched with logical characters
				// from that offset.
				advances[i] = measureAdvance(glyphs[i], text.getChars(false), start,  state, direction);
			}
			return new GlyphRun(glyphs, advances);
		} else {
			direction = Font.LAYOUT_LEFT_TO_RIGHT;
			GlyphVector glyphs = font.layoutGlyphVector(fontRenderContext, str, 0, str.length, direction);
			double advanceWidth = measureAdvance(glyphs, text.getChars(false), 0, state, direction);
			return new GlyphRun(glyphs, advanceWidth);
		}
	}
	
	/**
	 * Compute the advance width of a GlyphVector. Left-to-right glyphs are positioned using the PDF widths
	 * plus character and word spacing; right-to-left runs use the logical bounds.
	 */
	protected double measureAdvance (GlyphVector glyphs, char [] fontChars, int charOffset, TextState state, int direction) {
		// Glyph i is placed at the running width and paired with logical character charOffset + i.
		// It applies character spacing and, for spaces, word spacing, but no kerning or horizontal
		// scaling.
		if ((direction & Font.LAYOUT_RIGHT_TO_LEFT) == 0) { // LTR rendering
			double width = 0;
			for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
				Point2D glyphPosition = glyphs.getGlyphPosition(i);
				glyphPosition.setLocation(width, glyphPosition.getY());
				glyphs.setGlyphPosition(i, glyphPosition);
				
				GlyphMetrics metrics = glyphs.getGlyphMetrics(i);
				double advance = widths.getWidth(fontChars[i + charOffset], metrics.getAdvance());
				advance += state.charSpacing;
				if (fontChars[i + charOffset] == 0x20)
					advance += state.wordSpacing; 
				width += advance;
			}
			
			return width;
		} 
		
		// RTL 
		Rectangle2D rc = glyphs.getLogicalBounds();	
		return rc.getWidth();
	}
	
	@Override
	public boolean canDisplay (String chars) {
		// Requires both that AWT can display every character and that every decoded character has
		// a positive PDF width.
		if (font.canDisplayUpTo(chars) != -1)
			return false;
		
		char [] charCodes = encoder.decodeString(chars).getChars(false);
		for (int i = 0; i < charCodes.length; i++)
			if (widths.getWidth(charCodes[i], 0) <= 0)
				return false;
		
		return true;
	}

	@Override
	public Shape getGlyphOutline(char charIndex) {
		// Decodes one character and lays out only the first resulting character code.
		char [] byteCode = encoder.decodeChars(new char[] { charIndex }).getCharCodes(false);
		GlyphVector glyphVector = font.layoutGlyphVector (fontRenderContext, byteCode, 0, 1, Font.LAYOUT_LEFT_TO_RIGHT);
		return glyphVector.getOutline();
	}
	
	@Override
	public double getGlyphHeight() {
		// Height of the largest glyph bounds at the derived size, from the shared render context.
		return font.getMaxCharBounds(fontRenderContext).getHeight();
	}
	
	@Override
	public int getUnitsPerEm() {
		// Matches the thousandths scaling applied to descriptor and vertical metrics in this
		// class.
		return 1000;
	}
	
	@Override
	public int getWritingMode () {
		// The code in this class treats 1 as vertical and 0 as horizontal.
		return encoder.getWritingMode();
	}
}
