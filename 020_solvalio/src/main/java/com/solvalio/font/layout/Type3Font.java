/*
 * Loads a PDF Type 3 font, where each glyph is a content stream, and uses it to draw, lay out and
 * measure text. The constructor reads the font matrix and bounding box, then loadFont fills a
 * 256-slot table: each code's glyph name comes from the encoding, and the matching CharProcs
 * stream is parsed into page objects. Every width calculation takes the glyph's GlyphMetrics width
 * in glyph units, then scales it by the font matrix's x scale and the font size and adds character
 * and word spacing. derive makes a copy at another size that shares the glyph table, resources,
 * dictionary and char names. flushGlyphs writes the glyphs back into their CharProcs streams, and
 * the inner GlyphLayout places glyphs as CharRects and later draws them.
 */
package com.solvalio.font.layout;

import com.solvalio.font.layout.encoding.CharacterMap;
import com.solvalio.font.layout.encoding.GraphicsState;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.text.TextLayout;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdf.content.ops.GlyphMetrics;
import com.solvalio.pdf.content.ops.PageObject;
import com.solvalio.pdf.content.ContentParser;
import com.solvalio.pdf.content.GraphicsContext;
import com.solvalio.pdf.content.TextState;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.FormXObjectBuilder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.logging.Logger;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Class representing a Type3 font.  Type 3 Fonts have glyphs represented
 * as content streams.
 */
public class Type3Font extends AbstractFont {
	/**
	 * List of glyph objects
	 */
	private List <Vector <PageObject>> glyphs = new ArrayList <Vector <PageObject>> (256);
	
	/**
	 * Names of the characters in the font.  Some of these may be null if the encoding
	 * does not support it in which case they cannot be displayed.
	 */
	private String [] charNames = new String [256];
	
	/**
	 * Font Matrix
	 */
	private AffineTransform fontMatrix;
	
	/**
	 * Scale to apply
	 */
	private float scale;
	
	/**
	 * Bounding box of the font
	 */
	private Rectangle2D bbox;
	
	/**
	 * Resources for the font.
	 */
	private PageResources resources;
	
	/**
	 * Font Dictionary
	 */
	private PdfDictionary fontDict;
	
	
	/**
	 * Constructor for a type 3 font
	 */
	public Type3Font (PdfDictionary fontDict, String name,  GraphicsState graphicsState, float scale, ColorResolver cr, PageResources parentRes, FontLoadState fontLoadState) throws PDFException {
		// The font dictionary's reference is passed up so that copies made by derive can share it
		// through getRef.
		super (name, graphicsState, fontDict.getReference(), fontLoadState);
		this.fontDict = fontDict;
		
		this.scale = scale;
		
		// The FontMatrix entries a b c d e f map, in order, to m00 m10 m01 m11 m02 m12 of the
		// AffineTransform; for example [0.001 0 0 0.001 0 0] is a pure scale of 0.001 from glyph
		// space to text space.
		PdfArray fontMatrixObj = (PdfArray)fontDict.get("fontmatrix");
		fontMatrix = new AffineTransform (
				ColorUtil.toDouble(fontMatrixObj.get(0)),
				ColorUtil.toDouble(fontMatrixObj.get(1)),
				ColorUtil.toDouble(fontMatrixObj.get(2)),
				ColorUtil.toDouble(fontMatrixObj.get(3)),
				ColorUtil.toDouble(fontMatrixObj.get(4)),
				ColorUtil.toDouble(fontMatrixObj.get(5)));
		
		// FontBBox is stored as llx lly urx ury and turned into x, y, width, height; for example
		// [0 -200 1000 800] gives a width and a height of 1000.
		PdfArray bboxObj = (PdfArray)fontDict.get("fontbbox");
		bbox = new Rectangle2D.Double(
				ColorUtil.toDouble(bboxObj.get(0)),
				ColorUtil.toDouble(bboxObj.get(1)),
				ColorUtil.toDouble(bboxObj.get(2)) - ColorUtil.toDouble(bboxObj.get(0)),
				ColorUtil.toDouble(bboxObj.get(3)) - ColorUtil.toDouble(bboxObj.get(1)));
		
		// A box with zero width or zero height is treated as absent, and loadFont rebuilds it from
		// the bounds of each glyph.
		boolean nullBBox = false;
		if (bbox.getWidth() == 0 || bbox.getHeight() == 0){
			nullBBox = true;
		}
		
		// Each code gets a null slot first so that loadFont can call glyphs.set by char code; a
		// slot left null means the font has no glyph for that code.
		for (int x = 0; x < 256; x++){
			glyphs.add (null);
		}
		
		// This must run after the slots exist and before the bbox is transformed, because loadFont
		// may replace bbox with a box still in glyph space.
		loadFont (fontDict, cr, parentRes, nullBBox);
		
		//Scale bbox

		if (fontMatrix != null) {
			// After this, bbox is in text space for a size of 1; [0 -200 1000 800] with a 0.001
			// matrix becomes y from -0.2 to 0.8, so getAscent at scale 12 gives 9.6.
			bbox = fontMatrix.createTransformedShape (bbox).getBounds2D();	
		}
		
	}

