package com.solvalio.document.writer;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.xref.XrefEntry;
import com.solvalio.xref.FreeXrefEntry;
import com.solvalio.xref.XRefCompressedEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Collects cross-reference entries and writes them either as a classic "xref" table or as a
 * cross-reference stream object.
 */
public class XRefWriter {
	private Vector<XrefEntry> entries;
	private boolean xrefStream = true;

	public XRefWriter(boolean xrefStream) {
		this.xrefStream = xrefStream;
		entries = new Vector<XrefEntry>();

		// In table mode the list starts with object 0 as a free entry with generation 65535, the
		// head of the free list that PDF requires.
		if (!this.xrefStream) {
			entries.addElement(new FreeXrefEntry(0, 65535));
		}
	}

	public void addObjectEntry(PdfReference ref, long offset) {
		entries.addElement(new XrefEntry(ref.getObjectNumber(), ref.getGeneration(), offset));
	}

	public void addEntry(int objNum, int genNum, long offset) {
		entries.addElement(new XrefEntry(objNum, genNum, offset));
	}

	public void addEntryRecord(XrefEntry xr) {
		entries.addElement(xr);
	}

	/**
	 * Builds the xref stream from the trailer dictionary and registers it as a new object. Returns
	 * the position of its "obj" header (current position plus pos), the value for startxref.
	 */
	public long writeXRefStream(CrossRefTable pageStream, PdfWriter out, long pos, long prevLoc,
			boolean optimize) throws IOException, PDFException {

		PdfDictionary xrefStreamDictionary = pageStream.getTrailer();
		PdfStream xrefStreamCopy = new PdfStream(xrefStreamDictionary);
		PdfReference streamRef = pageStream.addObject(xrefStreamCopy);
		xrefStreamCopy.put("Type", new PdfName("XRef"));

		// Size is one past the stream's own number, e.g. stream object 42 gives Size 43.
		xrefStreamCopy.put("Size", new PdfInteger(streamRef.getObjectNumber() + 1));

		// Prev is set to prevLoc only when the flag is true. Otherwise any Prev copied from the
		// trailer is dropped.
		if (!xrefStream) {
			xrefStreamCopy.remove("Prev");
		} else {
			xrefStreamCopy.put("Prev", new PdfNumber(prevLoc));
		}

		// The Index ranges and the entry rows below both follow this sorted order, so they must
		// stay in step.
		Collections.sort(entries);

		if (!optimize) {
			/*
			 * Insert all the ranges of entry IDs
			 */
			PdfStream xrefDictionary = xrefStreamCopy;
			// Needs at least one entry, since get(0) throws on an empty list. Example: objects
			// 1,2,3,7,8 give Index [1 3 7 2] before the stream's own range.
			int start = entries.get(0).getObjectNumber(), last = start;

			PdfArray indexArray = new PdfArray();

			for (int en = 1; en < entries.size(); en++) {
				XrefEntry ent = entries.get(en);
				if (ent.getObjectNumber() != last + 1) {
					indexArray.add(new PdfInteger(start));
					indexArray.add(new PdfInteger(last - start + 1));
					start = ent.getObjectNumber();
				}
				last = ent.getObjectNumber();
			}

			// If the stream number follows the last run, it extends that run: run 7,8 and stream 9
			// give [7 3], otherwise [7 2 9 1].
			if (streamRef.getObjectNumber() == last + 1) {
				/*
				 * the xref stream object continues the last range
				 */
				last++;
				indexArray.add(new PdfInteger(start));
				indexArray.add(new PdfInteger(last - start + 1));
			} else {
				/*
				 * separate range for the xref stream object
				 */
				indexArray.add(new PdfInteger(start));
				indexArray.add(new PdfInteger(last - start + 1));

				indexArray.add(new PdfInteger(streamRef.getObjectNumber()));
				indexArray.add(new PdfInteger(1));
			}

			xrefDictionary.put("Index", indexArray);
		} else {
			/*
			 * Compacted section - remove the index
			 */
			PdfStream xrefDictionary = xrefStreamCopy;
			xrefDictionary.remove("Index");
		}

		/*
		 * Compute the size of an xref address in bytes
		 */
		int eLen = bytesNeeded(out.getOffset() + pos);

		// W [1 eLen 1] means each row is a type byte, an eLen-byte field and a one-byte third
		// field.
		PdfArray dictArray = new PdfArray();
		dictArray.add(new PdfInteger(1));
		dictArray.add(new PdfInteger(eLen));
		dictArray.add(new PdfInteger(1));
		xrefStreamCopy.put("W", dictArray);

		/*
		 * Generate the entry data
		 */
		ByteBuilder streamBytes = new ByteBuilder();

		if (optimize) {
			/*
			 * We're going to write a compacted section. The gaps between the
			 * used object numbers are filled with free entries, each free entry
			 * linked to the next one.
			 */
			int lastId = 0;
			// A fresh object-0 head stands in for any object-0 entry in the list, which the loop
			// below starts past and never copies.
			FreeXrefEntry first = new FreeXrefEntry(0, 65535);

			Vector<XrefEntry> linked = new Vector<XrefEntry>();
			linked.add(first);

			for (int index = !entries.isEmpty() && entries.get(0).getObjectNumber() == 0 ? 1 : 0; index < entries.size(); index++) {
				XrefEntry current = entries.get(index);
				// Fills unused numbers with linked free entries. lastId 3 and next object 6 add
				// free 4 and 5, chained 0 -> 4 -> 5.
				for (; current.getObjectNumber() > lastId + 1; lastId++) {
					/*
					 * We've encountered several ids that haven't been used, fill the gap
					 */
					FreeXrefEntry freeEntry = new FreeXrefEntry(lastId + 1, 0);
					linked.add(freeEntry);
					first.setNextFree(lastId + 1);
					first = freeEntry;
				}
				/*
				 * Segueing back in the allocated entry
				 */
				linked.add(current);
				lastId = current.getObjectNumber();
			}

			while (streamRef.getObjectNumber() > lastId + 1) {
				/*
				 * We've encountered several ids that haven't been used, fill the gap
				 */
				FreeXrefEntry freeEntry = new FreeXrefEntry(lastId + 1, 0);
				linked.add(freeEntry);
				first.setNextFree(lastId + 1);
				first = freeEntry;
				lastId++;
			}

			for (int en = 0; en < linked.size(); en++) {
				XrefEntry objEnt = linked.get(en);
				// Row types: 0 is free (next free number), 2 is in an object stream (stream
				// number, index), 1 is in use (offset, generation).
				if (objEnt instanceof FreeXrefEntry) {
					/* Free entry */
					streamBytes.append((byte) 0);

					writeFieldBytes(streamBytes, ((FreeXrefEntry) objEnt).getNextFree(),
							eLen);

					/* Generation Number */
					streamBytes.append((byte) 0);
				} else if (objEnt instanceof XRefCompressedEntry) {
					streamBytes.append((byte) 2);

					writeFieldBytes(streamBytes, ((XRefCompressedEntry) objEnt)
							.getObjectStreamNumber(), eLen);

					streamBytes.append((byte) ((XRefCompressedEntry) objEnt).getIndexInStream());
				} else {
					streamBytes.append((byte) 1);

					writeFieldBytes(streamBytes, objEnt.getOffset() + pos, eLen);

					streamBytes.append((byte) objEnt.getGeneration());
				}
			}
		} else {
			for (int en = 0; en < entries.size(); en++) {
				XrefEntry objEnt = entries.get(en);

				// Only object 0 is marked free here. Entries in an object stream are written as
				// type 2; every other entry is written as in use, with its offset shifted by pos
				// and generation 0.
				if (objEnt.getObjectNumber() == 0) {
					streamBytes.append((byte) 0);
				} else if (objEnt instanceof XRefCompressedEntry) {
					streamBytes.append((byte) 2);
					writeFieldBytes(streamBytes, ((XRefCompressedEntry) objEnt)
							.getObjectStreamNumber(), eLen);
					streamBytes.append((byte) ((XRefCompressedEntry) objEnt).getIndexInStream());
					continue;
				} else {
					streamBytes.append((byte) 1);
				}

				/* Byte offset */
				writeFieldBytes(streamBytes, objEnt.getOffset() + pos, eLen);

				/* Generation Number */
				streamBytes.append((byte) 0);
			}
		}

		/* Write one entry to refer to self */
		streamBytes.append((byte) 1);
		// The header is written right after this, so the current position is where this stream
		// object starts. Its row is appended last to match the last number in Index.
		long xrefLoc = out.getOffset() + pos;

		writeFieldBytes(streamBytes, xrefLoc, eLen);

		streamBytes.append((byte) 0);

		xrefStreamCopy.setData(streamBytes.toByteArray());

		// Rows are raw bytes with no predictor, so any DecodeParms copied from the trailer is
		// removed.
		xrefStreamCopy.remove("DecodeParms");

		out.writeString(streamRef.getObjectNumber() + " " + streamRef.getGeneration() + " obj\n");

		xrefStreamCopy.writeTo(out, null, streamRef.getObjectNumber(), streamRef.getGeneration());

		out.writeString("\nendobj\n");
		return xrefLoc;
	}

