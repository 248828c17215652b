package com.solvalio.pdf.xref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.util.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Small PDF files built here, read through the cross-reference table and the object parser.
 */
class CrossRefTableTest {

	/**
	 * Bytes of a PDF file: objects are added with their offsets noted, then cross-reference
	 * sections that list them.
	 */
	static class PdfFile {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Map<Integer, Integer> offsets = new TreeMap<Integer, Integer>();
		private final int start;

		PdfFile(String junk) {
			text(junk);
			start = out.size();
			text("%PDF-1.5\n%\u00e2\u00e3\u00cf\u00d3\n");
		}

		PdfFile text(String s) {
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			out.write(b, 0, b.length);
			return this;
		}

		int offset() {
			return out.size() - start;
		}

		PdfFile object(int num, String body) {
			offsets.put(num, offset());
			return text(num + " 0 obj\n" + body + "\nendobj\n");
		}

		PdfFile stream(int num, String dict, byte[] data) {
			offsets.put(num, offset());
			text(num + " 0 obj\n<<" + dict + " /Length " + data.length + ">>\nstream\n");
			out.write(data, 0, data.length);
			return text("\r\nendstream\nendobj\n");
		}

		/**
		 * A table with one subsection per listed object, the trailer and startxref; returns where
		 * the table starts.
		 */
		int xref(String trailer, int... nums) {
			int at = offset();
			text("xref\n0 1\n0000000000 65535 f \n");
			for (int num : nums) {
				text(num + " 1\n" + String.format("%010d 00000 n \n", offsets.get(num)));
			}
			text("trailer\n<<" + trailer + ">>\nstartxref\n" + at + "\n%%EOF\n");
			return at;
		}

		CrossRefTable read() throws Exception {
			return read(null);
		}

		CrossRefTable read(IPassword password) throws Exception {
			final byte[] data = out.toByteArray();
			final RandomAccessSource bytes = new RandomAccessSource() {
				@Override
				public int readByte(int offset) {
					return offset >= 0 && offset < data.length ? data[offset] & 0xff : -1;
				}

				@Override
				public long length() {
					return data.length;
				}
			};
			DocumentSource source = new DocumentSource() {
				@Override
				public RandomAccessSource getByteSource() {
					return bytes;
				}
			};
			return new CrossRefTable(source, password);
		}
	}

	private static final String CONTENT = "BT /F1 12 Tf (Hi) Tj ET";

