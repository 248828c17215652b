package com.solvalio.pdf.xref;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.base.CacheEntry;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import com.solvalio.pdf.objects.ObjectTable;

public class CrossRefTable implements ObjectTable {
	protected DocumentSource source;
	protected RandomAccessSource reader;
	protected Hashtable<PdfReference, ObjectResolver> objectTable = new Hashtable<PdfReference, ObjectResolver>();
	protected Hashtable<Integer, ObjectStreamLoader> objectStreams;
	protected int size = 0;
	protected boolean lazy;
	protected PdfDictionary trailer;
	protected long startXref;
	protected Vector<PdfReference> xrefRefs;
	protected StandardEncryption encryption;
	private Hashtable<String, CacheEntry> caches;
	private boolean manuallyIndexed;

	/** The PDF major version (2 for pdf2.1) - extracted from the PDF document header (i.e. %PDF-2.1) */
	private int majorVersion = 1;

	/** The PDF minor version (1 for pdf2.1) - extracted from the PDF document header (i.e. %PDF-2.1) */
	private int minorVersion = 7;

	/** A flag determining if the PDF document is linearized */
	private boolean linearized = false;

	/** The value of the linearized flag (i.e. /Linearized 1)*/
	private String linearizedValue = null;

	public static final int KIND_NONE = 0;
	public static final int KIND_TABLE = 1;
	public static final int KIND_STREAM = 2;

	protected int xrefKind = KIND_NONE;

