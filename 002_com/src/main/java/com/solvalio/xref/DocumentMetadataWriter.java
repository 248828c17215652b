/*
 * Keeps a PDF's document information in two places side by side: the trailer's Info dictionary and
 * the XMP packet in the catalog's Metadata stream. Getters for the standard entries read only the
 * Info dictionary. Each standard setter first writes the Info entry, then parses any existing XMP
 * packet, rewrites the matching dc, xmp or pdf property if the packet already has it, and stores
 * the whole packet again through writeXmpPacket, which also refreshes the metadata date. A new
 * Info dictionary or Metadata stream is registered with the PdfDocument so it gets an indirect
 * reference. Methods that reach the trailer check it for null first and then return null or 0, or
 * do nothing.
 */
package com.solvalio.xref;

import com.solvalio.document.graphics.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.PdfDocument;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.xml.XmlElement;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Document information backed by a trailer's Info dictionary and the
 * catalog's XMP metadata stream.
 */
public class DocumentMetadataWriter extends DocumentInfo implements com.solvalio.document.info.PDFInformationWrapper {
	// document to which new objects are added
	private PdfDocument writer;
	// trailer dictionary
	private PdfDictionary trailer;
	/**
	 * The pattern has no zone field; formatPdfDate appends the zone offset itself. The instance is
	 * static and shared by all objects of this class.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss"); // 2004-04-30T15:45:17-04:00

	/**
	 * Constructor
	 * 
	 * @param pdfVersion
	 *            not used
	 * @param trailer
	 *            Trailer dictionary
	 * @param writer
	 *            document to add new objects to
	 */
	public DocumentMetadataWriter(int pdfVersion, PdfDictionary trailer,
			PdfDocument writer) {
		// trailer may be null, and every method that uses it tests for that first; writer is used
		// only when a new Info dictionary or Metadata stream has to be created.
		this.trailer = trailer;
		this.writer = writer;
	}

	@Override
	public String getAuthor() {
		return getInfoString("Author"); //$NON-NLS-1$
	}

	@Override
	public String getCreator() {
		return getInfoString("Creator"); //$NON-NLS-1$
	}

	@Override
	public String getKeywords() {
		return getInfoString("Keywords"); //$NON-NLS-1$
	}

	/**
	 * Gets PDF document's time of creation
	 * 
	 * @return Date the document was created
	 */
	@Override
	public Date getCreationDate() {
		// Parsed from the Info string by getInfoDate; an absent entry gives null.
		return getInfoDate("CreationDate"); //$NON-NLS-1$
	}

	@Override
	public Date getModDate() {
		return getInfoDate("ModDate"); //$NON-NLS-1$
	}

	@Override
	public String getProducer() {
		return getInfoString("Producer"); //$NON-NLS-1$
	}

	@Override
	public String getSubject() {
		return getInfoString("Subject"); //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return getInfoString("Title"); //$NON-NLS-1$
	}

	@Override
	public byte[] getXMPMetadata() {
		// The bytes are decoded, so any filter on the stream is undone. A Metadata entry that is
		// not a stream, or a PDFException while reading, gives null.
		try {
			if (trailer == null)
				return null;
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
			if (catalog == null)
				return null;
			PdfObject obj = catalog.get("Metadata"); //$NON-NLS-1$
			if (obj == null || !(obj instanceof PdfStream))
				return null;
			PdfStream stream = (PdfStream) obj;
			return stream.getDecodedBytes();
		} catch (PDFException pe) {
			return null;
		}
	}

	@Override
	public String getXMPMetadata(String encoding)
			throws UnsupportedEncodingException {
		byte buf[] = getXMPMetadata();
		// The setters pass UTF-8 here, which matches the encoding writeXmpPacket uses when it
		// stores the packet.
		if (buf != null)
			return new String(buf, encoding);
		else
			return null;
	}

	@Override
	public void setXMPMetadata(String xml, String encoding)
			throws PDFException, UnsupportedEncodingException {
		setXMPMetadata(xml.getBytes(encoding));
	}

