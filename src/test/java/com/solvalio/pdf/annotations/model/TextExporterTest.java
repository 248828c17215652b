package com.solvalio.pdf.annotations.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import org.junit.jupiter.api.Test;

class TextExporterTest {

	@Test
	void aLineWhoseDescentPassesTheBottomGoesToTheNextPage() {
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		FontMetrics metrics = g.getFontMetrics();
		// the second line's baseline lies on the bottom of the printable area, its descent below it
		Paper paper = new Paper();
		paper.setImageableArea(0, 0, 500, metrics.getAscent() + metrics.getHeight());
		PageFormat format = new PageFormat();
		format.setPaper(paper);

		assertEquals(2, TextExporter.layoutLines(g, format, "one\ntwo").size()); //$NON-NLS-1$
	}
}
