package com.solvalio.viewer.sidebar.panels;

import com.solvalio.pdf.IEmbeddedFile;

import java.io.File;
import java.util.List;

/**
 * Actions for embedded files
 */
public interface EmbeddedFileActions {
	/**
	 * Open an embedded file
	 * @param emf embedded file to open
	 */
	public void openFile(IEmbeddedFile emf);
	
	/**
	 * Save an embedded file
	 * @param ef embedded file to save
	 */
	public void saveFile(IEmbeddedFile ef);
	
	/**
	 * Returns true if the embedded file can be saved
	 * @param ef embedded file
	 */
	public boolean isSaveable(IEmbeddedFile ef);
	
	/**
	 * Unlike the other methods this takes a FileNode, the node type the panel's file cell renderer
	 * draws, rather than an embedded file.
	 */
	public boolean attachEntry(FileNode we);
	
	/**
	 * Save many embedded files
	 * @param efs list of embedded files to save
	 */
	public boolean saveFiles(List<IEmbeddedFile> efs);

	/**
	 * Returns true if PDF has attachments
	 */
	public boolean hasAttachments();
	
	/**
	 * Add a file to a PDF
	 * @param file File to add to PDF
	 */
	public boolean addFile(File file);
}
