/*
 * Draws a red rectangle on a blank page, saves the PDF, opens it with PDFWeb and writes page 0 as
 * SVG into a string. The SVG is parsed as XML, and the test checks its size in points, the demo
 * text and a red path at the rectangle's corners.
 */
package com.solvalio.pdfWeb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SVG export: a saved page is opened with PDFWeb and written as SVG, its drawing as a path.
 */
public class PDFWebSvgTest {

	@TempDir
	Path dir;

	@Test
	public void savedPageIsWrittenAsSvgWithItsDrawing() throws Exception {
		File pdf = dir.resolve("one.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		// A fill at (100, 100) that is 200 wide and 150 high has corners 100..300 by 100..250,
		// which is the path the test looks for.
		Graphics2D g = page.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(100, 100, 200, 150);
		g.dispose();
		doc.saveToFile(pdf.getPath());

		PDFWeb web = new PDFWeb(pdf.getPath(), () -> new String[0]);
		StringWriter out = new StringWriter();
		web.savePageAsSVG(0, out);
		web.close();

		// A parse error here means the SVG is not well-formed XML.
		Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(out.toString())));
		assertEquals("612pt", svg.getDocumentElement().getAttribute("width"));
		assertEquals("792pt", svg.getDocumentElement().getAttribute("height"));
		assertTrue(out.toString().contains("Demo Version"));

		NodeList paths = svg.getElementsByTagName("path");
		boolean red = false;
		// Any one matching path is enough, whatever other paths come before or after; on failure
		// the whole SVG becomes the message.
		for (int i = 0; i < paths.getLength(); i++) {
			Element p = (Element) paths.item(i);
			red |= "rgb(255,0,0)".equals(p.getAttribute("fill")) && p.getAttribute("d").startsWith("M100 100L300 100L300 250L100 250");
		}
		assertTrue(red, out.toString());
	}
}
