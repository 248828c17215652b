package com.solvalio.pdfStudio.gui.conversion;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The page of the options dialog for spell checking. It holds the controls its options page adds.
 */
public class SpellCheckPanel extends JPanel {

	public SpellCheckPanel() {
		super(new MigLayout("fillx, wrap 1")); //$NON-NLS-1$
	}
}