	private static PdfFile onePage(String junk) {
		return new PdfFile(junk)
				.object(1, "<< /Type /Catalog /Pages 2 0 R >>")
				.object(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>")
				.object(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>")
				.stream(4, "", CONTENT.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static PdfDictionary page(CrossRefTable table) throws Exception {
		PdfDictionary root = (PdfDictionary) table.getTrailer().get("Root");
		PdfDictionary pages = (PdfDictionary) root.get("Pages");
		return (PdfDictionary) ((PdfArray) pages.get("Kids")).get(0);
	}

	private static String text(PdfObject stream) throws Exception {
		return new String(((PdfStream) stream).getDecodedBytes(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void tableAndTrailerLeadFromTheRootToThePageContents() throws Exception {
		PdfFile file = onePage("");
		file.xref("/Size 5 /Root 1 0 R /ID [<0102> <0304>]", 1, 2, 3, 4);
		CrossRefTable table = file.read();

		assertEquals(1, table.getMajorVersion());
		assertEquals(5, table.getMinorVersion());
		assertFalse(table.isIndexedManually());
		assertTrue(table.getObject(new PdfReference(table, 4, 0)) instanceof PdfStream);
		assertNull(table.getObject(new PdfReference(table, 9, 0)));

		PdfDictionary page = page(table);
		assertTrue(((PdfName) page.get("Type")).nameEquals("Page"));
		assertEquals(792, ((PdfArray) page.get("MediaBox")).get(3).intValue());
		assertEquals(CONTENT, text(page.get("Contents")));
		assertSame(page, table.getObject(new PdfReference(table, 3, 0)));
		assertEquals(3, page.getReference().getObjectNumber());
		assertEquals("\u0001\u0002", table.getFileId().getText());
	}

	@Test
	void anUpdateAppendedWithPrevReplacesObjectsAndKeepsTheOlderOnes() throws Exception {
		PdfFile file = onePage("");
		int first = file.xref("/Size 5 /Root 1 0 R /Info 6 0 R", 1, 2, 3, 4);
		file.object(3, "<< /Type /Page /Parent 2 0 R /Rotate 90 /Contents 4 0 R >>");
		file.object(5, "(added)");
		file.xref("/Size 6 /Root 1 0 R /Prev " + first, 3, 5);
		CrossRefTable table = file.read();

		PdfDictionary page = page(table);
		assertEquals(90, page.get("Rotate").intValue());
		assertNull(page.get("MediaBox"));
		assertEquals(CONTENT, text(page.get("Contents")));
		assertEquals("added", table.getObject(new PdfReference(table, 5, 0)).asString());
		assertEquals(6, table.getTrailer().get("Size").intValue());
		assertTrue(table.getTrailer().getRaw("Info") instanceof PdfReference);
	}

	@Test
	void offsetsCountFromTheHeaderWhenTheFileStartsWithOtherBytes() throws Exception {
		PdfFile file = onePage("junk before the header\n");
		file.xref("/Size 5 /Root 1 0 R", 1, 2, 3, 4);
		CrossRefTable table = file.read();

		assertEquals(CONTENT, text(page(table).get("Contents")));
		assertFalse(table.isIndexedManually());
	}

	@Test
	void aBrokenStartxrefIsRebuiltByScanningForObjects() throws Exception {
		PdfFile file = onePage("");
		file.text("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n99999\n%%EOF\n");
		CrossRefTable table = file.read();

		assertTrue(table.isIndexedManually());
		assertEquals(CONTENT, text(page(table).get("Contents")));
		assertEquals(5, table.addObject(new PdfString("new")).getObjectNumber());
	}

	@Test
	void anObjectAfterAStartxrefWithoutANumberIsFoundWhenRebuilding() throws Exception {
		PdfFile file = onePage("");
		file.text("trailer\n<< /Size 5 /Root 1 0 R >>\nendobj\nstartxref\nx\n");
		file.stream(4, "", "BT /F1 12 Tf (Bye) Tj ET".getBytes(StandardCharsets.ISO_8859_1));
		CrossRefTable table = file.read();

		assertEquals("BT /F1 12 Tf (Bye) Tj ET", text(page(table).get("Contents")));
	}

	@Test
	void addingADictionaryCopiesTheObjectsItReferencesInAnotherTable() throws Exception {
		PdfFile file = onePage("");
		file.xref("/Size 5 /Root 1 0 R", 1, 2, 3, 4);
		CrossRefTable other = file.read();
		CrossRefTable table = file.read();

		PdfDictionary dict = new PdfDictionary();
		dict.put("Page", new PdfReference(other, 3, 0));
		table.addObjectWithRefs(dict);

		PdfReference ref = (PdfReference) dict.getRaw("Page");
		assertSame(table, ref.getXRef());
		PdfDictionary page = (PdfDictionary) ref.resolve();
		assertSame(table, ((PdfReference) page.getRaw("Contents")).getXRef());
		assertEquals(CONTENT, text(page.get("Contents")));
	}

	@Test
	void anXrefStreamListsObjectsHeldInAnObjectStream() throws Exception {
		PdfFile file = new PdfFile("").object(1, "<< /Type /Catalog /Pages 2 0 R >>");
		String pages = "<< /Type /Pages /Kids [3 0 R] /Count 1 >>";
		String pair = "2 0 3 " + (pages.length() + 1) + " ";
		String objects = pages + " << /Type /Page /Parent 2 0 R /Contents 4 0 R >>";
		file.stream(5, " /Type /ObjStm /N 2 /First " + pair.length(), (pair + objects).getBytes(StandardCharsets.ISO_8859_1));
		file.stream(4, "", CONTENT.getBytes(StandardCharsets.ISO_8859_1));
		int at = file.offset();
		int[][] rows = { { 0, 0, 255 }, { 1, file.offsets.get(1), 0 }, { 2, 5, 0 }, { 2, 5, 1 },
				{ 1, file.offsets.get(4), 0 }, { 1, file.offsets.get(5), 0 }, { 1, at, 0 } };
		byte[] data = new byte[rows.length * 4];
		for (int i = 0; i < rows.length; i++) {
			data[i * 4] = (byte) rows[i][0];
			data[i * 4 + 1] = (byte) (rows[i][1] >> 8);
			data[i * 4 + 2] = (byte) rows[i][1];
			data[i * 4 + 3] = (byte) rows[i][2];
		}
		file.stream(6, " /Type /XRef /Size 7 /W [1 2 1] /Root 1 0 R", data);
		file.text("startxref\n" + at + "\n%%EOF\n");
		CrossRefTable table = file.read();

		assertFalse(table.isIndexedManually());
		PdfDictionary page = page(table);
		assertTrue(((PdfName) page.get("Type")).nameEquals("Page"));
		assertEquals(CONTENT, text(page.get("Contents")));
		assertEquals(1, ((PdfDictionary) table.getObject(new PdfReference(table, 2, 0))).get("Count").intValue());
	}

	@Test
	void anObjectAnUpdatedXrefStreamMarksFreeStaysDeleted() throws Exception {
		PdfFile file = onePage("").object(5, "(old)");
		int first = file.xref("/Size 6 /Root 1 0 R", 1, 2, 3, 4, 5);
		int at = file.offset();
		byte[] data = { 0, 0, 0, 1, 1, (byte) (at >> 8), (byte) at, 0 };
		file.stream(6, " /Type /XRef /Size 7 /Index [5 2] /W [1 2 1] /Root 1 0 R /Prev " + first, data);
		file.text("startxref\n" + at + "\n%%EOF\n");
		CrossRefTable table = file.read();

		assertFalse(table.isIndexedManually());
		assertNull(table.getObject(new PdfReference(table, 5, 0)));
		assertEquals(CONTENT, text(page(table).get("Contents")));
	}

	private static String hex(byte[] data) {
		StringBuilder buf = new StringBuilder("<");
		for (byte b : data) {
			buf.append(String.format("%02X", b & 0xff));
		}
		return buf.append('>').toString();
	}

	@Test
	void stringsAndStreamsOfAnEncryptedFileAreDecryptedWithTheirObjectKeys() throws Exception {
		byte[] id = "0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);
		for (int code : new int[] { 0, 1 }) {
			StandardEncryption enc = new StandardEncryption("owner", "user", null, id, code);
			ByteArrayOutputStream dict = new ByteArrayOutputStream();
			enc.getEncryptDictionary().writeTo(new PdfWriter(dict), null, 0, 0);
			byte[] title = enc.getStringCipher().encrypt(3, 0, "Hello (1)".getBytes(StandardCharsets.ISO_8859_1));
			byte[] content = enc.getStreamCipher().encrypt(4, 0, CONTENT.getBytes(StandardCharsets.ISO_8859_1));

			PdfFile file = new PdfFile("")
					.object(1, "<< /Type /Catalog /Pages 2 0 R >>")
					.object(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>")
					.object(3, "<< /Type /Page /Parent 2 0 R /T " + hex(title) + " /Contents 4 0 R >>")
					.stream(4, "", content)
					.object(5, dict.toString(StandardCharsets.ISO_8859_1.name()));
			file.xref("/Size 6 /Root 1 0 R /Encrypt 5 0 R /ID [" + hex(id) + " " + hex(id) + "]", 1, 2, 3, 4, 5);
			assertThrows(PDFPermissionException.class, () -> file.read());
			CrossRefTable table = file.read(() -> new String[] { "user" });

			PdfDictionary page = page(table);
			assertEquals("Hello (1)", page.get("T").asString());
			assertEquals(CONTENT, text(page.get("Contents")));
		}
	}
}
