package com.solvalio.pdfStudio.gui;

import com.solvalio.embedding.results.FontFailure;
import com.solvalio.fonttools.embed.EmbedResult;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.ui.NamedNode;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree of the fonts that could not be embedded: a root, the failure list, and under it each
 * font with the reason.
 */
public class EmbedResultsTreeBuilder {

	/**
	 * @param fonts the fonts the embedding was asked for, by name
	 */
	public DefaultMutableTreeNode buildResultsTree(EmbedResult result, Map<String, PdfFont> fonts) {
		Map<PdfDictionary, PdfFont> byDictionary = new IdentityHashMap<PdfDictionary, PdfFont>();
		for (PdfFont font : fonts.values()) {
			byDictionary.put(font.getDictionary(), font);
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Results")); //$NON-NLS-1$
		NamedNode failedList = new NamedNode(LabelBundle.lookup.getString("EmbedFontFailureList"), null); //$NON-NLS-1$
		root.add(failedList);
		for (FontFailure failure : result.getErrors()) {
			PdfFont font = byDictionary.get(failure.getFontKey());
			NamedNode node = new NamedNode(font != null ? font.getFontName() : "unknown", null); //$NON-NLS-1$
			node.add(new NamedNode(failure.getMessage(), null));
			failedList.add(node);
		}
		return root;
	}
}
