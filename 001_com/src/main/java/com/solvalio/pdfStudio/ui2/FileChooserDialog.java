/*
 * Runs the dialog for a file-attachment annotation. It creates an AttachFileDialog and loads the
 * given FileAttachment settings into its color, transparency, file name and icon fields. It then
 * listens to the file chooser field and embeds the chosen file into those same settings.
 * showDialog returns result once setVisible returns. actionPerformed refuses Ok until a file name
 * is set.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.dialogs.DialogController;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.io.FileData;
import com.solvalio.pdf.xfa.text.FileAttachment;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;

public class FileChooserDialog extends DialogController {

	@Override
	public int showDialog(Window w, Viewer viewer, int action, boolean bFocusCurrentPage, FileAttachment xfaSettings, String dlgTitle) {
		setDialog(AttachFileDialog.create(w));
		setSettings(xfaSettings);
		getDialog().setTitle(dlgTitle);

		setViewer(viewer);

		mode = action;
		focusCurrentPage = bFocusCurrentPage;

		((AttachFileDialog) getDialog()).getIconComboBox()
				.setModel(
						new DefaultComboBoxModel<String>(FileAttachment.getIconNames()));

		// A null color is shown as white.
		getDialog().getColorButton().setColor(xfaSettings.getColor() == null ? Color.white : xfaSettings.getColor());
		// Opacity in 0..1 is shown as a transparency percentage: opacity 0.75 gives round(25.0) =
		// 25.
		getDialog().getTransparencyField().setValue(Math.round((1f - xfaSettings.getOpacity()) * 100f));
		( (AttachFileDialog) getDialog()).getFileNameField().setText(xfaSettings.getFileName());
		( (AttachFileDialog) getDialog()).getIconComboBox().setSelectedItem(xfaSettings.getIconName());

		initFields();
		addListeners();
		updateButtons();

		getDialog().pack();

		((AttachFileDialog) getDialog()).getFileChooserField().getField().setMaximumSize(((AttachFileDialog) getDialog()).getFileChooserField().getField().getSize());

		((AttachFileDialog) getDialog()).getFileChooserField().addPropertyChangeListener("FileName", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Name and description are first set to the full path. After the file is embedded
				// they become just the file name. If embedding throws, they are cleared and a warning is shown.
				String selFileName = ColorUtil.asString(evt.getNewValue());
				xfaSettings.setFileName(selFileName);
				xfaSettings.setDescription(selFileName);

				if(!ColorUtil.isEmpty(selFileName)) {
					try {
						File selFile = new File(selFileName);
						// Both the creation and modification dates come from the file's
						// lastModified time, which is 0 (the epoch) for a missing file.
						xfaSettings.setEmbeddedFile(new FileData(selFile), new Date(selFile.lastModified()), new Date(selFile.lastModified()));

						xfaSettings.setFileName(selFile.getName());
						xfaSettings.setDescription(selFile.getName());
					} catch (PDFException e) {
						xfaSettings.setFileName("");
						xfaSettings.setDescription("");
						MessageDialog.showWarning(getDialog(), e.getMessage());
					}
				}

			}
		});
		( (AttachFileDialog) getDialog()).getFileChooserField().initialize( ((DocumentFrame) viewer).getPreferences().getFileChooserPreferences(), viewer.getCurrentDocument());

		getDialog().setLocationRelativeTo(w);
		getDialog().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// On Ok with an empty file name, a warning is shown and the event is not passed to the
		// superclass handler.
		if (e.getActionCommand() == "Ok") {
			if(ColorUtil.isEmpty(((FileAttachment) getSettings()).getFileName())) {
				MessageDialog.showWarning(getDialog(), Messages.getString("Filedoesnotexist")); //$NON-NLS-1$
				return;
			}
		}

		super.actionPerformed(e);
	}

}
