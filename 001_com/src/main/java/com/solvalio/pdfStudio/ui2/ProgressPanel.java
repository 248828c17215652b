package com.solvalio.pdfStudio.ui2;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Titled panel with the progress bar of a batch run, shown beside the destination choices.
 */
public class ProgressPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressPanel() {
		super(new MigLayout("fillx")); //$NON-NLS-1$
		setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Progress"))); //$NON-NLS-1$
		progressBar.setStringPainted(true);
		add(progressBar, "growx"); //$NON-NLS-1$
	}
}
