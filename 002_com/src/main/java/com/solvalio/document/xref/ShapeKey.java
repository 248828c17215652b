package com.solvalio.document.xref;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

/**
 * An extended graphics state (ExtGState) for drawing with transparency: the fill alpha (ca),
 * the stroke alpha (CA) and the blend mode (BM). Two of them with the same values are equal,
 * so a document writes each combination once.
 */
public class ShapeKey extends PdfDictionary {
	private double fillAlpha;
	private double strokeAlpha;
	private String blendMode;

	/**
	 * @param blendMode a PDF blend mode name ("Multiply"), or null for Normal
	 */
	public ShapeKey(double fillAlpha, double strokeAlpha, String blendMode) {
		this.fillAlpha = fillAlpha;
		this.strokeAlpha = strokeAlpha;
		this.blendMode = blendMode;
		put("Type", new PdfName("ExtGState")); //$NON-NLS-1$ //$NON-NLS-2$
		put("ca", new PdfNumber(fillAlpha)); //$NON-NLS-1$
		put("CA", new PdfNumber(strokeAlpha)); //$NON-NLS-1$
		if (blendMode != null) {
			put("BM", new PdfName(blendMode)); //$NON-NLS-1$
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ShapeKey)) {
			return false;
		}
		ShapeKey other = (ShapeKey) obj;
		return fillAlpha == other.fillAlpha && strokeAlpha == other.strokeAlpha
				&& (blendMode == null ? other.blendMode == null : blendMode.equals(other.blendMode));
	}

	@Override
	public int hashCode() {
		return Double.hashCode(fillAlpha) * 31 + Double.hashCode(strokeAlpha) * 7 + (blendMode == null ? 0 : blendMode.hashCode());
	}
}
