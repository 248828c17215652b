package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The check styles of radio buttons and check boxes, and the state of their options.
 */
public class RadioCheckHelper {
	/**
	 * The captions are the ZapfDingbats characters drawn when the button is on: check, circle,
	 * cross, diamond, square and star.
	 */
	private static final String[] CAPTIONS = { "4", "l", "8", "u", "n", "H" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String[] CAPTION_NAMES = { "Check", "Circle", "Cross", "Diamond", "Square", "Star" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static void fillCaptionCombo(JComboBox<String> combo) {
		combo.removeAllItems();
		for (String caption : CAPTIONS) {
			combo.addItem(caption);
		}
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object shown = value;
				for (int i = 0; i < CAPTIONS.length; i++) {
					if (CAPTIONS[i].equals(value)) {
						shown = Messages.getString(CAPTION_NAMES[i]);
					}
				}
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
	}

	/**
	 * Symbol fonts draw the check styles; their text font cannot be chosen.
	 */
	public static boolean isSymbolFont(String fontName) {
		return fontName != null && (fontName.startsWith("ZapfDingbats") || fontName.startsWith("ZaDb") //$NON-NLS-1$ //$NON-NLS-2$
				|| fontName.startsWith("Symbol")); //$NON-NLS-1$
	}

	public static void setControlsEnabled(boolean enable, RadioCheckDialog dialog) {
		dialog.getCaptionCombo().setEnabled(enable);
		dialog.getCircleShapeRadio().setEnabled(enable);
		dialog.getSquareShapeRadio().setEnabled(enable);
		dialog.getExportField().setEnabled(enable);
		dialog.getDefaultOnCheckBox().setEnabled(enable);
	}
}
