package com.solvalio.pdf.signature;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.RandomAccessInput;
import com.solvalio.pdf.forms.appearance.SignatureWidget;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.CompressedEntry;
import com.solvalio.pdf.parser.ContentReader;
import com.solvalio.pdf.xref.NullObjectResolver;
import com.solvalio.pdf.parser.ObjectStream;
import com.solvalio.pdf.xref.LazyIndirectObject;
import com.solvalio.pdf.parser.Tokenizer;
import com.solvalio.pdf.xref.ObjectResolver;
import com.solvalio.pdf.parser.XRefParser;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A cross-reference parser that keeps the entries of each cross-reference section of a PDF file apart, so that the
 * objects changed in each incremental revision can be compared. It's used to determine if changes were made after a
 * signature that are not allowed for it.
 */
public class IncrementalXRefParser extends XRefParser {

	/**
	 * Cross-reference sections are stored in a Vector.
	 */
	private Vector<Hashtable<PdfReference, ObjectResolver>> xrefSections;

	/**
	 * Offsets of the previous cross-reference streams that have already been followed.
	 */
	private Set<Integer> followedPrevOffsets = new HashSet<Integer>();
	
	/**
	 * A new XRefParser over an existing PDFSource.
	 * 
	 * @param source PDFSource for an existing PDF
	 * @throws IOException
	 * @throws PDFException
	 */
	public IncrementalXRefParser(PDFSource source) throws PDFException, IOException {
		this.source = source;
		content = source.getContent();
		readSections();
	}

