/*
 * Opens a WordFrame, types a generated one-page .docx and an output name without extension into
 * its first two text fields, and clicks the panel's convert-and-save button. It then waits for the
 * result dialog, closes it and checks that out.pdf has one page. It is skipped without a display.
 */
package melveTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.document.PdfDocument;
import com.solvalio.word.WordToPdfTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The panel of WordFrame and WordApplet: with a source file and an output name picked, Convert to
 * PDF saves the PDF, its name given ".pdf", and says so in its closing message.
 */
public class WordSampleTest {
	@TempDir
	Path dir;

	@Test
	public void convertSavesThePdf() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path docx = dir.resolve("sample.docx");
		Files.write(docx, WordToPdfTest.docx("Hello from WordFrame"));

		// The one-element array lets the lambda on the event thread hand the frame back.
		WordFrame[] frame = new WordFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new WordFrame();
			List<JTextField> fields = new ArrayList<JTextField>();
			collect(frame[0].getContentPane(), fields);
			// Fields are taken in the depth-first order in which collect meets them in the
			// component tree.
			fields.get(0).setText(docx.toString());
			fields.get(1).setText(dir.resolve("out").toString());
		});
		try {
			// invokeLater keeps this thread free to poll while the click's action, and any modal
			// dialog it opens, holds the event thread.
			SwingUtilities.invokeLater(((WordSample) frame[0].getContentPane()).getJbConvertSave()::doClick);
			JOptionPane message = null;
			// Up to 300 polls of 100 ms, about 30 seconds; if no dialog shows, message stays null
			// and the assertion below throws NullPointerException.
			for (int i = 0; i < 300 && message == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						message = find((JDialog) w);
			}
			assertEquals("Conversion Succeeded", message.getMessage());
			JOptionPane shown = message;
			// Setting the value closes the option pane's dialog, so the click's action can return.
			SwingUtilities.invokeAndWait(() -> shown.setValue(JOptionPane.OK_OPTION));

			PdfDocument doc = new PdfDocument(dir.resolve("out.pdf").toString(), null);
			assertEquals(1, doc.getPageCount());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			JOptionPane found = child instanceof JOptionPane ? (JOptionPane) child
					: child instanceof Container ? find((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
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
