/*
 * Describes a page section: body blocks, margins, page height and width as floats, header and
 * footer block lists for first, default and even pages, and a vertical alignment.
 */
package com.solvalio.layout;

import com.solvalio.layout.page.Margins;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.List;

public interface Section2 extends BlockContainer {
	Margins getMargins();
	
	float getPageHeight();
	
	float getPageWidth();
	
	List<? extends Block> getFirstHeaderBlocks();
	
	List<? extends Block> getDefaultHeaderBlocks();
	
	List<? extends Block> getEvenHeaderBlocks();
	
	List<? extends Block> getFirstFooterBlocks();
	
	List<? extends Block> getDefaultFooterBlocks();
	
	List<? extends Block> getEvenFooterBlocks();
	
	OoxmlUtils.VerticalAlignment getVerticalAlignment();
}
