package com.solvalio.pdf.xref;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.access.CachedValue;
import com.solvalio.pdf.access.Tokenizer;
import com.solvalio.pdf.encryption.Decryptor;
import com.solvalio.pdf.io.InputSource;
import com.solvalio.pdf.io.RandomAccessReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfContainer;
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

public class CrossReferenceReader implements ObjectTable {
	protected InputSource input;
	protected RandomAccessReader reader;
	protected Hashtable<PdfReference, XrefEntry> entries = new Hashtable<PdfReference, XrefEntry>();
	protected Hashtable<Integer, ObjectStream> objStreams;
	protected int objectCount = 0;
	protected boolean objStreamEnabled;
	protected PdfDictionary trailer;
	protected long xrefOffset;
	protected Vector<PdfReference> xrefPositions;
	protected Decryptor decryptor;

	// PDF Version
	private int majorVersion = 1;
	private int minorVersion = 7;

	// Linearized or not
	private boolean linearized = false;

	private String linearizedString = null;

	private boolean rebuilt;

	// offsets of the xref sections and streams already read
	private Set<Long> xrefSectionOffsets = new HashSet<Long>();

	protected CrossReferenceReader() {
	}

	public CrossReferenceReader(InputSource is, IPassword passwordCallback) throws PDFException, IOException {
		input = is;
		reader = is.getReader();
		if (reader.length() == 0) {
			throw new PDFException("Zero length document."); //$NON-NLS-1$
		}

		checkLinearized();

		loadXref();
		fixIdStrings();

		// The ID is read before the Decryptor is built because the first ID string feeds key
		// derivation. The Encrypt dictionary is flagged as not encrypted, since its own strings
		// are stored in the clear.
		PdfObject encrypt = trailer.get("Encrypt"); //$NON-NLS-1$
		if (encrypt != null && encrypt instanceof PdfDictionary) {

			byte[] fid = null;
			PdfString fidStrings = getFileId();
			if (fidStrings != null)
				fid = fidStrings.getBytes();

			PdfDictionary enc = (PdfDictionary) encrypt;
			enc.setEncrypted(false);
			decryptor = new Decryptor(enc, passwordCallback, fid);
		}
	}
	
	/**
	 * Scans the first 1024 bytes for "%PDF-" and returns its offset, or -1 if it is not there. The
	 * digits at +5 and +7 become the version, so "%PDF-1.4" gives major 1 and minor 4. The loop
	 * stops 7 bytes short of nread so that buf[ii + 7] stays inside the bytes read.
	 */
	private int findHeader() throws IOException {
		byte buf[] = new byte[1024];
		int nread = reader.read(0, buf, 0, buf.length);

		// look for the %PDF- header; if found, read the version from it, else keep the defaults
		for (int ii = 0; ii < nread - 7; ii++) {
			if (buf[ii] == PDF_HEADER[0] && buf[ii + 1] == PDF_HEADER[1] && buf[ii + 2] == PDF_HEADER[2] && buf[ii + 3] == PDF_HEADER[3] && buf[ii + 4] == PDF_HEADER[4]) {
				majorVersion = (buf[ii + 5] & 0xFF) - '0';
				minorVersion = (buf[ii + 7] & 0xFF) - '0';
				return ii;
			}
		}
		
		return -1;
	}

	protected void checkLinearized() throws IOException, PDFException {
		linearized = false;

		// read the format prologue to see whether is a linearized file.
		OffsetReader dv = new OffsetReader(reader, 0);
		PdfObject p = null;

		try {
			PdfObject onull;
			if (ObjectParser.readToken(dv) instanceof PdfNumber && ObjectParser.readToken(dv) instanceof PdfNumber && ObjectParser.readToken(dv).isKeyword("obj")) { //$NON-NLS-1$
				onull = ObjectParser.readObject(dv, this);

				if (onull instanceof PdfDictionary) {
					PdfDictionary dt = (PdfDictionary) onull;
					PdfObject so = dt.get("L"); //$NON-NLS-1$
					if (so instanceof PdfNumber == false) {
						return;
					} else {
						if (((PdfNumber) so).longValue() != reader.length()) {
							return;
						}
					}
					p = dt.get("Linearized"); //$NON-NLS-1$
					if (p == null) {
						return;
					} else {
						linearizedString = p.asString();
						linearized = true;
					}
				}
			}
		} catch (PDFException pdfe) {
			Logger.error(pdfe);
		}

	}

	/**
	 * xrefps is the position just after the "startxref" keyword. The number found there is the
	 * xref offset. A valid target starts with either the "xref" keyword of a table or the object
	 * number of an "n g obj" xref stream.
	 */
	private long locateXref(long xrefps, int header) throws PDFException {
		long xrefOffset = -1;

		// First check at location after reading 'startxref' keyword
		PdfObject pstart = ObjectParser.readToken(new OffsetReader(reader, xrefps));
		if (pstart instanceof PdfNumber) {
			xrefOffset = pstart.intValue();

			// Look for xref or xref stream object at offset + header
			if (header > 0) {
				OffsetSource os = new OffsetSource(reader, header);
				PdfObject um = ObjectParser.readToken(new OffsetReader(os, xrefOffset));
				if (um.isKeyword("xref") || um instanceof PdfNumber) { //$NON-NLS-1$
					Logger.info( "Found xref at offset position: " + header);//$NON-NLS-1$
					reader = os;
					return xrefOffset;
				}
			}

			// Look for xref or xref stream object at offset
			PdfObject um = ObjectParser.readToken(new OffsetReader(reader, xrefOffset));
			if (um.isKeyword("xref") || um instanceof PdfNumber) { //$NON-NLS-1$
				return xrefOffset;
			} else {
				if (header == 0) {
					throw new PDFException("xref not found at position " + xrefOffset);
				}
				throw new PDFException("xref not found at position " + xrefOffset);
			}
		} else {
			throw new PDFException("Invalid startxref value");//$NON-NLS-1$
		}
	}

