/*
 * Loads the first font that sfntly finds in the sfnt bytes and answers metric and glyph queries
 * from its head, hhea, hmtx, cmap and post tables. The constructor picks two cmaps once. One is
 * for Unicode lookups: Windows Unicode BMP (3,1), or else Unicode BMP (0,3). The other is for code
 * lookups: Windows Symbol (3,0), or else Macintosh Roman (1,0). getGlyph sends a character through
 * one of these cmaps and reads the advance from hmtx.
 */
package com.solvalio.graphics.font.program;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.FontHeaderTable;
import com.google.typography.font.sfntly.table.core.HorizontalHeaderTable;
import com.google.typography.font.sfntly.table.core.HorizontalMetricsTable;
import com.google.typography.font.sfntly.table.core.PostScriptTable;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * A TrueType or OpenType program read through sfntly; of a collection the first font is used.
 */
final class SfntFontProgram extends FontProgram {

	private final Font font;
	private final FontHeaderTable head;
	private final HorizontalHeaderTable hhea;
	private final HorizontalMetricsTable hmtx;
	private final CMap unicodeCmap;
	private final CMap codeCmap;
	private final boolean symbolCmap;

	SfntFontProgram(byte[] data) throws FontParseException, IOException {
		Font[] fonts = FontFactory.getInstance().loadFonts(data);
		if (fonts == null || fonts.length == 0) {
			throw new FontParseException("No font in sfnt data"); //$NON-NLS-1$
		}
		font = fonts[0];
		head = font.getTable(Tag.head);
		hhea = font.getTable(Tag.hhea);
		hmtx = font.getTable(Tag.hmtx);
		// Every metric method reads these three tables without a null check, so a font lacking any
		// of them is rejected here.
		if (head == null || hhea == null || hmtx == null) {
			throw new FontParseException("Missing head, hhea or hmtx table"); //$NON-NLS-1$
		}
		CMapTable cmaps = font.getTable(Tag.cmap);
		CMap unicode = null, symbol = null, mac = null;
		if (cmaps != null) {
			unicode = cmaps.cmap(3, 1);
			if (unicode == null) {
				unicode = cmaps.cmap(0, 3);
			}
			symbol = cmaps.cmap(3, 0);
			mac = cmaps.cmap(1, 0);
		}
		unicodeCmap = unicode;
		symbolCmap = symbol != null;
		// Either cmap may end up null; getGlyph and codeGlyph handle a null cmap.
		codeCmap = symbol != null ? symbol : mac;
	}

	@Override
	public int getUnitsPerEm() {
		return head.unitsPerEm();
	}

	@Override
	public int getAscender() {
		return hhea.ascender();
	}

	@Override
	public int getDescender() {
		return hhea.descender();
	}

	@Override
	public Rectangle getBBox() {
		// A head box of xMin -50, yMin -200, xMax 1000, yMax 900 gives x -50, y -200, width 1050,
		// height 1100.
		return new Rectangle(head.xMin(), head.yMin(), head.xMax() - head.xMin(), head.yMax() - head.yMin());
	}

	@Override
	public boolean isTrueType() {
		// A CFF-based OpenType program has no glyf table, so it reports false.
		return font.hasTable(Tag.glyf);
	}

	@Override
	public Glyph getGlyph(char c, boolean isGlyphId, boolean isCode) throws IOException {
		int gid;
		if (isGlyphId) {
			gid = c;
		} else if (isCode || unicodeCmap == null) {
			gid = codeGlyph(c);
		} else {
			gid = unicodeCmap.glyphId(c);
			// A Unicode miss below 256 is retried as a byte code, so a font whose Unicode cmap
			// lacks the character can still resolve it through its symbol or Mac cmap.
			if (gid == CMapTable.NOTDEF && c < 256) {
				gid = codeGlyph(c);
			}
		}
		// Glyph 0 (notdef) counts as missing. The upper bound is the glyph count that hmtx covers,
		// so a raw glyph index outside the font throws instead of reading past the table.
		if (gid < 0 || gid == CMapTable.NOTDEF || gid >= hmtx.numberOfHMetrics() + hmtx.numberOfLSBs()) {
			throw new IOException("No glyph for " + (int) c); //$NON-NLS-1$
		}
		return new Glyph(hmtx.advanceWidth(gid));
	}

	// Symbol cmaps map single-byte codes in the range 0xF000-0xF0FF.
	private int codeGlyph(char c) {
		if (codeCmap == null) {
			return CMapTable.NOTDEF;
		}
		int gid = codeCmap.glyphId(c);
		if (gid == CMapTable.NOTDEF && symbolCmap && c < 256) {
			// For example, a miss on code 0x41 retries as 0xF041.
			gid = codeCmap.glyphId(0xF000 | c);
		}
		return gid;
	}

	@Override
	public int getGlyphCode(String glyphName) throws IOException {
		PostScriptTable post = font.getTable(Tag.post);
		if (post == null || glyphName == null) {
			return -1;
		}
		// Linear scan of the post names; the lowest matching index is returned.
		for (int i = 0; i < post.numberOfGlyphs(); i++) {
			if (glyphName.equals(post.glyphName(i))) {
				return i;
			}
		}
		return -1;
	}
}