	// Constants
	public static final byte headerMarker[] = { '%', 'P', 'D', 'F', '-' };
	public static final byte startxrefKeyword[] = { 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f' };

	private boolean modified = false;

	protected CrossRefTable() {}

	public CrossRefTable(DocumentSource src, IPassword pstr) throws PDFException, IOException  {
		this.source = src;
		reader = src.getByteSource();

		if (reader.length() == 0) {
			throw new PDFException("Zero length document.");
		}

		parseLinearization();

		loadXref();

		fixIdStrings();

		PdfObject enc = trailer.get("Encrypt");
		if (enc != null && enc instanceof PdfDictionary) {
			byte[] id = null;
			PdfString id2 = getFileId();
			if (id2 != null) {
				id = id2.getBytes();
			}

			PdfDictionary d = (PdfDictionary) enc;
			d.setRawMode(false);
			encryption = new StandardEncryption(d, pstr, id);
		}
	}

	private int findHeaderOffset() throws IOException {
		// Search within the first 1K of the document for a PDF header marker. If it's there, save off the
		// position where the header starts and then use that as the offset (actual begin position) for the
		// document to simulate a zero-based document reader.
		byte[] buf = new byte[1024];
		int length = reader.read(0, buf, 0, buf.length);

		for (int i = 0; i < length - 7; i++) {
			if (buf[i] != headerMarker[0] || buf[i + 1] != headerMarker[1]
					|| buf[i + 2] != headerMarker[2] || buf[i + 3] != headerMarker[3]
					|| buf[i + 4] != headerMarker[4]) {
				continue;
			}

			majorVersion = (buf[i + 5] & 0xFF) - 48;
			minorVersion = (buf[i + 7] & 0xFF) - 48;
			return i;
		}
		return -1;
	}

	protected void parseLinearization() throws IOException {
		// If the document is linearized, then the first object must contain the /Linearized keyword
		byte[] buf = new byte[1024];
		int length = reader.read(0, buf, 0, buf.length);

		for (int i = 0; i < length - 12; i++) {
			if (buf[i] == '/' && buf[i + 1] == 'L' && buf[i + 2] == 'i' && buf[i + 3] == 'n'
					&& buf[i + 4] == 'e' && buf[i + 5] == 'a' && buf[i + 6] == 'r' && buf[i + 7] == 'i'
					&& buf[i + 8] == 'z' && buf[i + 9] == 'e' && buf[i + 10] == 'd') {
				// The value starts after the separator and runs up to the next name
				StringBuffer b = new StringBuffer();
				int j = 0;
				while (i + 12 + j < length && buf[i + 12 + j] != '/') {
					b.append((char) buf[i + 12 + j]);
					j++;
				}
				linearizedValue = b.toString();
				linearized = true;
				break;
			}
		}
	}

	private long resolveStartXref(long startXrefOffset, int headerOffs) throws PDFException {
		long l = -1;

		// The token after startxref must be the xref offset
		PdfObject obj = ObjectParser.readToken(new DataSourceInputStream(reader, startXrefOffset));
		if (obj instanceof PdfInteger) {
			l = obj.intValue();
		} else {
			throw new PDFException("Invalid startxref value");
		}

		// Check the header offset first if it exists.
		if (headerOffs > 0) {
			OffsetSource r = new OffsetSource(reader, headerOffs);
			obj = ObjectParser.readToken(new DataSourceInputStream(r, l));
			if (obj.isKeyword("xref") || obj instanceof PdfInteger) {
				Logger.log("Found xref at offset position: " + headerOffs);
				reader = r;
				return l;
			}
		}

		// Try reading the xref without any header offset
		obj = ObjectParser.readToken(new DataSourceInputStream(reader, l));
		if (obj.isKeyword("xref") || obj instanceof PdfInteger) {
			return l;
		}

		if (headerOffs == 0) {
			throw new PDFException("xref not found at position " + l);
		} else {
			throw new PDFException("xref not found at position " + l);
		}
	}

	protected void loadXref() throws IOException, PDFException {
		PdfObject obj;

		// Attempt to find the header - starting version and if found save off it's position so that
		// we might use it as the new beginning position for our document reader "offset".
		int headerOffs = findHeaderOffset();

		try {
			long startXrefPos = findStartXrefOffset();
			if (startXrefPos == -1) {
				rebuildIndex();
				return;
			}

			// Read the xref position that follows the final occurrence of startxref
			startXref = resolveStartXref(startXrefPos + startxrefKeyword.length, headerOffs);

			DataSourceInputStream sr = new DataSourceInputStream(reader, startXref);
			obj = ObjectParser.readToken(sr);
			if (obj.isKeyword("xref")) {
				this.readXrefTable(sr, new HashSet<Integer>());
				loadTrailerRefs();
			} else if (obj instanceof PdfInteger) {
				int objNum = obj.intValue();
				obj = ObjectParser.readToken(sr);
				if (obj instanceof PdfInteger) {
					int genNum = obj.intValue();
					obj = ObjectParser.readToken(sr);
					if (obj.isKeyword("obj")) {
						obj = ObjectParser.readObject(sr, this);
						if (obj != null && obj instanceof PdfStream) {
							PdfObject type = ((PdfDictionary) obj).get("Type");
							if (type != null && type.nameEquals("XRef")) {
								size = objNum;
								trailer = (PdfStream) obj;
								xrefRefs = new Vector<PdfReference>();
								xrefRefs.add(new PdfReference(this, objNum, genNum));
								readXrefStream((PdfStream) obj, new HashSet<Integer>());
								xrefKind = KIND_STREAM;
								return;
							}
						}
					}
				}
			}
		} catch (PDFException p) {
			Logger.logException(p);
			trailer = null;
		} catch (VirtualMachineError v) {
			// Errors of the virtual machine are passed on as a PDFException
			throw new PDFException(v.getMessage(), v);
		} catch (Throwable t) {
			Logger.logException(t);
			trailer = null;
		}

		// At this point, the trailer needs to exist, else there is a serious problem with the PDF.
		// Go ahead and try to read without the benefit of an xref table.
		if (trailer == null) {
			rebuildIndex();
		}

		// Final check on trailer. If it's not set by now, throw an exception
		if (trailer == null) {
			throw new PDFException("Unable to find PDF trailer.");
		}
	}

	private void rebuildIndex() throws PDFException {
		if (PDFErrorHandling.isThrowParseException())
			throw new PDFException("Unable to read PDF index.");
		try {
			if (!(this instanceof RecoveredCrossRefTable)) {
				manuallyIndexed = true;
				Logger.log("Unable to read PDF index, attempting to index manually.");
			}

			DocumentState ri = new XRefParser().readXRef(this, new DataSourceInputStream(reader));
			this.objectTable = ri.objectCache;
			this.size = ri.updateCount;
			this.startXref = ri.xrefOffset;
			applyRebuiltIndex(ri);
		} catch (IOException e) {
			throw new PDFException("Error indexing document: " + e.getMessage());
		}
	}

	private void applyRebuiltIndex(DocumentState ri) throws PDFException {
		if (ri.trailer == null) {
			if (ri.startOffset != -1) {
				DataSourceInputStream sr = new DataSourceInputStream(reader, ri.startOffset);
				PdfObject obj = ObjectParser.readIndirectObject(sr, this);
				if (obj != null && obj instanceof PdfStream) {
					PdfObject type = ((PdfDictionary) obj).get("Type");
					if (type != null && type.nameEquals("XRef")) {
						trailer = (PdfStream) obj;

						// Read the compressed object entries from the xref stream
						readXrefStreamQuick((PdfStream) obj);
						xrefKind = KIND_STREAM;
						this.startXref = ri.startOffset;
						return;
					}
				}
			}

			throw new PDFException("Invalid PDF document");
		} else {
			trailer = ri.trailer;

			// If the trailer object is an xref stream, then the trailer object will be the stream dict. We need
			// to read the xref stream.
			PdfObject obj = trailer.get("Type");
			if (obj != null && obj.nameEquals("XRef") && trailer instanceof PdfStream) {
				xrefKind = KIND_STREAM;
				readXrefStreamQuick((PdfStream) trailer);
				return;
			}

			// Read the XRefStm if one exists
			obj = trailer.get("XRefStm");
			if (obj != null && obj instanceof PdfInteger) {
				try {
					DataSourceInputStream sr = new DataSourceInputStream(reader, obj.intValue());
					obj = ObjectParser.readIndirectObject(sr, this);
					if (obj != null && obj instanceof PdfStream) {
						PdfObject type = ((PdfDictionary) obj).get("Type");
						if (type != null && type.nameEquals("XRef")) {
							xrefKind = KIND_STREAM;
							readXrefStreamQuick((PdfStream) obj);
							return;
						}
					}

					// The XRefStm entry does not point to an xref stream, so remove it
					trailer.remove("XRefStm");
				} catch (PDFException p) {
					Logger.logException(p);
				}
			}
		}
	}

	protected void readXrefTable(PdfByteReader r, Set<Integer> parsed) throws PDFException {
		PdfObject obj;
		for (;;) {
			obj = ObjectParser.readToken(r);
			if (!(obj instanceof PdfInteger)) {
				break;
			}

			int objNum = obj.intValue();
			PdfObject objCount = ObjectParser.readToken(r);
			if (!(objCount instanceof PdfInteger)) {
				continue;
			}

			// There can be multiple sequences within each section
			for (int j = 0; j < ((PdfInteger) objCount).intValue(); j++) {
				PdfObject offset = ObjectParser.readToken(r);
				PdfObject gen = ObjectParser.readToken(r);
				PdfObject f = ObjectParser.readToken(r);

				if (!(offset instanceof PdfInteger) || !(gen instanceof PdfInteger)) {
					throw new PDFException("Invalid token at cross-reference table: " + offset + " and " + gen);
				}

				if (f.isKeyword("n") && objNum != 0 && offset.intValue() > 0) {
					PdfReference ref = new PdfReference(this, objNum, ((PdfInteger) gen).intValue());
					if (!parsed.contains(objNum)) {
						objectTable.put(ref, new LazyIndirectObject(offset.intValue()));
						parsed.add(objNum);
					}
				} else if (f.isKeyword("f") && obj.intValue() == 1 && objNum == 1 && gen.intValue() == 65535) {
					// A subsection numbered from 1 that begins with the free list head is numbered from 0 instead
					objNum = 0;
				} else if (objNum != 0 && f.isKeyword("f")) {
					// Insert the free entry
					PdfReference ref = new PdfReference(this, objNum, gen.intValue());
					if (!parsed.contains(objNum)) {
						objectTable.put(ref, new NullObjectResolver());
						parsed.add(objNum);
					}
				}

				objNum++;
			}

			size = Math.max(size, objNum - 1);
		}

		if (!obj.isKeyword("trailer")) { //$NON-NLS-1$
			throw new PDFException("Invalid token at cross-reference table: " + obj);
		}

		readTrailerSection(r, parsed);
	}

	protected void readTrailerSection(PdfByteReader r, Set<Integer> parsed) throws PDFException {
		PdfObject obj = ObjectParser.readObject(r, this);
		if (obj instanceof PdfDictionary) {
			PdfDictionary section = (PdfDictionary) obj;

			// If this is the first complete trailer we've read keep it, but if we've already got a partial trailer then
			// append to the existing.
			PdfDictionary newTrailer = mergeTrailer(trailer, section);
			trailer = newTrailer;

			obj = section.get("XRefStm");
			if (obj != null && obj instanceof PdfInteger) {
				try {
					DataSourceInputStream sr = new DataSourceInputStream(reader, obj.intValue());
					obj = ObjectParser.readIndirectObject(sr, this);
					if (obj != null && obj instanceof PdfStream) {
						PdfObject type = ((PdfDictionary) obj).get("Type");
						if (type != null && type.nameEquals("XRef")) {
							xrefKind = KIND_STREAM;
							readXrefStream((PdfStream) obj, parsed);
						}
					}
				} catch (PDFException p) {
					Logger.logException(p);
				}
			}

			obj = section.getRaw("Prev");
			if (obj != null && obj instanceof PdfInteger) {
				DataSourceInputStream sr = new DataSourceInputStream(reader, obj.intValue());
				obj = ObjectParser.readToken(sr);
				if (obj.isKeyword("xref")) {
					readXrefTable(sr, parsed);
				} else {
					throw new PDFException("Invalid prev location");
				}
			}
		} else {
			throw new PDFException("Invalid token at cross-reference table: " + obj);
		}
	}

	private PdfDictionary mergeTrailer(PdfDictionary dict1, PdfDictionary dict2) {
		// If this is the first complete trailer we've read keep it, but if we've already got a partial trailer then
		// append to the existing.
		PdfDictionary newTrailer;
		if (dict1 == null) {
			newTrailer = dict2;
		} else {
			// Append data from the new one into the existing
			Enumeration<String> keys = dict2.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				PdfObject existing = dict1.getRaw(key);
				if (existing != null) {
					continue;
				}

				PdfObject obj = dict2.getRaw(key);
				if (obj instanceof PdfContainer) {
					((PdfContainer) obj).linkTo(dict1);
				}
				dict1.put(key, obj);
			}

			newTrailer = dict1;
		}

		return newTrailer;
	}

