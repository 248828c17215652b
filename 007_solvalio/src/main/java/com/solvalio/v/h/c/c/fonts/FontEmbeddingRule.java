package com.solvalio.v.h.c.c.fonts;

import com.solvalio.fonttools.embed.EmbedResult;
import com.solvalio.fonttools.embed.FontEmbedder;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.preflight.engine.PreflightEngine;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.engine.PageEntry;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Every font the pages use must have its program embedded (FontFile, FontFile2 or FontFile3 in its
 * descriptor, the descendant font's descriptor for a Type0 font); Type3 fonts are their own
 * program. The fonts of the page resources and of the form XObjects they hold are checked, and
 * each font dictionary is reported once, on the first page that has it. A conversion embeds the
 * font file the system has for the font, and reports the font only when it has none.
 */
public class FontEmbeddingRule extends AbstractRule implements DocumentCheck {
	public static final FontEmbeddingRule INSTANCE = new FontEmbeddingRule();

	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private FontEmbeddingRule() {
	}

	@Override
	public String getName() {
		return "Font not embedded";
	}

	@Override
	public String getRuleId() {
		return "PDFA-1 6.3.4";
	}

	@Override
	public void check(DocumentContext context) throws PDFException, PreflightException {
		Set<PdfObject> seen = new HashSet<PdfObject>();
		Vector pages = context.getDocument().pages;
		for (int i = 0; i < pages.size(); i++) {
			PdfDictionary page = ((PageEntry) pages.get(i)).getPageDictionary();
			checkResources(PreflightEngine.getResources(page), context, i + 1, seen, 0);
		}
	}

	private void checkResources(PdfDictionary resources, DocumentContext context, int pageNumber, Set<PdfObject> seen, int depth) throws PDFException {
		// The depth bound stops forms that draw themselves.
		if (resources == null || depth > 16)
			return;

		PdfObject fonts = resources.get("Font"); //$NON-NLS-1$
		if (fonts instanceof PdfDictionary) {
			for (Enumeration<String> keys = ((PdfDictionary) fonts).keys(); keys.hasMoreElements();) {
				PdfObject font = ((PdfDictionary) fonts).get(keys.nextElement());
				if (font instanceof PdfDictionary && seen.add(font) && !isEmbedded((PdfDictionary) font)
						&& !(context.isFixing() && embed(context, (PdfDictionary) font))) {
					PdfObject baseFont = ((PdfDictionary) font).get("BaseFont"); //$NON-NLS-1$
					String name = baseFont instanceof PdfName ? ((PdfName) baseFont).getName() : "(unnamed)"; //$NON-NLS-1$
					context.getResults().add(new BasicResultRecord(getName(), "Font " + name + " is not embedded", pageNumber, true)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		PdfObject xObjects = resources.get("XObject"); //$NON-NLS-1$
		if (xObjects instanceof PdfDictionary) {
			for (Enumeration<String> keys = ((PdfDictionary) xObjects).keys(); keys.hasMoreElements();) {
				PdfObject xObject = ((PdfDictionary) xObjects).get(keys.nextElement());
				if (xObject instanceof PdfStream && seen.add(xObject)) {
					PdfObject formResources = ((PdfStream) xObject).get("Resources"); //$NON-NLS-1$
					if (formResources instanceof PdfDictionary)
						checkResources((PdfDictionary) formResources, context, pageNumber, seen, depth + 1);
				}
			}
		}
	}

	/**
	 * @return true when the font's program was embedded from the system's font file
	 */
	private static boolean embed(DocumentContext context, PdfDictionary font) {
		EmbedResult result = new EmbedResult();
		new FontEmbedder(null).embedFonts(context.getDocument().source, Collections.singletonList(new PdfFont(null, null, font)), result);
		return !result.getEmbeddedFonts().isEmpty();
	}

	private static boolean isEmbedded(PdfDictionary font) throws PDFException {
		PdfObject subtype = font.get("Subtype"); //$NON-NLS-1$
		if (subtype != null && subtype.nameEquals("Type3")) //$NON-NLS-1$
			return true;

		PdfObject descriptor;
		if (subtype != null && subtype.nameEquals("Type0")) { //$NON-NLS-1$
			PdfObject descendants = font.get("DescendantFonts"); //$NON-NLS-1$
			PdfObject descendant = descendants instanceof PdfArray && ((PdfArray) descendants).size() > 0 ? ((PdfArray) descendants).get(0) : null;
			descriptor = descendant instanceof PdfDictionary ? ((PdfDictionary) descendant).get("FontDescriptor") : null; //$NON-NLS-1$
		} else {
			descriptor = font.get("FontDescriptor"); //$NON-NLS-1$
		}

		return descriptor instanceof PdfDictionary && (((PdfDictionary) descriptor).get("FontFile") != null //$NON-NLS-1$
				|| ((PdfDictionary) descriptor).get("FontFile2") != null || ((PdfDictionary) descriptor).get("FontFile3") != null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
