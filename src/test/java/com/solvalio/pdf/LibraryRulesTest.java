/*
 * Builds small PDFs as text with the pdf helper, writes them to temporary folders and reads,
 * renders, saves or queries them through PdfDocument and FontLibrary. Font tests build
 * dictionaries directly and check widths in text space. Rendering tests read pixels at 72 dpi,
 * where one pixel is one point and image rows count down from the page's top. Save tests reopen
 * the written file to see what survived, and the time-zone test restores the JVM default in
 * finally.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.document.PdfDocument;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.source.MappedFileSource;
import com.solvalio.render.font.FontLibrary;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the PDF libraries, each through the classes the documents use: a font's Widths table,
 * a Type 3 glyph drawn on a page, attachments read back from a saved file, and a stream whose
 * Length is wrong.
 */
class LibraryRulesTest {

	/**
	 * A one-page PDF with the page's extra resources, its content and further objects from 5 on.
	 */
	private static byte[] pdf(String resources, String content, String... more) {
		// Objects 1 to 4 are catalog, page tree, page and content, so objects passed in more are
		// numbered from 5, which the callers' references rely on.
		String[] objs = new String[4 + more.length];
		objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		objs[1] = "<< /Type /Pages /Kids [3 0 R] /Count 1 >>";
		objs[2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Resources << " + resources + " >> /Contents 4 0 R >>";
		objs[3] = content;
		System.arraycopy(more, 0, objs, 4, more.length);
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// The subsection covers objects 0 to objs.length, and entry 0 is the free head with
		// generation 65535. Each entry is exactly 20 bytes, as the xref format requires.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// sb.length() is a byte offset because every character is later encoded as one
			// ISO-8859-1 byte. It is taken before the object is appended, so it points at that
			// object's "n 0 obj" line.
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String stream(String data) {
		// Length counts only the data characters, not the end-of-line before endstream. It equals
		// the byte count while the data stays within ISO-8859-1.
		return "<< /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	private static File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void widthsOfTheFontDictionaryCountFromFirstCharInThousandthsOfTheSize() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font"));
		dict.put("Subtype", new PdfName("TrueType"));
		dict.put("BaseFont", new PdfName("NoSuchFace"));
		dict.put("FirstChar", new PdfInteger(65));
		PdfArray widths = new PdfArray();
		widths.add(new PdfInteger(250));
		widths.add(new PdfInteger(0));
		widths.add(new PdfInteger(1500));
		dict.put("Widths", widths);
		FontBase font = FontLibrary.createFont(dict, 12f, null, null);

		// FirstChar 65 maps 'A' to the first width. Widths are thousandths of text space times the
		// 12 point size: 250 gives 3, 0 gives 0 and 1500 gives 18.
		assertEquals(3.0, font.getCharWidth('A'), 1e-9);
		assertEquals(0.0, font.getCharWidth('B'), 1e-9);
		assertEquals(18.0, font.getCharWidth('C'), 1e-9);
	}

	@Test
	void aType3FontMatrixOffsetAddsNothingToTheAdvance() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font"));
		dict.put("Subtype", new PdfName("Type3"));
		PdfArray matrix = new PdfArray();
		for (double v : new double[] { 0.001, 0, 0, 0.001, 0.5, 0 })
			matrix.add(new PdfNumber(v));
		dict.put("FontMatrix", matrix);
		PdfArray bbox = new PdfArray();
		for (int v : new int[] { 0, 0, 1000, 1000 })
			bbox.add(new PdfInteger(v));
		dict.put("FontBBox", bbox);
		dict.put("CharProcs", new PdfDictionary());
		PdfDictionary encoding = new PdfDictionary();
		PdfArray differences = new PdfArray();
		differences.add(new PdfInteger(97));
		differences.add(new PdfName("box"));
		encoding.put("Differences", differences);
		dict.put("Encoding", encoding);
		dict.put("FirstChar", new PdfInteger(97));
		PdfArray widths = new PdfArray();
		widths.add(new PdfInteger(1000));
		dict.put("Widths", widths);
		FontBase font = FontLibrary.createFont(dict, 12f, null, null);

