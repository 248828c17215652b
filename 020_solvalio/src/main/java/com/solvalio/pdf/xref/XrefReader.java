package com.solvalio.pdf.xref;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.io.FileSource;
import com.solvalio.pdf.io.RandomAccessStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.ObjectHolder;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.CachedResource;
import com.solvalio.pdf.util.ObjectInput;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import com.solvalio.pdf.objects.ObjectTable;

public class XrefReader implements ObjectTable {
	/**
	 * The source where objects are read from.
	 */
	protected FileSource source;
	
	/**
	 * Access the PDF stream directly
	 */
	protected RandomAccessStream stream;
	
	/**
	 * The hashtable with the objects entries.
	 */
	protected Hashtable<PdfReference, XrefEntry> entries = new Hashtable<PdfReference, XrefEntry>();
	
	/**
	 * Hashtable with the object array streams.
	 */
	protected Hashtable<Integer, ObjectStream> objectStreams;
	
	/**
	 * Largest object reference in this PDF.
	 */
	protected int maxObjectNumber = 0;
	
	/**
	 * Dictionary object with the PDF trailer.
	 */
	protected PdfDictionary trailer;
	
	/**
	 * The start XREF offset of the most recent section
	 */
	protected long startXrefOffset;
	
	/**
	 * Vector with the xref sections
	 */
	protected Vector<PdfReference> xrefSections;

	/**
	 * The security handler for reading encrypted documents.
	 */
	protected SecurityHandler securityHandler;
	
	/**
	 * Reference to the resource cache 
	 */
	private Hashtable<String, CachedResource> resourceCache;

	/**
	 * The PDF version in the header.
	 */
	private int majorVersion = 1;
	private int minorVersion = 5;
	
	private boolean linearized = false;
	
	/**
	 * The parameters text of the linearized dictionary
	 */
	private String linearizedText = null;

	public static final int XREF_KIND_NONE = 0;
	public static final int XREF_KIND_TABLE = 1;
	public static final int XREF_KIND_STREAM = 2;

	/**
	 * The kind of xref found in the PDF
	 */
	protected int xrefKind = XREF_KIND_NONE;

	/**
	 * Byte characters to find the PDF header
	 */
	public static final byte PDF_HEADER[] = {'%', 'P', 'D', 'F', '-' };
	
