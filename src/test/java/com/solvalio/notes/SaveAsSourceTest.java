/*
 * Saves a blank one-page PDF as the original, opens it through a MappedFileSource in a viewer and
 * runs Save As with a fake file chooser. The chooser's single-file methods answer with copy.pdf
 * and count their calls. The test then checks that the document's source file is now the copy,
 * adds a page and runs Save. It expects one chooser call, two pages in the copy and unchanged
 * bytes in the original. The fake chooser goes in through the static
 * FileDialogUtils.installFileChooser, and the finally block installs null in its place.
 */
package com.solvalio.notes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.FileChooserService;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.source.MappedFileSource;

/**
 * Save As through the viewer the editor's document frame is made of: the document takes the
 * chosen file as its source, so a later Save writes that file without asking again and the
 * original file is left as it was.
 */
public class SaveAsSourceTest {

	@TempDir
	Path dir;

	@Test
	public void saveAsMakesTheNewFileTheSource() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File original = dir.resolve("original.pdf").toFile();
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		blank.saveToFile(original.getPath());
		// Read before anything else touches the file, so the last assertion shows the original was
		// never rewritten.
		byte[] originalBytes = Files.readAllBytes(original.toPath());
		File copy = dir.resolve("copy.pdf").toFile();

		// the user picks the new file in the Save As dialog
		int[] asked = new int[1];
		FileDialogUtils.installFileChooser(new FileChooserService() {
			public File chooseFileWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions, String defaultExtension) {
				asked[0]++;
				return copy;
			}

			public File chooseFileWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter, String defaultExtension) {
				asked[0]++;
				return copy;
			}

			public File[] chooseFilesWithExtensions(Component parent, String name, boolean openSelected, int dialogType, String[] extensions) {
				return null;
			}

			public File[] chooseFilesWithFilters(Component parent, String name, boolean openSelected, int dialogType, FileFilter[] filters, FileFilter defaultFilter) {
				return null;
			}

			public boolean isNativeDialogEnabled() {
				return true;
			}
		});
		try {
			// the editor opens files through a mapped source
			PdfDocumentReader doc = new PdfDocumentReader(new MappedFileSource(original), null);
			NotesViewer viewer = new NotesViewer();
			// Arrays, because lambdas may only capture effectively final locals. Slot 0 holds the
			// Save As result and slot 1 the Save result.
			boolean[] saved = new boolean[2];
			SwingUtilities.invokeAndWait(() -> {
				viewer.setDocument(doc);
				saved[0] = viewer.saveAs();
			});
			assertTrue(saved[0]);
			assertEquals(copy.getAbsolutePath(), doc.getSourceFile().getAbsolutePath());

			SwingUtilities.invokeAndWait(() -> {
				try {
					// Runnable cannot throw checked exceptions, so a failure is wrapped here, and
					// invokeAndWait rethrows it as an InvocationTargetException.
					doc.addBlankPage(300, 300);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				saved[1] = viewer.save();
			});
			assertTrue(saved[1]);
			assertEquals(1, asked[0], "the file is asked for once");
			// Two pages is the original one plus the 300 by 300 page, which shows that Save wrote
			// to the copy.
			assertEquals(2, new PdfDocumentReader(copy.getPath(), null).getPageCount());
			assertArrayEquals(originalBytes, Files.readAllBytes(original.toPath()));
		} finally {
			FileDialogUtils.installFileChooser(null);
		}
	}
}
