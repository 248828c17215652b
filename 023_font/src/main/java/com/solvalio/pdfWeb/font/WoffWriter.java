package com.solvalio.pdfWeb.font;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.data.WritableFontData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Converts a font to WOFF 1.0: the 44-byte header, a directory of the tables in tag order, and
 * each table compressed with zlib where that makes it smaller, each padded to four bytes. No
 * metadata or private data block is written.
 */
public class WoffWriter {
	private static final int WOFF_SIGNATURE = 0x774F4646;
	private static final int HEADER_SIZE = 44;
	private static final int DIRECTORY_ENTRY_SIZE = 20;

	public WritableFontData convert(Font font) throws IOException {
		// The tables are taken from the serialized font, so the checksums and the head table's
		// checksum adjustment are the ones a TrueType file would have.
		ByteArrayOutputStream sfnt = new ByteArrayOutputStream();
		FontFactory.getInstance().serializeFont(font, sfnt);
		ReadableFontData in = ReadableFontData.createReadableFontData(sfnt.toByteArray());

		int numTables = in.readUShort(4);
		byte[][] tables = new byte[numTables][];
		int[] tags = new int[numTables];
		long[] checksums = new long[numTables];
		int[] origLengths = new int[numTables];
		int totalSfntSize = 12 + 16 * numTables;
		for (int i = 0; i < numTables; i++) {
			int entry = 12 + i * 16;
			tags[i] = in.readULongAsInt(entry);
			checksums[i] = in.readULong(entry + 4);
			int offset = in.readULongAsInt(entry + 8);
			origLengths[i] = in.readULongAsInt(entry + 12);
			byte[] table = new byte[origLengths[i]];
			in.readBytes(offset, table, 0, table.length);
			byte[] compressed = compress(table);
			tables[i] = compressed.length < table.length ? compressed : table;
			totalSfntSize += pad4(origLengths[i]);
		}

		int length = HEADER_SIZE + DIRECTORY_ENTRY_SIZE * numTables;
		for (byte[] table : tables)
			length += pad4(table.length);

		WritableFontData out = WritableFontData.createWritableFontData(length);
		out.writeULong(0, WOFF_SIGNATURE & 0xFFFFFFFFL);
		out.writeULong(4, in.readULong(0));
		out.writeULong(8, length);
		out.writeUShort(12, numTables);
		out.writeUShort(14, 0);
		out.writeULong(16, totalSfntSize);
		out.writeUShort(20, 1);
		out.writeUShort(22, 0);
		for (int pos = 24; pos < HEADER_SIZE; pos += 4)
			out.writeULong(pos, 0);

		// The sfnt directory is already sorted by tag, and the table data follows in that order.
		int dataOffset = HEADER_SIZE + DIRECTORY_ENTRY_SIZE * numTables;
		for (int i = 0; i < numTables; i++) {
			int entry = HEADER_SIZE + i * DIRECTORY_ENTRY_SIZE;
			out.writeULong(entry, tags[i] & 0xFFFFFFFFL);
			out.writeULong(entry + 4, dataOffset);
			out.writeULong(entry + 8, tables[i].length);
			out.writeULong(entry + 12, origLengths[i]);
			out.writeULong(entry + 16, checksums[i]);
			out.writeBytes(dataOffset, tables[i]);
			for (int pad = tables[i].length; pad < pad4(tables[i].length); pad++)
				out.writeByte(dataOffset + pad, (byte) 0);
			dataOffset += pad4(tables[i].length);
		}
		return out;
	}

	private static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return out.toByteArray();
	}

	private static int pad4(int length) {
		return (length + 3) & ~3;
	}
}
