/*
 * Loads the StudioLabels resource bundle once and serves label text through one shared lookup,
 * returning the tag itself when a label is missing.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.BundleControl;
import com.solvalio.pdf.dialogs.Platform;

import java.util.ResourceBundle;

public class LabelBundle {

	public static LabelLookup lookup = new LabelLookup();
	private static ResourceBundle bundle;

	static {
		// A custom BundleControl is used only before Java 9 and when default bundles are not
		// requested.
		if (Platform.getJavaVersion() < 9 && !Platform.useDefaultBundles()) {
			bundle = ResourceBundle.getBundle("labels/StudioLabels", new BundleControl()); //$NON-NLS-1$
		} else {
			bundle = ResourceBundle.getBundle("labels/StudioLabels"); //$NON-NLS-1$
		}
	}

	public static class LabelLookup {

		public String getString(String labelTag) {
			try {
				return bundle.getString(labelTag);
			} catch (RuntimeException e) {
				Logger.warn(e);
				return labelTag;
			}
		}

		/**
		 * The hint is not used; this returns the same as getString.
		 */
		public String getLabelWithHint(String labelTag, String hint) {
			return getString(labelTag);
		}
	}

	/**
	 * Static access to the same labels.
	 */
	public static class PropertyStrings {

		public static final LabelLookup bundle = lookup;

		public static String getString(String labelTag) {
			return lookup.getString(labelTag);
		}
	}
}
