package com.solvalio.pdfStudio.forms.menu;

import java.awt.event.ItemEvent;

/**
 * Keeps the options of the list and combo box properties dialog consistent.
 */
public class ListComboHelper {

	/**
	 * A list box that allows several selections cannot commit each selection at once, and a combo
	 * box is spell checked only when the user may type in it.
	 */
	public static void handleItemChange(ItemEvent e, ListComboDialog dialog) {
		if (e.getSource() == dialog.getMultiSelectCheckBox() && dialog.getMultiSelectCheckBox().getState() == MixedCheckBox.CHECKED) {
			dialog.getCommitImmediatelyCheckBox().setSelected(false);
		} else if (e.getSource() == dialog.getCommitImmediatelyCheckBox()
				&& dialog.getCommitImmediatelyCheckBox().getState() == MixedCheckBox.CHECKED) {
			dialog.getMultiSelectCheckBox().setSelected(false);
		}
		dialog.getSpellCheckCheckBox().setEnabled(dialog.getEditableCheckBox().getState() != MixedCheckBox.UNCHECKED);
	}

	public static void setControlsEnabled(boolean enable, ListComboDialog dialog) {
		dialog.getCommitImmediatelyCheckBox().setEnabled(enable);
		dialog.getMultiSelectCheckBox().setEnabled(enable);
		dialog.getSortCheckBox().setEnabled(enable);
		dialog.getEditableCheckBox().setEnabled(enable);
		dialog.getSpellCheckCheckBox().setEnabled(enable && dialog.getEditableCheckBox().getState() != MixedCheckBox.UNCHECKED);
		dialog.getNoKeystrokeScriptRadio().setEnabled(enable);
		dialog.getCustomKeystrokeScriptRadio().setEnabled(enable);
		updateScriptControls(dialog);
	}

	/**
	 * The selection change script can be typed only while the custom script is chosen.
	 */
	public static void updateScriptControls(ListComboDialog dialog) {
		dialog.getKeystrokeScriptField().setEnabled(dialog.getCustomKeystrokeScriptRadio().isSelected()
				&& dialog.getCustomKeystrokeScriptRadio().isEnabled());
	}
}
