package com.solvalio.pdfOptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.optimize.content.PageImage;
import com.solvalio.optimize.content.PageImageFinder;
import com.solvalio.optimize.convert.ConvertedImage;
import com.solvalio.optimize.convert.ImageConverter;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfOptimizer.core.ImageConversions;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A large image drawn small on a page is found with the size it is drawn at, written again as a
 * JPEG of the requested pixel size, and the document written with it is smaller.
 */
public class ImageRecompressionTest {

	@TempDir
	Path dir;

	@Test
	public void largeImageIsWrittenAgainAsSmallerJpeg() throws Exception {
		File src = dir.resolve("big.pdf").toFile();
		BufferedImage bi = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 900; y++) {
			for (int x = 0; x < 1200; x++) {
				bi.setRGB(x, y, new Color((x * 7) % 256, (y * 5) % 256, (x * y) % 256).getRGB());
			}
		}
		PdfDocument doc = new PdfDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		Graphics2D g = page.createGraphics();
		g.drawImage(bi, 72, 72, 300, 225, null);
		g.dispose();
		doc.saveToFile(src.getPath());

		OptimizerDocument engine = new OptimizerDocument(new FileSource(src.getPath()), null);
		List<PageImage> images = PageImageFinder.find(engine.getPage(0));
		assertEquals(1, images.size());
		PageImage image = images.get(0);
		assertEquals(300, image.getDisplayWidth(), 0.5);
		assertEquals(225, image.getDisplayHeight(), 0.5);

		ConvertedImage converted = new ConvertedImage(image.stream, new ImageOutput(1, 0.7f, 0, 300, 225));
		assertTrue(ImageConverter.convert(converted, false));
		ImageConversions conversions = new ImageConversions();
		conversions.put(image.stream.getImageObject(), converted);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.write(out, conversions, new OptSettings());
		assertTrue(out.size() < src.length(), out.size() + " < " + src.length());

		OptimizerDocument result = new OptimizerDocument(new ByteArraySource(out.toByteArray()), null);
		PdfStream written = PageImageFinder.find(result.getPage(0)).get(0).stream.getImageObject();
		assertEquals(300, written.get("Width").intValue());
		assertEquals(225, written.get("Height").intValue());
		assertEquals("DCTDecode", PageImageFinder.find(result.getPage(0)).get(0).stream.getCompressionName());
	}
}
