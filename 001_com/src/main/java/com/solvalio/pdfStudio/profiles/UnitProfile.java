package com.solvalio.pdfStudio.profiles;

import com.solvalio.settings.ActionSettings;

/**
 * A watermark stamp, stored under the TAG node with the unit its sizes are given in.
 */
public class UnitProfile extends UnitStamp {

	public static final String TAG = "Watermark"; //$NON-NLS-1$

	/**
	 * A new watermark with no text or image; units is "Inches" or "Points".
	 */
	public UnitProfile(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public UnitProfile(ActionSettings settings) {
		super(settings);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
