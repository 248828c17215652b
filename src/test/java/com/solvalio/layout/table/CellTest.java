package com.solvalio.layout.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.document.PdfDocument;
import com.solvalio.word.WordDocument;
import com.solvalio.word.WordToPdfTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Table cells of a Word 2007 file laid out to PDF.
 */
public class CellTest {

	@Test
	public void cellsWithoutBordersTakeTheTablesTopInnerAndBottomBorders() throws Exception {
		// Three rows; the table's top border is red, its inner ones green, its bottom blue, and the cells set none.
		String row = "<w:tr><w:tc><w:tcPr><w:tcW w:w=\"4000\" w:type=\"dxa\"/></w:tcPr><w:p><w:r><w:t>Cell</w:t></w:r></w:p></w:tc></w:tr>";
		byte[] docx = withBody("<w:tbl><w:tblPr><w:tblW w:w=\"4000\" w:type=\"dxa\"/><w:tblBorders>"
				+ "<w:top w:val=\"single\" w:sz=\"24\" w:color=\"FF0000\"/><w:bottom w:val=\"single\" w:sz=\"24\" w:color=\"0000FF\"/>"
				+ "<w:insideH w:val=\"single\" w:sz=\"24\" w:color=\"00FF00\"/>"
				+ "</w:tblBorders></w:tblPr><w:tblGrid><w:gridCol w:w=\"4000\"/></w:tblGrid>" + row + row + row + "</w:tbl>");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new WordDocument(docx).saveAsPDF(pdf);
		BufferedImage img = new PdfDocument(new ByteArrayInputStream(pdf.toByteArray()), null).getPage(0).renderImage(72);

		// Down the page below the top margin: the first row's top line, the two lines between rows, the last row's bottom.
		StringBuilder lines = new StringBuilder();
		char last = ' ';
		for (int y = 60; y < 260; y++) {
			int rgb = img.getRGB(150, y);
			int r = (rgb >> 16) & 0xff, gr = (rgb >> 8) & 0xff, b = rgb & 0xff;
			char c = r > 150 && gr < 100 && b < 100 ? 'R' : gr > 150 && r < 100 && b < 100 ? 'G' : b > 150 && r < 100 && gr < 100 ? 'B' : ' ';
			if (c != ' ' && c != last)
				lines.append(c);
			last = c;
		}
		assertEquals("RGGB", lines.toString());
	}

	/** The sample Word file with its one paragraph replaced by the given body XML. */
	private static byte[] withBody(String body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(WordToPdfTest.docx("@")));
				ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				zip.putNextEntry(new ZipEntry(entry.getName()));
				zip.write(xml.replace("<w:p><w:r><w:t>@</w:t></w:r></w:p>", body).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}
}
