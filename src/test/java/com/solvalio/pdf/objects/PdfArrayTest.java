package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.pdf.PDFException;

import org.junit.jupiter.api.Test;

/**
 * Action chains are pruned by walking their arrays backwards from size(), so reading past the end
 * must give null rather than fail.
 */
class PdfArrayTest {

	@Test
	void backwardWalkFromSizeRemovesMatches() throws PDFException {
		PdfArray array = new PdfArray();
		array.add(new PdfName("GoTo"));
		array.add(new PdfName("URI"));
		array.add(new PdfName("GoTo"));

		assertNull(array.get(array.size()));
		assertNull(array.getRaw(array.size()));

		for (int i = array.size(); i >= 0; i--) {
			PdfObject obj = array.get(i);
			if (obj != null && obj.nameEquals("GoTo")) {
				array.remove(i);
			}
		}
		assertEquals(1, array.size());
		assertEquals("URI", array.get(0).asString());
	}
}
