/*
 * Groups a list of paragraphs into one block element that is rendered by a BlockLayout over a
 * BlockModel of those paragraphs. The block's bounds come from the first paragraph's border frame:
 * its anchor plus a rectangle at the origin sized to that frame. The stored line count is the
 * number of paragraphs given.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.doc.api.BlockElement;
import com.solvalio.doc.api.FrameLayout;
import com.solvalio.doc.api.LayoutOwner;
import com.solvalio.k.attributes.Reference;
import com.solvalio.doc.composition.blocks.model.BlockModel;
import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.line.shape.BoundedStyle;
import com.solvalio.bb.layout3.BlockLayout;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class ParagraphBlock implements BlockElement {
	private int lineCount;
	private BlockModel blockModel;
	private StyleProperties pg;
	
	/**
	 * The list must not be empty, since the first entry supplies the border; an empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public ParagraphBlock(List<LayoutOwner> sublist) {
		this.blockModel = new BlockModel(sublist);
		lineCount = sublist.size();

		LayoutOwner firstPara = sublist.get(0);
		FrameLayout margins = firstPara.getBorder();
		
		// For a frame 300 wide and 40 high, the rectangle runs from (0,0) to (300,40) wherever the
		// anchor lies.
		pg = new BoundedStyle(margins.getAnchor(), new Rectangle2D.Double(0, 0, margins.getWidth(), margins.getHeight()));
	}

	@Override
	public Flowable createRenderer() throws LayoutException, com.solvalio.layout.line.LayoutException {
		return new BlockLayout(blockModel, pg);
	}

	@Override
	public void addPrefixItems(List<Reference> items2) {
	}

	@Override
	public void addSuffixItems(List<Reference> items2) {
	}

	public int getLineCount() {
		return lineCount;
	}

	@Override
	public void appendText(StringBuilder styledText) {
	}

}
