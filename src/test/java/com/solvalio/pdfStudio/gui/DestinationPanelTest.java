package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The Destinations pane of the editor deletes the selected named destinations.
 */
public class DestinationPanelTest {

	@TempDir
	Path dir;

	private static JTable tableOf(java.awt.Container c) {
		for (java.awt.Component x : c.getComponents()) {
			JTable t = x instanceof JTable ? (JTable) x : x instanceof java.awt.Container ? tableOf((java.awt.Container) x) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void deletingSeveralDestinationsRemovesTheirRowsOnTheEventThread() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /Dests << /a [3 0 R /Fit] /b [3 0 R /Fit] /c [3 0 R /Fit] >> >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>" }; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder sb = new StringBuilder("%PDF-1.4\n"); //$NON-NLS-1$
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length())); //$NON-NLS-1$
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File pdf = dir.resolve("dests.pdf").toFile(); //$NON-NLS-1$
		Files.write(pdf.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));

		Viewer viewer = new Viewer();
		DestinationPanel[] panel = new DestinationPanel[1];
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			panel[0] = new DestinationPanel(viewer, null, null);
			JTable table = tableOf(panel[0]);
			assertEquals(3, table.getRowCount());
			table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			table.selectAll();
			panel[0].actionPerformed(new java.awt.event.ActionEvent(panel[0], 0, "Delete")); //$NON-NLS-1$
		});
		try {
			int[] rows = { -1 };
			for (int wait = 0; wait < 100 && rows[0] != 0; wait++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> rows[0] = tableOf(panel[0]).getRowCount());
			}
			assertEquals(0, rows[0]);
			assertEquals(3, onEventThread.size());
			assertTrue(!onEventThread.contains(Boolean.FALSE), onEventThread.toString());
			assertTrue(viewer.getDocument().getDestinationList() == null || viewer.getDocument().getDestinationList().isEmpty());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}
}
