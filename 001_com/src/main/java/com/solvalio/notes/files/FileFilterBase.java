package com.solvalio.notes.files;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.support.FileFilters;

import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * The file filters of the editor's open and convert dialogs: those of the libraries (PDF files)
 * plus every image type the editor opens, one filter per type, and all files; and the opening of
 * a PDF or text file as a document.
 */
public class FileFilterBase extends FileFilters {

	/**
	 * The number of image type filters, imageTypeFilters.length.
	 */
	protected static int imageFilterCount = 7;

	protected static String[] imageExtensions = { "gif", "png", "tif", "tiff", "jpg", "jpeg", "jpe", "jp2", "j2c", "j2k", "jpx", "heif", "heic", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"dcm" }; //$NON-NLS-1$

	protected static FileFilter[] allImageFilters = { new ExtensionFileFilter(imageExtensions, "All Image Files", false) }; //$NON-NLS-1$

	/**
	 * One filter per image type, in the order of the importer's image patterns and descriptions.
	 */
	protected static FileFilter[] imageTypeFilters = { new ExtensionFileFilter("gif", "GIF"), new ExtensionFileFilter("png", "PNG"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new ExtensionFileFilter(new String[] { "tif", "tiff" }, "TIFF"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new ExtensionFileFilter(new String[] { "jp2", "j2c", "j2k", "jpx" }, "JPEG2000"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			new ExtensionFileFilter(new String[] { "heif", "heic" }, "HEIF"), new ExtensionFileFilter("dcm", "DCM") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	protected static FileFilter[] allFilesFilter = { new FileFilter() {
		@Override
		public boolean accept(File f) {
			return true;
		}

		@Override
		public String getDescription() {
			return "All Files"; //$NON-NLS-1$
		}
	} };

	/**
	 * Opens a PDF file as it is; any other file but a compressed PDF file (null) is read as text and laid out on new pages of the
	 * given document.
	 *
	 * @param textFormat the page size and printable area of text pages, or null for the defaults
	 * @param document the empty document text is laid out in
	 */
	public static PdfDocumentReader convertToDocument(File file, PageFormat textFormat, PdfDocumentReader document) throws PDFException, IOException {
		if ("pdf".equalsIgnoreCase(getExtension(file))) { //$NON-NLS-1$
			return new PdfDocumentReader(file.getAbsolutePath(), null);
		}
		// a compressed PDF file is no text: null leaves it to the caller, which unpacks it
		if (file.getName().toLowerCase().matches(".*\\.pdf\\.(gz|bz2)")) { //$NON-NLS-1$
			return null;
		}
		PageSettings settings = new PageSettings();
		if (textFormat != null) {
			settings.setPageWidth(textFormat.getWidth());
			settings.setPageHeight(textFormat.getHeight());
			settings.setMarginLeft(textFormat.getImageableX());
			settings.setMarginTop(textFormat.getImageableY());
			settings.setMarginRight(textFormat.getWidth() - textFormat.getImageableX() - textFormat.getImageableWidth());
			settings.setMarginBottom(textFormat.getHeight() - textFormat.getImageableY() - textFormat.getImageableHeight());
		}
		document.importTextFile(file.getAbsolutePath(), settings);
		return document;
	}
}