	/**
	 * Byte characters to find the startxref string.
	 */
	public static final byte STARTXREF[] = { 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f' };

	/**
	 * Flag that indicates if the PDF has objects that were modified.
	 */
	private boolean modified = false;
	
	/**
	 * Component listeners
	 */
	private Vector<XrefListener> listeners;
	
	private static final String TRAILER_KEYS[] = {"Prev", "Root", "Encrypt"};
	
	/**
	 * Offsets of the xref sections already read while following the chain
	 */
	private Set<Long> xrefOffsetsRead = new HashSet<Long>();
	
	/**
	 * Offsets of the xref streams already read after indexing the document
	 */
	private Set<Long> xrefStreamOffsetsScanned = new HashSet<Long>();
	
	/**
	 * Protected constructor for subclasses
	 */
	protected XrefReader () {
	}
	
	/**
	 * Constructor to start the XREF reading. This method reads the XREF from
	 * the document and creates a Trailer with its metadata.
	 * @param source
	 * @param password
	 * @throws PDFException
	 * @throws IOException 
	 */
	public XrefReader(FileSource source, IPassword password) throws PDFException, IOException {
		this.source = source;
		
		//Access the document stream
		stream = source.getStream();
		
		//Validate this document isn't empty
		if (stream.length() == 0)
			throw new PDFException("Zero length document.");
		
		//Find the linearized information
		scanLinearizedDict ();
		
		//Read the document cross references
		readXrefChain();
		
		//Attempt to normalize the ID string
		normalizeIdStrings ();
		
		//If encrypted, open the security handler
		PdfObject pdfObj = trailer.get("Encrypt");
		if (pdfObj != null && pdfObj instanceof PdfDictionary) {
			byte ID[] = null;
			PdfString idStr = getIdString ();
			if (idStr != null)
				ID = idStr.getBytes ();
			
			//Create a new security handler. Provide password and encrypt information
			PdfDictionary encrypt = (PdfDictionary) pdfObj;
			encrypt.setEditable(false);
			securityHandler = new SecurityHandler(encrypt, password, ID);
		}
	}
	
	private int findHeaderOffset () throws IOException {
		byte firstBytes[] = new byte[256];
		int length = stream.read(0, firstBytes, 0, firstBytes.length);

		for (int i = 0; i < (length - 7); i++) {
			if (firstBytes[i] == PDF_HEADER[0]
					&& firstBytes[i + 1] == PDF_HEADER[1]
					&& firstBytes[i + 2] == PDF_HEADER[2]
					&& firstBytes[i + 3] == PDF_HEADER[3]
					&& firstBytes[i + 4] == PDF_HEADER[4]) {
				majorVersion = (firstBytes[i + 5] & 0xff) - 48;
				minorVersion = (firstBytes[i + 7] & 0xff) - 48;
				return i;
			}
		}
		
		return -1;
	}
	
	private void scanLinearizedDict() throws IOException {
		//Scan the first 1024 bytes for the linearized dictionary
		byte firstBytes[] = new byte[1024];
		int length = stream.read(0, firstBytes, 0, firstBytes.length);
		
		for (int i = 0; i < length - "/Linearized".length() - 1; i++) {
			if (firstBytes[i] == '/'
					&& firstBytes[i + 1] == 'L'
					&& firstBytes[i + 2] == 'i'
					&& firstBytes[i + 3] == 'n'
					&& firstBytes[i + 4] == 'e'
					&& firstBytes[i + 5] == 'a'
					&& firstBytes[i + 6] == 'r'
					&& firstBytes[i + 7] == 'i'
					&& firstBytes[i + 8] == 'z'
					&& firstBytes[i + 9] == 'e'
					&& firstBytes[i + 10] == 'd'
					) {
				
				StringBuffer tempVal = new StringBuffer();
				
				//Read the linearized parameters
				int j = i + "/Linearized".length() + 1;
				while (j < length && firstBytes[j] != '/') {
					tempVal.append((char)firstBytes[j]);
						
					j++;
				}
				
				//Set the flag that this document is linearized
				linearizedText = tempVal.toString();
				linearized = true;
				break;
			}
		}
	}

	/**
	 * Reads the startxref value and returns the xref position. If the xref is not
	 * found there, the position is tried relative to the header offset.
	 * @param location 
	 * @param headerOffset 
	 * @return the xref position
	 * @throws PDFException
	 */
	private long resolveXrefOffset(long location, int headerOffset) throws PDFException {

		// Read the xref offset position
		PdfObject xrefOffset = ContentParser.readToken(new OffsetReader(stream, location));
		if (!(xrefOffset instanceof PdfNumber)) {
			throw new PDFException("Invalid startxref value");
		}

		// Read the correct offset position
		long result = xrefOffset.intValue();
		PdfObject nextToken = ContentParser.readToken(new OffsetReader(stream, result));
		if (nextToken.isKeyword("xref") || nextToken instanceof PdfNumber) {
			// Found xref here, just return it
			return result;
		}

		// Stream has an offset, let's use the proxy reader
		if (headerOffset == 0) {
			throw new PDFException("xref not found at position " + result);
		}

		OffsetStream proxyStream = new OffsetStream(stream, headerOffset);

		// Attempt xref at this location
		nextToken = ContentParser.readToken(new OffsetReader(proxyStream, result));
		if (nextToken.isKeyword("xref") || nextToken instanceof PdfNumber) {
			// Found the right xref, replace the current stream with proxy stream.
			Logger.logMessage("Found xref at offset position: " + headerOffset);
			stream = proxyStream;
			return result;
		}

		throw new PDFException("xref not found at position " + result);
	}

	
	/**
	 * Look for the xref references in the PDF. This method does the following:<br>
	 * <ul>
	 * <li>Look for the startxref at the PDF trailer
	 * <li>Read the XREF table or XREF stream at that position and the previous ones
	 * <li>Create the trailer dictionary.
	 * <li>Rebuild the index by scanning the document if this fails
	 * </ul>
	 * @throws PDFException 
	 * @throws IOException 
	 */
	protected void readXrefChain() throws IOException, PDFException {
		int headerOffset = findHeaderOffset();
		try {                                         
			long pos = findStartXrefPos();            
			if (pos == -1) {
				rebuildXrefIndex();
				return;
			}

			pos = resolveXrefOffset(pos + STARTXREF.length, headerOffset);
			xrefOffsetsRead.add(Long.valueOf(pos));

			// Create a reader
			OffsetReader offsetReader = new OffsetReader(stream, startXrefOffset = pos);
			PdfObject nextToken = ContentParser.readToken(offsetReader);
			
			if (nextToken.isKeyword("xref")) {
				//Read the xref section with the trailer
				readXrefTable(offsetReader);
				
				//Read the trailer
				checkTrailerRefs ();
				
			} else if (nextToken instanceof PdfNumber) {
				// This xref is encoded in a stream object.
				int objnum = nextToken.intValue();

				nextToken = ContentParser.readToken(offsetReader);
				if (nextToken instanceof PdfNumber) {
					int genernum = nextToken.intValue();
					nextToken = ContentParser.readToken(offsetReader);
					
					if (nextToken.isKeyword("obj")) {
						PdfObject dictTrailer = ContentParser.readObject(offsetReader, this);
						if (dictTrailer != null && dictTrailer instanceof PdfStream) {
							PdfObject obj = ((PdfDictionary) dictTrailer).get("Type");
							if (obj != null && obj.nameEquals("xref")) {
								maxObjectNumber = objnum;
								trailer = (PdfStream)dictTrailer;
								xrefSections = new Vector<PdfReference> ();
								xrefSections.add (new PdfReference (this, objnum, genernum));
								
								//Read the elements in this section
								readXrefStream ((PdfStream)dictTrailer);
								
								xrefKind = XREF_KIND_STREAM;
							}
						}
					}
				}
			}	
		} catch (PDFException ex) {
			Logger.logException (ex);
			trailer = null;
		} catch (Throwable ex) {
			Logger.logException (ex);
			trailer = null;
		}
		
		if (trailer == null)
			rebuildXrefIndex();
		
		if (trailer == null)
			throw new PDFException ("Unable to find PDF trailer.");
	}
	
	private void rebuildXrefIndex() throws PDFException {
		try {
			//Attempt to recover by scanning the document
			if (!(this instanceof LinearizedXrefReader))
			    Logger.logMessage("Unable to read PDF index, attempting to index manually.");

			IndexScanner scanner = new IndexScanner();
			IndexResult indexResult = scanner.scan(this, new OffsetReader(stream));
			entries = indexResult.entries;
			maxObjectNumber = indexResult.maxObjectNumber;
			startXrefOffset = indexResult.startXrefOffset;

			applyRebuiltIndex(indexResult);
		} catch (IOException ex) {
			throw new PDFException("Error indexing document: " + ex.getMessage());
	    }
	}

	/**
	 * Sets the trailer from the scanned index and reads the xref streams it refers to.
	 * @param indexResult the result of scanning the document
	 * @throws PDFException
	 */
	private void applyRebuiltIndex(IndexResult indexResult) throws PDFException {
		xrefStreamOffsetsScanned.clear();

		if (indexResult.trailer == null) {
			if (indexResult.xrefStreamOffset != -1) { 
				PdfObject dictTrailer = ContentParser.readIndirectObject(new OffsetReader(stream, indexResult.xrefStreamOffset), this);
				if (dictTrailer != null && dictTrailer instanceof PdfStream) {
					PdfObject obj = ((PdfDictionary) dictTrailer).get("Type");
					if (obj != null && obj.nameEquals("xref")) {
						trailer = (PdfStream)dictTrailer;
						readXrefStreamQuietly((PdfStream)dictTrailer);
						xrefKind = XREF_KIND_STREAM;
						startXrefOffset = indexResult.xrefStreamOffset;
						return;
					}
				}
			}
			
			throw new PDFException("Invalid PDF document");
		}

		trailer = indexResult.trailer;
		PdfObject xrefStreamObj = trailer.get("Type");
		if (xrefStreamObj != null && xrefStreamObj.nameEquals("xref") && trailer instanceof PdfStream) {
			// This is a stream trailer
			xrefKind = XREF_KIND_STREAM;
			readXrefStreamQuietly ((PdfStream) trailer);
		} else {
			// This trailer has a stream object referenced. Implicit stream reference.
			xrefStreamObj = trailer.get("XRefStm");
			if (xrefStreamObj != null && xrefStreamObj instanceof PdfNumber) {
				try {
					PdfObject dictTrailer = ContentParser.readIndirectObject(new OffsetReader(stream, xrefStreamObj.intValue()), this);
					if (dictTrailer != null && dictTrailer instanceof PdfStream) {
						PdfObject obj = ((PdfDictionary) dictTrailer).get("Type");
						if (obj != null && obj.nameEquals("xref")) {
							xrefKind = XREF_KIND_STREAM;
							readXrefStreamQuietly((PdfStream)dictTrailer);
							return;
						}
					}
					
					//This is not an xref stream, ignore the entry
					trailer.remove("XRefStm");
				} catch (PDFException ex) {
					//It's okay if we can't find this stream. Log it, but keep scanning
					Logger.logException (ex);
				}
			}
		}
	}
	
	/**
	 * Read the xref section with the cross reference table. This code assumes the
	 * 'xref' keyword was read already by the ContentParser class.
	 * @throws PDFException
	 */
	protected void readXrefTable (ObjectInput input) throws PDFException {
		PdfObject nextToken;
		while (true) {
			//Read the first object number
			nextToken = ContentParser.readToken(input);
			if (!(nextToken instanceof PdfNumber))
				break;
			int firstNum = nextToken.intValue();
			
			//Read the number of entries in this cross reference section
			PdfObject countToken = ContentParser.readToken(input);
			if (countToken instanceof PdfNumber) {
				int objNum = firstNum;
				
				//Read each xref entry
				for (int i = 0; i < countToken.intValue(); i++) {
					//Read the offset of this entry
					PdfObject tempOffset = ContentParser.readToken(input);
					
					//Read the generation of this entry
					PdfObject tempGen = ContentParser.readToken(input);
					
					//Read the type of this entry
					PdfObject tempType = ContentParser.readToken(input);
					
					if (!(tempOffset instanceof PdfNumber) || 
							!(tempGen instanceof PdfNumber)) {
						//Incorrect xref syntax
						throw new PDFException ("Invalid token at cross-reference table: " + 
								tempOffset + 
								" and " + 
								tempGen);
					}
					
					//If the entry is valid. Uncompressed
					if (tempType.isKeyword("n") && objNum != 0 && tempOffset.intValue () > 0) {
						//Create a reference for this offset
						PdfReference tempRef = new PdfReference (
								this,
								objNum, tempGen.intValue());
						
						//If this entry doesn't exists already
						if (!entries.containsKey (tempRef)) {
							//Create an uncompressed entry on this offset
							UncompressedEntry tempEntry = new UncompressedEntry (tempOffset.intValue());
							
							//Add this entry to the xref's table
							entries.put (tempRef, tempEntry);
						}
					} else if (tempType.isKeyword("f") && firstNum == 1 && 
							objNum == 1 && tempGen.intValue () == 65535) {
						//A section starting at 1 with the free list head is numbered from 0
						objNum = 0;
					}
					objNum++;
				}
				
				//Increment the max object number for objects in this table
				maxObjectNumber = Math.max (maxObjectNumber, objNum - 1);
			}
		}
			
		//The xref still have one more piece, the document trailer
		if (nextToken.isKeyword("trailer")) {
			//Read the trailer
			readTrailer (input);
		} else {
			throw new PDFException ("Invalid token at cross-reference table: " + nextToken);
		}
	}
	
	/**
	 * Read the PDF trailer. This section starts after the 'trailer' token and 
	 * the first dictionary after it. This method merges the read dictionary with
	 * the trailer dictionary, if any. Then, locates the location of the previous
	 * XRef table.
	 * @param input The input used to read the PDF.
	 * @throws PDFException
	 */
	protected void readTrailer (ObjectInput input) throws PDFException {
		// Read the document trailer
		PdfObject tempTrailer = ContentParser.readObject(input, this);
		if (tempTrailer instanceof PdfDictionary) {
			//Join the trailer dictionaries, keeping the values already read
			PdfDictionary trailerX = (PdfDictionary) tempTrailer;
			trailer = mergeTrailers(trailer, trailerX);
			
			//Validate if this table as a linked x-ref stream
			PdfObject tempOffset = trailerX.get("XRefStm");
			if (tempOffset != null && tempOffset instanceof PdfNumber) {
				try {
					PdfObject dictTrailer = ContentParser.readIndirectObject(new OffsetReader(stream, tempOffset.intValue()), this);
					if (dictTrailer != null && dictTrailer instanceof PdfStream) {
						PdfObject obj = ((PdfDictionary) dictTrailer).get("Type");
						if (obj != null && obj.nameEquals("xref")) {
							xrefKind = XREF_KIND_STREAM;
							readXrefStream((PdfStream)dictTrailer);
						}
					}
				} catch (PDFException ex) {
					//It's okay if we can't find this stream. Log it, but keep scanning.
					Logger.logException (ex);
				}
			}
			
			//Read the previous cross-reference table
			PdfObject start = trailerX.getRaw("Prev");
			if (start != null && start instanceof PdfNumber && xrefOffsetsRead.add(Long.valueOf(start.intValue()))) {
				//Seek the declared position
				OffsetReader offsetReader = new OffsetReader(stream, start.intValue());
				PdfObject nextToken = ContentParser.readToken(offsetReader);

				//Verify the token found
				if (nextToken.isKeyword("xref")) {
					//Read the xref section with the trailer
					readXrefTable(offsetReader);
				} else {
					throw new PDFException ("Invalid prev location");	
				}
			}
		} else {
			//Invalid xref format
			throw new PDFException ("Invalid token at cross-reference table: " + tempTrailer);
		}
	}
	
	/**
	 * Merge the specified trailers. If an element exists in both trailers, the value
	 * in trailer 1 is kept.
	 * @param trailer1 the current trailer, may be null
	 * @param trailer2 the trailer to merge
	 * @return the merged trailer
	 */
	private PdfDictionary mergeTrailers (PdfDictionary trailer1, PdfDictionary trailer2) {
		if (trailer1 == null)
			return trailer2;
		
		//Add the elements not found on the current dictionary
		Enumeration<String> enumer = trailer2.keys();
		while (enumer.hasMoreElements()) {
			String key = (String) enumer.nextElement();
			PdfObject value = trailer1.getRaw(key);
			if (value == null) {
				value = trailer2.getRaw(key);
				if (value instanceof ObjectHolder)
					((ObjectHolder)value).setParent(trailer1);
				trailer1.put(key, value);
			}
		}
		return trailer1;
	}

	/**
	 * Read a xref header in a stream object. The stream must be decoded and setup 
	 * already.
	 * @throws PDFException 
	 */
	protected void readXrefStream (PdfStream xrefStream) throws PDFException {
		//Retrieve the size of each entry
		int sizes[] = readFieldSizes((PdfArray)xrefStream.get ("W"));
		int sizeLine = 0;
		for (int i = 0; i < sizes.length; i++) {
			sizeLine += sizes[i];
		}
		
		PdfArray indexAB = (PdfArray)xrefStream.get ("Index");
		if (indexAB == null) {
			PdfObject sizeAO = xrefStream.get ("Size");
			if (sizeAO != null && sizeAO instanceof PdfNumber) {
				indexAB = new PdfArray ();
				indexAB.add (new PdfNumber(0));
				indexAB.add (sizeAO);
			}
			else
				return;
		}
		
		//Read the stream data
		byte buffer[] = xrefStream.getDecodedBytes();
		
		//Read all the ranges at the index properties
		int pos = 0;
		for (int i = 0; i < (indexAB.size() - 1); i+= 2) {
			int startNum = indexAB.get(i).intValue();
			int num = indexAB.get(i + 1).intValue();

			maxObjectNumber = Math.max (maxObjectNumber, startNum + num - 1);
			
			//Object zero is the head of the free list, skip its entry
			if (startNum == 0) {
				if ((long) pos + sizeLine > buffer.length)
					break;
				startNum++;
				num--;
				pos += sizeLine;
			}
			
			for (int e = startNum; e < startNum + num; e++) {
				//Stop at the end of the stream data
				if ((long) pos + sizeLine > buffer.length)
					break;
				
				//The type of xref entry
				int type = 1;
				if (sizes[0] != 0)
					type = readFieldValue(buffer, pos, sizes[0]);
				
				int fieldPos = pos + sizes[0];
				
				if (type == 1) {
					//The file position
					long offset = readFieldValue(buffer, fieldPos, sizes[1]);	
					
					//The generation number
					int gen = readFieldValue(buffer, fieldPos + sizes[1], sizes[2]);
					
					//Create a reference for this offset
					PdfReference tempRef = new PdfReference (this, e, gen);
					
					//If this entry doesn't exists already
					if (!entries.containsKey (tempRef)) {
						//Create an uncompressed entry on this offset
						UncompressedEntry tempEntry = new UncompressedEntry (offset);
						
						//Add this entry to the xref's table
						entries.put (tempRef, tempEntry);
					}
				} else if (type == 2) {
					//Create a reference for this offset. Compressed objects don't have a 
					//generation number.
					PdfReference tempRef = new PdfReference (this, e, 0);
					
					//If this entry doesn't exists already
					if (!entries.containsKey (tempRef)) {
						//Reference to the object stream
						Integer streamNum = new Integer(readFieldValue(buffer, fieldPos, sizes[1]));
						if (objectStreams == null)
							objectStreams = new Hashtable<Integer, ObjectStream> ();
						
						ObjectStream oStream = (ObjectStream)objectStreams.get(streamNum);
						if (oStream == null) {
							oStream = new ObjectStream (streamNum, this);
							
							objectStreams.put (streamNum, oStream);
						}
							
						//Create a compressed entry in the object stream
						CompressedEntry tempEntry = new CompressedEntry (oStream, tempRef);
							
						//Add this entry to the xref's table
						entries.put (tempRef, tempEntry);
					}
				}

				//Move to the next entry
				pos += sizeLine;
			}
		}

		//Read the xref section before this one
        PdfObject start = xrefStream.get("Prev");
        if (start != null && start instanceof PdfNumber && xrefOffsetsRead.add(Long.valueOf(((PdfNumber)start).intValue()))) {
			//Seek the declared position
			int startxref = ((PdfNumber)start).intValue();
			OffsetReader offsetReader = new OffsetReader(this.stream, startxref);
			PdfObject nextToken = ContentParser.readToken(offsetReader);

			if (nextToken instanceof PdfNumber) {
				int objnum = nextToken.intValue();

				nextToken = ContentParser.readToken(offsetReader);
				if (nextToken instanceof PdfNumber) {
					int genernum = nextToken.intValue();
					nextToken = ContentParser.readToken(offsetReader);
					if (nextToken.isKeyword("obj")) {
						PdfObject dictTrailer = ContentParser.readObject(offsetReader, this);
						if (dictTrailer != null && dictTrailer instanceof PdfStream) {
							PdfObject obj = ((PdfDictionary) dictTrailer).get("Type");
							if (obj != null && obj.nameEquals("xref")) {
								xrefSections.add (new PdfReference (this, objnum, genernum));

								//Read the elements in this section
								readXrefStream ((PdfStream)dictTrailer);
							}
						}
					}
				}
			} else if (nextToken.isKeyword("xref")) {
				try {
					//Read the xref section with the trailer
					readXrefTable(offsetReader);
				} catch (Throwable t) {
					Logger.logException (t);
			
					//Rebuild the xref table again
					rebuildXrefIndex();
				}
			}
		}
	}
    
    private void readXrefStreamQuietly(PdfStream xrefStream) {
		try {
			// Retrieve the size of each entry
			int sizes[] = readFieldSizes((PdfArray) xrefStream.get("W"));
			int sizeLine = 0;
			for (int i = 0; i < sizes.length; i++) {
				sizeLine += sizes[i];
			}

			PdfArray indexAB = (PdfArray) xrefStream.get("Index");
			if (indexAB == null) {
				PdfObject sizeAO = xrefStream.get("Size");
				if (sizeAO != null && sizeAO instanceof PdfNumber) {
					indexAB = new PdfArray();
					indexAB.add(new PdfNumber(0));
					indexAB.add(sizeAO);
				} else {
					return;
				}
			}

			// Read the stream data
			byte buffer[] = xrefStream.getDecodedBytes();

			// Read all the ranges at the index properties
			int pos = 0;
			for (int i = 0; i < (indexAB.size() - 1); i += 2) {
				int startNum = indexAB.get(i).intValue();
				int num = indexAB.get(i + 1).intValue();

				for (int e = startNum; e < startNum + num; e++) {
					// Stop at the end of the stream data
					if ((long) pos + sizeLine > buffer.length)
						break;

					// The type of xref entry
					int type = readFieldValue(buffer, pos, sizes[0]);

					if (type == 2) {
						// Reference to the object stream
						Integer num2 = new Integer(readFieldValue(buffer, pos + sizes[0], sizes[1]));
						
						if (objectStreams == null)
							objectStreams = new Hashtable<Integer, ObjectStream>();

						ObjectStream oStream = (ObjectStream) objectStreams.get(num2);
						if (oStream == null) {
							oStream = new ObjectStream(num2, this);

							objectStreams.put(num2, oStream);
						}

						//If the object stream exists, add this object as a compressed entry in it
						PdfReference streamRef = new PdfReference(this, num2, 0);
						if (entries.containsKey(streamRef)) {
							//Replace the existing entry
							PdfReference nRef = new PdfReference(this, e, 0);
							entries.put(nRef, new CompressedEntry(oStream, nRef));
						}
						
						maxObjectNumber = (e > maxObjectNumber ? e : maxObjectNumber);
					}

					//Move to the next entry
					pos += sizeLine;
				}
			}

			// Read the xref section before this one
			PdfObject start = xrefStream.get("Prev");
			if (start != null && start instanceof PdfNumber && xrefStreamOffsetsScanned.add(Long.valueOf(((PdfNumber) start).intValue()))) {
				// Seek the declared position
				int startxref = ((PdfNumber) start).intValue();
				PdfObject nextToken = ContentParser.readIndirectObject(new OffsetReader(stream, startxref), this);

				if (nextToken != null && nextToken instanceof PdfStream) {
					PdfObject obj = ((PdfDictionary) nextToken).get("Type");
					if (obj != null && obj.nameEquals("xref")) {
						// Read the elements in this section
						readXrefStreamQuietly((PdfStream) nextToken);
					}
				}
			}
		} catch (PDFException ex) {
			Logger.logException(ex);
		}
    }

	/**
	 * Reads the field sizes of the entries in a xref stream.
	 * @param W the W array of the xref stream
	 * @return the size of each field
	 * @throws PDFException
	 */
	private static int[] readFieldSizes (PdfArray W) throws PDFException {
		if (W == null || W.size() < 3)
			throw new PDFException ("Invalid xref stream field sizes");
		int sizes[] = new int[W.size()];
		long total = 0;
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = W.get(i).intValue();
			if (sizes[i] < 0)
				throw new PDFException ("Invalid xref stream field sizes");
			total += sizes[i];
		}
		if (total == 0 || total > Integer.MAX_VALUE)
			throw new PDFException ("Invalid xref stream field sizes");
		return sizes;
	}

