package com.solvalio.pdfStudio.gui;

import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * Helpers of the look-and-feel options.
 */
public class LookAndFeelUtil {

	private LookAndFeelUtil() {
	}

	/**
	 * A combo of the variants of the look and feel: the names of the installed looks.
	 */
	public static JComboBox<String> createVariantCombo() {
		JComboBox<String> combo = new JComboBox<String>();
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			combo.addItem(info.getName());
		}
		return combo;
	}
}
