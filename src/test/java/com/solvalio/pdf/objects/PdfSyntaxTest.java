/*
 * Writes PDF objects to text through PdfWriter and parses text back through ObjectReader. It
 * checks string, hex string, name and number syntax, nested dictionary round trips, the key order
 * and case rules of dictionaries, typed getters, references resolved through a table, value
 * comparison with cycles and shared objects, copying between tables, and merging. MemoryTable is
 * the object table used here and in IndirectObjectStoreTest. pageTree builds a root and a page
 * that point at each other, which several tests rely on.
 */
package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ObjectReader;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.util.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Writing objects in PDF syntax, reading them back, and the dictionary rules the documents rest on.
 */
class PdfSyntaxTest {

	/**
	 * An object table held in memory, as a document's cross-reference table holds its objects.
	 */
	static class MemoryTable implements ObjectTable {
		/**
		 * Objects are kept by object number alone; the generation plays no part in storing or
		 * lookup.
		 */
		private final Map<Integer, PdfObject> objects = new HashMap<Integer, PdfObject>();

		@Override
		public PdfObject getObject(PdfReference ref) {
			// An unknown number gives null, which is why a reference to 99 resolves to null below.
			return objects.get(ref.getObjectNumber());
		}

		@Override
		public PdfReference addObject(PdfObject obj) throws PDFException {
			// Numbers follow the count of held objects plus one, with generation 0. The first add
			// gives 1 0 R and the second gives 2 0 R.
			PdfReference ref = new PdfReference(this, objects.size() + 1, 0);
			putObject(ref, obj);
			// Referencable objects are told their table and their own reference, which
			// getReference() later returns, as the page test shows.
			if (obj instanceof Referencable) {
				((Referencable) obj).setXRef(this);
				((Referencable) obj).linkTo(ref);
			}
			return ref;
		}

		@Override
		public void putObject(PdfReference ref, PdfObject obj) {
			objects.put(ref.getObjectNumber(), obj);
		}
	}

