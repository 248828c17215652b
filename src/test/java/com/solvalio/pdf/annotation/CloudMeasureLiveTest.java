package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.fonts.ResourceContext;

/**
 * A comment just placed is drawn in the window from the appearance it is saved with, also after
 * its cached appearance was dropped (as the recent comments list does when it copies it): a cloud
 * keeps its arcs rather than turning into its plain polygon.
 */
public class CloudMeasureLiveTest {

	@TempDir
	Path dir;

	private static int[] draw(Annotation annotation) {
		BufferedImage image = new BufferedImage(200, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(-annotation.getBounds().getX(), -annotation.getBounds().getY());
		annotation.paint(g);
		g.dispose();
		return image.getRGB(0, 0, 200, 160, null, 0, 200);
	}

	@Test
	public void placedCloudDrawsItsSavedArcsAfterTheCacheIsDropped() throws Exception {
		PdfDocument made = new PdfDocument();
		made.addBlankPage(612, 792);
		made.saveToFile(dir.resolve("cloud.pdf").toString());
		PdfDocumentReader doc = new PdfDocumentReader(dir.resolve("cloud.pdf").toString(), null);
		CloudPolygonAnnotation cloud = new CloudPolygonAnnotation(0, (ResourceContext) doc.getContentSource());
		for (double[] p : new double[][] { { 100, 100 }, { 220, 100 }, { 220, 200 }, { 100, 200 } }) {
			cloud.addVertex(new Point2D.Double(p[0], p[1]));
		}
		cloud.rebuildAppearance();
		doc.getPage(0).addAnnotation(cloud);
		int[] saved = draw(cloud);

		cloud.setAppearance(null);
		assertArrayEquals(saved, draw(cloud));
	}
}
