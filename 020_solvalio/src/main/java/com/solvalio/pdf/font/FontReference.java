/*
 * Holds a font dictionary either through an indirect reference, resolved on each getDict call, or
 * as a direct dictionary. equals and hashCode follow whichever form was given, so the object can
 * serve as a key.
 */
package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfReference;

public class FontReference {

	protected boolean hasRef;
	protected PdfReference ref;
	protected PdfDictionary dict;
	protected ColorResolver context;
	
	public FontReference(ColorResolver context, PdfReference ref) {
		this.context = context;
		hasRef = true;
		this.ref = ref;
		dict = null;
	}
	
	public FontReference(ColorResolver context, PdfDictionary dict) {
		this.context = context;
		hasRef = false;
		this.dict = dict;
		ref = null;
	}
	
	public PdfDictionary getDict() throws PDFException {
		if (ref != null) {
			return (PdfDictionary)ref.resolve();
		}
		
		return dict;
	}
	
	public boolean isRef() {
		return hasRef;
	}
	
	/**
	 * A direct dictionary is wrapped in a new HeadlessReference on each call, so callers always
	 * get a PdfReference.
	 */
	public PdfReference getRef() {
		if (hasRef) return ref;
		
		return new HeadlessReference(dict);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (hasRef) {
			result = prime * result + ((ref == null) ? 0 : ref.hashCode());
		} else {
			result = prime * result + ((dict == null) ? 0 : dict.hashCode());
		}
		return result;
	}

	/**
	 * Direct dictionaries compare by content through isEqualTo, and a PDFException counts as
	 * unequal. References compare through matches, and a direct dictionary never equals a
	 * reference-based object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FontReference other = (FontReference) obj;
		if (dict != null) {
			if (other.dict != null) {
				try {
					return dict.isEqualTo(other.dict);
				} catch (PDFException e) {
					return false;
				}
			}
			
			return false;
		} else if (ref == null) {
			if (other.ref == null)
				return true;
			return false;
		} 
		return ref.matches(other.ref);
	}
}
