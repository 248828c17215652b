package com.solvalio.pdf.objects;

import com.solvalio.viewer.font.FontInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A form XObject being written: a content stream whose operators are appended, with its
 * dictionary entries and the names its resources give the fonts used.
 */
public class ContentWriter extends ContentStream {

	private final Map<FontInfo, String> fontNames = new HashMap<FontInfo, String>();
	private PdfReference reference;

	public void saveState() {
		appendOperator("q"); //$NON-NLS-1$
	}

	public void restoreState() {
		appendOperator("Q"); //$NON-NLS-1$
	}

	public void writeOperator(String operator) {
		appendOperator(operator);
	}

	public void writeFloatOperator(String operator, float[] operands) {
		writeColor(operator, operands);
	}

	public void writeDoubleOperator(String operator, double[] operands) {
		appendCommand(operator, operands);
	}

	/**
	 * Notes the resource name of a font, as the form's Font resources give it.
	 */
	public void setFontName(FontInfo font, String name) {
		fontNames.put(font, name);
	}

	/**
	 * Tf with the font's resource name; the font must have been added to the form's resources.
	 *
	 * @throws IllegalStateException when the font is not among the form's resources
	 */
	public void setFont(FontInfo font, float size) {
		String name = fontNames.get(font);
		if (name == null) {
			throw new IllegalStateException("The font " + font.getBaseFont() + " is not in the form's resources"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		append("/"); //$NON-NLS-1$
		append(name);
		append(" "); //$NON-NLS-1$
		appendCommand("Tf", new double[] { size }); //$NON-NLS-1$
	}

	/**
	 * Tj with the codes, one char per byte.
	 */
	public void showText(char[] codes) {
		append(PdfString.encodeString(codes, true, false));
		appendOperator(" Tj"); //$NON-NLS-1$
	}

	public PdfObject getValue(String key) throws com.solvalio.pdf.PDFException {
		return get(key);
	}

	public void setValue(String key, PdfObject value) {
		put(key, value);
	}

	/**
	 * The reference of the form once it is stored in the document.
	 */
	public void setReference(PdfReference reference) {
		this.reference = reference;
	}

	/**
	 * @return the reference of the form in the document, or null while it is not stored.
	 */
	public PdfReference toObject() {
		return reference;
	}

	public byte[] toByteArray() {
		return getBytes();
	}
}
