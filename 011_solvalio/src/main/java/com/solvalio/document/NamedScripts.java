/*
 * Reads the flat Names array of one name-tree node, made of alternating name and value entries,
 * into an insertion-ordered map of scripts when the object is built. Each value that is a
 * dictionary whose JS entry is a stream or a string becomes a JavaScriptAction; other values are
 * dropped.
 */
package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.util.LinkedHashMap;

public class NamedScripts {

	/**
	 * Keyed by the name text; a repeated name replaces the earlier script but keeps its first
	 * position, as LinkedHashMap does.
	 */
	private LinkedHashMap<String, JavaScriptAction> scripts = new LinkedHashMap<String, JavaScriptAction>();
	
	public NamedScripts(PdfDictionary namesDictionary) throws PDFException {
		loadScripts(namesDictionary);
	}
	
	private void loadScripts(PdfDictionary namesDictionary) throws PDFException {
		PdfArray namesArray = (PdfArray) namesDictionary.get("Names");
		if (namesArray != null) {
			// Steps by two over name/value pairs; a trailing name with no value fails the size
			// check and is skipped.
			for (int i = 0; i < namesArray.size(); i += 2) {
				PdfString nameString = (PdfString) namesArray.get(i);
				if (namesArray.size() > (i+1)) {
					JavaScriptAction script = toScript(namesArray.get(i+1));
					if (nameString != null && script != null) {
						scripts.put(nameString.getText(), script);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a non-dictionary, a missing JS entry, or a JS value of any other type.
	 */
	private JavaScriptAction toScript(PdfObject pdfObject) throws PDFException {
		if (pdfObject instanceof PdfDictionary) {
			PdfObject jsObject = ((PdfDictionary)pdfObject).get("JS");
			if (jsObject == null) {
				return null;
			} else if (jsObject instanceof PdfStream) {
				return new JavaScriptAction(((PdfStream)jsObject).asString());
			} else if (jsObject instanceof PdfString) {
				return new JavaScriptAction(jsObject.asString());
			}
		}
		
		return null;
	}

	/**
	 * Returns the live map, so changes made by callers show up in this object.
	 */
	public LinkedHashMap<String, JavaScriptAction> getScripts() {
		return scripts;
	}
}
