package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Vector;

/**
 * Batch Watermark: adds a stored watermark to each PDF file the user picks.
 */
public class WatermarkCommand extends PresetBatchTask {

	@Override
	protected Vector<ProfileItem> getPresets(DocumentActions docActions) {
		return docActions.getDocumentOptions().getWatermarks();
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("Watermark"); //$NON-NLS-1$
	}
}
