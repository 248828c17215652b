/*
 * Drives Crop Page and Crop > Box Margins on a NotesViewer in a real window, then measures the
 * Swing layout that results. showTwoPages writes a two-page letter PDF into the temporary folder,
 * opens it and shows the viewer in a frame. The first test drags a rectangle on the glass pane
 * PageView after DocumentChanger.run. The second answers the crop dialog by setting its first
 * spinner and the option pane's value. Each test disposes its frame before asserting.
 */
package com.solvalio.pdfStudio.modify;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.ui.PageView;

/**
 * Crop Page as the editor runs it: the rectangle dragged over the first page crops it, the page is
 * shown at its new size with the next page right after it, and its thumbnail is drawn anew.
 */
public class DocumentChangerTest {

	/**
	 * JUnit gives each test a fresh folder here, and showTwoPages writes crop.pdf into it.
	 */
	@TempDir
	Path dir;

	// a viewer in a window showing two letter pages
	private NotesViewer showTwoPages(JFrame window) throws Exception {
		File pdf = dir.resolve("crop.pdf").toFile(); //$NON-NLS-1$
		PdfDocument made = new PdfDocument();
		// Two 612 by 792 portrait pages, so a crop that makes the first page wider than tall is
		// visible in its size.
		made.addBlankPage(612, 792);
		made.addBlankPage(612, 792);
		made.saveToFile(pdf.getPath());
		PdfDocumentReader doc = new PdfDocumentReader(pdf.getPath(), null);
		NotesViewer[] built = new NotesViewer[1];
		// The viewer is built on the event thread, then added and shown in a second step on the
		// same thread.
		SwingUtilities.invokeAndWait(() -> built[0] = new NotesViewer());
		NotesViewer viewer = built[0];
		SwingUtilities.invokeAndWait(() -> {
			window.add(viewer);
			window.setSize(1000, 1000);
			window.setVisible(true);
			viewer.setDocument(doc);
		});
		return viewer;
	}

	@Test
	public void croppedPageIsLaidOutAndItsThumbnailDrawnAtItsNewSize() throws Exception {
		// A window and real layout are needed, so the test is skipped when no display is present.
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		JFrame window = new JFrame();
		NotesViewer viewer = showTwoPages(window);
		SwingUtilities.invokeAndWait(() -> {
			JList<Integer> thumbnails = viewer.getThumbnailList();
			// the first thumbnail as shown before the crop
			thumbnails.getCellRenderer().getListCellRendererComponent(thumbnails, 0, 0, false, false);

			// The glass pane is a PageView. run takes it as the surface the crop drag is made on.
			PageView glass = (PageView) viewer.getRootPane().getGlassPane();
			new DocumentChanger(new com.solvalio.pdfStudio.gui.StudioApp(com.solvalio.pdfStudio.pub.PDFStudio.VERSION)).run(viewer, glass);
			Component first = viewer.getPagePanel(1);
			// Mouse events go to the glass pane, so the page bounds are converted from the page's
			// parent into glass coordinates.
			Rectangle page = SwingUtilities.convertRectangle(first.getParent(), first.getBounds(), glass);
			// the top half of the first page dragged over
			int x = page.x + 1, y = page.y + 1, x2 = page.x + page.width - 2, y2 = page.y + page.height / 2;
			// The listener methods are called directly, without the event queue. The drag runs
			// from 1 pixel inside the top-left corner to 2 pixels inside the right edge, at half
			// the page height. That is nearly full width and half height, for example about 612 by
			// 396 points of a 612 by 792 page, which is wider than tall.
			glass.mousePressed(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
			glass.mouseDragged(new MouseEvent(glass, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, y2, 0, false));
			glass.mouseReleased(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false));

			Component second = viewer.getPagePanel(2);
			// If the layout kept the old page height, the gap to the second page would be about
			// half a page. The assertion allows less than half the new height.
			int gap = second.getY() - (first.getY() + first.getHeight());
			// The renderer is asked for row 0 again, and its icon should now be landscape.
			Icon icon = ((JLabel) thumbnails.getCellRenderer().getListCellRendererComponent(thumbnails, 0, 0, false, false)).getIcon();
			// The window is closed before the assertions, so a failed check does not leave it
			// open.
			window.dispose();
			assertTrue(first.getWidth() > first.getHeight(), first.getSize().toString());
			assertTrue(gap < first.getHeight() / 2, "gap " + gap); //$NON-NLS-1$
			assertTrue(icon.getIconWidth() > icon.getIconHeight(), icon.getIconWidth() + "x" + icon.getIconHeight()); //$NON-NLS-1$
		});
	}

	@Test
	public void boxMarginsCutOffLayThePagesOutAtTheirNewWidth() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		JFrame window = new JFrame();
		NotesViewer viewer = showTwoPages(window);
		// Crop > Box Margins: half the width of every page as the left margin
		SwingUtilities.invokeLater(() -> com.solvalio.pdfStudio.gui.CropPagesDialog.showDialog(viewer, window, null, null, null));
		javax.swing.JDialog form = null;
		// Polls up to 100 times every 100 ms, which is about 10 seconds. The last showing JDialog
		// found is the one kept.
		for (int wait = 0; wait < 100 && form == null; wait++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing()) {
					form = (javax.swing.JDialog) w;
				}
			}
		}
		javax.swing.JOptionPane pane = (javax.swing.JOptionPane) find(form, javax.swing.JOptionPane.class);
		// The first formatted text field found depth first is taken as the left margin, and its
		// JSpinner ancestor is the spinner set.
		javax.swing.JSpinner left = (javax.swing.JSpinner) SwingUtilities.getAncestorOfClass(javax.swing.JSpinner.class, find(pane, javax.swing.JFormattedTextField.class));
		SwingUtilities.invokeAndWait(() -> {
			// 306 is half of 612, so each page keeps 306 points of width. Setting the pane's value
			// to OK_OPTION closes the pane as its OK button does.
			left.setValue(306.0);
			pane.setValue(javax.swing.JOptionPane.OK_OPTION);
		});
		// A fixed 300 ms wait for the crop and relayout, with no condition polled.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {
			Component second = viewer.getPagePanel(2);
			window.dispose();
			// At one scale a 306 by 792 page is narrower than half its height: 306 is less than
			// 396.
			assertTrue(second.getWidth() < second.getHeight() / 2, second.getSize().toString());
		});
	}

	/**
	 * Searches depth first and returns the first component of that kind, or null when there is
	 * none.
	 */
	private static Component find(java.awt.Container c, Class<?> kind) {
		for (Component x : c.getComponents()) {
			Component found = kind.isInstance(x) ? x : x instanceof java.awt.Container ? find((java.awt.Container) x, kind) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
