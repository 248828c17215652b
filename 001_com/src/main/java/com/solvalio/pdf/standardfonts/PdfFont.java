package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.model.fonts.PdfDocumentCore;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * A font of a document, by its font dictionary.
 */
public class PdfFont {
	private final PdfDocumentCore document;
	private final PdfReference reference;
	private final PdfDictionary dict;

	/**
	 * The font the reference points to.
	 * 
	 * @throws PDFException when the reference does not point to a font dictionary
	 */
	public PdfFont(PdfDocumentCore document, PdfReference reference) throws PDFException {
		this(document, reference, reference == null ? null : asDictionary(reference.resolve()));
	}

	public PdfFont(PdfDocumentCore document, PdfReference reference, PdfDictionary dict) {
		this.document = document;
		this.reference = reference;
		this.dict = dict;
	}

	private static PdfDictionary asDictionary(PdfObject o) throws PDFException {
		if (!(o instanceof PdfDictionary)) {
			throw new PDFException("Not a font dictionary"); //$NON-NLS-1$
		}
		return (PdfDictionary) o;
	}

	public PdfDocumentCore getDocument() {
		return document;
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	/**
	 * @return the reference of the font dictionary, null for a font written directly in the
	 *         resources
	 */
	public PdfReference getReference() {
		return reference;
	}

	/**
	 * @return the BaseFont as written, with the prefix of a subset; an empty string when there is
	 *         none
	 */
	public String getBaseFont() {
		try {
			PdfObject base = dict == null ? null : dict.get("BaseFont"); //$NON-NLS-1$
			return base == null ? "" : base.asString(); //$NON-NLS-1$
		} catch (PDFException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return the font's name: the BaseFont without the prefix a subset has ("ABCDEF+")
	 */
	public String getFontName() {
		String name = getBaseFont();
		if (name.length() > 7 && name.charAt(6) == '+') {
			return name.substring(7);
		}
		return name;
	}

	/**
	 * @return the BaseFont as written, as getBaseFont
	 */
	public String getName() throws PDFException {
		return getBaseFont();
	}

	public String getSubtype() {
		try {
			PdfObject subtype = dict == null ? null : dict.get("Subtype"); //$NON-NLS-1$
			return subtype == null ? "" : subtype.asString(); //$NON-NLS-1$
		} catch (PDFException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return the font descriptor, of the descendant font for a composite font; null for none
	 */
	public PdfDictionary getFontDescriptor() throws PDFException {
		if (dict == null) {
			return null;
		}
		PdfObject fd = dict.get("FontDescriptor"); //$NON-NLS-1$
		if (fd == null) {
			PdfObject descendants = dict.get("DescendantFonts"); //$NON-NLS-1$
			if (descendants instanceof PdfArray && ((PdfArray) descendants).size() > 0) {
				PdfObject descendant = ((PdfArray) descendants).get(0);
				if (descendant instanceof PdfDictionary) {
					fd = ((PdfDictionary) descendant).get("FontDescriptor"); //$NON-NLS-1$
				}
			}
		}
		return fd instanceof PdfDictionary ? (PdfDictionary) fd : null;
	}

	/**
	 * @return true when the font's program is in the document (Type 3 fonts are drawn by the
	 *         document, so they count as embedded)
	 */
	public boolean isEmbedded() {
		try {
			if ("Type3".equals(getSubtype())) { //$NON-NLS-1$
				return true;
			}
			PdfDictionary fd = getFontDescriptor();
			return fd != null && (fd.get("FontFile") != null || fd.get("FontFile2") != null || fd.get("FontFile3") != null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * @return the name shown for the font: its name and its type
	 */
	public String getDisplayName() throws PDFException {
		String subtype = getSubtype();
		return subtype.isEmpty() ? getFontName() : getFontName() + " (" + subtype + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return getFontName();
	}
}
