package com.solvalio.docx.parts;

import com.solvalio.text.FontSpec;

import java.util.List;

/**
 * The fonts a Word document declares, looked up by name: the font's spec, its alternate name,
 * family, character set and the fonts that may stand in for it.
 */
public interface FontInfoSource {

	public FontSpec getFontInfo(String name);

	public String getAltFontName(String name);

	public String getFamily(String name);

	public String getCharset(String name);

	public List<String> findSimilarFonts(String name);
}
