package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The form of a stamp kept in a file (an image, a PDF or a custom stamp): its name, the file with
 * a button that picks it, and a preview of the stamp.
 */
public class StampFileForm extends StampForm {

	private final String[] extensions;
	private JTextField fileField;
	private JButton browseButton;
	private JLabel previewLabel;

	public StampFileForm(Window owner, String[] extensions) {
		super(owner);
		this.extensions = extensions;

		JPanel content = new JPanel(new MigLayout("wrap 3", "[][grow,fill][]")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(getNameField(), "span 2"); //$NON-NLS-1$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("File") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(getFileField());
		content.add(getBrowseButton());
		content.add(getPreviewLabel(), "span 3, grow, h 120!"); //$NON-NLS-1$
		content.add(getOkButton(), "span 3, split 2, tag ok"); //$NON-NLS-1$
		content.add(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		setContentPane(content);

		getBrowseButton().addActionListener(e -> chooseFile());
		pack();
	}

	public JTextField getFileField() {
		if (fileField == null) {
			fileField = new JTextField(24);
		}
		return fileField;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton(LabelBundle.lookup.getString("Browse") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return browseButton;
	}

	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return previewLabel;
	}

	/**
	 * Asks for the stamp's file; picking one also names the stamp after it when it has no name.
	 */
	private void chooseFile() {
		File file = FileDialogUtils.chooseFileToOpen(this, getFileField().getText(), true, FileDialogUtils.OPEN, extensions, extensions[0]);
		if (file != null) {
			getFileField().setText(file.getAbsolutePath());
			if (getNameField().getText().trim().length() == 0) {
				getNameField().setText(FileDialogUtils.getBaseName(file, false));
			}
		}
	}
}
