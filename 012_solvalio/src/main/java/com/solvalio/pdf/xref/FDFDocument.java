package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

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
