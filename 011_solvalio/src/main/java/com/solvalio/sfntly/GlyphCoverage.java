/*
 * Collects the sorted glyph ids needed to draw a string: glyph 0, the glyph of each code point
 * from one chosen cmap, and every component of composite glyphs at any depth, found by recursion
 * over the glyf and loca tables.
 */
package com.solvalio.sfntly;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.truetype.CompositeGlyph;
import com.google.typography.font.sfntly.table.truetype.Glyph;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The glyphs a string needs in a font: glyph 0, the glyph of each character and the components
 * of composite glyphs, sorted by glyph id.
 */
public final class GlyphCoverage {

	private GlyphCoverage() {
	}

	/** Looks the characters up in the Windows UCS-4, else Unicode BMP, else symbol, else the first cmap. */
	public static List<Integer> getGlyphCoverage(Font font, String string) {
		CMapTable cmapTable = font.getTable(Tag.cmap);
		CMap cmap = cmapTable.cmap(CMapTable.CMapId.WINDOWS_UCS4);
		if (cmap == null)
			cmap = cmapTable.cmap(CMapTable.CMapId.WINDOWS_BMP);
		if (cmap == null)
			cmap = cmapTable.cmap(CMapTable.CMapId.getInstance(3, 0));
		if (cmap == null)
			cmap = cmapTable.iterator().next();
		return getGlyphCoverage(font, string, cmap);
	}

	public static List<Integer> getGlyphCoverage(Font font, String string, CMap cmap) {
		Set<Integer> coverage = new HashSet<Integer>();
		// Glyph 0 is in every result, so an empty string yields [0].
		coverage.add(0);
		// Steps by Character.charCount so that a surrogate pair is looked up once, as one code
		// point, and not as two halves.
		for (int i = 0; i < string.length(); i += Character.charCount(string.codePointAt(i)))
			touchGlyph(font, coverage, cmap.glyphId(string.codePointAt(i)));
		List<Integer> sorted = new ArrayList<Integer>(coverage);
		Collections.sort(sorted);
		return sorted;
	}

	private static void touchGlyph(Font font, Set<Integer> coverage, int glyphId) {
		// Ids of 0 or below are not followed. A failed add means the glyph was already seen, which
		// stops repeats and ends any cycle among composites.
		if (glyphId <= 0 || !coverage.add(glyphId))
			return;
		LocaTable loca = font.getTable(Tag.loca);
		GlyphTable glyf = font.getTable(Tag.glyf);
		// The id is already in the set at this point. So without glyf or loca tables, or with an
		// id past numGlyphs, the glyph is kept but its components are not read.
		if (loca == null || glyf == null || glyphId >= loca.numGlyphs())
			return;
		Glyph glyph = glyf.glyph(loca.glyphOffset(glyphId), loca.glyphLength(glyphId));
		if (glyph instanceof CompositeGlyph) {
			CompositeGlyph composite = (CompositeGlyph) glyph;
			for (int i = 0; i < composite.numGlyphs(); i++)
				touchGlyph(font, coverage, composite.glyphIndex(i));
		}
	}
}
