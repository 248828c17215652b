/*
 * Builds a one-page PDF 1.7 whose catalog names one embedded invoice file, then runs
 * PDFPreflight's conversion with the ZUGFeRD profile. The result must hold exactly three records,
 * all under the "Embedded ZUGFeRD Invoice" header, and each expected detail is looked up in that
 * list. The pdf helper lays out numbered objects and a cross-reference table in the same way as
 * the one in the PDF/A test, but it writes a 1.7 header.
 */
package com.solvalio.pdfPreflight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.preflight.profiles.PDFA3BZugferd;
import com.solvalio.preflight.result.PreflightResult;

/**
 * The ZUGFeRD profile run through PDFPreflight reports an invoice file spec that has no
 * AFRelationship, a wrong stream subtype and no AF entry in the catalog.
 */
public class ZugferdInvoiceRuleTest {

	@Test
	public void badInvoiceFileSpecIsReported() throws Exception {
		PDFPreflight preflight = new PDFPreflight(new ByteArrayInputStream(pdf(
				"<< /Type /Catalog /Pages 2 0 R /Names << /EmbeddedFiles << /Names [(ZUGFeRD-invoice.xml) 4 0 R] >> >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>",
				"<< /Type /Filespec /F (ZUGFeRD-invoice.xml) /UF (ZUGFeRD-invoice.xml) /EF << /F 5 0 R >> >>",
				"<< /Type /EmbeddedFile /Subtype /application#2Fxml /Length 7 >>\nstream\n<a></a>\nendstream")), null);
		PreflightResult result = preflight.convertDocument(new PDFA3BZugferd(), null);

		List<String> details = new ArrayList<String>();
		for (ResultRecord record : result.getResults()) {
			// Every record must carry this header, so a record from any other rule fails here.
			assertEquals("Embedded ZUGFeRD Invoice", record.getHeader());
			details.add(record.getDetail());
		}
		// A count of exactly three rules out any record beyond the three named below.
		assertEquals(3, details.size(), details.toString());
		assertTrue(details.contains("Invoice file spec's AFRelationship not specified (must be \"Alternative\")"));
		assertTrue(details.contains("File stream subtype must be the MIME type 'text/xml'"));
		assertTrue(details.contains("Missing AF entry for filespec in document Catalog"));
	}

	private static byte[] pdf(String... objects) {
		StringBuilder out = new StringBuilder("%PDF-1.7\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format("%010d 00000 n \n", offset));
		out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		// Each char becomes one byte, so the recorded offsets match the byte positions.
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
