/*
 * Builds the options page of the text field properties dialog: alignment, default value, seven
 * text options as MixedCheckBox instances, and spinners for the character limit and the comb size.
 * Each getter creates its control on the first call and returns the same one afterwards.
 * TextFieldHelper fills the alignment combo and keeps the options consistent, and it works on the
 * panel's own instances.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * The properties dialog of text fields: alignment, default value and the text options.
 */
public class TextFieldDialog extends WidgetDialogView {
	private JComboBox<String> alignmentCombo;
	private JTextField defaultValueField;
	private MixedCheckBox multilineCheckBox, passwordCheckBox, richTextCheckBox, combCheckBox, spellCheckCheckBox,
			scrollCheckBox, limitCharsCheckBox;
	private JSpinner combCharsSpinner, maxCharsSpinner;

	/**
	 * The constructor is protected; this builds the dialog before returning it.
	 */
	public static TextFieldDialog create(Window parent) {
		TextFieldDialog dialog = new TextFieldDialog(parent);
		dialog.build();
		return dialog;
	}

	protected TextFieldDialog(Window parent) {
		super(parent);
	}

	@Override
	protected JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		addRow(panel, row++, new JLabel(Messages.getString("Alignment") + ":"), getAlignmentCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("DefaultValue") + ":"), getDefaultValueField()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, null, getMultilineCheckBox());
		addRow(panel, row++, null, getScrollCheckBox());
		addRow(panel, row++, null, getRichTextCheckBox());
		addRow(panel, row++, null, getPasswordCheckBox());
		addRow(panel, row++, null, getSpellCheckCheckBox());
		// The limit and comb check boxes stand in the label column beside the spinner they govern;
		// TextFieldHelper enables each spinner only while its box is checked.
		addRow(panel, row++, getLimitCharsCheckBox(), getMaxCharsSpinner());
		addRow(panel, row++, getCombCheckBox(), getCombCharsSpinner());
		return panel;
	}

	public JComboBox<String> getAlignmentCombo() {
		// Filled by TextFieldHelper.fillAlignmentCombo with left, center and right, in that order.
		if (alignmentCombo == null) {
			alignmentCombo = new JComboBox<String>();
		}
		return alignmentCombo;
	}

	public JTextField getDefaultValueField() {
		if (defaultValueField == null) {
			defaultValueField = new JTextField(20);
		}
		return defaultValueField;
	}

	public MixedCheckBox getMultilineCheckBox() {
		if (multilineCheckBox == null) {
			multilineCheckBox = new MixedCheckBox(Messages.getString("Multiline")); //$NON-NLS-1$
		}
		return multilineCheckBox;
	}

	public MixedCheckBox getPasswordCheckBox() {
		if (passwordCheckBox == null) {
			passwordCheckBox = new MixedCheckBox(Messages.getString("Password")); //$NON-NLS-1$
		}
		return passwordCheckBox;
	}

	public MixedCheckBox getRichTextCheckBox() {
		if (richTextCheckBox == null) {
			richTextCheckBox = new MixedCheckBox(Messages.getString("AllowRichText")); //$NON-NLS-1$
		}
		return richTextCheckBox;
	}

	public MixedCheckBox getCombCheckBox() {
		// Checking it makes TextFieldHelper.handleItemChange clear multiline, password, rich text
		// and the character limit.
		if (combCheckBox == null) {
			combCheckBox = new MixedCheckBox(Messages.getString("CombOf")); //$NON-NLS-1$
		}
		return combCheckBox;
	}

	public MixedCheckBox getSpellCheckCheckBox() {
		if (spellCheckCheckBox == null) {
			spellCheckCheckBox = new MixedCheckBox(Messages.getString("CheckSpelling")); //$NON-NLS-1$
		}
		return spellCheckCheckBox;
	}

	public MixedCheckBox getScrollCheckBox() {
		if (scrollCheckBox == null) {
			scrollCheckBox = new MixedCheckBox(Messages.getString("ScrollLongText")); //$NON-NLS-1$
		}
		return scrollCheckBox;
	}

	public MixedCheckBox getLimitCharsCheckBox() {
		if (limitCharsCheckBox == null) {
			limitCharsCheckBox = new MixedCheckBox(Messages.getString("LimitOf")); //$NON-NLS-1$
		}
		return limitCharsCheckBox;
	}

	public JSpinner getCombCharsSpinner() {
		if (combCharsSpinner == null) {
			// NullableNumberModel lets the spinner show blank when the selected fields disagree;
			// values stay between 1 and 9999, and TextFieldHelper sets 1 when comb is checked
			// while the value is blank.
			combCharsSpinner = new JSpinner(new NullableNumberModel(Integer.valueOf(1), 1, 9999));
		}
		return combCharsSpinner;
	}

	public JSpinner getMaxCharsSpinner() {
		if (maxCharsSpinner == null) {
			// Same model with an upper bound of 99999, so a value of 100000 set on it becomes
			// 99999.
			maxCharsSpinner = new JSpinner(new NullableNumberModel(Integer.valueOf(1), 1, 99999));
		}
		return maxCharsSpinner;
	}
}