	/**
	 * Read the cross-reference sections in the PDF source.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	private void readSections() throws IOException, PDFException {
		xrefSections = new Vector<Hashtable<PdfReference, ObjectResolver>>();
		readStartXRef();
		readXRefSections();
	}

	/**
	 * Test the revisions around this signature for changes that are not allowed.
	 * 
	 * @param wid SignatureWidget to validate.
	 * @return False if the signature was added in the first revision or no disallowed changes were found; true if
	 *         the signature could not be found or disallowed changes were found.
	 * @throws PDFException 
	 */
	public boolean isRevisionValid(SignatureWidget wid) throws PDFException {
		int sigRev = -1;
		for (int i = 0; i < xrefSections.size(); i++) {
			if (containsRef(xrefSections.get(i), wid.getDictionary().getReference())) {
				sigRev = i;
				break;
			}
		}

		if (sigRev == -1) {
			Logger.debug("Signature not found");
			return true;
		}
		
		// The signature was added in the first revision.
		if (sigRev == 0)
			return false;

		Hashtable<PdfReference, ObjectResolver> xrefs = xrefSections.get(sigRev - 1);
		
		// If the previous revision holds a DSS, only compare the XRefs against the objects it references.
		PdfDictionary dss = findDssDict(xrefs);
		if (dss != null)
			return !hasNoUnrelatedDssXRefs(dss, xrefs);

		// Check the previous revisions before this signature.
		for (int i = 0; i < sigRev; i++) {
			xrefs = xrefSections.get(i);
			PdfDictionary sigDict = findSignatureDict(xrefs);
			if (sigDict == null)
				// Each earlier revision is expected to hold a signature field.
				return true;
			else if (!hasNoUnrelatedSignatureXRefs(sigDict, xrefs))
				// Any XRefs that are not related should be considered invalid.
				return true;
			else if (sigDict.get("V") == null) {
				// The field is unsigned here; find the revision where it gets its value.
				for (int j = i + 1; j < xrefSections.size(); j++) {
					if (containsRef(xrefSections.get(j), sigDict.getReference())
							&& resolveObject(sigDict.getReference(), xrefSections.get(j)) instanceof PdfDictionary signed
							&& signed.get("V") != null) {
						if (j > sigRev)
							// The field is only signed in a revision after this signature.
							return true;
						break;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Tests whether the section holds an entry with the same object and generation numbers.
	 */
	private boolean containsRef(Hashtable<PdfReference, ObjectResolver> xrefs, PdfReference sigRef) {
		Enumeration<PdfReference> en = xrefs.keys();
		while (en.hasMoreElements()) {
			PdfReference ref = en.nextElement();
			if (ref.getObjectNumber() == sigRef.getObjectNumber() && ref.getGeneration() == sigRef.getGeneration())
				return true;
		}

		return false;
	}

	/**
	 * Finds a signature field dictionary (FT Sig without Contents) among the section's objects.
	 */
	private PdfDictionary findSignatureDict(Hashtable<PdfReference, ObjectResolver> xrefs) {
		Enumeration<PdfReference> keys = xrefs.keys();
		try {
			while (keys.hasMoreElements()) {
				PdfObject ro = resolveObject(keys.nextElement(), xrefs);
				if (ro instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary) ro;
					if (dict.get("FT") != null && dict.get("FT").asString().equals("Sig") && dict.get("Contents") == null)
						return dict;
				}
			}
		} catch (PDFException e) {
			return null;
		}

		return null;
	}

	/**
	 * Finds a DSS dictionary referenced by one of the section's objects.
	 */
	private PdfDictionary findDssDict(Hashtable<PdfReference, ObjectResolver> xrefs) {
		Enumeration<PdfReference> keys = xrefs.keys();
		try {
			while (keys.hasMoreElements()) {
				PdfObject ro = resolveObject(keys.nextElement(), xrefs);
				if (ro instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary) ro;
					PdfObject obj = dict.get("DSS");
					if (obj instanceof PdfDictionary)
						return (PdfDictionary) obj;
				}
			}
		} catch (PDFException e) {
			return null;
		}

		return null;
	}

	/**
	 * Return the referenced object, resolved against the given xrefs which temporarily replace the current ones.
	 * 
	 * @param ref
	 *            Reference of the object requested.
	 * @param xrefs
	 *            XRefs for this version of the PDF.
	 * @return Object described by the PdfRef.
	 * @throws PDFException 
	 */
	private PdfObject resolveObject(PdfReference ref, Hashtable<PdfReference, ObjectResolver> xrefs) throws PDFException {
		Hashtable<PdfReference, ObjectResolver> tmpRefs = xrefTable;
		xrefTable = xrefs;
		try {
			return resolve(ref);
		} finally {
			xrefTable = tmpRefs;
		}
	}

	/**
	 * Look for xref entries in this revision that are not related to the DSS, the document info, the catalog or its
	 * metadata.
	 * 
	 * @param dss
	 *            DSS dictionary for this revision.
	 * @param xrefs
	 *            Xrefs for this revision.
	 * @return True if there are no unrelated xrefs in this table.
	 * @throws PDFException 
	 */
	private boolean hasNoUnrelatedDssXRefs(PdfDictionary dss, Hashtable<PdfReference, ObjectResolver> xrefs) throws PDFException {
		// Get the list of valid XRefs.
		Set<PdfReference> goodRefs = collectReferencedObjects(dss);
		if (getTrailer().get("Info") != null)
			goodRefs.add(((PdfDictionary) getTrailer().get("Info")).getReference());
		PdfDictionary root = (PdfDictionary) getTrailer().get("Root");
		if (root != null) {
			goodRefs.add(root.getReference());
			if (root.get("Metadata") != null)
				goodRefs.add(((PdfStream) root.get("Metadata")).getReference());
		}

		// Get the suspicious xrefs.
		Vector<PdfReference> suspiciousRefs = new Vector<PdfReference>();
		suspiciousRefs.addAll(xrefs.keySet());
		suspiciousRefs.removeAll(goodRefs);

		// Sort out the object streams.
		for (int i = 0; i < suspiciousRefs.size(); i++) {
			PdfObject fd = resolveObject(suspiciousRefs.get(i), xrefs);
			if (fd instanceof PdfStream && ((PdfStream) fd).get("Type") != null
					&& ((PdfStream) fd).get("Type").asString().equalsIgnoreCase("ObjStm"))
				suspiciousRefs.remove(i--);
		}

		if (Logger.isDebug() && suspiciousRefs.size() > 0) {
			System.out.println("\nUnrelated DSS XRefs:");
			for (int i = 0; i < suspiciousRefs.size(); i++)
				System.out.println(" " + suspiciousRefs.get(i) + ": " + suspiciousRefs.get(i).resolve());
		}

		// See if anything is suspicious.
		if (suspiciousRefs.size() == 0)
			return true;

		return false;
	}

	/**
	 * Look for xref entries in this revision that are not related to the signature field, the document info, the
	 * catalog, its metadata or the AcroForm.
	 * 
	 * @param sigDict
	 *            Signature Dictionary for this reference.
	 * @param xrefs
	 *            Xrefs for this revision.
	 * @return True if there are no unrelated xrefs in this table.
	 * @throws PDFException 
	 */
	private boolean hasNoUnrelatedSignatureXRefs(PdfDictionary sigDict, Hashtable<PdfReference, ObjectResolver> xrefs)
			throws PDFException {
		// Get the list of valid XRefs.
		Set<PdfReference> goodRefs = collectReferencedObjects(sigDict);
		if (xrefStreamRefs != null)
			goodRefs.addAll(xrefStreamRefs);
		if (getTrailer().get("Info") != null)
			goodRefs.add(((PdfDictionary) getTrailer().get("Info")).getReference());
		PdfDictionary root = (PdfDictionary) getTrailer().get("Root");
		if (root != null) {
			goodRefs.add(root.getReference());
			if (root.get("Metadata") != null)
				goodRefs.add(((PdfStream) root.get("Metadata")).getReference());
			if (root.get("AcroForm") != null) {
				PdfDictionary form = (PdfDictionary) root.get("AcroForm");
				goodRefs.add(form.getReference());
				PdfObject fields = form.getRaw("Fields");
				if (fields instanceof PdfReference)
					goodRefs.add((PdfReference) fields);
			}
		}

		// Get the suspicious xrefs.
		Vector<PdfReference> suspiciousRefs = new Vector<PdfReference>();
		suspiciousRefs.addAll(xrefs.keySet());
		suspiciousRefs.removeAll(goodRefs);

		// Sort out the object streams.
		for (int i = 0; i < suspiciousRefs.size(); i++) {
			PdfObject fd = resolveObject(suspiciousRefs.get(i), xrefs);
			if (fd instanceof PdfStream && ((PdfStream) fd).get("Type") != null) {
				if (((PdfStream) fd).get("Type").asString().equalsIgnoreCase("ObjStm"))
					suspiciousRefs.remove(i--);
			} else if (fd instanceof PdfDictionary && ((PdfDictionary) fd).get("FT") != null
					&& ((PdfDictionary) fd).get("FT").asString().equals("Sig")) {
				// Signature fields are allowed to change.
				suspiciousRefs.remove(i--);
			}
		}

		if (Logger.isDebug() && suspiciousRefs.size() > 0) {
			System.out.println("\nUnrelated Signature XRefs:");
			for (int i = 0; i < suspiciousRefs.size(); i++)
				System.out.println(" " + suspiciousRefs.get(i) + ": " + suspiciousRefs.get(i).resolve());
		}

		// See if anything is suspicious.
		if (suspiciousRefs.size() == 0)
			return true;

		return false;
	}

	/**
	 * Find all the objects referenced by this PdfDict and its page.
	 * 
	 * @param sigDict
	 *            The PdfDict to search.
	 * @return The xrefs related to this object.
	 * @throws PDFException 
	 */
	private Set<PdfReference> collectReferencedObjects(PdfDictionary sigDict) throws PDFException {
		Set<PdfReference> refs = new HashSet<PdfReference>();
		refs.add(sigDict.getReference());

		Enumeration<String> keys = sigDict.keys();
		while (keys.hasMoreElements()) {
			String ss = keys.nextElement();
			PdfObject val = sigDict.get(ss);
			if (ss.equals("P")) {
				// The P value is the page: store that page and its annots array.
				refs.add(((PdfDictionary) val).getReference());
				PdfObject ap = ((PdfDictionary) val).get("Annots");
				if (ap != null)
					refs.add(((PdfArray) ap).getReference());
			} else if (val instanceof PdfContainer) {
				if (val instanceof Referencable)
					refs.add(((Referencable) val).getReference());
				refs.addAll(((PdfContainer) val).getReferences());
			}
		}

		return refs;
	}

	@Override
	protected void parseXRefTable(RandomAccessInput raf, Set<Integer> objectsFound) throws PDFException {
		int firstEntry;
		int count;
		PdfObject po;

		pruneFreedEntries(raf);

		xrefSections.add(new Hashtable<PdfReference, ObjectResolver>());

		po = Tokenizer.nextToken(raf);
		while (po instanceof PdfNumber) {
			firstEntry = po.intValue();
			po = Tokenizer.nextToken(raf);
			if (po instanceof PdfNumber) {
				count = po.intValue();
				maxObjectNumber = Math.max(maxObjectNumber, firstEntry + count - 1);

				for (int l = 0; l < count; l++) {
					PdfObject po1 = Tokenizer.nextToken(raf);
					PdfObject po2 = Tokenizer.nextToken(raf);
					PdfObject po3 = Tokenizer.nextToken(raf);
					if (po1 instanceof PdfNumber && po2 instanceof PdfNumber) {
						if (po3.isKeyword("n") && firstEntry != 0 && po1.intValue() > 0) {
							PdfReference pdfRef = new PdfReference(this, firstEntry, po2.intValue());
							if (!objectsFound.contains(firstEntry)) {
								xrefTable.put(new PdfReference(this, firstEntry, po2.intValue()), new LazyIndirectObject(po1.intValue()));
								objectsFound.add(firstEntry);
							}
							xrefSections.get(xrefSections.size() - 1).put(pdfRef, new LazyIndirectObject(po1.intValue()));
						} else if (firstEntry != 0 && po3.isKeyword("f")) {
							PdfReference pdfRef = new PdfReference(this, firstEntry, po2.intValue());
							if (!objectsFound.contains(firstEntry)) {
								xrefTable.put(pdfRef, new NullObjectResolver());
								objectsFound.add(firstEntry);
							}
						}
					} else
						throw new PDFException("Invalid token at cross-reference table: " + po1 + " and " + po2);
					firstEntry++;
				}
			}

			po = Tokenizer.nextToken(raf);
		}

		if (po.isKeyword("trailer"))
			parseTrailer(raf, objectsFound);
		else
			throw new PDFException("Invalid token at cross-reference table: " + po);
	}

	/**
	 * Removes the offset entries of the last section that lie before the current position in the file.
	 * 
	 * @param raf
	 *            The file where the xref table was read.
	 */
	private void pruneFreedEntries(RandomAccessInput raf) {
		if (isRebuilt() || xrefSections.size() < 1)
			return;

		long pos = raf.getPosition();

		Hashtable<PdfReference, ObjectResolver> xrefs = xrefSections.get(xrefSections.size() - 1);
		Enumeration<PdfReference> en = xrefs.keys();
		while (en.hasMoreElements()) {
			PdfReference ref = en.nextElement();
			ObjectResolver xref = xrefs.get(ref);
			if (xref instanceof LazyIndirectObject && ((LazyIndirectObject) xref).offset < pos) {
				// Remove this xref since its before the current position in the file.
				xrefs.remove(ref);
			}
		}
	}

	/**
	 * Parse the data in a PDF cross-reference Stream.
	 * 
	 * @param xrefStream
	 *            The PDF cross-reference stream.
	 * @param objectsFound
	 *            A set of object numbers that were found to not disturb previous entries.
	 * @throws PDFException 
	 */
	@Override
	protected void parseXRefStream(PdfStream xrefStream, Set<Integer> objectsFound) throws PDFException {
		// Array describing how many bytes have been used to store values
		// in the xref stream.
		PdfArray widthsArray = (PdfArray) xrefStream.get("W");
		int widths[] = new int[widthsArray.size()];

		// Total bytes for each entry.
		int tbw = 0;
		for (int l = 0; l < widths.length; l++) {
			widths[l] = widthsArray.get(l).intValue();
			tbw += widths[l];
		}

		int firstEntry, entryCount;

		PdfArray tArray = (PdfArray) xrefStream.get("Index");
		if (tArray == null) {
			PdfObject poSize = xrefStream.get("Size");
			if (poSize == null || !(poSize instanceof PdfNumber))
				return;
			tArray = new PdfArray();
			tArray.add(new PdfNumber(0));
			tArray.add(poSize);
		}

		xrefSections.add(new Hashtable<PdfReference, ObjectResolver>());

		byte[] xrefData = xrefStream.getDecodedBytes();
		int iIndex = 0;

		for (int l = 0; (l + 1) < tArray.size(); l += 2) {
			firstEntry = tArray.get(l).intValue();
			entryCount = tArray.get(l + 1).intValue();
			maxObjectNumber = Math.max(maxObjectNumber, firstEntry + entryCount - 1);

			for (int m = 0; m < entryCount; m++) {
				// We have our index table... now we can read the xref stream
				int type = 1;

				if (widths[0] != 0)
					type = readField(xrefData, iIndex, widths[0]);

				iIndex += widths[0];

				if (type == 1) {
					// Uncompressed object.
					long offset = readField(xrefData, iIndex, widths[1]);
					int gen = readField(xrefData, iIndex + widths[1], widths[2]);

					PdfReference pdfRef = new PdfReference(this, firstEntry, gen);
					if (!objectsFound.contains(firstEntry)) {
						xrefTable.put(pdfRef, new LazyIndirectObject(offset));
						objectsFound.add(firstEntry);
					}
					xrefSections.get(xrefSections.size() - 1).put(pdfRef, new LazyIndirectObject(offset));
				} else if (type == 2) {
					// Compressed object.
					PdfReference pd = new PdfReference(this, firstEntry, 0);
					Integer objStm = new Integer(readField(xrefData, iIndex, widths[1]));

					if (objectStreams == null)
						objectStreams = new Hashtable<Integer, ObjectStream>();
					ObjectStream objectStream = objectStreams.get(objStm);

					if (objectStream == null) {
						objectStream = new ObjectStream(objStm, this);
						objectStreams.put(objStm, objectStream);
					}
					if (!objectsFound.contains(firstEntry)) {
						xrefTable.put(pd, new CompressedEntry(objectStream, pd));
						objectsFound.add(firstEntry);
					}
					xrefSections.get(xrefSections.size() - 1).put(pd,
							new CompressedEntry(objectStream, pd));
				} else if (type == 0) {
					objectsFound.add(firstEntry);
				}

				iIndex += tbw - widths[0];

				firstEntry++;
			}
		}

		// Parse previous xref section
		PdfObject prevObj = xrefStream.get("Prev");
		if (prevObj != null && prevObj instanceof PdfNumber
				&& followedPrevOffsets.add(((PdfNumber) prevObj).intValue())) {
			int eo = ((PdfNumber) prevObj).intValue();
			ContentReader rdl = new ContentReader(content, eo);
			PdfObject newEn = Tokenizer.nextToken(rdl);
			if (newEn instanceof PdfNumber) {
				int oNumber = newEn.intValue();
				newEn = Tokenizer.nextToken(rdl);
				if (newEn instanceof PdfNumber) {
					int gNumber = newEn.intValue();
					newEn = Tokenizer.nextToken(rdl);
					if (newEn.isKeyword("obj")) {
						PdfObject dict = Tokenizer.readObject(rdl, this);
						if (dict != null && dict instanceof PdfStream) {
							PdfObject oType = ((PdfDictionary) dict).get("Type");
							if (oType != null && oType.nameEquals("xref")) {
								xrefStreamRefs.add(new PdfReference(this, oNumber, gNumber));
								parseXRefStream((PdfStream) dict, objectsFound);
							}
						}
					}
				}
			}
		}
	}

}
