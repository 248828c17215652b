/*
 * Tests the Batch tab's comment-deletion command, the saving of action sequences to a settings
 * file, and how a FileSelection expands folders into their PDF files. DeleteComments drives the
 * inherited open, processDocument and write steps with a fixed file list and output folder instead
 * of dialogs. commentedPdf builds the input files for the first and third tests, and the written
 * files are reloaded with PDFBox for checking. The second test writes a sequence under an
 * ActionSettings root, loads it into a fresh ActionSettings, and rebuilds it with
 * ActionSequence.fromSettings.
 */
package com.solvalio.pdfStudio.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.FileSelection;
import com.solvalio.pdfStudio.actions.RotatePageAction;
import com.solvalio.pdfStudio.actions.SaveAction;
import com.solvalio.pdfStudio.gui.BatchDeleteCommentsTask;
import com.solvalio.settings.ActionSettings;

/**
 * The Batch tab's commands and the action sequences of its Actions button.
 */
public class BatchJobsTest {

	/** The batch command with the files and the output folder its dialogs would give. */
	static class DeleteComments extends BatchDeleteCommentsTask {
		/**
		 * Each file goes through open, processDocument and write in that order before the next
		 * file starts, so an exception on one file stops the loop and later files are not written.
		 */
		void runOn(File[] files, File folder) throws Exception {
			for (File file : files) {
				PdfDocumentReader doc = open(file);
				processDocument(doc);
				write(doc, file, folder);
			}
		}
	}

	/**
	 * Writes a one-page Letter PDF to dir/name holding a single text note at (100, 600), 20 by 20;
	 * the note's contents include the name, so the notes in a.pdf and b.pdf differ.
	 */
	private static File commentedPdf(Path dir, String name) throws Exception {
		File f = dir.resolve(name).toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 600, 20, 20));
			note.setContents("note of " + name);
			page.getAnnotations().add(note);
			doc.save(f);
		}
		return f;
	}

	@Test
	void deleteCommentsBatchClearsEachFile(@TempDir Path dir) throws Exception {
		// The output folder is kept apart from the inputs, so a file found there was written by
		// the command and is not an input.
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		File[] files = { commentedPdf(dir, "a.pdf"), commentedPdf(dir, "b.pdf") };

		new DeleteComments().runOn(files, out);

		for (File file : files) {
			// The written file keeps the input's name, so a.pdf is expected at out/a.pdf.
			File written = new File(out, file.getName());
			assertTrue(written.isFile(), written.getPath());
			try (PDDocument doc = PDDocument.load(written)) {
				assertEquals(1, doc.getNumberOfPages());
				// The page count of 1 shows the page itself survived; only its annotation list
				// must be empty.
				assertEquals(0, doc.getPage(0).getAnnotations().size(), written.getName());
			}
		}
	}

	@Test
	void savedActionSequenceComesBackWithItsSteps(@TempDir Path dir) throws Exception {
		ActionSequence seq = new ActionSequence();
		seq.setName("RotSeq");
		// The list is cleared before c.pdf is added, so the comparison at the end covers exactly
		// one file.
		seq.getFilesToProcess().getFiles().clear();
		seq.getFilesToProcess().getFiles().add(new File(dir.toFile(), "c.pdf"));
		seq.getActions().add(new RotatePageAction());
		seq.getActions().add(new SaveAction());

		// written and read back as the settings keep the sequences in actions.xml
		File file = dir.resolve("actions.xml").toFile();
		// The sequence is read back from child 0, which holds only because this root gets a single
		// child.
		ActionSettings root = new ActionSettings("Actions");
		root.addChild(seq.toSettings());
		root.write(file);
		ActionSettings loaded = new ActionSettings();
		loaded.load(file);
		ActionSequence back = ActionSequence.fromSettings(loaded.getChildren().get(0));

		assertEquals("RotSeq", back.getName());
		// The step types are compared as an ordered list, so swapping the two steps would fail the
		// test.
		assertEquals(Arrays.asList("RotatePage", "Save"), Arrays.asList(back.getActions().get(0).getActionType(), back.getActions().get(1).getActionType()));
		assertTrue(back.getActions().get(0) instanceof RotatePageAction);
		// c.pdf is never created; the comparison uses File equality on paths, so the file need not
		// exist.
		assertEquals(seq.getFilesToProcess().getFiles(), back.getFilesToProcess().getFiles());
	}

	@Test
	void foldersToProcessOpenIntoTheirPdfFilesInPlace(@TempDir Path dir) throws Exception {
		File folder = Files.createDirectory(dir.resolve("in")).toFile();
		// in/ holds a.pdf and a non-PDF file, empty/ holds nothing, and z.pdf is a plain file; the
		// expected result drops notes.xyz and the empty folder and keeps the list's order.
		commentedPdf(folder.toPath(), "a.pdf");
		Files.write(folder.toPath().resolve("notes.xyz"), new byte[] { 'x' });
		File empty = Files.createDirectory(dir.resolve("empty")).toFile();
		File single = commentedPdf(dir, "z.pdf");

		FileSelection files = new FileSelection();
		// files added in the editor instead of the open one
		files.getFiles().clear();
		files.getFiles().addAll(Arrays.asList(folder, empty, single));
		files.resolveCurrentOpenFile(null);

		assertEquals(Arrays.asList(new File(folder, "a.pdf"), single), files.getFiles());
	}

	@Test
	void folderThatCannotBeListedGivesNoFiles(@TempDir Path dir) throws Exception {
		// a folder picked for the sequence and removed before its files are listed
		File gone = dir.resolve("gone").toFile();

		// gone is never created, so listing it must give an empty list and not throw.
		assertTrue(new FileSelection().listPdfFiles(gone).isEmpty());
	}
}
