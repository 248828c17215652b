package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.text.TextLayoutInfo;
import com.solvalio.pdf.util.ValueUtil;
import com.solvalio.pdfViewer.attachments.ParentResources;
import com.solvalio.pdfViewer.attachments.TextState;
import com.solvalio.pdfViewer.attachments.ViewerContext;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.pdfViewer.render.DrawOp;
import com.solvalio.pdfViewer.render.GlyphDrawOp;
import com.solvalio.pdfViewer.render.GraphicsContext;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Type 3 font whose glyphs are content streams, parsed once into draw-op lists per glyph name.
 * Glyph coordinates go through the font matrix, then the extra scale, to reach text space.
 */
public class Type3Font extends BaseFont {
	/**
	 * Transform glyph space to text space
	 */
	private AffineTransform fontMatrix;

	/**
	 * Scale factor applied on top of the font matrix
	 */
	private float scale;
	private Rectangle2D bounds;
	private Hashtable charProcs;
	private String[] glyphNames = new String[256];

	public Type3Font(PdfDictionary fnt, String fontid, FontEncoding encoding,
			float scale, ViewerContext source, ParentResources resources)
			throws PDFException {
		super(fontid, encoding);

		this.scale = scale;
		PdfArray mtx = (PdfArray) fnt.get("fontmatrix");
		fontMatrix = new AffineTransform(ValueUtil.toDouble(mtx.get(0)),
				ValueUtil.toDouble(mtx.get(1)), ValueUtil.toDouble(mtx.get(2)), ValueUtil
						.toDouble(mtx.get(3)), ValueUtil.toDouble(mtx.get(4)), ValueUtil
						.toDouble(mtx.get(5)));

		boolean hasBBox = true;
		PdfArray bbox = (PdfArray) fnt.get("fontbbox");
		bounds = new Rectangle2D.Double(ValueUtil.toDouble(bbox.get(0)), ValueUtil.toDouble(bbox.get(1)),
				ValueUtil.toDouble(bbox.get(2)) - ValueUtil.toDouble(bbox.get(0)),
				ValueUtil.toDouble(bbox.get(3)) - ValueUtil.toDouble(bbox.get(1)));

		// A zero width or height counts as no box, so loadGlyphs builds one from the glyph bounds
		// instead.
		if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
			hasBBox = false;
		}

		// Must run before the font-matrix transform below. A box computed here from glyph outlines
		// is in glyph space and needs that same transform.
		loadGlyphs(fnt, source, resources, hasBBox);

