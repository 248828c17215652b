package com.solvalio.fonts.type3;

import com.solvalio.core.fonts.encoding.FontCharset;
import com.solvalio.pdf.objects.PdfObject;

/**
 * A font of a document at a size, as annotations and form fields write text with it.
 */
public interface Font2 {

	/**
	 * @return the name the font goes by.
	 */
	public String getName();

	/**
	 * @return the font dictionary, to add to a resource dictionary.
	 */
	public PdfObject getFontObject();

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
}
