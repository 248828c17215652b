package org.apache.poi.hwpf;

import org.apache.poi.util.LittleEndian;

/**
 * Reads fc/lcb pairs of the File Information Block that FileInformationBlock has no getter for,
 * straight from the WordDocument stream, and hands out that stream for records kept in it.
 */
public final class FibFields {

	private FibFields() {
	}

	public static byte[] getMainStream(HWPFDocumentCore doc) {
		return doc._mainStream;
	}

	/** Offset in the table stream of the structure the pair at this index points to. */
	public static int getOffset(HWPFDocumentCore doc, int field) {
		return LittleEndian.getInt(doc._mainStream, pairsStart(doc._mainStream) + field * 8);
	}

	/** Size in bytes of the structure the pair at this index points to; 0 if there is none. */
	public static int getSize(HWPFDocumentCore doc, int field) {
		return LittleEndian.getInt(doc._mainStream, pairsStart(doc._mainStream) + field * 8 + 4);
	}

	/**
	 * The pairs follow the 32 byte FibBase, the counted 16-bit and 32-bit value arrays and the
	 * 16-bit pair count.
	 */
	private static int pairsStart(byte[] mainStream) {
		int pos = 32;
		int csw = LittleEndian.getUShort(mainStream, pos);
		pos += 2 + csw * 2;
		int cslw = LittleEndian.getUShort(mainStream, pos);
		pos += 2 + cslw * 4;
		return pos + 2;
	}
}
