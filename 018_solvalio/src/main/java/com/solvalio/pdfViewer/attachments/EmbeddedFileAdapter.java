package com.solvalio.pdfViewer.attachments;

import com.solvalio.common.DebugSettings;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.core.FileOpener;
import com.solvalio.pdf.core.TempFileUtil;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.attachments.AttachmentOpener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * This adapter implements the interface between the public IEmbeddedFile
 * interface and the underlying implementation in the PDF core. 
 *
 */
public class EmbeddedFileAdapter implements IEmbeddedFile {
	
	/**
	 * Optional handler used to open an attachment in place of the default behaviour.
	 */
	private static AttachmentOpener attachmentOpener;
	
	/**
	 * setter for the opener.  
	 * @param attachmentOpener the handler used to open attachments
	 */
	public static void setAttachmentOpener(AttachmentOpener attachmentOpener) {
		// This handler is static, so it applies to every attachment in the process. Passing null
		// restores the default open behaviour.
		EmbeddedFileAdapter.attachmentOpener = attachmentOpener;
	}
	
	/**
	 * The filename for the embedded file
	 */
	private String fileName;
	
	/**
	 * The embedded data held in an internal object
	 */
	private EmbeddedFile embeddedData;

	/**
	 * The constructor takes both the filename and the internal object that holds all the data.
	 * @param fileName  the name of the file being attached
	 * @param embeddedData the internal object holding all the info on the embedded file
	 */
	public EmbeddedFileAdapter(String fileName, EmbeddedFile embeddedData) {
		this.fileName = fileName;
		this.embeddedData = embeddedData;
	}

	/**
	 * Update the underlying internal data holding object
	 * @param embeddedData the new data
	 */
	public void setEmbeddedData(EmbeddedFile embeddedData) {
		this.embeddedData = embeddedData;
	}
	
	/**
	 * Set the file name for this attachment
	 * @param fileName the new filename for this attachment
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Return the file name for this attachment
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Return the size of the attachment
	 * @return the attachment size, or 0 if there is no data
	 */
	public int getSize() throws IOException, PDFException {
		
		// An adapter with no data reports size 0. The content getters return null and the writers
		// do nothing.
		if (embeddedData != null) {
			return embeddedData.getSize();
		}
		
		return 0;
	}

	/**
	 * Return the deflated contents of the attachment
	 * @return the deflated contents, or null if there is no data
	 */
	public byte[] getDeflatedContents() throws IOException, PDFException {
		if (embeddedData != null) {
			return embeddedData.getDeflatedContents();
		}
		
		return null;
	}
	
	/**
	 * Write out the contents to a stream
	 * @param stream the stream to write to
	 */
	public void write(OutputStream stream) throws IOException {
		if (embeddedData != null) {
			embeddedData.write(stream);
		}
	}
	
	/**
	 * write the contents to a file
	 * @param file the file to write to
	 */
	public void saveFile(File file) throws IOException, PDFException {
		if (embeddedData != null) {
			embeddedData.saveFile(file);
		}
	}
	
	/**
	 * return the contents of this attachment as an input stream
	 * @return the input stream
	 */
	public InputStream getInputStream() throws PDFException, IOException {
		if (embeddedData != null) {
			return embeddedData.getInputStream(); 
		}
		
		return null;
	}
	
	/**
	 * Return the raw contents of the attachment
	 * @return the raw contents, or null if there is no data
	 */
	public byte[] getRawContents() throws PDFException, IOException {
		if (embeddedData != null) {
			return embeddedData.getRawContents();
		}
		
		return null;
	}
	
	
	/**
	 * For the string value of this object
	 */
	public String toString() {
		if (fileName != null) {
			return fileName;
		}
		
		// "Unknown" is shown when no file name is set.
		return "Unknown";
	}
	
	/**
	 * Open for viewing the attachment
	 * @param attachment the attachment to open
	 * @param pdfb the viewer used to display PDF attachments and errors, may be null
	 */
	public static void openAttachment(IEmbeddedFile attachment, PDFViewerBean pdfb) {
		
		// let an externally supplied handler deal with the open
		if (attachmentOpener != null) {
			attachmentOpener.openAttachment(attachment, pdfb);
		} else {
			// default version - If it is a pdf, try to display it in PDFViewerBean
			// otherwise use the OS to open it
			
			try {
				String fileName = attachment.getFileName();
				
				// The viewer loads an attachment only when one is supplied and the name ends in
				// ".pdf", in any case. Everything else, including a null name, goes through a
				// temporary file and the OS.
				if (pdfb != null && fileName != null &&  fileName.toLowerCase().endsWith(".pdf")) {
					pdfb.loadPDF(attachment.getInputStream());
				} else {
					// save the attachment to a temporary file and open that file
					File attachmentFile = TempFileUtil.createTempFile(baseName(attachment.getFileName()));
					attachment.saveFile(attachmentFile);
					FileOpener.open(attachmentFile);
				}
			} catch (Throwable t) {
				if (pdfb != null) {
					pdfb.showError("Error opening attachment", t);
				} else if (DebugSettings.isDebugMode()) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Return the last component of a file name, without any directory or drive part
	 * @param name the file name, may be null
	 * @return the name without directory or drive part, or null if name is null
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		// The last '/', '\\' or ':' marks the split, so "C:\\docs\\a.txt" gives "a.txt". With no
		// separator the index is -1 and the whole name is kept.
		int sep = Math.max(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')), name.lastIndexOf(':'));
		return name.substring(sep + 1);
	}
	
	
}