	protected void readXrefStream(PdfStream trailer, Set<Integer> parsed) throws PDFException {
		// Get the W field which specifies how many bytes each field will be
		PdfArray ar = (PdfArray) trailer.get("W");
		int wSize[] = new int[ar.size()];
		int recSize = 0;
		for (int i = 0; i < wSize.length; i++) {
			wSize[i] = ar.get(i).intValue();
			if (wSize[i] < 0) {
				throw new PDFException("Invalid xref stream field width");
			}
			recSize += wSize[i];
		}
		if (wSize.length < 3) {
			throw new PDFException("Invalid xref stream field widths");
		}

		// Get the index array - which specifies the starting object number and how many objects are listed
		PdfArray index = (PdfArray) trailer.get("Index");
		if (index == null) {
			PdfObject obj = trailer.get("Size");
			if (obj != null && obj instanceof PdfInteger) {
				index = new PdfArray();
				index.add(new PdfInteger(0));
				index.add(obj);
			} else {
				return;
			}
		}

		byte[] data = trailer.getDecodedBytes();

		int offset = 0;
		for (int m = 0; m + 1 < index.size(); m = m + 2) {
			int objectNumber = index.get(m).intValue();
			int n = index.get(m + 1).intValue();

			size = Math.max(size, objectNumber + n - 1);

			// Skip the record of object 0
			if (objectNumber == 0) {
				objectNumber++;
				offset = offset + recSize;
				n--;
			}

			for (int i = 0; i < n; i++) {
				if (offset < 0 || offset + recSize > data.length) {
					break;
				}
				int xType = 1;
				if (wSize[0] != 0) {
					xType = readBigEndian(data, offset, wSize[0]);
				}

				int pos = offset + wSize[0];
				if (xType == 1) {
					long field2 = readBigEndian(data, pos, wSize[1]);
					int field3 = readBigEndian(data, pos + wSize[1], wSize[2]);
					PdfReference ref = new PdfReference(this, objectNumber, field3);
					if (!parsed.contains(objectNumber)) {
						objectTable.put(ref, new LazyIndirectObject(field2));
						parsed.add(objectNumber);
					}
				} else if (xType == 2) {
					PdfReference ref = new PdfReference(this, objectNumber, 0);
					if (!parsed.contains(objectNumber)) {
						// Gather up the object stream number
						Integer objectStmNum = new Integer(readBigEndian(data, pos, wSize[1]));

						// Get any existing ObjectStream so we're not loading it multiple times
						ObjectStreamLoader os;
						if (objectStreams == null) {
							objectStreams = new Hashtable<Integer, ObjectStreamLoader>();
						}
						os = objectStreams.get(objectStmNum);
						if (os == null) {
							os = new ObjectStreamLoader(objectStmNum, this);
							objectStreams.put(objectStmNum, os);
						}

						// Create the Compressed Entry with the proper ObjectStream entry
						objectTable.put(ref, new CompressedEntry(os, ref));
						parsed.add(objectNumber);
					}
				} else if (xType == 0) {
					// A free entry, older sections cannot replace it
					parsed.add(objectNumber);
				}

				objectNumber++;
				offset = offset + recSize;
			}
		}

		PdfObject obj = trailer.get("Prev");
		if (obj != null && obj instanceof PdfInteger) {
			int prev = ((PdfInteger) obj).intValue();

			DataSourceInputStream sr = new DataSourceInputStream(reader, prev);
			obj = ObjectParser.readToken(sr);
			if (obj instanceof PdfInteger) {
				int objectNumber = obj.intValue();
				obj = ObjectParser.readToken(sr);
				if (obj instanceof PdfInteger) {
					int generation = obj.intValue();
					obj = ObjectParser.readToken(sr);
					if (obj.isKeyword("obj")) {
						obj = ObjectParser.readObject(sr, this);
						if (obj != null && obj instanceof PdfStream) {
							PdfObject type = ((PdfDictionary) obj).get("Type");
							if (type != null && type.nameEquals("XRef")) {
								xrefRefs.add(new PdfReference(this, objectNumber, generation));
								readXrefStream((PdfStream) obj, parsed);
								return;
							}
						}
					}
				}
			} else if (obj.isKeyword("xref")) {
				try {
					readXrefTable(sr, parsed);
				} catch (Throwable t) {
					Logger.logException(t);
					rebuildIndex();
				}
			}
		}
	}

