package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The entries of a profile combo that are not profiles.
 */
public class ProfileChoices {

	/**
	 * No profile: the settings shown are the dialog's own and no profile is loaded into it.
	 */
	public static final Object NONE = new Object() {
		@Override
		public String toString() {
			return LabelBundle.lookup.getString("None"); //$NON-NLS-1$
		}
	};

	private ProfileChoices() {
	}
}