	/**
	 * Read a int value from the stream. The values from streams doesn't have
	 * sign.
	 * @param buffer
	 * @param pointer
	 * @param lineSize
	 * @return the value read
	 */
	protected int readFieldValue (byte buffer[], int pointer, int lineSize) {
		int tempValue = 0;
		for (int i = 0; i < lineSize; i++)
			tempValue = (tempValue << 8) + (buffer[i + pointer] & 0xff);
		return tempValue;
	}
	
	/**
	 * Returns true if the reference exists in the document
	 * @param ref the ref to look for
	 * @return true if the object reference exists in the document
	 */
	public boolean hasObject (PdfReference ref) {
		return entries.containsKey(ref);
	}
	
	/**
	 * Returns the PdfObject for the given reference.
	 * @param ref
	 * @return the object, or null if the reference is not in the table
	 * @throws PDFException
	 */
	public PdfObject getObject (PdfReference ref) throws PDFException {
		XrefEntry xref = (XrefEntry)entries.get (ref);
		if (xref != null)
			return xref.getObject (this, securityHandler, ref);
		
		return null;
	}
	
	/**
	 * Loads the object for the provided reference
	 * @param ref The reference to read.
	 * @return The object associated with ref.
	 * @throws PDFException
	 */
	public PdfObject loadObject(PdfReference ref) throws PDFException {
		XrefEntry xref = (XrefEntry)entries.get (ref);
		if (xref != null)
			return xref.loadObject(this, securityHandler, ref);
	
		return null;
	}
	
