package com.solvalio.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.annotation.LinkAnnotation;

/**
 * Document events: each listener is called once per event, also when a listener takes itself off
 * the list and adds itself back while it is called, as the page viewer does when it shows the
 * document again.
 */
public class PdfDocumentListenersTest {

	@Test
	public void aListenerAddingItselfBackIsCalledOncePerEventAndTheOthersToo() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		List<String> calls = new ArrayList<String>();
		PdfEventListener viewer = new PdfEventListener() {
			public void onEvent(com.solvalio.pdf.PdfEvent event) {
				calls.add("viewer"); //$NON-NLS-1$
				doc.removeListener(this);
				doc.addListener(this);
			}
		};
		doc.addListener(viewer);
		doc.addListener(event -> calls.add("thumbnails")); //$NON-NLS-1$

		doc.insertBlankPage(612, 792, 0);

		assertEquals("[viewer, thumbnails]", calls.toString()); //$NON-NLS-1$
	}

	@Test
	public void pageEventsStillReachTheListenersAfterALinkIsAppliedToThePage() throws Exception {
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		LinkAnnotation link = new LinkAnnotation(792);
		link.setBounds(100, 100, 200, 40);
		page.addAnnotation(link);
		page.drawAnnotation(link);
		List<String> calls = new ArrayList<String>();
		doc.addListener(event -> calls.add("viewer")); //$NON-NLS-1$

		page.setRotation(90);

		assertEquals("[viewer]", calls.toString()); //$NON-NLS-1$
	}
}