	private void readXrefStreamQuick(PdfStream trailer) {
		// Get the W field which specifies how many bytes each field will be
		PdfArray ar2;
		try {
			ar2 = (PdfArray) trailer.get("W");
			int wSize[] = new int[ar2.size()];
			int recSize = 0;
			for (int i = 0; i < wSize.length; i++) {
				wSize[i] = ar2.get(i).intValue();
				if (wSize[i] < 0) {
					throw new PDFException("Invalid xref stream field width");
				}
				recSize += wSize[i];
			}
			if (wSize.length < 2) {
				throw new PDFException("Invalid xref stream field widths");
			}

			// Get the index array - which specifies the starting object number and how many objects are listed
			PdfArray index = (PdfArray) trailer.get("Index");
			if (index == null) {
				PdfObject obj = trailer.get("Size"); //$NON-NLS-1$
				if (obj != null && obj instanceof PdfInteger) {
					index = new PdfArray();
					index.add(new PdfInteger(0));
					index.add(obj);
				} else {
					return;
				}
			}

			byte[] data = trailer.getDecodedBytes();
			int offset = 0;
			for (int m = 0; m + 1 < index.size(); m = m + 2) {
				int objectNumber = index.get(m).intValue();
				int n = index.get(m + 1).intValue();

				for (int i = 0; i < n; i++) {
					if (offset < 0 || offset + recSize > data.length) {
						break;
					}
					int xType = readBigEndian(data, offset, wSize[0]);
					int pos = offset + wSize[0];
					if (xType != 2) {
						// Only need to get info on compressed/stream objects
					} else {
						// Gather up the object stream number
						Integer objectStmNum = new Integer(readBigEndian(data, pos, wSize[1]));

						// Get any existing ObjectStream so we're not loading it multiple times
						ObjectStreamLoader os;
						if (objectStreams == null) {
							objectStreams = new Hashtable<Integer, ObjectStreamLoader>();
						}
						os = objectStreams.get(objectStmNum);
						if (os == null) {
							os = new ObjectStreamLoader(objectStmNum, this);
							objectStreams.put(objectStmNum, os);
						}

						PdfReference streamRef = new PdfReference(this, objectStmNum, 0);
						if (objectTable.containsKey(streamRef)) {
							PdfReference ref = new PdfReference(this, objectNumber, 0);
							objectTable.put(ref, new CompressedEntry(os, ref));
						}
						
						this.size = objectNumber > this.size ? objectNumber : this.size;
					}

					objectNumber++;
					offset += recSize;
				}
			}

			PdfObject obj = trailer.get("Prev");
			if (obj != null && obj instanceof PdfInteger) {
				int prev = ((PdfInteger) obj).intValue();
				DataSourceInputStream sr = new DataSourceInputStream(reader, prev);
				obj = ObjectParser.readIndirectObject(sr, this);
				if (obj != null && obj instanceof PdfStream) {
					PdfObject type = ((PdfDictionary) obj).get("Type");
					if (type != null && type.nameEquals("XRef")) {
						readXrefStreamQuick((PdfStream) obj);
						return;
					}

				}
			}
		} catch (PDFException e1) {
			Logger.logException(e1);
		}
	}