	/**
	 * Resolve and return the referred object to the provided ref.
	 * @param ref
	 * @return the object, or null if the reference is not in the table
	 * @throws PDFException
	 */
	public PdfObject resolveObject(PdfReference ref) throws PDFException {
		XrefEntry xref = (XrefEntry)entries.get (ref);
		if (xref != null)
			return xref.resolveObject(this, securityHandler, ref);
	
		return null;
	}
	
	/**
	 * Returns the trailer for this document.
	 * @return the trailer dictionary
	 */
	public PdfDictionary getTrailer () {
		return trailer;
	}
	
	/**
	 * Adds an object to the XREF entries.
	 * @param obj the object to add to the document
	 * @return the new reference created
	 */
	public PdfReference addObject (PdfObject obj) {
		//Increment object number
		maxObjectNumber ++;
		
		//Create the new reference
		PdfReference ref = new PdfReference (this, maxObjectNumber, 0);
		
		//Add a modified entry for this object
		entries.put (ref, new ModifiedEntry (obj));
		
		//If the object is a holder, set the reference
		if (obj instanceof ObjectHolder)
		    ((ObjectHolder)obj).setReference (ref);
		
		return ref;
	}
	
	/**
	 * Add the specified object and any other referenced object to this document
	 * @param obj The object to add
	 * @return The ref to the object
	 */
	public PdfReference addObjectWithRefs (PdfObject obj) throws PDFException {
		//Add this object to the document
		PdfReference objRef = addObject (obj);
		
		//If this object is a holder, copy any other referenced object to this
		//document and update the reference
		if (obj instanceof ObjectHolder) {
			//Create a hash table of references
			Hashtable<PdfObject, PdfReference> copyTable = new Hashtable <PdfObject, PdfReference> ();
			copyTable.put (obj, objRef);
			
			collectReferences (obj, copyTable);
		}
		
		//Return the reference
		return objRef;
	}

	
	/**
	 * Loop on the holder to update the references to other documents.
	 * @param obj
	 * @throws PDFException
	 */
	public void collectReferences (PdfObject obj, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
	    if (obj instanceof PdfDictionary)
			collectDictRefs((PdfDictionary) obj, copyTable);
		else if (obj instanceof PdfArray)
		    collectArrayRefs((PdfArray) obj, copyTable);
	}
	
