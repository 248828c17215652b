package com.solvalio.viewer.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bookmarks pane shows a title the document gives as it is, markup and all.
 */
public class BookmarkTitlesTest {

	@TempDir
	Path dir;

	@Test
	public void aTitleWithMarkupShowsAsText() throws Exception {
		String title = "<html><b>Intro</b>";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>", "<< /Type /Outlines /First 5 0 R /Last 5 0 R /Count 1 >>",
				"<< /Title (" + title + ") /Parent 4 0 R /Dest [3 0 R /Fit] >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		File pdf = dir.resolve("outline.pdf").toFile();
		Files.write(pdf.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));

		Viewer viewer = new Viewer();
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.loadFile(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			JTree tree = viewer.getBookmarkTree();
			Object node = tree.getPathForRow(0).getLastPathComponent();
			JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
			assertEquals(title, label.getText());
			// a label that reads its text as HTML keeps the parsed view under this key
			assertNull(label.getClientProperty(BasicHTML.propertyKey));
		});
	}
}
