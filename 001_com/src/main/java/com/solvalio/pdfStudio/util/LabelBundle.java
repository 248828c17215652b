package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.BundleControl;
import com.solvalio.pdf.dialogs.Platform;

import java.util.ResourceBundle;

public class LabelBundle {

	public static LabelLookup lookup = new LabelLookup();
	public static final LabelLookup bundle = lookup;
	public static final LabelLookup instance = lookup;
	public static final LabelLookup INSTANCE = lookup;
	public static final LabelLookup DEFAULT = lookup;
	public static final LabelLookup labels = lookup;
	public static final LabelLookup strings = lookup;
	public static final LabelLookup propertyStrings = lookup;
	public static final LabelLookup studioLabels = lookup;
	private static ResourceBundle resources;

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
				return resources.getString(labelTag);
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

		/*
		 * The same lookup under the other names callers use.
		 */

		public String getString(String labelTag) {
			return getLabel(labelTag);
		}

		public String get(String labelTag) {
			return getLabel(labelTag);
		}

		public String getText(String labelTag) {
			return getLabel(labelTag);
		}

		public String getMessage(String labelTag) {
			return getLabel(labelTag);
		}

		public String lookup(String labelTag) {
			return getLabel(labelTag);
		}
	}

	/**
	 * Static access to the same labels.
	 */
	public static class PropertyStrings {

		public static final LabelLookup bundle = lookup;

		public static String getString(String labelTag) {
			return lookup.getLabel(labelTag);
		}

		public static String getLabel(String labelTag) {
			return lookup.getLabel(labelTag);
		}

		public static String get(String labelTag) {
			return lookup.getLabel(labelTag);
		}

		public static String lookup(String labelTag) {
			return lookup.getLabel(labelTag);
		}
	}
}