	/**
	 * Reads the newest xref section first and follows Prev links from there. Any failure except
	 * VirtualMachineError clears the trailer, which makes the file get indexed manually.
	 * VirtualMachineError is rethrown wrapped instead.
	 */
	protected void loadXref() throws IOException, PDFException {
		int headerIndex = findHeader();

		try {
			long xrefps = findStartXref();
			if (xrefps == -1) {
				rebuildIndex();
				return;
			}
			xrefOffset = locateXref(xrefps + STARTXREF.length, headerIndex);
			xrefSectionOffsets.clear();
			// Every section offset read is kept in this set, so a Prev or XRefStm chain that
			// points back to a seen offset stops instead of looping.
			xrefSectionOffsets.add(xrefOffset);

			OffsetReader bi = new OffsetReader(reader, xrefOffset);
			PdfObject p = ObjectParser.readToken(bi);

			if (p.isKeyword("xref")) { //$NON-NLS-1$
				// A single loaded set is shared across the whole chain. Each object number is
				// taken from the first, newest section that lists it, and older sections cannot
				// replace it.
				readXrefSection(bi, new HashSet());
				readTrailerEntries();
			} else if (p instanceof PdfNumber) {
				int num = p.intValue();
				p = ObjectParser.readToken(bi);
				if (p instanceof PdfNumber) {
					int gen = p.intValue();
					p = ObjectParser.readToken(bi);
					if (p.isKeyword("obj")) { //$NON-NLS-1$
						p = ObjectParser.readObject(bi, this);
						if (p != null && p instanceof PdfStream) {
							PdfObject type = ((PdfDictionary) p).get("Type"); //$NON-NLS-1$
							if (type != null && type.nameEquals("xref")) { //$NON-NLS-1$
								// Starts the count at the xref stream's own object number.
								// readXrefStream then raises it from Index or Size.
								objectCount = num;
								trailer = (PdfStream) p;
								xrefPositions = new Vector<PdfReference>();
								xrefPositions.add(new PdfReference(this, num, gen));
								readXrefStream((PdfStream) p, new HashSet());
								xrefType = XREF_STREAM;
								return;
							}
						}
					}
				}
			}
		} catch (PDFException  pdfe) {
			Logger.error(pdfe);
			trailer = null;// set trailer to null so the index gets rebuilt
		} catch (VirtualMachineError  vme) {
			throw new PDFException(vme.getMessage(), vme);
		} catch (Throwable  e) {
			Logger.error(e);
			trailer = null;// set trailer to null so the index gets rebuilt
		}
		if (trailer == null) {
			rebuildIndex();
		}
		if (trailer == null) {
			throw new PDFException("Unable to find PDF trailer.");
		}

	}

