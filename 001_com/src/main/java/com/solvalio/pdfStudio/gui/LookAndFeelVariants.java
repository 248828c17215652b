package com.solvalio.pdfStudio.gui;

import javax.swing.UIManager;

/**
 * The look-and-feel variants the display options offer (see LookAndFeelUtil.createVariantCombo):
 * the names of the installed looks.
 */
public class LookAndFeelVariants {

	private LookAndFeelVariants() {
	}

	/**
	 * @return the entry of the variant combo that stands for a stored variant: the name of the
	 *         installed look whose name or class name it is, else the stored value itself
	 */
	public static String labelFor(String variant) {
		if (variant == null) {
			return null;
		}
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (variant.equals(info.getName()) || variant.equals(info.getClassName())) {
				return info.getName();
			}
		}
		return variant;
	}
}
