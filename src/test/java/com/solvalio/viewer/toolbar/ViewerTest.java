package com.solvalio.viewer.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page view both windows embed: it opens a PDF, moves between its pages, zooms, turns the view
 * and finds text on a later page.
 */
public class ViewerTest {

	@TempDir
	Path dir;

	@Test
	public void opensAPdfAndMovesThroughIt() throws Exception {
		File pdf = dir.resolve("three.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		for (int i = 1; i <= 3; i++) {
			PdfPage page = doc.addBlankPage(612, 792);
			Graphics2D g = page.createGraphics();
			g.setFont(new Font("Helvetica", Font.PLAIN, 24));
			// the demo mode turns one word in several into DEMO; repeated lines keep one
			for (int line = 0; line < 3; line++) {
				g.drawString(i == 3 ? "Zebra" : "Page", 72, 100 + 40 * line);
			}
			g.dispose();
		}
		doc.saveToFile(pdf.getPath());

		Viewer viewer = new Viewer();
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertEquals(3, viewer.getPageCount());
			assertEquals(1, viewer.getCurrentPage());

			viewer.nextPage();
			assertEquals(2, viewer.getCurrentPage());
			viewer.setPageNumber(9);
			assertEquals(3, viewer.getCurrentPage());
			viewer.firstPage();

			double zoom = viewer.getZoom();
			viewer.zoomIn();
			assertTrue(viewer.getZoom() > zoom);
			int rotation = viewer.getViewRotation();
			viewer.rotateClockwise();
			assertEquals((rotation + 90) % 360, viewer.getViewRotation());

			assertEquals(3, viewer.findText("zebra", false));
			assertEquals(3, viewer.getCurrentPage());
			assertEquals(0, viewer.findText("Zebra crossing", false));
		});
	}

	@Test
	public void fittedHeightIsFittedAgainAfterTheViewTurns() throws Exception {
		File pdf = dir.resolve("one.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		Viewer viewer = new Viewer();
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(800, 600);
				frame.setVisible(true);
				try {
					viewer.loadFile(pdf.getPath());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			double[] zooms = new double[2];
			SwingUtilities.invokeAndWait(() -> {
				viewer.fitHeight();
				zooms[0] = viewer.getZoom();
				viewer.rotateClockwise();
				zooms[1] = viewer.getZoom();
			});
			// the turned page is 612 points high instead of 792
			assertEquals(zooms[0] * 792 / 612, zooms[1], 1, zooms[0] + " " + zooms[1]);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	public void zoomBetweenWholePercentsIsKeptWhileTheMainToolbarShowsIt() throws Exception {
		File pdf = dir.resolve("one.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(pdf.getPath());

		Viewer viewer = new Viewer();
		SwingUtilities.invokeAndWait(() -> {
			viewer.getMainToolbar();
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// as a fit to the page or the width sets it; the toolbar shows it rounded
			viewer.setZoom(66.7);
			assertEquals(66.7, viewer.getZoom(), 0.001);
		});
	}

	@Test
	public void everyTopLevelBookmarkIsExpandedWhenTheDocumentOpens() throws Exception {
		// two top-level bookmarks, each with a child
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>", "<< /Type /Outlines /First 5 0 R /Last 6 0 R /Count 4 >>",
				"<< /Title (One) /Parent 4 0 R /Next 6 0 R /First 7 0 R /Last 7 0 R /Count 1 /Dest [3 0 R /Fit] >>",
				"<< /Title (Two) /Parent 4 0 R /Prev 5 0 R /First 8 0 R /Last 8 0 R /Count 1 /Dest [3 0 R /Fit] >>",
				"<< /Title (One A) /Parent 5 0 R /Dest [3 0 R /Fit] >>", "<< /Title (Two A) /Parent 6 0 R /Dest [3 0 R /Fit] >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		File pdf = dir.resolve("outline.pdf").toFile();
		java.nio.file.Files.write(pdf.toPath(), sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));

		Viewer viewer = new Viewer();
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			javax.swing.JTree tree = viewer.getBookmarkTree();
			javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot();
			assertEquals(2, root.getChildCount());
			for (int i = 0; i < root.getChildCount(); i++) {
				javax.swing.tree.DefaultMutableTreeNode top = (javax.swing.tree.DefaultMutableTreeNode) root.getChildAt(i);
				assertTrue(tree.isExpanded(new javax.swing.tree.TreePath(top.getPath())), top.toString());
			}
		});
	}
}
