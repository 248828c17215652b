package com.solvalio.pdfStudio.gui.conversion;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The page of the options dialog for trusted certificates. It holds the controls its options page adds.
 */
public class CertificatesPanel extends JPanel {

	public CertificatesPanel() {
		super(new MigLayout("fillx, wrap 1")); //$NON-NLS-1$
	}
}
