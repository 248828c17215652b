package com.solvalio.viewer.panels.impl;

import com.solvalio.pdf.IEmbeddedFile;

/**
 * An entry of the attachments panel: a file attached to the document.
 */
public class AttachmentItem {

	private final IEmbeddedFile file;

	public AttachmentItem(IEmbeddedFile file) {
		this.file = file;
	}

	public IEmbeddedFile getFile() {
		return file;
	}
}
