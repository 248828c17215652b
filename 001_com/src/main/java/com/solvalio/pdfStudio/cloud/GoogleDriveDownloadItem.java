/*
 * Reopens a recent Google Drive document. download rebuilds an entry from the stored id and
 * display name, fetches its file through the provider, and gives the entry a stream over that
 * file.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.FileStreams;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.util.RecentFileAction;

import java.io.File;

public class GoogleDriveDownloadItem extends RecentFileAction implements DownloadItem {
	public GoogleDriveDownloadItem (MainWindowApi owner, String docId, String displayName, long lastAccessed) {
		super(owner, docId, displayName, lastAccessed);
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public XodoFile download() throws Exception {
		GoogleDriveEntry entry = new GoogleDriveEntry();
		entry.setId(getDocId());
		// The name is the text after the last "/". The parent id is the text after the first ":/".
		// For "x:/a.pdf", both are "a.pdf".
		entry.setName(getDisplayName().substring(getDisplayName().lastIndexOf("/") + 1));
		entry.setParentId(getDisplayName().substring(getDisplayName().indexOf(":/")+2));
		// getInstance throws while no account is signed in, so the failure reaches the caller
		// before any file is opened.
		File file = GoogleDriveProvider.getInstance(owner).download(entry, null);
		entry.setSource(new StreamSource(FileStreams.open(file)));
		return entry;
	}
}
