/*
 * Checks the store that wraps table objects in typed wrappers, chosen by each dictionary's /Type
 * entry or by the kind of object. Objects go into the in-memory table from PdfSyntaxTest and are
 * reached through references. The tests cover one wrapper per object number, typed getters that
 * throw ObjectStoreException on a mismatch, collecting the objects a reference reaches while
 * skipping pages, and remapping references to new numbers. The last test does the same through
 * CrossRefTable over a small PDF built in memory.
 */
package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.model.ObjectStoreException;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.xref.CrossRefTable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The store that wraps the objects a document's references point to.
 */
class IndirectObjectStoreTest {
	/**
	 * JUnit creates a new test instance for each test method, so every test starts with an empty
	 * table and store.
	 */
	private final PdfSyntaxTest.MemoryTable table = new PdfSyntaxTest.MemoryTable();
	private final IndirectObjectStore store = new IndirectObjectStore(null);

	/**
	 * Creates a dictionary whose only entry is /Type; the store picks its wrapper from this entry.
	 */
	private PdfDictionary typed(String type) {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName(type));
		return dict;
	}

	@Test
	void referenceLoadsTheObjectItsTableHoldsWrappedOncePerNumber() throws Exception {
		PdfReference annot = table.addObject(typed("Annot"));
		PdfReference page = table.addObject(typed("Page"));
		PdfReference array = table.addObject(new PdfArray());
		PdfReference number = table.addObject(new PdfInteger(5));

		// An annotation dictionary gets the generic dictionary wrapper, which carries the object
		// number it was loaded from.
		IndirectObject loaded = store.loadObject(annot);
		assertTrue(loaded instanceof IndirectGenericDictionary);
		assertEquals(annot.getObjectNumber(), loaded.getNumber());
		// A second reference with the same number returns the very same wrapper, so wrappers are
		// kept per object number and not per reference instance.
		assertSame(loaded, store.loadObject(new PdfReference(table, annot.getObjectNumber(), 0)));
		// A /Page dictionary, an array and a plain integer each get their own wrapper kind.
		assertTrue(store.loadObject(page) instanceof IndirectPageObject);
		assertTrue(store.loadObject(array) instanceof IndirectArray);
		assertTrue(store.loadObject(number) instanceof IndirectAtomicObject);
	}

	@Test
	void typedGettersRejectAnotherTypeOrAnotherWrapper() throws Exception {
		PdfReference dict = table.addObject(typed("Annot"));
		PdfReference array = table.addObject(new PdfArray());

		assertThrows(ObjectStoreException.class, () -> store.getArray(dict));
		assertThrows(ObjectStoreException.class, () -> store.getAtomicObject(array));
		// The matching getter succeeds on the array, so each rejection around it comes only from
		// the type mismatch.
		store.getArray(array);
		assertThrows(ObjectStoreException.class, () -> store.getDictionary(array));
		assertThrows(ObjectStoreException.class, () -> store.getPage(dict));
	}

	@Test
	void typedGettersRejectADictionaryWithoutType() throws Exception {
		// A dictionary with no /Type entry is accepted by none of the catalog, page tree node and
		// page getters.
		PdfReference untyped = table.addObject(new PdfDictionary());

		assertThrows(ObjectStoreException.class, () -> store.getCatalog(untyped));
		assertThrows(ObjectStoreException.class, () -> store.getPageTreeNode(untyped));
		assertThrows(ObjectStoreException.class, () -> store.getPage(untyped));
	}

	@Test
	void collectingFollowsEachReferenceOnceAndSkipsPages() throws Exception {
		PdfDictionary font = typed("Font");
		PdfReference fontRef = table.addObject(font);
		PdfDictionary page = typed("Page");
		PdfReference pageRef = table.addObject(page);
		PdfDictionary annot = typed("Annot");
		PdfReference annotRef = table.addObject(annot);
		PdfDictionary resources = new PdfDictionary();
		resources.put("F1", fontRef);
		annot.put("DR", resources);
		annot.put("P", pageRef);
		// The font points back at the annotation, which closes a cycle: annot, then /DR, then F1,
		// then font, then /Owner, then annot again.
		font.put("Owner", annotRef);

		Set<IndirectObject> collected = new LinkedHashSet<IndirectObject>();
		// The walk starts at the annotation and reaches the font through /DR. The page under /P is
		// skipped by PageFilter, and returning to the annotation adds nothing, so exactly two
		// objects are collected.
		ContainerObject.collectReference(annotRef, store, collected, new ContainerObject.PageFilter());

		assertEquals(2, collected.size());
		assertTrue(collected.contains(store.getObject(fontRef.getObjectNumber())));
		assertTrue(collected.contains(store.getObject(annotRef.getObjectNumber())));
	}

	@Test
	void remappingPointsReferencesAtTheNewNumbersAndDropsUnknownOnes() throws Exception {
		PdfReference fontRef = table.addObject(typed("Font"));
		// Object 40 was never added to the table, so this reference points at nothing the table
		// holds.
		PdfReference gone = new PdfReference(table, 40, 0);
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("F1", fontRef);
		PdfDictionary annot = typed("Annot");
		annot.put("Font", fonts);
		PdfArray kids = new PdfArray();
		kids.add(gone);
		annot.put("Kids", kids);
		PdfReference annotRef = table.addObject(annot);
		// The replacement font is added to the table and loaded, so it has a wrapper with its own
		// object number.
		IndirectObject newFont = store.loadObject(table.addObject(typed("Font")));

		// The map goes from an old object number to the wrapper that now stands for that object.
		Map<Integer, IndirectObject> moved = new HashMap<Integer, IndirectObject>();
		moved.put(fontRef.getObjectNumber(), newFont);
		((ContainerObject) store.loadObject(annotRef).getBaseObject()).remapReferences(moved);

		// F1 now carries the new font's number. Kids held a reference to 40, which is not in the
		// map, so it became a PdfNull.
		assertEquals(new PdfReference(null, newFont.getNumber(), 0), fonts.getRaw("F1"));
		assertTrue(kids.getRaw(0) instanceof PdfNull);
	}

	@Test
	void referencesParsedFromAFileResolveThroughTheTableThatReadIt() throws Exception {
		// There are five objects: catalog, page tree, one page, a text annotation with a popup,
		// and the popup pointing back to the annotation as its parent.
		String[] bodies = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /Annots [4 0 R] >>", "<< /Type /Annot /Subtype /Text /P 3 0 R /Popup 5 0 R >>",
				"<< /Type /Annot /Subtype /Popup /Parent 4 0 R >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// The xref section covers 6 entries from 0. Entry 0 is the head of the free list, with
		// generation 65535.
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < bodies.length; i++) {
			// Each in-use entry is the object's byte offset padded to ten digits, then generation
			// 00000 and 'n'. The offset is taken before the object is appended, so it points at "N
			// 0 obj".
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(bodies[i]).append("\nendobj\n");
		}
		// startxref must give the offset of the xref keyword, which is the document's length just
		// before the section is appended.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		// ISO-8859-1 keeps one byte per char, so the offsets counted on the StringBuilder match
		// the byte offsets.
		final byte[] data = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
		final RandomAccessSource bytes = new RandomAccessSource() {
			@Override
			public int readByte(int offset) {
				// Reads outside the data return -1, like an end of stream, and each byte is masked
				// to the range 0 to 255.
				return offset >= 0 && offset < data.length ? data[offset] & 0xff : -1;
			}

			@Override
			public long length() {
				return data.length;
			}
		};
		CrossRefTable file = new CrossRefTable(() -> bytes, null);

		PdfReference pages = ((PdfDictionary) file.getTrailer().get("Root")).getReference("Pages");
		// A reference parsed from the file is tied to the table that read it, so it resolves
		// through that table.
		assertSame(file, pages.getXRef());
		assertTrue(store.loadObject(pages) instanceof IndirectPageTreeNode);
		PdfReference page = ((PdfDictionary) pages.resolve()).getAs("Kids", PdfArray.class).getReference(0);
		IndirectObject loaded = store.loadObject(page);
		assertTrue(loaded instanceof IndirectPageObject);
		// Object 3 is the page, and a new reference to it returns the wrapper already loaded.
		assertSame(loaded, store.loadObject(new PdfReference(file, 3, 0)));

		Set<IndirectObject> collected = new LinkedHashSet<IndirectObject>();
		PdfReference annot = ((PdfDictionary) page.resolve()).getAs("Annots", PdfArray.class).getReference(0);
		// From annotation 4 the walk follows /Popup to 5, and 5's /Parent back to 4. /P leads to
		// page 3, which the filter skips, leaving only 4 and 5.
		ContainerObject.collectReference(annot, store, collected, new ContainerObject.PageFilter());
		assertEquals(2, collected.size());
		assertTrue(collected.contains(store.getObject(4)));
		assertTrue(collected.contains(store.getObject(5)));
	}
}
