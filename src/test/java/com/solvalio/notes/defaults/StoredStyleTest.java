/*
 * A sticky flag set on one StoredStyle is read back by a new StoredStyle of the same name, after
 * the key is first put to null.
 */
package com.solvalio.notes.defaults;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StoredStyleTest {

	@Test
	void theStickyChoiceIsReadBackByTheNextStart() {
		StoredStyle style = new StoredStyle("StoredStyleTestSquare"); //$NON-NLS-1$
		style.put("sticky", null); //$NON-NLS-1$
		style.setSticky(true);

		assertTrue(new StoredStyle("StoredStyleTestSquare").isSticky()); //$NON-NLS-1$
	}
}
