/*
 * Batch list editor panel for applying a watermark across many documents; it only supplies the
 * localized window title and border title on top of the inherited list editor.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

public class WatermarkBatchAction extends ListEditorPanel {
	private static final long SERIAL_VERSION = -5729162888701662711L;

	/**
	 * Constructor setting the document actions for the panel.
	 */
	public WatermarkBatchAction(DocumentActions documentActions) {
		super(documentActions);
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("ApplyWatermarkBatch"); //$NON-NLS-1$
	}

	@Override
	public String getBorderTitle() {
		return LabelBundle.lookup.getString("SelectWatermark"); //$NON-NLS-1$
	}

}
