/*
 * Builds a one-page PDF holding a 1200 by 900 image drawn into a 300 by 225 box and runs the
 * optimizer with an image handler that asks for output at the drawn size. It then checks the sizes
 * in the results, the text report, the results tree and the reopened output. The optimizer calls
 * the handler during optimize, and the handler asserts on the display size it is given. The output
 * bytes are read twice: once for the page count, and once for the written image and the page's
 * XObject resources.
 */
package com.solvalio.pdfOptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.optimize.content.PageImage;
import com.solvalio.optimize.content.PageImageFinder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdfStudio.optimize.OptimizeResultsDialog;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A large image drawn small on a page is written again by the optimizer as a JPEG of the size it
 * is drawn at; the optimized file is smaller, reopens, keeps the evaluation overlay of an
 * unlicensed run, and the report names what was done.
 */
public class ImageRecompressionTest {

	@TempDir
	Path dir;

	@Test
	public void largeImageIsWrittenAgainAsSmallerJpeg() throws Exception {
		File src = dir.resolve("big.pdf").toFile();
		// Each pixel's red, green and blue are x*7, y*5 and x*y, each taken mod 256; at (10, 20)
		// that gives 70, 100 and 200.
		BufferedImage bi = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 900; y++) {
			for (int x = 0; x < 1200; x++) {
				bi.setRGB(x, y, new Color((x * 7) % 256, (y * 5) % 256, (x * y) % 256).getRGB());
			}
		}
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		Graphics2D g = page.createGraphics();
		// Drawn at (72, 72) and scaled to 300 by 225, a quarter of the image's width and height;
		// the handler below asserts exactly these display sizes.
		g.drawImage(bi, 72, 72, 300, 225, null);
		g.dispose();
		doc.saveToFile(src.getPath());

		OptSettings settings = new OptSettings();
		settings.setDiscardUnusedResources(true);
		settings.setLinearize(true);
		// The handler's assertions run inside optimize, so a wrong display size fails the test
		// from there; the 0.7f it returns is the figure the results tree shows as "JPEG (0.7)".
		settings.setImageHandler(new ImageHandler() {
			public ImageOutput convertImage(PageImage image) {
				assertEquals(300, image.getDisplayWidth(), 0.5);
				assertEquals(225, image.getDisplayHeight(), 0.5);
				// The casts to int truncate, so a display width of 299.9 would give 299; the
				// written image is later expected to be exactly 300 by 225.
				return new ImageOutput(1, 0.7f, 0, (int) image.getDisplayWidth(), (int) image.getDisplayHeight());
			}
		});
		File report = dir.resolve("report.txt").toFile();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFOptimizer optimizer = new PDFOptimizer(src.getPath(), null);
		OptimizeResults results = optimizer.optimize(settings, out, report);
		optimizer.close();

		// The original size is the source file's length, and the new size is the count of bytes
		// written to the stream.
		assertEquals(src.length(), results.getOriginalSize());
		assertEquals(out.size(), results.getNewSize());
		assertTrue(out.size() < src.length(), out.size() + " < " + src.length());
		String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertTrue(text.contains("1 Document linearized"), text);
		// The results tree shows the image line as it is, without looking it up as a bundle key.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		DefaultMutableTreeNode tree;
		try {
			tree = OptimizeResultsDialog.createResultsTree(results, "Results");
		} finally {
			System.setErr(err);
		}
		// depthFirstEnumeration visits every node, and the list's toString joins their labels, so
		// the image line matches at any depth.
		assertTrue(Collections.list(tree.depthFirstEnumeration()).toString().contains("JPEG (0.7): 1"), tree.toString());
		assertEquals("", log.toString());

		assertEquals(1, new PDFOptimizer(new java.io.ByteArrayInputStream(out.toByteArray()), null).getPageCount());
		OptimizerDocument result = new OptimizerDocument(new ByteArraySource(out.toByteArray()), null);
		List<PageImage> images = PageImageFinder.find(result.getPage(0));
		assertEquals(1, images.size());
		PdfStream written = images.get(0).stream.getImageObject();
		// The written image object has the drawn size rather than the source's 1200 by 900.
		assertEquals(300, written.get("Width").intValue());
		assertEquals(225, written.get("Height").intValue());
		assertEquals("DCTDecode", images.get(0).stream.getCompressionName());

		// Without a licence key every page carries the evaluation overlay, a form XObject.
		PdfDictionary xobjects = (PdfDictionary) result.getPage(0).getResourcesDictionary().get("XObject");
		boolean overlay = false;
		for (String name : Collections.list(xobjects.keys())) {
			// Each entry is resolved before the type check, since XObject entries can be
			// references; the |= keeps overlay true once any form stream has been seen.
			overlay |= xobjects.get(name).resolve() instanceof PdfStream && ((PdfStream) xobjects.get(name).resolve()).get("Subtype").nameEquals("Form");
		}
		assertTrue(overlay);
	}
}
