/*
 * Checks paging of the ten values 100 to 109 in pages of four: page and item counts, the items of
 * each page, finding a value's page, and reversed page order.
 */
package com.solvalio.pdf.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PagedIntListTest {

	private static PagedList tenItemsInPagesOfFour() {
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			items.add(100 + i);
		}
		// Ten items in pages of four give pages of 4, 4 and 2 items.
		return new PagedIntList(items, 4);
	}

	@Test
	void splitsIntoFullPagesAndAShortLastOne() {
		PagedList list = tenItemsInPagesOfFour();
		assertEquals(3, list.getPageCount());
		assertEquals(10, list.getItemCount());
		assertArrayEquals(new int[] { 100, 101, 102, 103 }, list.getPageItems(0));
		assertArrayEquals(new int[] { 108, 109 }, list.getPageItems(2));
		assertEquals(2, list.getPageOf(109));
		// getPageOf looks up by item value: 109 is on page 2, and 7 is not in the list, so it
		// gives -1.
		assertEquals(-1, list.getPageOf(7));
	}

	@Test
	void reversingTurnsThePageOrderButNotTheItemsOfAPage() {
		PagedList list = tenItemsInPagesOfFour();
		list.setReversed(true);
		// Reversed, the short last page comes first, with its items still in ascending order.
		assertArrayEquals(new int[] { 108, 109 }, list.getPageItems(0));
		assertArrayEquals(new int[] { 100, 101, 102, 103 }, list.getPageItems(2));
		// getPageOf counts pages in the list's own order
		assertEquals(2, list.getPageOf(109));
	}
}
