/*
 * Wraps a binary Word list definition and gives indexed access to its levels. The constructor
 * wraps each ListLevel in a NumberingLevel once. getLevel checks bounds before indexing, and
 * getLsid reads the identifier from the wrapped data on each call.
 */
package com.solvalio.k.lists;

import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;
import com.solvalio.text.ListDefinition;
import com.solvalio.text.TextStyle;
import com.solvalio.word.WordException;

public class ListDefinitionInfo implements ListDefinition {

	private ListData listData;
	/**
	 * Has one entry per level in the source data, in the same order.
	 */
	private TextStyle[] levels;
	
	public ListDefinitionInfo(ListData listData) {
		this.listData = listData;
		
		ListLevel[] lvls = listData.getLevels();
		
		levels = new TextStyle[lvls.length];
		
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new NumberingLevel(lvls[i]);
		}
	}

	@Override
	public int getLsid() {
		return listData.getLsid();
	}

	@Override
	public TextStyle getLevel(int ilvl) throws WordException {
		// Valid indices run from 0 to levels.length - 1. For example, index 9 on a nine-level list
		// throws, and the message names the lsid and the level count.
		if (ilvl < 0 || ilvl >= levels.length) {
			throw new WordException("ilvl " + ilvl + " is out of range for LSTF " 
					+ listData.getLsid() + " with " + levels.length + " levels.");
		}
		
		return levels[ilvl];
	}

	@Override
	public TextStyle[] getLevels() {
		// Returns the internal array itself, so writes by a caller change this definition.
		return levels;
	}	
}