	protected int readBigEndian(byte[] data, int start, int n) {
		int num = 0;
		for (int i = 0; i < n; i++) {
			num = (num << 8) + (data[i + start] & 0xFF);
		}
		return num;
	}

	public boolean hasObject(PdfReference ref) {
		return objectTable.containsKey(ref);
	}

	public PdfObject getObject(PdfReference ref) throws PDFException {
		ObjectResolver xrefRecord = objectTable.get(ref);
		if (xrefRecord != null) {
			return xrefRecord.load(this, encryption, ref);
		}

		return null;
	}

	public PdfObject fetchObject(PdfReference ref) throws PDFException {
		ObjectResolver xrefRecord = objectTable.get(ref);
		if (xrefRecord != null) {
			return xrefRecord.fetch(this, encryption, ref);
		}

		return null;
	}

	public PdfObject readObject(PdfReference ref) throws PDFException {
		ObjectResolver xrefRecord = objectTable.get(ref);
		if (xrefRecord != null) {
			return xrefRecord.lookup(this, encryption, ref);
		}

		return null;
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	public PdfReference addObject(PdfObject obj) {
		size++;

		PdfReference ref = new PdfReference(this, size, 0);
		objectTable.put(ref, new DirectObjectResolver(obj));

		if (obj instanceof PdfContainer) {
			((PdfContainer) obj).linkTo(ref);
			storeHeadless(obj);
		}

		return ref;
	}

	/**
	 * Objects held by headless references (made before their holder had a table) become objects
	 * of this table, so the holder can be written.
	 */
	private void storeHeadless(PdfObject obj) {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			for (String key : java.util.Collections.list(dict.keys())) {
				PdfObject value = dict.getRaw(key);
				if (value instanceof HeadlessReference)
					dict.put(key, addObject(((HeadlessReference) value).getTarget()));
				else
					storeHeadless(value);
			}
		} else if (obj instanceof PdfArray) {
			PdfArray array = (PdfArray) obj;
			for (int i = 0; i < array.size(); i++) {
				PdfObject value = array.getRaw(i);
				if (value instanceof HeadlessReference)
					array.set(i, addObject(((HeadlessReference) value).getTarget()));
				else
					storeHeadless(value);
			}
		}
	}

