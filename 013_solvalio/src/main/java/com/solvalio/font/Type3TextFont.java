/*
 * Draws and measures a font whose glyphs are lists of paint operations, stored in 256 slots
 * indexed by character code. The constructor reads the font matrix and bounding box, then
 * loadGlyphs turns the encoding into one glyph name per code and parses each named CharProcs
 * stream into ops. Rendering, layout and width queries take a glyph's width from a GlyphOp in its
 * ops, adjust it through getScaledWidth, and convert it to text space with the font matrix's
 * x-scale times the size. The inner Type3Layout places glyphs and paints them under the
 * size-and-matrix transform. rebuildCharProcs writes the ops back into the same dictionary's
 * streams by the glyph names remembered at load time.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;
import com.solvalio.pdf.layout.LayoutResult;
import com.solvalio.pdf.layout.TextLayout;
import com.solvalio.pdf.misc.ByteArrayInput;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfStreamBuilder;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.paint.GlyphBuilder;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.paint.ops.GlyphOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.render.font.encoding.Encoding;
import com.solvalio.render.font.encoding.NamedEncoding;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Type3TextFont extends FontBase {
	private AffineTransform fontMatrix;
	/**
	 * One slot per 8-bit code, null where no glyph was loaded; the constructor fills all 256 slots
	 * before loading so that set(i) and get(code) work for any code below 256.
	 */
	private List<Vector<PaintOp>> glyphs = new ArrayList<Vector<PaintOp>>(256);
	private float size;
	private Rectangle2D bounds;
	/**
	 * Set only when the Encoding dictionary has both a resolvable base and Differences; otherwise
	 * it stays null and is still handed to GlyphBuilder.
	 */
	private PageResources2 encoding;
	private PdfDictionary dictionary;
	/**
	 * Name per code that was used to find the CharProcs stream, kept so writeCharProc can find the
	 * same stream again; null where nothing was loaded.
	 */
	private String[] glyphNames = new String[256];
	
	public Type3TextFont (PdfDictionary dict, String name, Encoding enc, float sz, PageResources res, PageResources2 v, FontOptions fs) throws PDFException {
		super(name, enc, dict.getReference(), fs);

		this.dictionary = dict;
		size = sz;

		// The six numbers a b c d e f map glyph space to text space, e.g. [0.001 0 0 0.001 0 0]
		// turns 1000-unit glyphs into unit-size text.
		PdfArray fMarray = (PdfArray)dict.get("fontmatrix"); 
		fontMatrix = new AffineTransform(ColorUtil.toDouble(fMarray.get(0)),
			ColorUtil.toDouble(fMarray.get(1)),
			ColorUtil.toDouble(fMarray.get(2)),
			ColorUtil.toDouble(fMarray.get(3)),
			ColorUtil.toDouble(fMarray.get(4)),
			ColorUtil.toDouble(fMarray.get(5)));

		PdfArray bbox = (PdfArray)dict.get("fontbbox");
		// The four entries are passed straight through as x, y, width and height of the rectangle.
		bounds = new Rectangle2D.Double(ColorUtil.toDouble(bbox.get(0)),
			ColorUtil.toDouble(bbox.get(1)),
			ColorUtil.toDouble(bbox.get(2)),
			ColorUtil.toDouble(bbox.get(3)));
		
		boolean isBounding = false;
		// A zero width or height makes loadGlyphs replace the box with the union of the glyph
		// bounds.
		if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
			isBounding = true;
		}

		for (int i = 0; i < 256; i++) {
			glyphs.add(null);
		}

		loadGlyphs(dict, res, v, isBounding);

		// The transform runs after loading, so a box computed from glyph bounds is also moved into
		// text space; e.g. height 1000 under a 0.001 matrix becomes 1, and getHeight at size 12
		// returns 12.
		if (fontMatrix != null) {
			bounds = fontMatrix.createTransformedShape(bounds).getBounds2D();
		}
	}

	/**
	 * Builds a sized copy without parsing anything; the glyph list, matrix and bounds are the
	 * caller's own objects, not copies.
	 */
	private  Type3TextFont (String name, Encoding enc, float sz, AffineTransform fm, List<Vector<PaintOp>> glyps, Rectangle2D box, PdfReference ref, FontOptions fs) {
		super(name, enc, ref, fs);
		glyphs = glyps;
		size = sz;
		fontMatrix = fm;
		bounds = box;
		setDerived(true);
	}

	@Override
	public PdfFont withSize(float size) {
		FontOptions fs = new FontOptions();
		fs.firstChar = firstChar;
		fs.widths = widths;
		fs.defaultWidth = defaultWidth;
		// Only the encoding is cloned; glyph ops, names and the dictionary stay shared, so
		// rebuildCharProcs on either font writes the same streams.
		Encoding enc = fontEncoding.clone();
		Type3TextFont font = new Type3TextFont(getBaseName(), enc, size, fontMatrix, glyphs, bounds, getRef(), fs);
		font.setDerived(true);
		font.encoding = encoding;
		font.dictionary = dictionary;
		font.glyphNames = glyphNames;
		return font;
	}
	@Override
	public double render(char chars[], RenderContext g, Stroke origStroke, AffineTransform textTransform) {
		RenderContext sg = g.copy(true);

		AffineTransform origG2D = sg.graphics.getTransform();
		// Glyph space is reached by applying the font matrix and then the size, so glyph ops paint
		// in their own units.
		sg.graphics.transform(fontMatrix);
		sg.graphics.scale(size, size);
		double width = 0;
		double charWidth;

		AffineTransform scaledMatrix = sg.graphics.getTransform();
		// Converts text-space spacing into glyph units: with a 0.001 matrix and size 12, scale is
		// 0.012 and a spacing of 0.6 becomes 50 glyph units.
		double scale = fontMatrix.getScaleX() * size;

		for (int i = 0; i < chars.length; i++) {
			charWidth = 0;
			char code = chars[i];
			// Codes must be below 256, the size of the slot list.
			Vector<PaintOp> glyph = glyphs.get(code);
			if (glyph != null) {
				// paint all the ops of the glyph; the glyph op supplies the width
				for (int j = 0; j < glyph.size(); j++) {
					PaintOp op = glyph.elementAt(j);
					if (op instanceof GlyphOp) {
						charWidth = ((GlyphOp)op).getWidth();
					} else {
						op.paint(sg);
					}
				}
			}


			
			// Every character gets wordSpacing and spaces also get charSpacing, both divided into
			// glyph units before being added to the glyph advance.
			double tw = getGlyphAdvance(chars[i], charWidth) + sg.getState().state.wordSpacing / scale;
			if (chars[i] == ' ') {
				tw += sg.getState().state.charSpacing  / scale;
			}
			width += tw;

			// Translating the glyph-space matrix moves the pen by tw glyph units, which the next
			// glyph then paints from.
			scaledMatrix.translate(tw, 0);
			sg.graphics.setTransform(scaledMatrix);
		}
		
		sg.graphics.setTransform(origG2D);

		// The sum is in glyph units; multiplying by the x-scale times size returns it in text
		// units.
		return width * (fontMatrix.getScaleX() * size);
	}
	

	/**
	 * Returns the width of the first GlyphOp in the glyph, or 0 when the code has no glyph or the
	 * glyph has no GlyphOp.
	 */
	private double glyphWidth(char code) {
		Vector<PaintOp> glyph = glyphs.get(code);

		double width = 0;
		if (glyph != null) {
			for (int j = 0; j < glyph.size(); j++) {
				PaintOp op = glyph.elementAt(j);
				if (op instanceof GlyphOp) {
					width = ((GlyphOp)op).getWidth();
					break;
				}
			}
		} else {
			width = 0;
		}
		return width;
	}
	

	@Override
	public TextLayout layout(char chars[], GraphicsState state) {
		double width = 0;
		double charWidth;
		TextLayout r = new TextLayout();

		for (int i = 0; i < chars.length; i++) {
			charWidth = glyphWidth(chars[i]);
			
			// The advance is per unit font size: glyph width times the matrix x-scale, with
			// spacing divided by size to match.
			double tw = getScaledWidth(chars[i], charWidth) * fontMatrix.getScaleX();
			double wordSpacing = state.wordSpacing / size;
			if (chars[i] == ' ') {
				wordSpacing += state.charSpacing / size;
			}
			// Each character goes in as a single byte holding its low 8 bits, and spaces are
			// flagged so the layout can tell them apart.
			r = r.append(new byte[] {(byte)chars[i]}, tw + wordSpacing, chars[i] == ' ');
		}

		return r;
	}

	@Override
	public LayoutResult getGlyphPositions(char chars[], GraphicsState state) {
		double width = 0;
		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < chars.length; i++) {
			double cw = glyphWidth(chars[i]);
			cw = getScaledWidth(chars[i], cw);
			positions.add(new Double(width));
			// Positions build up in glyph units, with spacing divided by the x-scale times size;
			// the loops below then convert them to unit-size text space.
			double spacing = cw + state.wordSpacing / (fontMatrix.getScaleX() * getSize());
			if (chars[i] == ' ') {
				spacing += state.charSpacing / (fontMatrix.getScaleX() * getSize());
			}
			width += spacing;
		}

		width *= fontMatrix.getScaleX();

		for (int i = 0; i < positions.size(); i++) {
			Double d = (Double)positions.get(i);
			positions.set(i, new Double(d * fontMatrix.getScaleX()));
		}


		// Metrics are divided by size so they share the unit-size scale of the positions.
		double spaceWidth = getCharAdvance(' ') / size;
		double ascent = getAscent() / size;
		double descent= getDescent() / size;

		byte[] bytes = PdfString.toBytes(new String(chars));
		// The character codes go back through the font encoding to give the text that the layout
		// result carries.
		String utf = fontEncoding.encodeString(bytes, false);
		
		return new LayoutResult(utf, width, positions, ascent, descent, spaceWidth);
	}

	@Override
	public double getCharAdvance(char c) {
		double charWidth = glyphWidth(c);

		charWidth = getScaledWidth(c, charWidth);

		Point2D.Double p = new Point2D.Double(charWidth, 0);

		// deltaTransform ignores the matrix translation; e.g. width 500 under a 0.001 matrix at
		// size 10 gives an advance of 5.
		AffineTransform at = new AffineTransform(fontMatrix);
		at.scale(size, size);
		at.deltaTransform(p, p);
		return p.getX();
	}

	@Override
	public double getStringWidth(char chars[], GraphicsState state) {
		double width = 0;
		double charWidth;
		int numsp = 0;

		for (int i = 0; i < chars.length; i++) {
			charWidth = glyphWidth(chars[i]);
			
			width += getScaledWidth(chars[i], charWidth);
			if (chars[i] == ' ') {
				numsp++;
			}
		}
		
		// charSpacing is added once per space and wordSpacing once per character, both already in
		// text units.
		return (width * (fontMatrix.getScaleX() * size)) + (numsp * state.charSpacing) + (chars.length * state.wordSpacing);
	}

	@Override
	public double getHeight() {
		return bounds.getHeight() * getSize();
	}
	
	@Override
	public double getAscent() {
		return bounds.getMaxY() * getSize();
	}

	@Override
	public double getDescent() {
		// Negated so that a box reaching below the baseline gives a positive descent.
		return -bounds.getMinY() * getSize();
	}

	@Override
	public float getSize() {
		return size;
	}

	/**
	 * Resolves one glyph name per code, parses the matching CharProcs stream into ops, and can
	 * recompute the bounds from the loaded glyphs.
	 */
	private void loadGlyphs(PdfDictionary dict, PageResources res, PageResources2 res2, boolean isBounding) throws PDFException {
		PdfObject enc = dict.get("Encoding");

		String[] s1 = null;
		if (enc instanceof PdfDictionary) {
			PdfDictionary encDict = (PdfDictionary)enc;
			PdfName base = (PdfName)encDict.get("BaseEncoding");
			
			if (base != null) {
				s1 = getEncodingNames(base.getName());
			} else {
				// An Encoding dictionary without BaseEncoding starts from StandardEncoding names.
				s1 = getEncodingNames("StandardEncoding");
			}

			PdfArray diff = (PdfArray)encDict.get("Differences");

			if (diff != null && s1 != null) {
				encoding = new PageResources2(dict, res2);
				// In Differences an integer sets the next code and each name fills that code and
				// advances it; e.g. [65 /a /b 90 /z] sets 65 to a, 66 to b and 90 to z.
				int code = ColorUtil.toInt(diff.get(0));
				for (int i = 1; i < diff.size(); i++) {
					PdfObject dobj = diff.get(i);
					if (dobj instanceof PdfInteger) {
						code = ColorUtil.toInt(dobj);
					} else {
						// A code outside the name table is skipped but still advances the count.
						if (code >= 0 && code < s1.length) {
							s1[code] = ((PdfName)dobj).getName();
						}
						code++;
					}

				}
			}

		} else if (enc instanceof PdfName) {
			PdfName base = (PdfName)enc;
			if (base != null) {
				s1 = getEncodingNames(base.getName());
			}
		} else {
			// Any Encoding value that is neither a dictionary nor a name, null included, ends in
			// PDFException.
			throw new PDFException("Invalid font Encoding");
		}
		
		if (s1 == null) {
			// An unknown encoding name leaves every glyph slot null and skips the bounding-box
			// recomputation.
			return;
		}
		
		PdfDictionary charProcs = (PdfDictionary)dict.get("CharProcs");
		// Indexes s1 up to 255, so the name table must hold at least 256 entries.
		for (int i = 0; i < 256; i++) {
			if (s1[i] == null) {
				continue;
			}
			PdfStream proc = (PdfStream)charProcs.get((String)s1[i]);
			if (proc != null) {
				// A new builder per glyph, so each slot gets its own ops list.
				GlyphBuilder gb = new GlyphBuilder(encoding, res, dict);
				gb.parse(new ByteArrayInput(proc.getDecodedBytes()));
				glyphs.set(i, gb.getOps());
				glyphNames[i] = s1[i]; // remember the glyph names
			}
		}
		
		// an empty font bounding box is replaced by the union of the glyph bounds
		if (isBounding) {
			// Starting from an empty rectangle at the origin means the union always includes
			// (0,0).
			bounds = new Rectangle2D.Double(0,0,0,0);

			for (int i = 0; i < glyphs.size(); i++) {
				Rectangle2D b = glyphBounds(glyphs.get(i));
				if (b != null) {
					bounds.add(b);
				}
			}
		}
	}

	private String[] getEncodingNames(String encName) {
		NamedEncoding n = NamedEncoding.forName(encName);
		if (n == null) {
			return null;
		}
		return n.getNames();
	}
	
	/**
	 * Returns the bounds of the first GlyphOp, or null for a missing glyph or one without a
	 * GlyphOp.
	 */
	private Rectangle2D glyphBounds(Vector<PaintOp> ops) {
		Rectangle2D bounds = null;

		if (ops != null) {
			for (int j = 0; j < ops.size(); j++) {
				PaintOp op = ops.elementAt(j);
				if (op instanceof GlyphOp) {
					bounds = ((GlyphOp)op).getBounds();
					break;
				}
			}
		} else {
			bounds = null;
		}
		return bounds;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	/**
	 * last is not used; the width count comes from the array, and a null array keeps the previous
	 * widths.
	 */
	public void setWidths(int first, int last, double[] widths) {
		firstChar = first;
		if (widths != null) {
			this.widths = new double[widths.length];
			System.arraycopy(widths, 0, this.widths, 0, widths.length);
		}
	}
	

	@Override
	protected double getScaledWidth (char c, double width) {
		// The base class works with widths scaled to the font size, so the width is multiplied by
		// size going in and divided by size coming out.
		return super.getScaledWidth(c, width * size) / size;
	}

	@Override
	public boolean canEncodeAll(String string) {
		// Every code the string encodes to must have a positive advance; an encoding that fails
		// gives false.
		byte[] encoded = encodeString(string, true);
		if (encoded == null) {
			return false;
		}

		char[] chars = PdfString.toChars(encoded);
		for (int i = 0; i < chars.length; i++) {
			if (getCharAdvance(chars[i]) <= 0) {
				return false;
			}
		}
		return true;
	}
	@Override
	public GlyphPath createGlyphVector(GraphicsState g, FontRenderContext frc, char[] chars) {
		return new Type3Layout(g, chars);
	}
	@Override
	public GlyphPath  createGlyphVectorFromOperands(GraphicsState state, FontRenderContext frc, PdfArray elements) {
		return new Type3Layout(state, elements);
	}

	/**
	 * Returns the loaded glyphs in code order with the null slots dropped, so list positions no
	 * longer match codes.
	 */
	public Vector<Vector<PaintOp>> getGlyphs() {
		Vector<Vector<PaintOp>> n = new Vector<Vector<PaintOp>>();

		for (int i = 0; i < glyphs.size(); i++) {
			if ((Vector<PaintOp>)glyphs.get(i) != null) {
				n.add((Vector<PaintOp>)glyphs.get(i));
			}
		}


		return n;
	}

	public PageResources2 getEncoding() {
		return encoding;
	}

	public void rebuildCharProcs() throws PDFException {
		for (int i = 0; i < glyphs.size(); i++) {
			if ((Vector<PaintOp>)glyphs.get(i) != null) {
				writeCharProc(i, (Vector<PaintOp>)glyphs.get(i));
			}
		}
	}

	/**
	 * Serializes the ops and replaces the data of the stream whose name was recorded for code i at
	 * load time.
	 */
	private void writeCharProc(int i, List<PaintOp> ops) throws PDFException {
		PdfStreamBuilder ps = new PdfStreamBuilder();	

		for (int j = 0; j < ops.size(); j++) {
			PaintOp op = ops.get(j);
			op.write(ps);
		}
		PdfDictionary charProcs = (PdfDictionary)dictionary.get("charprocs");
		
		PdfStream proc = (PdfStream)charProcs.get(glyphNames[i]); 
		proc.setData(ps.toByteArray());
	}

	
	public PdfDictionary getDictionary() {
		return dictionary;
	}

	@Override
	protected boolean matchesWidth(char c, double charWidth) {
		if (widths == null) {
			return false;
		}

		// Codes outside the widths table compare against defaultWidth; matches allow a tolerance
		// of 0.001.
		double defaultWidth = this.defaultWidth;

		if (c >= firstChar && (c - firstChar) < widths.length) {
			defaultWidth = widths[c - firstChar];
		}

		return Math.abs (defaultWidth - charWidth) < 0.001;		
	}

	@Override
	protected boolean hasWidth(char ch) {
		// True only when the code falls inside the widths table that starts at firstChar.
		if ((widths == null)
			|| (ch < firstChar)
			|| ((ch - firstChar) >= widths.length)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean canDisplay(char c) {
		// Only the first encoded code is checked against the widths table.
		byte[] encoded = encodeString(c + "", true);
		if (encoded == null) {
			return false;
		}
		char[] chars = PdfString.toChars(encoded);
		return hasWidth((char)chars[0]);
	}

	
	/**
	 * Builds per-glyph positions in text space and paints each glyph's ops at those positions.
	 */
	protected class Type3Layout extends FontLayout {
		protected AffineTransform baseMatrix;
		protected AffineTransform scaleMatrix;
		protected AffineTransform glyphTransform;

		public Type3Layout(GraphicsState g, char chs[]) {
			super(g);
			initTransforms();
			appendChars(chs);
			ref = getRef();
		}
		

		public Type3Layout(GraphicsState g, PdfArray elements) {
			super(g);
			initTransforms();
			for (int i = 0; i < elements.size(); i++) {
				try {
					PdfObject element = elements.get(i);
					if (element instanceof PdfString) {
						appendChars(((PdfString)element).getChars());
					} else {
						// Array numbers are negated and passed to appendCode; an element that
						// raises PDFException is skipped and the rest still load.
						appendCode(-element.intValue());
					}
				} catch (PDFException e) {
				}
			}
			ref = getRef();
		}

		@Override
		protected GlyphInfo layoutChar(char input, char code, String str, List<GlyphInfo> untransformed) throws GlyphException {
			Vector<PaintOp> glyph = glyphs.get(code);
			double charWidth = 0;

			if (glyph != null) {
				for (int j = 0; j < glyph.size(); j++) {
					PaintOp op = glyph.elementAt(j);
					if (op instanceof GlyphOp) {
						charWidth = ((GlyphOp)op).getWidth();
						break;
					}
				}
			} else {
				// A code without a glyph stops layout with a GlyphException.
				throw new GlyphException("No glyphs commands for char: " + code + " in Type3PDFFont: " + glyphName);
			}
			// Text-space advance, e.g. width 500 at size 12 under a 0.001 matrix gives 6.
			double tw = getGlyphAdvance(code, charWidth) * glyphTransform.getScaleX();
			GlyphInfo gi = new GlyphInfo(code, input, str, totalAdvance, tw);
			untransformed.add(gi);
			// currentX marks the glyph's right edge, while totalAdvance also carries the spacing
			// and sets the next glyph's start.
			currentX = totalAdvance + tw;
			double advance = tw + state.wordSpacing;
			if (code == ' ') {
				advance += state.charSpacing;
			}
			totalAdvance += advance;
			return gi;
		}


		private void initTransforms() {
			baseMatrix = fontMatrix;
			scaleMatrix = createBaseTransform();
			// Concatenation means glyph points go through the font matrix first and then the size
			// scale.
			glyphTransform = new AffineTransform(scaleMatrix);
			glyphTransform.concatenate(baseMatrix);
		}

		private AffineTransform createBaseTransform() {
			float sz = getSize();
			AffineTransform scaleMatrix = new AffineTransform(sz, 0, 0, sz, 0, 0);
			return scaleMatrix;
		}

		@Override
		public double renderChars(RenderContext g, Stroke origStroke, AffineTransform textTransform) {
			for (List<GlyphInfo> glyphInfo : layoutList) {
				renderGlyphs (g, origStroke, textTransform, glyphInfo);
			}			
			return totalAdvance;
		}


		private double renderGlyphs(RenderContext g, Stroke origStroke, AffineTransform textTransform, List<GlyphInfo> glyphInfo) {
			if (glyphInfo.isEmpty()) { 
			return 0;
			}
			RenderContext sg = g.copy(true);

			AffineTransform origG2D = sg.graphics.getTransform();
			double prevPos = 0.0;

			// Not a copy: advanceBy translates the caller's textTransform as well, so it ends
			// moved to the last glyph's start.
			AffineTransform mTM = textTransform;
			
			
			for (GlyphInfo gi : glyphInfo) {
				double currentX  = gi.position;
				// Moves by the gap from the previous glyph's start, since the context is
				// translated step by step.
				advanceBy(sg, mTM, currentX - prevPos);
				Vector<PaintOp> glyph = glyphs.get(gi.code);

				assert(glyph != null);
				if (glyph != null) {
					renderGlyph(sg, glyph);				
				}
				prevPos = currentX;
			}

			sg.graphics.setTransform(origG2D);
			return totalAdvance;
		}

		/**
		 * Saves and restores the transform so every glyph paints from the pen position rather than
		 * from the previous glyph's transform.
		 */
		private void renderGlyph(RenderContext g, Vector<PaintOp> glyph) {
			AffineTransform currentMatrix = g.graphics.getTransform();

			g.graphics.transform(glyphTransform);

			for (int j = 0; j < glyph.size(); j++) {
				PaintOp op = glyph.elementAt(j);
				op.paint(g);
			}
			g.graphics.setTransform(currentMatrix);
		}

		private void advanceBy(RenderContext g, AffineTransform mTM, double dx) {
			g.graphics.translate(dx, 0);
			mTM.translate(dx, 0);
		}


		@Override
		protected Encoding getFontEncoding() {
			return fontEncoding;
		}


		protected int getStyle() {
			return 0;
		}


		@Override
		protected PdfFont getFont() {
			return Type3TextFont.this;
		}


		@Override
		protected double getCharWidth(char code) {
			return Type3TextFont.this.getCharAdvance(code);
		}


		@Override
		protected boolean isVertical() {
			return false;
		}


		@Override
		protected boolean hasSameWidth(char code1, char code2) {
			// Two codes count as equal width when their scaled glyph widths differ by less than
			// 0.001.
			return Math.abs(getScaledWidth(code1, glyphWidth(code1)) - getScaledWidth(code2, glyphWidth(code2))) < 0.001;
		}
	}



}
