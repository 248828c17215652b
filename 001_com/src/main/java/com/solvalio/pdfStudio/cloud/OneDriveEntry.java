package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DocumentSource;

/**
 * A OneDrive file or folder: its id, name, parent path and, once downloaded, its content; folders
 * can be cloud-only, locked or shared.
 */
public class OneDriveEntry extends DropboxEntry {
	private boolean cloud, locked, shared;

	@Override
	public boolean isSameAs(DocumentSource doc) {
		return doc instanceof OneDriveEntry ? ColorUtil.isEqual(getPath(), ((OneDriveEntry) doc).getPath()) : false;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
}
