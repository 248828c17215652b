/*
 * Builds a one-page document carrying a thick red square annotation and records it in an
 * EditHistory. It then points a ToolListPanel's list at that history's model, paints the
 * renderer's component for the first entry into an image, and counts the strongly red pixels. No
 * window is shown.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdfStudio.util.EditHistory;

/**
 * A comment added to My Comments (recorded as the pane's "Add to My Comments" records it) is
 * listed by the pane's list, and its cell shows the comment's picture.
 */
public class MyCommentsPaneTest {

	@Test
	public void addedCommentIsDrawnInTheList() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		SquareAnnotation square = new SquareAnnotation(792, (ResourceContext) doc.getContentSource());
		square.setBounds(100, 400, 200, 100);
		square.setColor(Color.red);
		// A 12-point stroke makes the border wide enough to leave many red pixels in a small
		// preview.
		square.setStrokeWidth(12);
		doc.getPage(0).addAnnotation(square);

		EditHistory myComments = new EditHistory(PreviewItem.DEFAULT_SIZE);
		myComments.recordChange(null, new DocumentEvent(doc, 8, -1, square));
		ToolListPanel pane = new ToolListPanel(null, ToolListPanel.TOOLS);
		JList list = pane.getList();
		list.setModel(myComments.getHistory());
		pane.setToolSize(PreviewItem.DEFAULT_SIZE);
		// The single recordChange gives exactly one list entry.
		assertEquals(1, list.getModel().getSize());

		// The renderer is called directly, unselected and without focus, so no selection colours
		// are mixed into the picture.
		Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
		// The component is not laid out inside a shown list, so it is given the preview size
		// before it is painted.
		cell.setSize(PreviewItem.DEFAULT_SIZE, PreviewItem.DEFAULT_SIZE);
		BufferedImage image = new BufferedImage(PreviewItem.DEFAULT_SIZE, PreviewItem.DEFAULT_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		cell.paint(g);
		g.dispose();
		int red = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel counts as red with red above 200 and green and blue below 120, which
				// tolerates shading at the edges.
				if (c.getRed() > 200 && c.getGreen() < 120 && c.getBlue() < 120) {
					red++;
				}
			}
		}
		// The message gives the count found, to show how far it fell short.
		assertTrue(red > 40, "red pixels in the cell: " + red);
	}
}
