package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The choices of the push button properties dialog.
 */
public class PushButtonHelper {

	/**
	 * Fills the layouts (where the label stands against the icon) and the highlight modes
	 * (/H: none, invert, outline, push).
	 */
	public static void fillControls(JComboBox<String> layoutCombo, JComboBox<String> behaviorCombo, JTextField labelField) {
		layoutCombo.removeAllItems();
		for (String key : new String[] { "LabelOnly", "IconOnly", "IconTopLabelBottom", "LabelTopIconBottom", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"IconLeftLabelRight", "LabelLeftIconRight", "LabelOverIcon" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			layoutCombo.addItem(Messages.getString(key));
		}
		behaviorCombo.removeAllItems();
		for (String key : new String[] { "None", "Invert", "Outline", "Push" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			behaviorCombo.addItem(Messages.getString(key));
		}
		labelField.setText(""); //$NON-NLS-1$
	}
}
