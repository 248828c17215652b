package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.ab.b.DocumentPreflight;
import com.solvalio.ab.c.PdfA1bVerificationProfile;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.compare.CompareOverlayPanel;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.style.MarkupStyle;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfOptimizer.AuditResults;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfOptimizer.OptimizeResult;
import com.solvalio.pdfOptimizer.OptimizeResults;
import com.solvalio.pdfOptimizer.PDFOptimizer;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.preflight.report.PreflightJob;
import com.solvalio.preflight.results.RuleResult;
import com.solvalio.settings.ActionSettings;

/**
 * The editor's export, optimize and preflight jobs through the classes its commands use: a page
 * exported as an image at a resolution, an optimizer profile saved and read back, and a document
 * verified against the PDF/A-1b profile of the preflight list.
 */
public class ExportJobsTest {

	@TempDir
	Path dir;

	/** Export Pages as PNG writes each page at the dialog's resolution: 612 x 792 points at 100 dpi. */
	@Test
	public void pageExportedAsPngHasTheSizeOfItsResolution() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf(
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>", "0 0 1 rg 72 72 144 144 re f")), null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		doc.getPage(0).writePng(png, 100);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(850, image.getWidth());
		assertEquals(1100, image.getHeight());
		// the blue square, 1 to 3 inches from the lower left corner, lies at 100 to 300 pixels
		int inside = image.getRGB(200, 1100 - 200);
		assertEquals(0, (inside >> 16) & 0xff);
		assertTrue((inside & 0xff) > 200);
		// outside the square the page is not painted blue
		assertTrue((image.getRGB(500, 500) & 0xff) < 200 || (image.getRGB(500, 500) >>> 24) == 0);
	}

	/** The optimizer dialog keeps its choices in a named profile, which is read back as saved. */
	@Test
	public void optimizeProfileIsReadBackWithItsOptions() throws Exception {
		OptSettings options = new OptSettings();
		options.setDiscardBookmarks(true);
		options.setDiscardUnusedResources(true);
		options.setMergeDuplicateImages(true);
		OptimizeSettings profile = new OptimizeSettings("Small", true, options);
		profile.setGenerateResultsLog(true);
		ActionSettings root = new ActionSettings("OptimizeProfiles");
		root.addChild(profile.toSettings());
		File file = dir.resolve("optimizer.xml").toFile();
		root.write(file);

		Vector<?> read = OptimizerProfiles.loadProfiles(file);
		assertEquals(1, read.size());
		OptimizeSettings back = (OptimizeSettings) read.get(0);
		assertEquals("Small", back.getName());
		assertTrue(back.isGenerateResultsLog());
		assertTrue(back.getOptions().isDiscardBookmarks());
		assertTrue(back.getOptions().isDiscardUnusedResources());
		assertTrue(back.getOptions().isMergeDuplicateImages());
		assertFalse(back.getOptions().isDiscardLinks());
		assertFalse(back.getOptions().isLinearize());
	}

	/** An Export Images step runs on a copy of its settings, which keeps the page range typed for it. */
	@Test
	public void exportImagesStepKeepsItsPageRangeInTheCopyItRunsOn() {
		com.solvalio.pdfStudio.action.settings.ExportSettings settings = new com.solvalio.pdfStudio.action.settings.ExportSettings();
		settings.setPageRangeText("2-3"); //$NON-NLS-1$
		assertEquals("2-3", settings.copy().getPageRangeText()); //$NON-NLS-1$
	}

	/**
	 * Reduce File Size runs the first profile of the shipped reduce.xml: a large uncompressed image
	 * is written again as a JPEG, so the optimized file is smaller.
	 */
	@Test
	public void reduceProfileRecompressesAnUncompressedImage() throws Exception {
		StringBuilder samples = new StringBuilder();
		for (int i = 0; i < 300 * 300; i++)
			samples.append((char) (i % 300 * 255 / 300)).append((char) (i / 300 * 255 / 300)).append((char) 128);
		byte[] src = pdf("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R >> >> /Contents 4 0 R >>",
				"q 400 0 0 400 100 200 cm /Im1 Do Q",
				"<< /Type /XObject /Subtype /Image /Width 300 /Height 300 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Length " + samples.length()
						+ " >>\nstream\n" + samples + "\nendstream");
		Vector<?> profiles = OptimizerProfiles.loadProfiles(new File(getClass().getResource("/reduce.xml").toURI()));
		OptimizeSettings reduce = (OptimizeSettings) profiles.get(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFOptimizer optimizer = new PDFOptimizer(new ByteArrayInputStream(src), null);
		optimizer.optimize(reduce.getOptions(), out, null);
		optimizer.close();
		assertTrue(out.size() < src.length / 4, out.size() + " < " + src.length);
		assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("/DCTDecode"));
		assertEquals(1, new PDFOptimizer(new ByteArrayInputStream(out.toByteArray()), null).getPageCount());
	}