	/**
	 * Loop on the holder to update the references to other documents.
	 * @param arr
	 * @throws PDFException
	 */
	private void collectArrayRefs (PdfArray arr, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
		for (int i = 0; i < arr.size (); i++) {
		    PdfObject pdfObj = arr.get(i);

			if (pdfObj instanceof PdfReference) {
				PdfReference ref = (PdfReference)pdfObj;
				XrefReader refReader = (XrefReader) ref.getXRef();
				if (refReader != this) {
				    //Get the referenced object
					PdfObject tempObj = ref.resolve();
					if (tempObj != null) {
						//Search for the new reference to this object
						PdfReference newRef = (PdfReference)copyTable.get(tempObj);
						if (newRef == null) {
						    //Add the object to this document
							newRef = addObject (tempObj);
							
							//Add this new reference to the copy table
							copyTable.put (tempObj, newRef);
							
							//Call this method to this object
							collectReferences (tempObj, copyTable);
						}

						//Set the new reference to this object
						arr.set(i, newRef);
					} else {
						//Use a null object
						arr.set(i, new PdfNull ());
					}
				}
			} else if (pdfObj instanceof ObjectHolder) {
			    collectReferences (pdfObj, copyTable);
			}
	    }
	}

	/**
	 * Loop on the holder to update the references to other documents.
	 * @param holder
	 * @throws PDFException
	 */
	private void collectDictRefs (PdfDictionary holder, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
		Enumeration<?> keys = holder.keys ();
		while (keys.hasMoreElements ()) {
			String keyR = (String)keys.nextElement();
			PdfObject pdfObj = holder.get(keyR);
			if (pdfObj instanceof PdfReference) {
				PdfReference ref = (PdfReference)pdfObj;
				XrefReader refReader = (XrefReader) ref.getXRef();
				if (refReader != this) {
				    //Get the referenced object
					PdfObject tempObj = ref.resolve();
					if (tempObj != null) {
						//Search for the new reference to this object
						PdfReference newRef = (PdfReference)copyTable.get(tempObj);
						if (newRef == null) {
						    //Add the object to this document
							newRef = addObject (tempObj);
							
							//Add this new reference to the copy table
							copyTable.put (tempObj, newRef);
							
							//Call this method to this object
							collectReferences (tempObj, copyTable);
						}

						//Set the new reference to this object
						holder.put(keyR, newRef);
					} else {
						//Remove this value
					    holder.remove (keyR);
					}
				}
			} else if (pdfObj instanceof ObjectHolder) {
				//Recursive copy on child elements
			    collectReferences (pdfObj, copyTable);
			}
		}
	}
	
