package com.solvalio.pdfStudio.optimize.audit;

import com.solvalio.pdfOptimizer.AuditResult;
import com.solvalio.pdfOptimizer.AuditResults;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows what an audit found: one line per category with its object count, its size and its share
 * of the file, groups holding their categories.
 */
public class AuditResultPanel extends JPanel {

	public AuditResultPanel(AuditResults results) {
		super(new BorderLayout());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(NumberFormat.getIntegerInstance().format(results.getTotalBytes()) + " bytes"); //$NON-NLS-1$
		addResults(root, results.getResults(), results.getTotalBytes());

		JTree tree = new JTree(root);
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(480, 360));
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Example: 2 fonts of 30,000 bytes in a 120,000 byte file read "Fonts: 2, 30,000 bytes (25.0%)".
	 */
	private static void addResults(DefaultMutableTreeNode parent, List<AuditResult> results, long totalBytes) {
		if (results == null) {
			return;
		}
		NumberFormat numbers = NumberFormat.getIntegerInstance();
		for (AuditResult result : results) {
			double share = totalBytes > 0 ? result.getBytes() * 100.0 / totalBytes : 0;
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(result.getDescription() + ": " + result.getCount() + ", " //$NON-NLS-1$ //$NON-NLS-2$
					+ numbers.format(result.getBytes()) + " bytes (" + String.format("%.1f", share) + "%)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			parent.add(node);
			addResults(node, result.getChildren(), totalBytes);
		}
	}
}
