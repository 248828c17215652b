package com.solvalio.eb;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.DocumentSupport;
import com.solvalio.document.ImageOptions;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ImageSource;
import com.solvalio.pdf.source.DataSource;

/**
 * The document library's entry points the editor calls on an open document: the library's
 * edition lock and the source a document is shown and saved under.
 */
public class RegistrationResult {

	/**
	 * The edition the editor's key check found (-1 for an unregistered copy, the only one the
	 * tree's key check lets through). The library keeps it; nothing here accepts a key.
	 */
	private static int viewerMode = -1;

	private RegistrationResult() {
	}

	public static void setViewerMode(int edition) {
		viewerMode = edition;
	}

	/**
	 * Makes the source the one the document is shown and saved under, as for a document read
	 * from a decompressed stream of that file.
	 */
	public static void attachSource(BaseDocument document, DataSource source) {
		DocumentSupport.setSource(document, source);
	}

	/**
	 * Makes a page of this size in points with the scanned image on it, as large as fits and
	 * centred, stored with the source's filter (JPEG at its quality; the others exactly), and
	 * inserts it at the index.
	 */
	public static OcrDocument createPage(PdfDocumentReader document, ImageSource source, double width, double height,
			int pageIndex) throws PDFException {
		OcrDocument page = com.solvalio.document.RegistrationResult.newPage(document, width, height);
		// the image's size in points at its resolution, scaled down to fit the page
		double imageWidth = source.getImage().getWidth() * 72.0 / source.getXResolution();
		double imageHeight = source.getImage().getHeight() * 72.0 / source.getYResolution();
		double scale = Math.min(1, Math.min(width / imageWidth, height / imageHeight));
		int w = (int) Math.round(imageWidth * scale);
		int h = (int) Math.round(imageHeight * scale);
		boolean jpeg = "DCTDecode".equals(source.getFilter()); //$NON-NLS-1$
		float quality = jpeg && source.getParams() instanceof Float ? ((Float) source.getParams()).floatValue() : 1f;
		page.drawImage(source.getImage(), (int) Math.round((width - w) / 2), (int) Math.round((height - h) / 2), w, h,
				null, null, new ImageOptions(jpeg ? 1 : 0, quality));
		document.insertPage(page, pageIndex);
		return page;
	}
}
