package com.solvalio.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

/**
 * Collects cross-reference entries and writes them out either as a classic
 * xref table or as an xref stream.
 */
public class XrefWriter {
	private boolean incremental;
	private Vector entries;

	private static final DecimalFormat offsetFormat = new DecimalFormat(
			"0000000000"); //$NON-NLS-1$
	private static final DecimalFormat generationFormat = new DecimalFormat(
			"00000"); //$NON-NLS-1$

	/**
	 * Constructs an XrefWriter
	 * 
	 * @param incremental
	 *            if the xref table is for an incremental append to a PDF file.
	 */
	public XrefWriter(boolean incremental) {
		this.incremental = incremental;
		entries = new Vector();
		if (!this.incremental) {
			// A full table starts with object 0 as the head of the free list, generation 65535; an
			// incremental append leaves it out.
			entries.addElement(new FreeXrefEntry(0, 65535));
		}
	}

	/**
	 * Adds an entry to the Xref table referencing the given object's offset
	 * into the PDF file.
	 * 
	 * @param pdfRef
	 *            the object to add
	 * @param offset
	 *            the byte offset into the file of the object.
	 */
	public void addEntry(PdfReference pdfRef, long offset) {
		entries.addElement(new XrefEntry(pdfRef.getObjectNumber(), pdfRef
				.getGeneration(), offset));
	}

