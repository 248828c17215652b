/*
 * Runs the PDF/A-1b verification profile over documents built in memory and selects the result
 * records by header. Two tests feed hand-written PDFs from the pdf helper, which numbers the given
 * object bodies and writes a matching cross-reference table. The third test uses PDFPreflight to
 * verify, convert and save a document, then verifies the saved bytes. The records helper filters a
 * result by exact header, so an assertion on an empty list means that no rule produced that
 * header.
 */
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
import com.solvalio.preflight.profiles.PDFA1B;
import com.solvalio.preflight.result.PreflightResult;

/**
 * A document verified against PDF/A-1b: a new blank document passes the graphics state rule, a
 * page whose graphics state sets transfer functions does not, and a plain page of text lacks the
 * output intent and the font program; converting it adds the output intent and the XMP
 * identification.
 */
public class PdfaVerificationTest {

	@Test
	public void transferFunctionsFailAndABlankDocumentPasses() throws Exception {
		// an unregistered copy draws its evaluation overlay on every page, so a blank page reports
		// only what the overlay draws
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Saving and reopening means the profile reads the blank document as parsed from bytes.
		blank.save(saved);
		PdfDocument reopened = new PdfDocument(new ByteArrayInputStream(saved.toByteArray()), null);
		assertTrue(records(ProfileRunner.run(new PDFA_1_B_Verification(), reopened, null), "Extended graphics state").isEmpty());

		PdfDocument doc = new PdfDocument(new ByteArrayInputStream(pdf(
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /ExtGState << /GS1 << /Type /ExtGState /TR /Identity >> >> >> >>")), null);
		PreflightResult result = ProfileRunner.run(new PDFA_1_B_Verification(), doc, null);
		assertFalse(result.isSuccess());
		List<ResultRecord> records = records(result, "Extended graphics state");
		assertEquals(1, records.size());
		ResultRecord record = records.get(0);
		assertEquals("ExtGState uses TR", record.getDetail());
		assertEquals(1, record.getPageNumber());
	}

	@Test
	public void plainTextPageLacksOutputIntentAndEmbeddedFont() throws Exception {
		// "0 g" sets a DeviceGray fill, and F1 is a Type1 Helvetica with no font file; these give
		// the output intent record and the font record checked below.
		String content = "0 g BT /F1 24 Tf 72 700 Td (Hello plain PDF) Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		PreflightResult result = ProfileRunner.run(new PDFA_1_B_Verification(), new PdfDocument(new ByteArrayInputStream(pdf(objects)), null), null);
		assertFalse(result.isSuccess());
		List<ResultRecord> intents = records(result, "Output intent missing");
		// get(0) throws if no record has the header, which also fails the test.
		assertEquals("DeviceGray used without a PDF/A output intent", intents.get(0).getDetail());
		assertEquals(1, intents.get(0).getPageNumber());
		List<ResultRecord> fonts = records(result, "Font not embedded");
		assertEquals("Font Helvetica is not embedded", fonts.get(0).getDetail());
		assertEquals(1, fonts.get(0).getPageNumber());

		// a PDF/A output intent covers the device colour, and a font with its program is embedded
		objects[0] = "<< /Type /Catalog /Pages 2 0 R /OutputIntents [<< /Type /OutputIntent /S /GTS_PDFA1 /OutputConditionIdentifier (sRGB) /DestOutputProfile 6 0 R >>] >>";
		objects[4] = "<< /Type /Font /Subtype /TrueType /BaseFont /ABCDEF+Arial /FontDescriptor << /Type /FontDescriptor /FontName /ABCDEF+Arial /FontFile2 6 0 R >> >>";
		// copyOf grows the array from five to six entries, and the new slot is null until the next
		// line fills it. Object 6 is an empty stream with /N 3 and serves both as the output
		// profile and as the Arial FontFile2.
		objects = java.util.Arrays.copyOf(objects, 6);
		objects[5] = "<< /N 3 /Length 0 >>\nstream\n\nendstream";
		result = ProfileRunner.run(new PDFA_1_B_Verification(), new PdfDocument(new ByteArrayInputStream(pdf(objects)), null), null);
		assertTrue(records(result, "Output intent missing").isEmpty());
		// Only records naming Arial are ruled out; the header may still hold records about other
		// fonts.
		for (ResultRecord record : records(result, "Font not embedded"))
			assertFalse(record.getDetail().contains("Arial"));
	}

	@Test
	public void conversionFixesWhatVerificationOnlyReports() throws Exception {
		String content = "0 g BT /F1 24 Tf 72 700 Td (Hello plain PDF) Tj ET";
		PDFPreflight preflight = new PDFPreflight(new ByteArrayInputStream(pdf(
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")), null);
		// verifying twice reports the same: a verification changes nothing
		for (int run = 0; run < 2; run++) {
			// Both passes run on the same PDFPreflight instance and must report both headers.
			PreflightResult verified = preflight.verifyDocument(new PDFA_1_B_Verification(), null);
			assertFalse(records(verified, "Output intent missing").isEmpty());
			assertFalse(records(verified, "XMP Metadata").isEmpty());
		}

		// Conversion changes the document held by preflight. The saved bytes are parsed by a new
		// PDFPreflight, so the final verification reads what was written.
		preflight.convertDocument(new PDFA1B(), null);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		preflight.saveDocument(saved);
		PreflightResult result = new PDFPreflight(new ByteArrayInputStream(saved.toByteArray()), null).verifyDocument(new PDFA_1_B_Verification(), null);
		assertTrue(records(result, "Output intent missing").isEmpty());
		assertTrue(records(result, "XMP Metadata").isEmpty());
	}

	/**
	 * Keeps, in result order, the records whose header equals the given one exactly; when none
	 * match, the list is empty.
	 */
	private static List<ResultRecord> records(PreflightResult result, String header) {
		List<ResultRecord> records = new ArrayList<ResultRecord>();
		for (ResultRecord record : result.getResults()) {
			if (header.equals(record.getHeader()))
				records.add(record);
		}
		return records;
	}

	/**
	 * Object i of the array becomes object i+1, generation 0, and each offset is recorded before
	 * that object is appended. The xref starts with the free entry 0, so both its count and /Size
	 * are the object count plus one: three objects give "0 4" and /Size 4.
	 */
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
		// ISO-8859-1 writes each char as one byte, so the character offsets counted above are also
		// byte offsets.
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
