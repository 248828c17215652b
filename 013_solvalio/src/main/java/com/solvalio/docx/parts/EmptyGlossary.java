package com.solvalio.docx.parts;

import com.solvalio.text.FontSpec;

import java.util.Collections;
import java.util.List;

/**
 * Null-object glossary: every lookup finds nothing, and getTextRun gives a FontSpec built only
 * from the alias name. The private constructor keeps EMPTY the only instance.
 */
public class EmptyGlossary implements FontInfoSource
{
	public static final EmptyGlossary EMPTY = new EmptyGlossary();

	private EmptyGlossary()
	{ }

	@Override
	public String lookupText(String symbol) {
		return null;
	}

	@Override
	public String lookupAlias(String symbol) {
		return null;
	}

	@Override
	public String lookupTitle(String symbol) {
		return null;
	}

	@Override
	public List<String> lookupAll(String symbol) {
		return Collections.emptyList();
	}

	@Override
	public FontSpec getTextRun(String aliasName) {
		return new FontSpec(aliasName);
	}

}
