/*
 * A run carrying a NamedFlag with an address, once rendered onto a page, must give that page a
 * link annotation. The link's first action opens the same address.
 */
package com.solvalio.layout.text2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.h.bookmark.NamedFlag;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.LinkAnnotation;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

public class RunListTest {

	@Test
	public void linkToAnAddressOpensIt() throws Exception {
		PdfPage page = new PdfDocument().addBlankPage(612, 792);
		RunList runs = new RunList();
		runs.addRun(50, new NamedFlag("http://example.com/", false));
		runs.renderRuns(page, 72, 700, 12, new HashMap<>());

		// The page starts blank, so the link is the page's first annotation.
		LinkAnnotation link = (LinkAnnotation) page.getAnnotations().get(0);
		assertTrue(link.getActions().get(0) instanceof URIAction);
		assertEquals("http://example.com/", ((URIAction) link.getActions().get(0)).getURI());
	}
}