	/**
	 * Constructor specifically for copying fonts that have already been loaded
	 */
	private Type3Font (String fontName, GraphicsState clone, float size,
			AffineTransform fontMatrix2, List<Vector<PageObject>> glyphs2,
			Rectangle2D bbox2, PdfReference ref, FontLoadState fontLoadState) {
		// Nothing is parsed here; the glyph list passed in is kept as the same list, not copied.
		super (fontName, clone, ref, fontLoadState);
		
		glyphs = glyphs2;
		scale = size;
		fontMatrix = fontMatrix2;
		bbox = bbox2;
		setLoaded (true);
	}

	@Override
	public AppearanceResult derive (float size) {
		// The width data moves to the new load state by reference.
		FontLoadState fontLoadState = new FontLoadState();
		fontLoadState.firstChar = firstChar;
		fontLoadState.widths = widths;
		fontLoadState.defaultWidth = defaultWidth;
		
		GraphicsState cloneGS = graphicsState.clone();
		
		// The copy shares the glyph lists, the matrix and the bbox objects; only the graphics
		// state is cloned, and the scale differs.
		Type3Font ret = new Type3Font(getFontName(), cloneGS, size, fontMatrix, glyphs, bbox, getRef(), fontLoadState);
		ret.setLoaded (true);
		// The private constructor does not take these fields, so they are set here; flushGlyphs on
		// the copy needs fontDict and charNames.
		ret.resources = resources;
		ret.fontDict = fontDict;
		ret.charNames = charNames;
		
		return ret;
	}
	
	/**
	 * Draw the string using this font
	 * 
	 * @param chars array of characters of the string
	 * @param gs GraphicsContext to use when drawing the string
	 * @param stroke stroke to use when drawing the string
	 * @param trans AffineTransform to apply to the string
	 */
	@Override
	public double drawChars(char[] chars, GraphicsContext gs, Stroke stroke, AffineTransform trans) {
		// Glyph procedures draw into a copy of the context; its transform is saved here and put
		// back after the loop.
		GraphicsContext g = gs.copy (true);
		AffineTransform at = g.graphics.getTransform();
		
		// The font matrix is applied before the scale, so glyph coordinates go through the matrix
		// and then the size; t holds this combined transform and is moved forward for each glyph.
		g.graphics.transform(fontMatrix);
		g.graphics.scale (scale, scale);
		
		double w = 0;
		
		AffineTransform t = g.graphics.getTransform();

		// Spacing is divided by this value to turn text-space spacing into glyph units; with a
		// 0.001 matrix and scale 10, a charSpacing of 1 adds 100 glyph units.
		double glyphScaleX = fontMatrix.getScaleX() * scale;
		
		for (int x = 0; x < chars.length; x++){
			double actualWidth = 0;
		
			char charCode = chars[x];
			// The char code indexes the table directly, so it must be below 256, the table's size.
			Vector glyph = glyphs.get (charCode);
			
			if (glyph != null){
				for (int y = 0; y < glyph.size(); y++){
					PageObject obj = (PageObject)(glyph.elementAt (y));
					
					// The GlyphMetrics object supplies the width and is not drawn; every other
					// object renders. If a glyph has several GlyphMetrics objects, the last one
					// wins here.
					if (obj instanceof GlyphMetrics) {
						actualWidth = ((GlyphMetrics)obj).getWidth();
					} else {
						obj.draw (g);
					}
				}
			}
			//Apply wordspacing if this is the space character
			//TODO: change this to checking the char code of the encoding
			double adv = getCharWidth(chars[x], actualWidth) + (g.getState().textState.charSpacing / glyphScaleX);
			if (chars[x] == ' '){
				adv += g.getState().textState.wordSpacing / glyphScaleX;
			}

			w += adv;
			
			// Because t already contains the matrix and the scale, translating it by glyph units
			// moves the origin by the advance times the combined x scale.
			t.translate(adv,  0);
			
			g.graphics.setTransform(t);
		}
		
		g.graphics.setTransform(at);
		
		// w is in glyph units, so it is converted to text space; 1500 units with a 0.001 matrix at
		// scale 12 gives 18.
		return w * (fontMatrix.getScaleX() * scale);
	}
	
