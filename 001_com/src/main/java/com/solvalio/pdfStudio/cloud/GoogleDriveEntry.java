package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DocumentSource;

/**
 * A Google Drive file or folder: its id, name, parent path and, once downloaded, its content.
 */
public class GoogleDriveEntry extends DropboxEntry {
	@Override
	public boolean isSameAs(DocumentSource doc) {
		return doc instanceof GoogleDriveEntry ? ColorUtil.isEqual(getPath(), ((GoogleDriveEntry) doc).getPath()) : false;
	}
}
