package melveTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.word.WordToPdfTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The panel of WordFrame and WordApplet: with a source file and an output name picked, Convert to
 * PDF saves the PDF, its name given ".pdf". Headless, the closing message cannot be shown.
 */
public class WordSampleTest {
	@TempDir
	Path dir;

	@Test
	public void convertSavesThePdf() throws Exception {
		assumeTrue(GraphicsEnvironment.isHeadless());
		Path docx = dir.resolve("sample.docx");
		Files.write(docx, WordToPdfTest.docx("Hello from WordFrame"));

		WordSample sample = new WordSample();
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(sample, fields);
		fields.get(0).setText(docx.toString());
		fields.get(1).setText(dir.resolve("out").toString());
		assertThrows(HeadlessException.class, () -> sample.getJbConvertSave().doClick());

		PdfDocument doc = new PdfDocument(dir.resolve("out.pdf").toString(), null);
		assertEquals(1, doc.getPageCount());
	}

	private static void collect(Container c, List<JTextField> fields) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField)
				fields.add((JTextField) child);
			else if (child instanceof Container)
				collect((Container) child, fields);
		}
	}
}
