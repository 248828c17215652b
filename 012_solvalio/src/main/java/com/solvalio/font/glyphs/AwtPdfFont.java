/*
 * Wraps a java.awt.Font as a PdfFont. Text goes through the GlyphEncoder to get glyph chars,
 * codes, Unicode and space flags. The AWT font turns the glyph chars into a GlyphVector, and the
 * glyph positions are then rewritten so that advances come from the FontMetricsSource plus the
 * TextState's character and word spacing, not from AWT's own advances. GlyphRun does this layout
 * for one string or one PDF array of strings and kerning numbers, keeps its advance, bounds and a
 * RunData, and later splits the vector into per-character Glyph groups or draws it through a
 * RenderContext. All runs of a font share its derived Font, metrics and ratios, and they read the
 * encoder field at the moment they use it.
 */
package com.solvalio.font.glyphs;

import com.solvalio.font.glyphs.encoding.CidEncoder;
import com.solvalio.font.glyphs.encoding.EncodedText;
import com.solvalio.font.glyphs.encoding.GlyphEncoder;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.text.TextRuns;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AwtPdfFont implements PdfFont {

	protected Font font;
	/**
	 * Shared context with an identity transform, antialiasing and fractional metrics on. GlyphRun
	 * uses it whenever a caller passes no FontRenderContext, and the measuring methods here always
	 * use it.
	 */
	protected static final FontRenderContext renderContext = new FontRenderContext(new AffineTransform(), true, true);

	/**
	 * Source of the per-character widths that replace AWT advances. getWidth is called with a
	 * second argument that is either AWT's advance or 0, and canDisplay and getCharWidth treat a
	 * result of 0 or less as "no width known".
	 */
	protected FontMetricsSource metrics;
	protected GlyphEncoder encoder;
	/**
	 * Stored as fractions of the font size, so getAscent and getDescent scale them by the current
	 * size; both are kept positive.
	 */
	protected double ascentRatio, descentRatio;
	protected FontDescriptor descriptor;

	String family;
	int style;
	
	/**
	 * When true, the glyph chars from the encoder are handed to AWT as glyph ids (int array)
	 * rather than as characters.
	 */
	protected boolean indexedGlyphs = false;

	public AwtPdfFont(FontMetricsSource metrics, Font f, float size, GlyphEncoder encoder, FontDescriptor descriptor) {
		this.metrics = metrics;

		// The working font is a copy of f at the requested size, while family and style are read
		// from f itself.
		font = f.deriveFont(size);

		this.descriptor = descriptor;

		this.encoder = encoder;
		this.family = f.getFamily();
		this.style = f.getStyle();

		// Measured on f at its own size, not on the derived copy, so dividing by f.getSize2D()
		// gives a ratio that holds at any size. Example: size 12 with minY -11.4 gives an ascent
		// ratio of 0.95, so getAscent at size 20 returns 19.
		Rectangle2D spec = f.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));

		// Descriptor values are in thousandths of the em, so an ascent of 800 becomes 0.8; the
		// descent is made positive with abs.
		if (descriptor != null) {
			this.ascentRatio = descriptor.getAscent() / 1000.0;
			this.descentRatio = Math.abs(descriptor.getDescent()) / 1000.0;
		} else {
			// AWT's y axis points down, so minY is negative above the baseline and maxY is the
			// extent below it.
			this.ascentRatio = Math.abs(spec.getMinY()) / f.getSize2D();
			this.descentRatio = spec.getMaxY() / f.getSize2D();
		}
	}

	/**
	 * Used by deriveFont so that a derived font keeps the same glyph-id mode.
	 */
	public AwtPdfFont(FontMetricsSource metrics, Font f, float size, GlyphEncoder encoder, FontDescriptor descriptor, boolean indexedGlyphs) {
		this(metrics, f, size, encoder, descriptor);
		this.indexedGlyphs = indexedGlyphs;
	}

	@Override
	public String getFamily() {
		return family;
	}

	@Override
	public String getPostScriptName() {
		return font.getPSName();
	}

	@Override
	public String getFontName() {
		return font.getFontName();
	}

	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public void setEncoder(GlyphEncoder encoder) {
		this.encoder = encoder;
	}

	@Override
	public double drawGlyphs(char[] text, RenderContext rc, Stroke chunkStroke, AffineTransform chunkTransform) {
		// The run is laid out against the graphics state's current text state with the shared
		// render context; the returned value is the run's advance.
		GlyphRun run = new GlyphRun(rc.getGraphicsState().textState, null, text);
		return run.draw(rc, chunkStroke, chunkTransform);
	}

	@Deprecated 
	private GlyphLayout createLayout(EncodedText etxt, TextState ts) {
		char[] text = etxt.getCodes(false);

		GlyphVector glyphVector = font.createGlyphVector(renderContext, text);

		double width = layoutGlyphs(glyphVector, etxt.getUnicode(false), ts);

		return new GlyphLayout(glyphVector, width);
	}

	/**
	 * For each character index, takes the union of the horizontal spans (position to position plus
	 * advance) of every glyph mapped to it. Characters with no glyph stay null, and l must be
	 * larger than any char index the vector reports.
	 */
	private CharBounds[] computeCharBounds(GlyphVector glyphVector, int l) {
		CharBounds[] bounds = new CharBounds[l];

		for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
			int ix = glyphVector.getGlyphCharIndex(i);

			Point2D gpos = glyphVector.getGlyphPosition(i);
			GlyphMetrics gm = glyphVector.getGlyphMetrics(i);
			
			double x1, x2;
			x1 = gpos.getX();			
			x2 = x1 + gm.getAdvanceX();
			
			// A negative advance puts x2 left of x1; swapping keeps minX at or below maxX.
			if (x2 < x1) {
				double tmp = x1;
				x1 = x2;
				x2 = tmp;
			}

			if (bounds[ix] == null) {
				bounds[ix] = new CharBounds();
				bounds[ix].minX = x1;
				bounds[ix].maxX = x2;
			} else {
				if (x1 < bounds[ix].minX)
					bounds[ix].minX = x1;

				if (x2 > bounds[ix].maxX)
					bounds[ix].maxX = x2;
			}
		}

		return bounds;
	}

	/**
	 * True as soon as any glyph's char index differs from its own index. This catches reordered
	 * glyphs and also a character that maps to two glyphs, since every later glyph is then shifted
	 * by one.
	 */
	private boolean hasReorderedGlyphs(GlyphVector glyphVector) {
		for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
			int ix = glyphVector.getGlyphCharIndex(i);
			if (ix != i) {
				return true;
			}
		}
		return false;
	}

	protected void setGlyphX(double x, Point2D gpos) {
		gpos.setLocation(x, gpos.getY());
	}

	@Deprecated
	protected double layoutGlyphs(GlyphVector glyphVector, char[] text, TextState ts) {
		
		if (hasReorderedGlyphs(glyphVector))
			return positionGlyphs(glyphVector, text, ts);

		double x = 0;
		// Each glyph is moved to the running x and x grows by the metric width plus charSpacing,
		// plus wordSpacing for a space. Example: widths 6 and 4 with charSpacing 1 place the
		// glyphs at 0 and 7 and return 12.
		for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {
			Point2D gpos = glyphVector.getGlyphPosition(i);
			setGlyphX(x, gpos);
			glyphVector.setGlyphPosition(i, gpos);
			
			// Widths come from the font metrics; the glyph advance is only a fallback
			GlyphMetrics gm = glyphVector.getGlyphMetrics(i);
			double adv = metrics.getWidth(text[i], gm.getAdvance()) + ts.charSpacing;
			if (text[i] == ' ')
				adv += ts.wordSpacing;
			x += adv;
		}
		return x;
	}

	/**
	 * Prefix sums of per-character advances: offsets[i] is where character i starts and the extra
	 * last slot is the total. Example: advances 5 and 3 give [0, 5, 8]. The glyph span from
	 * cbounds is passed as the fallback width, and a missing span is logged and counts as 0.
	 */
	private double[] computeGlyphOffsets(char[] text, TextState ts, CharBounds[] cbounds) {
		double px = 0;
		double[] offsets = new double[text.length+1];
		
		for (int i = 0; i < text.length; i++) {
			CharBounds cb = cbounds[i];
			double w = 0;
			if (cb != null) {
				w = cb.maxX - cb.minX;			
			} else {
				Logger.error( new RuntimeException("missing min/max vaules for char code") );
			}			
			
			
			double tx = metrics.getWidth(text[i], w) + ts.charSpacing;
	          
			if (text[i] == ' ')
				 tx += ts.wordSpacing;
	          
			offsets[i] = px;
			px += tx;
		}
		offsets[offsets.length-1] = px;
		
		return offsets;
	}
	
	
	/**
	 * Positions the glyphs by the character they belong to, so that a glyph vector whose glyphs
	 * are out of character order is still laid out in character order.
	 * @param glyphVector
	 * @return the x position at the end of the string.
	 */
	private double positionGlyphs(GlyphVector glyphVector, char[] text, TextState ts) {
		CharBounds[] cbounds = computeCharBounds(glyphVector, text.length);
		double[] offsets = computeGlyphOffsets(text, ts, cbounds);		
		
		// Each glyph moves to its character's start offset but keeps its distance from the
		// leftmost glyph of that character. Example: glyphs at AWT x 30 and 34 with minX 30 and
		// offsets[ix] = 12 end at 12 and 16.
		for (int i = 0; i < glyphVector.getNumGlyphs(); i++) {

			int ix = glyphVector.getGlyphCharIndex(i);

			double loff = 0.0;
			Point2D gpos = glyphVector.getGlyphPosition(i);

			CharBounds cb = cbounds[ix];
			if (cb != null)
				loff = gpos.getX() - cb.minX;
			gpos.setLocation(loff + offsets[ix], gpos.getY());
			glyphVector.setGlyphPosition(i, gpos);
		}

		// offsets always has text.length + 1 entries, so this returns the total advance, which is
		// 0 for empty text.
		return !(offsets.length > 0) ? 0.0 : offsets[offsets.length-1];
	}

	@Override
	public double getStringWidth(char[] text, TextState ts) {
		// A full GlyphRun is laid out just to read its advance, which already includes character
		// and word spacing; horizontal scaling is applied only here.
		GlyphRun run = new GlyphRun(ts, null, text);
		double w = run.getWidth2();
		return w * ts.horizontalScale;
	}

	@Override
	public TextRuns buildTextRuns(char[] text, TextState ts) {

		String s = new String(text);
		// The text becomes bytes before encoding, and text is then replaced by the decoded Unicode
		// so that glyph char indexes line up with both text and codes.
		byte[] bt = PdfString.toBytes(s);
		EncodedText etxt = encoder.encode(bt);

		text = etxt.getUnicode(false);
		List<byte[]> codes = etxt.getCodeBytes();

		float fsize = getSize();
		GlyphLayout glyphLayout = createLayout(etxt, ts);

		TextRuns runs = new TextRuns();

		for (int i = 0; i < glyphLayout.glyphVectors.length; i++) {
			GlyphVector gv = glyphLayout.glyphVectors[i];

			int j = 0, len = gv.getNumGlyphs();
			// Consecutive glyphs that share a char index become one box. The first glyph's box
			// width is replaced by the metric width, and the boxes of the rest are unioned onto
			// it.
			while (j < len) {
				// For each unicode character 1 or more glyphs will have been
				// allocated to it. We now need to assign the one or more boxes
				// around the glyphs to that one character.
				Rectangle2D bounds = gv.getGlyphLogicalBounds(j).getBounds2D();
				GlyphMetrics gm = gv.getGlyphMetrics(j);
				int ix = gv.getGlyphCharIndex(j);
				double adv = metrics.getWidth(text[ix], gm.getAdvance());
				
				bounds.setRect(bounds.getX(), bounds.getY(), adv, bounds.getHeight());
				j++;

				while ((j < len) && (ix == gv.getGlyphCharIndex(j))) {
					bounds.add(gv.getGlyphLogicalBounds(j).getBounds2D());
					j++;
				}

				// Dividing by the font size makes the width size-relative; a box 6 wide at size 12
				// gives 0.5.
				double w = bounds.getWidth() / fsize;				
				runs = runs.append(codes.get(ix), w, text[ix] == ' ');
			}
		}

		return runs;
	}

	@Override
	public boolean canDisplay(String text) {
		// canDisplayUpTo returns -1 only when AWT can show every character. After that, every
		// encoded Unicode char must also have a positive metric width.
		if (font.canDisplayUpTo(text) != -1) {
			return false;
		}

		EncodedText eText = encoder.encode(text);

		char[] textChars = eText.getUnicode(false);
		for (int i = 0; i < textChars.length; i++) {
			double w = metrics.getWidth(textChars[i], 0);
			if (w <= 0)
				return false;
		}

		return true;
	}

	@Override
	public double getMaxHeight() {
		return font.getMaxCharBounds(renderContext).getHeight();
	}

	@Override
	public double getAscent() {
		return ascentRatio * font.getSize2D();
	}

	@Override
	public double getDescent() {
		return descentRatio * font.getSize2D();
	}

	@Override
	public float getSize() {
		return font.getSize2D();
	}

	@Override
	public double getCharWidth(char c) {

		double w = metrics.getWidth(c, 0);
		// Fall back to the width reported by the AWT font
		if (w <= 0)
			return font.getStringBounds(Character.toString(c), renderContext).getWidth();
		return w;
	}

	@Override
	public boolean canEncode(char c) {

		// Only the first Unicode char produced by the encoder is checked against the metrics; an
		// empty or null result means the char cannot be encoded.
		EncodedText eText = encoder.encode(c + "");
		char[] textChars = eText.getUnicode(true);

		if (textChars != null && textChars.length > 0) {
			return metrics.containsChar(textChars[0]);
		}

		return false;
	}

	@Override
	public int getWritingMode() {
		return encoder.getWritingMode();
	}

	@Override
	public AffineTransform adjustTransform(AffineTransform at) {
		// Returns the same transform instance unchanged.
		return at;
	}

	@Override
	public PdfFont deriveFont(FontMetricsSource f, GlyphEncoder e, float fontSize) {
		// Passes the already derived AWT font, which is derived again at fontSize. Without a
		// descriptor the ratios are measured on that font at its current size.
		return new AwtPdfFont(f, font, fontSize, e, descriptor, indexedGlyphs);
	}

	/**
	 * These code-based queries return fixed answers: width 0, no symbolic or vertical codes and
	 * charset 0.
	 */
	@Override
	public double getWidthOfCode(int code) {
		return 0;
	}

	@Override
	public boolean isSymbolic(int code) {
		return false;
	}

	@Override
	public int getCharSetId() {
		return 0;
	}

	@Override
	public boolean isVerticalCode(int code) {
		return false;
	}

	@Override
	public PdfGlyphVector createRun(TextState ts, FontRenderContext rc, char[] chars) {
		// Lays out a single string; a null context falls back to the shared one.
		return new GlyphRun(ts, rc, chars);
	}

	@Override
	public PdfGlyphVector createRun(TextState ts, FontRenderContext rc, PdfArray stringChunks) {
		// Lays out a PDF array that mixes strings with kerning numbers.
		return new GlyphRun(ts, rc, stringChunks);
	}

	@Override
	public Shape getGlyphOutline(char c) {
		EncodedText et = encoder.encode(new char[] { c });
		// Built from the encoder's codes, not its glyph chars; the outline sits at the origin at
		// the derived font size.
		char[] text = et.getCodes(false);
		GlyphVector gv = font.createGlyphVector(renderContext, text);
		return gv.getOutline();
	}

	@Override
	public int getUnitsPerEm() {
		// Matches the thousandths used for descriptor metrics, TrueType advances and kerning
		// numbers.
		return 1000;
	}

	@Override
	public int getFirstCode() {
		// there is no cmap for this implementation so no codes exist
		return -1;
	}

	@Override
	public int getLastCode() {
		// there is no cmap for this implementation so no codes exist
		return -1;
	}

	@Override
	public boolean isSubset() {
		return false;
	}
	
	/**
	 * Holds exactly one vector, and advances holds that vector's total width.
	 */
	protected static class GlyphLayout {
		public GlyphVector[] glyphVectors;
		public double[] advances;
		public double totalWidth;

		public GlyphLayout(GlyphVector gv, double width) {
			glyphVectors = new GlyphVector[] { gv };
			this.advances = new double[] { width };
			totalWidth = width;
		}
	}

	/**
	 * Horizontal extent of all glyphs that belong to one character.
	 */
	private static class CharBounds {
		double minX;
		double maxX;
	}
	
	@Override
	public FontDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public boolean isFixedWidth() {
		return false;
	}
	
	/**
	 * Double is immutable, so one boxed zero fills every kerning slot; a kerning update replaces
	 * the slot rather than changing this object.
	 */
	private final static Double ZERO = new Double(0.0);

	/**
	 * Uses the advance, bounds, visibleWidth and textState it inherits from PdfGlyphVector. Each
	 * layout call stores its result in layout, so a run holds one RunData.
	 */
	protected class GlyphRun extends PdfGlyphVector {

		protected FontRenderContext fontRenderContext;
		protected RunData layout;

		public GlyphRun(TextState ts, FontRenderContext rc, char[] text) {
			super(ts);
			fontRenderContext = rc == null ? AwtPdfFont.renderContext : rc;			
			
			// If layout throws, the exception is logged and the run keeps a null layout, so
			// getGlyphCount returns 0, drawRun draws nothing and getRunGroups is empty.
			try {
				layoutText(text);
			}
			catch (RuntimeException e) {
				Logger.error(e);
				Logger.warn("Exception encountered trying to create PDFGlyphVector. Returning empty PDFGlyphVector.");
			}
		}

		/**
		 * Concatenates every string element into one buffer each for glyphs, codes, Unicode, names
		 * and space flags, so the whole array becomes one glyph vector. Numeric elements become
		 * kerning applied before the next character.
		 */
		private void layoutRun(TextState ts, FontRenderContext rc, PdfArray ob) {
			fontRenderContext = rc == null ? AwtPdfFont.renderContext : rc;			
			boolean isCidEncoded = encoder instanceof CidEncoder;			
			StringBuilder sb = new StringBuilder();				
			StringBuilder csb = new StringBuilder();
			StringBuilder tsb = new StringBuilder();
			List<String> names = new ArrayList<String>();
			// Space flags from each string are appended to this array, which is copied into a
			// larger one per element.
			boolean[] loose = {};
			int glyphPos = 0;
			
			// Kerning slot k is applied before character k. The list starts with slot 0 and gains
			// one slot per Unicode char, so a number always lands in the slot of the next
			// character. Example: [(AB) 120 (C)] gives [0, 0, -120, 0].
			ArrayList<Double> kerns = new ArrayList();
			kerns.add(ZERO);
			// Slots are filled only for string elements that yield glyphs, so trailing slots stay
			// 0. getRunGroups stops at the first 0.
			int[] runLengths = new int[ob.size()];
			// An element that throws PDFException is skipped and adds nothing to the buffers or to
			// runLengths.
			for (int i = 0; i < ob.size(); i++) {
				try {
					// elements are either strings or kerning offsets
					PdfObject znt = ob.get(i);				
					if (znt instanceof PdfString) {
						
						PdfString pst = (PdfString)znt;					
						char[] txt = pst.getChars();
						String s = new String(txt);
						byte[] idOrCode = null;
						
						EncodedText eText = null;
						// CID encoders take the string directly; the others take the bytes from
						// PdfString.toBytes.
						if (isCidEncoded) {
							eText = encoder.encode(s);
						} else {
							byte[] bt = PdfString.toBytes(s);
							eText = encoder.encode(bt);
						}

						char[] glyphs = eText.getGlyphs();
						
						glyphs = applyVerticalForms(glyphs);					
						sb.append(glyphs);
						
						char[] utxt = eText.getUnicode(false);
						tsb.append(utxt);
						
						csb.append(eText.getCodes(false));
						
						names.addAll(eText.getGlyphNames());
			    		
			    		boolean[] baddNoSpaces = eText.getSpaceFlags();
						boolean[] loosenTmpe = new boolean[loose.length + baddNoSpaces.length];
						System.arraycopy(loose, 0, loosenTmpe, 0, loose.length);
			    		System.arraycopy(baddNoSpaces, 0, loosenTmpe, loose.length, baddNoSpaces.length);
			    		loose = loosenTmpe;			    		
			    		// One run length per string element that yields glyphs, counted in glyphs,
			    		// which getRunGroups uses to split the groups back apart.
			    		if (glyphs.length > 0)
			    			runLengths[glyphPos++] = glyphs.length;
				        
						for (int k = 0; k < utxt.length; k++) {
				              kerns.add(ZERO);
						}
					}
					
					else {
						// Subtracted, so a positive number moves the next character back;
						// placeGlyphs scales the slot by 0.001 times the font size, so -120 at
						// size 10 becomes -1.2.
						Double pos = kerns.get(kerns.size() - 1);
						pos -= znt.doubleValue();
						kerns.set(kerns.size() - 1, new Double(pos));
					}
				}
				catch (PDFException e){				
				}
			}
			
			
			// Glyph chars feed the AWT vector, while the codes and Unicode go into RunData for the
			// per-character Glyphs.
			char[] glyphChars = new char[sb.length()];
			sb.getChars(0, glyphChars.length, glyphChars, 0);
			
			char codeChars[] = new char[csb.length()];		
			csb.getChars(0, codeChars.length, codeChars, 0);		
		
			char textChars[] = new char[tsb.length()];		
			tsb.getChars(0, textChars.length, textChars, 0);
			
			layoutRunParts(codeChars, glyphChars, textChars, kerns, runLengths, names, loose);
		}
		
		public GlyphRun(TextState ts, FontRenderContext rc, PdfArray ob) {
			super(ts);
			try {
				layoutRun(ts, rc, ob);
			}
			catch (RuntimeException e) {
				Logger.error(e);
				Logger.warn("Exception encountered trying to create PDFGlyphVector. Returning empty PDFGlyphVector.");
			}
		}

		@Override
    	protected GlyphGroups createGlyphGroups() {
    		// Writing mode 1 wraps the same groups for vertical handling.
    		return getWritingMode() == 1 ?
    				new VerticalGlyphGroups(new PdfGlyphVector.GroupList(getRunGroups())) :
    					new PdfGlyphVector.GroupList(getRunGroups());
    	}


		private void layoutRunParts(char[] codes, char[] text, char[] utext, ArrayList<Double> kerns, int[] runLengths, List<String> names, boolean[] baddspaces) {
			GlyphVector glyphs = createGlyphs(fontRenderContext, text);

			// Both layout paths start at offset 0 and pass orientation 0, so placeGlyphs always
			// takes its per-glyph branch.
			appendGlyphs(glyphs, utext, codes, 0, kerns, runLengths, names, baddspaces);
		}

		private void layoutText(char[] text) {
			boolean isCidEncoded = encoder instanceof CidEncoder;
			EncodedText eText = null;
			if (isCidEncoded) {
				String s = new String(text);
				eText = encoder.encode(s);
			} else {
				String s = new String(text);
				byte[] b = PdfString.toBytes(s);
				eText = encoder.encode(b);
			}

			
			char[] glyphs = eText.getGlyphs();
			List<String> ec = eText.getGlyphNames();
			
			char[] codes = eText.getCodes(false);
			
			glyphs = applyVerticalForms(glyphs);
			
            char[] utext = eText.getUnicode(false);
            boolean[] baddspaces = eText.getSpaceFlags();
            // A single string is one run whose length is its glyph count; null kerns means no
            // kerning is applied.
            int[] runLengths = new int[1];
            runLengths[0] = glyphs.length;	

			layoutRunParts(codes, glyphs, utext, null, runLengths, ec, baddspaces);
		}
		
		protected GlyphVector createGlyphs(FontRenderContext rc, char[] glyphs) {
			// Each glyph char is widened to an int glyph id, so AWT does no character-to-glyph
			// mapping.
			if (indexedGlyphs) {				
				int[] intGlyphs = new int[glyphs.length];
				for (int i=0; i < intGlyphs.length; i++) intGlyphs[i] = glyphs[i];
				return font.createGlyphVector(rc, intGlyphs);
			}
            return font.createGlyphVector(rc, glyphs);
		}
		
		private void appendGlyphs( GlyphVector glyphs, char[] text, char[] codes, int orient, List<Double> adv, int[] runLengths, List<String> names, boolean[] baddspaces) {
			// The run starts at the current advance, which is 0 for a new GlyphRun. placeGlyphs
			// must run before getGlyphBounds because the bounds are read from the repositioned
			// glyphs.
			double x = advance;			
			layout = new RunData(glyphs, x, codes, text, runLengths, names);						
			placeGlyphs(glyphs, text, orient, adv, codes, baddspaces);

			// The glyphs are now positioned within the run; add their bounds to the overall bounds.
			Rectangle2D runBounds = getGlyphBounds(glyphs, x);
			
			if (bounds.isEmpty()) {
				bounds = runBounds;
			} else {
				bounds.add(runBounds);
			}
		}
		
		/**
		 * Built lazily, at most once per run, and only for vertical writing.
		 */
		Map<Character, Character> verticalForms = null;
		/**
		 * Horizontal runs get the same array back. Vertical runs get a new array in which mapped
		 * punctuation is replaced by its vertical form, but only where the font can display that
		 * form.
		 */
		private char[] applyVerticalForms(char[] text) {
			if (!isVertical())
				return text;
			
            if(verticalForms == null)
            {
                verticalForms = new HashMap<Character, Character>();
                verticalForms.put(new Character('\uFF0C'), new Character('\uFE10'));
                verticalForms.put(new Character('\u3001'), new Character('\uFE11'));
                verticalForms.put(new Character('\u3002'), new Character('\uFE12'));
                verticalForms.put(new Character('\uFF1A'), new Character('\uFE13'));
                verticalForms.put(new Character('\uFF1B'), new Character('\uFE14'));
                verticalForms.put(new Character('\uFF01'), new Character('\uFE15'));
                verticalForms.put(new Character('\uFF1F'), new Character('\uFE16'));
                verticalForms.put(new Character('\u3016'), new Character('\uFE17'));
                verticalForms.put(new Character('\u3017'), new Character('\uFE18'));
                verticalForms.put(new Character('\u2026'), new Character('\uFE19'));
                verticalForms.put(new Character('\u2025'), new Character('\uFE30'));
                verticalForms.put(new Character('\u2014'), new Character('\uFE31'));
                verticalForms.put(new Character('\u2013'), new Character('\uFE32'));
                verticalForms.put(new Character('\uFF3F'), new Character('\uFE33'));
                verticalForms.put(new Character('\uFE4F'), new Character('\uFE34'));
                verticalForms.put(new Character('\uFF08'), new Character('\uFE35'));
                verticalForms.put(new Character('\uFF09'), new Character('\uFE36'));
                verticalForms.put(new Character('\uFF5B'), new Character('\uFE37'));
                verticalForms.put(new Character('\uFF5D'), new Character('\uFE38'));
                verticalForms.put(new Character('\u3014'), new Character('\uFE39'));
                verticalForms.put(new Character('\u3015'), new Character('\uFE3A'));
                verticalForms.put(new Character('\u3010'), new Character('\uFE3B'));
                verticalForms.put(new Character('\u3011'), new Character('\uFE3C'));
                verticalForms.put(new Character('\u300A'), new Character('\uFE3D'));
                verticalForms.put(new Character('\u300B'), new Character('\uFE3E'));
                verticalForms.put(new Character('\u3008'), new Character('\uFE3F'));
                verticalForms.put(new Character('\u3009'), new Character('\uFE40'));
                verticalForms.put(new Character('\u2329'), new Character('\uFE3F'));
                verticalForms.put(new Character('\u232A'), new Character('\uFE40'));
                verticalForms.put(new Character('\u300C'), new Character('\uFE41'));
                verticalForms.put(new Character('\u300D'), new Character('\uFE42'));
                verticalForms.put(new Character('\u300E'), new Character('\uFE43'));
                verticalForms.put(new Character('\u300F'), new Character('\uFE44'));
                verticalForms.put(new Character('\uFF3B'), new Character('\uFE47'));
                verticalForms.put(new Character('\uFF3D'), new Character('\uFE48'));
            }
            
            char[] newText = new char[text.length];
            
            for (int i = 0; i < text.length; i++) {
            	Character key = new Character(text[i]);
            	if (verticalForms.containsKey(key)) {
                	char newChar = verticalForms.get(key).charValue();        			
                	if (font.canDisplay(newChar))
                		newText[i] = newChar;
                	else
                		newText[i] = text[i];
            	}
            	else
            		newText[i] = text[i];
            }
			
			return newText;
		}
				
		@Override
		public Rectangle2D getBounds() {
			// Writing mode 0 gets a box from the metrics: y starts at minus the ascender, the
			// height is the descender plus the ascender and the width is visibleWidth. Other modes
			// use the bounds built up in appendGlyphs.
			boolean cjk = getWritingMode() == 0;
			
			if (cjk) {
				double h = metrics.getDescender();
				double d = metrics.getAscender();
				return new Rectangle2D.Double(0, -d, visibleWidth, h+d);
			}
			
			return super.getBounds();
		}
		
		private Rectangle2D getGlyphBounds(GlyphVector glyphs, double x) {
			Rectangle2D gb = glyphs.getVisualBounds();
			
			// Mode 0 takes only the horizontal extent from the visual bounds, shifted by the run
			// offset, and the vertical extent from the metrics. Other modes union the logical
			// bounds of all glyphs and flip y to -maxY to match the y flip done in draw.
			boolean cjk = getWritingMode() == 0;
			
			if (cjk) {
				double h = metrics.getDescender();
				double d = metrics.getAscender();
				gb.setRect(x + gb.getMinX(), -d, gb.getWidth(), h+d);
			}
			else {
				if (glyphs.getNumGlyphs() > 0) {
					gb = glyphs.getGlyphLogicalBounds(0).getBounds2D();
					for (int i=1; i < glyphs.getNumGlyphs(); i++) {
						Shape lb = glyphs.getGlyphLogicalBounds(i);
						gb.add(lb.getBounds2D());
					}
				}			
				
				// Outside writing mode 0 with TrueTypeMetrics, the width is the horizontal advance
				// in thousandths of the font size, not the glyph extent; otherwise the logical width.
				gb.setRect(gb.getX(), -gb.getMaxY(), metrics instanceof TrueTypeMetrics ? ((TrueTypeMetrics)metrics).horizontalAdvance/1000.0 * getSize() : gb.getWidth(), gb.getHeight());
			}
			
			return gb;
		}
		
		private void placeGlyphs(GlyphVector glyphs, char[] codePoints, int orient, List<Double> adv, char[] codeIds, boolean[] baddspaces) {			
			// Vertical placement needs writing mode 1 and TrueTypeMetrics. Example: horizontal and
			// vertical advances of 1000 at size 10 give xOff -5 and a yOff of -10 per character.
			boolean vertical = isVertical();
			double xOff = 0, yOff = 0, yMetrics = 0;
			
			if (vertical && metrics instanceof TrueTypeMetrics) {
				// calculate horizontal and vertical offset for glyphs
				//  xOff: the amount the glyph would be offset from the text baseline to center on glyph box
				//  yOff: the vertical advance for the character itself
				//  yMetrics: vertical offset that may be specified in vertical metrics to allow extra space around glyph box
				TrueTypeMetrics ttm = (TrueTypeMetrics)metrics;
				xOff = -ttm.horizontalAdvance / 2000.0 * getSize();
				yOff = -ttm.verticalAdvance / 1000.0 * getSize();
				yMetrics = ttm.verticalOrigin / 1000.0 * getSize();
			}
			else
				// a vertical encoding with no info for vertical metrics is not actually vertical in a sense
				vertical = false;
			

			// With an even orientation, each glyph is positioned in turn.
			if ((orient & 1) == 0) {
				double px = 0.0;
				double totalAdvance = px;
				int lastIndex = -1;
				for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
					
					int ix = glyphs.getGlyphCharIndex(i);
					
					// Kerning and advance are applied only on the first glyph of each character,
					// tracked by lastIndex. The sign test uses the writing mode, not the local
					// vertical flag.
					if (adv != null && ix != lastIndex) {
						// kerning is in thousandths of a unit; the sign flips in vertical mode
						Double adj = adv.get(ix).doubleValue() * (.001 * getMetrics().getFontSize());			
						if (isVertical())
							adj = -adj;
						px += adj;
					}

					Point2D gpos = glyphs.getGlyphPosition(i);				
					Point2D np = new Point2D.Double(gpos.getX(), gpos.getY());
					
					if (vertical) {
						np.setLocation(xOff, px + yMetrics);
					} else {
						np.setLocation(px, np.getY());
					}
					
					glyphs.setGlyphPosition(i, np);

					if (ix == lastIndex) {
						// only the first glyph of a character advances the position
						continue;
					}
					double tx = 0;
					if (vertical)
						tx = yOff;
					else {
						GlyphMetrics gm = glyphs.getGlyphMetrics(i);				
						// The AWT advance is passed as the fallback only when the metrics lack
						// some widths.
						tx = metrics.getWidth(codePoints[ix], metrics.hasAllWidths() ? 0 : gm.getAdvance());
					}
					// totalAdvance stops at the last glyph's own width, without its trailing
					// spacing. Example: widths 6 and 4 with charSpacing 1 give visibleWidth 11 and
					// advance 12.
					totalAdvance = px + tx;
					
					// Spacing is negated when vertical because the vertical advance runs in the
					// negative direction.
					tx += vertical ? -textState.charSpacing : textState.charSpacing;
					
					// Word spacing follows the encoder's space flags, not a comparison with ' '.
					if (baddspaces[ix])					
						tx += vertical ? -textState.wordSpacing : textState.wordSpacing;

					px += tx;
					lastIndex = ix;
				}
				visibleWidth = advance + totalAdvance;
				
				advance += px;
			} else {
				
				// An odd orientation skips per-glyph placement and advances by the vector's
				// logical width.
				advance += glyphs.getLogicalBounds().getWidth();
				visibleWidth = advance;
			}
		}

		public int getGlyphCount() {
			if (layout == null || layout.glyphs == null)
				return 0;
			else
				return layout.glyphs.getNumGlyphs();
		}		
		
		@Override
		public double getSpaceWidth() {
			// getCharWidth already falls back to AWT's width, so the default width is used only
			// when both give 0.
			double spaceWidth = getCharWidth(' ');
			if (spaceWidth == 0)
				spaceWidth = metrics.getDefaultWidth();
			return spaceWidth;
		}
		
		@Override
		public double[] getTextOffset() {			
			// Vertical runs report their advance on the y axis, negated.
			return isVertical() ? new double[] { 0, -advance } : new double[] { advance, 0 };
		}
		
		@Override
		protected FontMetricsSource getMetrics() {
			return metrics;
		}		

		@Override
		public double draw(RenderContext rc, Stroke chunkStroke, AffineTransform chunkTransform) {			
			// The y axis is flipped for the glyphs and the flip is undone afterwards, which also
			// discards the translation made in drawRun.
			rc.pushScale(1.0, -1.0);
			drawRun(rc, chunkStroke);
			rc.popTransform();
			return advance;
		}

		public void drawRun(RenderContext rc, Stroke chunkStroke) {
			if (layout == null)
				return;

			// The translation is not undone here, so a direct caller must restore the transform
			// itself.
			translateRun(rc, layout.offset);
			drawVector(layout.glyphs, rc, chunkStroke);									
		}
		
		private void translateRun(RenderContext rc, double offset) {				
			// Mode 0 offsets along x; other modes offset along y.
			boolean cjk = getWritingMode() == 0;							
			
			if (cjk) {
				// The offset is the left boundary of gylph box
				rc.graphics.translate(offset, 0.0);
			}
			else				
				rc.graphics.translate(0, offset);
		}
		
		/**
		 * Fill, stroke and clip are checked independently, so any combination applies. Stroking
		 * swaps in the chunk stroke and restores the previous one.
		 */
		private void drawVector(GlyphVector gv, RenderContext rc, Stroke chunkStroke) {
			// Fill glyphs.
			if (rc.getGraphicsState().textState.isFill()) {
				rc.drawGlyphVector(gv, 0, 0);
			}

			// Stroke the glyph outlines.
			if (rc.getGraphicsState().textState.isStroke()) {
				Stroke s = rc.graphics.getStroke();
				rc.graphics.setStroke(chunkStroke);
				rc.strokeShape(gv.getOutline());				
				rc.graphics.setStroke(s);
			}
			
			// Add the glyph outlines to the clip.
			if (rc.getGraphicsState().textState.isClip()) {	
				rc.clipShape(gv.getOutline());
			}
		}
		
		/**
		 * The full advance, including character and word spacing.
		 */
		public double getWidth2() {
			return advance;
		}
		
		@Override
		protected boolean isVertical() {
			if(getWritingMode() == 1) { 
				return true;
			}
			return false;
		}

		@Override
		public boolean isAllCharsPresent() {
			// For each code char, the metric widths of its Unicode chars are summed and compared
			// with AWT's width for that code char. A gap above 0.1 counts as a missing character.
			// A run with no layout passes.
			if (layout == null) {
				return true;
			}
			
			String test = new String(layout.codes);
			for (int i = 0; i < test.length(); i++) {
				String c = test.substring(i, i + 1);
				EncodedText eText = encoder.encode(c);			
				char[] ut = eText.getUnicode(true);

				if (ut == null) {
					continue;
				}

				double cTotalExt = 0;

				for (int j = 0; j < ut.length; j++) {					
					double extent = metrics.getWidth(ut[j], 0);
					cTotalExt += extent;
				}

				double jTotalExt = font.getStringBounds(c, AwtPdfFont.renderContext).getWidth();
				double diff = Math.abs(cTotalExt - jTotalExt);

				if (diff > 0.1) {					
					return false;
				}
			}

			return true;
		}
		
	    @Override
		public List<List<PdfGlyphVector.Glyph>> getRunGroups() {
	    	return layout == null ? new ArrayList<List<PdfGlyphVector.Glyph>>() : layout.getRunGroups();	    
		} 
				
		// Holds the layout data of a run.
		protected class RunData {
			
			RunData(GlyphVector vector, double offSet, char[] code2, char[] unicode, int[] lens, List<String> names2) {
				glyphs = vector;
				offset = offSet;
				codes = code2;
				text = unicode;
				runLengths = lens;
				names = names2;
			}
			
			GlyphVector glyphs;
			double offset;
			char[] codes;
			char[] text;
			int[] runLengths;
			private List<String> names;
			
			/**
			 * Walks the glyphs in order and makes one list per run length. Consecutive glyphs with
			 * the same char index merge into one Glyph whose start is the box's min x (min y when
			 * vertical) plus offset. Example: runLengths [2, 1, 0] with char indexes 0, 1, 2 give
			 * [[g0, g1], [g2]].
			 */
			public List<List<PdfGlyphVector.Glyph>> getRunGroups() {
		    	List<List<PdfGlyphVector.Glyph>> gs = new ArrayList();
		    	        		    
		    	int glyphIndex = 0, glyphTotal = 0, index = 0;
		    	index = glyphs.getGlyphCharIndex(index);
			    for (int runIndex = 0; (runIndex < runLengths.length && runLengths[runIndex] > 0);) {			    	
			    	List<PdfGlyphVector.Glyph> r = new ArrayList();
			    	
			    	int prev = -1;
			    	Rectangle2D bounds = null;
			    	boolean vert = getWritingMode() == 1;
			    	// The running total marks where this run's char indexes end; the next run
			    	// continues from there.
			    	glyphTotal += runLengths[runIndex++];
			    	
			    	while (index < glyphTotal && glyphIndex < glyphs.getNumGlyphs()) {
			    		Rectangle2D glyphBounds = glyphs.getGlyphLogicalBounds(glyphIndex++).getBounds2D();			    
			    		// A glyph of the same character widens the current box instead of starting
			    		// a new Glyph.
			    		if (index == prev) {
			    			bounds.add(glyphBounds);
			    		}
			    		else {
			    			if (bounds != null) {
			        			double offStart = vert ? bounds.getMinY() : bounds.getMinX();
			        			offStart += offset;
			    	            double adv = vert ? bounds.getHeight() : bounds.getWidth();
			    		        PdfGlyphVector.Glyph glyph = GlyphRun.this.new Glyph(text[prev], codes[prev], names.get(prev), offStart, adv);
			    		        r.add(glyph);
			    			}
			    			bounds = glyphBounds;
			    			prev = index;
			    		}
			    		// At the end of the vector the loop stops and the pending box is flushed
			    		// below.
			    		if (glyphIndex >= glyphs.getNumGlyphs())
			    			break;	
			    		index = glyphs.getGlyphCharIndex(glyphIndex);    	
			    	}
			    	
			    	
			    	// flush glyph
			    	if (bounds != null) {
		    			double offStart = vert ? bounds.getMinY() : bounds.getMinX();
		    			offStart += offset;
		    	        double adv = vert ? bounds.getHeight() : bounds.getWidth();
		    	        
			    		PdfGlyphVector.Glyph glyph = GlyphRun.this.new Glyph(text[prev], codes[prev], names.get(prev), offStart, adv);
			    		r.add(glyph);
		    		}
			    	
			    	gs.add(r);
			    }
			    return gs;
			}
		}		
	}	
}
