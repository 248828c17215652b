/*
 * Checks that OptionalContentLayer keeps its print usage and view usage apart. The layer is built
 * over an ObjectTable that answers every lookup with one dictionary.
 */
package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.ObjectTable;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import org.junit.jupiter.api.Test;

class OptionalContentLayerTest {

	@Test
	void settingTheViewUsageKeepsThePrintUsage() throws Exception {
		PdfDictionary ocg = new PdfDictionary();
		// Every reference resolves to the same ocg dictionary, addObject returns no reference, and
		// putObject does nothing.
		ObjectTable table = new ObjectTable() {
			@Override
			public PdfObject getObject(PdfReference ref) {
				return ocg;
			}

			@Override
			public PdfReference addObject(PdfObject obj) {
				return null;
			}

			@Override
			public void putObject(PdfReference ref, PdfObject obj) {
			}
		};
		OptionalContentLayer layer = new OptionalContentLayer(new PdfReference(table, 1, 0), "Watermark", 1, false); //$NON-NLS-1$
		// as a watermark layer is set up: shown when printed, hidden on screen
		layer.setPrintUsage(OptionalContentLayer.UsagePolicy.ALWAYS);
		layer.setViewUsage(OptionalContentLayer.UsagePolicy.NEVER);

		assertEquals(OptionalContentLayer.UsagePolicy.ALWAYS, layer.getPrintUsage());
		assertEquals(OptionalContentLayer.UsagePolicy.NEVER, layer.getViewUsage());
	}
}
