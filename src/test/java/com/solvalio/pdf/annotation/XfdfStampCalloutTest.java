/*
 * Round-trips an image stamp and a callout free text through XFDF. The source page gets both and
 * is saved and reopened. The reopened file is exported to XFDF, and that is imported into a fresh
 * one-page document, which is saved and reopened too. The stamp's decoded normal appearance must
 * match byte for byte and still reference an Im0 image. The callout's CL and RD arrays must match
 * within 0.01.
 */
package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.DocumentModifier;
import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xfa.text.AppearanceStream;

/**
 * An image stamp and a callout exported to XFDF and imported into another document keep, once
 * saved, the stamp's appearance stream and the callout's line (CL) and box inset (RD).
 */
public class XfdfStampCalloutTest {

	@TempDir
	Path dir;

	private PdfDocumentReader onePage(String name) throws Exception {
		return BlankPage.open(dir, name);
	}

	/**
	 * Returns page 0's annotations as read back from the saved file, so comparisons use saved
	 * data.
	 */
	private Vector<?> saveAndReopen(PdfDocumentReader doc, String name) throws Exception {
		File file = dir.resolve(name).toFile();
		doc.saveToFile(file.getPath());
		return new PdfDocumentReader(file.getPath(), null).getPage(0).getAnnotations();
	}

	/**
	 * Copies a numeric array entry into doubles; a missing key leaves array null and throws.
	 */
	private static double[] numbers(Annotation a, String key) throws Exception {
		PdfArray array = (PdfArray) a.getDictionary().get(key);
		double[] values = new double[array.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.get(i).doubleValue();
		}
		return values;
	}

	private static byte[] normalAppearance(Annotation a) throws Exception {
		PdfDictionary ap = (PdfDictionary) a.getDictionary().get("AP");
		return ((PdfStream) ap.get("N")).getDecodedBytes();
	}

	@Test
	public void stampLookAndCalloutLineSurviveXfdf() throws Exception {
		PdfDocumentReader doc = onePage("source.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();
		// A solid 40 by 30 blue picture gives the stamp real image content to carry through.
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		AppearanceStream stamp = new AppearanceStream(picture, context, null);
		stamp.setBounds(300, 100, 80, 60);
		DocumentModifier.prepareStamp(doc, stamp);
		doc.getPage(0).addAnnotation(stamp);
		FreeTextAnnotation callout = new FreeTextAnnotation(792, context);
		callout.setBounds(200, 300, 120, 50);
		callout.setIntent("FreeTextCallout");
		callout.setContents("Call");
		// The line starts at 100,450, bends at 150,325 and ends at 200,325. That end point is the
		// box's left edge at x 200, at its middle height: 300 + 50 / 2 = 325.
		callout.setCalloutLine(new Point2D.Double(100, 450), new Point2D.Double(150, 325), new Point2D.Double(200, 325));
		callout.rebuildAppearance();
		doc.getPage(0).addAnnotation(callout);
		Vector<?> original = saveAndReopen(doc, "source-out.pdf");

		// A second reader of the saved file does the export, apart from the reader whose
		// annotations were kept as original.
		PdfDocumentReader saved = new PdfDocumentReader(dir.resolve("source-out.pdf").toString(), null);
		File xfdf = dir.resolve("comments.xfdf").toFile();
		saved.exportXfdfFile(xfdf.getPath());
		PdfDocumentReader target = onePage("target.pdf");
		target.importXFDF(xfdf.getPath());
		Vector<?> imported = saveAndReopen(target, "target-out.pdf");

		assertEquals(2, imported.size());
		Annotation stampIn = (Annotation) imported.get(0);
		Annotation calloutIn = (Annotation) imported.get(1);
		assertEquals("Stamp", stampIn.getSubtype());
		// Comparing decoded bytes means the content must survive even if its compression changes.
		assertArrayEquals(normalAppearance((Annotation) original.get(0)), normalAppearance(stampIn));
		PdfDictionary resources = (PdfDictionary) ((PdfStream) ((PdfDictionary) stampIn.getDictionary().get("AP")).get("N")).get("Resources");
		assertTrue(((PdfDictionary) resources.get("XObject")).get("Im0") instanceof PdfStream);
		// The 0.01 tolerance allows for rounding in the numbers' trip through XFDF text.
		assertArrayEquals(numbers((Annotation) original.get(1), "CL"), numbers(calloutIn, "CL"), 0.01);
		assertArrayEquals(numbers((Annotation) original.get(1), "RD"), numbers(calloutIn, "RD"), 0.01);
	}
}
