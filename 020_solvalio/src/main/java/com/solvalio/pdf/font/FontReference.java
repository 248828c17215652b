package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.object.DictionaryObject;
import com.solvalio.pdf.object.DirectReference;
import com.solvalio.pdf.object.IndirectReference;

/**
 * Points to a font dictionary either through an indirect reference or directly. The constructor
 * used fixes which one, and hasRef records it.
 */
public class FontReference {

	protected boolean hasRef;
	protected IndirectReference ref;
	protected DictionaryObject dict;
	protected ColorResolver context;
	
	public FontReference(ColorResolver context, IndirectReference ref) {
		this.context = context;
		hasRef = true;
		this.ref = ref;
		dict = null;
	}
	
	public FontReference(ColorResolver context, DictionaryObject dict) {
		this.context = context;
		hasRef = false;
		this.dict = dict;
		ref = null;
	}
	
	public DictionaryObject getDict() throws PDFException {
		if (ref != null) {
			return (DictionaryObject)ref.getObject();
		}
		
		return dict;
	}
	
	public boolean isRef() {
		return hasRef;
	}
	
	public IndirectReference getRef() {
		if (hasRef) return ref;
		
		// A direct dictionary is wrapped so callers always get a reference.
		return new DirectReference(dict);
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

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FontReference other = (FontReference) obj;
		// Direct dictionaries compare by content. A failed comparison counts as not equal, and
		// references compare through matches.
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