		if (fontMatrix != null) {
			bounds = fontMatrix.createTransformedShape(bounds).getBounds2D();
		}
	}

	/**
	 * Matrix, char procs, glyph names and bounds are shared with the source font, not copied, so
	 * no copy may change them in place.
	 */
	private Type3Font(String fontID, FontEncoding encoding, float scale,
			AffineTransform fontMatrix, Hashtable stroker,
			String[] glyphNames, Rectangle2D bounds) {
		super(fontID, encoding);
		this.scale = scale;
		this.fontMatrix = fontMatrix;
		charProcs = stroker;
		this.glyphNames = glyphNames;
		this.bounds = bounds;
	}
	
	@Override
	public BaseFont derive(float scale) {
		// Only the scale differs from this font. The widths array is shared as well.
		Type3Font tft = new Type3Font(getFontID(), getEncoding(), scale,
				fontMatrix, charProcs, glyphNames, bounds);
		tft.fontInfo = fontInfo;
		tft.firstChar = firstChar;
		tft.lastChar = lastChar;
		tft.widths = widths;
		tft.toUnicode = toUnicode;
		return tft;
	}

	/**
	 * Glyph coordinates are scaled first, then mapped by the font matrix, then by the given
	 * matrix.
	 */
	public AffineTransform applyMatrix(AffineTransform matrix) {
		AffineTransform tform = new AffineTransform(matrix);
		tform.concatenate(fontMatrix);
		tform.scale(scale, scale);

		return tform;
	}

	public double drawText(char[] text, GraphicsContext gc,
			TextState textState, Stroke strk, AffineTransform stack) {
		// Per-glyph translations pile up on the graphics, so this saved transform is put back
		// after the loop.
		AffineTransform otx = gc.graphics.getTransform();
		gc.graphics.transform(fontMatrix);
		gc.graphics.scale(scale, scale);

		AffineTransform tform = new AffineTransform(stack);
		tform.concatenate(fontMatrix);
		tform.scale(scale, scale);

		double total = 0;
		for (int i = 0; i < text.length; i++) {
			Vector ops;
			double gwidth = 0;

			// Try to get the drawing ops for this glyph.
			String glyphName = glyphName(text[i]);
			// A code with no name or no proc draws nothing, but still advances by charWidth with a
			// glyph width of 0. Here the last width op wins, while glyphWidth takes the first.
			if (glyphName != null && (ops = (Vector) charProcs.get(glyphName)) != null) {
				for (int j = 0; j < ops.size(); j++) {
					DrawOp dop = (DrawOp) ops.elementAt(j);
					if (dop instanceof GlyphDrawOp) {
						gwidth = ((GlyphDrawOp) dop).getWidth();
					} else {
						dop.draw(gc);
					}
				}
			}

			// Compute the displacement between glyphs.
			double hshift = charWidth(text[i], gwidth)
					+ (double) textState.getCharSpacing() / (fontMatrix.getScaleX() * scale);

			// Apply word spacing.
			if (text[i] == ' ')
				hshift += (double) textState.getWordSpacing()
						/ (fontMatrix.getScaleX() * scale);

			// Add the horizontal shift to the total
			total += hshift;

			// Position for next glyph.
			gc.graphics.translate(hshift, 0);
			tform.translate(hshift, 0);
		}

		gc.graphics.setTransform(otx);

		// The total is in glyph units. For example, 1500 × (0.001 × 12) = 18.
		return total * (fontMatrix.getScaleX() * scale);
	}

	/**
	 * Determines the width of a single glyph.
	 * 
	 * @return glyph width in glyph units
	 */
	private double glyphWidth(char glyph) {
		// Returns 0 when the code has no name, no proc, or no width op.
		String glyphName = glyphName(glyph);
		if (glyphName == null) {
			return 0;
		}

		Vector ops = (Vector) charProcs.get(glyphName);
		if (ops == null) {
			return 0;
		}

		for (int j = 0; j < ops.size(); j++) {
			DrawOp dop = (DrawOp) ops.elementAt(j);
			if (dop instanceof GlyphDrawOp) {
				double gwidth = ((GlyphDrawOp) dop).getWidth();
				return gwidth;
			}
		}

		return 0;
	}

	private String glyphName(char code) {
		// Codes past the 256-entry table have no name.
		if (glyphNames == null || code >= glyphNames.length) {
			return null;
		}
		return glyphNames[code];
	}

	public TextLayoutInfo layoutText(char[] text, TextState textState) {
		/*
		 * This code is just like textAdvance() but we store the displacement
		 * for every glyph in the string. The final position is then scaled by
		 * the 'a'-component of the font matrix and so are the individual
		 * glyph displacements.
		 */

		double tadv = 0;
		// Each entry is the offset where a glyph starts, before its own shift. The offsets are
		// multiplied by the font matrix a-component afterwards.
		Vector glypPos = new Vector();

		for (int i = 0; i < text.length; i++) {
			double gwidth = glyphWidth(text[i]);

			// Compute the displacement between glyphs.
			double hshift = charWidth(text[i], gwidth);
			glypPos.add(new Double(tadv));
			hshift += (double) textState.getCharSpacing()
					/ (fontMatrix.getScaleX() * getSize());

			// Apply word spacing.
			if (text[i] == ' ')
				hshift += (double) textState.getWordSpacing()
						/ (fontMatrix.getScaleX() * getSize());

			// Add the horizontal shift to the total
			tadv += hshift;
		}

		// convert glyph units to text units, i.e., apply the fonts
		// 'a'-component of the font matrix to it.
		double tttadv = tadv * fontMatrix.getScaleX();
		for (int i = 0; i < glypPos.size(); i++) {
			Double glyphXPos = (Double) glypPos.get(i);
			glypPos.set(i, new Double(glyphXPos.doubleValue()
					* fontMatrix.getScaleX()));
		}

		// charAdvance and the ascent and descent include the size, so dividing by scale gives
		// values per unit of size.
		double spaceWidth = charAdvance(' ') / scale;
		double ascent = getAscent() / scale;
		double descent = getDescent() / scale;

		if (getToUnicode() == null) {
			char[] chars = mapChars(text);
			return new TextLayoutInfo(new String(chars), tttadv, glypPos, ascent, descent,
					spaceWidth);
		} else {
			String realText = getToUnicode().decode(text);
			return new TextLayoutInfo(realText, tttadv, glypPos, ascent, descent,
					spaceWidth);
		}
	}

	/**
	 * Worked example: glyph width 500, font matrix a = 0.001, scale 10 gives 500 × 10 × 0.001 = 5.
	 */
	public double charAdvance(char cc) {
		double gwidth = glyphWidth(cc);
		// Compute the displacement between glyphs.
		double hshift = charWidth(cc, gwidth);

		// create a point representing the displacement in glyph-unit
		// coordinates
		Point2D.Double glyphdisp = new Point2D.Double(hshift, 0);

		// create a matrix that reduces glyph space to text space
		AffineTransform fontTr = new AffineTransform(fontMatrix);
		fontTr.scale(scale, scale);

		// transform the above point to text space
		fontTr.deltaTransform(glyphdisp, glyphdisp);

		// return the x-component of the transformed point
		return glyphdisp.getX();
	}

	public double textAdvance(char[] text, TextState textState) {
		double tadv = 0;
		for (int i = 0; i < text.length; i++) {
			double gwidth = glyphWidth(text[i]);

			// Compute the displacement between glyphs.
			double hshift = charWidth(text[i], gwidth);
			hshift += (double) textState.getCharSpacing()
					/ (fontMatrix.getScaleX() * getSize());

			// Apply word spacing.
			if (text[i] == ' ')
				hshift += (double) textState.getWordSpacing()
						/ (fontMatrix.getScaleX() * getSize());

			// Add the horizontal shift to the total
			tadv += hshift;
		}

		// the font matrix below converts glyph units to text units
		double tttadv = tadv;

		// create a point representing the displacement in glyph-unit
		// coordinates
		Point2D.Double glyphdisp = new Point2D.Double(tttadv, 0);

		// create a matrix that reduces glyph space to text space
		AffineTransform fontTr = new AffineTransform(fontMatrix);
		fontTr.scale(scale, scale);

		// transform the above point to text space
		fontTr.deltaTransform(glyphdisp, glyphdisp);

		// return the x-component of the transformed point
		return glyphdisp.getX();
	}

	/**
	 * bounds is already in text space for size 1, so each metric only needs the size.
	 */
	public double getBoxHeight() {
		return bounds.getHeight() * getSize();
	}

	public double getAscent() {
		return bounds.getMaxY() * getSize();
	}

	public double getDescent() {
		return -bounds.getMinY() * getSize();
	}

	@Override
	public float getSize() {
		return scale;
	}

	private void loadGlyphs(PdfDictionary type3fnt, ViewerContext source,
			ParentResources parent, boolean hasBBox) throws PDFException {
		PdfDictionary charProcDict = (PdfDictionary) type3fnt
				.get("charprocs");
		PdfDictionary encodingDict = (PdfDictionary) type3fnt
				.get("Encoding");
		PdfArray differ = (PdfArray) encodingDict
				.get("Differences");

		PdfDictionary resources = (PdfDictionary) type3fnt
				.get("Resources");
		ParentResources partial = new ParentResources(parent, resources);

		glyphNames = new String[256];
		charProcs = new Hashtable();

		// Differences must start with a number. Each name takes the current code and the code then
		// steps by one, so [32 /space /a 65 /A] maps 32, 33 and 65. Names at codes outside 0..255
		// are not indexed, but their procs are still parsed.
		int code = ValueUtil.toInt(differ.get(0));
		for (int i = 1; i < differ.size(); i++) {
			PdfObject obj = differ.get(i);
			if (obj instanceof PdfNumber) {
				code = ValueUtil.toInt(obj);
			} else {
				String gname = ((PdfName) obj).getName();
				if (code >= 0 && code < glyphNames.length) {
					glyphNames[code] = gname;
				}

				// The proc is parsed with the font's own Resources layered over the parent's. A
				// name listed twice is parsed again and replaces the earlier ops.
				PdfStream token = (PdfStream) charProcDict.get(gname);
				if (token != null) {
					Vector tokens = new Vector();
					tokens.addElement(token);

					ContentParser parser = new ContentParser(partial, source);
					parser.parse(tokens, null);
					charProcs.put(gname, parser.getOperations());
				}

				code++;
			}
		}

		// If the font has no bbox, we compute one
		if (hasBBox) {
			return;
		}

		// The union starts from an empty box at the origin, so the computed box always contains
		// (0,0).
		bounds = new Rectangle2D.Double(0, 0, 0, 0);

		Enumeration glyphDefs = charProcs.elements();
		while (glyphDefs.hasMoreElements()) {
			Vector glyphDef = (Vector) glyphDefs.nextElement();
			Rectangle2D gbox = glyphBounds(glyphDef);
			if (gbox != null) {
				bounds.add(gbox);
			}
		}
	}

	/**
	 * The bounds of the first glyph op, or null when the glyph has none.
	 */
	private Rectangle2D glyphBounds(Vector glyphDef) {
		if (glyphDef == null) {
			return null;
		}

		for (int j = 0; j < glyphDef.size(); j++) {
			DrawOp dop = (DrawOp) glyphDef.elementAt(j);
			if (dop instanceof GlyphDrawOp) {
				Rectangle2D gwidth = ((GlyphDrawOp) dop).getBounds();
				return gwidth;
			}
		}

		return null;
	}

	/**
	 * Horizontal writing only.
	 */
	public int getWritingMode() {
		return 0;
	}

	@Override
	public void setCharMetrics(int firstChar, int lastChar, double[] widths) {
		// The widths are copied, so later changes by the caller do not reach this font. A null
		// array keeps the current widths.
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		if (widths != null) {
			this.widths = new double[widths.length];
			for (int i = 0; i < widths.length; i++) {
				this.widths[i] = widths[i];
			}
		}
	}
	
	/**
	 * The base width lookup works at the scaled size. The width goes in multiplied by scale and
	 * comes out divided, so the result stays in glyph units. For example, 500 at scale 12 goes in
	 * as 6000.
	 */
	@Override
	protected double charWidth(char charCode, double width) {
		return super.charWidth(charCode, width*scale)/scale;
	}


}
