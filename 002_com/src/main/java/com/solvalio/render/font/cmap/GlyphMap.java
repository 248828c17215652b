package com.solvalio.render.font.cmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the character codes of a font to the ids of the glyphs of its program.
 */
public class GlyphMap {
	private Map<Integer, Integer> glyphIds = new HashMap<Integer, Integer>();

	/**
	 * Maps the char code cid to the glyph id gid.
	 */
	public void mapCode(int cid, int gid) {
		glyphIds.put(Integer.valueOf(cid), Integer.valueOf(gid));
	}

	/**
	 * @return the glyph id of the code, -1 when the code is not mapped.
	 */
	public int getGlyphId(int cid) {
		Integer gid = glyphIds.get(Integer.valueOf(cid));
		return gid != null ? gid.intValue() : -1;
	}
}
