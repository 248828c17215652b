/*
 * Covers optional content groups two ways. Through PdfDocument, a layer added and saved must come
 * back by name from the reopened file, and the layer list must hand out the same object the
 * document structure draws with. Through LayerManager directly, a catalog built by hand must yield
 * a group that starts hidden.
 */
package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Layers: the layers the document lists are the ones its pages are drawn with, so hiding a listed
 * layer hides it on the page.
 */
public class PdfDocumentLayersTest {

	@TempDir
	Path dir;

	@Test
	public void listedLayersAreTheDrawnLayers() throws Exception {
		File pdf = dir.resolve("layers.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.addOptionalContentGroup("Notes", 1);
		assertEquals(1, doc.getLayerCount());
		doc.saveToFile(pdf.getPath());

		PdfDocument reopened = new PdfDocument(pdf.getPath(), null);
		assertEquals(1, reopened.getLayerCount());
		assertEquals("Notes", reopened.getLayer(0).getName());
		// Visibility is changed through the listed layer and read through the structure;
		// assertSame shows both are one object, so there is no second copy to fall out of step.
		reopened.getLayer(0).setVisible(false);
		assertSame(reopened.getStructure().getLayer(0), reopened.getLayer(0));
		assertFalse(reopened.getStructure().getLayer(0).isVisible());
	}

	@Test
	public void aLayerSetOffButLeftOutOfTheOrderStartsHidden() throws Exception {
		// The group is listed in /OCGs and in the default config's /OFF array, but the config has
		// no /Order, so the hidden state can come only from /OFF.
		com.solvalio.pdf.objects.PdfDictionary group = new com.solvalio.pdf.objects.PdfDictionary();
		group.put("Type", new com.solvalio.pdf.objects.PdfName("OCG"));
		com.solvalio.pdf.objects.PdfArray groups = new com.solvalio.pdf.objects.PdfArray();
		groups.add(group);
		com.solvalio.pdf.objects.PdfArray off = new com.solvalio.pdf.objects.PdfArray();
		off.add(group);
		com.solvalio.pdf.objects.PdfDictionary config = new com.solvalio.pdf.objects.PdfDictionary();
		config.put("OFF", off);
		com.solvalio.pdf.objects.PdfDictionary properties = new com.solvalio.pdf.objects.PdfDictionary();
		properties.put("OCGs", groups);
		properties.put("D", config);
		com.solvalio.pdf.objects.PdfDictionary catalog = new com.solvalio.pdf.objects.PdfDictionary();
		catalog.put("OCProperties", properties);

		com.solvalio.pdf.font.LayerManager layers = new com.solvalio.pdf.font.LayerManager();
		// readLayers takes the catalog dictionary itself, and getOrReadLayer then looks the group
		// up by its dictionary.
		layers.readLayers(catalog);
		assertFalse(layers.getOrReadLayer(group).isVisible());
	}
}
