package com.solvalio.layout;

import com.solvalio.pdf.LocalFontInfo;
import com.solvalio.pdf.fonts.EmbeddedFont;

import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the glyphs used by a font
 */
public class FontUsage {

	/**
	 * A TreeSet keeps the glyphs sorted and drops duplicates, so adding a character twice has no
	 * effect.
	 */
	private Set<Character> glyphs;

	public static final int UNSPECIFIED = -1;

	public static final int EMBED_NONE = 0;
	public static final int EMBED_SUBSET = 1;
	public static final int EMBED_FULL = 2;

	private int fontIndex;
	private LocalFontInfo localFont;
	private String sourcePath;
	private String fontName;

	private EmbeddedFont fontObject;
	
	
	public FontUsage(){
		glyphs = new TreeSet<Character>();

		// -1 is the same value as UNSPECIFIED and means no index inside a font file.
		fontIndex = -1;
		localFont = null;
		sourcePath = null;
		fontName = null;
		fontObject = null;
		
	}

	/**
	 * Remove all the glyphs
	 */
	public void clearGlyphs() {
		glyphs.clear();
	}

	/**
	 * Add another glyph
	 * @param ch
	 */
	public void addGlyph(char ch) {
		glyphs.add(new Character(ch));
	}

	/**
	 * Get all the glyphs used by this font
	 * @return
	 */
	public Set<Character> getGlyphs() {
		// Returns the live set, not a copy. Changes made by callers change this usage.
		return glyphs;
	}

	/**
	 * Set the font index to use
	 * @param index
	 */
	public void setFontIndex(int index) {
		fontIndex = index;
	}

	/**
	 * Get the font index
	 * @return
	 */
	public int getFontIndex() {
		return fontIndex;
	}

	/**
	 * Set the local font path and index
	 * @param info
	 */
	public void setLocalFont(LocalFontInfo info) {
		localFont = info;
	}

	/**
	 * Get the font info, includes path and font index
	 * @return
	 */
	public LocalFontInfo getLocalFont() {
		return localFont;
	}

	/**
	 * Set the source path
	 * @param path
	 */
	public void setSourcePath(String path) {
		sourcePath = path;
	}

	/**
	 * Get the source path
	 * @return
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Set the font name to use
	 * @param fontName
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * Get the font name to use
	 * @return
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * Associate the font object that will be used to write text
	 * @param obj
	 */
	public void setFontObject(EmbeddedFont obj) {
		// Stays null until the converter embeds a font for this usage.
		fontObject = obj;
	}

	public EmbeddedFont getFontObject() {
		return fontObject;
	}

}
