/*
 * Writes a minimal two-object file by hand through PdfWriter, records each object's start offset
 * in a classic XRefWriter table, then writes the table and a trailer and reads the bytes back with
 * DocumentWriter. The test checks /Size and that /Root resolves to the catalog.
 */
package com.solvalio.document.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.util.PdfWriter;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A file written with a classic xref table and the trailer writer, read back.
 */
public class XRefWriterTest {

	@Test
	public void classicTableIsFollowedByTheTrailerDictionary() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PdfWriter out = new PdfWriter(bytes);
		out.writeString("%PDF-1.4\n");
		XRefWriter xref = new XRefWriter(false);
		// The offset is taken before the object's text is written, so the entry points at the
		// start of 1 0 obj.
		xref.addEntry(1, 0, out.getOffset());
		out.writeString("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		xref.addEntry(2, 0, out.getOffset());
		out.writeString("2 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n");
		// Captured before writeXRef, so it is the position where the table begins; it is handed to
		// writeTrailer.
		long at = out.getOffset();
		xref.writeXRef(out, 0, false);
		PdfDictionary trailer = new PdfDictionary();
		// Size 3 counts the free object 0 plus objects 1 and 2.
		trailer.put("Size", new PdfInteger(3));
		trailer.put("Root", new PdfReference(null, 1, 0));
		xref.writeTrailer(out, trailer, at);

		DocumentWriter reread = new DocumentWriter(new ByteArraySource(bytes.toByteArray()), null);
		assertEquals(3, reread.getTrailer().get("Size").intValue());
		assertEquals("Catalog", ((PdfDictionary) reread.getTrailer().get("Root").resolve()).get("Type").toString());
	}
}
