package com.solvalio.document;

import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.xref.DirectObjectResolver;
import com.solvalio.pdf.xref.LazyIndirectObject;
import com.solvalio.pdf.xref.ObjectResolver;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The changes made to an open document, written as an incremental update: the section a save
 * would append to the document's original bytes. The original followed by that section is the
 * changed document.
 */
public final class IncrementalUpdates {

	private IncrementalUpdates() {
	}

	/**
	 * Writes the update section of the document's changes: the document as an incremental save
	 * writes it, without the original bytes it starts with. The writer appends only the objects
	 * put or added through it, so, as a full save does, the pages first put their annotations in
	 * their dictionaries, and the objects read from the file and changed in place since (page
	 * dictionaries, their resources) are put again.
	 */
	public static void write(PdfDocument document, OutputStream out) throws IOException, PDFException {
		long originalLength = document.getDataSource().getData().length();
		DocumentWriter writer = (DocumentWriter) document.getWriter();
		for (int i = 0; i < document.getPageCount(); i++)
			document.getPage(i).refreshAnnotations((PdfDictionary) null);
		CrossRefTable original = null;
		try {
			original = new CrossRefTable(document.getDataSource(), null);
		} catch (PDFException e) {
			// not readable again without its password: every object read is put
		}
		for (Map.Entry<PdfReference, ObjectResolver> e : new ArrayList<Map.Entry<PdfReference, ObjectResolver>>(writer.getEntries())) {
			ObjectResolver entry = e.getValue();
			// An object not held in memory is as the file has it.
			if (entry instanceof DirectObjectResolver || entry instanceof LazyIndirectObject && (((LazyIndirectObject) entry).cachedObject == null || ((LazyIndirectObject) entry).cachedObject.get() == null))
				continue;
			PdfObject obj = writer.getObject(e.getKey());
			if (obj != null && (original == null || !Arrays.equals(bytes(obj, e.getKey()), bytes(original.getObject(e.getKey()), e.getKey()))))
				writer.putObject(e.getKey(), obj);
		}
		writer.writeTo(new SkippingStream(out, originalLength));
	}

	/**
	 * The object as written in the file, references as references; empty for none.
	 */
	private static byte[] bytes(PdfObject obj, PdfReference ref) throws IOException, PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (obj != null) {
			PdfWriter writer = new PdfWriter(out);
			obj.writeTo(writer, null, ref.getObjectNumber(), ref.getGeneration());
			writer.flush();
		}
		return out.toByteArray();
	}

	/**
	 * Makes source the one the document was read from: its name, path and the file a save
	 * writes to.
	 */
	public static void setSource(BaseDocument document, DataSource source) {
		document.source = source;
	}

	/**
	 * Passes on what is written after the first bytes.
	 */
	private static class SkippingStream extends FilterOutputStream {
		private long skip;

		SkippingStream(OutputStream out, long skip) {
			super(out);
			this.skip = skip;
		}

		@Override
		public void write(int b) throws IOException {
			if (skip > 0) {
				skip--;
			} else {
				out.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (skip >= len) {
				skip -= len;
				return;
			}
			int start = (int) skip;
			skip = 0;
			out.write(b, off + start, len - start);
		}
	}
}
