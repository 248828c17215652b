package com.solvalio.pdfStudio.scan;

import com.solvalio.document.ImageOptions;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ScanImage;
import com.solvalio.pdfStudio.gui.JobProgressDialog;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Puts scanned images into a document, one page per image, where the scan options say: at the
 * insert index, or interleaved with the document's pages (after every page from the start page
 * on, or from the end backwards). The pages added are collected for the OCR that may follow.
 */
public class ScanJob implements Runnable {

	private final List<ScanImage> images;
	private final ScanOptions options;
	private final PdfDocumentReader document;
	private final List<OcrDocument> pages;
	private JobProgressDialog progressDialog;
	private int failureCount;
	private final Dimension2D defaultPageSize;

	/**
	 * @param settings the program's settings, for the page size of documents without pages
	 * @param pages receives the pages added, in image order
	 */
	public ScanJob(List<ScanImage> images, ScanOptions options, PdfDocumentReader document, AppSettings settings, List<OcrDocument> pages) {
		this.images = images;
		this.options = options;
		this.document = document;
		this.pages = pages;
		this.defaultPageSize = settings.getPageSizeObject();
	}

	public void setProgressDialog(JobProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * @return how many images could not be added.
	 */
	public int getFailureCount() {
		return failureCount;
	}

	public int getImageCount() {
		return images.size();
	}

	@Override
	public void run() {
		int index = options.insertIndex;
		boolean interleave = ColorUtil.isEqual(options.location, "Interleave"); //$NON-NLS-1$
		boolean reverse = ColorUtil.isEqual(options.location, "Reverse Interleave"); //$NON-NLS-1$
		if (interleave) {
			index = Math.min(options.interleaveStart, document.getPageCount());
		} else if (ColorUtil.isEqual(options.location, "End of document")) { //$NON-NLS-1$
			index = document.getPageCount();
		} else if (ColorUtil.isEqual(options.location, "Current Page")) { //$NON-NLS-1$
			index = Math.min(options.insertIndex + 1, document.getPageCount());
		}

		for (int i = 0; i < images.size(); i++) {
			if (progressDialog != null) {
				if (progressDialog.isCancelled()) {
					break;
				}
				progressDialog.setProgress(i, images.size());
			}
			try {
				OcrDocument page = addPage(images.get(i), index);
				pages.add(page);
				if (interleave) {
					// The next image goes after the next original page.
					index = Math.min(index + 2, document.getPageCount());
				} else if (reverse) {
					// From the end backwards: the next image goes before the original page
					// before this one.
					index = Math.max(index - 1, 0);
				} else {
					index++;
				}
			} catch (Throwable t) {
				Logger.logError(t, "Scan page " + (i + 1)); //$NON-NLS-1$
				failureCount++;
			}
		}
		if (progressDialog != null) {
			progressDialog.done();
		}
	}

	private OcrDocument addPage(ScanImage scan, int index) throws Exception {
		BufferedImage image = scan.getImage();
		double width = image.getWidth() * 72.0 / scan.getXResolution();
		double height = image.getHeight() * 72.0 / scan.getYResolution();
		if (ColorUtil.isEqual(options.pageSize, "Same As Document")) { //$NON-NLS-1$
			if (document.getPageCount() > 0) {
				Rectangle2D box = document.getPage(0).getMediaBox();
				width = box.getWidth();
				height = box.getHeight();
			} else if (defaultPageSize != null) {
				width = defaultPageSize.getWidth();
				height = defaultPageSize.getHeight();
			}
		}
		// JPEG at the chosen quality, anything else stored exactly.
		ImageOptions imageOptions = ColorUtil.isEqual(options.compression, "JPEG") ? new ImageOptions(1, options.quality) : new ImageOptions(0, 1f); //$NON-NLS-1$
		OcrDocument page = (OcrDocument) document.insertBlankPage(width, height, index);
		page.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null, null, imageOptions);
		return page;
	}
}