	private void rebuildIndex() throws PDFException {
		// we have a broken PDF. attempt to rebuild the index.
		try {
			// The rebuilt flag is left unset when this reader is a RecoveringReader.
			if (!(this instanceof RecoveringReader)) {
				rebuilt = true;
				Logger.info("Unable to read PDF index, attempting to index manually.");//$NON-NLS-1$
			}

			ManualIndexer mindex = new ManualIndexer();
			IndexResult index = mindex.index(this, new OffsetReader(reader));

			// The manual index replaces the entries map as a whole. Nothing parsed earlier
			// survives.
			entries = index.entries;
			objectCount = index.objectCount;
			xrefOffset = index.xrefOffset;

			xrefSectionOffsets.clear();
			applyIndex(index);
		} catch (IOException e) {
			throw new PDFException("Error indexing document: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Applies a manual index. Without a trailer dictionary, the xref stream the indexer found acts
	 * as the trailer. If there is none, the document is rejected.
	 */
	private void applyIndex(IndexResult index) throws PDFException {
		if (index.trailer == null) {
			if (index.xrefStreamOffset != -1) {
				PdfObject o = ObjectParser.readIndirectObject(new OffsetReader(reader, index.xrefStreamOffset), this);
				if (o != null && o instanceof PdfStream) {
					PdfObject type = ((PdfDictionary) o).get("Type"); //$NON-NLS-1$
					if (type != null && type.nameEquals("xref")) { //$NON-NLS-1$
						trailer = (PdfStream) o;
						readCompressedEntries((PdfStream) o);
						xrefType = XREF_STREAM;
						xrefOffset = index.xrefStreamOffset;
						return;
					}
				}
			}

			throw new PDFException("Invalid PDF document"); //$NON-NLS-1$
		}

		trailer = index.trailer;
		// check if it is an xref stream
		PdfObject type = trailer.get("Type"); //$NON-NLS-1$
		if (type != null && type.nameEquals("xref") && trailer instanceof PdfStream) { //$NON-NLS-1$
			xrefType = XREF_HYBRID;
			readCompressedEntries((PdfStream) trailer);
			return;
		}

		// check if it is a hybrid reference file
		PdfObject xrefStm = trailer.get("XRefStm"); //$NON-NLS-1$
		if (xrefStm != null && xrefStm instanceof PdfNumber) {
			try {
				PdfObject o = ObjectParser.readIndirectObject(new OffsetReader(reader, xrefStm.intValue()), this);
				if (o != null && o instanceof PdfStream) {
					PdfObject objType = ((PdfDictionary) o).get("Type"); //$NON-NLS-1$
					if (objType != null && objType.nameEquals("xref")) { //$NON-NLS-1$
						xrefType = XREF_HYBRID;
						readCompressedEntries((PdfStream) o);
						return;
					}
				}
				trailer.remove("XRefStm"); //$NON-NLS-1$
			} catch ( PDFException pdfe ) {
				Logger.error(pdfe);
			}
		}
	}

	/**
	 * Parse the xref sections loading the xref entries.
	 * 
	 * @param reader
	 * @throws PDFException
	 */
	protected void readXrefSection(Tokenizer reader, Set<Integer> loaded) throws PDFException {
		// A section is a series of "start count" subsections, each followed by count triples of
		// "offset generation n|f". The first token that is not a number ends the section and must
		// be "trailer".
		PdfObject p;
		while (true) {
			p = ObjectParser.readToken(reader);
			if (p instanceof PdfNumber) {
				int start = p.intValue();
				p = ObjectParser.readToken(reader);
				if (p instanceof PdfNumber) {
					int count = p.intValue();

					int index = start;
					for (int i = 0; i < count; i++, index++) {
						PdfObject foff = ObjectParser.readToken(reader);
						PdfObject fgen = ObjectParser.readToken(reader);
						PdfObject dummy = ObjectParser.readToken(reader);

						if (foff instanceof PdfNumber == false || fgen instanceof PdfNumber == false) {
							throw new PDFException("Invalid token at cross-reference table: " + foff + " and " + fgen);//$NON-NLS-1$ //$NON-NLS-2$
						}
						// Object 0 and in-use entries with offset 0 are never stored.
						if (dummy.isKeyword("n") && index != 0 && foff.intValue() > 0) {//$NON-NLS-1$
							PdfReference ref = new PdfReference(this, index, fgen.intValue());
							if (!loaded.contains(index)) {
								entries.put(ref, new UncompressedEntry(foff.intValue()));
								loaded.add(index);
							}
						} else if (dummy.isKeyword("f") && start == 1 && index == 1 && fgen.intValue() == 65535) { //$NON-NLS-1$ 
							index = 0;
						} else if (index != 0 && dummy.isKeyword("f")) { //$NON-NLS-1$
							PdfReference ref = new PdfReference(this, index, fgen.intValue());
							if (!loaded.contains(index)) {
								entries.put(ref, new FreeEntry());
								loaded.add(index);
							}
						}
					}
					// index is one past the last number in the subsection, so index - 1 is the
					// highest object number seen.
					objectCount = Math.max(objectCount, index - 1);
				}
			} else {
				break;
			}
		}

		if (p.isKeyword("trailer")) { //$NON-NLS-1$
			readTrailer(reader, loaded);
		} else {
			throw new PDFException("Invalid token at cross-reference table: " + p);//$NON-NLS-1$
		}
	}

	/**
	 * Parse the trailer dictionary following the 'trailer' keyword in an xref
	 * table.
	 * 
	 * @param reader
	 * @throws PDFException
	 */
	protected void readTrailer(Tokenizer reader, Set<Integer> loaded) throws PDFException {
		// Newer trailer keys win over older ones. The hybrid XRefStm stream is read before Prev,
		// so its entries take precedence over older table sections. An XRefStm failure is only
		// logged.
		PdfObject p;
		p = ObjectParser.readObject(reader, this);
		if (p instanceof PdfDictionary) {
			PdfDictionary dic = (PdfDictionary) p;

			trailer = mergeTrailer(trailer, dic);

			PdfObject xrefStmObj = dic.get("XRefStm"); //$NON-NLS-1$
			if (xrefStmObj != null && xrefStmObj instanceof PdfNumber && xrefSectionOffsets.add((long) xrefStmObj.intValue())) {
				try {
					p = ObjectParser.readIndirectObject(new OffsetReader(this.reader, xrefStmObj.intValue()), this);
					if (p != null && p instanceof PdfStream) {
						PdfObject type = ((PdfDictionary) p).get("Type"); //$NON-NLS-1$
						if (type != null && type.nameEquals("xref")) { //$NON-NLS-1$
							xrefType = XREF_HYBRID;
							readXrefStream((PdfStream) p, loaded);
						}
					}
				} catch (PDFException  pdfe) {
					Logger.error(pdfe);
				}
			}

			PdfObject prev = dic.get("Prev"); //$NON-NLS-1$
			if (prev != null && prev instanceof PdfNumber && xrefSectionOffsets.add((long) prev.intValue())) {
				OffsetReader bi = new OffsetReader(this.reader, prev.intValue());
				p = ObjectParser.readToken(bi);
				// Prev must land on an "xref" keyword. Anything else throws, which sends loadXref
				// into a manual rebuild.
				if (p.isKeyword("xref")) { //$NON-NLS-1$
					readXrefSection(bi, loaded);
				} else {
					throw new PDFException("Invalid prev location"); //$NON-NLS-1$
				}
			}
		} else {
			throw new PDFException("Invalid token at cross-reference table: " + p); //$NON-NLS-1$
		}
	}

	/**
	 * Adds only the keys missing from the accumulated trailer and reparents the values they bring.
	 * With no accumulated trailer yet, merge itself is returned.
	 */
	private PdfDictionary mergeTrailer(PdfDictionary trailer, PdfDictionary merge) {
		if (trailer == null) {
			return merge;
		}

		// merge entries from this dictionary that are not in the current
		// trailer.
		Enumeration en = merge.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if (trailer.get(key) == null) {
				PdfObject value = merge.get(key);
				if (value instanceof PdfContainer) {
					((PdfContainer) value).linkTo(trailer);
				}
				trailer.put(key, value);
			}
		}

		return trailer;
	}

	public static final int XREF_TABLE = 0;
	public static final int XREF_STREAM = 1;
	public static final int XREF_HYBRID = 2;
	protected int xrefType = XREF_TABLE;

	/**
	 * Parse an xref stream and add its entries to this reader's xref table.
	 * 
	 * @param p
	 * @throws PDFException
	 */
	protected void readXrefStream(PdfStream p, Set<Integer> loaded) throws PDFException {
		// W is the entry width and is a required value. It is a list of 3
		// integers, that defines the fields width
		PdfArray wa = (PdfArray) p.get("W"); //$NON-NLS-1$
		// widths of the fields of each entry
		int[] wi = new int[wa.size()];
		// bpe is the size of one entry in bytes. W [1 2 1] gives 4.
		int bpe = 0;
		for (int i = 0; i < wi.length; i++) {
			wi[i] = wa.get(i).intValue();
			bpe += wi[i];
		}
		// The widths are checked before any data is read.
		checkFieldWidths(wi);
		// Index is an optional array of 2xN items, (first object number, count)
		PdfArray ia = (PdfArray) p.get("Index"); //$NON-NLS-1$
		// default [0 Size]
		if (ia == null) {
			PdfObject size = p.get("Size"); //$NON-NLS-1$
			if (size != null && size instanceof PdfNumber) {
				ia = new PdfArray();
				ia.add(new PdfNumber(0));
				ia.add(size);
			} else {
				return;
			}
		}

		byte[] data = p.getDecodedBytes();
		int i = 0;
		int dp = 0;
		while (i + 1 < ia.size()) {
			int id = ia.get(i).intValue();
			int count = ia.get(i + 1).intValue();
			// Computed before object 0 is skipped, so Index [0 10] gives 9.
			objectCount = Math.max(objectCount, id + count - 1);
			// skip the entry of object 0
			if (id == 0) {
				id += 1;
				dp += bpe;
				count -= 1;
			}
			for (int j = 0; j < count; j++, id++, dp += bpe) {
				// The check is done in long to avoid int overflow. Entries cut short by truncated
				// data end the subsection instead of reading past the array.
				if (dp < 0 || (long) dp + bpe > data.length) {
					break;
				}
				int t = 1;// type default value = 1
				// A zero width for the type field means every entry is type 1.
				if (wi[0] != 0) {
					t = readField(data, dp, wi[0]);
				}
				int fp = dp + wi[0];

				if (t == 1) {
					// type 1 entries define a normal entry
					long offset = readField(data, fp, wi[1]);
					int rev = readField(data, fp + wi[1], wi[2]);

					PdfReference ref = new PdfReference(this, id, rev);

					// Do not replace existing entries
					if (!loaded.contains(id)) {
						entries.put(ref, new UncompressedEntry(offset));
						loaded.add(id);
					}
				} else if (t == 2) {
					// type 2 entries define a compressed entry
					PdfReference ref = new PdfReference(this, id, 0);

					// Do not replace existing entries
					if (!loaded.contains(id)) {
						Integer stv = readField(data, fp, wi[1]);
						if (objStreams == null) {
							objStreams = new Hashtable<Integer, ObjectStream>();
						}
						ObjectStream ostm = objStreams.get(stv);
						if (ostm == null) {
							ostm = new ObjectStream(stv, this);
							objStreams.put(stv, ostm);
						}
						entries.put(ref, new CompressedEntry(ostm, ref));
						loaded.add(id);
					}
				} else if (t == 0) {
					// type 0 entries define a free entry, older sections cannot replace it
					loaded.add(id);
				}
			}
			i += 2;
		}

		// If the xref stream contains a pointer to another xref stream, recall
		// this method with the previous xref stream.
		PdfObject prevObj = p.get("Prev"); //$NON-NLS-1$
		if (prevObj != null && prevObj instanceof PdfNumber && xrefSectionOffsets.add((long) ((PdfNumber) prevObj).intValue())) {
			int prev = ((PdfNumber) prevObj).intValue();
			OffsetReader bi = new OffsetReader(reader, prev);
			PdfObject np = ObjectParser.readToken(bi);
			// Prev may point either to another "n g obj" xref stream or to an "xref" table of a
			// hybrid file. A failing table falls back to a manual rebuild.
			if (np instanceof PdfNumber) {
				int num = np.intValue();
				np = ObjectParser.readToken(bi);
				if (np instanceof PdfNumber) {
					int gen = np.intValue();
					np = ObjectParser.readToken(bi);
					if (np.isKeyword("obj")) { //$NON-NLS-1$
						np = ObjectParser.readObject(bi, this);
						if (np != null && np instanceof PdfStream) {
							PdfObject type = ((PdfDictionary) np).get("Type"); //$NON-NLS-1$
							if (type != null && type.nameEquals("xref")) { //$NON-NLS-1$
								xrefPositions.add(new PdfReference(this, num, gen));
								readXrefStream((PdfStream) np, loaded);
							}
						}
					}
				}
			} else if (np.isKeyword("xref")) { //$NON-NLS-1$
				try {
					// part of a hybrid PDF
					readXrefSection(bi, loaded);
				} catch (Throwable  e) {
					Logger.error(e);
					rebuildIndex();
				}
			}
		}
	}

	/**
	 * Parse an xref stream and add its compressed entries to this reader's
	 * xref table.
	 * 
	 * @param p
	 */
	private void readCompressedEntries(PdfStream p) {
		// Used after manual indexing. Only type 2 entries are taken, and only if the containing
		// stream is already indexed as (stream number, 0). Such entries replace what the indexer
		// stored. Errors are logged, not thrown.
		try {
			// W is the entry width and is a required value. It is a list of 3
			// integers, that defines the fields width
			PdfArray wa = (PdfArray) p.get("W"); //$NON-NLS-1$
			// widths of the fields of each entry
			int[] wi = new int[wa.size()];
			int bpe = 0;
			for (int i = 0; i < wi.length; i++) {
				wi[i] = wa.get(i).intValue();
				bpe += wi[i];
			}
			checkFieldWidths(wi);
			// Index is an optional array of 2xN items, (first object number, count)
			PdfArray ia = (PdfArray) p.get("Index"); //$NON-NLS-1$
			// default [0 Size]
			if (ia == null) {
				PdfObject size = p.get("Size"); //$NON-NLS-1$
				if (size != null && size instanceof PdfNumber) {
					ia = new PdfArray();
					ia.add(new PdfNumber(0));
					ia.add(size);
				} else {
					return;
				}
			}

			byte[] data = p.getDecodedBytes();
			int i = 0;
			int dp = 0;
			while (i + 1 < ia.size()) {
				int id = ia.get(i).intValue();
				for (int j = 0, count = ia.get(i + 1).intValue(); j < count; j++, id++, dp += bpe) {
					if (dp < 0 || (long) dp + bpe > data.length) {
						break;
					}

					int t = readField(data, dp, wi[0]);
					int fp = dp + wi[0];

					if (t == 2) {
						// type 2 entries define a compressed entry
						Integer stv = readField(data, fp, wi[1]);
						if (objStreams == null) {
							objStreams = new Hashtable<Integer, ObjectStream>();
						}
						ObjectStream ostm = objStreams.get(stv);
						if (ostm == null) {
							ostm = new ObjectStream(stv, this);
							objStreams.put(stv, ostm);
						}

						PdfReference streamRef = new PdfReference(this, stv, 0);
						// include only if stream is included in the current
						// xref table
						if (entries.containsKey(streamRef)) {
							PdfReference ref = new PdfReference(this, id, 0);
							entries.put(ref, new CompressedEntry(ostm, ref));
						}

						// Raised for every type 2 entry, even when it is not stored.
						objectCount = id > objectCount ? id : objectCount;
					}
				}
				i += 2;
			}

			// If the xref stream contains a pointer to another xref stream,
			// recall this method with the previous xref stream.
			PdfObject prevObj = p.get("Prev"); //$NON-NLS-1$
			if (prevObj != null && prevObj instanceof PdfNumber && xrefSectionOffsets.add((long) ((PdfNumber) prevObj).intValue())) {
				int prev = ((PdfNumber) prevObj).intValue();
				PdfObject np = ObjectParser.readIndirectObject(new OffsetReader(reader, prev), this);
				if (np != null && np instanceof PdfStream) {
					PdfObject type = ((PdfDictionary) np).get("Type"); //$NON-NLS-1$
					if (type != null && type.nameEquals("xref")) { //$NON-NLS-1$
						readCompressedEntries((PdfStream) np);
					}
				}
			}
		} catch ( PDFException pdfe ) {
			Logger.error(pdfe);
		}
	}

	/**
	 * Rejects negative widths, fewer than three fields, and an all-zero or oversized total. The
	 * total is summed in long so that a sum past Integer.MAX_VALUE is caught rather than wrapping.
	 */
	private static void checkFieldWidths(int[] wi) throws PDFException {
		long total = 0;
		for (int i = 0; i < wi.length; i++) {
			if (wi[i] < 0) {
				throw new PDFException("Invalid W entry in cross-reference stream"); //$NON-NLS-1$
			}
			total += wi[i];
		}
		if (wi.length < 3 || total == 0 || total > Integer.MAX_VALUE) {
			throw new PDFException("Invalid W entry in cross-reference stream"); //$NON-NLS-1$
		}
	}

	/**
	 * Read a big-endian integer value of len bytes from data at position pos.
	 * 
	 * @param data
	 * @param pos
	 * @param len
	 */
	protected int readField(byte[] data, int pos, int len) {
		// Bytes 0x01 0x02 give 258. A zero length gives 0.
		int v = 0;
		for (int i = 0; i < len; i++) {
			v = (v << 8) + (data[i + pos] & 0xff);
		}
		return v;
	}

	/**
	 * Check if the indicated object reference exists in the xref table.
	 * 
	 * @param r
	 */
	public boolean hasEntry(PdfReference r) {
		return entries.containsKey(r);
	}

	/**
	 * Find and return the object identified by the indicated object reference.
	 * 
	 * @param r
	 * @throws PDFException
	 */
	public PdfObject getObject(PdfReference r) throws PDFException {
		XrefEntry e = entries.get(r);

		if (e != null) {
			return e.getObject(this, decryptor, r);
		}

		return null;
	}

	/**
	 * Find and return the object identified by the indicated object reference.
	 * 
	 * @param r
	 * @throws PDFException
	 */
	public PdfObject getObjectDecoded(PdfReference r) throws PDFException {
		XrefEntry e = entries.get(r);

		if (e != null) {
			return e.getObjectDecoded(this, decryptor, r);
		}

		return null;
	}

	/**
	 * Find and return the object identified by the indicated object reference.
	 * 
	 * @param r
	 * @throws PDFException
	 */
	public PdfObject getEntryObject(PdfReference r) throws PDFException {
		XrefEntry e = entries.get(r);

		if (e != null) {
			return e.getEntryObject(this, decryptor, r);
		}

		return null;
	}

	/**
	 * Get the trailer dictionary for this cross reference table.
	 */
	public PdfDictionary getTrailer() {
		return trailer;
	}

	/**
	 * Add an object to this document under a new object number.
	 * 
	 * @param p
	 */
	public PdfReference addObject(PdfObject p) {
		// New objects get the next number above the highest known one and generation 0. With
		// objectCount 41 the new reference is 42 0 R.
		objectCount++;
		PdfReference r = new PdfReference(this, objectCount, 0);
		entries.put(r, new DirectEntry(p));
		if (p instanceof PdfContainer) {
			((PdfContainer) p).linkTo(r);
		}
		return r;
	}

	/**
	 * Add an object and set references to this object. Objects referenced from
	 * other documents are added to this document.
	 * 
	 * @param p
	 * @throws PDFException
	 */
	public PdfReference addObjectWithRefs(PdfObject p) throws PDFException {
		// The object's own mapping is registered before relinking, so a reference back to it from
		// inside reuses the new reference.
		PdfReference r = addObject(p);
		if (p instanceof PdfContainer) {
			Hashtable<PdfObject, PdfReference> mapping = new Hashtable<PdfObject, PdfReference>();
			mapping.put(p, r);
			relinkObject(p, mapping);
		}
		return r;
	}

	/**
	 * Relink objects, add them to the document, and set the PdfRef's
	 * 
	 * @param p
	 * @param mapping
	 * @throws PDFException
	 */
	public void relinkObject(PdfObject p, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		// Copies objects reachable through references owned by another reader into this document.
		// The mapping is keyed by the resolved object, so an object met twice is added once and
		// cycles end. References owned by this reader are left as they are.
		if (p instanceof PdfDictionary) {
			relinkDictionary((PdfDictionary) p, mapping);
		} else if (p instanceof PdfArray) {
			relinkArray((PdfArray) p, mapping);
		}
	}

	private void relinkArray(PdfArray arr, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		for (int i = 0; i < arr.size(); i++) {
			PdfObject p = arr.getRaw(i);
			if (p instanceof PdfReference) {
				PdfReference ref = (PdfReference) p;
				if (ref.getXRef() != this) {
					PdfObject obj = ref.resolve();
					if (obj != null) {
						PdfReference nref = mapping.get(obj);
						if (nref == null) {
							nref = addObject(obj);
							mapping.put(obj, nref);
							relinkObject(obj, mapping);
						}
						// A foreign reference that cannot be resolved becomes PdfNull in an array.
						arr.set(i, nref);
					} else {
						arr.set(i, new PdfNull());
					}
				}
			} else {
				if (p instanceof PdfContainer) {
					relinkObject(p, mapping);
				}
			}
		}
	}

	private void relinkDictionary(PdfDictionary p, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		Enumeration elementsEnum = p.keys();
		while (elementsEnum.hasMoreElements()) {
			String key = (String) elementsEnum.nextElement();
			PdfObject obj = p.getRaw(key);
			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;
				if (ref.getXRef() != this) {
					obj = ref.resolve();
					if (obj != null) {
						PdfReference mappingRef = mapping.get(obj);
						if (mappingRef == null) {
							mappingRef = addObject(obj);
							mapping.put(obj, mappingRef);
							relinkObject(obj, mapping);
						}
						p.put(key, mappingRef);
					} else {
						// In a dictionary, a foreign reference that cannot be resolved removes the
						// key.
						p.remove(key);
					}
				}
			} else {
				if (obj instanceof PdfContainer) {
					relinkObject(obj, mapping);
				}
			}
		}
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isLinearized() {
		return linearized;
	}

	public void setLinearized(boolean b) {
		linearized = b;
		linearizedString = "1";
	}

	public void setModified(boolean modified) {
		// Listeners are told only when the flag actually changes.
		if (modified == this.modified) {
			return;
		}

		this.modified = modified;
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).modifiedChanged(modified);
			}
		}
	}

	public void putObject(PdfReference r, PdfObject p) {
		// Replaces any entry already stored under r and marks the document modified.
		setModified(true);
		entries.put(r, new DirectEntry(p));
	}

	public void setEntryRefs(PdfReference r, PdfContainer p) throws PDFException {
		putObject(r, p);
		p.linkTo(r);
		Hashtable<PdfObject, PdfReference> mapping = new Hashtable<PdfObject, PdfReference>();
		mapping.put(p, r);
		relinkObject(p, mapping);
	}

	public Decryptor getDecryptor() {
		return decryptor;
	}

	public RandomAccessReader getReader() {
		return reader;
	}

	public int getMajorVersion() {
		return majorVersion;
	}
	
	public String getLinearizedString() {
		return linearizedString;
	}

	public void setMajorVersion(int majorVersion) {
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
	
	// Flags the two file ID strings found in the trailer.
	private void fixIdStrings() {
		// Sets origin 1 on both file ID strings. The ID array is optional, so read errors are
		// ignored.
		try {
			PdfObject ppID = trailer.get("ID");
			if (ppID != null && ppID instanceof PdfArray) {
				PdfArray pAid = ((PdfArray) ppID);
				if (pAid.size() >= 2) {
					PdfObject pFirstID = pAid.get(0);
					if (pFirstID != null && pFirstID instanceof PdfString) {
						((PdfString) pFirstID).setFormat(1);
					}
					PdfObject pSecondId = pAid.get(1);
					if (pSecondId != null && pSecondId instanceof PdfString) {
						((PdfString) pSecondId).setFormat(1);
					}
				}					
				if (pAid.size() > 0 && pAid.get(0) != null) {
					boolean idForID = pAid.get(0) instanceof PdfString;
				}
			}
		} catch ( PDFException pdfe ) {
			// ignored, the ID strings are optional
		}
	}

	public PdfString getFileId() {
		// Returns the first ID string, or null when the trailer has no usable ID.
		try {
			PdfObject ppID = trailer.get("ID");
			if (ppID != null && ppID instanceof PdfArray) {
				PdfArray pAid = ((PdfArray) ppID);
				if (pAid.size() > 0) {
					PdfObject pFirstID = pAid.get(0);
					if (pFirstID != null && pFirstID instanceof PdfString) {
						return (PdfString) pFirstID;
					}
				}
			}
		} catch (PDFException e) {

		}

		return null;
	}

	/**
	 * Unlike relinkObject, the mapping here is keyed by source reference. Referable objects are
	 * duplicated before being added, including nested direct dictionaries and arrays, so the
	 * source document's objects are not altered.
	 */
	public PdfReference resolveRef(PdfReference srcRef, PdfObject desPage, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		if (srcRef != null) {
			PdfReference mappingRef = mapping.get(srcRef);
			if (mappingRef != null) {
				return mappingRef;
			}
		}
		PdfObject np = null;
		if (desPage instanceof PdfContainer) {
			np = ((PdfContainer) desPage).deepCopy();
		} else {
			np = desPage;
		}
		PdfReference newRef = addObject(np);
		if (srcRef != null) {
			mapping.put(srcRef, newRef);
		}
		if (np instanceof PdfContainer) {
			resolveObject(np, mapping);
		}

		return newRef;
	}

	private void resolveObject(PdfObject p, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		if (p instanceof PdfDictionary) {
			resolveDictionary((PdfDictionary) p, mapping);
		} else if (p instanceof PdfArray) {
			resolveArray((PdfArray) p, mapping);
		}
	}

	private void resolveDictionary(PdfDictionary p, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		Enumeration elementsEnum = p.keys();
		while (elementsEnum.hasMoreElements()) {
			String key = (String) elementsEnum.nextElement();
			PdfObject obj = p.getRaw(key);
			if (obj instanceof PdfReference) {
				PdfReference ref = (PdfReference) obj;
				if (ref.getXRef() != this) {
					// A source reference already mapped is reused, so shared objects are copied
					// once and cycles end.
					PdfReference mappingRef = mapping.get(ref);
					if (mappingRef == null) {
						obj = ref.resolve();
						if (obj != null) {
							PdfObject np = null;
							if (obj instanceof PdfContainer) {
								np = ((PdfContainer) obj).deepCopy();
								obj = np;
							} else {
								np = obj;
							}
							PdfReference newRef = addObject(np);
							mapping.put(ref, newRef);
							p.put(key, newRef);
							resolveObject(obj, mapping);
						} else {
							p.remove(key);
						}
					} else {
						p.put(key, mappingRef);
					}
				}
			} else {
				if (obj instanceof PdfContainer) {
					if (obj instanceof PdfContainer) {
						obj = ((PdfContainer) obj).deepCopy();
						p.put(key, obj);
					}
					resolveObject(obj, mapping);
				}
			}
		}
	}

	private void resolveArray(PdfArray arr, Hashtable<PdfObject, PdfReference> mapping) throws PDFException {
		for (int i = 0; i < arr.size(); i++) {
			PdfObject p = arr.getRaw(i);
			if (p instanceof PdfReference) {
				PdfReference ref = (PdfReference) p;
				if (ref.getXRef() != this) {
					PdfReference mappingRef = mapping.get(ref);
					if (mappingRef == null) {
						PdfObject obj = ref.resolve();
						if (obj != null) {
							PdfObject np = null;
							if (obj instanceof PdfContainer) {
								np = ((PdfContainer) obj).deepCopy();
								obj = np;
							} else {
								np = obj;
							}
							PdfReference newRef = addObject(np);
							mapping.put(ref, newRef);
							arr.set(i, newRef);
							resolveObject(obj, mapping);
						} else {
							arr.set(i, new PdfNull());
						}
					} else {
						arr.set(i, mappingRef);
					}
				}
			} else {
				if (p instanceof PdfContainer) {
					PdfObject obj = p;
					if (obj instanceof PdfContainer) {
						p = ((PdfContainer) obj).deepCopy();
						arr.set(i, p);
					}
					resolveObject(p, mapping);
				}
			}
		}
	}

	/**
	 * Search backwards from the end of the document for the startxref keyword.
	 * Returns the position of the last startxref keyword in the document, or
	 * -1 if none is found in the searched block.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	private long findStartXref() throws IOException, PDFException {
		// Searches the last 2048 bytes, or the whole file when it is shorter, backwards for
		// "startxref". Matching runs from the keyword's last byte toward its first. The returned
		// position is that of the leading 's', so callers add STARTXREF.length.
		int spos = STARTXREF.length - 1, bsize = 2048;
		long bpos = reader.length() - bsize;
		if (bpos < 0) {
			bpos = 0;
			bsize = (int) reader.length();
		}
		byte[] buffer = new byte[bsize];

		reader.read(bpos, buffer, 0, buffer.length);
		int bp = buffer.length - 1;
		byte b = buffer[bp];
		while (true) {
			if (b == STARTXREF[spos]) {
				spos -= 1;
				if (spos < 0) // match found, return position
				{
					return bpos + bp;
				}
			} else if (b == STARTXREF[STARTXREF.length - 1]) {// current byte starts a new match
				spos = STARTXREF.length - 2;
			} else {// reset
				spos = STARTXREF.length - 1;
			}
			bp -= 1;
			if (bp < 0) {
				return -1;
			}
			b = buffer[bp];
		}
	}

	/**
	 * All the references in the Prev, Root and Encrypt entries of the trailer
	 * must point to an XrefEntry, otherwise an exception is thrown. An
	 * exception is also thrown if there is no trailer.
	 * 
	 * @throws PDFException
	 */
	private void readTrailerEntries() throws PDFException {
		// Each Prev, Root or Encrypt reference must have an entry and is loaded here. A missing
		// one throws, which makes loadXref rebuild the index.
		if (trailer == null) {
			throw new PDFException("Missing PDF Trailer");//$NON-NLS-1$
		}
		for (int i = 0; i < TRAILER_KEYS.length; i++) {
			PdfObject p = trailer.get(TRAILER_KEYS[i]);
			if (p instanceof PdfReference) {
				XrefEntry xe = entries.get(p);
				if (xe == null) {
					throw new PDFException("Missing object in trailer: " + TRAILER_KEYS[i] + " - " + p);//$NON-NLS-1$ //$NON-NLS-2$
				}
				xe.load(this, (PdfReference) p);
			}
		}
		// remove XRefStm
		trailer.remove("XRefStm");//$NON-NLS-1$
	}

	public static final byte[] PDF_HEADER = { '%', 'P', 'D', 'F', '-' };
	public static final byte[] STARTXREF = { 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f' };
	private boolean modified = false;
	private Vector<ModifiedListener> listeners;
	private static final String[] TRAILER_KEYS = { "Prev", "Root", "Encrypt" };
	private Hashtable<String, CachedValue> namedCache;

	public Set<Map.Entry<PdfReference, XrefEntry>> getEntrySet() {
		return entries.entrySet();
	}

	public Hashtable<PdfReference, XrefEntry> getEntries() {
		return entries;
	}

	public void addListener(ModifiedListener listener) {
		if (listeners == null) {
			listeners = new Vector<ModifiedListener>();
		}
		listeners.add(listener);
	}

	public void removeListener(ModifiedListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public Hashtable<String, CachedValue> getNamedCache() {
		if (namedCache == null) {
			namedCache = new Hashtable<String, CachedValue>();
		}
		return namedCache;
	}

	public boolean hasObjectStreams() {
		if (objStreams != null || objStreamEnabled) {
			return true;
		} else {
			return false;
		}
	}

	public void setObjStreamEnabled(boolean enabled) {
		objStreamEnabled = enabled;
		// Disabling drops the table of object streams, so hasObjectStreams returns false
		// afterwards.
		if (!enabled) {
			objStreams = null;
		}
	}

	public void removeEntry(PdfReference r) {
		entries.remove(r);
	}

	public boolean isRebuilt() {
		return rebuilt;
	}
}