	public PdfReference addObjectWithRefs(PdfObject obj) throws PDFException {
		PdfReference ref = addObject(obj);

		if (obj instanceof PdfContainer) {
			Hashtable<PdfObject, PdfReference> copies = new Hashtable<PdfObject, PdfReference>();
			copies.put(obj, ref);
			importReferences(obj, copies);

		}
		return ref;
	}

	public void importReferences(PdfObject obj, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		if (obj instanceof PdfDictionary) {
			importDictRefs((PdfDictionary) obj, copies);
		} else if (obj instanceof PdfArray) {
			importArrayRefs((PdfArray) obj, copies);
		}
	}

	private void importArrayRefs(PdfArray array, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		for (int i = 0; i < array.size(); i++) {
			PdfObject child = array.getRaw(i);
			if (child instanceof PdfReference) {
				PdfReference ref = (PdfReference) child;
				if (ref.getXRef() == this) {
					continue;
				}

				PdfObject deferred = ref.resolve();
				if (deferred != null) {
					ref = copies.get(deferred);
					if (ref == null) {
						ref = addObject(deferred);
						copies.put(deferred, ref);
						importReferences(deferred, copies);
					}
					array.set(i, ref);
				} else {
					array.set(i, new PdfNull());
				}
			} else if (child instanceof PdfContainer) {
				importReferences(child, copies);
			}
		}
	}

	private void importDictRefs(PdfDictionary dict, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		Enumeration<String> keys = dict.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();

			PdfObject child = dict.getRaw(key);
			if (child instanceof PdfReference) {
				PdfReference ref = (PdfReference) child;
				if (ref.getXRef() == this) {
					continue;
				}

				PdfObject deferred = ref.resolve();
				if (deferred != null) {
					ref = copies.get(deferred);
					if (ref == null) {
						ref = addObject(deferred);
						copies.put(deferred, ref);
						importReferences(deferred, copies);
					}
					dict.put(key, ref);
				} else {
					dict.remove(key);
				}
			} else if (child instanceof PdfContainer) {
				importReferences(child, copies);
			}
		}
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Returns true if the pdf document is linearized (i.e. the /Linearized flag was found within the first 1024 bytes).
	 */
	public boolean isLinearized() {
		return this.linearized;
	}

	/**
	 * Set the linearized flag for this document. The linearized value will be set to 1
	 */
	public void setLinearized(boolean linearized) {
		this.linearized = linearized;
		this.linearizedValue = "1";
	}