	/**
	 * Identify the smallest number of bytes needed to identify any location in
	 * a PDF file with the given length in bytes.
	 * 
	 * @param length
	 *            size of the PDF file we're trying to write
	 * @return smallest number of bytes required to identify any location in the
	 *         PDF file
	 */
	private int bytesNeeded(long length) {
		// Lengths of 256^7 or more get the full 8 bytes.
		for (int octets = 1; octets < 8; octets++) {
			if (length < Math.pow(256, octets))
				return octets;
		}
		return 8;
	}

	/**
	 * Writes the low len bytes of value, most significant first: 0x012345 with len 3 gives 01 23
	 * 45. Higher bytes are dropped.
	 */
	private void writeFieldBytes(ByteBuilder vect, long value, int len) {
		for (int ct = 8 * (len - 1); ct >= 0; ct -= 8) {
			vect.append((byte) ((value >> ct) & 0xFF));
		}
	}

	/**
	 * Returns 0 when there are no entries.
	 */
	public int getLastObjectNumber() {
		int lastObjectNumber = 0;
		for (int x = 0; x < entries.size(); x++) {
			XrefEntry entry = entries.get(x);
			lastObjectNumber = entry.getObjectNumber() > lastObjectNumber ? entry
					.getObjectNumber() : lastObjectNumber;
		}

		return lastObjectNumber;
	}
	
