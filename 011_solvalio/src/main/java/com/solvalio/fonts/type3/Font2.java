package com.solvalio.fonts.type3;

import com.solvalio.core.fonts.encoding.FontCharset;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.pdf.objects.PdfObject;

/**
 * A font of a document at a size, as annotations and form fields write text with it and measure
 * it. Widths and metrics are in text space, that is already scaled by the size.
 */
public interface Font2 {

	/**
	 * @return the name the font goes by.
	 */
	public String getFontName();

	/**
	 * @return the family the font belongs to.
	 */
	public String getFamilyName();

	/**
	 * @return the java.awt style (Font.BOLD, Font.ITALIC) of the font.
	 */
	public int getStyle();

	/**
	 * @return the font dictionary, to add to a resource dictionary.
	 */
	public PdfObject getFontObject();

	/**
	 * Sets the font dictionary, or the reference to it, once it is added to the document.
	 */
	public void setFontObject(PdfObject fontObject);

	/**
	 * @return whether the font is one of the standard 14 fonts, not embedded.
	 */
	public boolean isStandardFont();

	/**
	 * @return the size; 0 stands for a size fitted to the box the text goes in.
	 */
	public float getSize();

	/**
	 * The same font at another size.
	 */
	public Font2 deriveFont(float size);

	/**
	 * The codes of the text in this font's encoding. A character with no code makes the result
	 * null when strict, else it is left out.
	 */
	public byte[] encode(String text, boolean strict);

	public boolean isType3();

	/**
	 * Sets the characters the font encodes through its font file.
	 */
	public void setCharset(FontCharset charset);

	/**
	 * @return the font program, or null when the font has none embedded.
	 */
	public Object getFontFile();

	/**
	 * The advance of the codes, with the character and word spacing of the state.
	 */
	public double getTextWidth(char[] text, GraphicsState state);

	/**
	 * The advance of one code, spacing left out.
	 */
	public double getCharWidth(char code);

	public double getAscent();

	/**
	 * The distance from one baseline to the next.
	 */
	public double getLineHeight();
}
