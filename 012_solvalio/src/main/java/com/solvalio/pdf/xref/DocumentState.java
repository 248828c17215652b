/*
 * Groups per-document parse state: the trailer dictionary, resolvers cached per reference, two
 * offsets that start at -1, and an update count.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Hashtable;

public class DocumentState {
	public PdfDictionary trailer;
	public Hashtable<PdfReference, ObjectResolver> objectCache = new Hashtable<PdfReference, ObjectResolver>();
	public long xrefOffset = -1;
	public long startOffset = -1;
	public int updateCount = 0;
}
