/*
 * Builds and shows a tree of an optimization's results. createResultsTree turns OptimizeResults
 * into nodes by recursing through addResults, and showResults puts any TreeModel into a modal
 * dialog with every row expanded and a Close button.
 */
package com.solvalio.pdfStudio.optimize;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfOptimizer.OptimizeResult;
import com.solvalio.pdfOptimizer.OptimizeResults;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * Shows what an optimization did: the results tree, all rows expanded, in a modal dialog.
 */
public class OptimizeResultsDialog {

	public static void showResults(Object parent, TreeModel results) {
		// The dialog's owner is the component's window, a Window given itself, or null for
		// anything else.
		Window owner = parent instanceof Component ? SwingUtilities.getWindowAncestor((Component) parent) : null;
		if (parent instanceof Window) {
			owner = (Window) parent;
		}
		final JDialog dialog = new JDialog(owner);
		dialog.setModal(true);
		dialog.setTitle(LabelBundle.lookup.getString("Results")); //$NON-NLS-1$

		JTree tree = new JTree(results);
		// getRowCount grows as rows open, so the loop also reaches the rows each expansion
		// reveals, and every level ends up open.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(420, 320));

		JButton closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		closeButton.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);

		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// The dialog is modal, so this call returns only after Close disposes it.
		dialog.setVisible(true);
	}

	/**
	 * The results under a root node of the title: a group lists its steps, a step reads
	 * "name: value".
	 */
	public static DefaultMutableTreeNode createResultsTree(OptimizeResults results, String title) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(title);
		if (results != null) {
			addResults(root, results.getResults());
		}
		return root;
	}

	private static void addResults(DefaultMutableTreeNode parent, List<OptimizeResult> list) {
		// A step without a child list adds nothing, which is where the recursion stops.
		if (list == null) {
			return;
		}
		for (OptimizeResult result : list) {
			// A result with a child list, even an empty one, shows only its description; a step
			// described as Images with value 12 reads "Images: 12".
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(result.getResults() != null ? result.getDescription() : result.getDescription() + ": " + result.getValue()); //$NON-NLS-1$
			parent.add(node);
			addResults(node, result.getResults());
		}
	}
}
