/*
 * Reads and edits a PDF's document metadata in two places kept side by side: the Info dictionary
 * reached from the trailer, and the XMP stream under Root/Metadata. Getters read Info strings,
 * parsing dates through PdfConverter, or return the decoded XMP bytes. Each named setter first
 * writes its Info entry through setInfo. It then parses the XMP text into an XmlElement tree,
 * finds or creates the matching rdf:Description and property through ensureElement, and stores the
 * reserialized packet through writeXmp and setXMPMetadata(byte[]). New Info dictionaries and
 * Metadata streams are registered with the shared object store, and the trailer or Root keeps the
 * returned reference. PDF/A identification is read and written as pdfaid part and conformance
 * properties in the same XMP tree.
 */
package com.solvalio.metadata;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class DocumentMetadata extends DocumentInfo {
    /**
     * Registers newly created Info dictionaries and Metadata streams; the reference its addObject
     * returns is what the trailer or Root stores.
     */
    private com.solvalio.pdf.io.ObjectStore objectFactory;

    /**
     * Entry point for every lookup. When it is null, getters return null or 0, and neither setInfo
     * nor setXMPMetadata(byte[]) changes anything.
     */
    private com.solvalio.pdf.objects.PdfDictionary trailer;

    /**
     * Formats the local date and time without a zone; formatXmpDate appends the offset itself. One
     * static instance is shared by every XMP date written.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");//$NON-NLS-1$

    /**
     * Keeps references to the trailer and the object store; all later reads and writes go through
     * these two objects.
     */
    public DocumentMetadata(int pageCount, com.solvalio.pdf.objects.PdfDictionary trailer, com.solvalio.pdf.io.ObjectStore objectFactory) {
        this.trailer = trailer;
        this.objectFactory = objectFactory;
    }

    /**
     * Answers with the document author or null.
     * 
     * @return document author
     */
    @Override
    public String getAuthor() {
        return getInfo("Author"); //$NON-NLS-1$
    }

    /**
     * Answers with the document creator or null.
     * 
     * @return document creator
     */
    @Override
    public String getCreator() {
        return getInfo("Creator"); //$NON-NLS-1$
    }

    /**
     * Answers with the document keywords ( space separated list) or null.
     * 
     * @return document keywords
     */
    @Override
    public String getKeywords() {
        return getInfo("Keywords"); //$NON-NLS-1$
    }

    /**
     * Answers with the document creation date or null.
     * 
     * @return document creation date
     */
    @Override
    public Date getCreationDate() {
        // An absent entry, or an entry that is not a string, yields null without reaching
        // PdfConverter.parsePdfDate.
        return getInfoDate("CreationDate"); //$NON-NLS-1$
    }

    /**
     * Answers with the document last modification date or null.
     * 
     * @return document last modification date
     */
    @Override
    public Date getModDate() {
        return getInfoDate("ModDate"); //$NON-NLS-1$
    }

    /**
     * Answers with the document producer or null.
     * 
     * @return document producer
     */
    @Override
    public String getProducer() {
        return getInfo("Producer"); //$NON-NLS-1$
    }

    /**
     * Answers with the document subject or null.
     * 
     * @return document subject
     */
    @Override
    public String getSubject() {
        return getInfo("Subject"); //$NON-NLS-1$
    }

    /**
     * Answers with the document title or null.
     * 
     * @return document title
     */
    @Override
    public String getTitle() {
        return getInfo("Title"); //$NON-NLS-1$
    }

    /**
     * Answers with the document trapped string or null.
     * 
     * @return document trapped string
     */
    @Override
    public String getTrapped() {
        return getInfo("Trapped"); //$NON-NLS-1$
    }

    /**
     * Answers with the document XMP metadata stream or null.
     * 
     * @return document xmp metadata
     */
    @Override
    public byte[] getXMPMetadata() {

        // A PDFException from the lookup or from decoding becomes null, so a caller sees a stream
        // that cannot be read the same way as a missing one.
        try {
            if (trailer == null) {
                return null;
            }

            com.solvalio.pdf.objects.PdfDictionary root = (com.solvalio.pdf.objects.PdfDictionary) trailer.get("Root"); //$NON-NLS-1$

            if (root == null) {
                return null;
            }

            com.solvalio.pdf.objects.PdfObject obj = root.get("Metadata"); //$NON-NLS-1$

            // A Metadata entry of any other object type is treated as absent.
            if (obj == null || !(obj instanceof com.solvalio.pdf.objects.PdfStream)) {
                return null;
            }

            com.solvalio.pdf.objects.PdfStream mdProps = (com.solvalio.pdf.objects.PdfStream) obj;

            // obtain Metadata properties
            return mdProps.getDecodedBytes();
        } catch (PDFException e) {
            return null;
        }

    }

    /**
     * Answers with the document XMP metadata decoded with the given encoding, or an empty XMP packet when the document has none.
     * 
     * @return document xmp metadata
     */
    @Override
    public String getXMPMetadata(String enc) throws UnsupportedEncodingException {
        // The caller's encoding is used only when bytes exist, so an unknown encoding name throws
        // UnsupportedEncodingException only on this path. With no stream, the fixed packet below
        // is returned and enc is never used.
        byte[] data = getXMPMetadata();

        if (data != null) {
            return new String(data, enc);
        }

        // The fallback packet holds an empty rdf:RDF. A setter that parses it finds no
        // rdf:Description, so findOrCreateDescription appends one.
        StringBuffer buf = new StringBuffer();

        buf.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">") //$NON-NLS-1$

                .append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">") //$NON-NLS-1$
                .append("</rdf:RDF>") //$NON-NLS-1$

                .append("</x:xmpmeta>"); //$NON-NLS-1$

        return buf.toString();
    }

    /**
     * Sets the Metadata entry in the Root of the document.
     * 
     * @param xmp
     *            XMP Metadata
     * @param encoding
     *            encoding of the string
     * @throws PDFException
     * @throws UnsupportedEncodingException
     */
    @Override
    public void setXMPMetadata(String xmp, String encoding) throws PDFException, UnsupportedEncodingException {
        // A null string throws NullPointerException here; removal goes through
        // setXMPMetadata(null).
        setXMPMetadata(xmp.getBytes(encoding));
    }

    /**
     * Sets the Metadata entry in the Root of the document. Provide an XMP stream. To remove the entry set the parameter to null.
     * 
     * @param xmp
     *            XMP parameter
     * @throws PDFException
     */
    @Override
    public void setXMPMetadata(byte[] xmp) throws PDFException {
        if (trailer == null) {
            return;
        }

        // This is the same Root lookup as in getXMPMetadata(); without a Root, nothing is stored
        // or removed.
        com.solvalio.pdf.objects.PdfDictionary sec = (com.solvalio.pdf.objects.PdfDictionary) trailer.get("Root"); //$NON-NLS-1$

        if (sec == null) {
            return;
        }

        // removes metadata from root
        if (xmp == null) {
            com.solvalio.pdf.objects.PdfObject obj = sec.get("Metadata"); //$NON-NLS-1$

            if (obj != null) {
                sec.remove("Metadata"); //$NON-NLS-1$
            }

            return;
        }

        // locates metadata
        com.solvalio.pdf.objects.PdfObject mdata = sec.get("Metadata"); //$NON-NLS-1$
        com.solvalio.pdf.objects.PdfStream stream = null;

        // An existing stream is reused, so Root keeps the same reference. Dropping Filter stops
        // the stream from declaring an encoding that the bytes set below do not have.
        if (mdata != null && mdata instanceof com.solvalio.pdf.objects.PdfStream) {
            stream = (com.solvalio.pdf.objects.PdfStream) mdata;

            // removes all filters
            stream.remove("Filter"); //$NON-NLS-1$

        } else {
            // A new stream gets Type Metadata and Subtype XML and is registered with
            // objectFactory. Root receives the returned reference, not the stream itself.
            stream = new com.solvalio.pdf.objects.PdfStream();

            stream.put("Subtype", new com.solvalio.pdf.objects.PdfName("XML")); //$NON-NLS-1$ //$NON-NLS-2$
            stream.put("Type", new com.solvalio.pdf.objects.PdfName("Metadata")); //$NON-NLS-1$ //$NON-NLS-2$

            sec.put("Metadata", objectFactory.addObject(stream)); //$NON-NLS-1$ 
        }

        // Both branches end here, replacing the stream's data with xmp as given.
        stream.setData(xmp);
    }

    /**
     * Sets an info entry.
     * 
     * @param name
     *            info name
     * @param value
     *            info value
     * @throws PDFException
     */

    @Override
    public void setCustomProperty(String name, String value) throws PDFException {
        // Custom properties go to Info only, unlike the named setters, which also update XMP. A
        // null value removes the entry.
        setInfo(name, value);
    }

    /**
     * Answers with the info entry string value or null.
     * 
     * @param name
     *            Info name
     * @return PDF Info value or null
     */
    @Override
    public String getCustomProperty(String name) {
        return getInfo(name);
    }

    /**
     * Sets the author info and the dc:creator XMP property.
     */
    @Override
    public void setAuthor(String author) throws PDFException {
        // Info is written before the try, so a PDFException from setInfo reaches the caller.
        // Failures in the XMP part below are only logged, which can leave Info updated and XMP
        // not.
        setInfo("Author", author); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            // Returns early when ColorUtil.isEmpty reports the packet text as empty.
            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // With a null author, returnNull stops a missing dc:creator from being created, so
            // clearing an author adds nothing to XMP. An existing dc:creator is still rewritten
            // with ColorUtil.asString(null).
            com.solvalio.xml.XmlElement creator = ensureDcElement(root, "creator", "dc", author == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (creator == null) {
                return;
            }

            // dc:creator holds an ordered list, so the author becomes the single rdf:li of a new
            // rdf:Seq. removeChildren drops the previous list first; for example, two former
            // authors are replaced by the one given.
            com.solvalio.xml.XmlElement seq = new com.solvalio.xml.XmlElement("rdf:Seq"); //$NON-NLS-1$
            com.solvalio.xml.XmlElement item = new com.solvalio.xml.XmlElement("rdf:li"); //$NON-NLS-1$

            item.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(author));

            seq.addChild(item);

            creator.removeChildren();
            creator.addChild(seq);

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the created info and the xmp:CreateDate XMP property.
     */
    @Override
    public void setCreationDate(Date date) throws PDFException {
        setInfoDate("CreationDate", date); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // With a null date, a missing xmp:CreateDate stays missing, and an existing one gets
            // the empty string from formatXmpDate.
            com.solvalio.xml.XmlElement creationDate = ensureXmpElement(root, "CreateDate", "xmp", date == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (creationDate == null) {
                return;
            }

            creationDate.setText(formatXmpDate(date));

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the creator info and the xmp:CreatorTool and pdf:Creator XMP properties.
     */
    @Override
    public void setCreator(String value) throws PDFException {
        setInfo("Creator", value); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            boolean update = false;

            // xmp:CreatorTool is created when value is non-null. pdf:Creator is looked up with
            // returnNull true, so it is updated only when the packet already has it.
            com.solvalio.xml.XmlElement creatorTool = ensureXmpElement(root, "CreatorTool", "xmp", value == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (creatorTool != null) {
                creatorTool.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(value));

                update = true;
            }

            com.solvalio.xml.XmlElement creator = ensurePdfElement(root, "Creator", "pdf", true); //$NON-NLS-1$ //$NON-NLS-2$

            if (creator != null) {
                creator.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(value));

                update = true;
            }

            // update records whether either property was touched. If neither exists, nothing is
            // rewritten and xmp:MetadataDate keeps its old value.
            if (!update) {
                return;
            }

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the keywords info and the pdf:Keywords and dc:subject XMP properties.
     */
    @Override
    public void setKeywords(String value) throws PDFException {
        setInfo("Keywords", value); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            boolean update = false;

            // pdf:Keywords receives the whole string unchanged.
            com.solvalio.xml.XmlElement keywords = ensurePdfElement(root, "Keywords", "pdf", value == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (keywords != null) {
                keywords.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(value));

                update = true;
            }

            // dc:subject holds the same keywords as an unordered rdf:Bag, with one rdf:li per
            // token.
            keywords = ensureDcElement(root, "subject", "dc", value == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (keywords != null && value != null) {
                // Splits on commas and whitespace and skips empty tokens: "pdf, xmp  metadata"
                // gives the three items pdf, xmp and metadata. A null value leaves an existing
                // dc:subject untouched.
                StringTokenizer tk = new StringTokenizer(value, ", \t\n\r\f"); //$NON-NLS-1$

                com.solvalio.xml.XmlElement bag = new com.solvalio.xml.XmlElement("rdf:Bag"); //$NON-NLS-1$
                com.solvalio.xml.XmlElement bagItem;

                while (tk.hasMoreTokens()) {
                    bagItem = new com.solvalio.xml.XmlElement("rdf:li"); //$NON-NLS-1$

                    bagItem.setText(tk.nextToken());

                    bag.addChild(bagItem);
                }

                keywords.removeChildren();
                keywords.addChild(bag);

                update = true;
            }

            if (!update) {
                return;
            }

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }

    }

    /**
     * Sets the ModDate info and the xmp:ModifyDate XMP property.
     */
    @Override
    public void setModifiedDate(Date date) throws PDFException {
        setInfoDate("ModDate", date); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // Null handling matches setCreationDate: a missing xmp:ModifyDate is not created, and
            // an existing one gets the empty string.
            com.solvalio.xml.XmlElement modificationDate = ensureXmpElement(root, "ModifyDate", "xmp", date == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (modificationDate == null) {
                return;
            }

            modificationDate.setText(formatXmpDate(date));

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the Producer info and the pdf:Producer XMP property.
     */
    @Override
    public void setProducer(String value) throws PDFException {
        setInfo("Producer", value); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // Only one property is involved here, so a null value with no pdf:Producer present
            // ends without rewriting the packet.
            com.solvalio.xml.XmlElement producer = ensurePdfElement(root, "Producer", "pdf", value == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (producer == null) {
                return;
            }

            producer.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(value));

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the subject info and the dc:description XMP property.
     */
    @Override
    public void setSubject(String subject) throws PDFException {
        setInfo("Subject", subject); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // dc:description is a language alternative. The subject becomes a single x-default
            // rdf:li inside rdf:Alt, which replaces any other language entries.
            com.solvalio.xml.XmlElement description = ensureDcElement(root, "description", "dc", subject == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (description == null) {
                return;
            }

            com.solvalio.xml.XmlElement alt = new com.solvalio.xml.XmlElement("rdf:Alt"); //$NON-NLS-1$
            com.solvalio.xml.XmlElement item = new com.solvalio.xml.XmlElement("rdf:li"); //$NON-NLS-1$

            item.setAttribute("xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
            item.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(subject));

            alt.addChild(item);

            description.removeChildren();
            description.addChild(alt);

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Sets the title info and the dc:title XMP property.
     */
    @Override
    public void setTitle(String value) throws PDFException {
        setInfo("Title", value); //$NON-NLS-1$

        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            // Uses the same rdf:Alt shape as setSubject, so any existing per-language titles are
            // replaced by the one x-default entry.
            com.solvalio.xml.XmlElement title = ensureDcElement(root, "title", "dc", value == null); //$NON-NLS-1$ //$NON-NLS-2$

            if (title == null) {
                return;
            }

            com.solvalio.xml.XmlElement alt = new com.solvalio.xml.XmlElement("rdf:Alt"); //$NON-NLS-1$
            com.solvalio.xml.XmlElement item = new com.solvalio.xml.XmlElement("rdf:li"); //$NON-NLS-1$

            item.setAttribute("xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
            item.setText(com.solvalio.pdf.dialogs.ColorUtil.asString(value));

            alt.addChild(item);

            title.removeChildren();
            title.addChild(alt);

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
        }

    }

    /**
     * Builds an XMP date from local time plus the default zone's offset at that instant, so
     * daylight saving is reflected. A null date yields the empty string and a zero offset yields a
     * trailing 'Z'. Example: an offset of -18000 seconds appends '-', then 18000/3600 = 5 and
     * (18000%3600)/60 = 0, giving "-05:00".
     */
    private String formatXmpDate(Date dateToFormat) {
        if (dateToFormat == null) {
            return "";//$NON-NLS-1$
        }

        String date = dateFormat.format(dateToFormat);

        // Uses the offset in effect at this instant, not the zone's raw offset; dividing by 1000
        // turns milliseconds into seconds.
        int offset = TimeZone.getDefault().getOffset(
                dateToFormat.getTime()) / 1000;

        if (offset > 0) {
            date += '+';
        } else if (offset < 0) {
            date += '-';

            // make offset positive to be able to get hours and minutes
            offset = -offset;
        } else {
            return date + 'Z';
        }

        // Hours and minutes are padded to two digits each, so 19800 seconds gives 05 and 30. Any
        // seconds left over in the offset are dropped.
        DecimalFormat twoDigitFormat = new DecimalFormat("00"); //$NON-NLS-1$

        // append hour
        date += twoDigitFormat.format(offset / 3600);

        // append minutes
        date += ':';
        date += twoDigitFormat.format((offset % 3600) / 60);

        return date;
    }

    /**
     * Reads Root/Pages/Count through ColorUtil.toInt. A missing trailer, Root or Pages, or a
     * PDFException, yields 0 rather than an error.
     */
    @Override
    public int getPageCount() {
        try {
            if (trailer == null) {
                return 0;
            }
            com.solvalio.pdf.objects.PdfDictionary root = (com.solvalio.pdf.objects.PdfDictionary) trailer.get("Root");//$NON-NLS-1$

            if (root == null) {
                return 0;
            }

            com.solvalio.pdf.objects.PdfDictionary rootPages = (com.solvalio.pdf.objects.PdfDictionary) root.get("Pages");//$NON-NLS-1$

            if (rootPages == null) {
                return 0;
            }
            return com.solvalio.pdf.dialogs.ColorUtil.toInt(rootPages.get("Count"));//$NON-NLS-1$
        } catch (PDFException e) {
            return 0;
        }
    }

    /**
     * Answers with PDF Info value (key) or null.
     * 
     * @param name
     *            Info name
     * @return PDF Info value or null
     */
    public String getInfo(String name) {
        // Only PdfString entries count. An Info value of any other PDF type reads as null, and so
        // does a lookup that fails.
        try {
            if (trailer == null) {
                return null;
            }

            com.solvalio.pdf.objects.PdfDictionary info = (com.solvalio.pdf.objects.PdfDictionary) trailer.get("Info"); //$NON-NLS-1$

            if (info == null) {
                return null;
            }

            com.solvalio.pdf.objects.PdfObject here = info.get(name);

            if (here == null || !(here instanceof com.solvalio.pdf.objects.PdfString)) {
                return null;
            }

            return ((com.solvalio.pdf.objects.PdfString) here).getText();

        } catch (PDFException e) {

            return null;
        }
    }

    /**
     * Sets string into PDF Info.
     * 
     * @param name
     *            Info name
     * @param value
     *            PDF Info value
     * @throws PDFException
     */

    private void setInfo(String name, String value)
            throws PDFException {
        // Without a trailer the call does nothing, so on such a document every setter keeps no
        // Info value.
        if (trailer == null) {
            return;
        }

        com.solvalio.pdf.objects.PdfDictionary info = (com.solvalio.pdf.objects.PdfDictionary) trailer
                .get("Info"); //$NON-NLS-1$

        // A missing Info dictionary is created on the first write, even when value is null and
        // nothing is then stored in it.
        if (info == null) {
            // create info dictionary and add it to the trailer
            info = new com.solvalio.pdf.objects.PdfDictionary();

            // The trailer gets the PdfReference returned by addObject; the rest of this call
            // writes into the local info object.
            com.solvalio.pdf.objects.PdfReference ref = objectFactory.addObject(info);

            trailer.put("Info", ref); //$NON-NLS-1$ 
        }

        // A null value removes the key, which is how the setters clear a field.
        if (value == null) {
            if (info.get(name) != null) {
                info.remove(name);
            }

            return;
        }

        info.put(name, new com.solvalio.pdf.objects.PdfString(value));
    }

    /**
     * Sets date into PDF Info.
     * 
     * @param name
     *            Info name
     * @param date
     *            date value
     * @throws PDFException
     */

    private void setInfoDate(String name, Date date)
            throws PDFException {
        // A null date becomes a null string, which setInfo turns into removal of the key.
        String value = null;

        if (date != null) {
            value = com.solvalio.pdf.misc.PdfConverter.toPdfDate(date).getText();
        }

        setInfo(name, value);
    }

    /**
     * Answers with PDF Date Info value (key) or null.
     * 
     * @param name
     *            Info name
     * @return Date or null
     */
    public Date getInfoDate(String name) {
        String str = getInfo(name);
        if (str != null) {
            return com.solvalio.pdf.misc.PdfConverter.parsePdfDate(str);
        }
        return null;
    }

    /**
     * Accepts a tree rooted at x:xmpmeta, where it uses the rdf:RDF child, or at rdf:RDF itself;
     * any other root gives null. A description matches when any of its attribute values equals the
     * namespace URI, whatever the attribute is called. With no match, a new rdf:Description
     * carrying the namespace declaration and an empty rdf:about is appended. This means even a
     * lookup made only to read or remove can add an empty description to the tree.
     */
    private com.solvalio.xml.XmlElement findOrCreateDescription(com.solvalio.xml.XmlElement root, String namespaceAttributeName, String namespaceAttributeValue) {
        com.solvalio.xml.XmlElement rdf = null;

        if ("x:xmpmeta".equals(root.getName())) { //$NON-NLS-1$
            rdf = root.getChild("rdf:RDF"); //$NON-NLS-1$
        } else if ("rdf:RDF".equals(root.getName())) { //$NON-NLS-1$
            rdf = root;
        }

        if (rdf != null) {
            Vector<com.solvalio.xml.XmlElement> rdfDescriptions = rdf.getChildren("rdf:Description"); //$NON-NLS-1$

            Enumeration<String> rdfDescriptionsEnum;
            String attributeName;
            com.solvalio.xml.XmlElement rdfDescription;
            boolean found;

            for (int i = 0; i < rdfDescriptions.size(); i++) {
                rdfDescription = rdfDescriptions.get(i);

                rdfDescriptionsEnum = rdfDescription.getAttributeNames();
                found = false;

                // look for the proper attribute
                while (rdfDescriptionsEnum.hasMoreElements()) {
                    attributeName = rdfDescriptionsEnum.nextElement();

                    if (rdfDescription.getAttribute(attributeName).equals(namespaceAttributeValue)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    return rdfDescription;
                }
            }

            com.solvalio.xml.XmlElement newDescription = new com.solvalio.xml.XmlElement("rdf:Description");//$NON-NLS-1$

            newDescription.setAttribute(namespaceAttributeName, namespaceAttributeValue);
            newDescription.setAttribute("rdf:about", ""); //$NON-NLS-1$ //$NON-NLS-2$

            rdf.addChild(newDescription);

            return newDescription;
        }

        return null;
    }

    /**
     * Recovers the prefix the packet itself uses for a namespace. The attribute whose value is the
     * URI, such as xmlns:dc, yields the text after its first colon, here dc. If no attribute
     * matches, or nothing follows the colon, the result is null and the caller falls back to its
     * default prefix.
     */
    private String findPrefix(com.solvalio.xml.XmlElement description, String namspace) {

        Enumeration<String> rdfDescriptionsEnum = description.getAttributeNames();
        String attributeName;
        int colonPosition;

        while (rdfDescriptionsEnum.hasMoreElements()) {
            attributeName = rdfDescriptionsEnum.nextElement();

            if (description.getAttribute(attributeName).equals(namspace)) {
                colonPosition = attributeName.indexOf(':') + 1;

                if (colonPosition < attributeName.length()) {
                    return attributeName.substring(colonPosition);
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Finds or creates the namespace's description, qualifies elementName with the packet's own
     * prefix (or defaultPrefix), and returns that child. With returnNull set, a missing child is
     * not created and null comes back. Null also comes back when the root is neither x:xmpmeta nor
     * rdf:RDF. Example: a packet declaring the dc namespace as xmlns:d turns "title" into
     * "d:title".
     */
    private com.solvalio.xml.XmlElement ensureElement(com.solvalio.xml.XmlElement root, String elementName, String defaultPrefix, boolean returnNull, String namespaceAttributeName,
            String namespaceAttributeValue) {

        com.solvalio.xml.XmlElement description = findOrCreateDescription(root, namespaceAttributeName, namespaceAttributeValue);

        String prefix = description == null ? null : findPrefix(description, namespaceAttributeValue);

        if (prefix == null) {
            prefix = defaultPrefix;
        }

        elementName = prefix + ':' + elementName;

        if (description != null) {
            com.solvalio.xml.XmlElement result = description.getChild(elementName);

            if (result == null && !returnNull) {
                result = new com.solvalio.xml.XmlElement(elementName);
                description.addChild(result);
            }

            return result;
        }

        return null;
    }

    /**
     * Each wrapper fixes the declaration name and URI for one schema; only elementName,
     * defaultPrefix and returnNull vary between calls.
     */
    private com.solvalio.xml.XmlElement ensureXmpElement(com.solvalio.xml.XmlElement root, String elementName, String defaultPrefix, boolean returnNull) {
        return ensureElement(root, elementName, defaultPrefix, returnNull, "xmlns:xmp", "http://ns.adobe.com/xap/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private com.solvalio.xml.XmlElement ensureDcElement(com.solvalio.xml.XmlElement root, String elementName, String defaultPrefix, boolean returnNull) {
        return ensureElement(root, elementName, defaultPrefix, returnNull, "xmlns:dc", "http://purl.org/dc/elements/1.1/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private com.solvalio.xml.XmlElement ensurePdfElement(com.solvalio.xml.XmlElement root, String elementName, String defaultPrefix, boolean returnNull) {
        return ensureElement(root, elementName, defaultPrefix, returnNull, "xmlns:pdf", "http://ns.adobe.com/pdf/1.3/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private com.solvalio.xml.XmlElement ensurePdfaidElement(com.solvalio.xml.XmlElement root, String elementName, String defaultPrefix, boolean returnNull) {
        return ensureElement(root, elementName, defaultPrefix, returnNull, "xmlns:pdfaid", "http://www.aiim.org/pdfa/ns/id/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Every XMP write passes through here, so each setter that reaches it also sets
     * xmp:MetadataDate to the current time, creating the property if needed. The tree is wrapped
     * in xpacket begin and end processing instructions, encoded as UTF-8 and stored through
     * setXMPMetadata(byte[]), which replaces the stream data and drops Filter.
     */
    private void writeXmp(com.solvalio.xml.XmlElement root) throws UnsupportedEncodingException, PDFException {
        com.solvalio.xml.XmlElement metadataDate = ensureXmpElement(root, "MetadataDate", "xmp", false); //$NON-NLS-1$ //$NON-NLS-2$

        if (metadataDate != null) {
            metadataDate.setText(formatXmpDate(new Date(System.currentTimeMillis())));
        }

        StringBuffer str = new StringBuffer();

        str.append("<?xpacket begin=\""); //$NON-NLS-1$
        str.append((char) 65279);
        str.append("\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"); //$NON-NLS-1$

        str.append(root.toString());

        // end="w" marks the packet as writable in place.
        str.append("<?xpacket end=\"w\"?>"); //$NON-NLS-1$

        setXMPMetadata(str.toString().getBytes("UTF-8"));//$NON-NLS-1$
    }

    /**
     * Accepts both RDF forms: a pdfaid child element, or the same name as an attribute of the
     * description. The child element wins when both are present.
     */
    private String getPdfaidValue(com.solvalio.xml.XmlElement root, String elementName) {
        com.solvalio.xml.XmlElement description = findOrCreateDescription(root, "xmlns:pdfaid", "http://www.aiim.org/pdfa/ns/id/");//$NON-NLS-1$ //$NON-NLS-2$

        String result = null;
        if (description != null) {
            com.solvalio.xml.XmlElement value = description.getChild(elementName);

            if (value != null) {
                result = value.getText();
            } else {
                Object resultObj = description.getAttribute(elementName);

                if (resultObj != null && resultObj instanceof String) {
                    result = (String) resultObj;
                }
            }
        }

        return result;
    }

    /**
     * Lowercases and trims the value, so " B " reads as "b". Values other than a, b and u count as
     * missing.
     */
    private String getPdfaConformance(com.solvalio.xml.XmlElement root) {
        String conformance = getPdfaidValue(root, "pdfaid:conformance"); //$NON-NLS-1$

        if (conformance != null) {
            conformance = conformance.toLowerCase().trim();

            if (conformance.equals("a") || conformance.equals("b") || conformance.equals("u")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return conformance;
            }
        }

        return null;
    }

    /**
     * Only a trimmed 1, 2 or 3 is accepted; any other part reads as missing.
     */
    private String getPdfaPart(com.solvalio.xml.XmlElement root) {
        String part = getPdfaidValue(root, "pdfaid:part"); //$NON-NLS-1$

        if (part != null) {
            part = part.trim();

            if (part.equals("1") || part.equals("2") || part.equals("3")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return part;
            }
        }

        return null;
    }

    /**
     * Returns the part followed by the conformance: part "2" and conformance "B" give "2b".
     * Returns null when either is missing or the packet text is empty. Unlike the named setters,
     * failures here are logged and rethrown as PDFException.
     */
    public String getPdfaId() throws PDFException {

        try {
            // replace each U+FFFD followed by '?' with a double quote
            String xmp = getXMPMetadata("UTF-8").replace("\ufffd?", "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return null;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            // The tree is only read here, so a description that findOrCreateDescription may add is
            // never written back.
            root.parse(xmp);

            String conformance = getPdfaConformance(root);

            String part = getPdfaPart(root);

            if (conformance != null && part != null) {
                return part + conformance;
            }
        } catch (Throwable e) {
            Logger.log(e);
            throw new PDFException(e.getMessage());
        }

        return null;
    }

    /**
     * A null part removes only a child element named pdfaid:part with that literal prefix; a part
     * given as an attribute stays. A non-null value is stored as element text without being
     * checked against 1, 2 or 3, so getPdfaId may later ignore it. Either way the packet is
     * rewritten and xmp:MetadataDate refreshed.
     */
    public void setPdfaPart(String part) throws PDFException {
        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            if (part == null) {
                com.solvalio.xml.XmlElement rdfDescription = findOrCreateDescription(root, "xmlns:pdfaid", "http://www.aiim.org/pdfa/ns/id/"); //$NON-NLS-1$ //$NON-NLS-2$

                if (rdfDescription != null) {
                    com.solvalio.xml.XmlElement pdfid = rdfDescription.getChild("pdfaid:part");//$NON-NLS-1$

                    if (pdfid != null) {
                        rdfDescription.removeChild(pdfid);
                    }
                }
            } else {
                com.solvalio.xml.XmlElement partElem = ensurePdfaidElement(root, "part", "pdfaid", false); //$NON-NLS-1$ //$NON-NLS-2$
                partElem.setText(part);
            }
            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
            throw new PDFException(e.getMessage());
        }
    }

    /**
     * Works like setPdfaPart but for pdfaid:conformance. The value is written as given, and
     * getPdfaId lowercases it when reading.
     */
    public void setPdfaConformance(String conformance) throws PDFException {
        try {
            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            if (conformance == null) {
                com.solvalio.xml.XmlElement rdfDescription = findOrCreateDescription(root, "xmlns:pdfaid", "http://www.aiim.org/pdfa/ns/id/");//$NON-NLS-1$ //$NON-NLS-2$
                if (rdfDescription != null) {
                    com.solvalio.xml.XmlElement pdfConformanceAtt = rdfDescription.getChild("pdfaid:conformance");//$NON-NLS-1$
                    if (pdfConformanceAtt != null) {
                        rdfDescription.removeChild(pdfConformanceAtt);
                    }
                }
            } else {
                com.solvalio.xml.XmlElement elemConf = ensurePdfaidElement(root, "conformance", "pdfaid", false);//$NON-NLS-1$ //$NON-NLS-2$

                elemConf.setText(conformance);
            }
            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
            throw new PDFException(e.getMessage());
        }

    }

    /**
     * Parses the packet and serializes it again, with only a fresh xmp:MetadataDate and writeXmp's
     * xpacket wrapper added, then stores it without a Filter. Empty packet text means nothing is
     * written.
     */
    public void rewriteMetadata() throws PDFException {

        try {

            String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$

            if (com.solvalio.pdf.dialogs.ColorUtil.isEmpty(xmp)) {
                return;
            }

            com.solvalio.xml.XmlElement root = new com.solvalio.xml.XmlElement();

            root.parse(xmp);

            writeXmp(root);
        } catch (Throwable e) {
            Logger.log(e);
            throw new PDFException(e.getMessage());
        }

    }

    /**
     * Stores the current bytes again through setXMPMetadata, dropping any Filter on the stream.
     * Without a Metadata stream the null argument leaves Root with no Metadata entry.
     */
    public void flushMetadata() throws PDFException {
        setXMPMetadata(getXMPMetadata());
    }
}
