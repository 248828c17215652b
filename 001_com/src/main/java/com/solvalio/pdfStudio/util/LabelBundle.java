package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.BundleControl;
import com.solvalio.pdf.dialogs.Platform;

import java.util.ResourceBundle;

public class LabelBundle {

	public static LabelLookup lookup = new LabelLookup();
	private static ResourceBundle bundle;

	static {
		// The custom BundleControl is used only on Java before 9 and when default bundles are not
		// requested.
		if (Platform.getJavaVersion() < 9 && !Platform.useDefaultBundles()) {
			resources = ResourceBundle.getBundle("labels/StudioLabels", new BundleControl()); //$NON-NLS-1$
		} else {
			resources = ResourceBundle.getBundle("labels/StudioLabels"); //$NON-NLS-1$
		}
	}

	public static class LabelLookup {

		public String getLabel(String labelTag) {
			try {
				return bundle.getString(labelTag);
			} catch (RuntimeException e) {
				Logger.warn(e);
				return labelTag;
			}
		}

		/**
		 * The hint is not used; this returns the same as getLabel.
		 */
		public String getLabelWithHint(String labelTag, String hint) {
			return getLabel(labelTag);
		}
	}
}