		// A width of 1000 times 0.001 is one unit of text space, which is 12 at size 12. Two
		// glyphs give 24, with nothing added by the matrix's 0.5 x offset.
		assertEquals(12.0, font.getCharWidth('a'), 1e-9);
		assertEquals(24.0, font.getTextWidth(new char[] { 'a', 'a' }, new GraphicsState()), 1e-9);
	}

	@Test
	void aType3GlyphIsDrawnInGlyphSpaceAndAdvancesByItsWidth(@TempDir File dir) throws Exception {
		// The glyph fills the left 500 units of its cell. The font's Widths give it 1000, which
		// wins over the 750 its d0 says.
		String square = stream("750 0 d0 0 0 500 1000 re f");
		// Object 5 is the Type 3 font, whose one glyph box maps code 97, 'a', to object 6, the
		// square's procedure. The content draws "aa" at size 40 from 20, 180.
		byte[] file = pdf("/Font << /T3 5 0 R >>", stream("BT /T3 40 Tf 20 180 Td (aa) Tj ET"),
				"<< /Type /Font /Subtype /Type3 /FontBBox [0 0 1000 1000] /FontMatrix [0.001 0 0 0.001 0 0]"
						+ " /CharProcs << /box 6 0 R >> /Encoding << /Type /Encoding /Differences [97 /box] >>"
						+ " /FirstChar 97 /LastChar 97 /Widths [1000] /Resources << >> >>",
				square);
		PdfDocument doc = new PdfDocument(write(dir, "type3.pdf", file).getPath(), null);
		// At 72 dpi one pixel is one point, so the 300 point page is 300 pixels wide.
		BufferedImage page = doc.getPage(0).renderImage(72);
		assertEquals(300, page.getWidth());

		// Page y 180..220 is image rows 80..120. First glyph: x 20..40 painted, 40..60 not; the
		// second starts 40 further on. The corner is clear of the demo overlay.
		assertTrue(darkShare(page, 21, 39) > 0.95, "first glyph");
		// The checked columns stop one pixel short of each glyph edge, so partly covered edge
		// pixels do not affect the shares.
		assertEquals(0, darkShare(page, 41, 59), "rest of the first cell");
		assertTrue(darkShare(page, 61, 79) > 0.95, "second glyph");
		assertEquals(0, darkShare(page, 81, 120), "after the second cell");
	}

	@Test
	void aBlendedFillKeepsTheBackdropWhereItsShadingPaintsNothing(@TempDir File dir) throws Exception {
		// Multiply over a green square, a triangle filled with a shading that runs from x 0 to 50
		// without Extend: right of x 50 the shading paints nothing, so the green stays.
		String shading = "<< /PatternType 2 /Shading << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 50 0]"
				+ " /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [1 0 0] /N 1 >> >> >>";
		// The triangle through (0,0), (100,0) and (100,100) holds every point with y at most x, so
		// (75, 50) lies inside it, right of where the shading stops.
		byte[] file = pdf("/ExtGState << /GS1 << /BM /Multiply >> >> /Pattern << /P1 " + shading + " >>",
				stream("0 1 0 rg 0 0 100 100 re f /GS1 gs /Pattern cs /P1 scn 0 0 m 100 0 l 100 100 l f"));
		BufferedImage page = new PdfDocument(write(dir, "blend.pdf", file).getPath(), null).getPage(0).renderImage(72);

		// Page point (75, 50), inside the triangle, is image pixel (75, 250).
		assertEquals(0xff00ff00, page.getRGB(75, 250));
	}

	/**
	 * The share of dark pixels in columns x0..x1 of image rows 81..119.
	 */
	private static double darkShare(BufferedImage page, int x0, int x1) {
		int dark = 0, all = 0;
		for (int y = 81; y < 120; y++) {
			for (int x = x0; x <= x1; x++, all++) {
				int c = page.getRGB(x, y);
				// Dark means fully opaque with red, green and blue each below 80. getRGB packs
				// alpha in the top byte, then red, green and blue one byte each.
				if ((c >>> 24) == 255 && ((c >> 16) & 0xff) < 80 && ((c >> 8) & 0xff) < 80 && (c & 0xff) < 80)
					dark++;
			}
		}
		return dark / (double) all;
	}

	@Test
	void anAttachmentIsReadBackFromTheSavedFileWithItsNameAndBytes(@TempDir File dir) throws Exception {
		File in = write(dir, "in.pdf", pdf("", stream("")));
		// The byte cast keeps the low 8 bits, so the 3000 bytes take varied values across the
		// whole byte range.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 + i / 13);
		File attached = write(dir, "data.bin", data);

		PdfDocument doc = new PdfDocument(in.getPath(), null);
		assertTrue(doc.addAttachment(attached));
		File out = new File(dir, "out.pdf");
		doc.saveToFile(out.getPath());

		// Read from a new PdfDocument on out.pdf, so the name, size and bytes come from what was
		// saved.
		Vector files = new PdfDocument(out.getPath(), null).getAttachments();
		assertEquals(1, files.size());
		IEmbeddedFile file = (IEmbeddedFile) files.get(0);
		assertEquals("data.bin", file.getFileName());
		assertEquals(data.length, file.getSize());
		try (InputStream stream = file.getInputStream()) {
			assertArrayEquals(data, stream.readAllBytes());
		}
	}

	@Test
	void aMappedDocumentSavedAfterItsMappingIsReleasedKeepsItsInfoDictionary(@TempDir File dir) throws Exception {
		String file = new String(pdf("", stream(""), "<< /Producer (Rules Producer) >>"), StandardCharsets.ISO_8859_1);
		// The trailer gains /Info 5 0 R, pointing at the Producer dictionary that the pdf helper
		// numbered 5.
		File in = write(dir, "info.pdf", file.replace("/Root 1 0 R >>", "/Root 1 0 R /Info 5 0 R >>").getBytes(StandardCharsets.ISO_8859_1));
		MappedFileSource source = new MappedFileSource(in);
		PdfDocument doc = new PdfDocument(source, null);
		// The editor's save releases the mapping of a mapped source before it writes the file.
		source.releaseMapping();
		File out = new File(dir, "out.pdf");
		doc.saveToFile(out.getPath());

		assertEquals("Rules Producer", new PdfDocument(out.getPath(), null).getDocumentInfo().getProducer());
	}

	@Test
	void anXmpDateSetInAZoneWithoutOffsetEndsWithZ() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// UTC as the default zone has offset zero, which the written ModifyDate must show as Z.
		// Finally restores the earlier default even when the assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			PdfDocument doc = new PdfDocument();
			doc.getDocumentInfo().setXMPMetadata("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
					+ "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\"><xmp:ModifyDate>2000-01-01T00:00:00Z</xmp:ModifyDate>"
					+ "</rdf:Description></rdf:RDF></x:xmpmeta>", "UTF-8");
			// new Date(0) is the epoch, whose seconds are zero, hence the expected ":00Z" ending.
			doc.getDocumentInfo().setModifiedDate(new Date(0));

			String xmp = doc.getDocumentInfo().getXMPMetadata("UTF-8");
			assertTrue(xmp.contains(":00Z</xmp:ModifyDate>"), xmp);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void aStreamWithAWrongLengthIsReadUpToItsEndstream(@TempDir File dir) throws Exception {
		String text = "BT /F1 12 Tf 72 200 Td (first line) Tj 0 -20 Td (second line) Tj ET";
		// Length says 10 bytes; the data runs on to endstream.
		String content = "<< /Length 10 >>\nstream\n" + text + "\nendstream";
		byte[] file = pdf("/Font << /F1 5 0 R >>", content, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		PdfDocument doc = new PdfDocument(write(dir, "length.pdf", file).getPath(), null);

		// The demo copy puts DEMO in place of every so many words; "second line" is kept.
		String extracted = doc.extractText(0);
		// "second line" lies well beyond the tenth byte of the content, so it is only found if the
		// data past Length is read.
		assertTrue(extracted.contains("second line"), extracted);
	}
}