	/**
	 * Writes the object into memory and returns the bytes as ISO-8859-1 text, one char per byte.
	 */
	static String write(PdfObject obj) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		obj.writeTo(new PdfWriter(out), null, 0, 0);
		return out.toString(StandardCharsets.ISO_8859_1.name());
	}

	/**
	 * Parses a single object from the string's ISO-8859-1 bytes.
	 */
	static PdfObject read(String pdf) throws PDFException {
		return ObjectReader.readObject(new PeekableInputStream(new ByteArrayInputStream(pdf.getBytes(StandardCharsets.ISO_8859_1))), null);
	}

	@Test
	void literalStringsEscapeParenthesesBackslashAndLineEnds() throws Exception {
		// In a literal string, parentheses and backslash are escaped with a backslash, and line
		// feed and carriage return are written as \n and \r.
		assertEquals("(a\\(b\\)c\\\\d\\ne\\rf)", write(new PdfString("a(b)c\\d\ne\rf")));
		assertEquals("a(b)c\\d\ne\rf", ((PdfString) read("(a\\(b\\)c\\\\d\\ne\\rf)")).getText());
		// Balanced parentheses inside a literal need no escape and are read as part of the text.
		assertEquals("x(y)z", ((PdfString) read("(x(y)z)")).getText());
	}

	@Test
	void hexStringsWriteTwoDigitsForEachByte() throws Exception {
		PdfString hex = new PdfString(new byte[] { 0x0a, 0x41, (byte) 0xff }, PdfString.HEX_STRING);
		assertEquals("<0a41ff>", write(hex));
		// Whitespace between hex digits is ignored, and digits of either case are accepted.
		assertArrayEquals(new byte[] { 0x0a, 0x41, (byte) 0xff }, ((PdfString) read("<0A 41 fF>")).getBytes());
		// An odd last digit is padded with 0, so "414" reads as 0x41 then 0x40.
		assertArrayEquals(new byte[] { 0x41, 0x40 }, ((PdfString) read("<414>")).getBytes());
	}

	@Test
	void namesEscapeWhitespaceDelimitersAndHash() throws Exception {
		// Space becomes #20 and the hash itself #23, so the name reads back unchanged.
		assertEquals("/A#20B#23", write(new PdfName("A B#")));
		assertEquals("/a#2Fb#28c#29#5B#5D", write(new PdfName("a/b(c)[]")));
		assertEquals("A B#", ((PdfName) read("/A#20B#23")).getName());
	}

	@Test
	void numbersAreWrittenWithoutExponent() throws Exception {
		assertEquals("3", write(new PdfNumber(3)));
		// Double.toString would give 1.0E10; PDF numbers have no exponent form, so the digits are
		// written out in full.
		assertEquals("10000000000", write(new PdfNumber(1e10)));
		assertEquals("0.5", write(new PdfNumber(0.5)));
		assertEquals("-1.25", write(new PdfNumber(-1.25)));
		// One third is cut to eight decimals.
		assertEquals("0.33333333", write(new PdfNumber(1.0 / 3)));
		assertEquals("-7", write(new PdfInteger(-7)));
	}

	@Test
	void nestedDictionaryReadsBackAsWritten() throws Exception {
		PdfDictionary normal = new PdfDictionary();
		normal.put("On", new PdfBoolean(true));
		normal.put("Off", new PdfNull());
		PdfDictionary ap = new PdfDictionary();
		ap.put("N", normal);
		PdfArray rect = new PdfArray();
		rect.add(new PdfInteger(0));
		rect.add(new PdfNumber(10.5));
		rect.add(new PdfInteger(-20));
		PdfDictionary annot = new PdfDictionary();
		annot.put("Type", new PdfName("Annot"));
		annot.put("Rect", rect);
		annot.put("Contents", new PdfString("a(b)\n"));
		annot.put("NM", new PdfName("A B"));
		annot.put("ID", new PdfString(new byte[] { 0, (byte) 0xff }, PdfString.HEX_STRING));
		annot.put("AP", ap);

		String written = write(annot);
		// Keys keep their insertion order, each followed by a space and its value. The closers of
		// nested dictionaries run together at the end.
		assertEquals("<</Type /Annot /Rect [0 10.5 -20] /Contents (a\\(b\\)\\n) /NM /A#20B /ID <00ff> /AP <</N <</On true /Off null>>>>>>", written);

		PdfObject back = read(written);
		// sameValue compares by content, since the read-back object is a new tree.
		assertTrue(back.sameValue(annot));
		// Writing the parsed object gives the same text again, so writing and reading are inverse
		// here.
		assertEquals(written, write(back));
		PdfDictionary backNormal = (PdfDictionary) ((PdfDictionary) ((PdfDictionary) back).get("AP")).get("N");
		assertTrue(((PdfBoolean) backNormal.get("On")).booleanValue());
		assertEquals(10.5, ((PdfArray) ((PdfDictionary) back).get("Rect")).get(1).doubleValue());
	}

	@Test
	void dictionaryKeepsKeysAsSpelledInOrderAndFallsBackToAnyCaseOnLookup() throws Exception {
		PdfDictionary dict = new PdfDictionary();
		dict.put("CA", new PdfNumber(0.5));
		dict.put("Alpha", new PdfInteger(2));
		dict.put("ca", new PdfInteger(1));
		// Putting CA again replaces its value but keeps its first position. "ca" stays a separate
		// key because exact spelling is matched first.
		dict.put("CA", new PdfInteger(4));

		assertEquals(java.util.Arrays.asList("CA", "Alpha", "ca"), Collections.list(dict.keys()));
		assertEquals(4, dict.get("CA").intValue());
		assertEquals(1, dict.get("ca").intValue());
		// No key is spelled "alpha", so lookup falls back to a match in any case and finds Alpha.
		assertEquals(2, dict.get("alpha").intValue());
		assertEquals("<</CA 4 /Alpha 2 /ca 1>>", write(dict));
		// Removal falls back to any case in the same way, leaving two keys.
		dict.remove("ALPHA");
		assertNull(dict.get("Alpha"));
		assertEquals(2, dict.size());
	}

	@Test
	void typedGetterFollowsReferencesAndThrowsOnAnotherType() throws Exception {
		MemoryTable table = new MemoryTable();
		PdfArray box = new PdfArray();
		box.add(new PdfInteger(612));
		PdfDictionary dict = new PdfDictionary();
		// The array is stored as a reference, and getAs resolves it to return the array itself.
		dict.put("MediaBox", table.addObject(box));
		dict.put("Nothing", new PdfNull());

		assertSame(box, dict.getAs("MediaBox", PdfArray.class));
		// A PdfNull value and an absent key both give null.
		assertNull(dict.getAs("Nothing", PdfArray.class));
		assertNull(dict.getAs("Absent", PdfArray.class));
		// A value of another type throws ObjectTypeException instead of returning null; the same
		// holds for array elements.
		assertThrows(ObjectTypeException.class, () -> dict.getAs("MediaBox", PdfDictionary.class));
		assertThrows(ObjectTypeException.class, () -> box.getAs(0, PdfName.class));
	}

	@Test
	void referenceResolvesThroughTheTableThatHoldsItsObject() throws Exception {
		MemoryTable table = new MemoryTable();
		PdfDictionary page = new PdfDictionary();
		page.put("Type", new PdfName("Page"));
		PdfReference pageRef = table.addObject(page);
		// The reference is itself stored as an object, so /P is two hops from the page.
		PdfReference refToRef = table.addObject(pageRef);
		PdfDictionary annot = new PdfDictionary();
		annot.put("P", refToRef);

		// get follows both hops to the page, while getRaw returns the stored reference unchanged.
		assertSame(page, annot.get("P"));
		assertSame(refToRef, annot.getRaw("P"));
		assertSame(pageRef, page.getReference());
		// A reference is written as its number and generation; refToRef was the second object
		// added, so it is 2.
		assertEquals("<</P 2 0 R>>", write(annot));
		assertTrue(pageRef.sameValue(page));
		assertNull(new PdfReference(table, 99, 0).resolve());
	}

	@Test
	void valueComparisonEndsOnParentCycles() throws Exception {
		// Each tree runs root, Kids, page, Parent, then root again; comparing two trees must end
		// on this cycle rather than recurse forever.
		PdfDictionary first = pageTree(new MemoryTable(), 1);
		PdfDictionary same = pageTree(new MemoryTable(), 1);
		PdfDictionary other = pageTree(new MemoryTable(), 2);

		assertTrue(first.sameValue(same));
		// These trees differ only in the page's Rotate value.
		assertFalse(first.sameValue(other));
	}

	@Test
	void valueComparisonChecksASharedObjectAtEachUse() throws Exception {
		PdfDictionary shared = new PdfDictionary();
		shared.put("Rotate", new PdfInteger(1));
		PdfDictionary first = new PdfDictionary();
		// The same dictionary sits under both P and Q. In the second dictionary, P holds an equal
		// copy and Q holds a different one, so a comparison that skipped an object it had already
		// matched would wrongly pass.
		first.put("P", shared);
		first.put("Q", shared);
		PdfDictionary same = new PdfDictionary();
		same.put("Rotate", new PdfInteger(1));
		PdfDictionary other = new PdfDictionary();
		other.put("Rotate", new PdfInteger(2));
		PdfDictionary second = new PdfDictionary();
		second.put("P", same);
		second.put("Q", other);

		assertFalse(first.isEqualTo(second));
	}

	@Test
	void valueComparisonChecksASharedArrayAtEachUse() throws Exception {
		PdfArray shared = new PdfArray();
		shared.add(new PdfInteger(1));
		PdfDictionary first = new PdfDictionary();
		first.put("P", shared);
		first.put("Q", shared);
		PdfArray same = new PdfArray();
		same.add(new PdfInteger(1));
		PdfArray other = new PdfArray();
		other.add(new PdfInteger(2));
		PdfDictionary second = new PdfDictionary();
		second.put("P", same);
		second.put("Q", other);

		// The same rule holds for a shared array: Q must be compared even though the same array
		// was already matched under P.
		assertFalse(first.isEqualTo(second));
	}

	/**
	 * A page tree root and its one page, each pointing at the other.
	 */
	private static PdfDictionary pageTree(MemoryTable table, int rotate) throws PDFException {
		PdfDictionary root = new PdfDictionary();
		// In a new table the root is added first and gets number 1, before its page exists.
		PdfReference rootRef = table.addObject(root);
		PdfDictionary page = new PdfDictionary();
		page.put("Parent", rootRef);
		page.put("Rotate", new PdfInteger(rotate));
		PdfArray kids = new PdfArray();
		// The page is added with its Parent already set, so it gets number 2 and the cycle is in
		// place.
		kids.add(table.addObject(page));
		root.put("Kids", kids);
		return root;
	}

	@Test
	void copyingIntoAnotherTableCopiesEachReferencedObjectOnce() throws Exception {
		MemoryTable source = new MemoryTable();
		PdfDictionary root = pageTree(source, 90);
		PdfReference rootRef = root.getReference();
		MemoryTable target = new MemoryTable();
		// The target already holds one object, so the copies get numbers other than their source
		// numbers.
		target.addObject(new PdfDictionary());
		// copies maps each source object to its reference in the target and serves as both output
		// and cache.
		Map<PdfObject, PdfReference> copies = new HashMap<PdfObject, PdfReference>();

		// Copying follows Kids to the page and its Parent back to the root. The root is already in
		// copies by then, so the cycle ends with the copied page's Parent pointing at copyRef.
		PdfReference copyRef = target.copyObject(rootRef, root, copies);

		PdfDictionary copy = (PdfDictionary) copyRef.resolve();
		assertTrue(copy != root && copy.sameValue(root));
		PdfReference pageCopyRef = ((PdfArray) copy.get("Kids")).getReference(0);
		assertSame(target, pageCopyRef.getXRef());
		assertEquals(copyRef, ((PdfDictionary) pageCopyRef.resolve()).getRaw("Parent"));
		// Only the root and the page were copied.
		assertEquals(2, copies.size());
		// Copying the root again returns the cached reference without a new copy.
		assertSame(copyRef, target.copyObject(rootRef, root, copies));
	}

	@Test
	void mergeAddsMissingEntriesAndMergesSubdictionaries() throws Exception {
		MemoryTable table = new MemoryTable();
		// Object 7 is never added to the table.
		PdfReference oldFont = new PdfReference(table, 7, 0);
		// newFont is the table's first object, so it is 1 0 R.
		PdfReference newFont = table.addObject(new PdfDictionary());
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("F2", oldFont);
		PdfDictionary source = new PdfDictionary();
		source.put("Font", fonts);
		source.put("ProcSet", new PdfName("PDF"));
		PdfDictionary keptFonts = new PdfDictionary();
		keptFonts.put("F1", new PdfInteger(1));
		PdfDictionary dest = new PdfDictionary();
		dest.put("Font", keptFonts);
		dest.put("ProcSet", new PdfName("Text"));

		// While entries are taken from source, the map swaps each reference to oldFont for
		// newFont.
		dest.mergeFrom(source, Collections.singletonMap(oldFont, newFont));

		// F2 is added to the existing Font dictionary as 1 0 R, beside F1. ProcSet was already
		// present, so it keeps /Text: existing entries win, and subdictionaries under the same key
		// are merged.
		assertEquals("<</Font <</F1 1 /F2 1 0 R>> /ProcSet /Text>>", write(dest));
		// The source's own dictionary still holds the old reference, so the merge put a changed
		// entry into dest rather than rewriting source.
		assertSame(oldFont, fonts.getRaw("F2"));
	}

	@Test
	void mergeAddsAnEntryWhoseKeyDiffersOnlyInCase() throws Exception {
		PdfDictionary source = new PdfDictionary();
		source.put("ca", new PdfInteger(2));
		PdfDictionary dest = new PdfDictionary();
		dest.put("CA", new PdfInteger(1));

		// Lookup falls back to any case, but merge goes by exact spelling, so "ca" is added beside
		// "CA".
		dest.mergeFrom(source, Collections.<PdfObject, PdfReference>emptyMap());

		assertEquals("<</CA 1 /ca 2>>", write(dest));
	}
}
