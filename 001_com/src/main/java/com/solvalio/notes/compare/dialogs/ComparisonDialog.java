package com.solvalio.notes.compare.dialogs;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * The base of the dialogs that show a comparison of two documents over a viewer; the viewer's
 * dialog hooks place their minimize button at the top right corner of its content.
 */
public abstract class ComparisonDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected ComparisonDialog(Window owner) {
		super(owner);
	}

	/**
	 * The component that holds the comparison.
	 */
	public abstract JComponent getContentComponent();
}
