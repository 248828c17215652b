/*
 * Checks that FileNameUtils adds a default extension only to a name that has none, reads
 * extensions with their case, and builds image and PDF filters that accept the expected files.
 */
package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

class FileNameUtilsTest {

	@Test
	void savedNameGetsTheDefaultExtensionOnlyWhenItHasNone() {
		assertTrue(FileNameUtils.needsExtension("report", "pdf"));
		assertFalse(FileNameUtils.needsExtension("report.PDF", "pdf"));
		// "report.txt" keeps its own extension, and an empty default never asks for one.
		assertFalse(FileNameUtils.needsExtension("report.txt", "pdf"));
		assertFalse(FileNameUtils.needsExtension("report", ""));
		assertEquals("PDF", FileNameUtils.getExtension(new File("a.b", "report.PDF")));

		// The image export dialog defaults to the second save filter, PNG; the open dialog to all images.
		FileFilter png = FileNameUtils.getImageFilters(false)[1];
		assertTrue(png.accept(new File("page.png")));
		assertFalse(png.accept(new File("page.jpg")));
		FileFilter all = FileNameUtils.getImageFilters(true)[0];
		// The all-images filter takes both jpg and tiff; the PDF filter accepts ".Pdf" in mixed
		// case.
		assertTrue(all.accept(new File("page.jpg")) && all.accept(new File("page.tiff")));
		assertTrue(FileNameUtils.getPdfFilters()[0].accept(new File("doc.Pdf")));
	}
}
