/*
 * Lays out a modal results dialog: a scrolled tree above one row of three buttons. The constructor
 * builds it through lazy getters, each of which makes its control on the first call and returns
 * that same instance after. Since the constructor has already called every getter, the owner's
 * later calls reach the controls on screen, so the model and listeners it attaches take effect.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ResultsTree;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the fonts that could not be embedded in a tree. Only builds the layout; the owner sets the
 * tree's model and wires the buttons.
 */
public class EmbedResultsDialog extends BaseDialog {

	private ResultsTree resultsTree;
	private JButton expandAllButton;
	private JButton collapseAllButton;
	private JButton closeButton;

	public EmbedResultsDialog(Window owner) {
		super(owner);
		setModal(true);
		setTitle(LabelBundle.lookup.getString("Results")); //$NON-NLS-1$
		JPanel content = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		// The tree's scroll pane asks for 400 by 250, passed through ThemeSettings.scale so the
		// size follows the theme's scale; grow and push let it take any extra room when the dialog
		// is resized.
		content.add(new JScrollPane(getResultsTree()), "grow, push, w " + ThemeSettings.scale(400) + ", h " + ThemeSettings.scale(250) + ", wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// split 3 puts all three buttons in one cell of the second row, and the shared size group
		// sg button gives them one width.
		content.add(getExpandAllButton(), "split 3, sg button"); //$NON-NLS-1$
		content.add(getCollapseAllButton(), "sg button"); //$NON-NLS-1$
		// gapleft push moves Close to the right edge, away from Expand and Collapse.
		content.add(getCloseButton(), "sg button, gapleft push"); //$NON-NLS-1$
		setContentPane(content);
		// pack sizes the dialog from the preferred sizes above, so it has to come after the
		// content pane is set.
		pack();
	}

	public ResultsTree getResultsTree() {
		if (resultsTree == null) {
			resultsTree = new ResultsTree();
		}
		return resultsTree;
	}

	public JButton getExpandAllButton() {
		if (expandAllButton == null) {
			expandAllButton = new JButton(Localizer.bundle.getString("Expand")); //$NON-NLS-1$
		}
		return expandAllButton;
	}

	public JButton getCollapseAllButton() {
		if (collapseAllButton == null) {
			collapseAllButton = new JButton(Localizer.bundle.getString("Collapse")); //$NON-NLS-1$
		}
		return collapseAllButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}
}
