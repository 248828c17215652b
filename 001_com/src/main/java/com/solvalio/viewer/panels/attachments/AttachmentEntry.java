package com.solvalio.viewer.panels.attachments;

import com.solvalio.pdf.IEmbeddedFile;

/**
 * An entry of an attachment list: a file with its name, size text and description, and the
 * embedded file it stands for when it is one of the document's.
 */
public interface AttachmentEntry {

	public boolean isEditable();

	public String getName();

	public String getSizeText();

	public String getDescription();

	public void setDescription(String description);

	/**
	 * Whether the entry stands for the given object (such as an embedded file).
	 */
	public boolean matches(Object o);

	/**
	 * The document's embedded file, or null for an entry that is not one.
	 */
	public IEmbeddedFile getEmbeddedFile();
}
