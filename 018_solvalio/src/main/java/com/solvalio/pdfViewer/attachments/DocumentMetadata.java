package com.solvalio.pdfViewer.attachments;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.misc.PdfConverter;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Holds the document metadata: the standard info entries (title, author, etc.),
 * the bytes of the XMP metadata stream and the page count.
 *
 */
public class DocumentMetadata extends DocumentInfo {
	/*
	 * document metadata
	 */
	private int pageCount = 0;
	
	/*
	 * standard info
	 */
	private String title;
	private String author;
	private String subject;
	private String keywords;
	private String creator;
	private String producer;
	private Date creationDate;
	private Date modificationDate;
	
	//byte[] for xmp metadata stream(if  exists)
	private byte[] xmpMetadata;
	
	/**
	 * @param pageCount the page count of the document
	 * @param info the document info dictionary, may be null
	 * @param root the dictionary holding the metadata stream
	 * @throws PDFException
	 */
	public DocumentMetadata (int pageCount, PdfDictionary info,
			PdfDictionary root) throws PDFException {
		// The page count is fixed here and has no setter.
		this.pageCount = pageCount;
		
		// With a null info, every standard entry stays null. An absent entry also stays null, and
		// a present entry that is not a PDFString throws ClassCastException.
		if (info != null) {
			if (info.get("Title") != null)//$NON-NLS-1$
				title = ((PdfString) info.get("Title")).asString();//$NON-NLS-1$
			
			if (info.get("Author") != null)//$NON-NLS-1$
				author = ((PdfString) info.get("Author")).asString();//$NON-NLS-1$
			
			if (info.get("Subject") != null)//$NON-NLS-1$
				subject = ((PdfString) info.get("Subject")).asString();//$NON-NLS-1$
			
			if (info.get("Keywords") != null)//$NON-NLS-1$
				keywords = ((PdfString) info.get("Keywords")).asString();//$NON-NLS-1$
			
			if (info.get("Creator") != null)//$NON-NLS-1$
				creator = ((PdfString) info.get("Creator")).asString();//$NON-NLS-1$
			
			if (info.get("Producer") != null)//$NON-NLS-1$
				producer = ((PdfString) info.get("Producer")).asString();//$NON-NLS-1$
			
			// Dates are stored as PdfConverter returns them from the PDF date string.
			if (info.get("CreationDate") != null)//$NON-NLS-1$
				creationDate = PdfConverter.parsePdfDate(((PdfString) info.get("CreationDate")).asString());//$NON-NLS-1$
			
			if (info.get("ModDate") != null)//$NON-NLS-1$
				modificationDate = PdfConverter.parsePdfDate(((PdfString) info.get("ModDate")).asString());//$NON-NLS-1$
			
		}
		
		/*
		 * get xmp metadata stream if exists
		 */
		PdfObject xmpMetaData = root.get("Metadata");//$NON-NLS_1$
		// root must not be null. Only a stream value is kept, and any other type leaves
		// xmpMetadata null.
		if (xmpMetaData != null && xmpMetaData instanceof PdfStream) {
			this.xmpMetadata = (((PdfStream)xmpMetaData).getDecodedBytes());
		}
			
	}
	
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return (title);
	}
	
	/**
	 * @param title
	 */
	public void setTitle (String title) {
		this.title = title;
	}
	
	/**
	 * @return the author
	 */
	public String getAuthor() {
		return (author);
	}
	
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return (subject);
	}
	
	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return (keywords);
	}
	
	
	/**
	 * @return the creator
	 */
	public String getCreator() {
		return (creator);
	}
	/**
	 * @return the producer
	 */
	public String getProducer() {
		return (producer);
	}
	/**
	 * @return the creation date
	 */
	public Date getCreationDate() {
		return (creationDate);
	}
	
	/**
	 * @return the modification date
	 */
	public Date getModDate() {
		return (modificationDate);
	}
	
	/**
	 * @return page count
	 */
	public int getPageCount() {
		return (pageCount);
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}


	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}


	/**
	 * @param creator the creator to set
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}


	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}


	/**
	 * @param modificationDate the modificationDate to set
	 */
	public void setModifiedDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}


	/**
	 * @param producer the producer to set
	 */
	public void setProducer(String producer) {
		this.producer = producer;
	}


	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the xmp metadata (as String), decoded with the given encoding.
	 * @throws UnsupportedEncodingException 
	 */
	public String getXMPMetadata(String enc) throws UnsupportedEncodingException {
		// Throws NullPointerException when no metadata was read or set, and
		// UnsupportedEncodingException for an unknown encoding name.
		return (new String(this.xmpMetadata, enc));
	}
	
	/**
	 * @return the xmp metadata.
	 */
	public byte[] getXMPMetadata() {
		// Returns the stored array itself, so changes by the caller show up here.
		return xmpMetadata;
	}
	
	
	/**
	 * Sets the bytes for the XMPMetadata, does not create stream object
	 * @param xmpMetadata
	 */
	public void setXMPMetadata(byte[] xmpMetadata) {
		// Keeps the given array reference. A null clears the metadata.
		this.xmpMetadata = xmpMetadata;
	}
	
	/**
	 * Stores the bytes of the given string in the given encoding
	 * @param xmpData the xmp metadata
	 * @param enc the encoding
	 * @throws UnsupportedEncodingException 
	 * @throws PDFException 
	 */
	public void setXMPMetadata(String xmpData, String enc) throws PDFException, UnsupportedEncodingException {
		// A null xmpData throws NullPointerException.
		this.xmpMetadata = xmpData.getBytes(enc);
    }
}