	/**
	 * Get the width of the glyph in the font.
	 */
	private double getGlyphWidth (char charCode){
		// Returns the width of the first GlyphMetrics object, or 0 for an empty slot or a glyph
		// without metrics.
		Vector glyph = glyphs.get (charCode);
		
		if (glyph != null){
			for (int x = 0; x < glyph.size(); x++){
				PageObject obj = (PageObject)(glyph.elementAt (x));
			
				if (obj instanceof GlyphMetrics) {
					return ((GlyphMetrics)obj).getWidth();
				}
			}
			return 0;
		}
		
		return 0;
	}
	
	@Override
	public TextLayout layoutText(char[] chars, TextState gs) {
		double w = 0;
		TextLayout layout = new TextLayout();
		
		for (int x = 0; x < chars.length; x++){
			double actualWidth = getGlyphWidth(chars[x]);
		
			// The result is in text space for a size of 1, which is why the spacing below is
			// divided by scale as well.
			double adv = getScaledWidth(chars[x], actualWidth) * fontMatrix.getScaleX();
			
			//Apply Character spacing
			adv += gs.charSpacing / scale;

			//Apply wordspacing if this is the space character
			//TODO: change this to checking the char code of the encoding
			if (chars[x] == ' '){
				adv += gs.wordSpacing / scale;
			}
			
			// Each code becomes a single byte (only its low 8 bits are kept), and spaces are
			// flagged so that TextLayout can treat them as word breaks.
			layout = layout.append(new byte[]{(byte)chars[x]}, adv, chars[x] == ' ');
		}
		
		return layout;
	}

	@Override
	public TextRun createTextRun (char[] chars, TextState gs) {
		double w = 0;
		// Each position is a glyph's start offset, recorded before its advance is added, so the
		// first position is 0.
		Vector positions = new Vector();
		
		for (int x = 0; x < chars.length; x++){
			double actualWidth = getGlyphWidth(chars[x]);
			
			double adv = getScaledWidth(chars[x], actualWidth);
			
			positions.add (new Double (w));
			
			//Apply Character spacing
			adv += gs.charSpacing / (fontMatrix.getScaleX() * getScale());
			
			//Apply wordspacing if this is the space character
			//TODO: change this to checking the char code of the encoding
			if (chars[x] == ' '){
				adv += gs.wordSpacing / (fontMatrix.getScaleX() * getScale());
			}
			
			w += adv;
		}
		
		// The total and the positions were summed in glyph units and are now scaled by the matrix
		// x scale only, giving text space for a size of 1; positions 0 and 500 become 0 and 0.5
		// with a 0.001 matrix.
		w = w * fontMatrix.getScaleX();
		
		for (int x = 0; x < positions.size(); x++){
			Double pos = (Double)positions.get(x);
			positions.set (x, new Double (pos.doubleValue() * fontMatrix.getScaleX()));
		}
		
		// getAdvance, getAscent and getDescent already include the scale, so dividing by it puts
		// them on the same size-1 basis as w.
		double spaceAdv = getAdvance (' ') / scale;
		double ascent = getAscent() / scale;
		double descent = getDescent() / scale;

		// The codes are turned back into bytes and decoded through graphicsState to get the text
		// of the run.
		byte[] bytes = PdfString.toBytes(new String(chars));
		String str = graphicsState.decode(bytes, false);
		
		return new TextRun(str, w, positions, ascent, descent, spaceAdv);
	}

	
	/**
	 * Get the advance for the given char in the font.
	 */
	@Override
	public double getAdvance (char charCode) {
		
		// getScaledWidth returns glyph units; the delta transform below turns them into text space
		// at this size.
		double width = getScaledWidth(charCode, getGlyphWidth(charCode));
		
		Point2D.Double advP = new Point2D.Double(width, 0);
		
		AffineTransform scaledFont = new AffineTransform(fontMatrix);
		scaledFont.scale(scale, scale);
		
		// A delta transform leaves out the matrix translation. With [0.001 0 0 0.001 0 0], a
		// scale of 12 and a width of 500, the advance is 6.
		scaledFont.deltaTransform(advP, advP);
		
		return advP.getX();
	}

