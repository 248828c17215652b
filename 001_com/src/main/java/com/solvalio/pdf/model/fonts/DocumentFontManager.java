package com.solvalio.pdf.model.fonts;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.standardfonts.PdfFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts of a document: the fonts its pages, forms and annotation appearances use, and the
 * standard and system fonts new text is written with, which are added to the document when first
 * asked for.
 */
public class DocumentFontManager {
	private final PdfDocumentCore document;

	DocumentFontManager(PdfDocumentCore document) {
		this.document = document;
	}

	/**
	 * @return the fonts the document's pages use, each once, in the order they are first met
	 */
	public List<PdfFont> getFonts() throws PDFException {
		PdfDocumentReader reader = document.getReader();
		Map<PdfObject, Boolean> seen = new IdentityHashMap<PdfObject, Boolean>();
		List<PdfFont> fonts = new ArrayList<PdfFont>();
		for (int i = 0; i < reader.getPageCount(); i++) {
			PdfDictionary page = OcrUtils.getPageDictionary(reader.getPage(i));
			collect(resourcesOf(page), seen, fonts);
			PdfObject annots = page.get("Annots"); //$NON-NLS-1$
			if (annots instanceof PdfArray) {
				for (int a = 0; a < ((PdfArray) annots).size(); a++) {
					PdfObject annot = ((PdfArray) annots).get(a);
					PdfObject ap = annot instanceof PdfDictionary ? ((PdfDictionary) annot).get("AP") : null; //$NON-NLS-1$
					if (ap instanceof PdfDictionary) {
						collectAppearances((PdfDictionary) ap, seen, fonts);
					}
				}
			}
		}
		return Collections.unmodifiableList(fonts);
	}

	/**
	 * A standard font (one of the 14) in the encoding: a font of the document with that base font
	 * and encoding that is not embedded, else a new one.
	 */
	public PdfFont getStandardFont(String baseFont, String encoding) throws PDFException {
		return findOrAdd("Type1", baseFont, encoding); //$NON-NLS-1$
	}

	/**
	 * A font of the system, by its family name, in the encoding, not embedded: a font of the
	 * document with that name, else a new one.
	 */
	public PdfFont getSystemFont(String name, String encoding) throws PDFException {
		return findOrAdd("TrueType", name, encoding); //$NON-NLS-1$
	}

	private PdfFont findOrAdd(String subtype, String baseFont, String encoding) throws PDFException {
		for (PdfFont font : getFonts()) {
			PdfDictionary dict = font.getDictionary();
			PdfObject enc = dict.get("Encoding"); //$NON-NLS-1$
			if (!font.isEmbedded() && baseFont.equals(font.getBaseFont()) && font.getReference() != null
					&& (encoding == null || (enc != null && enc.nameEquals(encoding)))) {
				return font;
			}
		}
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("Subtype", new PdfName(subtype)); //$NON-NLS-1$
		dict.put("BaseFont", new PdfName(baseFont)); //$NON-NLS-1$
		if (encoding != null && !"Symbol".equals(baseFont) && !"ZapfDingbats".equals(baseFont)) { //$NON-NLS-1$ //$NON-NLS-2$
			dict.put("Encoding", new PdfName(encoding)); //$NON-NLS-1$
		}
		// the page's table is the document's: the font becomes an object of the document
		PdfDictionary owner = OcrUtils.getPageDictionary(document.getReader().getPage(0));
		PdfReference ref = PdfReference.createReference(owner, dict);
		return new PdfFont(document, ref);
	}

	private static PdfDictionary resourcesOf(PdfDictionary page) throws PDFException {
		PdfDictionary node = page;
		for (int depth = 0; node != null && depth < 64; depth++) {
			PdfObject res = node.get("Resources"); //$NON-NLS-1$
			if (res instanceof PdfDictionary) {
				return (PdfDictionary) res;
			}
			PdfObject parent = node.get("Parent"); //$NON-NLS-1$
			node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		}
		return null;
	}

	private void collectAppearances(PdfDictionary ap, Map<PdfObject, Boolean> seen, List<PdfFont> fonts) throws PDFException {
		for (Enumeration<PdfObject> e = ap.elements(); e.hasMoreElements();) {
			PdfObject o = e.nextElement().resolve();
			if (o instanceof PdfStream) {
				collectForm((PdfStream) o, seen, fonts);
			} else if (o instanceof PdfDictionary) {
				for (Enumeration<PdfObject> s = ((PdfDictionary) o).elements(); s.hasMoreElements();) {
					PdfObject state = s.nextElement().resolve();
					if (state instanceof PdfStream) {
						collectForm((PdfStream) state, seen, fonts);
					}
				}
			}
		}
	}

	private void collectForm(PdfStream form, Map<PdfObject, Boolean> seen, List<PdfFont> fonts) throws PDFException {
		if (seen.put(form, Boolean.TRUE) != null) {
			return;
		}
		PdfObject res = form.get("Resources"); //$NON-NLS-1$
		if (res instanceof PdfDictionary) {
			collect((PdfDictionary) res, seen, fonts);
		}
	}

	/**
	 * Adds the fonts of the resources, and of the forms, patterns and Type 3 fonts they hold.
	 */
	private void collect(PdfDictionary resources, Map<PdfObject, Boolean> seen, List<PdfFont> fonts) throws PDFException {
		if (resources == null || seen.put(resources, Boolean.TRUE) != null) {
			return;
		}
		PdfObject fontDict = resources.get("Font"); //$NON-NLS-1$
		if (fontDict instanceof PdfDictionary) {
			for (Enumeration<String> keys = ((PdfDictionary) fontDict).keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				PdfObject raw = ((PdfDictionary) fontDict).getRaw(key);
				PdfObject font = ((PdfDictionary) fontDict).get(key);
				if (font instanceof PdfDictionary && seen.put(font, Boolean.TRUE) == null) {
					fonts.add(new PdfFont(document, raw instanceof PdfReference ? (PdfReference) raw : null, (PdfDictionary) font));
					PdfObject type3Res = ((PdfDictionary) font).get("Resources"); //$NON-NLS-1$
					if (type3Res instanceof PdfDictionary) {
						collect((PdfDictionary) type3Res, seen, fonts);
					}
				}
			}
		}
		for (String group : new String[] { "XObject", "Pattern" }) { //$NON-NLS-1$ //$NON-NLS-2$
			PdfObject dict = resources.get(group);
			if (dict instanceof PdfDictionary) {
				for (Enumeration<PdfObject> e = ((PdfDictionary) dict).elements(); e.hasMoreElements();) {
					PdfObject o = e.nextElement().resolve();
					if (o instanceof PdfStream) {
						collectForm((PdfStream) o, seen, fonts);
					}
				}
			}
		}
	}
}
