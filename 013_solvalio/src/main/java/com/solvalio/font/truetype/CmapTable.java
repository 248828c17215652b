/*
 * Maps character codes to TrueType glyph ids by picking one subtable of a font's cmap table and
 * delegating lookups to it, and maps post-table glyph names to codes. The public constructor only
 * records where the cmap starts; readSubtable runs on the first mapCharCode, isValid or glyph-name
 * load and chooses a subtable by preferred platform and encoding, parsing format 0, 2, 4 or 6 data
 * into one of the nested CmapSubtable types. load and empty skip that parsing and install a
 * post-table reverse lookup or an identity mapping. getGlyphId reads the post table's names in
 * glyph order and lets the chosen subtable file them against codes.
 */
package com.solvalio.font.truetype;

import com.solvalio.graphics.font.program.FontProgram;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CmapTable {
	/**
	 * Start of the cmap table in the reader; subtable offsets read from it are relative to this.
	 * Zero means the font has no cmap.
	 */
	private int tableOffset;
	private CmapSubtable subtable;
	private Hashtable<Object, Character> glyphNames;
	/**
	 * Stays true unless the preferred subtable search fails; see readSubtable.
	 */
	private boolean valid = true;

	private static final int UNICODE_PLATFORM = 0;
	private static final int WINDOWS_PLATFORM = 3;
	private static final int MACINTOSH_PLATFORM = 0x01;

	private static final int SYMBOL_ENCODING = 0;
	private static final int WINDOWS_UNICODE_ENCODING = 3;

	private static final int UNICODE_DEFAULT_ENCODING = 0;
	private static final int UNICODE_BMP_ENCODING = 1;

	private BinaryReader reader;
	private boolean parsed = false;

	/**
	 * Holds 1 until readSubtable replaces it with the count from the cmap header.
	 */
	private short numTables = 1;

	public CmapTable(int tableOffset, BinaryReader reader) {
		this.tableOffset = tableOffset;
		this.reader = reader;
	}

	/**
	 * Used by load and empty; marking the table parsed keeps readSubtable from replacing the given
	 * subtable.
	 */
	private CmapTable(CmapSubtable subtable) {
		this.subtable = subtable;
		parsed = true;
	}

	/**
	 * offset is the post table's position; the resulting table maps a code by using it as a
	 * glyph-name key (see ReverseLookupSubtable).
	 */
	public static CmapTable load(BinaryReader reader, int offset) throws IOException {
		CmapTable table = new CmapTable(new ReverseLookupSubtable(reader, offset));
		return table;
	}

	public static CmapTable empty() {
		CmapTable table = new CmapTable(new IdentitySubtable());
		return table;
	}

	/**
	 * Scans the 8-byte encoding records (platform id, encoding id, 32-bit offset) for the first
	 * match with a positive offset; a match whose format createSubtable does not handle yields
	 * null without trying later records.
	 */
	private CmapSubtable findSubtable(int platformId, int encodingId, int numTables, byte[] tables, BinaryReader reader) {
		for (int i = 0; i < numTables; i++) {
			if (platformId == FontProgram.readUnsignedShort(tables, i * 8) && encodingId == FontProgram.readUnsignedShort(tables, 2 + i * 8)) {
				int offset = readOffset(tables, 4 + (i * 8));
				if (offset > 0) {
					return createSubtable(platformId, encodingId, offset, reader);
				}
			}
		}

		return null;
	}

	/**
	 * Tries (platform, encoding) pairs in the order (0,3), (3,1), (1,0), (3,0), then the first
	 * record whatever its ids, then identity mapping. valid turns false only when the last
	 * preferred pair fails, and stays false even if the first-record fallback then succeeds.
	 */
	private void readSubtable(BinaryReader reader) throws IOException {
		parsed = true;

		if (tableOffset == 0) {
			subtable = new IdentitySubtable();
			valid = false;
			return;
		}

		// The header is a version followed by the record count; the records start at tableOffset +
		// 4.
		byte[] buffer = new byte[10];
		reader.readBytesAt(tableOffset, buffer);

		int tableCount = FontProgram.readUnsignedShort(buffer, 2);
		numTables = (short) tableCount;

		byte[] tables = new byte[8 * tableCount];
		reader.readBytesAt(tableOffset + 4, tables);

		subtable = findSubtable(UNICODE_PLATFORM, WINDOWS_UNICODE_ENCODING, tableCount, tables, reader);
		if (subtable == null) {
			subtable = findSubtable(WINDOWS_PLATFORM, UNICODE_BMP_ENCODING, tableCount, tables, reader);
			if (subtable == null) {
				subtable = findSubtable(MACINTOSH_PLATFORM, UNICODE_DEFAULT_ENCODING, tableCount, tables, reader);
				if (subtable == null) {
					subtable = findSubtable(WINDOWS_PLATFORM, SYMBOL_ENCODING, tableCount, tables, reader);
					valid = (subtable != null);
				}
			}
		}

		// The first-record fallback applies only when the table lists at least one record.
		if (subtable == null && tables.length >= 8) {
			int platformId = FontProgram.readUnsignedShort(tables, 0);
			int encodingId = FontProgram.readUnsignedShort(tables, 2);
			int offset = readOffset(tables, 4);
			if (offset > 0) {
				subtable = createSubtable(platformId, encodingId, offset, reader);
			}
		}

		if (subtable == null) {
			subtable = new IdentitySubtable();
			valid = false;
		}
	}

	/**
	 * Reads format and length, the two fields every subtable header starts with; length is the
	 * copy size for the format 4 and 6 parsers. Formats other than 0, 2, 4 and 6 give null.
	 */
	private CmapSubtable createSubtable(int platformId, int encodingId, int offset, BinaryReader reader) {
		byte[] buffer = new byte[14];
		reader.readBytesAt(tableOffset + offset, buffer);

		int format = FontProgram.readUnsignedShort(buffer, 0);
		int length = FontProgram.readUnsignedShort(buffer, 2);

		switch (format) {
			case 0:
				return new ByteEncodingSubtable(platformId, encodingId, reader, tableOffset, offset);
			case 2:
				return new HighByteSubtable(platformId, encodingId, reader, tableOffset, offset, length);
			case 4:
				return new SegmentMappingSubtable(platformId, encodingId, reader, tableOffset, offset, length);
			case 6:
				return new TrimmedSubtable(platformId, encodingId, reader, tableOffset, offset, length);
			default:
				return null;
		}
	}

	/**
	 * Returns the character value that the subtable's fillNames stored for the name, or -1 when
	 * the post table is absent, holds no version 2.0 names, or lacks the name. If no names get
	 * loaded, glyphNames stays null and loading is tried again on each call.
	 */
	public int getGlyphId(String glyphName, int postTable) throws IOException {
		if (glyphNames == null) {
			loadGlyphNames(postTable);
		}

		if (glyphNames == null)
			return -1;

		Character g = glyphNames.get(glyphName);

		return (g != null) ? g.charValue() : -1;
	}

	public int mapCharCode(int charCode, boolean symbolic) throws IOException {
		if (!parsed) {
			readSubtable(reader);
		}

		// A Macintosh Roman subtable (platform 1, encoding 0) is keyed by Mac codes, so for
		// non-symbolic fonts the code is first translated through EncodingTable; a result of -1
		// leaves the code unchanged.
		if (subtable.getPlatformId() == 0x01 && subtable.getEncodingId() == 0 && !symbolic) {
			int newCharCode = com.solvalio.font.truetype.encoding.EncodingTable.getInstance().mapChar((char) charCode);
			if (newCharCode != -1)
				charCode = newCharCode;
		}

		return subtable.mapCharCode(charCode, symbolic);
	}

	// reads the unsigned 32-bit value and narrows it to an int
	private int readOffset(byte[] buffer, int offsetIndex) {
		// XOR then subtract with the sign-extended 0x80000000 yields the signed 32-bit reading,
		// e.g. 0x80000000 becomes -2147483648, so such an offset fails the callers' offset > 0
		// tests.
		return (int) (((FontProgram.readUnsignedInt(buffer, offsetIndex)) ^ 0xFFFFFFFF80000000l) - 0xffffffff80000000l);
	}

	public boolean isValid() throws IOException {
		if (!parsed) {
			readSubtable(reader);
		}
		return valid;
	}

	/**
	 * Parses the post table at tableOffset; bytes 1 and 2 of its 32-bit version tell the versions
	 * apart, and only 2.0 builds glyphNames.
	 */
	private void loadGlyphNames(int tableOffset) throws IOException {
		if (tableOffset == 0)
			return;

		if (!parsed) {
			readSubtable(reader);
		}

		byte[] buffer = new byte[4];

		reader.readBytesAt(tableOffset, buffer);

		// Skips the rest of the 32-byte post header so the next read is numGlyphs.
		reader.seek(reader.getPosition() + 28);

		if (buffer[1] == 0x01 && buffer[2] == 0x00) {
			// this font has well known glyph names
		} else if (buffer[1] == 0x02 && buffer[2] == 0x00) {
			glyphNames = new Hashtable<Object, Character>();
			int numGlyphs = reader.readUnsignedShort();
			byte[] glyphIds = new byte[numGlyphs * 2];
			reader.readBytes(glyphIds);
			Vector<Object> allNames = new Vector<Object>(numGlyphs);
			Vector<String> customNames = new Vector<String>();

			for (int i = 0; i < numGlyphs; i++) {
				int glyphId = FontProgram.readUnsignedShort(glyphIds, i * 2);
				// Indices 0–257 name the standard Macintosh glyphs; larger ones index the Pascal
				// strings stored after the index array, counting from 258.
				if (glyphId <= 257) {
					allNames.add(StandardGlyphNames.names[glyphId]);
				} else {
					// Custom names are read on demand in file order, so index 260 first reads
					// names 258, 259 and 260; the reader stays just past the last name read.
					while (customNames.size() <= glyphId - 258) {
						customNames.add(readPascalString(reader));
					}
					allNames.add(customNames.get(glyphId - 258));
				}
			}

			// allNames is in glyph order: element i is the name of glyph i.
			subtable.fillNames(glyphNames, allNames);
		} else if (buffer[1] == 0x02 && buffer[2] == 0x50) {
			// version 2.5 glyph names are not read

		} else if (buffer[1] == 0x03) {
			if (buffer[2] == 0x00) {
				// this font does not contain glyph names

			}
		}
	}

	/**
	 * Reads a length byte followed by that many bytes, decoded with the platform default charset;
	 * a zero length gives an empty string.
	 */
	private static String readPascalString(BinaryReader reader) throws IOException {
		int nameLength = reader.readUnsignedByte();

		if (nameLength <= 0)
			return "";

		byte[] name = new byte[nameLength];

		reader.readBytes(name);
		return new String(name);
	}

	public int getNumTables() {
		return numTables;
	}

	private static class IdentitySubtable extends CmapSubtable {
		public IdentitySubtable() {
			super(-1, -1);
		}

		/**
		 * Used when there is no usable cmap: codes serve directly as glyph ids.
		 */
		@Override
		public int mapCharCode(int charCode, boolean symbolic) {
			return charCode;
		}

		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {
		}
	}

	private static class ByteEncodingSubtable extends CmapSubtable {
		/**
		 * Format 0 holds one glyph id byte for each code 0–255, starting 6 bytes into the
		 * subtable.
		 */
		private byte[] glyphIdArray = new byte[256];

		public ByteEncodingSubtable(int platformId, int encodingId, BinaryReader reader, int tableOffset, int offset) {
			super(platformId, encodingId);
			reader.readBytesAt(tableOffset + offset + 6, glyphIdArray);
		}

		@Override
		public int mapCharCode(int charCode, boolean symbolic) throws IOException {
			if (charCode < glyphIdArray.length) {
				return glyphIdArray[charCode] & 0xFF;
			} else {
				return 0;
			}
		}

		/**
		 * Stores the name at position i of order against the byte held for code i, for at most the
		 * first 256 names.
		 */
		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {
			for (int i = 0; i < order.size() && i < glyphIdArray.length; i++) {
				glyphNames.put((String) order.get(i), new Character((char) (glyphIdArray[i] & 0xff)));
			}
		}
	}

	private static class SubHeader {
		// first valid low-byte for this high-byte
		int firstCode;
		// number of valid low-byte for this high byte
		int entryCount;
		// index into glyphIndexArray
		int firstGlyphIndex;
		// delta added to non-zero glyph indices
		int idDelta;
	}

	private static class HighByteSubtable extends CmapSubtable {
		private SubHeader[] subHeaders;

		/**
		 * For each high byte, the index of its SubHeader; the file stores byte offsets, which
		 * divided by 8 (the SubHeader size) become indices.
		 */
		private int[] subHeaderKeys = new int[256];

		private byte[] glyphIndexArray;

		public HighByteSubtable(int platformId, int encodingId, BinaryReader reader, int tableOffset, int offset, int length) {
			super(platformId, encodingId);

			// Format 2 data: the 256 keys start 6 bytes in, followed by the SubHeaders and then
			// the glyph index array.
			reader.seek(tableOffset + offset + 6);

			int glyphIndexLength = 0;
			int maxSubHeaderIndex = 0;
			for (int i = 0; i < 256; i++) {
				int subHeaderIndex = reader.readUnsignedShort() / 8;
				subHeaderKeys[i] = subHeaderIndex;

				maxSubHeaderIndex = (subHeaderIndex > maxSubHeaderIndex) ? subHeaderIndex : maxSubHeaderIndex;
			}

			int currentGlyphIndex = 0;
			int numRanges = maxSubHeaderIndex + 1;
			subHeaders = new SubHeader[numRanges];
			for (int i = 0; i < subHeaders.length; i++) {
				subHeaders[i] = new SubHeader();
				subHeaders[i].firstCode = reader.readUnsignedShort();
				subHeaders[i].entryCount = reader.readUnsignedShort();

				subHeaders[i].idDelta = reader.readShort();

				// The idRangeOffset field is read past; firstGlyphIndex is instead the byte offset
				// of each range's entries when all ranges' entries are laid end to end.
				reader.readUnsignedShort();

				subHeaders[i].firstGlyphIndex = currentGlyphIndex;
				currentGlyphIndex += subHeaders[i].entryCount * 2;

				glyphIndexLength += subHeaders[i].entryCount;
			}

			glyphIndexArray = new byte[glyphIndexLength * 2];
			reader.readBytes(glyphIndexArray);
		}

		@Override
		public int mapCharCode(int charCode, boolean symbolic) throws IOException {
			// Example: code 0x8140 uses key 0x81 and low byte 0x40; it maps only if 0x40 lies in
			// [firstCode, firstCode + entryCount), and a nonzero stored id is shifted by idDelta
			// mod 65536.
			int hiByte = (charCode >> 8) & 0xff;
			int subHeaderIndex = subHeaderKeys[hiByte];
			if (subHeaderIndex >= subHeaders.length) {
				return 0;
			}

			int loByte = charCode & 0xff;
			if (loByte < subHeaders[subHeaderIndex].firstCode || loByte >= subHeaders[subHeaderIndex].firstCode + subHeaders[subHeaderIndex].entryCount) {
				return 0;
			} else {
				int glyphIndex = subHeaders[subHeaderIndex].firstGlyphIndex + (loByte - subHeaders[subHeaderIndex].firstCode) * 2;
				int glyphId = FontProgram.readUnsignedShort(glyphIndexArray, glyphIndex);
				return (glyphId != 0) ? ((glyphId + subHeaders[subHeaderIndex].idDelta) & 0xffff) : 0;
			}
		}

		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {
		}
	}

	private static class SegmentMappingSubtable extends CmapSubtable {
		/**
		 * The whole format 4 subtable; the offsets below are byte positions in it.
		 */
		private byte[] data;

		private int segCount;
		private int endCodeOffset;
		private int startCodeOffset;
		private int idDeltaOffset;
		private int idRangeOffsetBase;

		private boolean highByteFlag = false;

		public SegmentMappingSubtable(int platformId, int encodingId, BinaryReader reader, int tableOffset, int offset, int length) {
			super(platformId, encodingId);

			data = new byte[length];
			reader.readBytesAt(tableOffset + offset, data);

			// With segCountX2 = 4, endCode is at 14, startCode at 20 (after a 2-byte pad), idDelta
			// at 24 and idRangeOffset at 28.
			int segCountX2 = readUShortAt(6);
			segCount = segCountX2 >> 1;

			endCodeOffset = 14;
			startCodeOffset = 16 + segCountX2;
			idDeltaOffset = 16 + (segCountX2 * 2);
			idRangeOffsetBase = 16 + (segCountX2 * 3);

			// For encoding 0, when the first segment starts at 0xF000 or above, codes are shifted
			// into that area, e.g. 0x41 looks up 0xF041.
			if (encodingId == 0 && readUShortAt(startCodeOffset) >= 0xf000) {
				highByteFlag = true;
			}
		}

		/**
		 * Out-of-range positions read as 0 rather than throwing, so a short table yields glyph 0.
		 */
		private int readUShortAt(int pos) {
			if (pos < 0 || pos + 1 >= data.length) {
				return 0;
			}
			return FontProgram.readUnsignedShort(data, pos);
		}

		private int readShortAt(int pos) {
			if (pos < 0 || pos + 1 >= data.length) {
				return 0;
			}
			return FontProgram.readShort(data, pos);
		}

		@Override
		public int mapCharCode(int charCode, boolean symbolic) throws IOException {

			if (highByteFlag) {
				charCode |= 0xf000;
			}

			int startCode;
			int endCode;

			// Linear scan; the first segment whose [startCode, endCode] contains the code decides.
			for (int i = 0; i < segCount; i++) {
				int index = i * 2;

				startCode = readUShortAt(startCodeOffset + index);
				endCode = readUShortAt(endCodeOffset + index);

				if (startCode <= charCode && endCode >= charCode) {

					if (readUShortAt(idRangeOffsetBase + index) == 0) {
						// Without a range offset the glyph is code + idDelta mod 65536, e.g. code
						// 65 with idDelta -29 gives 36.
						return (readShortAt(idDeltaOffset + index) + charCode) & 0xffff;
					} else {
						int charIndex = (((charCode & 0xffff) - readUShortAt(startCodeOffset + index)) & 0xffff);

						// idRangeOffset is relative to its own position, so adding that position
						// gives the place in data of the segment's glyph ids; this code's entry
						// lies charIndex words further.
						int glyphIndexAddr = ((readUShortAt(idRangeOffsetBase + index) + (idRangeOffsetBase + index)) & 0xffff);

						int glyphId = readUShortAt(glyphIndexAddr + (charIndex << 1));
						if (glyphId != 0) {
							// The char cast keeps the sum within 0–65535.
							return (char) (glyphId + readUShortAt(idDeltaOffset + index));
						} else {
							return 0;
						}
					}
				}
			}

			return 0;
		}

		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {
			int startCode;
			int endCode;

			// Visits every segment but the last, storing each code under the name order gives for
			// its glyph; a name reached by several codes keeps the last one.
			for (int i = 0; i < segCount - 1; i++) {
				int index = i * 2;

				startCode = readUShortAt(startCodeOffset + index);
				endCode = readUShortAt(endCodeOffset + index);

				for (int code = startCode; code <= endCode; code++) {
					int glyphIndex = 0;

					if (readUShortAt(idRangeOffsetBase + index) == 0) {
						glyphIndex = (readUShortAt(idDeltaOffset + index) + code) & 0xffff;
					} else {
						int charIndex = (((code & 0xffff) - readUShortAt(startCodeOffset + index)) & 0xffff);

						int glyphIndexAddr = ((readUShortAt((idRangeOffsetBase + index)) + idRangeOffsetBase + index) & 0xffff);

						glyphIndex = readUShortAt(glyphIndexAddr + (charIndex << 1));
						if (glyphIndex != 0) {
							glyphIndex = (glyphIndex + readUShortAt(idDeltaOffset + index)) & 0xffff;
						}
					}

					// Glyphs past the end of the name list, or with a null name, are skipped.
					if (glyphIndex < order.size()) {
						if (order.get(glyphIndex) != null) {
							glyphNames.put(order.get(glyphIndex), new Character((char) code));
						}
					}
				}
			}
		}
	}

	private static class TrimmedSubtable extends CmapSubtable {
		/**
		 * The whole format 6 subtable: firstCode at 6, entryCount at 8, then one 16-bit glyph id
		 * per code from offset 10.
		 */
		private byte[] data;
		private int firstCode;
		private int entryCount;

		private int highByteBits = 0;
		private boolean hasHighBits = false;

		public TrimmedSubtable(int platformId, int encodingId, BinaryReader reader, int tableOffset, int offset, int length) {
			super(platformId, encodingId);

			data = new byte[length];
			reader.readBytesAt(tableOffset + offset, data);

			firstCode = (data.length >= 10) ? FontProgram.readUnsignedShort(data, 6) : 0;
			entryCount = (data.length >= 10) ? FontProgram.readUnsignedShort(data, 8) : 0;

			// When codes start at 0xF000 or above, the high byte of firstCode is ORed into each
			// queried code, e.g. firstCode 0xF020 turns 0x41 into 0xF041.
			if (firstCode >= 0xf000) {
				hasHighBits = true;
				highByteBits = firstCode & 0xff00;
			}
		}

		@Override
		public int mapCharCode(int charCode, boolean symbolic) throws IOException {

			if (hasHighBits) {
				charCode |= highByteBits;
			}

			if (charCode < firstCode || charCode >= (entryCount + firstCode)) {
				return 0;
			} else {
				int index = ((charCode - firstCode) << 1);
				// Entries past the copied data map to glyph 0.
				if (10 + index + 1 >= data.length) {
					return 0;
				}
				return FontProgram.readUnsignedShort(data, 10 + index);
			}
		}

		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {

			// Walks positions in order from firstCode up to the last covered code, storing each
			// name against the glyph id in its slot.
			for (int i = firstCode; i < order.size() && i < entryCount + firstCode; i++) {
				int index = ((i - firstCode) << 1);
				if (10 + index + 1 >= data.length) {
					break;
				}

				char gId = (char) (FontProgram.readUnsignedShort(data, 10 + index) & 0xffff);

				glyphNames.put((String) order.get(i), new Character(gId));
			}
		}
	}

	private static class ReverseLookupSubtable extends CmapSubtable {
		/**
		 * Keyed by entries of StandardGlyphNames.names, valued by their index.
		 */
		private Hashtable<Character, Integer> reverseMap = new Hashtable<Character, Integer>();

		public ReverseLookupSubtable(BinaryReader reader, int postTable) throws IOException {
			// Parses the post table like loadGlyphNames, but for version 2.0 it records only the
			// indices 0–257 found in the index array that have a standard name; custom names are
			// never read.
			super(-1, 1);

			byte[] buffer = new byte[4];

			reader.readBytesAt(postTable, buffer);

			reader.seek(reader.getPosition() + 28);

			if (buffer[1] == 0x01 && buffer[2] == 0x00) {
				// this font has well known glyph names

			} else if (buffer[1] == 0x02 && buffer[2] == 0x00) {
				int numGlyphs = reader.readUnsignedShort();
				byte[] glyphIds = new byte[numGlyphs * 2];
				reader.readBytes(glyphIds);

				for (int i = 0; i < numGlyphs; i++) {
					int glyphId = FontProgram.readUnsignedShort(glyphIds, i * 2);
					if(glyphId <= 257 && StandardGlyphNames.names[glyphId] != null)
						reverseMap.put(StandardGlyphNames.names[glyphId], new Integer(glyphId));
				}
			} else if (buffer[1] == 0x02 && buffer[2] == 0x50) {
				// version 2.5 glyph names are not read

			} else if (buffer[1] == 0x03) {
				if (buffer[2] == 0x00) {
					// this font does not contain glyph names

				}
			}
		}

		@Override
		public int mapCharCode(int charCode, boolean symbolic) throws IOException {
			// The code is used as a character key; a miss gives glyph 0.
			Integer index = reverseMap.get(new Character((char) charCode));

			return (index != null) ? index.intValue() : 0;
		}

		@Override
		public void fillNames(Hashtable<Object, Character> glyphNames, Vector<Object> order) {
			// no-op: this is a reverse lookup table not a forward lookup
		}
	}
}