	@Override
	public double getStringWidth(char[] chars, TextState gs) {
		double advance = 0;
		int spaceCount = 0;
		
		for (int x = 0; x < chars.length; x++) {
			double actualWidth = getGlyphWidth(chars[x]);
			advance += getScaledWidth(chars[x], actualWidth);

			if (chars[x] == ' ') {
				spaceCount++;
			}
		}
		
		// Glyph units are converted to text space at this size, and spacing is added directly:
		// charSpacing once per char, the last included, and wordSpacing once per space. For "a b"
		// with widths 500, 250 and 500, a 0.001 matrix and scale 10, the advance part is 12.5.
		return (advance * (fontMatrix.getScaleX() * scale)) + (spaceCount * gs.wordSpacing) + (chars.length * gs.charSpacing);
	}

	/**
	 * Return the scale for this font.
	 */
	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public double getHeight() {
		// bbox is already in text space for a size of 1, so multiplying by the scale gives this
		// size.
		return bbox.getHeight() * getScale ();
	}

	@Override
	public double getAscent() {
		return bbox.getMaxY() * getScale ();
	}

	@Override
	public double getDescent() {
		// The value is negated so that a box reaching below the baseline gives a positive descent;
		// a minY of -0.2 at scale 12 gives 2.4.
		return -bbox.getMinY() * getScale ();
	}

	@Override
	public int getSubsetType() {
		return 0;
	}
	
	/**
	 * Load the font
	 */
	private void loadFont (PdfDictionary fontDict, ColorResolver cr, PageResources parentRes, boolean nullBBox) throws PDFException {
		// These resources, built from the font dictionary and parentRes, are handed to every
		// glyph's ContentParser.
		resources = new PageResources (fontDict, parentRes);
		String [] encoding = null;
		
		PdfObject encodingObj = fontDict.get("Encoding");
		
		if (encodingObj instanceof PdfDictionary){
			PdfDictionary enc = (PdfDictionary)encodingObj;

			// Without a BaseEncoding, the StandardEncoding names are the starting point.
			PdfName baseEncName = (PdfName)enc.get("BaseEncoding");

			if (baseEncName != null)
				encoding = getEncodingNames (baseEncName.getName());
			else
				encoding = getEncodingNames ("StandardEncoding");
			
			PdfArray differences = (PdfArray)enc.get("Differences");

			if (differences != null && encoding != null){
				// In Differences, a number sets the current code and each name after it takes that
				// code, then moves the code up by one; [65 /a /b 70 /c] assigns 65 a, 66 b and 70
				// c.
				int encCode = ColorUtil.toInt(differences.get(0));

				for (int x = 1; x < differences.size(); x++){
					PdfObject obj = differences.get(x);

					if (obj instanceof PdfNumber){
						PdfNumber number = (PdfNumber)obj;
						encCode = ColorUtil.toInt(number);
					} else {
						// A name for a code above 255 is only reported in debug mode and skipped,
						// but the code still moves up by one.
						if (encCode > 0xFF) {
							if (Logger.isDebug())
								System.out.println("Warning - Invalid entry in font custom encoding.  code[" + Integer.toString (encCode) + "] = charName['" + ((PdfName)obj).getName() + "']");
						} else
							encoding[encCode] = ((PdfName)obj).getName();
						encCode++;
					}
				}
			}
		} else if (encodingObj instanceof PdfName){
			PdfName nameObj = (PdfName)encodingObj;

			if (nameObj != null){
				encoding = getEncodingNames (nameObj.getName());
			}
		} else {
			// An Encoding that is absent, or neither a dictionary nor a name, stops construction
			// with a PDFException.
			throw new PDFException ("Invalid font Encoding");
		}
		
		// An unknown encoding name leaves encoding null, so no glyphs load and every slot stays
		// null.
		if (encoding != null){
			PdfDictionary charProcs = (PdfDictionary)fontDict.get("CharProcs");
			
			for (int charCode = 0; charCode < 256; charCode++){
				if (encoding[charCode] == null)
					continue;
				
				// The stream is looked up by glyph name; a code with no name or no matching stream
				// keeps a null slot.
				PdfStream charProc = (PdfStream)charProcs.get(encoding[charCode]);

				if (charProc == null)
					continue;

				// Each glyph gets a new parser, and its parsed objects, including any
				// GlyphMetrics, become that code's glyph.
				ContentParser cp = new ContentParser (resources, cr, fontDict);
				cp.parse(new ContentStream (charProc.getDecodedBytes()));
				glyphs.set (charCode, cp.getObjects());
				// charNames is filled only for glyphs that loaded; writeGlyph uses it to find the
				// same stream again.
				charNames [charCode] = encoding [charCode];
			}
			
			//Recalculate font box if appropriate
			if (nullBBox){
				// The box is rebuilt as the union of the glyph bounds, starting from a zero-size
				// rectangle at the origin, so the result always contains (0,0); it stays in glyph
				// space until the constructor transforms it.
				bbox = new Rectangle2D.Double(0,0,0,0);

				for (int x = 0; x < glyphs.size(); x++){
					Vector glyph = glyphs.get(x);

					Rectangle2D glyphBBox = getGlyphBounds (glyph);
					
					if (glyphBBox != null)
						bbox.add (glyphBBox);
				}
			}
		}
	}

