/*
 * Reads every object reachable from the trailer, breadth first, and changes nothing, so an
 * unreadable object makes process throw PDFException. Each reference is resolved once and each
 * dictionary and array is expanded once, so cycles end.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * Makes a document ready to be changed: every object reachable from its trailer is read, so an
 * object that cannot be read stops the work before anything is changed.
 */
public class DocumentPreprocessor {
	public static void process(OptimizerDocument doc) throws PDFException {
		// References are matched by equals, and dictionaries and arrays by identity.
		Set<PdfReference> seenRefs = new HashSet<PdfReference>();
		Set<PdfObject> seen = Collections.newSetFromMap(new IdentityHashMap<PdfObject, Boolean>());
		LinkedList<PdfObject> pending = new LinkedList<PdfObject>();
		pending.add(doc.getSaveContext().getTrailer());

		while (!pending.isEmpty()) {
			PdfObject obj = pending.removeFirst();
			if (obj instanceof PdfReference) {
				if (seenRefs.add((PdfReference) obj)) {
					pending.add(obj.resolve());
				}
			} else if (obj instanceof PdfDictionary) {
				if (seen.add(obj)) {
					PdfDictionary dict = (PdfDictionary) obj;
					for (String key : Collections.list(dict.keys())) {
						// getRaw keeps references unresolved so they pass the seenRefs check;
						// values of any other type are dropped from the walk.
						pending.add(dict.getRaw(key));
					}
				}
			} else if (obj instanceof PdfArray) {
				if (seen.add(obj)) {
					PdfArray arr = (PdfArray) obj;
					for (int i = 0; i < arr.size(); i++) {
						pending.add(arr.getRaw(i));
					}
				}
			}
		}
	}
}
