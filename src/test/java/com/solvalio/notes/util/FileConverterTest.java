package com.solvalio.notes.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;

/**
 * Convert to PDF of a text attachment in the notes viewer's attachments panel: the viewer hands
 * the attachment's copy to the converter with no page settings, for the default pages.
 */
public class FileConverterTest {

	@TempDir
	Path dir;

	@Test
	public void textFileConvertsWithDefaultPageSettings() throws Exception {
		File txt = dir.resolve("notes.txt").toFile();
		Files.write(txt.toPath(), "first line of the attached notes".getBytes("UTF-8"));

		PdfDocumentReader doc = FileConverter.convert(txt, null, null);

		assertTrue(doc.getPageCount() >= 1);
		assertTrue(doc.extractText(0).contains("first line"), doc.extractText(0));
	}
}
