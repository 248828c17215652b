package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class FDFDocument extends CrossRefTable {

	private static final String FDF_HEADER = "%FDF-1.2\n";

	/**
	 * A new document holds one empty dictionary, and the trailer's Root entry references it.
	 */
	public FDFDocument() {
		super();
		objectTable = new Hashtable<PdfReference, ObjectResolver>();
		size = 1;
		PdfReference root = addObject(new PdfDictionary());
		trailer = new PdfDictionary();
		trailer.put("Root", root);
	}

	public FDFDocument(File f) throws IOException, PDFException {
		super (new FileSource(f), null);
	}

	public FDFDocument(InputStream in) throws IOException, PDFException {
		super (new StreamSource(in), null);
	}

	/**
	 * An object taken from another document, such as a comment's dictionary, brings copies of the
	 * objects it refers to (its appearance streams and their resources), so that the file holds
	 * every object it names; the other document's objects are left as they are. The references
	 * back to the page and to a parent (P, Parent) are not followed.
	 */
	@Override
	public PdfReference addObject(PdfObject obj) {
		PdfObject own = obj instanceof PdfContainer && obj.getXRef() != null && obj.getXRef() != this ? ((PdfContainer) obj).deepCopy() : obj;
		PdfReference ref = super.addObject(own);
		try {
			copyReferenced(own, new Hashtable<PdfReference, PdfReference>());
		} catch (PDFException e) {
			Logger.log(e);
			throw new IllegalStateException(e);
		}
		return ref;
	}

	private void copyReferenced(PdfObject obj, Map<PdfReference, PdfReference> copies) throws PDFException {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			for (String key : Collections.list(dict.keys())) {
				if (!key.equals("P") && !key.equals("Parent")) { //$NON-NLS-1$ //$NON-NLS-2$
					dict.put(key, copyOf(dict.getRaw(key), copies));
				}
			}
		} else if (obj instanceof PdfArray) {
			PdfArray array = (PdfArray) obj;
			for (int i = 0; i < array.size(); i++) {
				array.set(i, copyOf(array.getRaw(i), copies));
			}
		}
	}

	/**
	 * A reference to an object of this file, or one a headless reference holds, stays; a reference
	 * into another document becomes one to a copy of its object here; a dictionary or array held
	 * directly is copied, so that the other document's one is not changed.
	 */
	private PdfObject copyOf(PdfObject value, Map<PdfReference, PdfReference> copies) throws PDFException {
		if (value instanceof PdfReference) {
			PdfReference ref = (PdfReference) value;
			if (ref.getXRef() == this || ref.getXRef() == null) {
				return ref;
			}
			PdfReference copied = copies.get(ref);
			if (copied == null) {
				PdfObject target = ref.resolve();
				if (target == null) {
					return ref;
				}
				PdfObject copy = target instanceof PdfContainer ? ((PdfContainer) target).deepCopy() : target;
				copied = super.addObject(copy);
				copies.put(ref, copied);
				copyReferenced(copy, copies);
			}
			return copied;
		}
		if (value instanceof PdfContainer) {
			PdfObject copy = ((PdfContainer) value).deepCopy();
			copyReferenced(copy, copies);
			return copy;
		}
		return value;
	}

	/**
	 * Only in-memory objects (DirectObjectResolver) can be written. Objects come out in Hashtable
	 * order, and the trailer follows them with no xref table.
	 */
	public void write(PdfWriter out) throws IOException, PDFException {

		out.writeString(FDF_HEADER);
		
		Enumeration<PdfReference> keys = (Enumeration<PdfReference>) objectTable.keys();
		while (keys.hasMoreElements()) {
			PdfReference ref = keys.nextElement();
			ObjectResolver resolver = objectTable.get(ref);

			if (!(resolver instanceof DirectObjectResolver))
				throw new PDFException("FDF Store can only handle new objects.");
			
			out.writeString(ref.getObjectNumber() + " " + ref.getGeneration() + " obj\n");
			((DirectObjectResolver) resolver).getObject().writeTo(out, null, ref.getObjectNumber(), ref.getGeneration());
			out.writeString("\nendobj\n");
		}

		out.writeString("trailer\n");
		// -1, -1 are passed because the trailer is not an indirect object.
		trailer.writeTo(out, null, -1, -1);
		out.writeString("%%EOF\n");
		out.flush();
	}
}
