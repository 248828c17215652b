package com.solvalio.pdfStudio.modify;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.MarqueeTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.StudioApp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Crop Page: the user drags a rectangle over a page, and the page is cropped to it. The tool ends
 * after one page, or with Escape.
 */
public class DocumentChanger {
	// a smaller drag is taken for a click
	private static final int MIN_DRAG = 3;
	private final StudioApp app;

	/**
	 * @param app the application the document is open in, whose window's Save follows the crop
	 */
	public DocumentChanger(StudioApp app) {
		this.app = app;
	}

	/**
	 * Sets the crop tool on the viewer's page view (its glass pane).
	 */
	public void run(NotesViewer viewer, PageView glassPane) {
		new CropTool(viewer, app).activate(viewer, glassPane);
	}

	private static class CropTool extends MarqueeTool {
		private final NotesViewer notesViewer;
		private final StudioApp app;

		CropTool(NotesViewer notesViewer, StudioApp app) {
			this.notesViewer = notesViewer;
			this.app = app;
		}

		@Override
		protected void released(Rectangle r, Point from) {
			if (r == null || r.width < MIN_DRAG || r.height < MIN_DRAG) {
				return;
			}
			int pageIndex = notesViewer.pageIndexAt(from.x, from.y);
			PageComponent component = pageIndex < 0 ? null : notesViewer.getPageView(pageIndex + 1);
			PdfDocumentReader doc = notesViewer.getDocument();
			if (!(component instanceof PageView) || doc == null) {
				return;
			}
			PageView under = (PageView) component;
			PdfPage page = doc.getPage(pageIndex);
			try {
				Rectangle onPage = SwingUtilities.convertRectangle(pageView, r, under);
				AffineTransform toPage = under.getPageTransform().createInverse();
				Rectangle2D crop = toPage.createTransformedShape(onPage).getBounds2D();
				Rectangle2D.intersect(crop, new Rectangle2D.Double(page.getCropX(), page.getCropY(), page.getCropWidth(), page.getCropHeight()), crop);
				if (crop.getWidth() > 0 && crop.getHeight() > 0) {
					page.setCropBox(crop);
					doc.setModified(true);
					// laid out again at the page's new size, the next pages follow it
					notesViewer.update();
					app.updateMenus(app.findWindowFor(notesViewer));
				}
			} catch (NoninvertibleTransformException | PDFException e) {
				Logger.log(e);
			}
			deactivate();
		}
	}
}