	public void setModified(boolean value) {
		if (value == modified) {
			return;
		}

		modified = value;
		if (listeners != null) {
			for (int j = 0; j < listeners.size(); j++) {
				listeners.get(j).setEnabled(modified);
			}
		}
	}

	public void putObject(PdfReference ref, PdfObject obj) {
		setModified(true);

		objectTable.put(ref, new DirectObjectResolver(obj));
	}

	public void setObjectWithRefs(PdfReference ref, PdfContainer obj) throws PDFException {
		putObject(ref, obj);

		obj.linkTo(ref);

		Hashtable<PdfObject, PdfReference> copies = new Hashtable<PdfObject, PdfReference>();
		copies.put(obj, ref);
		importReferences(obj, copies);

	}

	public StandardEncryption getEncryption() {
		return encryption;
	}

	public RandomAccessSource getReader() {
		return reader;
	}

	/**
	 * Returns the PDF major version parsed from the PDF document header. The value will be 1 by default if not determined.
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Returns the value of the /Linearized key for this document (i.e. 1). Will be null if the key could not be found in the
	 * document.
	 */
	public String getLinearizedValue() {
		return linearizedValue;
	}

	/**
	 * Sets the PDF major version (i.e. 2 = version 2.1, 1 = version 1.7) and marks the table modified when it changes.
	 */
	public void setMajorVersion(int ver) {
		if (majorVersion != ver) {
			majorVersion = ver;
			setModified(true);
		}
	}

	/**
	 * Returns the PDF minor version parsed from the PDF document header. The value will be 7 by default if not determined.
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Sets the PDF minor version (i.e. 1 = version 2.1, 7 = version 1.7) and marks the table modified when it changes.
	 */
	public void setMinorVersion(int ver) {
		if (minorVersion != ver) {
			minorVersion = ver;
			setModified(true);
		}
	}

	private void fixIdStrings() {
		try {
			PdfObject obj = trailer.get("ID");
			if (obj != null && obj instanceof PdfArray) {
				PdfArray ar = (PdfArray) obj;
				if (ar.size() >= 2) {
					obj = ar.get(0);
					if (obj != null && obj instanceof PdfString) {
						((PdfString) obj).setFormat(1);
					}
					obj = ar.get(1);
					if (obj != null && obj instanceof PdfString) {
						((PdfString) obj).setFormat(1);
					}
				}

				if (ar.size() > 0) {
					obj = ar.get(0);
					if (obj != null) {
						if (obj instanceof PdfString) {
						}
					}
				}
			}
		} catch (PDFException p) {
		}
	}

	public PdfString getFileId() {
		try {
			PdfObject obj = trailer.get("ID");
			if (obj != null && obj instanceof PdfArray) {
				PdfArray ar = (PdfArray) obj;
				if (ar.size() > 0) {
					obj = ar.get(0);
					if (obj != null) {
						if (obj instanceof PdfString) {
							return (PdfString) obj;
						}
					}
				}
			}
		} catch (PDFException p) {
		}
		return null;
	}

	public PdfReference copyObject(PdfReference ref, PdfObject defObj,
			Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		PdfObject obj = defObj;
		PdfReference newRef;
		if (ref != null) {
			newRef = copies.get(ref);
			if (newRef != null) {
				// This object has been copied already, so don't copy it again
				return newRef;
			}
		}

		if (obj instanceof PdfContainer) {
			obj = ((PdfContainer) obj).resolve();
		}

		newRef = addObject(obj);
		if (ref != null) {
			copies.put(ref, newRef);
		}

		if (obj instanceof PdfContainer) {
			importReferencesOf(obj, copies);
		}

		return newRef;
	}

	private void importReferencesOf(PdfObject obj, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		if (obj instanceof PdfDictionary) {
			importDictRefsDeep((PdfDictionary) obj, copies);
		} else if (obj instanceof PdfArray) {
			importArrayRefsDeep((PdfArray) obj, copies);
		}
	}

