package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Vector;

/**
 * Batch Header and Footer: adds a stored header and footer to each PDF file the user picks.
 */
public class HeaderFooterCommand extends PresetBatchTask {

	@Override
	protected Vector<ProfileItem> getPresets(DocumentActions docActions) {
		return docActions.getDocumentOptions().getHeaderFooters();
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("HeaderFooter"); //$NON-NLS-1$
	}
}
