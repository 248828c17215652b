package com.solvalio.pdfStudio.items;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Hashtable;

/**
 * A split profile: how a document is split into several files. Stored under the TAG node.
 */
public class SplitOptionsPanel extends EditableItem {

	public static final String TAG = "Split"; //$NON-NLS-1$

	protected SplitOptionsPanel() {
	}

	public SplitOptionsPanel(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	public SplitOptionsPanel(ActionSettings settings) {
		super(settings);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		return settings;
	}

	/**
	 * The profile holds no split rule, so the document is left whole.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		return null;
	}
}
