package com.solvalio.docx.parts;

import com.solvalio.text.FontSpec;

import java.util.Collections;
import java.util.List;

/**
 * Null-object glossary: every lookup finds nothing, and getFontInfo gives a FontSpec built only
 * from the alias name. The private constructor keeps EMPTY the only instance.
 */
public class EmptyGlossary implements FontInfoSource
{
	public static final EmptyGlossary EMPTY = new EmptyGlossary();

	private EmptyGlossary()
	{ }

	@Override
	public String getAltFontName(String symbol) {
		return null;
	}

	@Override
	public String getFamily(String symbol) {
		return null;
	}

	@Override
	public String getCharset(String symbol) {
		return null;
	}

	@Override
	public List<String> findSimilarFonts(String symbol) {
		return Collections.emptyList();
	}

	@Override
	public FontSpec getFontInfo(String aliasName) {
		return new FontSpec(aliasName);
	}

}
