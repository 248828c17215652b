/*
 * Specialises a stamp file dialog for custom stamps, limited to .qstamp files. The title depends
 * on whether a node is edited, and both stamps and previews are custom stamps that point at the
 * chosen file.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.CustomStamp;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Dialog;
import java.io.File;

/**
 * Creates or edits a custom stamp, kept in a stamp file (.qstamp).
 */
public class CustomStampEditDialog extends StampFileDialog {

	public CustomStampEditDialog(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex, Dialog owner) {
		super(controller, parentNode, editNode, nodeIndex, owner, new String[] { "qstamp" }); //$NON-NLS-1$
	}

	@Override
	protected String getDialogTitle() {
		return editNode != null ? LabelBundle.lookup.getString("EditCustomStamp") : LabelBundle.lookup.getString("CreateCustomStamp"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected StampAppearance createStamp(String name, File file) {
		CustomStamp customStamp = new CustomStamp(name);
		customStamp.setStampFile(file.getAbsolutePath());
		return customStamp;
	}

	@Override
	protected StampAppearance createPreview(File file) {
		// A preview is a stamp named after the file itself, extension included.
		return createStamp(file.getName(), file);
	}

	@Override
	protected String getStampFile(StampAppearance stampAppearance) {
		// Any other kind of stamp has no stamp file here, so null is returned.
		return stampAppearance instanceof CustomStamp ? ((CustomStamp) stampAppearance).getStampFile() : null;
	}
}
