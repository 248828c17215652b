package com.solvalio.mb.document;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;

public class DocumentInfoImpl extends DocumentInfo {
	private int pageCount = 0;
	private String title;
	private String author;
	private String subject;
	private String keywords;
	private String creator;
	private String producer;
	private String trapped;
	private Date creationDate;
	private Date modDate;
	
	private String authorTitle;
	private String descriptionWriter;
	private String copyrightStatus;
	private String copyrightNotice;
	private String copyrightInfoURL;

	/**
	 * Stays null until setCustomProperty gets its first non-null value; while it is null, lookups
	 * return null and removals do nothing.
	 */
	private Hashtable<String, String> customProperties;
	
	/**
	 * Holds the catalog's decoded Metadata stream or bytes given to a setter; it stays null when
	 * there is no such stream or decoding failed.
	 */
	private byte[] xmpMetadata;

	/**
	 * A null docInfo leaves every Info field null, but catalog is always dereferenced, so it must
	 * not be null. Title, Author, Subject, Keywords, Producer and both dates are cast straight to
	 * PdfString, so any other object type there throws ClassCastException.
	 */
	public DocumentInfoImpl(int pageCount, PdfDictionary docInfo, PdfDictionary catalog) throws PDFException {
		this.pageCount = pageCount;
		if (docInfo != null)
		{
			if (docInfo.get("Title") != null)
				title = ((PdfString) docInfo.get("Title")).getText();
			if (docInfo.get("Author") != null)
				author = ((PdfString) docInfo.get("Author")).getText();
			if (docInfo.get("Subject") != null)
				subject = ((PdfString) docInfo.get("Subject")).getText();
			if (docInfo.get("Keywords") != null)
				keywords = ((PdfString) docInfo.get("Keywords")).getText();
			if (docInfo.get("Creator") != null)
			{
				PdfObject reference = docInfo.get("Creator");
				
				// A Creator of another object type is skipped, leaving creator null instead of
				// failing the constructor.
				if (reference instanceof PdfString)
					creator = ((PdfString) reference).getText();
			}
			if (docInfo.get("Producer") != null)
				producer = ((PdfString) docInfo.get("Producer")).getText();
			if (docInfo.get("Trapped") != null)
			{
				PdfObject pdfObject = docInfo.get("Trapped");
				// Trapped may be stored as a name or a string; asString turns either into text,
				// and other types leave trapped null.
				if (pdfObject instanceof PdfName || pdfObject instanceof PdfString)  
					trapped = pdfObject.asString();
			}
			// The date strings are parsed by PdfConverter.parsePdfDate into java.util.Date values.
			if (docInfo.get("CreationDate") != null)
				creationDate = PdfConverter.parsePdfDate(((PdfString) docInfo.get("CreationDate")).getText());
			if (docInfo.get("ModDate") != null)
				modDate = PdfConverter.parsePdfDate(((PdfString) docInfo.get("ModDate")).getText());
		}

		PdfObject metadataRef = catalog.get("Metadata");
		if (metadataRef != null && metadataRef instanceof PdfStream) {
			// A decoding failure is logged and leaves xmpMetadata null, so the document info is
			// still built.
			try {
				xmpMetadata = ((PdfStream) metadataRef).getDecodedBytes();
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public String getKeywords() {
		return keywords;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	@Override
	public String getProducer() {
		return producer;
	}

	@Override
	public String getTrapped() {
		return trapped;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public Date getModDate() {
		return modDate;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAuthor(String author)
	{
		this.author = author;
	}

	/**
	 * A null value deletes the entry, so setting a property to null removes it. Hashtable rejects
	 * null keys, so a null name throws NullPointerException once the table exists.
	 */
	@Override
	public void setCustomProperty(String name, String value) throws PDFException {

		if (value == null) {
			if (customProperties != null)
				customProperties.remove(name);
		} else {
			if (customProperties == null) {
				customProperties = new Hashtable<String, String>();
			}

			customProperties.put(name, value);
		}
	}

	@Override
	public String getCustomProperty(String name) {
		if (customProperties == null)
			return null;
		return customProperties.get(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCreationDate(Date date)
	{
		creationDate = date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCreator(String creator)
	{
		this.creator = creator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModifiedDate(Date date)
	{
		this.modDate = date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProducer(String producer)
	{
		this.producer = producer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getXMPMetadata(String encoding) throws UnsupportedEncodingException {
		// Decodes the stored bytes with the named charset; it throws NullPointerException when no
		// XMP bytes are held.
		return new String(xmpMetadata, encoding);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getXMPMetadata() {
		// Returns the stored array itself, so changes the caller makes to it change the held
		// metadata.
		return xmpMetadata;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setXMPMetadata(byte[] xmpStream) {
		this.xmpMetadata = xmpStream;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setXMPMetadata(String xmpStream, String encoding) throws PDFException, UnsupportedEncodingException {
		
		// Encodes the text with the named charset, replacing any earlier bytes; an unknown charset
		// throws UnsupportedEncodingException and leaves the old bytes in place.
		xmpMetadata = xmpStream.getBytes(encoding);
	}

	/**
	 * @param authorTitle the authorTitle to set
	 */
	public void setAuthorTitle(String authorTitle) {
		this.authorTitle = authorTitle;
	}

	/**
	 * @return the authorTitle
	 */
	public String getAuthorTitle() {
		return authorTitle;
	}

	/**
	 * @param descriptionWriter the descriptionWriter to set
	 */
	public void setDescriptionWriter(String descriptionWriter) {
		this.descriptionWriter = descriptionWriter;
	}

	/**
	 * @return the descriptionWriter
	 */
	public String getDescriptionWriter() {
		return descriptionWriter;
	}

	/**
	 * @param copyrightStatus the copyrightStatus to set
	 */
	public void setCopyrightStatus(String copyrightStatus) {
		this.copyrightStatus = copyrightStatus;
	}

	/**
	 * @return the copyrightStatus
	 */
	public String getCopyrightStatus() {
		return copyrightStatus;
	}

	/**
	 * @param copyrightInfoURL the copyrightInfoURL to set
	 */
	public void setCopyrightInfoURL(String copyrightInfoURL) {
		this.copyrightInfoURL = copyrightInfoURL;
	}

	/**
	 * @return the copyrightInfoURL
	 */
	public String getCopyrightInfoURL() {
		return copyrightInfoURL;
	}

	/**
	 * @param copyrightNotice the copyrightNotice to set
	 */
	public void setCopyrightNotice(String copyrightNotice) {
		this.copyrightNotice = copyrightNotice;
	}

	/**
	 * @return the copyrightNotice
	 */
	public String getCopyrightNotice() {
		return copyrightNotice;
	}
}
