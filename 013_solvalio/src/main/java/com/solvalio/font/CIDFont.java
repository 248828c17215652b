/*
 * Base for CID-keyed fonts: it keeps an identityMapping flag that subclasses set, and reports
 * whether the first descendant font of the Type0 dictionary has a CIDToGIDMap entry.
 */
package com.solvalio.font;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.text.font.encoding.CodeMapper;

public abstract class CIDFont extends MetricsFont {

	protected boolean identityMapping;

	public CIDFont(String baseName, TextFont metrics, CodeMapper encoding,
			PdfReference fontRef, FontParams params) {
		super(baseName, metrics, encoding, fontRef, params);
	}

	public boolean hasCIDToGIDMap() {
		// If DescendantFonts is missing or any entry has the wrong type, a cast or null access
		// throws here, and the catch turns that into false.
		try {
			PdfDictionary dict = (PdfDictionary) dictionary.resolve();
			PdfArray descendantFonts = (PdfArray) dict.get ("DescendantFonts"); //$NON-NLS-1$
			PdfDictionary descFont = (PdfDictionary) descendantFonts.get (0);
			
			PdfObject cidGidMap = descFont.get ("CIDToGIDMap");
			if (cidGidMap == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
}
