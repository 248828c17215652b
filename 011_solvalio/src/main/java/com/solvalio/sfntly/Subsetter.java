/*
 * Builds a new font from an existing one by copying each table's bytes into a font builder, then
 * writing glyf, loca and hmtx anew and patching head, maxp and hhea for the chosen glyph set.
 * Callers configure an instance with setGlyphs, setCMaps and setRemoveTables before calling
 * subset(). Each subclass picks, through the constructor, whether glyphs are renumbered and
 * whether instructions are dropped. chooseGlyphs fills an old-to-new id map; writeGlyphs uses it
 * to relabel composite components, and buildCMapTable uses it to point characters at the new ids.
 * Glyph data is handled as raw big-endian bytes through the small get and put helpers.
 */
package com.solvalio.sfntly;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.table.Table;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.HorizontalMetricsTable;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds a new TrueType font from part of another: the chosen glyphs, the chosen cmaps rebuilt
 * for them, and every other table except the ones to remove. The glyf, loca, hmtx, head, maxp
 * and hhea tables are written for the new glyph set; glyph offsets are always long.
 */
public abstract class Subsetter {
	/**
	 * Flag bits of a composite glyph's component records in the TrueType glyf format. They decide
	 * the size of each record and whether instructions follow the last one.
	 */
	private static final int ARG_1_AND_2_ARE_WORDS = 0x0001;
	private static final int WE_HAVE_A_SCALE = 0x0008;
	private static final int MORE_COMPONENTS = 0x0020;
	private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
	private static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;
	private static final int WE_HAVE_INSTRUCTIONS = 0x0100;

	protected final Font font;
	protected final FontFactory factory;
	private final boolean renumber;
	private final boolean stripHints;
	/**
	 * Left null, the cmap table is copied unchanged by subset().
	 */
	private List<CMapTable.CMapId> cmapIds;
	private int numberOfCMaps;
	/**
	 * Left null, chooseGlyphs keeps every glyph of the font.
	 */
	private List<Integer> glyphs;
	/**
	 * Table tags as ints. A listed table is not copied, and a listed hmtx is also not rewritten.
	 */
	private Set<Integer> removeTables = new HashSet<Integer>();

	protected Subsetter(Font font, FontFactory factory, boolean renumber, boolean stripHints) {
		this.font = font;
		this.factory = factory;
		this.renumber = renumber;
		this.stripHints = stripHints;
	}

	/** The cmaps to keep, in order of preference; at most number of those the font has are kept. */
	public void setCMaps(List<CMapTable.CMapId> cmapIds, int number) {
		this.cmapIds = cmapIds;
		this.numberOfCMaps = number;
	}

	public void setGlyphs(List<Integer> glyphs) {
		this.glyphs = glyphs;
	}

	public void setRemoveTables(Set<Integer> removeTables) {
		this.removeTables = removeTables;
	}

