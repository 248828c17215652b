/*
 * Wraps one list-level override from a Word list table as a style source: the constructor turns
 * the override's own level into a NumberingLevel when its formatting flag is set, and the getters
 * report whether a start value applies and what it is.
 */
package com.solvalio.k.lists;

import org.apache.poi.hwpf.model.ListFormatOverrideLevel;
import org.apache.poi.hwpf.model.ListLevel;
import com.solvalio.text.StyleSource;
import com.solvalio.text.TextStyle;
import com.solvalio.word.WordException;

public class ListOverride implements StyleSource {

	private ListFormatOverrideLevel formatOverride;
	private TextStyle level;
	
	public ListOverride(ListFormatOverrideLevel formatOverride) throws WordException {
		this.formatOverride = formatOverride;		
		// With the flag clear, level stays null and getStyle returns null.
		if ( this.formatOverride.isFormatting() ) {
			ListLevel lvl = formatOverride.getLevel();
			if ( lvl == null)
				throw new WordException("Invalid LFOLVL, fFormatting is true, but override LVL not defined");
			
			level = new NumberingLevel(lvl);
		}
	}

	
	@Override
	public TextStyle getStyle() {
		return level;
	}

	@Override
	public boolean isEnabled() {
		return formatOverride.isStartAt();
	}

	@Override
	public int getCount() {
		return formatOverride.getIStartAt();
	}
	
	

}
