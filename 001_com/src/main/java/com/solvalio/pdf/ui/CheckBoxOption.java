package com.solvalio.pdf.ui;

import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A warning text with a "don't show this dialog again" box below it, shown as the message of a
 * confirmation dialog. The callers store isSelected (isChecked) as the setting that decides whether
 * the warning shows next time: it is true while the box is clear.
 */
@SuppressWarnings("serial")
public class CheckBoxOption extends JPanel {
	private JCheckBox checkBox;

	public CheckBoxOption(String message) {
		super(new MigLayout("insets 0", "[]", "[]10[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		add(new JLabel("<html>" + message.replaceAll("\n", "<br/>") + "</html>"), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		checkBox = new JCheckBox(AnnotationStrings.getString("DontShowDialogAgain")); //$NON-NLS-1$
		add(checkBox);
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * True when the warning is to show again, i.e. the "don't show" box is clear.
	 */
	public boolean isSelected() {
		return !checkBox.isSelected();
	}

	public boolean isChecked() {
		return isSelected();
	}
}
