package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.ImageStamp;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Dialog;
import java.io.File;

/**
 * Creates or edits an image stamp. The image chosen is copied into the stamps folder, where the
 * stamp keeps it.
 */
public class ImageStampEditDialog extends StampFileDialog {

	public ImageStampEditDialog(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex, Dialog owner) {
		super(controller, parentNode, editNode, nodeIndex, owner, new String[] { "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Override
	protected String getDialogTitle() {
		return editNode != null ? LabelBundle.lookup.getString("EditImageStamp") : LabelBundle.lookup.getString("CreateImageStamp"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A file already in the stamps folder is kept; any other image is copied there first, under a
	 * name not used yet.
	 */
	@Override
	protected StampAppearance createStamp(String name, File file) throws Exception {
		File stored = file;
		if (!file.getParentFile().equals(StudioPaths.stampsDir)) {
			StudioPaths.stampsDir.mkdirs();
			String extension = ColorUtil.getExtension(file.getName());
			String base = FileDialogUtils.getBaseName(file, false);
			stored = new File(StudioPaths.stampsDir, base + "." + extension); //$NON-NLS-1$
			for (int i = 1; stored.exists(); i++) {
				stored = new File(StudioPaths.stampsDir, base + "_" + i + "." + extension); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ImageStamp.exportImage(1.0, file, stored, false);
		}
		ImageStamp imageStamp = new ImageStamp(name);
		imageStamp.setImagePath(stored.getAbsolutePath());
		return imageStamp;
	}

	@Override
	protected String getStampFile(StampAppearance stampAppearance) {
		return stampAppearance instanceof ImageStamp ? ((ImageStamp) stampAppearance).getImagePath() : null;
	}
}
