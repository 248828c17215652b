/*
 * Puts a 192 by 96 pixel image on the system clipboard, pastes it into a viewer holding a one-page
 * document and checks that one annotation results, sized from the image's pixels at the screen's
 * resolution. The test is skipped without a display. Setup and paste run on the event thread, and
 * invokeAndWait returns only once both are done.
 */
package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.ui.ScreenResolution;

/**
 * Paste of an image from the clipboard in the notes viewer: the image becomes a stamp on the page
 * with its pixels taken at the screen's resolution.
 */
public class PasteImageTest {

	@Test
	public void pastedImageKeepsItsScreenSize() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		BufferedImage image = new BufferedImage(192, 96, BufferedImage.TYPE_INT_RGB);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return image;
			}
		}, null);
		PdfDocumentReader doc = new PdfDocumentReader();
		doc.addBlankPage(612, 792);
		NotesViewer viewer = new NotesViewer();
		SwingUtilities.invokeAndWait(() -> {
			viewer.setDocument(doc);
			viewer.pasteFromClipboard();
		});
		Vector<?> annots = doc.getPage(0).getAnnotations();
		assertEquals(1, annots.size());
		// A point is 1/72 inch, so the expected width is 192 × 72 / dpi. At 96 dpi that is 144
		// points, with 0.5 allowed either way.
		assertEquals(192 * 72.0 / ScreenResolution.dpi, ((Annotation) annots.get(0)).getBounds().getWidth(), 0.5);
	}
}
