package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.RecentCommentList;
import com.solvalio.pdfStudio.util.StampLabel;

/**
 * A stamp picked in the editor's Stamps menu becomes the tool: a click on the page puts it there,
 * and it is saved. It needs a display (xvfb-run).
 */
public class StampMenuTest {

	@Test
	@SuppressWarnings("unchecked")
	public void stampPickedInTheMenuLandsWhereThePageIsClicked(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File pdf = dir.resolve("page.pdf").toFile(); //$NON-NLS-1$
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// the comment history the program's start makes, which a comment added is put in
		Field history = StudioApp.class.getDeclaredField("recentComments"); //$NON-NLS-1$
		history.setAccessible(true);
		history.set(app, new RecentCommentList(app.settings().getToolSize()));
		List<Double> rect = new ArrayList<Double>();
		SwingUtilities.invokeAndWait(() -> {
			DocumentActions controller = new DocumentActions(app);
			// in the program's window list, as createWindow keeps it
			app.getDocuments().add(controller);
			JFrame window = controller.getAppSettings();
			DocumentFrame tab = (DocumentFrame) controller.getDocument();
			window.setSize(900, 700);
			window.setVisible(true);
			try {
				tab.loadFile(pdf.getPath());
				window.validate();
				// a stamp's item of the Stamps menu, as the quick access toolbar makes it
				JCommandMenuButton item = new JCommandMenuButton("Approved", new EmptyResizableIcon(16)); //$NON-NLS-1$
				item.putClientProperty("RubberStampList", new StampLabel("Approved")); //$NON-NLS-1$ //$NON-NLS-2$
				item.getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
				item.addActionListener(controller);
				item.doActionClick();

				// a click on the page at (200, 300)
				PageView view = (PageView) tab.getPagePanel(1);
				Component glass = tab.getRootPane().getGlassPane();
				Point2D p = view.getPageTransform().transform(new Point2D.Double(200, 300), null);
				Point at = SwingUtilities.convertPoint(view, (int) Math.round(p.getX()), (int) Math.round(p.getY()), glass);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((PdfDocumentReader) tab.getDocument()).save(out);
				PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null);
				for (Object o : saved.getPage(0).getAnnotations()) {
					if ("Stamp".equals(((Annotation) o).getSubtype())) { //$NON-NLS-1$
						PdfArray r = (PdfArray) ((Annotation) o).getDictionary().get("Rect"); //$NON-NLS-1$
						for (int i = 0; i < 4; i++) {
							rect.add(((PdfNumber) r.get(i)).doubleValue());
						}
					}
				}
			} catch (Exception x) {
				throw new RuntimeException(x);
			} finally {
				window.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		// one stamp, its top left corner where the page was clicked
		assertEquals(4, rect.size());
		assertEquals(200, Math.min(rect.get(0), rect.get(2)), 2);
		assertEquals(300, Math.max(rect.get(1), rect.get(3)), 2);
	}
}