	/**
	 * Returns true is objects were modified in this document
	 * @return objects were modified
	 */
	public boolean isModified () {
		return modified;
	}
	
	public boolean isLinearized() {
		return linearized;
	}
	
	public void setLinearized(boolean bLinearized) {
		this.linearized = bLinearized;
		this.linearizedText = "1";
	}
	
	/**
	 * Determines if this document was modified and notifies the listeners
	 * when the value changes.
	 * @param modified
	 */
	public void setModified (boolean modified) {
		if (modified != this.modified) {
			this.modified = modified;
			if (this.listeners != null) {
				for (int i = 0; i < this.listeners.size (); i++) {
					XrefListener tempListener = (XrefListener)this.listeners.get (i);
					tempListener.modifiedChanged (modified);
				}
			}
		}
	}
	
	/**
	 * Sets the entry in the XREF table and sets the modified flag on.
	 * @param ref
	 * @param obj
	 */
	public void putObject (PdfReference ref, PdfObject obj) {
		setModified (true);
		entries.put (ref, new ModifiedEntry (obj));
	}
	
	/**
	 * Sets the entry is the Xref table and sets the reference as the holder's reference.
	 * The object needs to be an instanceof ObjectHolder.
	 * @param ref
	 * @param obj
	 */
	public void setObjectRef (PdfReference ref, ObjectHolder obj) throws PDFException {
		//Set the object
		putObject (ref, (PdfObject)obj);

		//Set the reference to the object
		obj.setReference (ref);
		
		//Copy references
		Hashtable<PdfObject, PdfReference> refs = new Hashtable<PdfObject, PdfReference> ();
		refs.put (obj, ref);
		collectReferences (obj, refs);
	}
	