	public Font.Builder subset() throws IOException {
		Font.Builder builder = factory.newFontBuilder();
		LocaTable loca = font.getTable(Tag.loca);
		GlyphTable glyf = font.getTable(Tag.glyf);
		// Glyphs and metrics are rebuilt only when all four tables exist. Otherwise every table is
		// copied as it is, apart from removed tables and the cmap.
		boolean rebuild = loca != null && glyf != null && font.hasTable(Tag.head) && font.hasTable(Tag.maxp);

		// old glyph id at each new id; -1 for a glyph that is emptied
		List<Integer> order = new ArrayList<Integer>();
		// Maps the old id to the new id for each kept glyph. It stays empty without a rebuild,
		// which buildCMapTable reads as keeping the cmap's own ids.
		Map<Integer, Integer> newIds = new HashMap<Integer, Integer>();
		if (rebuild)
			chooseGlyphs(loca, glyf, order, newIds);

		for (Map.Entry<Integer, ? extends Table> entry : font.tableMap().entrySet()) {
			int tag = entry.getKey();
			if (removeTables.contains(tag))
				continue;
			// A fresh copy of the table's bytes, so the patches below change only the new font.
			byte[] data = bytes(entry.getValue().readFontData());
			if (rebuild) {
				// These three tables are written afresh after the loop by writeGlyphs and
				// writeMetrics.
				if (tag == Tag.glyf || tag == Tag.loca || tag == Tag.hmtx)
					continue;
				// Offset 50 of head is indexToLocFormat, and 1 selects the 4-byte loca offsets
				// that writeGlyphs writes. Offset 4 of maxp is numGlyphs. Offset 34 of hhea is
				// numberOfHMetrics, which matches the one full metric per glyph written by
				// writeMetrics.
				if (tag == Tag.head)
					putShort(data, 50, 1);
				else if (tag == Tag.maxp)
					putShort(data, 4, order.size());
				else if (tag == Tag.hhea && font.hasTable(Tag.hmtx))
					putShort(data, 34, order.size());
			}
			// The cmap bytes are replaced only when setCMaps was called.
			if (tag == Tag.cmap && cmapIds != null)
				data = buildCMapTable(newIds);
			builder.newTableBuilder(tag, ReadableFontData.createReadableFontData(data));
		}

		if (rebuild) {
			writeGlyphs(builder, loca, glyf, order, newIds);
			if (font.hasTable(Tag.hmtx) && !removeTables.contains(Tag.hmtx))
				writeMetrics(builder, order);
		}
		return builder;
	}

	/**
	 * Renumbering keeps the glyph list's order, with glyph 0 added first when missing and the
	 * components of kept composite glyphs added at the end. Otherwise every glyph keeps its id.
	 */
	private void chooseGlyphs(LocaTable loca, GlyphTable glyf, List<Integer> order, Map<Integer, Integer> newIds) {
		int numGlyphs = loca.numGlyphs();
		List<Integer> wanted = new ArrayList<Integer>();
		if (glyphs == null) {
			for (int i = 0; i < numGlyphs; i++)
				wanted.add(i);
		} else {
			if (!glyphs.contains(0))
				wanted.add(0);
			for (Integer glyph : glyphs) {
				// Nulls, negatives, ids past the last glyph and repeats are dropped. With 5
				// glyphs, [3, 3, -1, 7] gives wanted [0, 3].
				if (glyph != null && glyph >= 0 && glyph < numGlyphs && !wanted.contains(glyph))
					wanted.add(glyph);
			}
		}
		Set<Integer> kept = new HashSet<Integer>(wanted);
		// wanted grows inside this loop, so appended components are scanned too, which reaches
		// nested composites; kept stops any id from being added twice.
		for (int i = 0; i < wanted.size(); i++) {
			for (int component : components(glyphBytes(loca, glyf, wanted.get(i)))) {
				if (component < numGlyphs && kept.add(component))
					wanted.add(component);
			}
		}
		// A glyph's new id is its position in wanted. For wanted [0, 3, 9], order is [0, 3, 9] and
		// newIds maps 0 to 0, 3 to 1 and 9 to 2.
		if (renumber) {
			for (int old : wanted) {
				newIds.put(old, order.size());
				order.add(old);
			}
		} else {
			// Without renumbering, order has one entry per original glyph, with -1 where the glyph
			// is not kept, so ids stay the same and dropped glyphs become empty.
			for (int i = 0; i < numGlyphs; i++) {
				order.add(kept.contains(i) ? i : -1);
				if (kept.contains(i))
					newIds.put(i, i);
			}
		}
	}

