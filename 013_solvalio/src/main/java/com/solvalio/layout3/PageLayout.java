/*
 * Exposes what a page section needs beyond its Region content: the renderables placed in each page
 * area, spacing and border, size entries, how the section starts and its orientation.
 */
package com.solvalio.layout3;

import com.solvalio.layout3.model.Border;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.List;

public interface PageLayout extends Region {
	/**
	 * Tells how a section begins relative to the one before it: a new page, the same page, the
	 * next even or odd page, or the next column.
	 */
	public enum BreakType {
		NEXT_PAGE,
		CONTINUOUS,
		EVEN_PAGE,
		ODD_PAGE,
		NEXT_COLUMN
		
	}
	
	Border getBorder();
	float getSpacingBefore();
	float getSpacingAfter();
	List<? extends Renderable> getHeaders();
	List<? extends Renderable> getFooters();
	List<? extends Renderable> getFloats();
	List<? extends Renderable> getFootnotes();
	List<? extends Renderable> getTextBlocks();
	List<? extends Renderable> getColumns();
	List<? extends Dimensions> getCellSizes();
	OoxmlUtils.VerticalAlignment getPageDimensions();
	BreakType getBreakType();
	ImageSource getImageSource();
	boolean isLandscape();
}
