package com.solvalio.viewer.panels.impl;

import com.solvalio.pdf.IEmbeddedFile;

import java.io.File;
import java.util.List;

/**
 * What the attachments panel asks its viewer to do with the document's attached files.
 */
public interface AttachmentActions {

	/**
	 * Asks for files and attaches them.
	 *
	 * @return true when a file was attached
	 */
	public boolean addAttachments();

	public boolean addAttachment(File file);

	public void openAttachment(IEmbeddedFile file);

	public void convertToPdf(IEmbeddedFile file);

	public boolean canConvertToPdf(IEmbeddedFile file);

	/**
	 * Removes an attached file, or the file attachment annotation that carries it.
	 *
	 * @return true when it was removed
	 */
	public boolean deleteAttachment(AttachmentItem item);

	/**
	 * Asks where and saves the files there.
	 *
	 * @return true when they were saved
	 */
	public boolean saveAttachments(List<IEmbeddedFile> files);
}
