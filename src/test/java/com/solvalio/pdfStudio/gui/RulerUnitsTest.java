package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * The rulers of an editor tab count in the unit of Preferences > Units. It needs a display
 * (xvfb-run).
 */
public class RulerUnitsTest {

	@Test
	public void rulerMarksCentimetresWhenTheUnitsAreCentimetres(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("page.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		// the theme the editor starts with when none is stored
		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// as the General page sets it (the stored preference is read into the same field)
		app.settings().setUnitName("Centimeters"); //$NON-NLS-1$
		app.settings().setShowRulers(true);
		double[] step = new double[2];
		SwingUtilities.invokeAndWait(() -> {
			// an editor window and its tab, as the editor opens them
			DocumentActions controller = new DocumentActions(app);
			JFrame window = controller.getAppSettings();
			DocumentFrame tab = (DocumentFrame) controller.getDocument();
			window.setSize(900, 700);
			window.setVisible(true);
			try {
				tab.loadFile(pdf.getPath());
				window.validate();
				// the marks of the ruler above the pages: every half centimetre reaches this row
				JComponent ruler = (JComponent) tab.getScrollPane().getColumnHeader().getView();
				BufferedImage image = new BufferedImage(ruler.getWidth(), ruler.getHeight(), BufferedImage.TYPE_INT_RGB);
				ruler.paint(image.getGraphics());
				int first = -1;
				for (int x = 0; x < image.getWidth() && step[1] == 0; x++) {
					if (image.getRGB(x, 14) == Color.DARK_GRAY.getRGB()) {
						if (first < 0) {
							first = x;
						} else if (x > first + 1) {
							step[1] = x - first;
						}
					}
				}
				step[0] = 72 / 2.54 / 2 * tab.getScale();
			} catch (Exception x) {
				throw new RuntimeException(x);
			} finally {
				window.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertEquals(step[0], step[1], 1.5);
	}
}
