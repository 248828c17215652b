package com.solvalio.metadata;

import com.solvalio.xml.XmlElement;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.ObjectTable;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Document properties backed by two stores: the Info dictionary referenced from the trailer and
 * the XMP stream referenced from the catalog. Setters write Info first and then mirror the value
 * into XMP.
 */
public class XmpDocumentInfo extends DocumentInfo {
	/**	Namespace URI of the XMP basic schema.
	 */
	private static final String XMP_XAP_NAMESPACE = "http://ns.adobe.com/xap/1.0/";	//$NON-NLS-1$
	/**	Namespace URI of the Adobe PDF schema.
	 */
	private static final String XMP_PDF_NAMESPACE = "http://ns.adobe.com/pdf/1.3/";	//$NON-NLS-1$

	/**
	 * Used only to turn a newly created Info dictionary or metadata stream into an indirect
	 * reference.
	 */
	private ObjectTable objectFactory;
	/**	Trailer dictionary. The trailer may contain a reference to the Info  dictionary, 
	 * 	which may contain additional metadata about the document. The trailer also contains a reference 
	 * 	to the document catalog, which may contain a reference to the metadata stream.
	 */
	private PdfDictionary trailer;
	/**	Format used when generating dates for XMP metadata.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");	//$NON-NLS-1$
	
	/**
	 * Constructs a DocumentInfo.
	 * @param version the PDF version (not used)
	 * @param trailer PDF dictionary containing references to the 
	 * 		  Info dictionary and the document catalog.
	 * @param objectFactory factory for converting regular PDF objects into indirect objects.
	 */
	public XmpDocumentInfo(int version,  PdfDictionary trailer, ObjectTable objectFactory) {
		this.trailer = trailer;
		this.objectFactory = objectFactory;
	}
	
	/**
	 * Returns the document's author, or null if this information is not specified.
	 * @return the document's author
	 */
	@Override
	public String getAuthor() {
		return getInfoValue("Author");	//$NON-NLS-1$
	}
	
	/**
	 * Returns the document's creator, or null if this information is not specified.
	 * @return the document's creator
	 */
	@Override
	public String getCreator() {
		return getInfoValue("Creator");	//$NON-NLS-1$
	}

	
	/**
	 * Returns the document's keywords, or null if this information is not specified.
	 * @return the document's keywords
	 */
	@Override
	public String getKeywords() {
		return getInfoValue("Keywords");	//$NON-NLS-1$
	}
	
	
	/**
	 * Returns the date and time the document was created if this information is specified, 
	 * otherwise returns null is the date is not known.
	 * @return the document's creation date, or null
	 */
	@Override
	public Date getCreationDate() {
		return getInfoDate("CreationDate");
	}

	/**
	 * Returns the date and time the document was most recently modified if this information is specified,
	 * otherwise returns null if the date is not known.
	 * @return the document's most recent modification date, or null
	 */
	@Override
	public Date getModDate() {
		return getInfoDate("ModDate");	//$NON-NLS-1$
	}
	
	
	/**
	 * Returns the document producer, or null if this information is not specified.
	 * @return the document's producer
	 */
	@Override
	public String getProducer() {
		return getInfoValue("Producer");	//$NON-NLS-1$
	}
	
	/**
	 * Returns the document subject, or null if this information is not specified.
	 * @return the document subject.
	 */
	@Override
	public String getSubject() {
		return  getInfoValue("Subject");	//$NON-NLS-1$
	}
	
	/**
	 * Returns the document title, or null if this information is not specified.
	 * @return the document title.
	 */
	@Override
	public String getTitle() {
		return getInfoValue("Title");	//$NON-NLS-1$
	}
	
	
	/**
	 * Returns the document trapped flag, or null if this information is not specified.
	 * @return the document's trapped flag, or null
	 */
	@Override
	public String getTrapped() {
		return getInfoValue("Trapped");	//$NON-NLS-1$
	}
	
	
	/**
	 *	Returns the raw XMP metadata in this PDF file as an array of bytes, 
	 * or null if no metadata information is present.
	 * @return the document's XMP metadata, or null if there is none
	 */
	@Override
	public byte[] getXMPMetadata() {
		try { 
			// A PDFException is swallowed and also yields null.
			return readXmpBytes();
		}
		catch (PDFException e) {}
		return null;
	}
	
	/**
	 * Returns the decoded bytes of the catalog's metadata stream, or null if there is none.
	 * @throws PDFException if the stream cannot be read or decoded
	 */
	private byte[] readXmpBytes() throws PDFException {
		if (trailer == null)
			return null;
		PdfDictionary catalog = (PdfDictionary)trailer.get("Root");	//$NON-NLS-1$
		if (catalog == null)
			return null;
		PdfObject metadata = catalog.get("Metadata");	//$NON-NLS-1$
		if (metadata instanceof PdfStream)
			return ((PdfStream)metadata).getDecodedBytes();
		return null;
	}
	
	
	/**
	 * Returns the XMPMetadata from this document, the string is constructed using the encoding specified.
	 * This method returns the raw XMP metadata in this PDF file as a string.
	 * @return the XMP Metadata in this document, or an empty XMP structure if it does not exist.
	 * @throws UnsupportedEncodingException Character encoding given is not supported.
	 */
	@Override
	public String getXMPMetadata(String encoding) throws UnsupportedEncodingException {
		return toXmpString(getXMPMetadata(), encoding);
	}
	
