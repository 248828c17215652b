/*
 * Holds mutable state shared while blocks are built: a list of collected section items, which
 * clear empties, and a single FieldStack that clear leaves untouched.
 */
package com.solvalio.docx.model;

import com.solvalio.layout.attr.SectionItem;
import com.solvalio.docx.field.FieldStack;

import java.util.ArrayList;
import java.util.List;

public class ParsingContext {
	List<SectionItem> blocks = new ArrayList<>();
	FieldStack tableContext = new FieldStack();

	public void addBlock(SectionItem block) {
		blocks.add(block);
	}

	public List<SectionItem> getBlocks() {
		return blocks;
	}

	public void clear() {
		blocks.clear();
	}

	public FieldStack getTableContext() {
		return tableContext;
	}
}
