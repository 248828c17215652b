/*
 * Checks TrueType fonts against encoding rules; other font types pass without a report. A symbolic
 * font must have no Encoding entry and exactly one cmap subtable. A non-symbolic font needs
 * WinAnsiEncoding or MacRomanEncoding. A -Delta form of either is accepted only when its
 * difference names are in the glyph list and the font has a Windows Unicode cmap subtable. Each
 * violation is reported through the scan context, and when fixing is enabled the matching fix
 * method is called before the report is added.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.document.DocumentModel;
import com.solvalio.document.DocumentUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.base.UiScale;
import com.solvalio.pdf.font.FontEmbedder;
import com.solvalio.pdf.font.PdfFont;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.text.font.Font;
import com.solvalio.text.font.TrueTypeFont;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.logging.Logger;
import com.solvalio.validation.checks.BaseCheck;
import com.solvalio.validation.core.CheckException;
import com.solvalio.validation.scan.context.FontScanContext;
import com.solvalio.validation.visitor.CheckVisitor;
import com.solvalio.validation.visitor.common.Visitable;

import java.util.HashSet;
import java.util.Set;

public class FontEncodingCheck extends BaseCheck implements Visitable {
	/**
	 * Shared single instance, so fixedFonts keeps its contents across every call made through it.
	 */
	public static final FontEncodingCheck INSTANCE = new FontEncodingCheck();
	
	/**
	 * Font dictionaries whose cmap tables have already been passed to the embedder's fix. Each
	 * dictionary is fixed at most once, however often the font appears.
	 */
	private Set<PdfDictionary> fixedFonts = new HashSet<PdfDictionary>();

	@Override
	public String getCategory() {
		return "Font encodings"; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return "PDFA Font encodings"; //$NON-NLS-1$
	}

	@Override
	public void execute(FontScanContext psc) throws CheckException, PDFException {
		if (UiScale.getBoolean("solvalio.debug.pdfaTrace")) System.out.println("Check:  " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
		Font pdfFont = psc.getFontState().getFont();
		
		if (pdfFont instanceof TrueTypeFont) {
			TrueTypeFont trueTypeFont = (TrueTypeFont) pdfFont;
			
			PdfDictionary fontDict = psc.getFontDictionary();
			if (fontDict == null) {
				Logger.error(new RuntimeException("Font dictionary is null, can not determine if encoding is valid.")); //$NON-NLS-1$
				return;
			}
			
			PdfObject encoding = fontDict.get("Encoding"); //$NON-NLS-1$
			// An explicit PDF null counts as no Encoding, so a symbolic font with "/Encoding null"
			// takes the cmap branch.
			if (encoding instanceof PdfNull)
				encoding = null;
			
			if (trueTypeFont.isSymbolic()) {
				if (encoding != null) {
					if (psc.isFixEnabled()) fixSymbolicEncoding(trueTypeFont);
					psc.addCheckError(this, "Font is symbolic but specifies an Encoding entry.", false);  //$NON-NLS-1$
				} else {
					int nmapCount = trueTypeFont.getCmapCount();
					// Exactly one subtable is required, so a count of 0 or of 2 or more is
					// reported.
					if (nmapCount != 1) {
						if (psc.isFixEnabled()) fixCmapTables(psc, trueTypeFont.getWindowsUnicodeCmapIndex(), trueTypeFont.getWindowsSymbolCmapIndex());
						psc.addCheckError(this, "Font " + pdfFont.getName() + "'s cmap table contains " + nmapCount + " encodings, but should only contain 1", true); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} else {				
				Encoding encodingName = trueTypeFont.getEncoding();
				
				if (encodingName == null || 
						!(encodingName.getName().equals("WinAnsiEncoding") || encodingName.getName().equals("MacRomanEncoding"))) { //$NON-NLS-1$ //$NON-NLS-2$
					
					// Names with a -Delta suffix are not rejected at once but go through the
					// glyph-list and cmap tests below.
					if (encodingName != null && (encodingName.getName().equals("WinAnsiEncoding-Delta") || encodingName.getName().equals("MacRomanEncoding-Delta"))) { //$NON-NLS-1$ //$NON-NLS-2$
						
						// If the encoding base and differences is in the glyph list, the delta isn't a problem.
						EncodingDifferences diffs = new EncodingDifferences(psc.getFontDictionary());
						// Difference names outside the glyph list are reported first, and the cmap
						// test runs only when all names are in the list.
						if (!diffs.isInGlyphList()) {
							if (psc.isFixEnabled()) fixEncoding(psc);
							psc.addCheckError(this, "Font " + pdfFont.getName() + " has encoding differences with Glyph Names outside the Adobe Glyph List", false); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							// ensure font has (3, 1) cmap subtable
							CmapTables cmaps = new CmapTables(trueTypeFont);
							if (!cmaps.hasWindowsUnicode()) {
								if (psc.isFixEnabled()) fixEncoding(psc);
								psc.addCheckError(this, "Font " + pdfFont.getName() + " has encoding differences but font's cmap table does not have a Windows Unicode submap", false); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					} else {
						if (psc.isFixEnabled()) fixEncoding(psc);
						psc.addCheckError(this, "Font " + pdfFont.getName() + " is not symbolic but Encoding is not WinAnsiEncoding or MacRomanEncoding", false); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}

	private void fixEncoding(FontScanContext psc) throws CheckException {
		if (UiScale.getBoolean("solvalio.debug.pdfaTrace")) System.out.println("Fix1:  " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
		throw new CheckException("encoding should be WinAnsiEncoding or MacRomanEncoding"); //$NON-NLS-1$
	}

	private void fixCmapTables(FontScanContext psc, int windowsUnicodeIdx, int windowsSymbolIdx) throws CheckException {
		if (UiScale.getBoolean("solvalio.debug.pdfaTrace")) System.out.println("Fix2:  " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
		Font pdfFont = psc.getFontState().getFont();
		try {
			FontEmbedder fontEmbedder = DocumentUtil.getFontEmbedder((DocumentModel)psc.getPage().getDocument());

			PdfFont pdfRefFont = new PdfFont(pdfFont, psc.getFontDictionary());
			PdfDictionary fontDict = pdfRefFont.getDictionary();
			// The dictionary is the deduplication key. When it is null, nothing is recorded and
			// the fix runs on every call.
			if (fontDict != null) {
				if (fixedFonts.contains(fontDict))
					return;
				fixedFonts.add(fontDict);
			}

			fontEmbedder.fixCmapTables(pdfRefFont, windowsUnicodeIdx, windowsSymbolIdx);
		} catch (Exception x) {
			throw new CheckException(String.format("Could not fix multiple 'cmap' tables in font: %s", x.getMessage())); //$NON-NLS-1$
		}
	}

	private void fixSymbolicEncoding(TrueTypeFont trueTypeFont) throws CheckException {
		if (UiScale.getBoolean("solvalio.debug.pdfaTrace")) System.out.println("Fix3:  " + getName()); //$NON-NLS-1$ //$NON-NLS-2$
		throw new CheckException("encoding shouldn't be present for symbolic true type font"); //$NON-NLS-1$
	}

	@Override
	public void accept(CheckVisitor visitor) {
		visitor.visit(this);
	}
}
