/*
 * Specializes the list editor panel for batch splitting. It supplies localized title and border
 * texts from the label bundle and adjusts the content panel that the parent class builds.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Batch split panel
 */
public class BatchSplitPanel extends ListEditorPanel {
	private static final long SERIAL_VERSION_ID = -5729162888701662711L;

	public BatchSplitPanel(DocumentActions dact) {
		super(dact);
	}
	
	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("BatchSplit"); //$NON-NLS-1$
	}
	
	@Override
	public String getBorderTitle() {
		return LabelBundle.lookup.getString("SplitDocument"); //$NON-NLS-1$
	}
	
	@Override
	protected JPanel createContentPanel() {
		JPanel p = super.createContentPanel();
		p.remove(createSaveFilesPanel()); 
		return p;
	}
}