	public void writeXRef(PdfWriter out, long pos, boolean optimize)
			throws IOException {
		Collections.sort(entries);
		out.writeString("xref\n");

		if (optimize) {
			writeCompactTable(out, pos);
		} else {
			writeXRefTable(out, pos);
		}
	}

	/**
	 * One subsection per run of consecutive numbers: 0,1,2,5,6 give "0 3" and "5 2". Needs at
	 * least one entry.
	 */
	private void writeXRefTable(PdfWriter out, long pos) throws IOException {
		int firstIndexNum = 0;
		XrefEntry firstItem = entries.get(0);
		for (int index = 1; index < entries.size(); index++) {
			XrefEntry currentItem = entries.get(index);
			if (currentItem.getObjectNumber() != firstItem.getObjectNumber() + 1) {
				writeSubsection(out, firstIndexNum, index - 1,  pos);
				firstIndexNum = index;
			}

			firstItem = currentItem;
		}

		writeSubsection(out, firstIndexNum,  entries.size() - 1, pos);
	}

	/**
	 * After linking, numbers run without gaps from 0, so a single subsection covers them all.
	 */
	private void writeCompactTable(PdfWriter out, long pos) throws IOException {
		linkFreeEntries();
		writeSubsection(out, 0,  entries.size() - 1, pos);
	}
	
	private void writeEntries(PdfWriter out, Vector<XrefEntry> entries, int firstIndex, int lastIndex, long pos) throws IOException{
		for (int index = firstIndex; index <= lastIndex; index++) {
			out.writeString(entries.get(index).formatEntry(pos));
		}
	}
	
	/**
	 * Reuses an existing free object 0 as the chain head, otherwise creates one. If entries.get(0)
	 * is not that entry, the iterator has not moved past it, so it is kept as a normal entry.
	 */
	private void linkFreeEntries() {
	
		List<XrefEntry> retval = new ArrayList<XrefEntry>();
		XrefEntry te = entries.get(0);
		Iterator<XrefEntry> iter = entries.iterator();
		FreeXrefEntry lastFreeEntry = null;
		
		if (te instanceof FreeXrefEntry && te.getObjectNumber() == 0) {
			lastFreeEntry = (FreeXrefEntry) iter.next();
		}
		
		if (lastFreeEntry == null) {
			lastFreeEntry = new FreeXrefEntry(0, 65535);
		}
		
		retval.add(lastFreeEntry);
		int lastNumUsed = 0;
		
		while (iter.hasNext()) {
			XrefEntry newEntry = iter.next();
			lastFreeEntry = fillFreeGap(lastFreeEntry, newEntry.getObjectNumber(), lastNumUsed, retval);
			lastNumUsed = newEntry.getObjectNumber();
			
			retval.add(newEntry);
		}
		
		entries = new Vector<XrefEntry>(retval);
		
	}
	
	/**
	 * Returns the newest free entry so the next gap continues the same chain.
	 */
	private FreeXrefEntry fillFreeGap(FreeXrefEntry lastFreeEntry, int entryNum, int lastNumUsed, List<XrefEntry> retval) {
		while (entryNum > lastNumUsed + 1) {
			lastFreeEntry.setNextFree(lastNumUsed + 1);
			lastFreeEntry = new FreeXrefEntry(lastNumUsed + 1, 0);
			retval.add(lastFreeEntry);
			
			lastNumUsed++;
		}
		
		return lastFreeEntry;
	}

	/**
	 * Subsection header is "first-number count".
	 */
	private void writeSubsection(PdfWriter out, int first, int last, long pos) throws IOException {
		int id = entries.get(first).getObjectNumber();
		out.writeString(id + " " + (last - first + 1) + "\n");
		writeEntries(out, entries, first, last, pos);
	}
	
	/**
	 * Matches on object number only; generation is ignored.
	 */
	public boolean containsObject(PdfReference objRef) {
		for(Iterator<XrefEntry> iter = entries.iterator(); iter.hasNext(); ) {
			if(iter.next().getObjectNumber() == objRef.getObjectNumber()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the trailer keyword and the trailer dictionary, then startxref with xRefLoc and the
	 * %%EOF marker.
	 */
	public void writeTrailer(PdfWriter out, PdfDictionary trailer, long xRefLoc) throws IOException, PDFException {
		out.writeString("trailer\n");
		// -1, -1 are passed because the trailer is not an indirect object.
		trailer.writeTo(out, null, -1, -1);

		out.writeString("\nstartxref\n" + xRefLoc + "\n");

		out.writeString("%%EOF");
		out.flush();

	}
}
