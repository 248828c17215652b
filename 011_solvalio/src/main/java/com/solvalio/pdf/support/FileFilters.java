package com.solvalio.pdf.support;

import com.solvalio.pdf.dialogs.ExtensionFileFilter;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilters {
	/**
	 * combinedFilters needs filterSlots + 1 entries: the all-image filter plus one per format
	 * filter. Adding a format filter means raising this count.
	 */
	protected static int filterSlots = 5;
	protected static FileFilter[] pdfFilters = { new ExtensionFileFilter("pdf", "PDF Files") };
	protected static String[] imageExtensions = { "gif", "png", "tif", "tiff", "jpg", "jpeg", "jpe", "jp2", "j2c",
			"j2k", "jpx" };
	protected static FileFilter[] allImageFilters = { new ExtensionFileFilter(imageExtensions, "All Image Files",
			false) };
	protected static FileFilter[] imageFormatFilters = {
			new ExtensionFileFilter("gif", "GIF"),
			new ExtensionFileFilter("png", "PNG"),
			new ExtensionFileFilter(new String[] { "tif", "tiff" }, "TIFF"),
			new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG"),
			new ExtensionFileFilter(new String[] { "jp2", "j2c", "j2k", "jpx" }, "JPEG2000") };
	/**
	 * One shared array. getFilters(true) refills it on every call and always returns this same
	 * instance.
	 */
	protected static FileFilter[] combinedFilters = new FileFilter[filterSlots + 1];

	/**
	 * 
	 * @return File Filters for PDF files only.
	 */
	public static FileFilter[] getPdfFilters() {
		return pdfFilters;
	}

	/**
	 * Gets the extension of a file based on its name, without the '.' <p/> For
	 * example,<ol>abc.txt returns txt</ol>
	 * 
	 * @param f
	 *            a file
	 * @return the txt extension string.
	 */
	public static String getExtension(File f) {
		if (f != null) {
			return getExtension(f.getName());
		}
		return null;
	}

	/**
	 * Gets the extension of a file based on its name, without the '.' <p/> For
	 * example,<ol>abc.txt returns txt</ol>
	 * 
	 * @param filename
	 *            of a file
	 * @return the txt extension string.
	 */
	public static String getExtension(String filename) {
		if (filename != null) {
			int idx = filename.lastIndexOf('.');
			// idx > 0 rejects names that only start with a dot, such as ".profile". A trailing dot
			// also yields null. For example, "a.tar.gz" gives "gz".
			if (idx > 0 && idx < filename.length() - 1) {
				return filename.substring(idx + 1);
			}
		}
		return null;
	}

	public static boolean isFilenameAllowed(String filename, String allowedExtension) {
		String extension = getExtension(filename);
		if (extension == null) {
			return true;
		}

		// The extension is lowercased before the lookup, so entries in disallowedExtensions must
		// be lowercase.
		if (ExtensionFileFilter.disallowedExtensions.contains(extension.toLowerCase())) {
			return false;
		}

		return ColorUtil.equalsIgnoreCase(extension, allowedExtension);
	}

	public static boolean isFileAllowed(File file, String allowedExtension) {
		// A null file has no extension and is treated like a file without one.
		String extension = getExtension(file);
		if (extension == null) {
			return true;
		}

		if (ExtensionFileFilter.disallowedExtensions.contains(extension.toLowerCase())) {
			return false;
		}

		return ColorUtil.equalsIgnoreCase(extension, allowedExtension);
	}

	/**
	 * @return the image format filters, preceded by the "All Image Files"
	 *         filter when plugabble is true.
	 */
	public static FileFilter[] getFilters(boolean plugabble) {
		if (plugabble) {
			combinedFilters[0] = allImageFilters[0];
			for (int i = 0; i < imageFormatFilters.length; i++) {
				combinedFilters[i + 1] = imageFormatFilters[i];
			}
			return combinedFilters;
		}
		return imageFormatFilters;
	}
}
