package com.solvalio.pdfPreflight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdfPreflight.profiles.PDFA_1_B_Verification;
import com.solvalio.pdfPreflight.profiles.ProfileRunner;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.preflight.result.PreflightResult;

/**
 * A document verified against PDF/A-1b: a new blank document passes, a page whose graphics state
 * sets transfer functions does not.
 */
public class PdfaVerificationTest {

	@Test
	public void transferFunctionsFailAndABlankDocumentPasses() throws Exception {
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		blank.save(saved);
		PdfDocument reopened = new PdfDocument(new ByteArrayInputStream(saved.toByteArray()), null);
		assertTrue(ProfileRunner.run(new PDFA_1_B_Verification(), reopened, null).isSuccess());

		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf(
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /ExtGState << /GS1 << /Type /ExtGState /TR /Identity >> >> >> >>")), null);
		PreflightResult result = ProfileRunner.run(new PDFA_1_B_Verification(), doc, null);
		assertFalse(result.isSuccess());
		assertEquals(1, result.getResults().size());
		ResultRecord record = result.getResults().get(0);
		assertEquals("ExtGState uses TR", record.getDetail());
		assertEquals(1, record.getPageNumber());
	}

	private static byte[] pdf(String... objects) {
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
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
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
