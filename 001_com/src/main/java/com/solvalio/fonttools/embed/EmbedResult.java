package com.solvalio.fonttools.embed;

import com.solvalio.embedding.results.EmbedResults;
import com.solvalio.embedding.results.FontFailure;
import com.solvalio.pdf.standardfonts.PdfFont;

import java.util.ArrayList;
import java.util.List;

/**
 * What FontEmbedder did: the fonts it embedded and the fonts it could not embed.
 */
public class EmbedResult extends EmbedResults {
	private final List<PdfFont> embeddedFonts = new ArrayList<PdfFont>();

	public List<PdfFont> getEmbeddedFonts() {
		return embeddedFonts;
	}

	/**
	 * @return the fonts that were not embedded, with the reason
	 */
	public List<FontFailure> getErrors() {
		return getFailures();
	}
}
