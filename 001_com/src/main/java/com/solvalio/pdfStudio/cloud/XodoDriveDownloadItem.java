/*
 * Recent-files entry for a Xodo Drive document. It rebuilds a XodoDriveEntry from the stored id,
 * using the whole display name as the name because the drive has no folders, and loads it through
 * the Xodo Drive provider. Getting that provider may first run a sign-in, and getFile returns
 * null.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.FileStreams;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.util.RecentFileAction;

import java.io.File;

public class XodoDriveDownloadItem extends RecentFileAction implements DownloadItem {
	public XodoDriveDownloadItem (MainWindowApi owner, String docId, String displayName, long lastAccessed) {
		super(owner, docId, displayName, lastAccessed);
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public XodoFile download() throws Exception {
		XodoDriveEntry entry = new XodoDriveEntry();
		entry.setId(getDocId());
		entry.setName(getDisplayName());
		File file = XodoDriveProvider.getInstance(owner).download(entry, null);
		entry.setSource(new StreamSource(FileStreams.open(file)));
		return entry;
	}
}