	private void importDictRefsDeep(PdfDictionary dict, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		Enumeration<String> keys = dict.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();

			PdfObject obj = dict.getRaw(key);
			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;
				if (ref.getXRef() == this) {
					continue;
				}

				PdfReference newRef = copies.get(ref);
				if (newRef == null) {
					obj = ref.resolve();
					if (obj != null) {
						if (obj instanceof PdfContainer) {
							obj = ((PdfContainer) obj).resolve();
						}

						newRef = addObject(obj);
						copies.put(ref, newRef);
						dict.put(key, newRef);

						importReferencesOf(obj, copies);
					} else {
						dict.remove(key);
					}
				} else {
					dict.put(key, newRef);
				}
			} else if (obj instanceof PdfContainer) {
				if (obj instanceof PdfContainer) {
					obj = ((PdfContainer) obj).resolve();
					dict.put(key, obj);
				}
				importReferencesOf(obj, copies);
			}
		}
	}

	private void importArrayRefsDeep(PdfArray ar, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		for (int j = 0; j < ar.size(); j++) {
			PdfObject obj = ar.getRaw(j);
			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;
				if (ref.getXRef() == this) {
					continue;
				}

				PdfReference newRef = copies.get(ref);
				if (newRef == null) {
					obj = ref.resolve();
					if (obj != null) {
						if (obj instanceof PdfContainer) {
							obj = ((PdfContainer) obj).resolve();
						}
						newRef = addObject(obj);
						copies.put(ref, newRef);
						ar.set(j, newRef);

						importReferencesOf(obj, copies);
					} else {
						ar.set(j, new PdfNull());
					}
				} else {
					ar.set(j, newRef);
				}
			} else if (obj instanceof PdfContainer) {
				if (obj instanceof PdfContainer) {
					obj = ((PdfContainer) obj).resolve();
					ar.set(j, obj);
				}
				importReferencesOf(obj, copies);
			}
		}
	}

	private long findStartXrefOffset() throws IOException, PDFException {
		long offs = -1;

		// Search for "startxref" backwards within the last 2048 bytes of the document.

		// Begin 1 short of the startxref keyword since we haven't loaded the last character yet.
		int pos = startxrefKeyword.length - 1;
		int bufferSize = 2048;

		// Begin searching from the end of the document
		long streamPos = reader.length() - bufferSize;
		if (streamPos < 0) {
			streamPos = 0;
			bufferSize = (int) reader.length();
		}

		byte[] buf = new byte[bufferSize];
		reader.read(streamPos, buf, 0, buf.length);

		// Begin at the last character in the buffer
		int bufferPos = buf.length - 1;
		byte b = buf[bufferPos];
		while (true) {
			if (b == startxrefKeyword[pos]) {
				pos--;

				// See if we've completed searching for the keyword we're looking for at this point.
				if (pos < 0) {
					offs = streamPos + bufferPos;
					break;
				}

			} else {
				// Might be a partial match (i.e. start match during previous character). If the character
				// matches the last character in the keyword - then go ahead and restart the matching from that
				// point.
				if (b == startxrefKeyword[startxrefKeyword.length - 1]) {
					pos = startxrefKeyword.length - 2;
				} else {
					// Not even a partial match, so begin scanning again
					pos = startxrefKeyword.length - 1;
				}
			}

			// Move back one position - stop when we've passed the start of the buffer
			bufferPos--;
			if (bufferPos < 0) {
				break;
			}

			b = buf[bufferPos];
		}

		return offs;
	}

	private static final String trailerKeys[] = { "Prev", "Root", "Encrypt" };

	private void loadTrailerRefs() throws PDFException {
		if (trailer == null) {
			throw new PDFException("Missing PDF Trailer");
		}

		for (int j = 0; j < trailerKeys.length; j++) {
			PdfObject obj = trailer.getRaw(trailerKeys[j]);
			if (obj instanceof PdfReference) {
				ObjectResolver xe = objectTable.get(obj);
				if (xe != null) {
					xe.preload(this, (PdfReference) obj);
				} else {
					throw new PDFException("Missing object in trailer: " + trailerKeys[j] + " - " + obj);
				}
			}
		}

		trailer.remove("XRefStm");
	}

	public Set<Map.Entry<PdfReference, ObjectResolver>> getEntries() {
		return objectTable.entrySet();
	}

	public Hashtable<PdfReference, ObjectResolver> getObjectTable() {
		return objectTable;
	}

	private Vector<FlagListener> listeners;

	public void addListener(FlagListener listener) {
		if (listeners == null) {
			listeners = new Vector<FlagListener>();
		}
		listeners.add(listener);
	}

	public void removeListener(FlagListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public Hashtable<String, CacheEntry> getCache() {
		if (caches == null) {
			caches = new Hashtable<String, CacheEntry>();
		}

		return caches;
	}

	public boolean hasStreamCache() {
		return (objectStreams != null || lazy);
	}

	public void setLazy(boolean lazy) {
		this.lazy = lazy;
		if (!lazy) {
			objectStreams = null;
		}
	}

	public void removeObject(PdfReference ref) {
		objectTable.remove(ref);
	}

	public boolean isIndexedManually() {
		return manuallyIndexed;
	}
}
