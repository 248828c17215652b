/*
 * Adapts a java.awt.Font to the TextFont interface, taking character widths from the PdfFont
 * metrics and falling back to AWT glyph advances when a metric is missing, while AWT supplies
 * glyph shapes and bidi layout. The AWT font is derived to the requested size in the constructor,
 * and ascent and descent are kept per unit of size and scaled on demand. layout and measureGlyphs
 * produce a GlyphLayout for width queries such as layoutWithContext and layoutChars. TextLayout2
 * builds positioned runs with a moving pen for painting, hit testing and glyph bounds. The
 * encoding can be swapped by setGlyphSource, and every later call decodes through the new one.
 */
package com.solvalio.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.layout.TextLayoutInfo;
import com.solvalio.pdf.layout.TextWidthContext;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.text.font.encoding.CharCodes;
import com.solvalio.text.font.encoding.Encoding;
import com.solvalio.text.font.encoding.IdentityEncoding;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AwtTextFont implements TextFont {
	protected Font font;
	/**
	 * Shared by all instances: identity transform, antialiasing and fractional metrics on, so
	 * glyph layouts do not depend on any device.
	 */
	protected final static FontRenderContext renderContext = new FontRenderContext(new AffineTransform(), true, true);
	protected PdfFont metrics;
	protected Encoding encoding;
	protected double ascent; //This font's ascent as a positive number
	protected double descent; //This font's descent as a positive number
	protected FontDescriptor fontDescriptor;
	String family;
	int style;
	
	/**
	 * The AWT font is resized here, so getSize always returns size. Ascent and descent are stored
	 * as fractions of the size and multiplied back by it in the getters.
	 */
	public AwtTextFont(PdfFont metrics, Font baseFont, float size, Encoding encoding, FontDescriptor fontDescriptor) {
		this.metrics = metrics;
		this.font = baseFont.deriveFont(size);
		this.encoding = encoding;
		family = baseFont.getFamily();
		style = baseFont.getStyle(); 
		
		// Max char bounds are measured on baseFont at its own size. They are only used when no
		// descriptor is given.
		Rectangle2D mcb = baseFont.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));
		if (fontDescriptor != null){
			// Descriptor values are in thousandths, so an ascent of 800 becomes 0.8, and at size
			// 12 getAscent then returns 9.6.
			ascent = fontDescriptor.getAscent() / 1000d;
			descent = Math.abs(fontDescriptor.getDescent()) / 1000d;
		} else {
			// AWT bounds have y pointing down, so the top of the box (minY) is negative and its
			// absolute value is the ascent, while maxY below the baseline is already the positive
			// descent.
			ascent = Math.abs(mcb.getMinY());
			descent = mcb.getMaxY();
		}
		
		this.fontDescriptor = fontDescriptor;
	}
	
	
	@Override
	public String getName() {
		return family;
	}
	
	
	@Override
	public int getFlags() {
		return style;
	}
	
	
	@Override
	public void setGlyphSource(Encoding newEncoding) {
		this.encoding = newEncoding;

	}
	
	
	@Override
	public double draw(char[] codes, RenderContext rc, Stroke stroke, AffineTransform txtAT) {
		// The null context makes TextLayout2 use the shared renderContext. The value returned is
		// the pen advance reported by paint.
		GlyphPath layout = new TextLayout2(rc.getState().graphicsState, null, codes);
		return layout.paint(rc, stroke, txtAT);
	}
	
	
	/**
	 * Lays out the glyphs of the given character codes, splitting the text
	 * into bidi runs where needed.
	 */
	protected GlyphLayout layout(CharCodes cc, GraphicsState gs) {
		// Glyph chars drive AWT layout, while getChars gives the codes used for metric width
		// lookups. The two arrays are indexed in parallel.
		char[] data = cc.getGlyphChars(false);
		
		if (Bidi.requiresBidi(data, 0, data.length)){
			
			Bidi bidi = new Bidi(data, 0, null, 0, data.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			
			// When the text is entirely one direction, a single glyph vector suffices.
			// isRightToLeft is true only when the whole text is right to left.
			if (!bidi.isMixed()){
				int direction = 0;
				if (bidi.isRightToLeft()){
					direction = Bidi.DIRECTION_RIGHT_TO_LEFT;
				}

				GlyphVector gvReg = font.layoutGlyphVector(renderContext, data, 0, data.length, direction);
				double totalWidth = measureGlyphs(gvReg, cc.getChars(false), 0, gs, direction);
				return new GlyphLayout(gvReg, totalWidth);
			} else {
				// Mixed text gets one glyph vector per bidi run, laid out from run start to run
				// limit, and each run's advance is measured separately so GlyphLayout can sum
				// them.
				int n = bidi.getRunCount();
				GlyphVector gv[] = new GlyphVector[n];
				double[] advances = new double[n];

				for (int i=0; i<n; i++) {
					int start = bidi.getRunStart(i);
					int end = bidi.getRunLimit(i);
					int level = bidi.getRunLevel(i);
					int direction = 0;
					// Odd embedding levels are right to left.
					if (level % 2 == 1){
						direction = Bidi.DIRECTION_RIGHT_TO_LEFT;
					}

					gv[i] = font.layoutGlyphVector(renderContext, data, start, end, direction);
					advances[i] = measureGlyphs(gv[i], cc.getChars(false), start, gs, direction);
				}
				return new GlyphLayout(gv, advances);
			}

		} else { // no Bidi was found. Simple left to right layout.
			int direction = 0;
			GlyphVector v = font.layoutGlyphVector(renderContext, data, 0, data.length, direction);
			double totalWidth = measureGlyphs(v, cc.getChars(false), 0, gs, direction);
			return new GlyphLayout(v, totalWidth);
		}
	}

	
	/**
	 * Measure the specified glyphs, returning their total width (including the
	 * spacing of the graphics state). Left to right glyphs are repositioned.
	 */
	protected double measureGlyphs(GlyphVector v, char[] text, int offset, GraphicsState gs, int direction) {
		double x = 0;
		
		// Left to right glyphs are moved onto PDF widths: a glyph advance of 5 with charSpacing 1
		// gives 6, and for a space with wordSpacing 2 it gives 8. The next glyph is placed at the
		// summed x.
		if (0 == direction){
			for (int i = 0; i < v.getNumGlyphs(); i++) {
				Point2D p = v.getGlyphPosition(i);
				p.setLocation(x, p.getY());

				v.setGlyphPosition(i, p);

				GlyphMetrics gm = v.getGlyphMetrics(i);
				double width = metrics.getCharAdvance(text[i + offset], gm.getAdvance());
				width += gs.charSpacing;
				
				if (text[i + offset] == ' ')
					width += gs.wordSpacing;
				x += width;
			}

			return x;
		} else {
			// Right to left runs keep AWT's own positions and width, and no spacing from the
			// graphics state is added.
			return v.getLogicalBounds().getWidth();
		}
	}
	
	
	@Override
	public double measureChars(char[] chars, GraphicsState gs) {
		TextLayout2 layout = new TextLayout2(gs, null, chars);
		// The layout advance is unscaled, so horizontal scaling from the graphics state is applied
		// here.
		return layout.getAdvance() * gs.horizontalScale;
	}

	
	@Override
	public TextWidthContext layoutWithContext(char[] c, GraphicsState gs){
		// The chars are turned back into raw bytes so the encoding can split them into codes.
		// lookback holds the byte sequence of each code, indexed by char index.
		byte[] bs = PdfString.toBytes(new String(c));

		CharCodes chars = encoding.toCharCodes(bs);
		char[] data = chars.getChars(false);

		List<byte[]> lookback = chars.getByteCodes();
		float scale = getSize();

		GlyphLayout v = layout(chars, gs);
		TextWidthContext octx = new TextWidthContext();
		for (int j=0; j < v.vectors.length; j++) {
			GlyphVector glyphs = v.vectors[j];

			for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
				Rectangle2D b = glyphs.getGlyphLogicalBounds(i).getBounds2D();
				GlyphMetrics gm = glyphs.getGlyphMetrics(i);
				int chidx = glyphs.getGlyphCharIndex(i);
				// The glyph's box keeps its AWT position but takes its width from the metrics,
				// falling back to the AWT advance.
				double glyphWidth = metrics.getCharAdvance(data[chidx], gm.getAdvance());
				b.setRect(b.getX(), b.getY(), glyphWidth, b.getHeight());

				// Glyphs that share one char index are merged into a single box. The --i that
				// follows undoes the extra step so the outer loop resumes at the first glyph of
				// the next char.
				for (++i; i < glyphs.getNumGlyphs() && chidx == glyphs.getGlyphCharIndex(i); i++){
					b.add(glyphs.getGlyphLogicalBounds(i).getBounds2D());
				}
				--i;
				// Widths are divided by the font size to give values per unit size. A space code
				// is flagged so word spacing can be applied to it.
				octx = octx.addCode(lookback.get(chidx), b.getWidth() / scale,
						data[chidx] == ' ');
			}
		}

		return octx;
	}

	
	
	
		@Override
		public TextLayoutInfo layoutChars(char[] c, GraphicsState gs) {
			byte[] bs = PdfString.toBytes(new String(c));

			CharCodes chars = encoding.toCharCodes(bs);

			
			GlyphLayout v = layout(chars, gs);
			double widthSoFar = 0;
			Vector<Double> rawOffsets = new Vector<Double>();
			for (int j=0; j < v.vectors.length; j++) {
				for (int i=0; i < v.vectors[j].getNumGlyphs(); i++) {
					Point2D p = v.vectors[j].getGlyphPosition(i);
					// Each offset is the run's starting width plus the glyph's x inside its run,
					// divided by the size, so offsets line up across bidi runs.
					double iw = (widthSoFar + p.getX()) / getSize();
					rawOffsets.add(new Double(iw));
				}

				// Runs are laid end to end by their measured advances, in the order the bidi runs
				// were produced.
				widthSoFar += v.advances[j];
			}

			// Total width, space width, leading and ascent are all given per unit of font size.
			double maxx = widthSoFar / getSize();
			double spacew = getCharWidth(' ') / getSize();
			double leading = getLeading() / getSize();
			double asc = getAscent() / getSize();

			String mcs = new String(chars.getText(false));

			return new TextLayoutInfo(mcs,
					maxx, rawOffsets, leading, asc, spacew, getWMode() == 1);
		}
	

	
	@Override
	public boolean canEncode(String string) {
		//Test if the AWT font has all the characters in string
		if(font.canDisplayUpTo(string) != -1) return false;
		
		//Test if PdfFont has the characters in string
		char[] chars = encoding.toCharCodes(string).getChars(false);
		for(int i = 0; i < chars.length; i++) {
			if(metrics.getCharAdvance(chars[i], 0) <= 0)
				return false;
		}
		
		return true;
	}
	
	
	@Override
	public double getLeading() {
		// Both stored values are positive fractions of the size, so the leading is their sum
		// scaled: 0.8 and 0.2 at size 10 gives 10.
		return (ascent + descent) * font.getSize2D();
	}

	
	@Override
	public double getAscent() {
		return ascent * font.getSize2D();
	}

	
	@Override
	public double getDescent()
	{
		return descent * font.getSize2D();
	}

	
	@Override
	public float getSize() {
		return font.getSize2D();
	}
	@Override
	public double getCharWidth(char c) {
		double width = metrics.getCharAdvance(c, 0);
		// Fall back to the AWT font's measurement when the metrics have no width.
		if (width <= 0)
			return font.getStringBounds(Character.toString(c), renderContext).getWidth();
		return width;
	}
	
	
	@Override
	public boolean isMapped(char c) {
		// A single character is encoded, and only its first resulting code is checked against the
		// metrics. An empty or null result means not mapped.
		char gids[] = encoding.toCharCodes(c + "").getChars(true);
		if(gids == null || gids.length <= 0)
			return false;
		return metrics.isDefined(gids[0]);
	}
	
	
	@Override
	public int getWMode() {
		return encoding.getWMode();
	}
	
	
	@Override
	public AffineTransform transformed(AffineTransform af) {
		// No font-specific transform is applied; the given transform is returned as is.
		return af;
	}


	@Override
	public TextFont deriveFont(PdfFont metrics, Encoding hack,
			float size) {
		// The current AWT font and descriptor are reused; the constructor re-derives the AWT font
		// to the new size.
		return new AwtTextFont(metrics, font, size, hack, fontDescriptor);
	}


	@Override
	public double getCidWidth(int cid) {
		// CID queries report no widths, no defined CIDs and a count of zero for this font.
		return 0;
	}


	@Override
	public boolean isCidDefined(int cid) {
		return false;
	}


	@Override
	public int getCidCount() {
		return 0;
	}
	
	
	@Override
	public boolean isCodeValid(int code) {
		return false;
	}
	
	
	@Override
	public GlyphPath createGlyphPath(GraphicsState gs, FontRenderContext ctx, char[] codes) {
		return new TextLayout2(gs, ctx, codes);
	}
	
	
	@Override
	public GlyphPath createGlyphPath(GraphicsState gs, FontRenderContext ctx, PdfArray justText) {
		return new TextLayout2(gs, ctx, justText);
	}
	
	
	@Override
	public Shape getGlyphOutline(char c) {
		char[] glyphChars = encoding.toCharCodes(new char[] { c }).getGlyphChars(false);
		// Only the first glyph char of the encoded character is laid out, left to right, and its
		// outline is returned unpositioned.
		return font.layoutGlyphVector(renderContext, glyphChars, 0, 1, 0).getOutline();
	}
	
	
	@Override
	public int getCodeCount() {
		// A fixed count, independent of the font or encoding.
		return 1000;
	}
	
	
	/**
	 * Manage access to text font glyphs, i.e., for text selection
	 */
	protected class TextLayout2 extends GlyphPath {
		/**
		 * the glyph vector of each run; null marks a gap
		 */
		protected List<GlyphVector> glyphVectors = new ArrayList<GlyphVector>();
		
		/**
		 *the pen position at which the glyph vector starts
		 */
		protected List<Double> advancePositions = new ArrayList<Double>();
		/**
		 * the font render context used for layout
		 */
		protected FontRenderContext context;
		/**
		 * each individual text segment. Each will have its raw codes and a
		 * handle to the glyph vector. 
		 */
		protected List<Segment> segments = new ArrayList<Segment>();
		/**
		 * vertical presentation forms, created on first use
		 */
		Map<Character, Character> verticalForms = null;


		/**
		 * Lays out the provided char codes.
		 */
			public TextLayout2(GraphicsState gs, FontRenderContext ctx, char []codes) {
				// In vertical mode with MetricsFont metrics, the pen starts at the font's ascent
				// (thousandths scaled by size) instead of zero. appendText must run before
				// buildResult, because the result is built from the segments it fills.
				super(gs);
				this.context = ctx == null? renderContext : ctx;
				if (isVertical() && metrics instanceof MetricsFont) {
					pen = ((MetricsFont) metrics).ascent / 1000.0 * getSize();
				}
			appendText(codes);
			this.result = buildResult();
		}
		
		
		private PathLayout buildResult() {
			// One GlyphInfo list per segment, in the order the segments were appended.
			List<List<GlyphInfo>> PdfArray = new ArrayList<List<GlyphInfo>>();
			for (Segment sg: segments) {
				PdfArray.add(sg.describe());
			}
			if (getWMode() == 1) {
				return new VerticalPathLayout(new Runs(
						PdfArray));
			}
			return new Runs(PdfArray);
		}
		
		public TextLayout2(GraphicsState gs, FontRenderContext ctx, PdfArray justText) {
			super(gs);
			this.context = ctx == null? renderContext : ctx;
			if (isVertical() && metrics instanceof MetricsFont) {
				pen = ((MetricsFont) metrics).ascent / 1000.0 * getSize();
			}
			// String elements append text at the current pen. Numeric elements are negated and
			// passed to applyOffset. An element that throws PDFException is skipped and the rest
			// are still processed.
			for (int i = 0; i < justText.size(); i++) {
				try {
					PdfObject po = justText.get(i);
					if (po instanceof PdfString) {
						appendText(((PdfString)po).toCharArray());
					} else {
						double offs = po.doubleValue();
						applyOffset(-offs);
					}
				} catch (PDFException e) {
					// ignore
				}
			}
			this.result = buildResult();
		}


		private void appendText(char[] data) {
			CharCodes chars; 
			// Identity encoded text is re-encoded from the string itself; any other encoding first
			// turns the chars into bytes and decodes those.
			boolean simpleFont = encoding instanceof IdentityEncoding ? true : false;
			String unicodedString = new String(data);
			if(simpleFont) {
				chars = encoding.toCharCodes(unicodedString); //For identity encoding, just readd the text through the encoding.
			} else {
				byte[] bs = PdfString.toBytes(unicodedString);
				chars = encoding.toCharCodes(bs);
			}
			
			// AWT lays out remapData, while lookupChars keeps the decoded codes for width lookups.
			char[] remapData = mapVerticalForms(chars.getGlyphChars(false)); // in chinese, japanese and korean vertical writing mode characters 
																			// should be rendered in vertical form.
			
			char[] lookupChars = chars.getChars(false);
			Bidi bidi = null;

			if (Bidi.requiresBidi(remapData, 0, remapData.length)) {
				// In case this text requires right to left adjustment to render right,
				// we'll split this text into logical fragments.
				bidi = new Bidi(remapData, 0, null, 0, remapData.length,
						Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
				// Each bidi run becomes its own segment starting at the pen left by the previous
				// run. The return that follows keeps the text from also being laid out as a single
				// run.
				int n = bidi.getRunCount();
				for (int i = 0; i < n; i++) {
					int start = bidi.getRunStart(i);
					int end = bidi.getRunLimit(i);
					int level = bidi.getRunLevel(i);
					boolean rl = (0 != (level % 2));
					int hInd = rl ? Bidi.DIRECTION_RIGHT_TO_LEFT
							: 0;
					GlyphVector v = font.layoutGlyphVector(context, remapData,
							start, end, hInd);
					appendRun(v, lookupChars, remapData, hInd);
				}

				return;
			}

			GlyphVector v = font.layoutGlyphVector(context, remapData, 0, remapData.length,
					0);
			// a single run
			appendRun(v, lookupChars, remapData, 0);

		}
		
		
		private void appendRun(GlyphVector v, char[] lookupchars, char[] glyphChars, int herzOrientation) {
			glyphVectors.add(v);
			// The pen is recorded before positionGlyphs moves it, so the run's start position and
			// bounds refer to where the run begins.
			advancePositions.add(new Double(pen));
			double advanceBefore = pen;
			Segment seg = new Segment(v, pen, glyphChars, lookupchars);
			segments.add(seg);
			positionGlyphs(v, lookupchars, herzOrientation);
			Rectangle2D r = runBounds(v, advanceBefore);// we've update pen values by this point
			bounds.add(r);
		}

		
		private char[] mapVerticalForms(char[] data) {
			// In horizontal mode the input array is returned unchanged. Otherwise a new array is
			// built, and the input is never modified.
			if (!isVertical()) return data;
			
			// The replacement table is built once per layout, on first vertical use.
			if(verticalForms == null) {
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
			
			char[] newChars = new char[data.length];
			
			for(int i = 0; i < data.length; i++) {
				Character ch = new Character(data[i]);
				if(verticalForms.containsKey(ch)) {
					char nchr = verticalForms.get(ch).charValue();
					// A vertical form is used only if the AWT font can display it; otherwise the
					// original character stays.
					if(font.canDisplay(nchr))
						newChars[i] = nchr;
					else
						newChars[i] = data[i];
				} else {
					newChars[i] = data[i];
				}
			}
		
			return newChars;
	}
		
		
		@Override
		public Rectangle2D getBounds() {
			// Horizontal bounds run from 0 to caret, the end of the last glyph without its
			// trailing spacing, and take their height from the metrics' ascent and cap height.
			if (getWMode() != 0) {
				return super.getBounds();
			}
			double ascent = metrics.getAscent(); // sign on descent is important
			double descent = metrics.getCapHeight();

			//-descent is bounds minimum
			return new Rectangle2D.Double(0, -descent, caret,
					ascent + descent);
		}

		
		
		
		private Rectangle2D runBounds(GlyphVector gv, double advance) {
			// Horizontally, the box is moved to the run's start and given a height from the
			// metrics. Vertically, it is placed at negative y, below the run's start, because
			// vertical text advances downward.
			Rectangle2D b = gv.getVisualBounds();
			if (getWMode() == 0) {
				double ascent = metrics.getAscent(); // sign on descent is
														// important
				double descent = metrics.getCapHeight();

				// -descent is bounds minimum
				b.setRect(advance + b.getMinX(), -descent, b.getWidth(),
						ascent + descent);
			} else {
					b.setRect(b.getMinX(), -(b.getHeight() + advance), b.getWidth(), b.getHeight());
			}
			return b;
		}

		
		private void positionGlyphs(GlyphVector gv, char[] text, int direction) {
			boolean verticalMode = isVertical();
			double adv = 0;
			double vx = 0;
			double vy = 0;
			if (verticalMode && metrics instanceof MetricsFont) {
				MetricsFont mf = ((MetricsFont) metrics);
				// For vertical MetricsFont text, glyphs are shifted left by half the default width
				// (thousandths over 2000, times size), so they are centred on the line. Each step
				// is the scaled descent, negated.
				vx = -(mf.defaultWidth / 2000d) * getSize();
				vy = -(mf.descent / 1000d) * getSize();
			} else
				verticalMode = false;

			// Even direction values are laid out as left to right.
			if (0 == (direction % 2)) {
				// end of the last glyph, without its trailing spacing
				double glyphEnd = adv;
				for (int i = 0; i < gv.getNumGlyphs(); i++) {
					Point2D p = gv.getGlyphPosition(i);
					if (verticalMode) {
						p.setLocation(vx, adv);
					} else {
						p.setLocation(adv, p.getY());
					}
					gv.setGlyphPosition(i, p);
					int charIdx = gv.getGlyphCharIndex(i);
					double width;
					if (verticalMode) {
						width = vy;
					} else {
						GlyphMetrics gm = gv.getGlyphMetrics(i);
						// width adjustment happens by char not glyph. 
						width = metrics.getCharAdvance(text[charIdx], gm.getAdvance());
					}
					assert width >= 0; // loose check
					glyphEnd = adv + width;
					// Vertical text advances toward negative values, so the spacing is subtracted
					// there instead of added.
					width += verticalMode ? -textState.charSpacing : textState.charSpacing;
					if (text[charIdx] == ' ')
						width += verticalMode ? -textState.wordSpacing : textState.wordSpacing;
					adv += width;
				}
				caret = pen + glyphEnd;
				pen += adv;
			} else {
				// Right to left runs keep AWT positions, advance the pen by their logical width,
				// and put the caret at the new pen.
				pen += gv.getLogicalBounds().getWidth();
				caret = pen;
			}
		}
		protected void addGap(double x, double y) {
			// A gap has a start position but a null glyph vector. It counts as one glyph in
			// counts, hit testing and glyph bounds.
			advancePositions.add(new Double(x));
			glyphVectors.add(null);
		}

		
		@Override
		protected Rectangle2D getRunBounds(double runStart, double runSize) {
			// Horizontal runs reach from ascent above the baseline; vertical runs reach downward,
			// from -runStart to -runStart - runSize.
			if (getWMode() == 0)
				return new Rectangle2D.Double(runStart, -getAscent(), runSize,
						getHeight());
			return new Rectangle2D.Double(0, -runStart - runSize,
					getVerticalWidth(), runSize);
		}

		private double getVerticalWidth() {
			if (metrics instanceof MetricsFont) {
				// Default width is in thousandths, so 1000 at size 12 gives 12. Metrics other than
				// MetricsFont give 0.
				return ((MetricsFont) metrics).defaultWidth * getSize() / 1000f;
			}
			return 0;
		}
		
		
		public int getGlyphCount() {
			int count = 0;
			for (GlyphVector gv: glyphVectors) {
				count += ((gv == null) ? 1 : gv.getNumGlyphs());
			}
			return count;
		}
		

		protected int glyphIndexAtX(Point2D pt) {
			double x = pt.getX();
			int index = 0;
			double rs = 0; // run start
			Iterator<Double> starts = advancePositions.iterator();
			// The first start position is skipped. Each later one is the end of the run before it,
			// so x is searched in the first run that ends past it, and the glyph counts of earlier
			// runs are added. With no runs the result is 0.
			if (starts.hasNext()) {
				starts.next();
				int i = 0;
				while (starts.hasNext()) {
					GlyphVector gv = glyphVectors.get(i);
					double next = starts.next();
					if (x < next) {
						index += findGlyphIndex(gv, x, rs, next);
						return index;
					}
					index += gv == null ? 1 : gv.getNumGlyphs();
					rs = next;
					i++;
				}
				// after the last glyph
				index += findGlyphIndex(glyphVectors.get(i), x, rs, pen);
			}
			return index;
		}

		
		protected int glyphIndexAtY(Point2D pt) {
			// Vertical runs advance toward negative y, so y is negated to reuse the same search as
			// the horizontal case.
			double x = -pt.getY(); // down is up is down
			int index = 0;
			double rs = 0; // run start
			Iterator<Double> starts = advancePositions.iterator();
			if (starts.hasNext()) {
				starts.next();
				int i = 0;
				while (starts.hasNext()) {
					GlyphVector gv = glyphVectors.get(i);
					double next = starts.next();
					if (x < next) {
						index += findGlyphIndex(gv, x, rs, next);
						return index;
					}
					index += gv == null ? 1 : gv.getNumGlyphs();
					rs = next;
					i++;
				}
				// after the last glyph
				index += findGlyphIndex(glyphVectors.get(i), x, rs, pen);
			}
			return index;
		}

		
		// linear search for the glyph whose midpoint lies past x
		private int findGlyphIndex(GlyphVector gv, double x, double rs, double re) {
			if (gv == null) {
				// A gap counts as one glyph: points in its first half give 0 and points past its
				// middle give 1.
				if (x <= (rs + new Double(re)) / 2) {
					return 0;
				} else {
					return 1;
				}
			}
			double lastGapStop = 0;
				for (int i = 0; i < gv.getNumGlyphs(); i++) {
					Rectangle2D r = gv.getGlyphLogicalBounds(i).getBounds2D();
					// criteria between a match and a non match is the
					// midpoint of the glyph. Find the gap between
					// glyphs and call it good at that
					double gap = ((lastGapStop + r.getMaxX()) / 2);
					if ((x - rs <= gap)) {
						return i;
					}
					lastGapStop = r.getMaxX();
				}
				return gv.getNumGlyphs();
		}

		
		public Rectangle2D getGlyphBounds(int glyphIdx) {
			// look up the with the segment that glyphIdx belongs to
			Iterator<Double> starts = advancePositions.iterator();
			Iterator<GlyphVector> gvi = glyphVectors.iterator();
			while (starts.hasNext()) {
				Double rstart = starts.next();
				GlyphVector gv = gvi.next();
				// glyphIdx is reduced by each run's glyph count until it falls inside a run.
				// Indexes past the end give an empty rectangle.
				int numGlyphs = gv == null ? 1 : gv.getNumGlyphs();
				if (glyphIdx < numGlyphs) {
					if (gv == null) {
						double runSize;
						// A gap's box reaches to the next run's start, or to the final pen
						// position when it is the last glyph.
						if (glyphIdx == this.getGlyphCount())
							runSize = pen;
						else
							runSize = starts.next();
						return new Rectangle2D.Double(rstart, -metrics.getCapHeight(), runSize - rstart,
								getHeight());
					}
					Rectangle2D r = gv.getGlyphLogicalBounds(glyphIdx).getBounds2D();
					// The box is shifted by the run's start and its y flipped to -maxY, matching
					// the y-down coordinates AWT glyph bounds use.
					r.setRect(r.getMinX() + rstart, -r.getMaxY(), r.getWidth(),
							r.getHeight());
					return r;
				}
				glyphIdx -= numGlyphs;
			}
			return new Rectangle2D.Double();
		}
		
		
		/**
		 * A run of glyphs together with the characters it was laid out from.
		 */
		protected class Segment {
			GlyphVector vector;
			/**
			 * pen position at which this segment starts
			 */
			double advance;
			/**
			 * Display characters as would be printed on screen/page 
			 */
			char[] chars;
			/**
			 * Characters used for the width lookup
			 */
			char[] codes;

			Segment(GlyphVector v, double advance, char[] chars, char[] codes) {
				this.vector = v; 
				this.advance = advance;
				this.chars = chars;
				this.codes = codes;
			}
			
			/**
			 * Describe this segment as a list of GlyphInfo objects, one per
			 * printable character, positioned along the writing direction.
			 */
			public List<GlyphInfo> describe() {
				List<GlyphInfo> dPdfArray = new ArrayList<GlyphInfo>();
				Rectangle2D gbounds = null;
				int lastSeen = -1;
				
				boolean v = getWMode() == 1;
				for(int i = 0; i < vector.getNumGlyphs(); i++) {
					int chidx = vector.getGlyphCharIndex(i);
								
					Rectangle2D r = vector.getGlyphLogicalBounds(i).getBounds2D();
					// Consecutive glyphs with the same char index are merged into one box, so
					// ligatures and multi-glyph characters produce one GlyphInfo per character.
					if (chidx == lastSeen) { // add to running bounds
						gbounds.add(r);
					} else { // else reset running bounds and add another GlyphInfo
						if (gbounds != null) {
							// Start is the segment's pen position plus the box's offset (minY for
							// vertical text, minX otherwise). For example, an advance of 30 and a
							// box at x 4 with width 6 gives start 34 and width 6.
							double s = advance;
							double e = v? gbounds.getMinY() : gbounds.getMinX();
							s+=e;
							double w = v? gbounds.getHeight() : gbounds.getWidth();
							dPdfArray.add(new GlyphInfo(codes[lastSeen], chars[lastSeen],
									new String(new char[] { chars[lastSeen] }), s, w));
						}
						gbounds = r;
						lastSeen = chidx;
					}
				}
				// add remaining bounds
				if (gbounds != null) {
					double s = advance;
					double e = v? gbounds.getMinY() : gbounds.getMinX();
					s += e;
					double w = v ? gbounds.getHeight() : gbounds.getWidth();
					dPdfArray.add(new GlyphInfo(codes[lastSeen], chars[lastSeen],
							new String(new char[] { chars[lastSeen] }), s, w));
				}
				return dPdfArray;
			}			
		}


		public double getAdvance() {
			return pen;
		}


		/**
		 * Whether the text runs in vertical writing mode.
		 */
		@Override
		protected boolean isVertical()  {
			if (getWMode() == 1) 
				return true;
			return false;
		}
		
		
		/**
		 * Checks whether the font metrics agree with the AWT font's own widths
		 * for every character; returns false as soon as one differs noticeably.
		 */
		@Override
		public boolean hasConsistentWidths() {
			for (Segment s: segments) {
				String st = new String(s.chars);
				for (int i =0 ; i < st.length(); i++) {
					String c = st.substring(i, i + 1);
					// All codes a character encodes to are summed through the metrics and compared
					// with AWT's width for that character; a difference above 0.1 makes the whole
					// layout inconsistent. A null encoding result is skipped.
					char[] enc = encoding.toCharCodes(c)
							.getChars(true);
					if (enc != null) {
						double charWidth = 0;
						for (int k = 0; k < enc.length; k++) {
							charWidth += metrics.getCharAdvance(enc[k], 0);
						}

						// if the width metrics differ by a large amount
						// return false and have this handeled on a
						// per
						// character basis
						if (Math.abs(charWidth
								- font.getStringBounds(c, renderContext)
										.getWidth()) > 0.1)
							return false;
					}
				}
				
			}
			return true;
		}


		@Override
		public List<List<GlyphInfo>> getGlyphInfos() {
			List<List<GlyphInfo>> runs = new ArrayList<List<GlyphInfo>>();
			for (Segment sg : segments) {
				runs.add(sg.describe());
			}
			return runs;
		}


		@Override
		public double getSpaceWidth() {
			double width = getCharWidth(' ');
			// A space with no width falls back to the metrics' default width.
			if (width == 0.0) {
				width = metrics.getDefaultCharWidth();
			}
			return width;
		}



		@Override
		public double[] getAdvanceVector() {
			if (isVertical()) {
				// Vertical text advances downward, so the pen becomes a negative y component.
				return new double[] {0, -pen};
			} else {
			return new double[] {pen, 0};
			}
		}



		@Override
		protected PdfFont getPdfFont() {
			return metrics;
		}



		@Override
		public double paint(RenderContext rc, Stroke stroke, AffineTransform textAT) {
			// The y axis is flipped around painting, because the glyph vectors use AWT's y-down
			// coordinates. The state is restored before the pen advance is returned.
			rc.saveAndScale(1.0, -1.0);
			paintSegments(rc, stroke);
			rc.restore();
			return pen;
		}

		
		private void paintSegments(RenderContext rc, Stroke stroke) {
			if (glyphVectors.isEmpty())
				return;
			int i = 0;
			// The graphics origin first moves to the first run's start. After each run it moves by
			// that run's advance, so every vector is painted at its own start. Gaps are not
			// painted but still move the origin.
			translatePen(rc, getPositionAt(0));
			for (GlyphVector gv : glyphVectors) {
				if (gv != null) {
					paintGlyphs(gv, rc, stroke);
				}
				translatePen(rc, getAdvanceAt(i++));
			}
		}


		/**
		 * Advance the current pen in the current graphics context
		 */
		private void translatePen(RenderContext rc, double tx) {
			if (getWMode() == 0)
				rc.graphics.translate(tx, 0);
			else
				rc.graphics.translate(0, tx);
		}

		
		private void paintGlyphs(GlyphVector gv, RenderContext rc, Stroke strk) {
			// Fill, stroke and clip are tested separately, so a text mode that combines them does
			// all of them. The previous stroke is put back after stroking.
			if (rc.getState().graphicsState.isFillMode())
				rc.fillGlyphVector(gv, 0f, 0f);
			if (rc.getState().graphicsState.isStrokeMode()) {
				Stroke currentStroke = rc.graphics.getStroke();
				rc.graphics.setStroke(strk);
				rc.strokeShape(gv.getOutline());
				rc.graphics.setStroke(currentStroke);
			}
			if (rc.getState().graphicsState.isClipMode()) {
				rc.clipShape(gv.getOutline());
			}
		}


		private double getAdvanceAt(int i) {
			double advance = 0;
			// Each run's advance is the distance to the next run's start; the last run reaches to
			// the final pen position.
			if (i < advancePositions.size() - 1) {
				advance = getPositionAt(i + 1);
			} else {
				advance = pen;
			}
			return advance - getPositionAt(i);
		}

		
		private double getPositionAt(int i) {
			return advancePositions.get(i).doubleValue();
		}
		
	}
	
	
	protected static class GlyphLayout {
		public GlyphVector vectors[];
		public double advances[];
		public double totalWidth;

		/**
		 * A single run whose advance is the whole width.
		 */
		public GlyphLayout(GlyphVector gv, double totalWidth)
		{
			vectors = new GlyphVector[1];
			vectors[0] = gv;
			advances = new double[1];
			advances[0] = totalWidth;
			this.totalWidth = totalWidth;
		}
		
	
		public GlyphLayout(GlyphVector gv[], double advances[])
		{
			this.vectors = gv;
			this.advances = advances;
			// The total is the sum of the run advances, so runs are taken as laid end to end.
			totalWidth = 0;
			for (int i = 0; i < advances.length; i++)
				totalWidth += advances[i];
		}
	}
}
