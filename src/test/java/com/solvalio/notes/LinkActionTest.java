/*
 * One JUnit test builds a three-page blank PDF, reopens it, and adds two links to the first page,
 * each with actions from LinkPropertiesDialog.createActions. One gets page number 3 and no
 * address; the other gets page 0 and a space-padded web address. After a save and a fresh read, it
 * checks that both links come back in order. The first link's A dictionary must be a GoTo that
 * targets page index 2. The second link's URI action must hold the address trimmed.
 */
package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.components.LinkPropertiesDialog;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * The actions the link dialog's OK gives a link drawn on a page are saved in its A entry: a go-to
 * to the page chosen, a URI action to the web address; reopened, the links lead there.
 */
public class LinkActionTest {

	@TempDir
	Path dir;

	@Test
	public void linkActionsAreSavedAndReadBack() throws Exception {
		File pdf = dir.resolve("links.pdf").toFile();
		PdfDocument blank = new PdfDocument();
		for (int i = 0; i < 3; i++) {
			blank.addBlankPage(612, 792);
		}
		blank.saveToFile(pdf.getPath());
		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);

		LinkAnnotation toPage = new LinkAnnotation(0, (ResourceContext) doc.getContentSource());
		toPage.setBounds(100, 100, 200, 40);
		// 3 is a one-based page number: the read-back target has index 2, the third page.
		toPage.setActions(LinkPropertiesDialog.createActions(doc, 3, null));
		LinkAnnotation toWeb = new LinkAnnotation(0, (ResourceContext) doc.getContentSource());
		toWeb.setBounds(100, 200, 200, 40);
		// The spaces around the address are stripped, as the last assertion shows.
		toWeb.setActions(LinkPropertiesDialog.createActions(doc, 0, " https://example.com/ "));
		doc.getPage(0).addAnnotation(toPage);
		doc.getPage(0).addAnnotation(toWeb);

		File saved = dir.resolve("saved.pdf").toFile();
		doc.saveToFile(saved.getPath());
		Vector<?> links = new PdfDocumentReader(saved.getPath(), null).getPage(0).getAnnotations();
		assertEquals(2, links.size());
		LinkAnnotation page = (LinkAnnotation) links.get(0);
		// Checks the saved A entry's S name directly, besides the parsed action list below.
		assertEquals("GoTo", ((PdfDictionary) page.getDictionary().get("A")).get("S").asString());
		assertTrue(page.getActions().get(0) instanceof GoToAction);
		assertEquals(2, ((GoToAction) page.getActions().get(0)).getPage().getPageIndex());
		LinkAnnotation web = (LinkAnnotation) links.get(1);
		assertEquals("https://example.com/", ((URIAction) web.getActions().get(0)).getURI());
	}
}
