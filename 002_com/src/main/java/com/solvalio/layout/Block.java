/*
 * Contract for a unit of layout content. A block accepts a visitor, lays itself out into a
 * Flowable for a maximum width, relative height and vertical align offset, and takes line and
 * position items.
 */
package com.solvalio.layout;

import com.solvalio.layout.attr.SectionItem;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout2.Flowable;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.pdf.PDFException;

import java.awt.font.FontRenderContext;
import java.util.List;

public interface Block {
	void accept(BlockVisitor blockVisitor) throws PDFException, LayoutException;
	
	Flowable layout(FontRenderContext frc, float maxWidth, float relativeHeight, float verticalAlignOffset) throws LayoutException, TextLayoutException;
	
	void setLines(List<SectionItem> lines);
	
	void setPositions(List<SectionItem> positions);
}
