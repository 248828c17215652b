/*
 * Reads, writes and removes the CharSet entry of a font's descriptor dictionary, which holds glyph
 * names each prefixed by a slash. getCharSet returns null when there is no descriptor dictionary
 * or no string CharSet in it. setCharSet creates the descriptor if needed. getKey returns keys
 * that are equal for fonts sharing one descriptor dictionary, so callers can group fonts by
 * descriptor.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class FontCharSet implements FontKeySource {
	private PdfDictionary fontDictionary;

	public FontCharSet(PdfDictionary fontDictionary) {
		this.fontDictionary = fontDictionary;
	}
	
	public Set<String> getCharSet() throws PDFException {
		PdfObject descriptor = fontDictionary.get("FontDescriptor"); //$NON-NLS-1$
		if (!(descriptor instanceof PdfDictionary))
			return null;
		
		PdfObject charset = ((PdfDictionary)descriptor).get("CharSet"); //$NON-NLS-1$
		if (!(charset instanceof PdfString))
			return null;
		
		Set<String> set = new HashSet<String>();
		// Splitting "/a/b" on '/' gives {"", "a", "b"}, so empty names are dropped and the set
		// becomes {a, b}; repeated names collapse into one set member.
		String[] names = ((PdfString)charset).getText().split("\\/"); //$NON-NLS-1$
		for (String name : names) {
			if (name.length() > 0)
				set.add(name);
		}
		
		return set;
	}

	public void setCharSet(Set<String> set) throws PDFException {
		PdfDictionary descriptor = null;
		PdfObject od = fontDictionary.get("FontDescriptor"); //$NON-NLS-1$
		// A missing or non-dictionary descriptor is replaced by a new empty dictionary stored in
		// the font, so the CharSet written below always has a parent.
		if (!(od instanceof PdfDictionary)) {
			descriptor = new PdfDictionary();
			fontDictionary.put("FontDescriptor", descriptor); //$NON-NLS-1$
		} else {
			descriptor = (PdfDictionary)od;
		}
		
		StringBuilder csetList = new StringBuilder();
		// Turns {a, b} into "/a/b" in the set's iteration order; an empty set writes an empty
		// string rather than removing the entry.
		for (String s : set) {
			csetList.append('/');
			csetList.append(s);
		}

		
		descriptor.put("CharSet", new PdfString(csetList.toString()));   //$NON-NLS-1$
	}

	public void removeCharSet() throws PDFException {
		PdfObject descriptor = fontDictionary.get("FontDescriptor"); //$NON-NLS-1$
		if (!(descriptor instanceof PdfDictionary))
			return;
		
		((PdfDictionary)descriptor).remove("CharSet"); //$NON-NLS-1$
	}

	@Override
	public FontKey getKey() {
		return new CharSetKey();
	}
	
	/**
	 * Keys compare by descriptor, so fonts sharing one descriptor give equal keys. Without a
	 * descriptor, the font dictionary is used.
	 */
	private class CharSetKey implements FontKey {
		
		/**
		 * The descriptor is looked up again on every call, so the key follows whatever descriptor
		 * the font holds now. A lookup failure is logged and the key falls back to the font
		 * dictionary.
		 */
		private Object keyObject() {
			try {
				PdfObject descriptor = fontDictionary.get("FontDescriptor"); //$NON-NLS-1$
				if (descriptor instanceof PdfDictionary)
					return descriptor;
			} catch (PDFException x) {
				Logger.error(new RuntimeException("unexpected error: " + x.getMessage(), x)); //$NON-NLS-1$
			}
			return fontDictionary;
		}
		
		@Override
		public int hashCode() {
			return keyObject().hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CharSetKey))
				return false;
			
			if (keyObject().equals(((CharSetKey)o).keyObject()))
				return true;
			else
				return false;
		}
	}
}
