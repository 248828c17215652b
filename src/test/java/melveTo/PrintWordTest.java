/*
 * Writes a one-page Word 2007 file named input.doc and loads it as a WordDocument. It then prints
 * it twice: once through a PrinterJob whose service streams PostScript to out.ps, and once by
 * calling its Printable method straight into a white image. Both must show exactly one page.
 */
package melveTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.word.WordDocument;
import com.solvalio.word.WordToPdfTest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PrintWord's job: input.doc (here a Word 2007 file under that name) is printed; the printer job's
 * output is a PostScript file, and the page is also drawn into an image.
 */
public class PrintWordTest {
	@TempDir
	Path dir;

	@Test
	public void inputDocIsPrinted() throws Exception {
		Path input = dir.resolve("input.doc");
		Files.write(input, WordToPdfTest.docx("Hello from PrintWord"));
		WordDocument wd = new WordDocument(input.toString());
		assertEquals(1, wd.getPageCount());

		Path ps = dir.resolve("out.ps");
		// factories[0] below assumes the JRE offers a PostScript stream service; with none the
		// array is empty and the test fails there.
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
		try (OutputStream out = new FileOutputStream(ps.toFile())) {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(factories[0].getPrintService(out));
			job.setPrintable(wd);
			job.print();
		}
		// ISO-8859-1 turns each byte into one char, so any binary parts of the PostScript cannot
		// break the searches.
		String text = new String(Files.readAllBytes(ps), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%!PS"));
		assertTrue(text.contains("%%Page: 1 1"));
		assertFalse(text.contains("%%Page: 2"));

		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		Paper paper = new Paper();
		// A new Paper keeps one-inch margins out of its imageable area; opening it to the whole
		// sheet puts the page origin at the image corner, so only the document's own margins place
		// the text.
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		assertEquals(Printable.PAGE_EXISTS, wd.print(g, pf, 0));
		assertEquals(Printable.NO_SUCH_PAGE, wd.print(g, pf, 1));
		g.dispose();
		// On a page with no printer margins the text line starts at the one-inch margins.
		int dark = 0;
		// 72 pixels is one inch at this unscaled size; the box is 20 rows by 200 columns, and a
		// blue channel under 100 counts as dark.
		for (int y = 72; y < 92; y++)
			for (int x = 72; x < 272; x++)
				if ((img.getRGB(x, y) & 0xff) < 100)
					dark++;
		assertTrue(dark > 20);
	}
}
