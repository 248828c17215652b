/*
 * Declares callbacks to add embedded files, test whether one is supported or editable, and report
 * whether any exist.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.IEmbeddedFile;

public interface EmbeddedFileHandler {

	public void addFile(IEmbeddedFile fileEF);

	public boolean isFileSupported(IEmbeddedFile fileEF);

	public boolean isFileEditable(IEmbeddedFile ef);
	
	public boolean hasFiles();

}
