/*
 * Builds the comment export options panel from a DocumentActions object's settings store and app
 * settings, titled by the BatchExportForm string.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

public class BatchCommentExportForm extends CommentExportOptionsPanel {
	public BatchCommentExportForm(DocumentActions actions) {
		super(actions.getSettingsStore(), actions.getAppSettings());
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.PropertyStrings.getString("BatchExportForm");
	}
}
