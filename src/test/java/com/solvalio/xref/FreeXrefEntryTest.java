package com.solvalio.xref;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FreeXrefEntryTest {

	@Test
	void tableLinesAreTwentyBytesAndFreeEntriesIgnoreTheOffsetBase() {
		FreeXrefEntry head = new FreeXrefEntry(0, 65535);
		FreeXrefEntry gap = new FreeXrefEntry(3, 0);
		head.setNextFree(3);
		XrefEntry inUse = new XrefEntry(1, 0, 17);

		assertEquals("0000000003 65535 f \n", head.formatEntry(1000));
		assertEquals("0000000000 00000 f \n", gap.formatEntry(1000));
		assertEquals("0000001017 00000 n \n", inUse.formatEntry(1000));
		assertEquals(20, head.formatEntry(1000).length());
		assertEquals(20, inUse.formatEntry(1000).length());
	}
}
