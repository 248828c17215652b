package com.solvalio.redaction;

import com.solvalio.document.ImageOptions;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Applies the redaction marks (Redact annotations) of a document: a page that has any is replaced
 * by an image of itself with the marked areas painted black, so nothing under them stays in the
 * file. The page's other annotations move to the new page.
 */
public class RedactionApplier {
	private static final int DPI = 300;

	private RedactionApplier() {
	}

	/**
	 * @param progress shows the progress over all pages; null applies the marks of the page shown
	 *            only
	 */
	public static void apply(StudioViewer studioViewer, ProgressDialog progress) throws PDFException {
		Viewer viewer = (Viewer) studioViewer;
		PdfDocumentReader doc = viewer.getDocument();
		if (doc == null) {
			return;
		}
		if (progress == null) {
			int pageIndex = viewer.getCurrentPageIndex();
			if (pageIndex >= 0 && applyToPage(doc, pageIndex)) {
				viewer.refresh();
			}
			return;
		}
		progress.setVisible(true);
		boolean changed = false;
		int count = doc.getPageCount();
		for (int i = 0; i < count && progress.isRunning(); i++) {
			progress.setProgress((i + 1) * 100 / count);
			changed |= applyToPage(doc, i);
		}
		if (changed) {
			viewer.refresh();
		}
	}

	/**
	 * @return true if the page had redaction marks and was replaced
	 */
	private static boolean applyToPage(PdfDocumentReader doc, int pageIndex) throws PDFException {
		PdfPage page = doc.getPage(pageIndex);
		Vector annots = page.getAnnotations();
		Vector<Annotation> marks = new Vector<Annotation>();
		Vector<Annotation> others = new Vector<Annotation>();
		for (int i = 0; annots != null && i < annots.size(); i++) {
			Annotation annot = (Annotation) annots.get(i);
			if ("Redact".equals(annot.getSubtype())) { //$NON-NLS-1$
				marks.add(annot);
			} else {
				others.add(annot);
			}
		}
		if (marks.isEmpty()) {
			return false;
		}
		for (Annotation mark : marks) {
			page.removeAnnotation(mark);
		}
		for (Annotation annot : others) {
			page.removeAnnotation(annot);
		}

		// the page unturned, so the image and the marks share the page's own axes
		int rotation = page.getRotation();
		page.setRotation(0);
		BufferedImage image = page.renderImage(DPI);
		double scale = DPI / 72d;
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		for (Annotation mark : marks) {
			Rectangle2D r = mark.getRect();
			g.fill(new Rectangle2D.Double((r.getX() - page.getCropX()) * scale,
					(page.getCropY() + page.getCropHeight() - r.getMaxY()) * scale, r.getWidth() * scale, r.getHeight() * scale));
		}
		g.dispose();

		PdfPage newPage = doc.insertBlankPage(page.getCropWidth(), page.getCropHeight(), pageIndex);
		newPage.drawImage(image, 0, 0, (int) Math.round(page.getCropWidth()), (int) Math.round(page.getCropHeight()), null, null,
				new ImageOptions(0, 1f));
		newPage.setRotation(rotation);
		for (Annotation annot : others) {
			newPage.addAnnotation(annot);
		}
		doc.removePage(pageIndex + 1);
		doc.setModified(true);
		return true;
	}
}
