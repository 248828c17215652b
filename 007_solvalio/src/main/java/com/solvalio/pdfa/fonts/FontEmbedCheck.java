/*
 * Collects fonts during scanning and embeds them afterwards. examine runs for each scanned font
 * and asks the document's FontEmbedder whether the font can be embedded. If not, it reports an
 * "Embedded Fonts" error with the reasons; otherwise it records the context in fontEntries.
 * validate then walks the recorded entries, strips the old font programs from each descriptor and
 * re-embeds the whole font with its used glyphs. The strict flag is passed on to the embedder
 * unchanged.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.document.DocumentModel;
import com.solvalio.document.DocumentUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font.EmbedOptions;
import com.solvalio.pdf.font.FontEmbedder;
import com.solvalio.pdf.font.PdfFont;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.page.content.FontCommand;
import com.solvalio.pdfPreflight.fix.fonts.FontEntries;
import com.solvalio.pdfPreflight.fix.fonts.FontEntry;
import com.solvalio.text.font.Font;
import com.solvalio.logging.Logger;
import com.solvalio.validation.core.CheckException;
import com.solvalio.parser.Validatable;
import com.solvalio.validation.scan.context.FontScanContext;

import java.util.Iterator;
import java.util.Map;

public class FontEmbedCheck implements FontEmbedRule, Validatable {
	/**
	 * Entries are keyed by font dictionary, as entries() shows. examine fills them and validate
	 * consumes them.
	 */
	private FontEntries fontEntries = new FontEntries();
	/**
	 * Fetched on the first examine call and reused by embedFonts, so validate depends on examine
	 * having run whenever entries exist.
	 */
	private FontEmbedder fontEmbedder;
	private boolean strict = false;

	public FontEmbedCheck(boolean strict) {
		this.strict = strict;
	}
	
	@Override
	public void examine(FontScanContext psc) throws CheckException {
		if (fontEmbedder == null)
			fontEmbedder = DocumentUtil.getFontEmbedder((DocumentModel)psc.getPage().getDocument());
		
		StringBuilder messages = new StringBuilder();
		
		// canEmbed writes its reasons into messages, and they are appended after the base
		// sentence, as in "Font X can not be embedded. <reason>".
		if (!canEmbed(psc, messages)) {
			Font font = psc.getFontState().getFont();
			String msg = "Font " + font.getName() + " can not be embedded."; //$NON-NLS-1$ //$NON-NLS-2$

			if (messages.length() > 0) { 
				msg += " " + messages.toString();
			}
			
			Logger.warning(msg);
			psc.addError("Embedded Fonts", msg, false);  //$NON-NLS-1$
		} else {
			try {
				// A failure to record the font is reported as an error instead of being thrown, so
				// scanning goes on with the next font.
				fontEntries.add(psc);
			} catch (PDFException x) {
				Font font = psc.getFontState().getFont();
				psc.addError("Embedded Fonts", "Font " + font.getName() + " can not be embedded: " + x.getMessage(), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}
	
	private void embedFonts() throws PDFException {
		for (Iterator<Map.Entry<PdfDictionary,FontEntry>> it = fontEntries.entries(); it.hasNext();) {
			Map.Entry<PdfDictionary,FontEntry> e = it.next();
			// Each font gets fresh options: the whole font rather than a subset, and no
			// compression.
			EmbedOptions options = new EmbedOptions();
			options.setMode(EmbedOptions.DEFAULT_MODE);
			options.setSubset(false);
			options.setCompress(false);
			// The old font files have to be removed before re-embedding. Whether any was present
			// is passed to the embedder as isSubset.
			boolean isSubset = stripFontFiles(e.getKey());
			PdfFont font = new PdfFont(e.getValue().getFont(), e.getKey());
			fontEmbedder.embedExistingFont(font, e.getValue().getUsedGlyphs(), options, isSubset, strict);
		}
	}

	/**
	 * Removes FontFile, FontFile2 and FontFile3 from the font's descriptor and returns true if at
	 * least one was present. For a Type0 font the descriptor is taken from the first descendant
	 * font. A font with no descriptor returns false.
	 */
	private static boolean stripFontFiles(PdfDictionary font) throws PDFException {
		PdfObject subTypeObj = font.get("Subtype"); //$NON-NLS-1$
		PdfDictionary descriptor = null;
		
		if (subTypeObj != null && subTypeObj.nameEquals("Type0")) { //$NON-NLS-1$
			PdfArray descendentFonts = (PdfArray)font.get("DescendantFonts"); //$NON-NLS-1$
			descriptor = (PdfDictionary)((PdfDictionary)descendentFonts.get(0)).get("FontDescriptor"); //$NON-NLS-1$
		} else {
			descriptor = (PdfDictionary)font.get("FontDescriptor"); //$NON-NLS-1$
		}
		
		boolean isPrevSubset = false;
		
		if (descriptor != null) {
			if (descriptor.get("FontFile") != null) { //$NON-NLS-1$
				descriptor.remove("FontFile"); //$NON-NLS-1$
				isPrevSubset = true;
			}
			
			if (descriptor.get("FontFile2") != null) { //$NON-NLS-1$
				descriptor.remove("FontFile2"); //$NON-NLS-1$
				isPrevSubset = true;
			}
			
			if (descriptor.get("FontFile3") != null) { //$NON-NLS-1$
				descriptor.remove("FontFile3"); //$NON-NLS-1$
				isPrevSubset = true;
			}
			
		}
		
		return isPrevSubset;
	}

	private boolean canEmbed(FontScanContext psc, StringBuilder message) {
		Font pdfFont = psc.getFontState().getFont();
		FontEmbedder embedder = DocumentUtil.getFontEmbedder((DocumentModel)psc.getPage().getDocument());
		FontCommand dopFont = psc.getFontState().getGraphicsState().fontCommand;
		
		try {
			PdfDictionary fd = psc.getFontDictionary();
			// A missing dictionary is reported with the page number and the resource name, as in
			// "page: 3, using resource name: F1".
			if (fd == null) {
				int pageNo = psc.getPage().getPageNumber();
				String resourceName = dopFont.getResourceName();
				message.append("Font Dictionary does not exist for font referenced on page: " + pageNo + ", using resource name: " + resourceName); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			FontEmbedder.EmbedResult result = embedder.checkEmbeddable(new PdfFont(pdfFont, fd));
			// Only the CanEmbed status counts as embeddable. Any other status appends its
			// description to the message and falls through to false.
			if (result.status == FontEmbedder.EmbedStatus.CanEmbed)
				return true;
			
			message.append(result.describe());
		} catch (Exception x) {
			// any failure means the font can not be embedded
			message.append("Embeddability check failed: " + x); //$NON-NLS-1$
		}

		return false;
	}
	
	@Override
	public void validate() throws CheckException {
		try {
			// A PDF failure during embedding is rethrown as a CheckException that carries only its
			// message.
			embedFonts();
		} catch (PDFException x) {
			throw new CheckException(x.getMessage());
		}
	}
}
