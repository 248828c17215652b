package com.solvalio.pdfStudio.gui.conversion;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The page of the options dialog for tools (the default tools and their behaviour). It holds the controls its options page adds.
 */
public class ToolsPanel extends JPanel {

	public ToolsPanel() {
		super(new MigLayout("fillx, wrap 1")); //$NON-NLS-1$
	}
}