	/**
	 * Glyph names for the named encoding.
	 */
	private String[] getEncodingNames (String standardEncoding) {
		// Returns null when CharacterMap knows no map of that name.
		CharacterMap map = CharacterMap.forName (standardEncoding);
	
		if (map == null) {
			return null;
		}
		
		return map.getGlyphNames ();
	}

	/**
	 * Get the bounding box for a glyph
	 */
	private Rectangle2D getGlyphBounds (Vector<PageObject> glyph) {
		// Returns the bounds of the first GlyphMetrics object, or null, in which case the glyph
		// adds nothing to the union.
		if (glyph != null){
			for (int x = 0; x < glyph.size(); x++){
				PageObject obj = glyph.elementAt(x);
			
				if (obj instanceof GlyphMetrics)
					return ((GlyphMetrics)obj).getBounds();
			}
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Specifically set the widths of this font.
	 */
	public void setWidths (int firstChar, int lastChar, double [] widths){
		// The array is copied, so later changes to the caller's array do not reach the font; with
		// null widths, the existing widths stay.
		this.firstChar  = firstChar;
		
		if (widths != null){
			this.widths = new double[ widths.length];
			System.arraycopy(widths, 0, this.widths, 0, widths.length);
		}
	}
	
	@Override
	protected double getScaledWidth(char charCode, double width) {
		// The base class sees the width multiplied by the size, and its result is divided back, so
		// callers keep receiving glyph units.
		return super.getScaledWidth(charCode, width * scale) / scale;
	}

	@Override
	public boolean canEncode(String draw) {
		// The string must encode, and each resulting code must have a positive advance; a code
		// with no glyph or no metrics has advance 0 and fails the check.
		byte [] bytes = encode(draw, true);
		

		if (bytes == null)
			return false;
		
		char [] chars = PdfString.toChars(bytes);

		for (int y = 0; y < chars.length; y++) {
			if (getAdvance(chars[y]) <= 0) { // verify that the advance width is Greater than 0
				return false;
			}	
		}

		return true;
	}

	@Override
	public GlyphRun createLayout (TextState gs, FontRenderContext frc, char [] chars) {
		return new GlyphLayout (gs, chars);
	}
	
	@Override
	public GlyphRun createLayoutFromPdf (TextState gs, FontRenderContext frc, PdfArray tjArray){
		return new GlyphLayout (gs, tjArray);
	}

	/**
	 * Only non-null glyphs are collected, so an index in the result is not a char code.
	 */
	public Vector<Vector<PageObject>> getGlyphs() {
		Vector<Vector<PageObject>> ret = new Vector <Vector <PageObject>> ();
		
		for (int x= 0 ; x < glyphs.size(); x++) {
			if (glyphs.get(x) != null) {
				ret.add(glyphs.get(x));
			}
		}
		return ret;
	}

	public PageResources getResources() {
		return resources;
	}

	/**
	 * Only loaded glyphs are written, and each one needs its charNames entry and its CharProcs
	 * stream.
	 */
	public void flushGlyphs () throws PDFException {
		for (int x= 0 ; x < glyphs.size(); x++) {
			if (glyphs.get(x) != null) {
				writeGlyph (x, glyphs.get(x));
			}
		}				
	}

	/**
	 * Each object serialises itself into the builder, and the bytes that result replace the data
	 * of the glyph's stream.
	 */
	private void writeGlyph(int charCode, List<PageObject> glyph) throws PDFException {
		FormXObjectBuilder fob = new FormXObjectBuilder();
		
		for (int x = 0; x < glyph.size(); x++){
			PageObject obj = glyph.get(x);
			obj.write (fob);
		}
		
		PdfDictionary charProcs = (PdfDictionary) fontDict.get("charprocs");
		PdfStream glyphObj = (PdfStream)charProcs.get(charNames [charCode]);
		glyphObj.setData(fob.toByteArray());
	}

	public PdfDictionary getFontDict() {
		return fontDict;
	}
	
	@Override
	protected boolean matchesWidth (char charCode, double width) {
		if (widths == null) {
			return false;
		}
		
		double fontWidth = defaultWidth;
		
		// A code outside the Widths range is compared against defaultWidth; widths within 0.001
		// count as equal.
		if (charCode >= firstChar && charCode - firstChar < widths.length){
			fontWidth = widths[charCode - firstChar];
		}
		
		return Math.abs (fontWidth - width) < 0.001;
	}
	
	@Override
	protected boolean hasWidth(char charCode) {
		// True only for codes from firstChar to firstChar plus length minus 1; for example
		// firstChar 32 with 95 widths covers 32 to 126.
		return widths != null && charCode >= firstChar && charCode - firstChar < widths.length;
	}

	@Override
	public boolean canEncodeChar(char c) {
		byte [] bytes = encode(new StringBuilder ().append (c).toString(), true);
		
		if (bytes == null)
			return false;
		
		// Only the first encoded code is checked.
		char charCode = PdfString.toChars(bytes)[0];
		
		return hasWidth (charCode);
	}
	
	protected class GlyphLayout extends GlyphLayoutBase {
		/**
		 * glyphTransform maps glyph space to text space at this font's size: the font matrix is
		 * applied first, then the scale.
		 */
		protected AffineTransform glyphFontMatrix, scaleTransform, glyphTransform;
		
		public GlyphLayout (TextState gs, char [] chars){
			super (gs);
			
			initTransforms ();
			
			addChars(chars);
		}
		
		/**
		 * In a TJ array, strings add glyphs and numbers are passed to addSpacing negated; an entry
		 * that throws PDFException is skipped, and the remaining entries still go in.
		 */
		public GlyphLayout(TextState gs, PdfArray tjObjects) {
			super (gs);
			
			initTransforms ();
			
			for(int x= 0; x < tjObjects.size(); x++){
				try {
					PdfObject obj = tjObjects.get(x);
					
					if (obj instanceof PdfString){
						PdfString str = (PdfString)obj;
						addChars(str.getText());
					} else {
						addSpacing (-obj.doubleValue());
					}
				} catch (PDFException e) {
				}
			}
		}

		@Override
		protected GlyphRun.CharRect layoutGlyph(char unicode, char charCode, String glyphName, List<GlyphRun.CharRect> rects) throws GlyphRun.MissingGlyphException {
			double w = 0;
			Vector glyph = glyphs.get (charCode);
			
			// A code with no glyph throws MissingGlyphException, and the caller decides what to do
			// with it.
			if (glyph == null){
				throw new GlyphRun.MissingGlyphException("No glyphs commands for char: " + charCode + " in Type3PDFFont: " + Type3Font.this.fontName);
			}
			
			//Get character width
			for (int x= 0; x < glyph.size(); x++){
				PageObject obj = (PageObject)(glyph.elementAt (x));

				if (obj instanceof GlyphMetrics) {
					w = ((GlyphMetrics)obj).getWidth();
					break;
				}
			}
			
			// The width is converted to text space at this size; 500 glyph units times (12 ×
			// 0.001) gives 6.
			w = Type3Font.this.getCharWidth(charCode, w) * glyphTransform.getScaleX();
			
			GlyphRun.CharRect charRect = new GlyphRun.CharRect (charCode, unicode, glyphName, currentX, w);
			rects.add (charRect);
			
			// endX is the glyph's right edge without spacing, while currentX moves on by the width
			// plus spacing.
			endX = currentX + w;
	
			double span = w;
	
			span += textState.charSpacing;
	
			// Check for space and increment appropriately
			if (charCode == ' ') {
				span += textState.wordSpacing;
			}
	
			currentX += span;
			return charRect;
		}

		/**
		 * Initialize all transformations for text drawing
		 */
		private void initTransforms() {
			glyphFontMatrix = fontMatrix;
			scaleTransform = createScaleTransform();
			
			glyphTransform = new AffineTransform (scaleTransform);
			glyphTransform.concatenate (glyphFontMatrix); 
		}

		/**
		 * Create a transform that will appropriately scale the values in Textspace to glyphspace.
		 */
		private AffineTransform createScaleTransform() {
			//Scale text to glyphspace
			float scale = Type3Font.this.getScale();
			AffineTransform scaleMat = new AffineTransform (scale, 0, 0, scale, 0, 0);
			return scaleMat;
		}
		
		@Override
		public double draw(GraphicsContext gs, Stroke stroke, AffineTransform trans) {
			// Every run is drawn from the same starting transform, and the return value is the
			// total advance in currentX.
			for (List list : glyphRuns) {
				drawGlyphs (gs, stroke, trans, list);
			}
			
			return currentX;
		}
		
		/**
		 * Render a sequence of glyphs using a Type3 seq
		 */
		private double drawGlyphs (GraphicsContext gs, Stroke stroke, AffineTransform trans, List<GlyphRun.CharRect> rect){
			if (rect.isEmpty()) {
				return 0;
			}
			GraphicsContext gg = gs.copy(true);
			
			AffineTransform startTextTransform = gg.graphics.getTransform();
			
			double tx = 0;
			
			// The x values are absolute from the start, so translating by the difference from the
			// previous x keeps the total translation equal to cr.x; x values 0, 6 and 9 give steps
			// of 0, 6 and 3.
			for (GlyphRun.CharRect cr : rect) {
				// translate the rect first
				translateGlyph (gg, trans, cr.x - tx);

				// Draw the glyph
				Vector glyph = glyphs.get (cr.charCode);
				
				assert glyph != null;
				
				//Draw glyph commands
				if (glyph != null){
					drawGlyph (gg, glyph);
				}
				
				tx = cr.x;
			}

			// Only the graphics transform is restored; trans keeps the translation it built up.
			gg.graphics.setTransform(startTextTransform);
			
			return currentX;
		}

		/**
		 * Draw the sequence of PageObjects that make up a single glpyh
		 */
		private void drawGlyph(GraphicsContext gs, Vector<PageObject> glyph) {
			// The transform is saved and restored so that glyphTransform does not build up from
			// one glyph to the next.
			AffineTransform scale = gs.graphics.getTransform();
			gs.graphics.transform(glyphTransform);
			
			for (int x= 0; x < glyph.size(); x++){
				PageObject obj = (PageObject)(glyph.elementAt (x));
				obj.draw (gs);
			}

			gs.graphics.setTransform(scale);
		}

		/**
		 * Translate the given transform and graphics context by the given value
		 * in text space
		 */
		private void translateGlyph(GraphicsContext gs, AffineTransform trans, double d) {
			gs.graphics.translate(d, 0);
			// to keep the trans cwm and transform gws in sync, we also need to perform the same
			// operations on the trans transform
			trans.translate(d, 0);
		}

		@Override
		protected GraphicsState getRenderContext() {
			return Type3Font.this.graphicsState;
		}

		protected int getOffset() {
			return 0;
		}

		@Override
		protected AppearanceResult getFont() {
			return Type3Font.this;
		}

		@Override
		protected double getCharAdvance(char charCode) {
			return Type3Font.this.getAdvance(charCode);
		}

		@Override
		protected boolean isVertical() {
			// Type 3 glyphs are laid out horizontally only.
			return false;
		}

		@Override
		protected boolean matchesGlyph (char charCode, char unicode) {
			// A glyph matches when its Widths entry equals its own metric width; unicode is not
			// consulted.
			return Type3Font.this.matchesWidth(charCode, Type3Font.this.getGlyphWidth(charCode));
		}

	}


}
