/*
 * Builds name tree nodes by hand as PdfDictionary objects, changes them through NameTreeUtil and
 * NameTree, and then reads their arrays directly. A leaf holds a Names array of alternating key
 * and value entries. An inner node holds a Kids array. Every node below the root carries a
 * two-entry Limits array with its lowest and highest key. The array and node helpers at the end
 * build these nodes, so each test sets up a tree of any depth in a few lines.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.support.NameTree;

import org.junit.jupiter.api.Test;

/**
 * Entries added to a name tree leaf keep the keys ascending, each value right after its key, and
 * move the leaf's limits. Removing the lowest or highest key moves the limits of every level above.
 */
class NameTreeUtilTest {

	@Test
	void addedEntriesStaySortedAndMoveTheLimits() throws Exception {
		PdfArray names = new PdfArray();
		names.add(new PdfString("b"));
		names.add(new PdfInteger(1));
		names.add(new PdfString("d"));
		names.add(new PdfInteger(2));
		PdfArray limits = new PdfArray();
		limits.add(new PdfString("b"));
		limits.add(new PdfString("d"));
		PdfDictionary leaf = new PdfDictionary();
		leaf.put("Names", names);
		leaf.put("Limits", limits);

		// "c" falls between the existing keys b and d. "a" and "e" fall outside the old limits
		// b..d, so both limits must move. "d" is already present, so its value becomes 6 and no
		// second "d" pair is added.
		NameTreeUtil.addNamedEntry(leaf, "c", new PdfInteger(3));
		NameTreeUtil.addNamedEntry(leaf, "a", new PdfInteger(4));
		NameTreeUtil.addNamedEntry(leaf, "e", new PdfInteger(5));
		NameTreeUtil.addNamedEntry(leaf, "d", new PdfInteger(6));

		String[] keys = { "a", "b", "c", "d", "e" };
		int[] values = { 4, 1, 3, 6, 5 };
		// 10 entries is five key and value pairs, one each for a to e, because re-adding "d"
		// replaced its value.
		assertEquals(10, names.size());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], ((PdfString) names.get(2 * i)).getText());
			assertEquals(values[i], ((PdfInteger) names.get(2 * i + 1)).getIntValue());
		}
		assertEquals("a", ((PdfString) limits.get(0)).getText());
		assertEquals("e", ((PdfString) limits.get(1)).getText());
		assertEquals(3, ((PdfInteger) NameTreeUtil.findNamedEntry(leaf, "c")).getIntValue());
		// "f" is above the upper limit "e", so the lookup finds nothing and returns null.
		assertNull(NameTreeUtil.findNamedEntry(leaf, "f"));
	}

	@Test
	void removingTheLowestAndHighestKeysMovesTheLimitsOfEveryLevel() throws Exception {
		PdfDictionary leaf = node("Names", array(new PdfString("a"), new PdfInteger(1), new PdfString("b"),
				new PdfInteger(2), new PdfString("c"), new PdfInteger(3)), "a", "c");
		// Three levels each carry Limits a..c: leaf, inner and middle. The root has only Kids, so
		// a removal has to update the Limits of each level on the way down.
		PdfDictionary inner = node("Kids", array(leaf), "a", "c");
		PdfDictionary middle = node("Kids", array(inner), "a", "c");
		PdfDictionary root = new PdfDictionary();
		root.put("Kids", array(middle));

		// After "a" and "c" are gone, "b" is the only key left, so every level's limits collapse
		// to b..b.
		assertTrue(NameTree.removeName(root, "a"));
		assertTrue(NameTree.removeName(root, "c"));

		for (PdfDictionary level : new PdfDictionary[] { leaf, inner, middle }) {
			PdfArray limits = (PdfArray) level.get("Limits");
			assertEquals("b", ((PdfString) limits.get(0)).getText());
			assertEquals("b", ((PdfString) limits.get(1)).getText());
		}
	}

	@Test
	void keysAddedBelowAndAboveADeepTreeAreFoundAgain() throws Exception {
		PdfDictionary leaf = node("Names", array(new PdfString("b"), new PdfInteger(1), new PdfString("c"),
				new PdfInteger(2)), "b", "c");
		PdfDictionary middle = node("Kids", array(leaf), "b", "c");
		PdfDictionary root = new PdfDictionary();
		root.put("Kids", array(middle));

		// "a" and "d" lie below and above the only leaf's limits b..c. The test only checks that
		// both are found again through the root, not which node holds them.
		NameTreeUtil.addNamedEntry(root, "a", new PdfInteger(3));
		NameTreeUtil.addNamedEntry(root, "d", new PdfInteger(4));

		assertEquals(3, ((PdfInteger) NameTreeUtil.findNamedEntry(root, "a")).getIntValue());
		assertEquals(4, ((PdfInteger) NameTreeUtil.findNamedEntry(root, "d")).getIntValue());
	}

	private static PdfArray array(PdfObject... items) {
		PdfArray array = new PdfArray();
		for (PdfObject item : items) {
			array.add(item);
		}
		return array;
	}

	/**
	 * The key is "Names" for a leaf or "Kids" for an inner node. Limits always gets exactly the
	 * two given strings.
	 */
	private static PdfDictionary node(String key, PdfArray entries, String low, String high) {
		PdfDictionary node = new PdfDictionary();
		node.put(key, entries);
		node.put("Limits", array(new PdfString(low), new PdfString(high)));
		return node;
	}
}
