package com.solvalio.pdfStudio.items;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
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

	// the folder the parts are written to; the batch split sets it for each file it splits
	private String outputFolder;

	public String getOutputFolder() {
		return outputFolder;
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	/**
	 * Splits the document shown in the window as apply does.
	 */
	public String split(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer window) throws PDFException {
		try {
			return apply(reader, params, progress, window);
		} catch (PDFException e) {
			throw e;
		} catch (Exception e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * The profile holds no split rule, so the document is left whole.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		return null;
	}
}
