package com.solvalio.pdfStudio.items;

import com.solvalio.pdfStudio.profiles.UnitStamp;
import com.solvalio.settings.ActionSettings;

/**
 * A header and footer stamp, stored under the TAG node with the unit its sizes are given in.
 */
public class HeaderFooterItem extends UnitStamp {

	public static final String TAG = "HeaderFooter"; //$NON-NLS-1$

	protected HeaderFooterItem() {
	}

	protected HeaderFooterItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	/**
	 * A new item with no header or footer text; units is "Inches" or "Points".
	 */
	public HeaderFooterItem(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public HeaderFooterItem(ActionSettings settings) {
		super(settings);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