	/**
	 * Returns the Security Handler of this document
	 * @return Security Handler or null if the document is not encrypted
	 */
	public SecurityHandler getSecurityHandler () {
		return securityHandler;
	}
	
	public RandomAccessStream getStream () {
		return this.stream;
	}
	
	/**
	 * Returns the PDF Version for this document.
	 * @return PDF version
	 */
	public int getMajorVersion () {
		return majorVersion;
	}
	
	/**
	 * Returns the text in the linearized dictionary for this PDF Document or null if 
	 * this is not a linearized PDF
	 * @return the linearized text
	 */
	public String getLinearizedText () {
		return linearizedText;
	}
	
	/**
	 * Set the PDF File version.
	 * @param version PDF version
	 */
	public void setMajorVersion (int version) {
		if (majorVersion != version) {
			majorVersion = version;
			setModified (true);
		}
	}
	
	/**
	 * Returns the PDF File sub-version.
	 * @return PDF File sub-version
	 */
	public int getMinorVersion () {
		return minorVersion;
	}
	
	/**
	 * Set the PDF File sub-version.
	 * @param version PDF File sub-version
	 */
	public void setMinorVersion (int version) {
		if (minorVersion != version) {
			minorVersion = version;
			setModified (true);
		}
	}
	
	/**
	 * Re-encodes the document ID strings.
	 */
	private void normalizeIdStrings () {
		//Get IDs
		try {
			PdfObject repairArr = trailer.get ("ID");
			if (repairArr != null && repairArr instanceof PdfArray) {
				PdfArray idsDict = (PdfArray)repairArr; 
				if (idsDict.size () >= 2) {
					PdfObject firId = idsDict.get (0);
					if (firId != null && firId instanceof PdfString) {
						((PdfString)firId).setFormat (1);
					}
					PdfObject secId = idsDict.get(1);
					if (secId != null && secId instanceof PdfString) {
						((PdfString)secId).setFormat (1);
					}
				}
				if (idsDict.size () > 0 && idsDict.get (0) != null && idsDict.get(0) instanceof PdfString) {
				}
			}
		} catch (PDFException ex) {
		}
	}
	
	/**
	 * Returns the file ID
	 * @return the first ID string, or null if there is none
	 */
	public PdfString getIdString () {
		try {
			//Get IDs
			PdfObject repairArr = trailer.get ("ID");
			if (repairArr != null && repairArr instanceof PdfArray) {
				PdfArray idsDict = (PdfArray)repairArr; 
				if (idsDict.size () > 0 && idsDict.get (0) != null && idsDict.get (0) instanceof PdfString) {
					return (PdfString)idsDict.get (0);
				}
			}
		} catch (PDFException ex) {
			return null;
		}
		
		return null;
	}
	
	/**
	 * Registers a copy of the object in this document. The ID is used to not
	 * duplicate elements in references.
	 * @param objID reference of the element to register, may be null
	 * @param objToReg the object to register
	 * @param copyTable table of already copied references
	 * @return the new reference
	 * @throws PDFException
	 */
	public PdfReference registerObject (PdfReference objID, PdfObject objToReg, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
	    //If this object was added already
		if (objID != null) {
			PdfReference oldRef = (PdfReference)copyTable.get(objID);
			if (oldRef != null)
				return oldRef;
		}
			
		//Get the object if a holder
		PdfObject pdfObj = (objToReg instanceof ObjectHolder) ? ((ObjectHolder)objToReg).copy () : objToReg; 
		
		//Create a new entry in the XREF
		PdfReference newRef = addObject (pdfObj);

		//Add it to the hashtable
		if (objID != null)
			copyTable.put (objID, newRef);

		//Search references
		if (pdfObj instanceof ObjectHolder) {
			collectNestedRefs (pdfObj, copyTable);	
		}
			
		return newRef;
	}
	
	private void collectNestedRefs (PdfObject holder, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
		if (holder instanceof PdfDictionary)
			collectDictRefsDeep((PdfDictionary) holder, copyTable);
		else if (holder instanceof PdfArray)
		    collectArrayRefsDeep((PdfArray) holder, copyTable);
	}
	
	/**
	 * Loop on the holder to update the references to other documents.
	 * @param holder
	 * @throws PDFException
	 */
	private void collectDictRefsDeep (PdfDictionary holder, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
		Enumeration<?> keys = holder.keys ();
		while (keys.hasMoreElements ()) {
			String keyR = (String)keys.nextElement();
			PdfObject pdfObj = holder.get(keyR);
			if (pdfObj instanceof PdfReference) {
			    //Get the reference at the original document.
				PdfReference ref = (PdfReference)pdfObj;
				
				//If this references is not from this document
				XrefReader refReader = (XrefReader) ref.getXRef();
				if (refReader != this) {
				    //Get the referenced object
					PdfObject newPdfObj = null;
					
					//Search for the new reference to this object
					PdfReference newRef = (PdfReference)copyTable.get(ref);
					if (newRef == null) {
						newPdfObj = ref.resolve();
						if (newPdfObj != null) {
							//Copy this object to this document
							newPdfObj = (newPdfObj instanceof ObjectHolder) ? ((ObjectHolder)newPdfObj).copy () : newPdfObj;
							
							//Create a new Xref on this document for this object
							newRef = addObject (newPdfObj);

							//Add the reference ID. This is a referenced object and could be copied once only
							copyTable.put (ref, newRef);
						
							//Set the new reference to this object
							holder.put(keyR, newRef);
						
							//Call recursively this method
							collectNestedRefs (newPdfObj, copyTable);
						} else {
							//Remove this value
							holder.remove (keyR);
						}
					} else {
						//Set the new reference to this object
						holder.put(keyR, newRef);
					}
				}
			} else if (pdfObj instanceof ObjectHolder) {
				//This is an object. Get the real object and register it
				pdfObj = (pdfObj instanceof ObjectHolder) ? ((ObjectHolder)pdfObj).copy () : pdfObj;
				holder.put(keyR, pdfObj);
				
				//Recursive copy on child elements
				collectNestedRefs (pdfObj, copyTable);
			}
		}
	}
		