	private void writeGlyphs(Font.Builder builder, LocaTable loca, GlyphTable glyf, List<Integer> order,
			Map<Integer, Integer> newIds) throws IOException {
		ByteArrayOutputStream glyfOut = new ByteArrayOutputStream();
		// One 4-byte offset per glyph plus a closing one, so the length of glyph i is entry i+1
		// minus entry i.
		byte[] locaData = new byte[(order.size() + 1) * 4];
		for (int i = 0; i < order.size(); i++) {
			// Written before the skips, so an emptied or zero-length glyph gets the same offset as
			// the next glyph, and thus length 0.
			putInt(locaData, i * 4, glyfOut.size());
			int old = order.get(i);
			if (old < 0)
				continue;
			byte[] glyph = glyphBytes(loca, glyf, old);
			if (glyph.length == 0)
				continue;
			// A negative numberOfContours marks a composite glyph, whose component ids must be
			// rewritten to the new ids.
			if (getShort(glyph, 0) < 0)
				glyph = rewriteComposite(glyph, newIds);
			else if (stripHints)
				glyph = stripSimpleInstructions(glyph);
			glyfOut.write(glyph);
			// Pads each glyph to 4 bytes, so every offset stays a multiple of 4.
			while (glyfOut.size() % 4 != 0)
				glyfOut.write(0);
		}
		putInt(locaData, order.size() * 4, glyfOut.size());
		builder.newTableBuilder(Tag.glyf, ReadableFontData.createReadableFontData(glyfOut.toByteArray()));
		builder.newTableBuilder(Tag.loca, ReadableFontData.createReadableFontData(locaData));
	}

	/** One full metric (advance and left side bearing) per glyph. */
	private void writeMetrics(Font.Builder builder, List<Integer> order) {
		HorizontalMetricsTable hmtx = font.getTable(Tag.hmtx);
		byte[] data = new byte[order.size() * 4];
		for (int i = 0; i < order.size(); i++) {
			// An emptied glyph (-1) occurs only without renumbering. There, new id i is also its
			// old id, so the glyph keeps its own metrics.
			int old = order.get(i) < 0 ? i : order.get(i);
			putShort(data, i * 4, hmtx.advanceWidth(old));
			putShort(data, i * 4 + 2, hmtx.leftSideBearing(old));
		}
		builder.newTableBuilder(Tag.hmtx, ReadableFontData.createReadableFontData(data));
	}

