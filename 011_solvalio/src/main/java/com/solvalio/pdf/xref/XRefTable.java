/*
 * Builds and keeps the index that maps each object reference of a PDF file to an entry that can
 * load it, and hands out objects through that index. The constructor runs a fixed sequence: check
 * the linearization dictionary, load the cross-reference data, normalize the file ID strings, then
 * create a Decryptor if the trailer holds an encryption dictionary. Loading starts at the last
 * startxref keyword and follows classic xref tables, xref streams, hybrid XRefStm pointers and
 * Prev chains. The visitedXrefOffsets set stops loops in the Prev chain, and a per-chain
 * loadedEntries set lets the newest section win. When this fails, the file is rescanned by Indexer
 * and the table is rebuilt. Objects added later get numbers above objectCount, and the register
 * and resolve methods walk dictionaries and arrays to move references from other tables into this
 * one.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.CachedObject;
import com.solvalio.pdf.support.ExtendedInputStream;
import com.solvalio.pdf.io.DataSource;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.DeferredObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.logging.Logger;

import com.solvalio.pdf.crypto.Decryptor;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import com.solvalio.pdf.objects.ObjectTable;

/**
 * The cross reference table is the main responsible for retrieving objects from
 * a PDF document.
 */
public class XRefTable implements ObjectTable {

    protected DataSource source;
    /**
     * Starts as the source's reader, but locateXref can replace it with an OffsetSource when the
     * header does not start at byte 0, so every later offset is read relative to the header.
     */
    protected RandomAccessSource reader;
    /**
     * Keyed by reference, that is object number plus generation; the readers insert a number only
     * the first time it is seen in a chain, so the section read first (the newest) decides the
     * entry.
     */
    protected Hashtable<PdfReference, XRefEntry> entries = new Hashtable<PdfReference, XRefEntry>();
    //Hashtable to store the Object Streams. This is an internal cache only
    protected Hashtable<Integer, ObjectStream> objectStreams;
    //Highest object number in this Cross reference table.
    protected int objectCount = 0;
    //Whether object streams are kept even when none were read
    protected boolean keepObjectStreams;
    //PDF Trailer. In case of multiple trailers the first read trailer is kept and missing keys are merged into it.
    protected PdfDictionary trailer;
    /**
     * Stays null unless the trailer has an Encrypt dictionary; every entry lookup passes it along
     * so entries can decrypt what they load.
     */
    protected Decryptor decryptor;

    /**
     * Created lazily by getNamedCache.
     */
    private Hashtable<String, CachedObject> namedCache;
    /**
     * Set by rebuildIndex, except when this is a RepairXRefTable, which rebuilds as its normal
     * path.
     */
    private boolean repaired;
    // Offsets of the cross reference sections already read in the current chain
    private Set<Long> visitedXrefOffsets = new HashSet<Long>();

    // PDF version
    private int majorVersion = 1;
    /**
     * Defaults to 1.7 and is overwritten only when findHeaderOffset finds a header.
     */
    private int minorVersion = 7;

    /**
     * Changed only through setModified so that listeners hear of each change.
     */
    private boolean modified = false;
    /**
     * Created on the first addListener call; null means no listeners.
     */
    private Vector<XRefListener> listeners;

    /**
     * Set only by readLinearizedHeader or setLinearized.
     */
    private boolean linearized = false;
    private String linearizedValue = null;

    /**
     * Trailer keys whose indirect values must resolve to loadable entries; checked by
     * verifyTrailerReferences after a classic xref table is read.
     */
    private static final String TRAILER_REFERENCE_KEYS[] = new String[] { "Prev", "Root", "Encrypt" };

    /**
     * Leaves source, reader, trailer and entries unset apart from the empty map; a subclass using
     * it must fill them itself before any lookup.
     */
    protected XRefTable() {
    }

    public XRefTable(DataSource source, IPassword passwordCallback) throws PDFException, IOException {
        this.source = source;
        this.reader = source.getReader();
        // An empty source can hold neither a header nor a startxref, so it is rejected before any
        // parsing.
        if (reader.length() == 0)
            throw new PDFException("Zero length document.");// $NON-NLS-1$
        // The order matters: the trailer used below exists only after loadCrossReference, which
        // either sets it or throws.
        readLinearizedHeader();
        loadCrossReference();
        normalizeIdStrings();
        PdfObject encryptObj = trailer.get("Encrypt");
        if (encryptObj != null && encryptObj instanceof PdfDictionary) {
            byte[] id = null;
            // The first ID string, if any, is passed to the Decryptor; with no usable ID the id
            // stays null.
            PdfString idString = getFileId();
            if (idString != null)
                id = idString.getBytes();
            PdfDictionary encryptionDictionary = (PdfDictionary) encryptObj;
            // Marks the encryption dictionary as not encrypted before the Decryptor is built from
            // it.
            encryptionDictionary.setEncrypted(false);
            decryptor = new Decryptor(encryptionDictionary, passwordCallback, id);
        }
    }

