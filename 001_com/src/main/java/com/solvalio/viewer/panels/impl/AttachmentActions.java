package com.solvalio.viewer.panels.impl;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.viewer.sidebar.panels.EmbeddedFileActions;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * What the attachments panel, and a portfolio's file list by the names of EmbeddedFileActions, ask
 * their viewer to do with the document's attached files.
 */
public interface AttachmentActions extends EmbeddedFileActions {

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

	@Override
	public default void openFile(IEmbeddedFile file) {
		openAttachment(file);
	}

	@Override
	public default void saveFile(IEmbeddedFile file) {
		saveAttachments(Collections.singletonList(file));
	}

	@Override
	public default boolean saveFiles(List<IEmbeddedFile> files) {
		return saveAttachments(files);
	}

	@Override
	public default boolean addFile(File file) {
		return addAttachment(file);
	}
}
