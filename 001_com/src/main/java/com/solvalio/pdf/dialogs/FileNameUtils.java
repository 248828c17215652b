package com.solvalio.pdf.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filters of the Open and Save dialogs, and the extension of a file name.
 * <p>
 * Each call returns new filters, the first one being the default of the dialog.
 */
public class FileNameUtils {

	private FileNameUtils() {
	}

	/** The PDF filter, for opening and saving documents. */
	public static FileFilter[] getPdfFilters() {
		return new FileFilter[] { new ExtensionFileFilter("pdf", "PDF Files") }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * One filter per image type: JPEG, PNG, GIF, TIFF and BMP. With allImages a filter for every
	 * image type that opens comes first.
	 */
	public static FileFilter[] getImageFilters(boolean allImages) {
		FileFilter[] types = new FileFilter[] {
				new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG Images"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new ExtensionFileFilter("png", "PNG Images"), //$NON-NLS-1$ //$NON-NLS-2$
				new ExtensionFileFilter("gif", "GIF Images"), //$NON-NLS-1$ //$NON-NLS-2$
				new ExtensionFileFilter(new String[] { "tif", "tiff" }, "TIFF Images"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new ExtensionFileFilter("bmp", "BMP Images") }; //$NON-NLS-1$ //$NON-NLS-2$
		if (!allImages) {
			return types;
		}
		FileFilter[] filters = new FileFilter[types.length + 1];
		filters[0] = new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe", "png", "gif", "tif", "tiff", "bmp", "jp2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				"jpx" }, "Image Files", false); //$NON-NLS-1$ //$NON-NLS-2$
		System.arraycopy(types, 0, filters, 1, types.length);
		return filters;
	}

	/** The extension without the dot, "" when the name has none: "report.PDF" gives "PDF". */
	public static String getExtension(File file) {
		return file == null ? "" : ColorUtil.getExtension(file.getName()); //$NON-NLS-1$
	}

	/** Whether a saved name still lacks an extension, so that the default one is to be added. */
	public static boolean needsExtension(String fileName, String extension) {
		return !ColorUtil.isEmpty(extension) && ColorUtil.isEmpty(ColorUtil.getExtension(fileName));
	}
}
