package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Creates or edits a stamp kept in a file. The subclass makes the stamp of its kind from the name
 * and the file; the preview follows the file chosen.
 */
public abstract class StampFileDialog extends StampDialogBase implements DocumentListener {

	protected final StampFileForm form;

	public StampFileDialog(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex, Dialog owner, String[] extensions) {
		super(controller, parentNode, editNode, nodeIndex);
		Window window = owner != null ? owner : controller.getMainWindow();
		form = new StampFileForm(window, extensions);
		setupDialog(form);
		form.getFileField().getDocument().addDocumentListener(this);
	}

	@Override
	public JDialog getDialog() {
		return form;
	}

	@Override
	protected void onWindowOpened(WindowEvent e) {
		super.onWindowOpened(e);
		if (editNode != null && editNode.getUserObject() instanceof StampAppearance) {
			String file = getStampFile((StampAppearance) editNode.getUserObject());
			if (file != null) {
				form.getFileField().setText(file);
			}
		}
	}

	/**
	 * Makes the stamp of this kind from a name and a file.
	 */
	protected abstract StampAppearance createStamp(String name, File file) throws Exception;

	/**
	 * The file of a stamp of this kind.
	 */
	protected abstract String getStampFile(StampAppearance stampAppearance);

	@Override
	protected boolean validateInput() {
		String name = form.getNameField().getText().trim();
		File file = new File(form.getFileField().getText().trim());
		if (ColorUtil.isEmpty(name)) {
			MessageDialog.showWarning(form, LabelBundle.lookup.getString("Pleaseenteranameforyourcustomstamp")); //$NON-NLS-1$
			return false;
		}
		if (!file.isFile()) {
			MessageDialog.showWarning(form, Localizer.AnnotationStrings.getString("File") + ": " + file.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		try {
			stamp = createStamp(name, file);
		} catch (Exception x) {
			Logger.log(x);
			MessageDialog.showErrorWithException(form, getDialogTitle(), x.getMessage(), x);
			return false;
		}
		return true;
	}

	/**
	 * Shows the stamp of the file chosen, or nothing while the file cannot be read.
	 */
	private void updatePreview() {
		form.getPreviewLabel().setIcon(null);
		File file = new File(form.getFileField().getText().trim());
		if (!file.isFile()) {
			return;
		}
		try {
			StampAppearance preview = createPreview(file);
			if (preview == null) {
				return;
			}
			Hashtable<String, Object> context = new Hashtable<String, Object>();
			context.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			AppearanceStream appearance = preview.render(context, true);
			if (appearance != null) {
				Image image = appearance.createImage(1.0, 240, 110);
				if (image != null) {
					form.getPreviewLabel().setIcon(new ImageIcon(image));
				}
			}
		} catch (Exception x) {
			Logger.log(x);
		}
	}

	/**
	 * The stamp shown as preview of a file; null when the kind shows none before it is stored.
	 */
	protected StampAppearance createPreview(File file) throws Exception {
		return null;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updatePreview();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updatePreview();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
