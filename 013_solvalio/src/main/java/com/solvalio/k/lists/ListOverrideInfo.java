/*
 * Holds the per-level overrides of one list format override in nine fixed slots. The constructor
 * places each override level into the slot given by its level number. getRow returns that slot,
 * which is null when the level has no override.
 */
package com.solvalio.k.lists;

import org.apache.poi.hwpf.model.ListFormatOverride;
import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import com.solvalio.text.ElementSource;
import com.solvalio.text.StyleSource;
import com.solvalio.word.WordException;

public class ListOverrideInfo implements ElementSource {
	private ListFormatOverride override;
	private StyleSource[] levels;
	
	public ListOverrideInfo(ListFormatOverride override) throws WordException {
		this.override = override;
		
		// There are nine slots, 0 to 8, and both the constructor and getRow rely on this size.
		levels = new StyleSource[9];
		
		for (ListFormatOverrideLevel olvl : override.getLevelOverrides()) {
			int lvl = olvl.getLevelNum();
			
			// Level numbers outside 0-8 are dropped without error; a duplicate level number
			// overwrites the earlier slot.
			if (lvl < 0 || lvl >= levels.length) {
				continue;
			}

			levels[lvl] = new ListOverride(olvl);
		}
	}

	@Override
	public StyleSource getRow(int ilvl) throws WordException {
		// An in-range level with no override returns null rather than throwing.
		if (ilvl < 0 || ilvl >= levels.length) {
			throw new WordException("ilvl out of range");
		}
		
		return levels[ilvl];
	}

	@Override
	public int getRowCount() {
		return override.getLsid();
	}
}
