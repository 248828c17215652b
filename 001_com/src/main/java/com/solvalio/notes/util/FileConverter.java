package com.solvalio.notes.util;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileNameUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * Opens files that are not PDF as new PDF documents: an image becomes one page per image (a TIFF
 * one page per frame), a text file is laid out on pages.
 */
public class FileConverter {

	private FileConverter() {
	}

	/**
	 * The filters of the open dialog: PDF files first, then the image and text files that convert.
	 */
	public static FileFilter[] getOpenFilters() {
		List<FileFilter> filters = new ArrayList<FileFilter>(Arrays.asList(FileNameUtils.getPdfFilters()));
		filters.addAll(Arrays.asList(FileNameUtils.getImageFilters(true)));
		filters.add(new ExtensionFileFilter("txt", "Text Files")); //$NON-NLS-1$ //$NON-NLS-2$
		return filters.toArray(new FileFilter[filters.size()]);
	}

	/**
	 * True for the extensions of text files and of the images the image readers read.
	 */
	public static boolean canConvert(String extension) {
		return "txt".equalsIgnoreCase(extension) || ImageIO.getImageReadersBySuffix(extension.toLowerCase()).hasNext(); //$NON-NLS-1$
	}

	/**
	 * A new document made of the file; null when the file's type does not convert.
	 *
	 * @param settings the page size and margins of a text file's pages, or null for the defaults
	 * @param parent the window the conversion is made for
	 */
	public static PdfDocumentReader convert(File file, PageSettings settings, Component parent) throws PDFException {
		String ext = FileNameUtils.getExtension(file);
		if (!canConvert(ext)) {
			return null;
		}
		PdfDocumentReader doc = new PdfDocumentReader();
		try {
			if ("txt".equalsIgnoreCase(ext)) { //$NON-NLS-1$
				doc.importTextFile(file.getPath(), settings != null ? settings : new PageSettings());
			} else if ("tif".equalsIgnoreCase(ext) || "tiff".equalsIgnoreCase(ext)) { //$NON-NLS-1$ //$NON-NLS-2$
				doc.importTiffFile(file.getPath());
			} else {
				doc.importImageFile(file.getPath());
			}
		} catch (IOException ioe) {
			throw new PDFException(ioe.getMessage(), ioe);
		}
		return doc;
	}
}