	/**
	 * The kept cmaps, each written as format 4, or as format 12 when it maps characters beyond
	 * the Basic Multilingual Plane, with the new glyph ids.
	 */
	private byte[] buildCMapTable(Map<Integer, Integer> newIds) throws IOException {
		CMapTable cmapTable = font.getTable(Tag.cmap);
		List<CMapTable.CMapId> kept = new ArrayList<CMapTable.CMapId>();
		// Takes the first numberOfCMaps distinct ids, in preference order, that the font actually
		// has; an id the font lacks does not use up a place.
		for (CMapTable.CMapId id : cmapIds) {
			if (kept.size() < numberOfCMaps && !kept.contains(id) && cmapTable.cmap(id) != null)
				kept.add(id);
		}
		// Sorting comes only after choosing, so preference decides which cmaps are kept but not
		// the order in which they are written.
		Collections.sort(kept);

		ByteArrayOutputStream subtables = new ByteArrayOutputStream();
		// A 4-byte header (version 0 and the table count), plus one 8-byte record per cmap holding
		// platform, encoding and offset.
		byte[] header = new byte[4 + kept.size() * 8];
		putShort(header, 2, kept.size());
		for (int i = 0; i < kept.size(); i++) {
			CMapTable.CMapId id = kept.get(i);
			TreeMap<Integer, Integer> mapping = new TreeMap<Integer, Integer>();
			CMap cmap = cmapTable.cmap(id);
			for (int code : cmap) {
				// Characters whose glyph was not kept get null here. Like characters mapped to
				// glyph 0, they are left out of the new subtable.
				Integer glyph = newIds.isEmpty() ? Integer.valueOf(cmap.glyphId(code)) : newIds.get(cmap.glyphId(code));
				if (glyph != null && glyph != 0)
					mapping.put(code, glyph);
			}
			putShort(header, 4 + i * 8, id.platformId());
			putShort(header, 6 + i * 8, id.encodingId());
			// The offset counts from the start of the cmap table: the header plus all subtables
			// already written.
			putInt(header, 8 + i * 8, header.length + subtables.size());
			// lastKey is the largest code, since the TreeMap is sorted. A single code above 0xFFFF
			// makes the whole subtable format 12.
			boolean wide = !mapping.isEmpty() && mapping.lastKey() > 0xFFFF;
			subtables.write(wide ? format12(mapping) : format4(mapping));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		subtables.writeTo(out);
		return out.toByteArray();
	}

	/** Segments of consecutive characters with consecutive glyphs, ended by the 0xFFFF segment. */
	private static byte[] format4(TreeMap<Integer, Integer> mapping) {
		List<int[]> segments = new ArrayList<int[]>();
		int[] segment = null;
		for (Map.Entry<Integer, Integer> entry : mapping.entrySet()) {
			int code = entry.getKey();
			int glyph = entry.getValue();
			// Codes arrive sorted, so nothing from 0xFFFF on is written; 0xFFFF belongs to the
			// closing segment.
			if (code >= 0xFFFF)
				break;
			// A segment grows while codes are consecutive and glyph minus code stays the same. For
			// example, 65 mapped to 3 and 66 mapped to 4 share delta -62 and form one segment,
			// 65..66.
			if (segment != null && code == segment[1] + 1 && glyph - code == segment[2]) {
				segment[1] = code;
			} else {
				segment = new int[] { code, code, glyph - code };
				segments.add(segment);
			}
		}
		// The closing segment. With delta 1, code 0xFFFF maps to (0xFFFF + 1) mod 65536, which is
		// glyph 0.
		segments.add(new int[] { 0xFFFF, 0xFFFF, 1 });

		int segCount = segments.size();
		int searchRange = 2;
		int entrySelector = 0;
		// searchRange ends as twice the largest power of two not above segCount, and entrySelector
		// as that power's log2. For segCount 5 they are 8 and 2, and rangeShift is 10 - 8 = 2.
		while (searchRange * 2 <= segCount * 2) {
			searchRange *= 2;
			entrySelector++;
		}
		// The layout is a 14-byte header, the 2-byte pad after endCode, and four arrays of
		// segCount shorts. The last array, idRangeOffset, stays 0, so every glyph comes from
		// idDelta, and a negative delta is written as 16-bit two's complement.
		byte[] data = new byte[16 + segCount * 8];
		putShort(data, 0, 4);
		putShort(data, 2, data.length);
		putShort(data, 6, segCount * 2);
		putShort(data, 8, searchRange);
		putShort(data, 10, entrySelector);
		putShort(data, 12, segCount * 2 - searchRange);
		for (int i = 0; i < segCount; i++) {
			int[] s = segments.get(i);
			putShort(data, 14 + i * 2, s[1]);
			putShort(data, 16 + segCount * 2 + i * 2, s[0]);
			putShort(data, 16 + segCount * 4 + i * 2, s[2]);
		}
		return data;
	}

	private static byte[] format12(TreeMap<Integer, Integer> mapping) {
		List<int[]> groups = new ArrayList<int[]>();
		int[] group = null;
		for (Map.Entry<Integer, Integer> entry : mapping.entrySet()) {
			int code = entry.getKey();
			int glyph = entry.getValue();
			// A group grows while both code and glyph rise by one from its start. For example,
			// 0x10000 mapped to 5 and 0x10001 mapped to 6 form one group.
			if (group != null && code == group[1] + 1 && glyph == group[2] + code - group[0]) {
				group[1] = code;
			} else {
				group = new int[] { code, code, glyph };
				groups.add(group);
			}
		}
		// A 16-byte header (format, reserved, 32-bit length, language, group count), then 12 bytes
		// per group: first code, last code and first glyph.
		byte[] data = new byte[16 + groups.size() * 12];
		putShort(data, 0, 12);
		putInt(data, 4, data.length);
		putInt(data, 12, groups.size());
		for (int i = 0; i < groups.size(); i++) {
			putInt(data, 16 + i * 12, groups.get(i)[0]);
			putInt(data, 20 + i * 12, groups.get(i)[1]);
			putInt(data, 24 + i * 12, groups.get(i)[2]);
		}
		return data;
	}

	private static byte[] glyphBytes(LocaTable loca, GlyphTable glyf, int glyphId) {
		byte[] glyph = new byte[loca.glyphLength(glyphId)];
		glyf.readFontData().readBytes(loca.glyphOffset(glyphId), glyph, 0, glyph.length);
		return glyph;
	}

	/** The glyph ids a composite glyph refers to; none for a simple or empty glyph. */
	private static List<Integer> components(byte[] glyph) {
		List<Integer> components = new ArrayList<Integer>();
		// Fewer than 10 bytes means an empty glyph, and a non-negative numberOfContours means a
		// simple one.
		if (glyph.length < 10 || getShort(glyph, 0) >= 0)
			return components;
		// Component records start after the 10-byte header, which holds the contour count and the
		// bounding box.
		int pos = 10;
		int flags;
		do {
			flags = getUShort(glyph, pos);
			components.add(getUShort(glyph, pos + 2));
			pos += componentSize(flags);
		} while ((flags & MORE_COMPONENTS) != 0 && pos + 4 <= glyph.length);
		return components;
	}

	private static int componentSize(int flags) {
		// 4 bytes of flags and glyph index, then two arguments as words or bytes, then an optional
		// transform. For example, flags 0x0021 give 4 + 4 = 8 bytes.
		int size = 4 + ((flags & ARG_1_AND_2_ARE_WORDS) != 0 ? 4 : 2);
		if ((flags & WE_HAVE_A_SCALE) != 0)
			size += 2;
		else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0)
			size += 4;
		else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0)
			size += 8;
		return size;
	}

	/** Gives the components their new ids and, when hints are stripped, drops the instructions. */
	private byte[] rewriteComposite(byte[] glyph, Map<Integer, Integer> newIds) {
		glyph = glyph.clone();
		int pos = 10;
		int flags;
		int lastFlags;
		do {
			// Remembers where the latest flags word sits, so WE_HAVE_INSTRUCTIONS can be cleared
			// on the last record.
			lastFlags = pos;
			flags = getUShort(glyph, pos);
			Integer newId = newIds.get(getUShort(glyph, pos + 2));
			// An id missing from newIds is left as it is.
			if (newId != null)
				putShort(glyph, pos + 2, newId);
			pos += componentSize(flags);
		} while ((flags & MORE_COMPONENTS) != 0 && pos + 4 <= glyph.length);
		// Instructions follow the last component, so cutting at pos drops both their length field
		// and their bytes.
		if (stripHints && (flags & WE_HAVE_INSTRUCTIONS) != 0) {
			putShort(glyph, lastFlags, flags & ~WE_HAVE_INSTRUCTIONS);
			byte[] stripped = new byte[pos];
			System.arraycopy(glyph, 0, stripped, 0, pos);
			return stripped;
		}
		return glyph;
	}

	/** A simple glyph with an instruction length of 0 and no instructions. */
	private static byte[] stripSimpleInstructions(byte[] glyph) {
		// After the 10-byte header come numberOfContours end-point shorts, and then the
		// instruction length.
		int lengthPos = 10 + getShort(glyph, 0) * 2;
		int instructions = getUShort(glyph, lengthPos);
		byte[] stripped = new byte[glyph.length - instructions];
		System.arraycopy(glyph, 0, stripped, 0, lengthPos + 2);
		putShort(stripped, lengthPos, 0);
		// For example, 2 contours put the length at 14. With 6 instruction bytes, a 40-byte glyph
		// becomes 34 bytes, and bytes 22-39 move to 16-33.
		System.arraycopy(glyph, lengthPos + 2 + instructions, stripped, lengthPos + 2, glyph.length - lengthPos - 2 - instructions);
		return stripped;
	}

	private static byte[] bytes(ReadableFontData data) {
		byte[] bytes = new byte[data.length()];
		data.readBytes(0, bytes, 0, bytes.length);
		return bytes;
	}

	private static short getShort(byte[] data, int pos) {
		// Sign-extends the value, so a composite's numberOfContours of 0xFFFF reads as -1.
		return (short) getUShort(data, pos);
	}

	private static int getUShort(byte[] data, int pos) {
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	private static void putShort(byte[] data, int pos, int value) {
		data[pos] = (byte) (value >> 8);
		data[pos + 1] = (byte) value;
	}

	private static void putInt(byte[] data, int pos, int value) {
		// Big-endian: the high 16 bits first, then the low 16.
		putShort(data, pos, value >>> 16);
		putShort(data, pos + 2, value);
	}
}