	/**
	 * Loop on the holder to update the references to other documents.
	 * @param holder
	 * @throws PDFException
	 */
	private void collectArrayRefsDeep (PdfArray holder, Hashtable<PdfObject, PdfReference> copyTable) throws PDFException {
		for (int i = 0; i < holder.size (); i++) {
		    PdfObject pdfObj = holder.get(i);

			if (pdfObj instanceof PdfReference) {
			    //Get the reference at the original document.
				PdfReference ref = (PdfReference)pdfObj;
				
				//If this references is not from this document
				XrefReader refReader = (XrefReader) ref.getXRef();
				if (refReader != this) {
				    //Get the referenced object
					PdfObject newPdfObj = null;
					
					//Search for the new reference to this object
					PdfReference newRef = (PdfReference)copyTable.get(ref);
					if (newRef == null) {
						newPdfObj = ref.resolve();
						if (newPdfObj != null) {
							//Copy this object to this document
							newPdfObj = (newPdfObj instanceof ObjectHolder) ? ((ObjectHolder)newPdfObj).copy () : newPdfObj;
							
							//Create a new Xref on this document for this object
							newRef = addObject (newPdfObj);

							//Add the reference ID. This is a referenced object and could be copied once only
							copyTable.put (ref, newRef);

							//Set the new reference to this object
							holder.set(i, newRef);

							//Call recursively this method
							collectNestedRefs (newPdfObj, copyTable);
						} else {
							//Use a null object
							holder.set(i, new PdfNull ());
						}
					} else {
					    //Set the new reference to this object
						holder.set(i, newRef);
					}
				}
			} else if (pdfObj instanceof ObjectHolder) {
			    //This is an object. Get the real object and register it
				pdfObj = (pdfObj instanceof ObjectHolder) ? ((ObjectHolder)pdfObj).copy () : pdfObj;
				holder.set(i, pdfObj);
				
				//Recursive copy on child elements
			    collectNestedRefs (pdfObj, copyTable);
			}
	    }
	}

	/**
	 * Retrieves the position of the startxref string inside the PDFFile.
	 * @return The position of the string. -1 if the string was not found.
	 * @throws IOException 
	 * @throws PDFException 
	 */
	private long findStartXrefPos () throws IOException, PDFException {
		int matchStartxref = STARTXREF.length - 1;
		int findSize = 2048;
		long offset = stream.length() - findSize;
		
		if (offset < 0) {
			offset = 0;
			findSize = (int)stream.length();
		}
		
		int last = findSize - 1;
		byte buffer[] = new byte[findSize];
		stream.read(offset, buffer, 0, buffer.length);
		byte b = buffer[last];
		while (true) {
			//Compares startxref string
			if (b == STARTXREF[matchStartxref])
				matchStartxref--;
			else if (b == STARTXREF[STARTXREF.length - 1])
				matchStartxref = STARTXREF.length - 2;
			else
				matchStartxref = STARTXREF.length - 1;
			
			//Check if the string has been found
			if (matchStartxref < 0)
				return offset + last;

			//Move the pointer backwards
			if (--last < 0)
				break;
			b = buffer[last];
		}

		return -1;
	}
	
	private void checkTrailerRefs () throws PDFException {
		if (trailer == null)
			throw new PDFException ("Missing PDF Trailer");
		
		//Check the required reference objects
		for (int i = 0; i < TRAILER_KEYS.length; i++) {
			PdfObject objRef = trailer.getRaw(TRAILER_KEYS[i]);
			if (objRef instanceof PdfReference) {
			    //Check if this reference exists in this document
				XrefEntry xrefEntry = (XrefEntry)entries.get(objRef);
				if (xrefEntry == null)
					throw new PDFException ("Missing object in trailer: " + TRAILER_KEYS[i] + " - " + objRef);
				else
				    xrefEntry.verify(this, (PdfReference)objRef);
			}
		}

		//Remove reference to XrefStm
		trailer.remove("XRefStm");
	}
	
	/**
	 * Returns the entries for this XREF Table
	 * @return entries for this XREF Table
	 */
	public Set<Map.Entry<PdfReference, XrefEntry>> getEntrySet () {
		return entries.entrySet();
	}
	
	/**
	 * Returns the entries for this XREF Table
	 * @return entries for this XREF Table
	 */
	public Hashtable<PdfReference, XrefEntry> getEntries () {
		return entries;
	}
	
	/**
	 * Add a listener that will be notified when the modified flag changes
	 * @param listener Listener to add
	 */
	public void addListener (XrefListener listener) {
		if (this.listeners == null)
			this.listeners = new Vector<XrefListener> ();
		this.listeners.add (listener);
	}
	
	/**
	 * Return the resource cache
	 * @return resource cache
	 */
	public Hashtable<String, CachedResource> getResourceCache () {
		if (this.resourceCache == null)
			this.resourceCache = new Hashtable<String, CachedResource> ();
		return this.resourceCache;
	}
	
	public boolean hasObjectStreams() {
		if (objectStreams != null)
			return true;
		else
			return false;
	}
}
