package com.solvalio.notes.components;

import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.license.Logger;
import com.solvalio.viewer.document.AttachmentOpener;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;
import java.io.File;

/**
 * Shows a file attachment annotation's icon on its page; its attached file can be opened or saved.
 */
public class FileAttachmentComponent extends NotesAnnotationComponent {

	public FileAttachmentComponent(FileAttachmentAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}

	/**
	 * Opens the attached file, as the attachments panel does.
	 */
	public void openAttachment() {
		try {
			AttachmentOpener.open(EmbeddedFile.fromFileSpec((PdfDictionary) annotation.getDictionary().get("FS")), this); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Saves the attached file where the user chooses.
	 */
	public void saveAttachment() {
		try {
			EmbeddedFile file = EmbeddedFile.fromFileSpec((PdfDictionary) annotation.getDictionary().get("FS")); //$NON-NLS-1$
			File to = FileDialogUtils.chooseFileToOpen(this, Platform.sanitizeFileName(file.getFileName()), true, FileDialogUtils.saveMode, null, null);
			if (to != null) {
				file.saveFile(to);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
