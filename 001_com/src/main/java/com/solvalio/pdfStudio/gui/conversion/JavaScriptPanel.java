package com.solvalio.pdfStudio.gui.conversion;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The page of the options dialog for JavaScript. It holds the controls its options page adds.
 */
public class JavaScriptPanel extends JPanel {

	public JavaScriptPanel() {
		super(new MigLayout("fillx, wrap 1")); //$NON-NLS-1$
	}
}
