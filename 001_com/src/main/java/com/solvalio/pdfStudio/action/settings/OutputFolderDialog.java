/*
 * Wraps a SaveAsDialog to edit a DialogState's output naming: keep the original name or add a
 * prefix and suffix, plus an output directory. The constructor copies the state into the controls,
 * then registers this object on five controls and dispatches by action command. The state is
 * written back only when OK is pressed, and result becomes RESULT_OK only on that path. showDialog
 * reads result right after setVisible(true), so it reflects the user's choice only when that call
 * blocks until the dialog closes.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.DialogState;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.DirectoryPicker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * This class displays the dialog to prompt the user for how files should be saved.
 */
public class OutputFolderDialog implements ActionListener {

	private static final String okCommand = "cmdOk"; //$NON-NLS-1$
	private static final String cancelCommand = "cmdCancel"; //$NON-NLS-1$
	private static final String browseCommand = "cmdBrowse"; //$NON-NLS-1$
	private static final String toggleCommand = "cmdToggle"; //$NON-NLS-1$

	private SaveAsDialog dialog;
	private DialogState settings;

	private int result = BaseDialog.RESULT_CANCEL;

	public OutputFolderDialog(Window owner, DialogState settings){
		this.settings = settings;
		dialog = new SaveAsDialog(owner);
		dialog.setLocationRelativeTo(owner);
		loadSettings();

		// Each control gets this listener plus a command string for actionPerformed to dispatch
		// on; both radios share the toggle command.
		dialog.getOkButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getCancelButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(cancelCommand);
		dialog.getBrowseButton().addActionListener(this);
		dialog.getBrowseButton().setActionCommand(browseCommand);
		dialog.getKeepNameRadio().addActionListener(this);
		dialog.getKeepNameRadio().setActionCommand(toggleCommand);
		dialog.getAddToNameRadio().addActionListener(this);
		dialog.getAddToNameRadio().setActionCommand(toggleCommand);
	}

	/**
	 * Show the dialog.
	 */
	public int showDialog(){
		dialog.setVisible(true);
		return result;
	}

	/**
	 * Loads the dialog settings into the panel.
	 */
	private void loadSettings(){
		// Both radios are set from one flag, so exactly one of them reads as selected.
		dialog.getKeepNameRadio().setSelected(settings.isKeepName());
		dialog.getAddToNameRadio().setSelected(!settings.isKeepName());

		dialog.getPrefixField().setText(settings.getPrefix());
		dialog.getSuffixField().setText(settings.getSuffix());
		dialog.getDirectoryChooser().setText(settings.getDirectory());

		// Runs after loading so the prefix and suffix fields match the initial radio.
		updateEnabledState();
	}

	/**
	 * Saves the settings to the dialog state.
	 */
	private void saveSettings(){
		// Only the keep-name radio is read; add-to-name is taken as its opposite.
		settings.setKeepName(dialog.getKeepNameRadio().isSelected());
		settings.setPrefix(dialog.getPrefixField().getText());
		settings.setSuffix(dialog.getSuffixField().getText());
		settings.setDirectory(dialog.getDirectoryChooser().getText());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared with ==, which matches because they are the same constant strings
		// that were passed to setActionCommand.
		if (e.getActionCommand() == okCommand){
			saveSettings();
			result = BaseDialog.RESULT_OK;
			dialog.dispose();
		} else if (e.getActionCommand() == cancelCommand){
			dialog.dispose();
		} else if (e.getActionCommand() == browseCommand){
			String path = dialog.getDirectoryChooser().getText();

			// An empty field falls back to the last used directory, or to an empty path when there
			// is none.
			if (ColorUtil.isEmpty(path)){
				path = FileDialogUtils.getLastDirectory() != null ? FileDialogUtils.getLastDirectory().getAbsolutePath() : ""; //$NON-NLS-1$
			}

			File output = DirectoryPicker.chooseDirectory(path, dialog);
			// A null result, such as when the picker is cancelled, leaves the field as it was.
			if (output != null){
				dialog.getDirectoryChooser().setText(output.getAbsolutePath());
			}
		} else if (e.getActionCommand() == toggleCommand){
			updateEnabledState();
		}
	}

	private void updateEnabledState(){
		dialog.getPrefixField().setEnabled(dialog.getAddToNameRadio().isSelected());
		dialog.getSuffixField().setEnabled(dialog.getAddToNameRadio().isSelected());
	}
}
