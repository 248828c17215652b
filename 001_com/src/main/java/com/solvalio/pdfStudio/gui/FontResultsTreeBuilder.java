/*
 * Builds a Swing tree that reports font embedding failures: a root labelled Results, one failure
 * list under it, one node per failure named after its font, and the failure message as that node's
 * child.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.mb.icons.CrossCircleIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.embedding.results.EmbedResults;
import com.solvalio.embedding.results.FontFailure;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.ui.NamedNode;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class FontResultsTreeBuilder {
	/**
	 * Both icons are static and are reassigned by every new builder, so every instance shares the
	 * icons set most recently.
	 */
	public static Icon listIcon;
	private static Icon itemIcon;
	
	public FontResultsTreeBuilder()	{
		
		try {
			listIcon = new CrossCircleIcon(CursorIcons.scaledSize(16));
			itemIcon = new UserIcon2(CursorIcons.scaledSize(16));
		} catch (Throwable t) {
			// If an icon cannot be created the error is only printed, leaving that icon null or
			// unchanged, and the nodes built later use that value.
			t.printStackTrace();
		}
	}
	
	public DefaultMutableTreeNode buildResultsTree(EmbedResults fileResults, Map<PdfDictionary, PdfFont> fontDictionarys) throws PDFException {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Results"));
		// The failure list node is added even when there are no failures, so the tree always has
		// this level.
		NamedNode failedList = new NamedNode(LabelBundle.lookup.getString("EmbedFontFailureList"), listIcon);
		rootNode.add(failedList);
		for (FontFailure fr : fileResults.getFailures()) {
			// The failure's key finds its font in the map; a key with no entry gives the name
			// "unknown".
			PdfFont f = fontDictionarys.get(fr.getFontKey());
			String fontName = "unknown";
			if (f != null) {
				fontName = f.getFontName();
			}
			NamedNode node = new NamedNode(fontName, itemIcon);
			// The message becomes a child with no icon.
			node.add(new NamedNode(fr.getMessage(), null));

			failedList.add(node);
		}

		return rootNode;
	}
}