	/**
	 * Flattening draws a comment's appearance with its placement written as plain decimals: a box
	 * at 0.3 scaled by 3 onto a rectangle at 0.9 leaves a remainder near zero, not "-1.11E-16".
	 */
	@Test
	public void flattenedCommentIsPlacedWithPlainNumbers() throws Exception {
		byte[] src = pdf("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Annots [<< /Type /Annot /Subtype /Square /F 4 /Rect [0.9 0 30.9 10] /AP << /N 5 0 R >> >>] >>",
				"0 g 72 72 144 144 re f",
				"<< /Type /XObject /Subtype /Form /BBox [0.3 0 10.3 10] /Length 21 >>\nstream\n0 0 1 rg 0 0 5 5 re f\nendstream");
		OptSettings options = new OptSettings();
		options.setFlattenAnnotations(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFOptimizer optimizer = new PDFOptimizer(new ByteArrayInputStream(src), null);
		optimizer.optimize(options, out, null);
		optimizer.close();
		OptimizerDocument result = new OptimizerDocument(new ByteArraySource(out.toByteArray()), null);
		StringBuilder content = new StringBuilder();
		for (PdfStream stream : result.getPage(0).getContentStreams())
			content.append(new String(stream.getDecodedBytes(), StandardCharsets.ISO_8859_1));
		assertTrue(content.indexOf(" cm /Fa0 Do Q") > 0, content.toString());
		assertFalse(content.toString().contains("E-"), content.toString());
	}

	/**
	 * Discarding unused resources leaves a form's resources alone when the form's content cannot
	 * be read to its end: the font named after the damaged part stays.
	 */
	@Test
	public void unusedResourcesKeepWhatAnUnreadableFormUses() throws Exception {
		String form = "BT /F1 12 Tf (A) Tj ET ) BT /F2 12 Tf (B) Tj ET";
		byte[] src = pdf("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Fm1 5 0 R >> >> /Contents 4 0 R >>",
				"q /Fm1 Do Q",
				"<< /Type /XObject /Subtype /Form /BBox [0 0 612 792] /Resources << /Font << /F1 6 0 R /F2 6 0 R >> >> /Length " + form.length()
						+ " >>\nstream\n" + form + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		OptSettings options = new OptSettings();
		options.setDiscardUnusedResources(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFOptimizer optimizer = new PDFOptimizer(new ByteArrayInputStream(src), null);
		OptimizeResults results = optimizer.optimize(options, out, null);
		optimizer.close();
		OptimizeResult discarded = results.getResults().stream().filter(r -> r.getDescription().equals(Messages.bundle.getString("UnusedResourcesDiscarded"))).findFirst().get(); //$NON-NLS-1$
		assertEquals(0, discarded.getValue());
		assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("/F2"));
	}

	/** The audit counts a JavaScript action that runs when a page opens. */
	@Test
	public void auditCountsJavaScriptActions() throws Exception {
		byte[] src = pdf("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /AA << /O << /S /JavaScript /JS (app.beep(0);) >> >> >>",
				"0 g 72 72 144 144 re f");
		AuditResults audit = new PDFOptimizer(new ByteArrayInputStream(src), null).audit();
		assertTrue(audit.getResults().stream().anyMatch(r -> r.getDescription().equals(Messages.bundle.getString("JavaScriptActions")) && r.getCount() == 1), //$NON-NLS-1$
				audit.getResults().toString());
	}

	/** Verifying against PDF/A-1b reports the page whose graphics state sets transfer functions. */
	@Test
	public void preflightOfPdfA1bReportsTransferFunctions() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf(
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /ExtGState << /GS1 << /Type /ExtGState /TR /Identity >> >> >> /Contents 4 0 R >>",
				"/GS1 gs 0 g 72 72 144 144 re f")), null);
		PreflightJob job = DocumentPreflight.verify(doc, new PdfA1bVerificationProfile(), null);
		assertFalse(job.isSuccess());
		RuleResult result = job.getResults().stream().filter(r -> r.toString().contains("TR")).findFirst().get();
		assertFalse(result.isPassed());
		assertEquals(0, result.getPageIndex());
		assertEquals("Page 1: ExtGState uses TR", result.toString());
	}

	/** The PDF/A-1b profile checks the images too: one drawn with interpolation is reported. */
	@Test
	public void preflightOfPdfA1bReportsInterpolatedImages() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf(
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R >> >> /Contents 4 0 R >>",
				"q 100 0 0 100 72 72 cm /Im1 Do Q",
				"<< /Type /XObject /Subtype /Image /Width 1 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 8 /Interpolate true /Length 1 >>\nstream\n\u0080\nendstream")), null);
		PreflightJob job = DocumentPreflight.verify(doc, new PdfA1bVerificationProfile(), null);
		assertFalse(job.isSuccess());
		assertTrue(job.getResults().stream().anyMatch(r -> !r.isPassed() && r.toString().contains("Image with interpolation used")), job.getResults().toString());
	}

	/**
	 * Compare Overlay draws both documents on the page: what only the shown document holds in the
	 * overlay's stroke color, what only the other holds in its fill color, what both hold darker.
	 */
	@Test
	public void compareOverlayDrawsBothDocuments() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PdfDocumentReader shown = new PdfDocumentReader(new ByteArrayInputStream(pdf(
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>", "0 g 72 500 100 100 re f")), null);
		PdfDocumentReader other = new PdfDocumentReader(new ByteArrayInputStream(pdf(
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>", "0 g 122 500 100 100 re f")), null);
		MarkupStyle style = new MarkupStyle();
		style.setStrokeColor(Color.RED);
		style.setFillColor(Color.BLUE);
		int[] rgb = new int[4];
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			JFrame frame = new JFrame();
			frame.add(viewer);
			frame.setSize(900, 1000);
			frame.setVisible(true);
			viewer.setDocument(shown);
			frame.validate();
			CompareOverlayPanel overlay = new CompareOverlayPanel(viewer, other, style);
			BufferedImage image = new BufferedImage(overlay.getWidth(), overlay.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			overlay.paint(g);
			g.dispose();
			PageView view = (PageView) viewer.getPageView(1);
			double[] points = { 80, 550, 200, 550, 140, 550, 400, 520 };
			view.getPageTransform().transform(points, 0, points, 0, 4);
			for (int i = 0; i < 4; i++) {
				Point p = SwingUtilities.convertPoint(view.getParent(), view.getX() + (int) points[2 * i], view.getY() + (int) points[2 * i + 1], overlay);
				rgb[i] = image.getRGB(p.x, p.y) & 0xffffff;
			}
			frame.dispose();
		});
		assertEquals(0xff0000, rgb[0], "only the shown document");
		assertEquals(0x0000ff, rgb[1], "only the other document");
		assertEquals(0x000000, rgb[2], "both");
		assertEquals(0xffffff, rgb[3], "neither");
	}

	private static byte[] pdf(String page, String content, String... more) {
		List<String> objects = new ArrayList<String>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", page,
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"));
		objects.addAll(List.of(more));
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format("%010d 00000 n \n", offset));
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** SVG with one file per page, overwriting: the pages are named after the output, which stays as it was. */
	@Test
	public void svgPagesOverwritingAreNamedAfterTheOutput() throws Throwable {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		File source = dir.resolve("deck.pdf").toFile(); //$NON-NLS-1$
		com.solvalio.document.PdfDocument doc = new com.solvalio.document.PdfDocument();
		doc.addBlankPage(612, 792);
		doc.addBlankPage(612, 792);
		doc.saveToFile(source.getPath());
		// the single file of an earlier run
		File earlier = dir.resolve("deck.svg").toFile(); //$NON-NLS-1$
		java.nio.file.Files.writeString(earlier.toPath(), "earlier run"); //$NON-NLS-1$

		StudioApp app = new StudioApp(com.solvalio.pdfStudio.pub.PDFStudio.VERSION);
		app.settings().initializeApp(app);
		app.settings().setBatchOverwriteSources(true);
		SvgBatchPanel panel = new SvgBatchPanel(app, null);
		SvgExportTask task = new SvgExportTask() {
			@Override
			protected void showResults(java.util.Map<String, ? extends Object> failures, int nFailed, int nSucceeded) {
				assertEquals(0, nFailed, String.valueOf(failures));
			}
		};
		java.lang.reflect.Field panelField = BatchExportDialog.class.getDeclaredField("exportPanel"); //$NON-NLS-1$
		panelField.setAccessible(true);
		panelField.set(task, panel);
		java.lang.reflect.Field settingsField = BatchExportDialog.class.getDeclaredField("settings"); //$NON-NLS-1$
		settingsField.setAccessible(true);
		settingsField.set(task, app.settings());
		// the page range as the dialog starts it: all pages
		PageRangeEditor pages = new PageRangeEditor(panel.getSvgOptionsPanel(), null);
		pages.setRangeFromBounds(1, 0, "PageAll"); //$NON-NLS-1$
		java.lang.reflect.Field pagesField = SvgExportTask.class.getDeclaredField("pageSelector"); //$NON-NLS-1$
		pagesField.setAccessible(true);
		pagesField.set(task, pages);
		panel.getSeparateSvgRadio().setSelected(true);
		task.runBatch(com.solvalio.pdf.dialogs.ProgressDialog.create(null), new Vector<File>(List.of(source)), dir.toFile(), true);
		panel.dispose();

		assertTrue(dir.resolve("deck1.svg").toFile().length() > 0); //$NON-NLS-1$
		assertTrue(dir.resolve("deck2.svg").toFile().length() > 0); //$NON-NLS-1$
		assertEquals("earlier run", java.nio.file.Files.readString(earlier.toPath())); //$NON-NLS-1$
	}
}