	@Override
	public void setXMPMetadata(byte[] xml) throws PDFException {
		if (trailer == null)
			return;

		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		if (catalog == null)
			return;

		// A null packet removes the Metadata entry, and the removal runs only when the entry
		// exists.
		if (xml == null) {
			if (catalog.get("Metadata") != null) //$NON-NLS-1$
				catalog.remove("Metadata"); //$NON-NLS-1$
		} else {
			PdfStream pos = null;
			PdfObject obj = catalog.get("Metadata"); //$NON-NLS-1$
			// An existing stream is reused, so its object reference stays the same. Removing
			// Filter first leaves no declared filter on the new bytes given to setData.
			if (obj != null && obj instanceof PdfStream) {
				pos = (PdfStream) obj;
				pos.remove("Filter"); //$NON-NLS-1$
			} else {
				// Otherwise a fresh stream with Type Metadata and Subtype XML is added as a new
				// indirect object, and the catalog points at its reference.
				pos = new PdfStream();
				pos.put("Subtype", new PdfName("XML")); //$NON-NLS-1$ //$NON-NLS-2$
				pos.put("Type", new PdfName("Metadata")); //$NON-NLS-1$ //$NON-NLS-2$
				catalog.put("Metadata", writer.addObject(pos)); //$NON-NLS-1$
			}
			pos.setData(xml);
		}
	}

