package com.solvalio.pdfStudio.profiles;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Hashtable;

/**
 * A stamp stored under the node getTag names, with the unit its sizes are given in. The stamp holds
 * no text or image, so applying it leaves the document as it is.
 */
public abstract class UnitStamp extends DocumentOutput {

	private static final String UNITS_KEY = "Units"; //$NON-NLS-1$

	private String units;

	protected UnitStamp() {
	}

	protected UnitStamp(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	/**
	 * A new stamp with no text or image; units is "Inches" or "Points".
	 */
	protected UnitStamp(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu);
		this.units = units;
	}

	protected UnitStamp(ActionSettings settings) {
		super(settings);
		units = settings.get(UNITS_KEY);
	}

	/**
	 * The node the stamp is stored under, also the key of its title.
	 */
	protected abstract String getTag();

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(getTag());
		saveTo(settings);
		settings.put(UNITS_KEY, units);
		return settings;
	}

	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		return null;
	}

	@Override
	public String getTitle() {
		return LabelBundle.lookup.getString(getTag());
	}

	@Override
	public String getDisplayName() {
		return getTitle();
	}
}
