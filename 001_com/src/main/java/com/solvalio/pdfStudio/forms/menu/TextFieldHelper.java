package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.util.Vector;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;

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

	/**
	 * The alignments of a text field; the properties dialog reads Center and Right back by these
	 * texts and takes anything else as left.
	 */
	public static void fillAlignmentCombo(JComboBox<String> combo) {
		combo.removeAllItems();
		combo.addItem(Localizer.AnnotationStrings.getString("Left")); //$NON-NLS-1$
		combo.addItem(Messages.getString("Center")); //$NON-NLS-1$
		combo.addItem(Localizer.AnnotationStrings.getString("Right")); //$NON-NLS-1$
	}

	/**
	 * Keeps the text options consistent as one changes: a comb field is single line, plain and
	 * not a password, and its character count replaces the character limit; a password is not
	 * spell checked.
	 */
	public static void handleItemChange(ItemEvent e, TextFieldDialog dialog) {
		boolean comb = dialog.getCombCheckBox().getState() == MixedCheckBox.CHECKED;
		boolean limit = dialog.getLimitCharsCheckBox().getState() == MixedCheckBox.CHECKED;
		if (e.getSource() == dialog.getCombCheckBox() && comb) {
			dialog.getMultilineCheckBox().setSelected(false);
			dialog.getPasswordCheckBox().setSelected(false);
			dialog.getRichTextCheckBox().setSelected(false);
			dialog.getLimitCharsCheckBox().setSelected(false);
			limit = false;
		} else if (e.getSource() == dialog.getLimitCharsCheckBox() && limit
				|| (e.getSource() == dialog.getMultilineCheckBox() || e.getSource() == dialog.getPasswordCheckBox()
						|| e.getSource() == dialog.getRichTextCheckBox()) && ((MixedCheckBox) e.getSource()).getState() == MixedCheckBox.CHECKED) {
			dialog.getCombCheckBox().setSelected(false);
			comb = false;
		}
		if (e.getSource() == dialog.getPasswordCheckBox() && dialog.getPasswordCheckBox().getState() == MixedCheckBox.CHECKED) {
			dialog.getSpellCheckCheckBox().setSelected(false);
		}
		dialog.getCombCharsSpinner().setEnabled(comb);
		dialog.getMaxCharsSpinner().setEnabled(limit);
		if (comb && dialog.getCombCharsSpinner().getValue() == null) {
			dialog.getCombCharsSpinner().setValue(Integer.valueOf(1));
		}
		if (limit && dialog.getMaxCharsSpinner().getValue() == null) {
			dialog.getMaxCharsSpinner().setValue(Integer.valueOf(1));
		}
	}

	/**
	 * Locked fields keep their text options.
	 */
	public static void setControlsEnabled(boolean enable, TextFieldDialog dialog) {
		dialog.getAlignmentCombo().setEnabled(enable);
		dialog.getDefaultValueField().setEnabled(enable);
		dialog.getMultilineCheckBox().setEnabled(enable);
		dialog.getPasswordCheckBox().setEnabled(enable);
		dialog.getRichTextCheckBox().setEnabled(enable);
		dialog.getCombCheckBox().setEnabled(enable);
		dialog.getSpellCheckCheckBox().setEnabled(enable);
		dialog.getScrollCheckBox().setEnabled(enable);
		dialog.getLimitCharsCheckBox().setEnabled(enable);
		dialog.getCombCharsSpinner().setEnabled(enable && dialog.getCombCheckBox().getState() == MixedCheckBox.CHECKED);
		dialog.getMaxCharsSpinner().setEnabled(enable && dialog.getLimitCharsCheckBox().getState() == MixedCheckBox.CHECKED);
	}
}