	@Override
	public void setAuthor(String author) throws PDFException {
		// The Info entry is written before the XMP sync, and only this step can throw out of the
		// method. Every failure in parsing or rewriting the packet is caught and printed, so Info
		// may change while XMP does not.
		setInfoEntry("Author", author); //$NON-NLS-1$

		// synch xmp
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);
				// dc:creator is replaced wholesale by a one-item rdf:Seq holding the author. If
				// the packet has no dc:creator, nothing in XMP changes.
				XmlElement authorNode = findDcNode(node, "dc:creator"); //$NON-NLS-1$
				if (authorNode != null) {
					XmlElement seqNode = new XmlElement("rdf:Seq"); //$NON-NLS-1$
					XmlElement liNode = new XmlElement("rdf:li"); //$NON-NLS-1$
					liNode.setText(author);
					seqNode.addChild(liNode);
					authorNode.removeChildren();
					authorNode.addChild(seqNode);
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCreationDate(Date date) throws PDFException {
		// A null date removes CreationDate from Info, because setInfoDate passes null on to
		// setInfoEntry.
		setInfoDate("CreationDate", date); //$NON-NLS-1$

		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);
				XmlElement dateNode = findXmpNode(node, "xmp:CreateDate"); //$NON-NLS-1$
				if (dateNode != null) {
					// formatPdfDate gives the XMP date form, not the Info form written by
					// setInfoDate; a null date makes the element's text empty.
					dateNode.setText(formatPdfDate(date));
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCreator(String creator) throws PDFException {
		setInfoEntry("Creator", creator); //$NON-NLS-1$
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);

				// Both xmp:CreatorTool and pdf:Creator get the creator. The packet is rewritten
				// once, and only if at least one of them exists.
				boolean changed = false;
				XmlElement creatorToolNode = findXmpNode(node,
						"xmp:CreatorTool"); //$NON-NLS-1$
				if (creatorToolNode != null) {
					creatorToolNode.setText(creator);
					changed = true;
				}

				XmlElement pdfCreatorNode = findPdfNode(node, "pdf:Creator"); //$NON-NLS-1$
				if (pdfCreatorNode != null) {
					pdfCreatorNode.setText(creator);
					changed = true;
				}

				if (changed) {
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setKeywords(String words) throws PDFException {
		setInfoEntry("Keywords", words); //$NON-NLS-1$
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);

				boolean changed = false;
				// pdf:Keywords keeps the whole string unsplit.
				XmlElement pdfNode = findPdfNode(node, "pdf:Keywords"); //$NON-NLS-1$
				if (pdfNode != null) {
					pdfNode.setText(words);
					changed = true;
				}

				XmlElement dcNode = findDcNode(node, "dc:subject"); //$NON-NLS-1$
				if (dcNode != null) {
					// Words are split on commas and whitespace; for example, "pdf, xref  tables"
					// yields three rdf:li items, "pdf", "xref" and "tables". Runs of delimiters
					// produce no empty items, and a null value yields an empty rdf:Bag.
					StringTokenizer tokens = new StringTokenizer(words == null ? "" : words, //$NON-NLS-1$
							", \t\n\r\f"); //$NON-NLS-1$
					XmlElement bagNode = new XmlElement("rdf:Bag"); //$NON-NLS-1$
					while (tokens.hasMoreTokens()) {
						XmlElement liNode = new XmlElement("rdf:li"); //$NON-NLS-1$
						liNode.setText(tokens.nextToken());
						bagNode.addChild(liNode);
					}

					dcNode.removeChildren();
					dcNode.addChild(bagNode);
					changed = true;
				}

				if (changed)
					writeXmpPacket(node);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setModifiedDate(Date date) throws PDFException {
		setInfoDate("ModDate", date); //$NON-NLS-1$

		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);
				XmlElement dateNode = findXmpNode(node, "xmp:ModifyDate"); //$NON-NLS-1$
				if (dateNode != null) {
					dateNode.setText(formatPdfDate(date));
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setProducer(String producer) throws PDFException {
		setInfoEntry("Producer", producer); //$NON-NLS-1$
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);

				XmlElement producerNode = findPdfNode(node, "pdf:Producer"); //$NON-NLS-1$
				if (producerNode != null) {
					producerNode.setText(producer);
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSubject(String subject) throws PDFException {
		setInfoEntry("Subject", subject); //$NON-NLS-1$
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);
				// The subject goes into dc:description as a single rdf:Alt item tagged x-default,
				// replacing any language alternatives already there.
				XmlElement subjectNode = findDcNode(node, "dc:description"); //$NON-NLS-1$
				if (subjectNode != null) {
					XmlElement altNode = new XmlElement("rdf:Alt"); //$NON-NLS-1$
					XmlElement liNode = new XmlElement("rdf:li"); //$NON-NLS-1$
					liNode.setAttribute("xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
					liNode.setText(subject);
					altNode.addChild(liNode);
					subjectNode.removeChildren();
					subjectNode.addChild(altNode);
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(String title) throws PDFException {
		setInfoEntry("Title", title); //$NON-NLS-1$
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp != null) {
				XmlElement node = new XmlElement();
				node.parse(xmp);
				// As with the subject, one x-default item replaces every existing title
				// alternative.
				XmlElement titleNode = findDcNode(node, "dc:title"); //$NON-NLS-1$
				if (titleNode != null) {
					XmlElement altNode = new XmlElement("rdf:Alt"); //$NON-NLS-1$
					XmlElement liNode = new XmlElement("rdf:li"); //$NON-NLS-1$
					liNode.setAttribute("xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
					liNode.setText(title);
					altNode.addChild(liNode);
					titleNode.removeChildren();
					titleNode.addChild(altNode);
					writeXmpPacket(node);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * pdf date format: (Date|D:)yyyyMMddHHmmss[Z|z|(+|-)HH'mm'] xmp date
	 * format:http://www.w3.org/TR/NOTE-datetime
	 * YYYY-MM-DDThh:mm:ssTZD(eg 1997-07-16T19:20:30,45+01:00)
	 */
	private String formatPdfDate(Date date) {
		// No date gives an empty text.
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		// Local time without a zone, then the default time zone's offset at that instant in
		// seconds, so daylight saving at that date is applied.
		String strDate = dateFormat.format(date);
		int offset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;
		if (offset > 0) {
			strDate += '+';
		} else if (offset < 0) {
			strDate += '-';
			offset *= -1;
		} else {
			// A zero offset is written as Z, with no hours or minutes part.
			return strDate + 'Z';
		}

		DecimalFormat fmt = new DecimalFormat("00"); //$NON-NLS-1$
		// Hours and minutes are written with two digits each: an offset of 19800 s gives "+05:30",
		// and -14400 s is made positive above and gives "-04:00".
		strDate += fmt.format(offset / 3600) + ':';
		strDate += fmt.format((offset % 3600) / 60);
		return strDate;
	}

	/**
	 * Gets the page count from the catalog's page tree
	 * 
	 * @return number of pages, 0 if it can't be read
	 */
	@Override
	public int getPageCount() {
		try {
			if (trailer == null)
				return 0;
			// The count is read from the root Pages node's Count entry; a missing Root or Pages
			// gives 0.
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
			if (catalog == null)
				return 0;
			PdfDictionary pages = (PdfDictionary) catalog.get("Pages"); //$NON-NLS-1$
			if (pages == null)
				return 0;

			return ColorUtil.toInt(pages.get("Count")); //$NON-NLS-1$
		} catch (PDFException pe) {
			return 0;
		}
	}

	/**
	 * Gets information from the info dictionary
	 * 
	 * @param key
	 *            Key used to get the information
	 * @return info string for the given key value
	 */
	public String getInfoString(String key) {
		try {
			if (trailer == null)
				return null;
			PdfDictionary docInfo = (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$
			if (docInfo == null)
				return null;
			PdfObject obj = docInfo.get(key);
			// A value stored as anything other than a PDF string, such as a name, reads as null.
			if (obj == null || !(obj instanceof PdfString))
				return null;
			PdfString str = (PdfString) obj;
			return str.getText();
		} catch (PDFException pe) {
			return null;
		}
	}

	/**
	 * Sets information to the document
	 * 
	 * @param key
	 *            Name of the data element to set in the info dictionary
	 * @param value
	 *            Data element value
	 */
	/**
	 * The Info entries besides the standard ones.
	 */
	@Override
	public java.util.Collection<String> getCustomPropertyNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// If a PDFException occurs while reading Info, the method returns the names gathered so
		// far, which may be none.
		try {
			PdfDictionary docInfo = trailer == null ? null : (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$
			if (docInfo != null) {
				// The nine standard Info keys are excluded. Every other key is listed in the order
				// the dictionary enumerates its keys.
				java.util.List<String> standard = java.util.Arrays.asList("Title", "Author", "Subject", "Keywords", "Creator", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"Producer", "CreationDate", "ModDate", "Trapped"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				for (java.util.Enumeration<String> keys = docInfo.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					if (!standard.contains(key)) {
						names.add(key);
					}
				}
			}
		} catch (PDFException e) {
			// no Info entries to list
		}
		return names;
	}

	@Override
	public void setCustomProperty(String name, String value) throws PDFException {
		// Custom properties go straight into Info as strings; nothing is mirrored into XMP, and a
		// null value removes the key.
		setInfoEntry(name, value);
	}

	private void setInfoEntry(String key, String value) throws PDFException {
		if (trailer == null)
			return;
		PdfDictionary docInfo = (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$
		// A missing Info dictionary is created, registered with the document and linked from the
		// trailer before the key is set or removed.
		if (docInfo == null) {
			docInfo = new PdfDictionary();
			PdfReference ref = writer.addObject(docInfo);
			trailer.put("Info", ref); //$NON-NLS-1$
		}

		if (value == null) {
			if (docInfo.get(key) != null)
				docInfo.remove(key);
		} else {
			// Every value is stored as a PDF string object, so getInfoString can read it back.
			docInfo.put(key, new PdfString(value));
		}
	}

	/**
	 * Sets the given date to the info dictionary
	 * 
	 * @param key
	 *            Name of the data element to set in the info dictionary
	 * @param date
	 *            Date to set
	 */
	private void setInfoDate(String key, Date date) throws PDFException {
		String pdfDate = null;
		if (date != null) {
			// Info dates use the PDF date syntax produced by PdfConverter; a null date passes null
			// through and so removes the key.
			pdfDate = PdfConverter.toPdfDate(date).getText();
		}
		setInfoEntry(key, pdfDate);
	}

	/**
	 * Gets the date value from the info dictionary
	 * 
	 * @param key
	 *            Name of the data element to get from the info dictionary
	 * @return Date built from the retrieved data value
	 */
	public Date getInfoDate(String key) {
		String pdfDate = getInfoString(key);
		if (pdfDate != null)
			return PdfConverter.parsePdfDate(pdfDate);
		else
			return null;
	}

	private Vector getRdfDescriptions(XmlElement node) {
		XmlElement rdfNode = null;
		// The parsed root may be either the x:xmpmeta wrapper or rdf:RDF itself. Any other root
		// gives null, the find methods then find nothing, and no setter rewrites the packet.
		if ("x:xmpmeta".equals(node.getName())) {//$NON-NLS-1$
			rdfNode = node.getChild("rdf:RDF"); //$NON-NLS-1$
		} else if ("rdf:RDF".equals(node.getName())) { //$NON-NLS-1$
			rdfNode = node;
		}

		if (rdfNode != null) {
			// Every rdf:Description child is returned; the find methods choose among them by
			// namespace declaration.
			return rdfNode.getChildren("rdf:Description"); //$NON-NLS-1$
		}

		return null;
	}

	private XmlElement findXmpNode(XmlElement root, String name) {
		Vector childList = getRdfDescriptions(root);
		if (childList != null) {
			for (int i = 0; i < childList.size(); i++) {
				XmlElement node = (XmlElement) childList.get(i);
				// Only the first Description that declares this namespace is searched. A property
				// in a later Description with the same namespace is not found, and null comes
				// back.
				if ("http://ns.adobe.com/xap/1.0/".equals( //$NON-NLS-1$
						node.getAttribute("xmlns:xmp"))) { //$NON-NLS-1$
					return node.getChild(name);
				}
			}
		} else {
			return null;
		}

		return null;
	}

	private XmlElement findDcNode(XmlElement root, String name) {
		Vector childList = getRdfDescriptions(root);
		if (childList != null) {
			for (int i = 0; i < childList.size(); i++) {
				XmlElement node = (XmlElement) childList.get(i);
				// The match needs the namespace bound to the literal prefix dc; the same URI under
				// another prefix is not recognised.
				if ("http://purl.org/dc/elements/1.1/".equals( //$NON-NLS-1$
						node.getAttribute("xmlns:dc"))) { //$NON-NLS-1$
					return node.getChild(name);
				}
			}
		} else {
			return null;
		}

		return null;
	}

	private XmlElement findPdfNode(XmlElement root, String name) {
		Vector childList = getRdfDescriptions(root);
		if (childList != null) {
			for (int i = 0; i < childList.size(); i++) {
				XmlElement node = (XmlElement) childList.get(i);
				// As with the other find methods, the namespace must be bound to the prefix pdf,
				// and only its first Description is searched.
				if ("http://ns.adobe.com/pdf/1.3/".equals( //$NON-NLS-1$
						node.getAttribute("xmlns:pdf"))) { //$NON-NLS-1$
					return node.getChild(name);
				}
			}
		} else {
			return null;
		}

		return null;
	}

	private void writeXmpPacket(XmlElement root) throws UnsupportedEncodingException, PDFException {
		// update the metadata date
		XmlElement node = findXmpNode(root, "xmp:MetadataDate"); //$NON-NLS-1$
		if (node != null) {
			node.setText(formatPdfDate(new Date(System.currentTimeMillis())));
		}

		// The serialized tree is wrapped in xpacket processing instructions. The begin attribute
		// holds the byte-order mark character, which becomes its UTF-8 bytes once encoded.
		StringBuffer buf = new StringBuffer("<?xpacket begin=\""); //$NON-NLS-1$
		buf.append('\uFEFF');
		buf.append("\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"); //$NON-NLS-1$
		buf.append(root.toString());
		// end="w" marks the packet as writable in place.
		buf.append("<?xpacket end=\"w\"?>"); //$NON-NLS-1$
		// The packet is stored through setXMPMetadata, so an existing Metadata stream is reused
		// and its Filter is dropped.
		setXMPMetadata(buf.toString().getBytes("UTF-8"));
	}
}
