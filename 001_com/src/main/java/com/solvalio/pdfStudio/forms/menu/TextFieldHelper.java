package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Lets the user pick one of the saved text field formats for a text field.
 */
public class TextFieldHelper {
	private final Vector<ProfileItem> formats;

	/**
	 * @param formats the saved text field formats
	 */
	public TextFieldHelper(Vector<ProfileItem> formats) {
		this.formats = formats;
	}

	/**
	 * @return the format picked, or null if the user cancelled or there is none to pick
	 */
	public TextFieldFormat showDialog(Window owner) {
		if (formats == null || formats.isEmpty()) {
			return null;
		}
		JComboBox<ProfileItem> box = new JComboBox<ProfileItem>(formats);
		if (JOptionPane.showConfirmDialog(owner, box, LabelBundle.lookup.getString("TextField"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}
		Object chosen = box.getSelectedItem();
		return chosen instanceof TextFieldFormat ? (TextFieldFormat) chosen : null;
	}
}
