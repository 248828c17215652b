/*
 * Builds a file specification by hand, with a FlateDecode EmbeddedFile stream and a Params
 * ModDate, and reads it through EmbeddedFile.fromFileSpec. It checks name, description,
 * relationship, size, decoded bytes, MD5 checksum and modification date. It then inflates
 * getDeflatedContents to check that it holds the same text.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class EmbeddedFileTest {

	@Test
	void fileSpecIsReadWithFiltersUndoneAndWrittenBackDeflated() throws Exception {
		byte[] text = "invoice data".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		// Closing the stream finishes the deflate data, so toByteArray afterwards holds the
		// complete compressed form.
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
			out.write(text);
		}
		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("EmbeddedFile"));
		stream.put("Filter", new PdfName("FlateDecode"));
		stream.setData(deflated.toByteArray());
		PdfDictionary params = new PdfDictionary();
		params.put("ModDate", new PdfString("D:20200102030405Z"));
		stream.put("Params", params);

		PdfDictionary ef = new PdfDictionary();
		ef.put("F", stream);
		PdfDictionary spec = new PdfDictionary();
		spec.put("F", new PdfString("invoice.xml"));
		spec.put("Desc", new PdfString("the invoice"));
		spec.put("AFRelationship", new PdfName("Data"));
		spec.put("EF", ef);

		EmbeddedFile file = EmbeddedFile.fromFileSpec(spec);

		// no UF, so the name comes from F
		assertEquals("invoice.xml", file.getFileName());
		assertEquals("the invoice", file.getDescription());
		assertEquals("Data", file.getRelationship());
		// Size, contents and the MD5 are all taken over the decoded bytes, not the deflated ones.
		assertEquals(text.length, file.getSize());
		assertArrayEquals(text, file.getRawContents());
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(text), file.getCheckSum());
		// The Z suffix makes the ModDate UTC, and this count of milliseconds is that instant.
		assertEquals(1577934245000L, file.getModDate().getTime());

		// InflaterInputStream expects the zlib format that DeflaterOutputStream writes, so the
		// stored form must use that format.
		byte[] again = new InflaterInputStream(new ByteArrayInputStream(file.getDeflatedContents())).readAllBytes();
		assertArrayEquals(text, again);
	}
}
