/*
 * Recent-files entry for a Dropbox document. It rebuilds a DropboxEntry from the stored id and
 * display name, has the Dropbox provider fetch it into a local file, and attaches that file's
 * stream as the content. getFile returns null because there is no local file of its own.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.FileStreams;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.util.RecentFileAction;

import java.io.File;

public class DropboxDownloadItem extends RecentFileAction implements DownloadItem {
	public DropboxDownloadItem (MainWindowApi owner, String docId, String displayName, long lastAccessed) {
		super(owner, docId, displayName, lastAccessed);
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public XodoFile download() throws Exception {
		DropboxEntry entry = new DropboxEntry();
		entry.setId(getDocId());
		entry.setName(getDisplayName().substring(getDisplayName().lastIndexOf("/") + 1));
		// Everything after the first ":/" becomes the path: "Dropbox:/Docs/a.pdf" gives the name
		// "a.pdf" and the path "Docs/a.pdf".
		entry.setParentId(getDisplayName().substring(getDisplayName().indexOf(":/")+2));
		File f = DropboxProvider.getInstance(owner).download(entry, null);
		entry.setSource(new StreamSource(FileStreams.open(f)));
		return entry;
	}
}
