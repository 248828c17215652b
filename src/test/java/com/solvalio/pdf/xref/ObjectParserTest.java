/*
 * Round-trips PDF objects through PdfWriter and ObjectParser.readIndirectObject. Each test writes
 * an object, wraps it in "N 0 obj … endobj", parses it back against a CrossRefTable and compares
 * the rewritten text or the parsed values. Further cases cover numbers that look like the start of
 * a reference, escaped parentheses inside nested string pairs, and stream data cut to its Length.
 */
package com.solvalio.pdf.xref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A nested dictionary written in PDF syntax and read back through the document parser.
 */
class ObjectParserTest {
	/**
	 * An anonymous subclass with no overrides. It only serves as the table that parsed references
	 * are tied to, so getXRef and reference equality can be checked against it.
	 */
	private final CrossRefTable table = new CrossRefTable() {
	};

	private static String write(PdfObject obj) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		obj.writeTo(new PdfWriter(out), null, 0, 0);
		// ISO-8859-1 maps each byte to one char, so two written outputs compare byte for byte.
		return out.toString(StandardCharsets.ISO_8859_1.name());
	}

	private PdfObject parse(String pdf) throws Exception {
		return ObjectParser.readIndirectObject(new PeekableInputStream(new ByteArrayInputStream(pdf.getBytes(StandardCharsets.ISO_8859_1))), table);
	}

	@Test
	void nestedDictionaryReadsBackAsWritten() throws Exception {
		PdfDictionary font = new PdfDictionary();
		font.put("F1", new PdfReference(table, 12, 0));
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", font);
		PdfArray box = new PdfArray();
		box.add(new PdfInteger(0));
		box.add(new PdfNumber(-0.25));
		box.add(new PdfInteger(612));
		PdfDictionary page = new PdfDictionary();
		page.put("Type", new PdfName("Page"));
		page.put("Parent", new PdfReference(table, 3, 0));
		page.put("MediaBox", box);
		page.put("Resources", resources);
		// The text holds parentheses, a backslash and a newline, all of which the writer must
		// escape so that parsing gives back the same text.
		page.put("T", new PdfString("a(b)\\\n"));
		// A space and a '#' inside a name must be written as # hex escapes and decoded back, which
		// the check on Tag confirms.
		page.put("Tag", new PdfName("A B#"));
		page.put("Hidden", new PdfBoolean(false));

		String written = write(page);
		PdfObject back = parse("7 0 obj\n" + written + "\nendobj");

		// Comparing the rewritten output with the first output checks every entry at once,
		// including -0.25, the Parent reference and the nested Font dictionary.
		assertEquals(written, write(back));
		assertSame(table, ((PdfDictionary) back).getReference("Parent").getXRef());
		assertEquals("A B#", ((PdfName) ((PdfDictionary) back).get("Tag")).getName());
		assertTrue(((PdfDictionary) back).get("Hidden") instanceof PdfBoolean);
		assertEquals(new PdfReference(table, 12, 0), ((PdfDictionary) ((PdfDictionary) ((PdfDictionary) back).get("Resources")).get("Font")).getRaw("F1"));
	}

	@Test
	void numbersBeforeAnotherTokenAreNotTakenForAReference() throws Exception {
		// Only "3 0 R" is followed by R. The pairs 1 2, 4 /N and 5 6 must stay plain numbers, so
		// writing back reproduces the same seven items.
		PdfArray array = (PdfArray) parse("1 0 obj [1 2 3 0 R 4 /N 5 6] endobj");
		assertEquals("[1 2 3 0 R 4 /N 5 6]", write(array));
	}

	@Test
	void escapedCloseParenthesisInsideANestedPairDoesNotEndTheString() throws Exception {
		// The unescaped "(" opens a nested pair and "\)" is a literal ")" that does not close it.
		// The next ")" closes the nested pair and is kept as text, and the last one ends the
		// string, giving a(b)c)d.
		PdfArray array = (PdfArray) parse("1 0 obj [(a(b\\)c)d) 5] endobj");
		assertEquals(2, array.size());
		assertEquals("a(b)c)d", new String(((PdfString) array.get(0)).getBytes(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void streamDataEndingInACarriageReturnKeepsTheGivenLength() throws Exception {
		final byte[] data = "1 0 obj <</Length 3>> stream\r\nab\r\nendstream endobj".getBytes(StandardCharsets.ISO_8859_1);
		// Unlike the shared table, this one serves the same bytes through getReader. readByte
		// returns -1 past the end.
		CrossRefTable file = new CrossRefTable() {
			@Override
			public RandomAccessSource getReader() {
				return new RandomAccessSource() {
					@Override
					public int readByte(int offset) {
						return offset >= 0 && offset < data.length ? data[offset] & 0xff : -1;
					}

					@Override
					public long length() {
						return data.length;
					}
				};
			}
		};
		PdfStream stream = (PdfStream) ObjectParser.readIndirectObject(new PeekableInputStream(new ByteArrayInputStream(data)), file);
		// Length 3 counts "ab\r" after the CR LF that follows "stream". The CR is kept as data,
		// and the LF before endstream is not included.
		assertEquals("ab\r", new String(stream.getRawBytes(), StandardCharsets.ISO_8859_1));
	}
}