	/**
	 * Writes out the list of Xref entries as a new stream object for Xref
	 * streams.
	 * 
	 * @param pdf
	 *            the document whose trailer dictionary is used for the stream
	 * @param writer
	 *            the writer to write the Xref to
	 * @param offsetBase
	 *            the offset into the writer of the first byte to write (the
	 *            writer may be for an incremental update).
	 * @param prevOffset
	 *            the offset of the previous Xref table
	 * @param indexed
	 *            if all entries from object 0 on are written, without an
	 *            Index entry
	 * @return an XrefStreamInfo object containing information about the Xref
	 *         stream created.
	 * @throws IOException
	 * @throws PDFException
	 */
	public XrefStreamInfo writeXrefStream(PdfDocument pdf, PdfWriter writer,
			long offsetBase, long prevOffset, boolean indexed)
			throws IOException, PDFException {
		PdfDictionary trailer = pdf.getTrailer();
		PdfStream stream = new PdfStream(trailer);
		PdfReference streamRef = pdf.addObject((PdfObject) stream);

		stream.put("Type", new PdfName("XRef")); //$NON-NLS-1$ //$NON-NLS-2$
		// Size is one more than this stream's object number, the stream having just been added to
		// the document.
		stream.put("Size", new PdfInteger(streamRef.getObjectNumber() + 1)); //$NON-NLS-1$
		// The stream dictionary starts from the trailer's entries, so a full write must drop any
		// Prev carried over, and an incremental one points back to the earlier section.
		if (!incremental) {
			stream.remove("Prev"); //$NON-NLS-1$
		} else {
			stream.put("Prev", new PdfNumber(prevOffset)); //$NON-NLS-1$
		}

		// determine W and Index
		long maxOffset;
		// Sorting by object number is required both for finding consecutive runs and for filling
		// gaps with free entries.
		Collections.sort(entries);
		if (indexed) {
			stream.remove("Index"); //$NON-NLS-1$
			maxOffset = ((XrefEntry) entries.get(0)).getOffset() + offsetBase;
			for (int i = 1; i < entries.size(); i++) {
				maxOffset = Math.max(maxOffset,
						((XrefEntry) entries.get(i)).getOffset() + offsetBase);
			}
		} else {
			// Index is built as pairs of first object number and count, one pair per run of
			// consecutive numbers; entries 0,1,2,5,6 give [0 3 5 2].
			XrefEntry prevEntry = (XrefEntry) entries.get(0);
			int start = prevEntry.getObjectNumber();
			int prevNum = prevEntry.getObjectNumber();

			maxOffset = prevEntry.getOffset() + offsetBase;
			PdfArray index = new PdfArray();

			for (int i = 1; i < entries.size(); i++) {
				XrefEntry entry = (XrefEntry) entries.get(i);
				maxOffset = Math.max(maxOffset, entry.getOffset() + offsetBase);
				if (entry.getObjectNumber() != prevNum + 1) {
					index.add(new PdfInteger(start));
					index.add(new PdfInteger(prevNum - start + 1));
					start = entry.getObjectNumber();
				}
				prevNum = entry.getObjectNumber();
			}

			// add the xref stream
			if (streamRef.getObjectNumber() == prevNum + 1) {
				prevNum++;
				index.add(new PdfInteger(start));
				index.add(new PdfInteger(prevNum - start + 1));
			} else {
				index.add(new PdfInteger(start));
				index.add(new PdfInteger(prevNum - start + 1));
				index.add(new PdfInteger(streamRef.getObjectNumber()));
				index.add(new PdfInteger(1));
			}

			stream.put("Index", index); //$NON-NLS-1$
		}

		// determine the field width and write out the W header entry
		int fieldWidth = countBytes(maxOffset);
		PdfArray w = new PdfArray();
		w.add(new PdfInteger(1)); // type field is always 1 byte
		w.add(new PdfInteger(fieldWidth));
		w.add(new PdfInteger(1)); // generation is always 1 byte
		stream.put("W", w); //$NON-NLS-1$

		// build the binary entry data for the stream
		ByteBuilder buf = new ByteBuilder();
		if (indexed) {
			int maxNum = 0;
			// Every number from 0 up is written, so gaps become free entries chained through their
			// next-free fields: entries 0,1,4 add free 2 and 3, object 0 points to 2, and 2 points
			// to 3.
			FreeXrefEntry xref = new FreeXrefEntry(0, 65535);
			Vector list = new Vector();
			list.add(xref);
			// Starts at 1 because a fresh object 0 entry replaces the first sorted entry.
			for (int i = 1; i < entries.size();) {
				XrefEntry cur = (XrefEntry) entries.get(i++);
				while (cur.getObjectNumber() > maxNum + 1) {
					FreeXrefEntry nxref = new FreeXrefEntry(maxNum + 1, 0);
					list.add(nxref);
					maxNum++;
					xref.setNextFree(maxNum);
					xref = nxref;
				}
				list.add(cur);
				maxNum = cur.getObjectNumber();
			}

			// Numbers below the stream object are filled with free entries, so that the stream's
			// entry, appended last, lands at its own object number.
			while (streamRef.getObjectNumber() > maxNum + 1) {
				list.add(new FreeXrefEntry(maxNum + 1, 0));
				maxNum++;
			}

			for (int i = 0; i < list.size(); i++) {
				XrefEntry entry = (XrefEntry) list.get(i);
				if (entry instanceof FreeXrefEntry) {
					// Type 0 entries carry the next free object number in the second field; type 1
					// entries carry the offset.
					buf.append((byte) 0);
					writeField(buf, ((FreeXrefEntry) entry).getNextFree(),
							fieldWidth);
				} else {
					buf.append((byte) 1);
					writeField(buf, entry.getOffset() + offsetBase, fieldWidth);
				}
				buf.append((byte) 0);
			}
		} else {
			// write out the entries
			for (int i = 0; i < entries.size(); i++) {
				XrefEntry entry = (XrefEntry) entries.get(i);
				if (entry.getObjectNumber() == 0) {
					buf.append((byte) 0); // type
				} else {
					buf.append((byte) 1);
				}
				writeField(buf, entry.getOffset() + offsetBase, fieldWidth);
				buf.append((byte) 0); // generation
			}
		}

		// write out the entry for this stream
		buf.append((byte) 1);
		// Taken before the "obj" header is written, so this is exactly where the stream object
		// begins.
		long streamOffset = writer.getOffset() + offsetBase;
		writeField(buf, streamOffset, fieldWidth);
		buf.append((byte) 0);

		// set the entry data as the stream's content
		stream.setDeflatedData(buf.toByteArray());
		// remove any decode parameters taken over from the trailer
		stream.remove("DecodeParms"); //$NON-NLS-1$

		writer.writeString(streamRef.getObjectNumber() + " " //$NON-NLS-1$
				+ streamRef.getGeneration() + " obj\n"); //$NON-NLS-1$
		stream.writeTo(writer, null, streamRef.getObjectNumber(), streamRef
				.getGeneration());
		writer.writeString("\nendobj\n"); //$NON-NLS-1$

		return new XrefStreamInfo(streamOffset, streamRef);
	}