    /**
     * Determine the PDF version and header offset.
     * 
     * @return the number of bytes to skip
     * @throws IOException
     */
    private int findHeaderOffset() throws IOException {
        // Only the first 1024 bytes are searched, so a header further in is not found and the
        // method returns -1.
        byte buf[] = new byte[1024];
        int size = reader.read(0, buf, 0, buf.length);
        // The bound size - 7 keeps buf[i + 7] inside the bytes read; for "%PDF-1.4" at i, buf[i +
        // 5] is '1' and buf[i + 7] is '4', giving version 1.4. A read shorter than 8 bytes skips
        // the loop.
        for (int i = 0; i < size - 7; i++) {
            if (buf[i] == HEADER_MAGIC[0] && buf[i + 1] == HEADER_MAGIC[1] && buf[i + 2] == HEADER_MAGIC[2]
                    && buf[i + 3] == HEADER_MAGIC[3] && buf[i + 4] == HEADER_MAGIC[4]) {
                this.majorVersion = (buf[i + 5] & 0xff) - '0';
                this.minorVersion = (buf[i + 7] & 0xff) - '0';
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the first object from offset 0 of the original reader; the file counts as linearized
     * only if that object is a dictionary whose L value equals the file length and that has a
     * Linearized key.
     */
    protected void readLinearizedHeader() throws IOException, PDFException {
        linearized = false;
        // The local name shadows the field; this.reader is used below for the length check.
        OffsetReader reader = new OffsetReader(this.reader, 0);
        PdfObject objectNumber = null;
        try {
            objectNumber = ObjectParser.nextToken(reader);
        } catch (PDFException e) {
            // A failure on the very first token is only logged and leaves objectNumber null, so
            // the file is treated as not linearized; failures on later tokens propagate to the
            // constructor.
            Logger.error(e);
        }
        if (objectNumber instanceof PdfNumber) {
            PdfObject generation = ObjectParser.nextToken(reader);
            if (generation instanceof PdfNumber) {
                PdfObject obj = ObjectParser.nextToken(reader);
                if (obj.isKeyword("obj")) { //$NON-NLS-1$
                    PdfObject content = ObjectParser.parseObject(reader, this);
                    if (content instanceof PdfDictionary) {
                        PdfDictionary dict = (PdfDictionary) content;
                        PdfObject lObj = dict.get("L"); //$NON-NLS-1$
                        if (lObj instanceof PdfNumber && ((PdfNumber) lObj).longValue() == this.reader.length()) {
                            PdfObject linObj = dict.get("Linearized"); //$NON-NLS-1$
                            if (linObj != null) {
                                linearizedValue = linObj.asString();
                                linearized = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the position just past the startxref keyword and returns the number found there once
     * an xref keyword or an object number is confirmed at that offset. With headerOffset 10 and
     * startxref 500, byte 510 is tried first and, if it matches, the whole table switches to
     * header-relative reading; otherwise byte 500 is tried. An offset of 0 or -1 skips the first
     * try.
     */
    private long locateXref(long start, int headerOffset) throws PDFException {
        long startxref = -1;
        PdfObject trailerObject = ObjectParser.nextToken(new OffsetReader(reader, start));
        if (trailerObject instanceof PdfNumber) {
            // Read trailer offset
            startxref = trailerObject.intValue();

            // If header offset was found, check for xref at location
            if (headerOffset > 0) {
                RandomAccessSource offsetReader = new OffsetSource(this.reader, headerOffset);
                PdfObject xrefOrNumber = ObjectParser.nextToken(new OffsetReader(offsetReader, startxref));
                if (xrefOrNumber.isKeyword("xref") || xrefOrNumber instanceof PdfNumber) { //$NON-NLS-1$
                    Logger.warning("Found xref at offset position: " + headerOffset);
                    // From here on all offsets, including Prev values, are read through the
                    // shifted source.
                    this.reader = offsetReader;
                    return startxref;
                }
            }

            // Check for xref at location startxref
            PdfObject xrefOrNumber = ObjectParser.nextToken(new OffsetReader(reader, startxref));
            if (xrefOrNumber.isKeyword("xref") || xrefOrNumber instanceof PdfNumber) { //$NON-NLS-1$
                return startxref;
            }

            // No xref found
            if (headerOffset == 0) {
                throw new PDFException("xref not found at position " + startxref);
            } else {
                throw new PDFException("xref not found at position " + startxref);
            }
        } else
            throw new PDFException("Invalid startxref value"); //$NON-NLS-1$
    }

    /**
     * Follows the startxref pointer to a classic table or an xref stream; on any parse failure the
     * trailer is cleared and the file is reindexed by scanning, and it throws only if no trailer
     * results.
     */
    protected void loadCrossReference() throws IOException, PDFException {

        // Find file header
        // NOTE: Having a % before the magic header is allowed and we should support it
        int headerOffset = findHeaderOffset();
        // Each load starts with an empty set of visited xref offsets, so an earlier load does not
        // block offsets of this one.
        visitedXrefOffsets.clear();

        try {
            // Locate the startxref pointer
            long start = findStartXrefPosition();
            // No startxref keyword in the last 2048 bytes, so the index is rebuilt from a full
            // scan.
            if (start == -1) {
                rebuildIndex();
                return;
            }
            // Moves past the keyword; findStartXrefPosition returns the position of its first
            // letter.
            start += STARTXREF_MAGIC.length;

            // Check that we find an xref at the reported position
            startxref = locateXref(start, headerOffset);
            // Recording the first section lets a Prev that points back to it be ignored instead of
            // reread.
            visitedXrefOffsets.add(startxref);

            // Parse the xref table or stream
            OffsetReader logicalReader = new OffsetReader(this.reader, startxref);
            PdfObject xrefOrNumber = ObjectParser.nextToken(logicalReader);
            if (xrefOrNumber.isKeyword("xref")) { // $NON-NLS-1$
                // A fresh loadedEntries set is shared by the whole Prev chain, so numbers found
                // first are not overwritten by older sections.
                readXrefTable(logicalReader, new HashSet<Integer>());
                // Only the classic table path verifies trailer references; a missing Root, Prev or
                // Encrypt entry throws here and leads to the rebuild below.
                verifyTrailerReferences();
            } else if (xrefOrNumber instanceof PdfNumber) {
                int number = xrefOrNumber.intValue();
                PdfObject generation = ObjectParser.nextToken(logicalReader);
                if (generation instanceof PdfNumber) {
                    int generationNumber = generation.intValue();
                    PdfObject obj = ObjectParser.nextToken(logicalReader);
                    if (obj.isKeyword("obj")) { // $NON-NLS-1$
                        obj = ObjectParser.parseObject(logicalReader, this);
                        if (obj != null && obj instanceof PdfStream) {
                            PdfObject streamType = ((PdfDictionary) obj).get("Type");
                            if (streamType != null && streamType.nameEquals("xref")) {
                                // Starts objectCount at the stream's own number; readXrefStream
                                // raises it further with the Index ranges.
                                objectCount = number;
                                this.trailer = (PdfStream) obj;
                                // Lists the xref stream references in reading order, beginning
                                // with this one; readXrefStream appends each stream reached
                                // through Prev.
                                xrefStreamRefs = new Vector<PdfReference>();
                                xrefStreamRefs.add(new PdfReference(this, number, generationNumber));
                                readXrefStream((PdfStream) obj, new HashSet<Integer>());
                                depth = 1;
                                return;
                            }
                        }
                    }
                }
            }
        } catch (PDFException e) {
            // Parse errors are logged and the trailer is dropped, so a partly read chain is never
            // used; rebuildIndex then replaces the entries wholesale.
            Logger.error(e);
            trailer = null;
        } catch (VirtualMachineError e) {
            // Errors such as running out of memory are rethrown as a PDFException instead of
            // attempting a rebuild.
            throw new PDFException(e.getMessage(), e);
        } catch (Throwable t) {
            Logger.error(t);
            trailer = null;
        }

        // If no trailer found yet, then we need to manually parse the document
        // looking for objects. This will allow us to recreate the xref table
        // and
        // possibly the trailer
        if (trailer == null)
            rebuildIndex();

        if (trailer == null)
            throw new PDFException("Unable to find PDF trailer.");
    }

    /**
     * Scans the whole file from offset 0 of the current reader with Indexer, replaces the entries,
     * objectCount and startxref with what the scan found, then lets applyIndexResult choose the
     * trailer.
     */
    private void rebuildIndex() throws PDFException {
        try {
            // The repair is only flagged and reported when not opened by
            // RepairXRefTable.
            if (!(this instanceof RepairXRefTable)) {
                repaired = true;
                Logger.warning("Unable to read PDF index, attempting to index manually."); //$NON-NLS-1$
            }
            Indexer indexer = new Indexer();
            IndexResult contents = indexer.index(this, new OffsetReader(reader));
            this.entries = contents.entries;
            this.objectCount = contents.objectCount;
            this.startxref = contents.startxref;
            applyIndexResult(contents);
        } catch (IOException ex) {
            // Only the message of the IOException is carried into the PDFException.
            throw new PDFException("Error indexing document: " + ex.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Picks the trailer after a scan. With no trailer dictionary, an xref stream found by the scan
     * becomes the trailer, and with neither the document is rejected. A trailer that is itself an
     * xref stream, or a hybrid XRefStm stream, adds its compressed entries on top of the scanned
     * offsets.
     */
    private void applyIndexResult(IndexResult contents) throws PDFException {
        // Clears the visited offsets so the Prev chain followed by readXrefStreamEntries starts
        // fresh after the scan.
        visitedXrefOffsets.clear();
        if (contents.trailer == null) {
            if (contents.xrefStreamOffset != -1) {
                PdfObject obj = ObjectParser.parseIndirectObject(new OffsetReader(reader, contents.xrefStreamOffset), this);
                if (obj != null && obj instanceof PdfStream) {
                    PdfObject streamType = ((PdfDictionary) obj).get("Type");
                    if (streamType != null && streamType.nameEquals("xref")) {
                        this.trailer = (PdfStream) obj;
                        readXrefStreamEntries((PdfStream) obj);
                        depth = 1;
                        this.startxref = contents.xrefStreamOffset;
                        return;
                    }
                }
            }
            throw new PDFException("Invalid PDF document"); //$NON-NLS-1$
        }

        this.trailer = contents.trailer;
        PdfObject streamType = trailer.get("Type");
        if (streamType != null && streamType.nameEquals("xref") && trailer instanceof PdfStream) {
            depth = 2;
            readXrefStreamEntries((PdfStream) trailer);
            return;
        }

        // Hybrid file, also load xrefstream
        PdfObject xrefStm = trailer.get("XRefStm");
        if (xrefStm != null && xrefStm instanceof PdfNumber) {
            try {
                PdfObject hybridObj = ObjectParser.parseIndirectObject(new OffsetReader(reader, ((PdfNumber) xrefStm).intValue()), this);
                if (hybridObj != null && hybridObj instanceof PdfStream) {
                    PdfObject hybridType = ((PdfDictionary) hybridObj).get("Type");
                    if (hybridType != null && hybridType.nameEquals("xref")) {
                        depth = 2;
                        readXrefStreamEntries((PdfStream) hybridObj);
                        return;
                    }
                }
                // An XRefStm that parses but is not an xref stream is removed from the trailer;
                // when parsing throws, the key is kept and the error only logged.
                trailer.remove("XRefStm");
            } catch (PDFException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Reads subsections of the form "first count" followed by count rows of "offset generation
     * n|f" until a token that is not a number, which must be the trailer keyword. An in-use row
     * with a nonzero object number and a positive offset becomes an OffsetEntry, and a free row
     * becomes a FreeEntry, each only if that number is not yet in loadedEntries.
     */
    protected void readXrefTable(ExtendedInputStream reader, Set<Integer> loadedEntries) throws PDFException {
        // Parse the xref table
        PdfObject obj;
        while ((obj = ObjectParser.nextToken(reader)) instanceof PdfNumber) {
            int number = obj.intValue();

            // Read the count of entries in the table
            obj = ObjectParser.nextToken(reader);
            if (obj instanceof PdfNumber) {
                int count = obj.intValue();
                int currentNumber = number;

                // Actually read the xref table data
                for (int i = 0; i < count; i++, currentNumber++) {
                    PdfObject offset = ObjectParser.nextToken(reader);
                    PdfObject generation = ObjectParser.nextToken(reader);
                    PdfObject entryType = ObjectParser.nextToken(reader);

                    // Verify the offset and generation
                    if (offset instanceof PdfNumber && generation instanceof PdfNumber) {
                        // Rows for object 0 and in-use rows with offset 0 or less add nothing and
                        // do not claim the number, so an older section can still supply it.
                        if (entryType.isKeyword("n") && currentNumber != 0 && offset.intValue() > 0) { //$NON-NLS-1$
                            PdfReference ref = new PdfReference(this, currentNumber, generation.intValue());
                            if (!loadedEntries.contains(currentNumber)) {
                                entries.put(ref, new OffsetEntry(offset.intValue()));
                                loadedEntries.add(currentNumber);
                            }
                        } else if (entryType.isKeyword("f") && number == 1 && currentNumber == 1 && generation.intValue() == 65535) { //$NON-NLS-1$
                            // Special case if first object is free and is marked
                            // as using max generation 0xffff
                            // Simply ignore this free
                            currentNumber = 0;
                        } else if (currentNumber != 0 && entryType.isKeyword("f")) { //$NON-NLS-1$
                            PdfReference ref = new PdfReference(this, currentNumber, generation.intValue());
                            if (!loadedEntries.contains(currentNumber)) {
                                // A free row claims its number, so older sections cannot give it
                                // an entry.
                                entries.put(ref, new FreeEntry());
                                loadedEntries.add(currentNumber);
                            }
                        }
                    } else
                        throw new PDFException("Invalid token at cross-reference table: " + offset + " and " //$NON-NLS-1$ //$NON-NLS-2$
                                + generation);
                }
                // After the loop currentNumber is one past the last row, so "0 6" leaves
                // objectCount at least 5.
                objectCount = Math.max(objectCount, currentNumber - 1);
            }
        }

        // The table must be followed by the trailer
        if (!obj.isKeyword("trailer")) //$NON-NLS-1$
            throw new PDFException("Invalid token at cross-reference table: " + obj);

        // Reading the trailer may recurse back into this method through Prev, so the chain is read
        // newest first.
        readTrailer(reader, loadedEntries);
    }

    /**
     * Parses the trailer dictionary and merges it into any earlier trailer. A hybrid XRefStm
     * stream is read with the same loadedEntries, so it fills numbers this table left open but
     * takes precedence over older sections. A Prev offset is followed only if it was not visited,
     * and it must point at an xref keyword.
     */
    protected void readTrailer(ExtendedInputStream reader, Set<Integer> loadedEntries) throws PDFException {
        PdfObject obj = ObjectParser.parseObject(reader, this);
        if (obj instanceof PdfDictionary) {
            PdfDictionary dict = (PdfDictionary) obj;
            trailer = mergeTrailers(trailer, dict);

            PdfObject xRefStm = dict.get("XRefStm");
            // Errors while reading the hybrid stream are logged and reading continues with Prev.
            if (xRefStm != null && xRefStm instanceof PdfNumber) {
                // Hybrid file: also read the xref stream referenced by the trailer
                try {
                    PdfObject hybridObj = ObjectParser.parseIndirectObject(new OffsetReader(this.reader, ((PdfNumber) xRefStm).intValue()),
                            this);
                    if (hybridObj != null && hybridObj instanceof PdfStream) {
                        PdfObject hybridType = ((PdfDictionary) hybridObj).get("Type");
                        if (hybridType != null && hybridType.nameEquals("xref")) {
                            depth = 2;
                            readXrefStream((PdfStream) hybridObj, loadedEntries);
                        }
                    }
                } catch (PDFException e) {
                    Logger.error(e);
                }
            }

            PdfObject prev = dict.get("Prev");
            // visitedXrefOffsets.add returns false for an offset already seen, which ends a Prev
            // chain that loops back on itself.
            if (prev != null && prev instanceof PdfNumber && visitedXrefOffsets.add((long) prev.intValue())) {
                ExtendedInputStream prevReader = new OffsetReader(this.reader, prev.intValue());

                PdfObject prevXref = ObjectParser.nextToken(prevReader);
                // A Prev pointing at an xref stream instead of a classic table throws here.
                if (!prevXref.isKeyword("xref")) //$NON-NLS-1$
                    throw new PDFException("Invalid prev location");

                readXrefTable(prevReader, loadedEntries);
            }
        } else
            throw new PDFException("Invalid token at cross-reference table: " + obj);
    }

    /**
     * Copies into trailer1 only keys it lacks, so the first trailer read keeps its values;
     * deferred values get trailer1 as their new parent. If the newest trailer has Root and Size
     * and an older one adds Info, only Info is copied. Returns trailer1 itself, or trailer2 when
     * trailer1 is null.
     */
    private PdfDictionary mergeTrailers(PdfDictionary trailer1, PdfDictionary trailer2) {
        if (trailer1 == null)
            return trailer2;

        Enumeration keys = trailer2.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            PdfObject obj = trailer1.get(key);
            if (obj == null) {
                obj = trailer2.get(key);
                if (obj instanceof DeferredObject) {
                    ((DeferredObject) obj).setParent(trailer1);
                }
                trailer1.put(key, obj);
            }
        }
        return trailer1;
    }

    // Method for reading XrefStreamEntries only
    private void readXrefStreamEntries(PdfStream xrefStm) {
        try {
            PdfArray wArray = (PdfArray) xrefStm.get("W");

            int[] colWidth = new int[wArray.size()];

            int bLength = 0;
            for (int i = 0; i < colWidth.length; i++) {
                colWidth[i] = wArray.get(i).intValue();
                // Each width must be non-negative and the running sum must stay within int; with W
                // [1 2 1] each row is 4 bytes.
                if (colWidth[i] < 0 || colWidth[i] > Integer.MAX_VALUE - bLength)
                    throw new PDFException("Invalid xref stream field widths"); //$NON-NLS-1$
                bLength += colWidth[i];
            }
            // At least three columns and a non-zero row length are needed so that the row index
            // always advances.
            if (colWidth.length < 3 || bLength == 0)
                throw new PDFException("Invalid xref stream field widths"); //$NON-NLS-1$

            // read the Index
            PdfArray sections = (PdfArray) xrefStm.get("Index");
            // With no Index array the stream covers objects 0 to Size - 1, so an Index of [0 Size]
            // is built.
            if (sections == null) {
                PdfObject size = xrefStm.get("Size");
                if (size != null && size instanceof PdfNumber) {
                    sections = new PdfArray();
                    sections.add(new PdfNumber(0));
                    sections.add(size);
                } else
                    return;
            }

            byte[] stmData = xrefStm.getDecodedBytes();

            int index = 0;
            for (int j = 0; j + 1 < sections.size(); j += 2) {
                int startObjNum = sections.get(j).intValue();
                int count = sections.get(j + 1).intValue();

                for (int i = 0, objNum = startObjNum; i < count; i++, objNum++) {
                    // Stops the current subsection as soon as the decoded data holds no full row.
                    if (!hasEntryData(stmData, index, bLength))
                        break;

                    int type = readBigEndianField(stmData, index, colWidth[0]);
                    int fieldStart = index + colWidth[0];

                    // Type 2 marks an object stored in an object stream; column two holds that
                    // object stream's number.
                    if (type == 2) { // the object is stored in an Object Stream
                        Integer ostmNum = new Integer(readBigEndianField(stmData, fieldStart, colWidth[1]));

                        if (objectStreams == null) {
                            objectStreams = new Hashtable<Integer, ObjectStream>();
                        }

                        ObjectStream ostm = objectStreams.get(ostmNum);
                        if (ostm == null) {
                            ostm = new ObjectStream(ostmNum, this);
                            objectStreams.put(ostmNum, ostm);
                        }

                        // Prevents creation of additional
                        // Entries in the XRefTable
                        PdfReference ostmkey = new PdfReference(this, ostmNum, 0);
                        // The compressed entry is added only when the scan indexed the object
                        // stream itself, so no entry points into a stream that the table does not
                        // have.
                        if (entries.containsKey(ostmkey)) {
                            // that object stream exists in this xref table
                            // Add the entries
                            PdfReference ref = new PdfReference(this, objNum, 0);
                            entries.put(ref, new ObjectStreamEntry(ostm, ref));
                        }
                        // objectCount is raised for every compressed row, including those not
                        // added.
                        objectCount = (objNum > objectCount ? objNum : objectCount);

                    }
                    // Every row advances by the full row length, whatever its type, so later rows
                    // stay aligned.
                    index += bLength;
                }
            }

            PdfObject prevObj = xrefStm.get("Prev");
            if (prevObj == null || !(prevObj instanceof PdfNumber))
                return;

            int location = ((PdfNumber) prevObj).intValue();
            // Stops when the Prev offset was already followed.
            if (!visitedXrefOffsets.add((long) location))
                return;

            PdfObject xrefStream = ObjectParser.parseIndirectObject(new OffsetReader(reader, location), this);
            if (xrefStream == null || !(xrefStream instanceof PdfStream))
                return;

            PdfObject streamType = ((PdfDictionary) xrefStream).get("Type");

            // Only xref streams are followed here; a Prev leading to a classic table is ignored.
            if (streamType != null && streamType.nameEquals("xref"))
                readXrefStreamEntries((PdfStream) xrefStream);
            return;

        } catch (PDFException ex) {
            Logger.error(ex);
        }

        return;
    }

    /**
     * Tests whether a full entry starts at index; the long sum avoids int overflow. With 12 bytes
     * and entries of 4, index 8 passes and index 12 fails.
     */
    private static boolean hasEntryData(byte[] data, int index, int entryLength) {
        return index >= 0 && (long) index + entryLength <= data.length;
    }

    /**
     * Reads len bytes as an unsigned big-endian number: bytes 0x01 0x2C give 300, and len 0 gives
     * 0. With more than four bytes only the value of the last four remains, because shifting an
     * int drops the higher bits.
     */
    protected int readBigEndianField(byte[] buf, int start, int len) {
        int retval = 0;

        for (int i = 0; i < len; i++) {
            retval <<= 8;
            int b = (buf[start + i] ) & 0xFF;
            retval += b;
        }

        return retval;
    }

    /**
     * Looks up by reference equality, so the generation has to match as well as the number.
     */
    public boolean hasEntry(PdfReference ref) {
        return entries.containsKey(ref);
    }

    /**
     * Each lookup hands the decryptor and the reference to the entry; an unknown reference gives
     * null, not an exception.
     */
    public PdfObject getObject(PdfReference ref) throws PDFException {
        XRefEntry entry = entries.get(ref);
        if (entry != null)
            return entry.getObject(this, decryptor, ref);

        return null;
    }

    public PdfObject getRawObject(PdfReference ref) throws PDFException {
        XRefEntry entry = entries.get(ref);
        if (entry != null)
            return entry.getRawObject(this, decryptor, ref);
        return null;
    }

    public PdfObject getStoredObject(PdfReference ref) throws PDFException {
        XRefEntry entry = entries.get(ref);
        if (entry != null)
            return entry.getStoredObject(this, decryptor, ref);

        return null;
    }

    /**
     * Null only while a subclass built with the empty constructor has not set it; the public
     * constructor throws when no trailer is found.
     */
    public PdfDictionary getTrailer() {
        return trailer;
    }

    /**
     * Numbers the object one past the highest known number, so with objectCount 41 the new
     * reference is 42 0. The object is kept in memory as a ValueEntry, and the modified flag is
     * not changed here.
     */
    public PdfReference addObject(PdfObject obj) {
        objectCount++;//First objNum is 1
        PdfReference ref = new PdfReference(this, objectCount, 0);
        entries.put(ref, new ValueEntry(obj));
        if (obj instanceof DeferredObject) {
            ((DeferredObject) obj).setReference(ref);
        }
        return ref;
    }

    /**
     * Seeding processed with the object and its new reference makes a child that points back to it
     * reuse that reference instead of adding it again.
     */
    public PdfReference addObjectWithChildren(PdfObject obj) throws PDFException {
        PdfReference ref = addObject(obj);
        if (obj instanceof DeferredObject) {
            Hashtable<PdfObject, PdfReference> processed = new Hashtable<PdfObject, PdfReference>();
            processed.put(obj, ref);
            registerReferences(obj, processed);
        }
        return ref;
    }

    // Registers the references for the deferred objects.
    public void registerReferences(PdfObject obj, Hashtable<PdfObject, PdfReference> processed) throws PDFException {
        if (obj instanceof PdfDictionary) {
            registerDictionaryReferences((PdfDictionary) obj, processed);
        } else if (obj instanceof PdfArray) {
            registerArrayReferences((PdfArray) obj, processed);
        }
    }

    /**
     * References owned by another table are resolved and their objects added to this table once
     * each, keyed by the resolved object in processed, and the array slot is replaced by the new
     * reference. An unresolvable reference becomes PdfNull, and references already in this table
     * are left as they are.
     */
    private void registerArrayReferences(PdfArray array, Hashtable<PdfObject, PdfReference> processed) throws PDFException {
        for (int i = 0; i < array.size(); ++i) {
            PdfObject obj = array.getRaw(i);
            if (obj instanceof PdfReference) {
                PdfReference ref = (PdfReference) obj;
                if (ref.getXRef() != this) {
                    PdfObject entryObj = ref.resolve();
                    if (entryObj != null) { //check that it is a valid ref
                        PdfReference newRef = processed.get(entryObj);
                        if (newRef == null) {
                            newRef = addObject(entryObj);
                            processed.put(entryObj, newRef);
                            // Recursing after processed.put means a cycle back to this object
                            // finds the new reference instead of adding it again.
                            registerReferences(entryObj, processed);
                        }
                        array.set(i, newRef);
                    } else {
                        array.set(i, new PdfNull());
                    }
                }
            } else if (obj instanceof DeferredObject) {
                registerReferences(obj, processed);
            }
        }
    }

    /**
     * Works like registerArrayReferences, except that a key whose foreign reference cannot be
     * resolved is removed from the dictionary instead of set to null.
     */
    private void registerDictionaryReferences(PdfDictionary dict, Hashtable<PdfObject, PdfReference> processed) throws PDFException {
        Enumeration keys = dict.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            PdfObject obj = dict.getRaw(key);
            if (obj instanceof PdfReference) {
                PdfReference ref = (PdfReference) obj;
                if (ref.getXRef() != this) {
                    PdfObject entryObj = ref.resolve();
                    if (entryObj != null) { //check that it is a valid ref
                        PdfReference newRef = processed.get(entryObj);
                        if (newRef == null) {
                            newRef = addObject(entryObj);
                            processed.put(entryObj, newRef);
                            registerReferences(entryObj, processed);
                        }
                        dict.put(key, newRef);
                    } else {
                        dict.remove(key);
                    }
                }
            } else if (obj instanceof DeferredObject) {
                registerReferences(obj, processed);
            }
        }
    }

    /**
     * Indicates if the PDF has been modified
     * 
     * @return true if it was modified
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Indicates if the PDF is linearized
     * 
     * @return true if it was linearized
     */
    public boolean isLinearized() {
        return linearized;
    }

    /**
     * Sets the linearization flag and sets the linearized value to "1".
     * 
     * @param linearized
     */
    public void setLinearized(boolean linearized) {
        this.linearized = linearized;
        linearizedValue = "1"; //$NON-NLS-1$
    }

    /**
     * Sets the modification flag and notifies the listeners when it changes.
     * 
     * @param modified
     */
    public void setModified(boolean modified) {
        // Listeners are called only on an actual change, in the order they were added.
        if (modified != this.modified) {
            this.modified = modified;
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).modifiedChanged(modified);
                }
            }
        }
    }

    /**
     * Sets a PdfRef for a PdfObject in the XrefTable entries table
     * 
     * @param ref
     *            PdfRef to put in the table
     * @param obj
     *            PdfObject the object that the ref will return
     */
    public void putObject(PdfReference ref, PdfObject obj) {
        setModified(true);
        entries.put(ref, new ValueEntry(obj));
    }

    /**
     * Associates a new PdfRef to a DeferredObject in the XrefTable
     * 
     * @param ref
     *            PdfRef to put
     * @param obj
     *            DeferredObject
     * @throws PDFException
     */
    public void putDeferredObject(PdfReference ref, DeferredObject obj) throws PDFException {
        putObject(ref, obj);
        obj.setReference(ref);

        Hashtable<PdfObject, PdfReference> processed = new Hashtable<PdfObject, PdfReference>();
        processed.put(obj, ref);
        registerReferences(obj, processed);
    }

    public Decryptor getDecryptor() {
        return decryptor;
    }

    public RandomAccessSource getReader() {
        return reader;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * @return the linearizedValue
     */
    public String getLinearizedValue() {
        return linearizedValue;
    }

    public void setMajorVersion(int majorVersion) {
        // Setting the version only marks the table modified when the value really changes; the
        // same holds for the minor version.
        if (this.majorVersion != majorVersion) {
            this.majorVersion = majorVersion;
            setModified(true);
        }
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        if (this.minorVersion != minorVersion) {
            this.minorVersion = minorVersion;
            setModified(true);
        }
    }

    /**
     * Sets format 1 on the first two ID strings when the trailer's ID array has at least two
     * elements; lookup failures are ignored.
     */
    private void normalizeIdStrings() {
        try {
            PdfObject idArrayObj = trailer.get("ID");
            if (idArrayObj != null && idArrayObj instanceof PdfArray) {
                PdfArray idArray = (PdfArray) idArrayObj;
                if (idArray.size() >= 2) {
                    // Set flag 1 on both file id strings
                    PdfObject id1 = idArray.get(0);
                    if (id1 != null && id1 instanceof PdfString)
                        ((PdfString) id1).setFormat(1);
                    PdfObject id2 = idArray.get(1);
                    if (id2 != null && id2 instanceof PdfString)
                        ((PdfString) id2).setFormat(1);
                }
                if (idArray.size() > 0) {
                    PdfObject first = idArray.get(0);
                    if (first != null) {
                        boolean isPdfString = idArray.get(0) instanceof PdfString;
                    }
                }
            }
        } catch (PDFException ex) {
        }
    }

    /**
     * Returns the first element of the trailer's ID array when it is a string, and null when the
     * array is missing, empty, of another type or cannot be read.
     */
    public PdfString getFileId() {
        try {
            PdfObject idArrayObj = trailer.get("ID");
            if (idArrayObj != null && idArrayObj instanceof PdfArray) {
                PdfArray idArray = (PdfArray) idArrayObj;
                if (idArray.size() > 0) {
                    if (idArray.get(0) != null) {
                        if (idArray.get(0) instanceof PdfString)
                            return (PdfString) idArray.get(0);
                    }
                }
            }
        } catch (PDFException ex) {
        }
        return null;
    }

    /**
     * Add a new object to the xref table and assign it a reference. If the
     * object was previously added, its reference will be returned. If the
     * reference wasn't known it will be stored in the map.
     * 
     * @param oldRef
     *            the old object reference
     * @param srcObj
     *            the object to be added
     * @param objectMap
     *            the map to store old and new references
     * @return the new reference
     * @throws PDFException
     */
    public PdfReference resolveObject(PdfReference oldRef, PdfObject srcObj, Hashtable<PdfObject, PdfReference> objectMap)
            throws PDFException {

        // Keyed by the old reference, objectMap lets shared objects get a single new number: when
        // two pages both point to 7 0 R of another file, the first call adds it and the second
        // returns the same new reference. Deferred objects are copied so that rewriting their
        // children leaves the source object untouched.
        PdfReference newRef = null;

        if (oldRef != null) {
            newRef = objectMap.get(oldRef);
            if (newRef != null)
                return newRef;
        }

        if (srcObj instanceof DeferredObject)
            srcObj = ((DeferredObject) srcObj).copy();

        newRef = addObject(srcObj);

        if (oldRef != null) {
            // The mapping is stored before the children are registered, so a child that points
            // back to oldRef receives newRef.
            objectMap.put(oldRef, newRef);
        }

        if (srcObj instanceof DeferredObject) {
            // Register any subreferences from this object
            registerChildren(srcObj, objectMap);
        }

        return newRef;
    }

    /**
     * Only dictionaries and arrays have children to register.
     */
    private void registerChildren(PdfObject srcObj, Hashtable<PdfObject, PdfReference> objectMap) throws PDFException {
        if (srcObj instanceof PdfDictionary)
            registerDictionaryChildren((PdfDictionary) srcObj, objectMap);
        else if (srcObj instanceof PdfArray) {
            registerArrayChildren((PdfArray) srcObj, objectMap);
        }
    }

    /**
     * Foreign references are mapped through objectMap, or resolved, copied when deferred and added
     * under a new number; keys with unresolvable references are removed. Nested direct deferred
     * objects are replaced by their copies before their own children are registered.
     */
    private void registerDictionaryChildren(PdfDictionary dict, Hashtable<PdfObject, PdfReference> objectMap) throws PDFException {
        Enumeration keys = dict.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            PdfObject obj = dict.getRaw(key);

            if (obj instanceof PdfReference) {
                PdfReference oldRef = (PdfReference) obj;
                if (oldRef.getXRef() != this) {
                    PdfReference newRef = objectMap.get(oldRef);
                    if (newRef == null) {
                        PdfObject tempObj = oldRef.resolve();

                        if (tempObj != null) {
                            if (tempObj instanceof DeferredObject) {
                                tempObj = ((DeferredObject) tempObj).copy();
                            }

                            newRef = addObject(tempObj);
                            // Mapping before recursing stops cycles from adding the same object
                            // twice.
                            objectMap.put(oldRef, newRef);
                            dict.put(key, newRef);

                            registerChildren(tempObj, objectMap);
                        } else {
                            dict.remove(key);
                        }
                    } else {
                        dict.put(key, newRef);
                    }
                }
            } else if (obj instanceof DeferredObject) {
                // Replace the deferred object by its copy
                if (obj instanceof DeferredObject) {

                    obj = ((DeferredObject) obj).copy();
                    dict.put(key, obj);
                }
                registerChildren(obj, objectMap); // we register children the object has.
            }
        }
    }

    /**
     * Same walk as registerDictionaryChildren, except that an unresolvable reference becomes
     * PdfNull so the array keeps its length.
     */
    private void registerArrayChildren(PdfArray array, Hashtable<PdfObject, PdfReference> objectMap) throws PDFException {
        for (int i = 0; i < array.size(); ++i) {
            PdfObject obj = array.getRaw(i);
            if (obj instanceof PdfReference) {
                PdfReference oldRef = (PdfReference) obj;

                if (oldRef.getXRef() != this) {
                    PdfReference newRef = objectMap.get(oldRef);
                    if (newRef == null) {
                        PdfObject tempObj = oldRef.resolve();
                        if (tempObj != null) {
                            if (tempObj instanceof DeferredObject) {
                                tempObj = ((DeferredObject) tempObj).copy();
                            }

                            newRef = addObject(tempObj);
                            objectMap.put(oldRef, newRef);
                            array.set(i, newRef);

                            registerChildren(tempObj, objectMap);
                        } else {
                            array.set(i, new PdfNull());
                        }
                    } else {
                        array.set(i, newRef);
                    }
                }
            } else if (obj instanceof DeferredObject) {
                if (obj instanceof DeferredObject) {
                    obj = ((DeferredObject) obj).copy();
                    array.set(i, obj);
                }
                registerChildren(obj, objectMap);// we register children the object has.
            }
        }
    }

    /**
     * Reads the last 2048 bytes, or the whole file if shorter, and scans backward for the keyword
     * starting from its last letter, so the last occurrence in the file is found. It returns the
     * file position of the keyword's first letter, or -1. For a 10000-byte file the window starts
     * at 7952.
     */
    private long findStartXrefPosition() throws IOException, PDFException {
        long start = -1;
        int bufferSize = 2048;
        long offset = reader.length() - bufferSize;
        if (offset < 0) {
            offset = 0;
            bufferSize = (int) reader.length();
        }

        byte[] bytes = new byte[bufferSize];
        reader.read(offset, bytes, 0, bytes.length);
        int next = STARTXREF_MAGIC.length - 1;
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] == STARTXREF_MAGIC[next]) {
                --next;
                if (next < 0) {
                    start = offset + i;
                    break;
                }
            } else if( bytes[i] == STARTXREF_MAGIC[STARTXREF_MAGIC.length - 1] ){
            	next = STARTXREF_MAGIC.length - 2;
            } else {
                // start over looking for the first character in the magic
                // startxref
                next = STARTXREF_MAGIC.length - 1;
            }
        }

        return start;
    }

    // Verifies that the references in the trailer exist in our table and that
    // their entries can be loaded.
    private void verifyTrailerReferences() throws PDFException {
        if (trailer == null) {
            throw new PDFException("Missing PDF Trailer");
        }

        for( int i = 0; i < TRAILER_REFERENCE_KEYS.length; i++){
            PdfObject obj = trailer.getRaw(TRAILER_REFERENCE_KEYS[i]);
            if (obj instanceof PdfReference) {
                XRefEntry entry = entries.get(obj);

                if (entry == null) {
                    throw new PDFException("Missing object in trailer: " + TRAILER_REFERENCE_KEYS[i] + " - " + obj);
                }

                // Try to load the object
                entry.verify(this, (PdfReference) obj);
            }
        }

        // XRefStm is removed from the trailer once the check passes.
        trailer.remove("XRefStm");
    }

    /**
     * Both return live views of the table, so changes through them change the entries.
     */
    public Set<Map.Entry<PdfReference, XRefEntry>> getEntrySet() {
        return entries.entrySet();
    }

    public Hashtable<PdfReference, XRefEntry> getEntryTable() {
        return entries;
    }

    public void addListener(XRefListener listener) {
        if (listeners == null)
            listeners = new Vector<XRefListener>();
        listeners.add(listener);
    }

    public void removeListener(XRefListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    public Hashtable<String, CachedObject> getNamedCache() {
        if (namedCache == null)
            namedCache = new Hashtable<String, CachedObject>();
        return namedCache;
    }

    /**
     * True once any compressed row created the object stream map, or when keeping was requested.
     */
    public boolean hasObjectStreams() {
        if (objectStreams == null && !keepObjectStreams) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turning the flag off drops only the map of object streams; entries already created are not
     * touched.
     */
    public void setKeepObjectStreams(boolean keepObjectStreams) {
        this.keepObjectStreams = keepObjectStreams;
        if (!keepObjectStreams)
            objectStreams = null;
    }

    public void removeEntry(PdfReference ref) {
        entries.remove(ref);
    }

    public boolean isRepaired() {
        return repaired;
    }

    /**
     * Reads an xref stream into the table: type 1 rows become OffsetEntry objects, type 2 rows
     * become ObjectStreamEntry objects with generation 0, and type 0 rows claim their number
     * without an entry. Rows of other types are skipped without claiming. It then follows Prev to
     * either another xref stream or a classic table, using the same loadedEntries.
     */
    protected void readXrefStream(PdfStream xrefStm, Set<Integer> loadedEntries) throws PDFException {
        PdfArray wArray = (PdfArray) xrefStm.get("W");

        int[] colWidth = new int[wArray.size()];

        int bLength = 0;
        for (int i = 0; i < colWidth.length; i++) {
            colWidth[i] = wArray.get(i).intValue();
            if (colWidth[i] < 0 || colWidth[i] > Integer.MAX_VALUE - bLength)
                throw new PDFException("Invalid xref stream field widths"); //$NON-NLS-1$
            bLength += colWidth[i];
        }
        if (colWidth.length < 3 || bLength == 0)
            throw new PDFException("Invalid xref stream field widths"); //$NON-NLS-1$

        // read the Index
        PdfArray sections = (PdfArray) xrefStm.get("Index");
        if (sections == null) {
            PdfObject size = xrefStm.get("Size");
            if (size != null && size instanceof PdfNumber) {
                sections = new PdfArray();
                sections.add(new PdfNumber(0));
                sections.add(size);
            } else
                return;
        }

        byte[] stmData = xrefStm.getDecodedBytes();

        int index = 0;
        for (int j = 0; j + 1 < sections.size(); j += 2) {
            int startObjNum = sections.get(j).intValue();
            int count = sections.get(j + 1).intValue();

            // objectCount follows the declared range even if the data is shorter, so Index [0 10]
            // gives at least 9.
            objectCount = Math.max(objectCount, startObjNum + count - 1);

            // The row for object 0 is skipped by advancing one row and shortening the count by
            // one.
            if (startObjNum == 0) {
                startObjNum++;
                index += bLength;
                count--;
            }

            for (int i = 0, currentNumber = startObjNum; i < count; i++, currentNumber++) {
                if (!hasEntryData(stmData, index, bLength))
                    break;

                // A zero-width type column means every row is type 1, as the PDF format defines.
                // Type 0 (free) rows get no entry, and older sections cannot replace them.
                int type = 1;
                if (colWidth[0] != 0) {
                    type = readBigEndianField(stmData, index, colWidth[0]);
                }
                int fieldStart = index + colWidth[0];

                if (type == 1) {
                    // Column two is the byte offset for type 1 rows and column three the
                    // generation.
                    long offset = readBigEndianField(stmData, fieldStart, colWidth[1]);
                    int generation = readBigEndianField(stmData, fieldStart + colWidth[1], colWidth[2]);

                    PdfReference ref = new PdfReference(this, currentNumber, generation);
                    if (!loadedEntries.contains(currentNumber)) {
                        entries.put(ref, new OffsetEntry(offset));
                        loadedEntries.add(currentNumber);
                    }
                } else if (type == 2) { // the object is stored in an Object
                                        // Stream
                    PdfReference ref = new PdfReference(this, currentNumber, 0);

                    if (!loadedEntries.contains(currentNumber)) {

                        // For type 2 rows column two holds the object stream's number; one
                        // ObjectStream is shared by all objects stored in it.
                        Integer ostmNum = new Integer(readBigEndianField(stmData, fieldStart, colWidth[1]));

                        if (objectStreams == null) {
                            objectStreams = new Hashtable<Integer, ObjectStream>();
                        }

                        ObjectStream ostm = objectStreams.get(ostmNum);
                        if (ostm == null) {
                            ostm = new ObjectStream(ostmNum, this);
                            objectStreams.put(ostmNum, ostm);
                        }

                        entries.put(ref, new ObjectStreamEntry(ostm, ref));
                        loadedEntries.add(currentNumber);
                    }
                } else if (type == 0) {
                    loadedEntries.add(currentNumber);
                }
                index += bLength;
            }
        }

        PdfObject prevObj = xrefStm.get("Prev");
        if (prevObj == null || !(prevObj instanceof PdfNumber))
            return;

        int location = ((PdfNumber) prevObj).intValue();
        // Stops when the Prev offset was already followed, which ends looping chains.
        if (!visitedXrefOffsets.add((long) location))
            return;

        OffsetReader reader = new OffsetReader(this.reader, location);

        // Verify the position of the prev location
        PdfObject prevLocObj = ObjectParser.nextToken(reader);

        if (prevLocObj instanceof PdfNumber) {
            int prevObjNum = prevLocObj.intValue();
            PdfObject generation = ObjectParser.nextToken(reader);
            if (generation instanceof PdfNumber) {
                int generationNumber = generation.intValue();
                PdfObject obj = ObjectParser.nextToken(reader);
                if (obj.isKeyword("obj")) { // $NON-NLS-1$
                    obj = ObjectParser.parseObject(reader, this);
                    if (obj != null && obj instanceof PdfStream) {
                        PdfObject streamType = ((PdfDictionary) obj).get("Type");
                        if (streamType != null && streamType.nameEquals("xref")) {
                            // Each xref stream reached through Prev is appended, so xrefStreamRefs
                            // lists the chain newest first.
                            xrefStreamRefs.add(new PdfReference(this, prevObjNum, generationNumber));
                            readXrefStream((PdfStream) obj, loadedEntries);
                        }
                    }
                }
            }
        } else if (prevLocObj.isKeyword("xref")) {
            try {
                readXrefTable(reader, loadedEntries);
            } catch (Throwable t) {
                // The entries could not be read completely, so reindex.
                Logger.error(t);
                // A failure inside an older classic table discards the chain by rebuilding from a
                // full scan, which replaces the entries.
                rebuildIndex();
            }
        }
    }

    /**
     * Offset of the xref section the chain started from, or the offset chosen by a rebuild.
     */
    protected long startxref;
    /**
     * Stays 0 after a classic table without a hybrid stream; the loading paths set 1 or 2.
     */
    protected int depth = 0;
    /**
     * Created only when loading starts from an xref stream.
     */
    protected Vector<PdfReference> xrefStreamRefs;

    /**
     * Row type codes of the xref stream type column, the same values readXrefStream compares
     * against.
     */
    public static final int FREE_ENTRY = 0;
    public static final int IN_USE_ENTRY = 1;
    public static final int COMPRESSED_ENTRY = 2;

    /**
     * findHeaderOffset matches these five bytes and then reads the version digits at positions 5
     * and 7 after them.
     */
    public static final byte HEADER_MAGIC[] = new byte[] { '%', 'P', 'D', 'F', '-' };
    /**
     * Matched backward, last letter first, by findStartXrefPosition; its length is added to the
     * found position to land just past the keyword.
     */
    public static final byte STARTXREF_MAGIC[] = new byte[] { 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f' };
}
