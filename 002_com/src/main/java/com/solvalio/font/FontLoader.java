package com.solvalio.font;

import java.io.InputStream;

public interface FontLoader {
	/**
	 * Returns true if this FontLoader is able to load the required font.
	 * 
	 * @return true if the FontLoader is able to load the required font
	 */
	public boolean canLoad();
	/**
	 * Loads the font by name.
	 * 
	 * @param font The name of the font file to load
	 */
	public void loadFontFile (String font) throws Exception;

	/**
	 * Loads the font given an input stream to the font.
	 * 
	 * @param font
	 * @throws Exception
	 */
	public void loadFontStream (InputStream font) throws Exception;
	
	/**
	 * Specifies the font char code range and the associated widths.
	 * 
	 * @param firstChar The first char code for which the widths are defined
	 * @param lastChar The last char code for which the widths are defined
	 * @param widths Contains the widths associated with firstChar..lastChar
	 */
	public void setCharWidths (int firstChar, int lastChar, WidthTable widths);
	
	/**
	 * Maps a font char code to the associated glyph id.
	 * 
	 * @param cid The char code as defined in the font
	 * @param gid The associated glyph id
	 */
	public void mapCode (int cid, int gid);
	
	/**
	 * Obtains the text drawn after the last applied CMAP.
	 * 
	 * @param drawnText The buffer for the drawn text
	 */
	public void getDrawnText (StringBuffer drawnText);
	
	/**
	 * Sets the to unicode cmap associated with the font.
	 * 
	 * @param cmap A potentially null cmap that translates from char code to unicode
	 */
	public void setToUnicodeMap(ToUnicodeCMap cmap);
	
}