	/**
	 * Returns 1 to 8; 255 gives 1, 256 gives 2, 65536 gives 3.
	 */
	private int countBytes(long maxOffset) {
		for (int i = 1; i < 8; i++) {
			if (maxOffset < Math.pow(256, i)) {
				return i;
			}
		}
		return 8;
	}

	/**
	 * Big-endian, high byte first; 0x012345 at width 3 gives 01 23 45, and bytes above the width
	 * are dropped.
	 */
	private void writeField(ByteBuilder buf, long val, int fieldWidth) {
		int shift = 8 * (fieldWidth - 1);
		for (int i = 0; i < fieldWidth; i++) {
			buf.append((byte) ((val >> shift) & 0xff));
			shift -= 8;
		}
	}

	/**
	 * Returns 0 when there are no entries.
	 */
	public int getMaxObjectNumber() {
		int max = 0;
		for (int i = 0; i < entries.size(); i++) {
			XrefEntry entry = (XrefEntry) entries.get(i);
			max = (entry.getObjectNumber() > max) ? entry.getObjectNumber()
					: max;
		}
		return max;
	}

	/**
	 * Writes out the xref table entries.
	 * 
	 * @param writer
	 *            the writer to write bytes to.
	 * @param offsetBase
	 *            the offset into the writer of the first byte in the PDF file.
	 * @param singleSubsection
	 *            if only a single subsection should be written.
	 * @throws IOException
	 */
	public void writeXrefTable(PdfWriter writer, long offsetBase,
			boolean singleSubsection) throws IOException {
		Collections.sort(entries);

		writer.writeString("xref\n"); //$NON-NLS-1$

		// One subsection "0 N" with N one past the highest object number; entries 0,1,3 give "0 4"
		// with free entry 2 filled in and chained as in the stream path.
		if (singleSubsection) {
			writer.writeString("0 " + (getMaxObjectNumber() + 1) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			int maxNum = 0;

			Vector list = new Vector();
			FreeXrefEntry xref = new FreeXrefEntry(0, 65535);
			list.add(xref);
			// Starts at 1, taking the first sorted entry to be object 0.
			for (int i = 1; i < entries.size();) {
				XrefEntry cur = (XrefEntry) entries.get(i++);
				while (cur.getObjectNumber() > maxNum + 1) {
					FreeXrefEntry nxref = new FreeXrefEntry(maxNum + 1, 0);
					list.add(nxref);
					maxNum++;
					xref.setNextFree(maxNum);
					xref = nxref;
				}
				list.add(cur);
				maxNum = cur.getObjectNumber();
			}

			for (int i = 0; i < list.size(); i++) {
				XrefEntry entry = (XrefEntry) list.get(i);
				writer.writeString(entry.formatEntry(offsetBase));
			}
		} else {
			// start and the end passed to writeSubsection are indexes into entries, not object
			// numbers.
			int start = 0;
			XrefEntry prevEntry = (XrefEntry) entries.get(0);
			for (int i = 1; i < entries.size(); i++) {
				XrefEntry entry = (XrefEntry) entries.get(i);
				if (entry.getObjectNumber() != prevEntry.getObjectNumber() + 1) {
					writeSubsection(writer, start, i - 1, offsetBase);
					start = i;
				}
				prevEntry = entry;
			}
			writeSubsection(writer, start, entries.size() - 1, offsetBase);
		}
	}

	private void writeSubsection(PdfWriter writer, int start, int end,
			long offsetBase) throws IOException {
		// The header gives the first object number and the count of entries that follow.
		int startObjNum = ((XrefEntry) entries.get(start)).getObjectNumber();

		writer
				.writeString(startObjNum + " " + (end - start + 1) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = start; i <= end; i++) {
			XrefEntry entry = (XrefEntry) entries.get(i);
			// Each line is 20 bytes: a 10-digit offset, a space, a 5-digit generation, a space,
			// the type, a space and a newline.
			if (entry.getObjectNumber() == 0) {
				writer
						.writeString(offsetFormat.format(0)
								+ " 65535 f \n"); //$NON-NLS-1$
			} else {
				writer
						.writeString(offsetFormat
								.format(entry.getOffset() + offsetBase)
								+ " " + generationFormat.format(entry.getGeneration()) + " n \n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}
}
