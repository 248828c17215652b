package com.solvalio.font;

import com.solvalio.pdf.layout.GlyphLayout;
import com.solvalio.pdf.layout.GlyphPositions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.text.font.encoding.CharCodes;
import com.solvalio.text.font.encoding.Encoding;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public abstract class PdfFont {
	/**
	 * Original base font name
	 */
	protected String baseName;

	/**
	 * Index of this font, -1 when not set.
	 */
	protected int index = -1;
	
	public static final int DEFAULT_FLAG = 1;
	
	/**
	 * Type dictionary for this font
	 */
	protected PdfReference dictionary;
	
	/**
	 * Converts between text and character codes.
	 */
	protected Encoding encoding;
	/**
	 * Provides metrics and outlines for glyph 
	 * rendering and selection.
	 */
	protected TextFont metrics;
	
	/**
	 * True when the font program is embedded.
	 */
	private boolean embedded;
	
	private boolean restricted;
	
	/**
	 * Alias of this font.
	 */
	private String alias;
	
	/**
	 * Pattern of text at start of subset font name
	 */
	private static final String SUBSET_PATTERN = "[A-Z]{6}[+].*"; //$NON-NLS-1$
	
	/**
	 * Construct a font
	 * @param baseName original font name
	 * @param metrics metrics provider and font data
	 * @param encoding code map and encoding
	 * @param dictionary type dictionary entry for font
	 */
	protected PdfFont (String baseName, TextFont metrics, Encoding encoding, PdfReference dictionary) {
		this.metrics = metrics;
		this.encoding = encoding;
		this.baseName = baseName;
		this.dictionary = dictionary;
	}
	
	/**
	 * Return this font's alias
	 * @return alias
	 */
	public String getAlias () {
		return alias;
	}
	
	public void setAlias (String alias) {
		this.alias = alias;
	}

	
	public String getBaseName() {
		return baseName;
	}
	
	public String getFontName() {
		if (metrics != null)
			return metrics.getName();
		
		return baseName;
	}
	
	/**
	 * Return the font flags of the metrics, or 0 without metrics
	 * @return font flags
	 */
	public int getWeight () {
		if (metrics != null)
			return metrics.getFlags();
		
		return 0;
	}
	
	public void setMetrics (TextFont metrics) {
		this.metrics = metrics;
	}

	public TextFont getMetrics () {
		return metrics;
	}
	
	public Encoding getEncoding() {
		return encoding;
	}
	
	public void setEncoding (Encoding newEnc) {
		encoding = newEnc;
		metrics.setGlyphSource (encoding);
	}
	
	public abstract PdfFont deriveFont (float size);
	
	protected abstract double getCharAdvance(char c, double size);
	protected abstract boolean isDefined(char c);

	/**
	 * Return the average width of all listed glyphs
	 * @return average width of listed glyphs
	 */
	public abstract double getAverageWidth ();

	protected abstract boolean hasCharWidth(char c, double size);
	protected abstract double getScaledCharWidth(char c, double size);
	
	public abstract boolean isCIDFont ();

	public CharCodes getCodes (byte[] input) {
		return encoding.toCodes(input);
	}
	
	public CharCodes getCodes (String input) {
		return encoding.toCodes(input);
	}
	
	public void setIndex (int index) {
		this.index = index;
	}
	
	public float getScale () {
		return metrics.getSize();
	}

	/**
	 * Draw the given codes using the given render context.
	 * @param codes encoding or mapped character codes for chars to draw
	 * @param gc render context for output
	 * @param strk stroke used for drawing
	 * @param textMatrix text transformation
	 */
	public double measureChars (char[] codes, RenderContext gc, Stroke strk, AffineTransform textMatrix) {
		return metrics.draw (codes, gc, strk, textMatrix);
	}
	
	public double measureCharsWidth (char[] codes, GraphicsState state) {
		return metrics.measureChars (codes, state);
	}

	public double getCharWidth(char code) {
		return metrics.getCharWidth (code);
	}
	
	public double getDescent () {
		return metrics.getDescent ();
	}

	public int getMissingWidth() {
		return metrics.getWMode();
	}

	public Shape getGlyphOutline (char code) {
		return metrics.getGlyphOutline (code);
	}
	
	public int getGlyphCount () {
		return metrics.getCodeCount();
	}

	public GlyphLayout getGlyphLayout (char[] codes, GraphicsState gs) {
		return metrics.layoutChars (codes, gs);
	}
	
	public GlyphPositions getGlyphPositions (char[] source, GraphicsState gs) {
		return metrics.layoutWithContext (source, gs);
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean b) {
		embedded = b;
	}

	public byte[] encodeString(String s, boolean strict) {
		return encoding.encode (s, strict);
	}

	public boolean hasGlyphsFor(String text) {
		return metrics.canEncode(text);
	}

	public boolean isVertical() {
		return false;
	}

	public PdfReference getDictionary() {
		return dictionary;
	}
	
	public void setDictionary (PdfReference ref) {
		dictionary = ref;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean isCIDMetrics () {
		return metrics instanceof AwtTextFont;
	}

	public double getAscent() {
		return metrics.getAscent();
	}
	
	public double getCapHeight () {
		return metrics.getAscent();
	}

	public boolean isValidEncoding(byte[] input) {
		return encoding.toCodes(input).isValid();
	}


	public GlyphPath getGlyphPath (GraphicsState state, FontRenderContext frc, char[] codes) {
		return metrics.createGlyphs (state, frc, codes);
	}
	
	public GlyphPath getGlyphPath (GraphicsState state, FontRenderContext frc, PdfArray arr) {
		return metrics.createGlyphsFromObject (state, frc, arr);
	}
	
	public double[] getDefaultOffset () {
		return new double[] {0, -getDescent ()};
	}

	/**
	 * Check if the font name carries a subset tag, that is
	 * six capital letters followed by a plus sign.
	 * 
	 * @return true if the font appears to be a subset
	 */
	public boolean isSubset ()
	{
		try
		{
			// Font dictionary
			PdfDictionary font = (PdfDictionary) dictionary.resolve();
			
			// BaseFont of the font dictionary
			PdfObject baseFont = font.get ("BaseFont");
			if (baseFont != null && baseFont.asString().matches (SUBSET_PATTERN)) {
				return true;
			}
			
			PdfDictionary fontDescriptor = null;
			
			PdfObject subtypeObj = font.get ("Subtype");
			String subtype = "";
			if (subtypeObj != null) {
				subtype = font.get ("Subtype").asString();
			}
			
			if (subtype.equals ("Type0")) {
				PdfArray descFonts = (PdfArray) font.get ("DescendantFonts");
				PdfDictionary descFont = (PdfDictionary) descFonts.get (0);

				// FontName of the descendant font
				PdfObject fontName = descFont.get ("FontName");
				if (fontName != null && fontName.asString().matches (SUBSET_PATTERN)) {
					return true;
				}
				
				PdfObject fdValue = descFont.get ("FontDescriptor");
				if (fdValue instanceof PdfDictionary) {
					fontDescriptor = (PdfDictionary) fdValue;
				} else if (fdValue instanceof PdfReference) {
					fontDescriptor = (PdfDictionary)((PdfReference) fdValue).resolve();
				}
			} else {
				PdfObject fdValue = font.get ("FontDescriptor");
				if (fdValue instanceof PdfDictionary) {
					fontDescriptor = (PdfDictionary) fdValue;
				} else if (fdValue instanceof PdfReference) {
					fontDescriptor = (PdfDictionary)((PdfReference) fdValue).resolve();
				}
			}
			
			if (fontDescriptor == null) {
				return false;
			}
			
			// FontName of the font descriptor
			PdfObject fontName = fontDescriptor.get ("FontName");
			if (fontName == null || !fontName.asString().matches (SUBSET_PATTERN)) {
				return false;
			}
				
			return true;
		} catch (Exception e) {
			// If anything goes wrong, just return false.
			return false;
		}		
	}
	
	public void setRestricted (boolean restricted) {
		this.restricted = restricted;
	}
	
	public boolean isRestricted () {
		return restricted;
	}

	public boolean canEncode(char charAt) {
		return metrics.isMapped (charAt);
	}
}