	/**
	 * Returns the given metadata bytes as a string in the given encoding, or an empty XMP structure
	 * if there are none.
	 */
	private static String toXmpString(byte[] mdta, String encoding) throws UnsupportedEncodingException {
		// An empty stream is treated like a missing one and yields the skeleton.
		if (mdta != null && mdta.length > 0)
			return new String(mdta, encoding); 
		else 
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">");
			sb.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"></rdf:RDF>");
			sb.append("</x:xmpmeta>");
			return sb.toString();
		}
	}
	
	@Override
	public void setXMPMetadata(String mdta, String encoding) throws PDFException, UnsupportedEncodingException {
		// The string is encoded with the given charset. An unsupported name throws
		// UnsupportedEncodingException before anything changes.
		setXMPMetadata(mdta.getBytes(encoding));
		
	}
	
		
	/**
	 * Sets the raw XMP metadata in this PDF file, or clears the metadata if the parameter is null. 
	 * @param mdta the raw XMP metadata
	 * @see #getXMPMetadata()
	 * @throws PDFException if an error occurs while setting the metadata
	 */
	@Override
	public void setXMPMetadata(byte[] mdta) throws PDFException {
		if (trailer != null) {
			PdfDictionary catalog = (PdfDictionary)trailer.get("Root");	//$NON-NLS-1$
			
			if (catalog != null) {
				if (mdta == null) {
					// A null argument only drops the catalog's Metadata entry. Nothing is written.
					if (catalog.get("Metadata") != null) {	//$NON-NLS-1$
						// Remove the metadata reference from the root dictionary
						catalog.remove("Metadata");	//$NON-NLS-1$
					}
				} else {					
					PdfStream metadataStream;
					
					PdfObject streamObject = catalog.get("Metadata");	//$NON-NLS-1$
					if (streamObject != null && streamObject instanceof PdfStream) {
						metadataStream = (PdfStream)streamObject;
						// Clear any filters since we don't apply any when writing
						metadataStream.remove("Filter");	//$NON-NLS-1$
					} else {
						metadataStream = new PdfStream();
						metadataStream.put("Subtype", new PdfName("XML"));	//$NON-NLS-1$ //$NON-NLS-2$
						metadataStream.put("Type", new PdfName("Metadata"));	//$NON-NLS-1$ //$NON-NLS-2$
						// The catalog gets an indirect reference, not the stream itself. A
						// Metadata entry that is not a stream is replaced.
						catalog.put("Metadata", objectFactory.addObject(metadataStream));	//$NON-NLS-1$
					}
					metadataStream.setData(mdta);
				}
			}	// catalog != null
		}	// trailer != null
	}


	

	/**
	 * Custom properties go only to the Info dictionary. The XMP packet is not touched.
	 */
	@Override
	public void setCustomProperty(String name, String value) throws PDFException {
		setInfoValue(name, value);
	}
	

	@Override
	public String getCustomProperty(String name) {
		return getInfoValue(name);
	}
	
	/**
	 * Sets the document's author, or clears the author information
	 * if the parameter is null.
	 * @param author the document's author, or null to clear the field
	 * @throws PDFException if an error occurs while setting the author
	 */
	@Override
	public void setAuthor(String author) throws PDFException {
		setInfoValue("Author", author);	//$NON-NLS-1$
		
		// Update the XMP metadata 
		//   DC schema: Author --> dc:creator 
		//	rdf:Seq
		//		<dc:creator>Author name</dc:creator>
		//	/rdf:Seq
		try {
			// The Info dictionary has already been updated at this point. XMP failures are logged
			// and not rethrown, so the two stores can diverge.
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			// When author is null, no dc:creator is created. An existing one is still rewritten
			// with a single rdf:Seq item.
			XmlElement creator = getDcElement(xmpPacket, "creator", "dc", author == null); //$NON-NLS-1$ //$NON-NLS-2$
			if (creator != null) {
				XmlElement seq = new XmlElement("rdf:Seq");	//$NON-NLS-1$
				XmlElement li = new XmlElement("rdf:li");		//$NON-NLS-1$
				li.setText(ColorUtil.nonNull(author)); 
				seq.addChild(li);
				// Existing content, such as an array written by another tool, is replaced rather
				// than merged.
				creator.removeChildren();
				creator.addChild(seq);
				
				writeXmp(xmpPacket);
			}
		} catch (Throwable t) {
        	Logger.log(t);
		}
	}
	
	/**
	 * Sets the creation date for the document, or clears the creation date
	 * if the parameter is null.
	 * @param date the document's creation date, or null to clear the field
	 * @throws PDFException if an error occurs while setting the creation date
	 */
	@Override
	public void setCreationDate(Date date) throws PDFException {
		setInfoDate("CreationDate", date);	//$NON-NLS-1$

		// Update the XMP metadata
		//   XAP schema: CreationDate --> xmp:CreateDate
		setXmpProperty(XMP_XAP_NAMESPACE, "xmp", "CreateDate", (date == null) ? null : formatXmpDate(date));	//$NON-NLS-1$ //$NON-NLS-2$
	}
		
	
	/**
	 * Sets the document's creator, or clears the creator information
	 * if the parameter is null.
	 * @param creator the document's creator, or null to clear the field.
	 * @throws PDFException if an error occurs while setting the creator
	 */
	@Override
	public void setCreator(String creator) throws PDFException {
		setInfoValue("Creator", creator);	//$NON-NLS-1$
		
		try {
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			// Collects both namespace edits so the packet is written at most once.
			boolean modifiedXmp = false;

			// Update the XMP metadata
			//   XAP schema: Creator --> xmp:CreatorTool
			XmpNamespace xapNs = new XmpNamespace(xmpPacket, XMP_XAP_NAMESPACE, "xmp");	//$NON-NLS-1$
			String creatorTool = xapNs.getValue("CreatorTool");	//$NON-NLS-1$
			// The reference comparison covers both values being null, and equals covers differing
			// instances with the same text. The attribute is written only on a real change.
			if (creatorTool != creator && (creatorTool == null || !creatorTool.equals(creator))) {
				// Set the new value and mark that the XMP metadata has been changed
				xapNs.setValue("CreatorTool", creator);	//$NON-NLS-1$
				modifiedXmp = true;
			}
			
			// Remove pdf:Creator from the XMP metadata if present
			XmpNamespace pdfNs = new XmpNamespace(xmpPacket, XMP_PDF_NAMESPACE, "pdf");	//$NON-NLS-1$
			// The creator is carried by xmp:CreatorTool, so any pdf:Creator is removed. Its
			// removal alone is enough to force a write.
			if (pdfNs.getValue("Creator") != null) {	//$NON-NLS-1$
				pdfNs.setValue("Creator", null);	//$NON-NLS-1$ 
				modifiedXmp = true;
			}
			
			if (modifiedXmp)
				writeXmp(xmpPacket);
		} catch (Throwable t) {
        	Logger.log(t);
		}
	
	}

	/**
	 * Sets the document's keyword list, or clears the keyword information
	 * if the parameter is null.  Keywords in the parameter are separated 
	 * by whitespace or commas.
	 * @param keywords the document's keywords, or null to clear the field.
	 * @throws PDFException if an error occurs while setting the keywords
	 */
	@Override
	public void setKeywords(String keywords) throws PDFException {
		setInfoValue("Keywords", keywords);	//$NON-NLS-1$
		
		try {
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			boolean modifiedXmp = false;

			// Update the XMP metadata
			//   PDF schema: Keywords --> pdf:Keywords
			XmpNamespace pdfNs = new XmpNamespace(xmpPacket, XMP_PDF_NAMESPACE, "pdf");	//$NON-NLS-1$
			String keywordList = pdfNs.getValue("Keywords");	//$NON-NLS-1$
			// Same change test as for CreatorTool. An unchanged pdf:Keywords does not count as a
			// modification.
			if (keywordList != keywords && (keywordList == null || !keywordList.equals(keywords))) {
				// Set the new value and mark that the XMP metadata has been changed
				pdfNs.setValue("Keywords", keywords);	//$NON-NLS-1$
				modifiedXmp = true;
			}
			
			// Update the XMP metadata
			//   DC schema: Keywords --> dc:subject
			//    rdf:Bag
			//		<rdf:li>keyword</rdf:li>
			//	  /rdf:Bag
			XmlElement subject = getDcElement(xmpPacket, "subject", "dc", keywords == null);	//$NON-NLS-1$ //$NON-NLS-2$
			// Keywords are split on commas and whitespace. "pdf, xmp  tools" becomes three rdf:li
			// items. A string made only of separators produces an empty rdf:Bag.
			if (subject != null && keywords != null) {
				StringTokenizer tokenizer = new StringTokenizer(keywords, ", \t\n\r\f");	//$NON-NLS-1$
				XmlElement bag = new XmlElement("rdf:Bag");	//$NON-NLS-1$
				while (tokenizer.hasMoreTokens()) {
					XmlElement li = new XmlElement("rdf:li");	//$NON-NLS-1$
					li.setText(tokenizer.nextToken());
					bag.addChild(li);
				}
				
				subject.removeChildren();
				subject.addChild(bag);
				modifiedXmp = true;
			}
			
			if (modifiedXmp)
				writeXmp(xmpPacket);
		} catch (Throwable t) {
        	Logger.log(t);
		}
	
	}
	
	/**
	 * Sets the date and time the document was most recently modified, or clears the modification date
	 * if the parameter is null.
	 * @param date date the document's most recent modification date, or null
	 * @throws PDFException if an error occurs while setting the modification date
	 */
	@Override
	public void setModifiedDate(Date date) throws PDFException {
		// Stores the same PDF date string that setInfoDate would produce for this key.
		setInfoValue("ModDate", (date==null)? null : PdfConverter.toPdfDate(date).getText());	//$NON-NLS-1$
		
		//Update the XMP metadata
		//   XAP schema: ModDate --> xmp:ModifyDate
		setXmpProperty(XMP_XAP_NAMESPACE, "xmp", "ModifyDate", (date == null) ? null : formatXmpDate(date));	//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Sets a property in the XMP metadata
	 * @param namespaceUri the namespace URI for the property element
	 * @param defaultNsPrefix the namespace prefix to be used if creating the description element from scratch
	 * @param propertyName the property to set or change
	 * @param propertyValue the value for the property, or null to remove the element
	 */
	private void setXmpProperty(String namespaceUri, String defaultNsPrefix, String propertyName, String propertyValue) {
		try {
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			XmpNamespace pdfNs = new XmpNamespace(xmpPacket, namespaceUri, defaultNsPrefix);
			
			String currentValue = pdfNs.getValue(propertyName);	
			// Writing only on a real change keeps MetadataDate from moving when the value is
			// already current.
			if (currentValue != propertyValue && (currentValue == null || !currentValue.equals(propertyValue))) {
				// Set the new value and mark that the XMP metadata has been changed
				pdfNs.setValue(propertyName, propertyValue);
				
				writeXmp(xmpPacket);
			}
		} catch (Throwable t) {
        	Logger.log(t);
		}
	}
	
	/**
	 * Sets the document producer, or clears the producer information
	 * if the parameter is null.
	 * @param producer the document's producer, or null to clear the field
	 * @throws PDFException if an error occurs while setting the producer
	 */
	@Override
	public void setProducer(String producer) throws PDFException {
		setInfoValue("Producer", producer);	//$NON-NLS-1$
		
		// Update the XMP metadata
		//   PDF schema: Producer --> pdf:Producer
		setXmpProperty(XMP_PDF_NAMESPACE, "pdf", "Producer", producer);	//$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the document subject, or clears the subject information
	 * if the parameter is null.
	 * @param subject the document's subject, or null to clear the field
	 * @throws PDFException if an error occurs while setting the subject
	 */
	@Override
	public void setSubject(String subject) throws PDFException {
		setInfoValue("Subject", subject);	//$NON-NLS-1$
		
		// Update the XMP metadata
		//   DC schema: Subject --> dc:description
		//    rdf:Alt
		//      <rdf:li xml:lang="x-default">text</rdf:li>
		//	  /rdf:Alt
		try {
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			// When subject is null, dc:description is not created if absent. If present, it is
			// still rewritten.
			XmlElement description = getDcElement(xmpPacket, "description", "dc", subject == null);	//$NON-NLS-1$ //$NON-NLS-2$
			if (description != null) {
				XmlElement alt = new XmlElement("rdf:Alt");	//$NON-NLS-1$
				XmlElement li = new XmlElement("rdf:li");		//$NON-NLS-1$
				// x-default marks the entry as the language-neutral alternative of the rdf:Alt.
				li.setAttribute("xml:lang", "x-default");	//$NON-NLS-1$ //$NON-NLS-2$
				li.setText(ColorUtil.nonNull(subject));
				alt.addChild(li);
				description.removeChildren();
				description.addChild(alt);
				
				writeXmp(xmpPacket);
			}
		} catch (Throwable t) {
        	Logger.log(t);
		}
	}
	
	/**
	 * Sets the document title, or clears the title information
	 * if the parameter is null.
	 * @param title the document's title, or null to clear the field
	 * @throws PDFException if an error occurs while setting the title
	 */
	@Override
	public void setTitle(String title) throws PDFException {
		setInfoValue("Title", title);	//$NON-NLS-1$

		// Update the XMP metadata
		//   DC schema: Title --> dc:title
		//    rdf:Alt
		//      <rdf:li xml:lang="x-default">text</rdf:li>
		//	  /rdf:Alt
		try {
			XmlElement xmpPacket = parseXmp();
			if (xmpPacket == null) {
				// There is no XMP metadata present in the file
				return;
			}
			
			// When title is null, dc:title is not created if absent. If present, it is still
			// rewritten.
			XmlElement descTitle = getDcElement(xmpPacket, "title", "dc", title == null);	//$NON-NLS-1$ //$NON-NLS-2$
			if (descTitle != null) {
				XmlElement alt = new XmlElement("rdf:Alt");	//$NON-NLS-1$
				XmlElement li = new XmlElement("rdf:li");		//$NON-NLS-1$
				li.setAttribute("xml:lang", "x-default");	//$NON-NLS-1$ //$NON-NLS-2$
				li.setText(ColorUtil.nonNull(title));
				alt.addChild(li);
				descTitle.removeChildren();
				descTitle.addChild(alt);
				
				writeXmp(xmpPacket);
			}
		} catch (Throwable t) {
        	Logger.log(t);
		}
	}
	
	/**
	 * Formats the specified date for calendars based on the XMP specification
	 * @param date the date to format
	 * @return The date as a date-time string specified in the XMP specification
	 */
	private String formatXmpDate(Date date) {
		// Callers pass null only after checking it themselves. This branch returns an empty string
		// rather than a date.
		if (date == null)
			return ""; //$NON-NLS-1$
		
		// The local wall-clock time is formatted and the default zone's offset at that instant is
		// appended. The two must describe the same zone for the result to be consistent.
		String sdate = dateFormat.format(date);

		// Compute the timezone offset (in seconds)
		int tzOffset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;

		// Worked numbers: an offset of +19800 s gives "+05:30", and -18000 s gives "-05:00".
		// Leftover seconds below a minute are dropped.
		if (tzOffset > 0)
			sdate += '+';
		else if (tzOffset < 0) {
			sdate += '-';
			tzOffset *= -1;
		} else
			return sdate + 'Z';

		// Add the amount of hours and minutes
		DecimalFormat fmtTz = new DecimalFormat("00");	//$NON-NLS-1$
		sdate += fmtTz.format(tzOffset / 3600) + ':';
		tzOffset %= 3600;
		sdate += fmtTz.format(tzOffset / 60);

		return sdate;
	}
	
	/**
	 * Returns the total number of pages in the document.
	 * @return the total number of pages in the document. 
	 */
	@Override
	public int getPageCount(){
		try {
			if (trailer == null)
				return 0;
			
			PdfDictionary catDict = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
			if (catDict == null)
				return 0;				
			
			PdfDictionary pageDict = (PdfDictionary)catDict.get("Pages"); //$NON-NLS-1$
			if (pageDict == null)
				return 0;								
	
			// Count is read from the root Pages node. Any PDFException along the way yields 0.
			return ColorUtil.toInt(pageDict.get("Count")); //$NON-NLS-1$
		} catch (PDFException e) {}
		
		return 0;
	}
	

	/**
	 * Returns the String value for the specified key in the document
	 * information dictionary, or null if this information is not specified.
	 * @param key to obtain from the document information dictionary.
	 * @return the value of the key in the document info dictionary
	 */
	public String getInfoValue(String key){
		// A missing trailer or Info dictionary returns null, and so does a PDFException.
		try {
			if (trailer == null)
				return null;
			
			PdfDictionary infoDict = (PdfDictionary)trailer.get("Info"); //$NON-NLS-1$
			if (infoDict == null)
				return null;			
			
			PdfObject value = infoDict.get(key);
			// Only PdfString values are returned. Any other object type under the key yields null.
			if (value == null || !(value instanceof PdfString))
				return null;
			
			return ((PdfString)value).getText();
		} catch (PDFException e) {}
		return null;
	}
	
	/**
	 * Sets the key to the specified value
	 * @param key the key value.
	 * @param value the string value.
	 * @throws PDFException If adding the info throws an error.
	 */
	private void setInfoValue(String key, String value) throws PDFException {
		if (trailer == null)
			return;
		PdfDictionary infoDict = (PdfDictionary)trailer.get("Info"); //$NON-NLS-1$
		// A missing Info dictionary is created and stored as an indirect reference, even when the
		// value is null and only a removal is asked for.
		if (infoDict == null) {
			infoDict = new PdfDictionary();

			PdfReference infoRef = objectFactory.addObject(infoDict);
			trailer.put("Info", infoRef); //$NON-NLS-1$

			
		}
		
		if (value == null) {
			if (infoDict.get(key) != null) {
				infoDict.remove(key);
			}
		} else 
			infoDict.put(key, new PdfString(value));
	}
	
	
	/**
	 * Sets the key to the specified date
	 * @param key the key value.
	 * @param date the date value.
	 * @throws PDFException If setting the value throws an error.
	 */
	private void setInfoDate(String key, Date date) throws PDFException {
		String value = null;
		if (date != null)
			value = PdfConverter.toPdfDate(date).getText();
		setInfoValue(key, value);
	}

	/**
	 * Returns a date based on the key value.
	 * @param key the key value.
	 * @return a date based on the passed in key.
	 */
	public Date getInfoDate(String key) {
		String date = getInfoValue(key);
		// The stored text is handed to PdfConverter for parsing. A missing key returns null without
		// parsing.
		if (date != null)
			return PdfConverter.parsePdfDate(date);
			
		return null;
	}
    
	/**
	 * Find a description element having an attribute with the given value. If
	 * not found, then create one.
	 * @param xmp The XMP stream for the PDF file
	 * @param attrName Name of the identifying attribute
	 * @param attrValue Identifying attribute value
	 * @return A Tag describing the element
	 */
	private XmlElement findOrCreateDescription(XmlElement xmp, String attrName, String attrValue) {
		XmlElement root = null;
		
		if ("x:xmpmeta".equals(xmp.getName())) //$NON-NLS-1$
			root = xmp.getChild("rdf:RDF");	//$NON-NLS-1$
		else if ("rdf:RDF".equals(xmp.getName())) //$NON-NLS-1$
			root = xmp;
		
		if (root != null) {
			// First, try to find the Description tag
			XmlElement descPdf = null;
			
			Vector descList = root.getChildren("rdf:Description");	//$NON-NLS-1$
			for (int i=0; i<descList.size(); ++i) {
				XmlElement descTag = (XmlElement)descList.get(i);
				Enumeration attrList = descTag.getAttributeNames();
				while (attrList.hasMoreElements()) {
					String tagName = (String)attrList.nextElement();
					// Any attribute whose value equals the namespace URI selects the description,
					// whatever the attribute is called. The first match in document order wins.
					if (descTag.getAttribute(tagName).equals(attrValue)) {
						descPdf = descTag;
						break;
					}
				}
				
				if (descPdf != null)
					break;
			}
			
			if (descPdf == null) {
				// We must insert the Description tag
				descPdf = new XmlElement("rdf:Description");	//$NON-NLS-1$
				descPdf.setAttribute(attrName, attrValue);
				// The empty rdf:about makes the new description refer to the containing document,
				// like the other descriptions in the packet.
				descPdf.setAttribute("rdf:about", "");	//$NON-NLS-1$	//$NON-NLS-2$
				root.addChild(descPdf);
			}
			
			return descPdf;
		}
		
		return null;
	}
		
	/**
	 * Find the prefix associated to the namespace URI within the 
	 * element.
	 * @param node The node to scan
	 * @param namespaceUri Namespace URI 
	 * @return The prefix associated with the namespace. If not found, null is returned.
	 */
	private String findPrefix(XmlElement node, String namespaceUri) {			
		Enumeration attrList = node.getAttributeNames();
		while (attrList.hasMoreElements()) {
			String attrName = (String)attrList.nextElement(); 
			if (node.getAttribute(attrName).equals(namespaceUri)) {
				// For "xmlns:dc" this yields "dc". With no colon, colonPos is 0 and the whole name
				// is returned. A name ending in ':' yields null.
				int colonPos = attrName.indexOf(':') + 1;
				if (colonPos < attrName.length())
					return attrName.substring(colonPos);
				else
					return null;
			}
		}

		return null;
	}
	
	/**
	 * Find the Description node and the sub-element associated with 
	 * the given namespace URI. Missing elements are created unless
	 * remove is set.
	 * @param xmp The XMP stream of the PDF file
	 * @param elementName Name of the sub-element
	 * @param subElementNs Namespace prefix of the sub-element
	 * @param remove TRUE to not create the element if it does not exist.
	 * 		FALSE to create the element if it does not exist. 
	 * @param nsAttrName Name of the attribute to identified the Description 
	 *	namespace (ex. "xmlns:dc")
	 * @param nsAttrValue Value of the attribute to identified the Description 
	 *	namespace (ex. "http://purl.org/dc/elements/1.1/")
	 * @return The sub-element with the given namespace, or null if it was not found
	 * and not created.
	 */
	private XmlElement findOrCreateElement(XmlElement xmp, String elementName, 
			String subElementNs, boolean remove, String nsAttrName, String nsAttrValue) {
	
		// Find or create the description tag for the given namespace URI
		XmlElement descPdf = findOrCreateDescription(xmp, nsAttrName, nsAttrValue);

		// Find the prefix to use to reference the namespace URI
		String prefix = descPdf == null ? null : findPrefix(descPdf, nsAttrValue);
		// The caller's default prefix is used only when the description does not declare the URI
		// through an attribute.
		if (prefix == null)
			prefix = subElementNs;
		
		// Build the element name
		elementName = prefix + ":" + elementName;	//$NON-NLS-1$
		
		if (descPdf != null) {
			XmlElement element = descPdf.getChild(elementName);
			// With remove set, a missing element is not created and null is returned. An existing
			// element is still returned.
			if (element == null && !remove) {
				element = new XmlElement(elementName);
				descPdf.addChild(element);
			}
			
			return element;
		} else
			return null;
	}

	/**
	 * Gets the xmp sub-element tag
	 * @param xmp The XMP document
	 * @param subElement The name of the XMP sub-element
	 * @param nsPrefix Default namespace prefix to use if the sub-element is not present.
	 * @param remove TRUE to not create the element if it does not exist. FALSE to create
	 * 	the element if it does not exist. 
	 * @return The tag with the specified name or null if it is not found.
	 */
	private XmlElement getXmpElement(XmlElement xmp, String subElement, String nsPrefix, boolean remove) {
		// Looks up an element in the description declaring the XMP basic namespace, creating the
		// description when none declares it.
		return findOrCreateElement(xmp, subElement, nsPrefix, remove, "xmlns:xmp", XMP_XAP_NAMESPACE);	//$NON-NLS-1$
	}
	
	/**
	 * Gets the dublin core sub-element tag
	 * @param xmp The XMP document
	 * @param subElement The name of the sub-element
	 * @param nsPrefix Default namespace prefix to use if the sub-element 
	 * 		is not present.
	 * @param remove TRUE to not create the element if it does not exist. FALSE to create
	 * 		the element if it does not exist. 
	 * @return The tag with the specified name or null if it is not found.
	 */
	private XmlElement getDcElement(XmlElement xmp, String subElement, String nsPrefix, boolean remove) {
		// Looks up an element in the description declaring the Dublin Core namespace, creating the
		// description when none declares it.
		return findOrCreateElement(xmp, subElement, nsPrefix, remove, "xmlns:dc",//$NON-NLS-1$ 
				"http://purl.org/dc/elements/1.1/");	//$NON-NLS-1$
	}
	
	/**
	 * Updates the XMP metadata date and stores the new XMP stream into the PDF file
	 * @param xmp The XMP stream to update and store.
	 * @throws UnsupportedEncodingException 
	 * @throws PDFException 
	 */
	private void writeXmp(XmlElement xmp) throws UnsupportedEncodingException, PDFException {
		 // Update the metadata date
		XmlElement metadataDate = getXmpElement(xmp, "MetadataDate", "xmp", false);	//$NON-NLS-1$	//$NON-NLS-2$
		if (metadataDate != null)
			metadataDate.setText(formatXmpDate(new Date(System.currentTimeMillis())));
		
		StringBuffer ps = new StringBuffer();
		ps.append("<?xpacket begin=\""); 
		
        //	Byte order mark
      	ps.append('\uFEFF'); //$NON-NLS-1$
      	
        //  The ID string required by XMP
        ps.append("\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>");

        ps.append(xmp.toString());
        // end="w" marks the packet as writable in place.
        ps.append("<?xpacket end=\"w\"?>");
    	
    	// The packet is stored as UTF-8, so the U+FEFF byte order mark becomes three bytes. The
    	// stored stream carries no Filter, because setXMPMetadata removes it.
    	setXMPMetadata(ps.toString().getBytes("UTF-8"));
	}
	
	/**
	 * Parse the XMP metadata present in the current PDF file and return the XMP object. 
	 * If no XMP metadata is available, null is returned
	 * @return The parsed XMP metadata or null if not available
	 * @throws UnsupportedEncodingException 
	 */
	private XmlElement parseXmp() throws UnsupportedEncodingException {
		// Bytes that are not valid UTF-8 decode to U+FFFD. Each U+FFFD followed by '?' is turned
		// into a double quote before the text is parsed.
		byte[] bytes;
		try {
			bytes = readXmpBytes();
		} catch (PDFException e) {
			throw new IllegalStateException(e);
		}
		String mdta = toXmpString(bytes, "UTF-8").replace("\uFFFD?", "\"");	//$NON-NLS-1$ //$NON-NLS-2$
		// toXmpString substitutes an empty xmpmeta/RDF skeleton when the catalog has no
		// metadata stream, so this branch is taken in that case too. A later writeXmp then creates
		// the stream.
		if (!ColorUtil.isEmpty(mdta)) {
			XmlElement xmp = new XmlElement();
			// We must parse the stream and determine the root element
			int xmpPos = mdta.indexOf("<x:xmpmeta"); //$NON-NLS-1$
			int rdfPos = mdta.indexOf("<rdf:RDF");	//$NON-NLS-1$
			// Parsing starts at whichever root tag appears first, which skips the leading xpacket
			// instruction and its byte order mark. When both tags are present, the outer x:xmpmeta
			// normally precedes rdf:RDF.
			if (xmpPos >= 0 && rdfPos >= 0) {
				if (xmpPos < rdfPos) {
					xmp.parseFrom(mdta, xmpPos);
				} else {
					xmp.parseFrom(mdta, rdfPos);
				}
			} else if (xmpPos >= 0) {
				xmp.parseFrom(mdta, xmpPos);
			} else if (rdfPos >= 0) {
				xmp.parseFrom(mdta, rdfPos);
			} else {
				// Parse the root element alone
				xmp.parse(mdta);
			}
			
			return xmp;
		}
		
		return null;
	}

	/**
	 * Returns the conformance level from the metadata in this document. 
	 * The returned string will be a 2 character String containing the PDFA conformance information.
	 * The returned value will be "1a", "1b", "2a", "2u", etc.  The 1st character is the PDF/A part number,
	 * the second character is the PDF/A compliance letter. 
	 * Returns null if a value cannot be ascertained for the conformance level. 
	 * @return The PDF/A conformance level or null if the the document does not conform.
	 * @throws PDFException
	 */
	public String getPdfAConformance() throws PDFException {
		try {
			XmlElement xmp = parseXmp();
			if (xmp == null)
				return null;
			
			XmpNamespace idNs = new XmpNamespace(xmp, "http://www.aiim.org/pdfa/ns/id/", "pdfaid");

			String conformance = idNs.getValue("conformance");	//$NON-NLS-1$
			String part = idNs.getValue("part");	//$NON-NLS-1$
			if (part != null) {
				part = part.trim();
				// Only parts "1", "2" and "3" are accepted after trimming. Conformance is
				// lowercased, so part " 2 " with conformance "B" yields "2b".
				if (!part.equals("1") && !part.equals("2") && !part.equals("3"))
					part = null;
			}
			
			if (conformance != null) {
				conformance = conformance.toLowerCase().trim();
				if (!conformance.equals("a") && !conformance.equals("b") && !conformance.equals("u"))
					conformance = null;
			}
			
			if (conformance != null && part != null)
				return part + conformance;
			else
				return null;
		} catch (Throwable e) {
			Logger.log(e);
			// Any failure, including parse errors, is logged and rethrown as a PDFException
			// carrying only the message.
			throw new PDFException(e.getMessage());
		}
	}
	
	/**
	 * This will set the part value in the XMP for the pdfa conformance, example 1.
	 * @param part the part value to set.
	 */
	public void setPdfAPart(String part){
		try {
			XmlElement xmp = parseXmp();
			if (xmp == null)
				return;
			
			XmpNamespace idNs = new XmpNamespace(xmp, "http://www.aiim.org/pdfa/ns/id/", "pdfaid");

			idNs.setValue("part", part);	//$NON-NLS-1$

			// The packet is written even if part is unchanged, so MetadataDate always moves. A
			// null part removes the property.
			writeXmp(xmp);
		} catch (Throwable e) {
			Logger.log(e);
		}

	}
	
	/**
	 * This will set the conformance value in the XMP for the pdfa conformance, example a.
	 * @param conformance 
	 */
	public void setPdfAConformance(String conformance){
		try {
			XmlElement xmp = parseXmp();
			if (xmp == null)
				return;
			
			XmpNamespace idNs = new XmpNamespace(xmp, "http://www.aiim.org/pdfa/ns/id/", "pdfaid");

			idNs.setValue("conformance", conformance);	//$NON-NLS-1$

			// Written unconditionally, like setPdfAPart. A null conformance removes the property.
			writeXmp(xmp);
		} catch (Throwable e) {
			Logger.log(e);
		}

	}
	
	/**
	 * Rewrites the existing XMP metadata, updating its metadata date.
	 */
	public void syncMetadata() throws PDFException {
		try {
			XmlElement xmp = parseXmp();
			if (xmp == null)
				return;
			
			// Rewrites the packet so only MetadataDate changes. A failure is logged and rethrown
			// as PDFException.
			writeXmp(xmp);
			
		} catch (Throwable e) {
			Logger.log(e);
			throw new PDFException(e.getMessage());
		}
		
	}
	
	/**
	 * Stores the current XMP metadata again, removing any filters from its stream.
	 * @throws PDFException
	 */
	public void refreshXmp() throws PDFException {
		// Reads the stream data and writes it back without a Filter. If Metadata is absent or not
		// a stream, null is passed and a non-stream entry is removed.
		setXMPMetadata(readXmpBytes());
	}

	/**
	 * Returns the dictionary holding the info values.  This may return null.  
	 * @return the dictionary holding the info values. 
	 */
	public PdfDictionary getInfoDictionary(){
		try {
			if (trailer == null)
				return null;
			
			return (PdfDictionary)trailer.get("Info"); //$NON-NLS-1$
		} catch (PDFException e) {}
		return null;
	}
	
	/**
	 * This class is a convenience wrapper to provide access to properties in an XMP namespace
	 */
	private static class XmpNamespace {
		/** Description element containing the elements in this namespace */
		private XmlElement element;
		/** Namespace URI for the elements in this namespace */
		private String namespaceUri;
		/** Prefix associated to the namespace */
		private String prefix;
		
		/**
		 * Creates a new XMP namespace wrapper, and create the description or
		 * namespace declaration if required. 
		 * @param root Root of the XMP document 
		 * @param namespace URI of the namespace
		 * @param defaultPrefix Default namespace prefix to use if the namespace
		 * 		is not already defined.
		 */
		public XmpNamespace(XmlElement root, String namespace, String defaultPrefix) {
			// namespaceUri must be assigned before bindNamespace, which compares declarations
			// against it.
			this.namespaceUri = namespace;
			bindNamespace(root, defaultPrefix);
		}

		/**
		 * Gets the current value of the namespaced element
		 * @param name The name of the element (without prefix)
		 * @return The current value or null if the element was not found
		 */
		public String getValue(String name) {
			if (element == null)
				return null;
			
			// The attribute form is checked before the child-element form. An attribute whose
			// value is not a String yields null without looking at a child.
			Object value = element.getAttribute(prefix + ":" + name);	//$NON-NLS-1$
			if (value != null) {
				if (value instanceof String)
					return (String)value;
				else
					return null;
			} else {
				XmlElement subElement = element.getChild(prefix + ":" + name);	//$NON-NLS-1$
				if (subElement != null)
					return subElement.getText();
			}
			
			return null;
		}
		
		/**
		 * Sets the value for a namespaced element, or removes the element if the value is null
		 * @param elementName The name of the element to set (without prefix) 
		 * @param value The new value for the element, or null to remove the element
		 */
		public void setValue(String elementName, String value) {
			if (element == null)
				return;
			
			// Values are always written in attribute form, e.g. pdf:Producer="x". Any child
			// element of the same name is removed, so only one form remains and a null value
			// leaves neither.
			if (value == null)
				element.removeAttribute(prefix + ":" + elementName);	//$NON-NLS-1$
			else
				element.setAttribute(prefix + ":" + elementName, value);	//$NON-NLS-1$
			
			XmlElement subElement = element.getChild(prefix + ":" + elementName);	//$NON-NLS-1$
			if (subElement != null)
				element.removeChild(subElement);
		}
		
		/**
		 * Binds a namespace URI to a prefix (modifies or adds a description node)
		 * @param root Root of the XMP stream
		 * @param defaultNsPrefix Namespace prefix to use if not defined yet 
		 */
		private void bindNamespace(XmlElement root, String defaultNsPrefix) {
			// Same root rule as findOrCreateDescription: the RDF section is the x:xmpmeta child or
			// the root itself.
			XmlElement pdfSection = null;
			if ("x:xmpmeta".equals(root.getName())) //$NON-NLS-1$
				pdfSection = root.getChild("rdf:RDF"); //$NON-NLS-1$
			else if ("rdf:RDF".equals(root.getName())) //$NON-NLS-1$
				pdfSection = root;
			
			// If the root is neither x:xmpmeta nor rdf:RDF, or x:xmpmeta has no rdf:RDF child,
			// element stays null. getValue then returns null and setValue does nothing.
			if (pdfSection != null) {
				// Look for a description declaring the namespace URI
				Vector descriptions = pdfSection.getChildren("rdf:Description"); //$NON-NLS-1$
				for (int i=0; i<descriptions.size(); ++i) {
					XmlElement description = (XmlElement)descriptions.get(i);
					Enumeration pdfNs = description.getAttributeNames();
					while (pdfNs.hasMoreElements()) {
						String nsNode = (String)pdfNs.nextElement();
						// Only xmlns: declarations count here. findPrefix and
						// findOrCreateDescription instead match any attribute whose value equals
						// the URI.
						if (nsNode.startsWith("xmlns:")) {	//$NON-NLS-1$
							if (description.getAttribute(nsNode).equals(namespaceUri)) {
								this.prefix = nsNode.substring("xmlns:".length()); //$NON-NLS-1$
								this.element = description;
								return;
							}
						}
					}
				}
				
				// We could not find the namespace URI, let's create it
				XmlElement description = new XmlElement("rdf:Description"); //$NON-NLS-1$
				description.setAttribute("rdf:about", ""); //$NON-NLS-1$ //$NON-NLS-2$
				description.setAttribute("xmlns:" + defaultNsPrefix, namespaceUri); //$NON-NLS-1$
				pdfSection.addChild(description);
				
				this.prefix = defaultNsPrefix;
				this.element = description;
			}
		}		
	}
}
