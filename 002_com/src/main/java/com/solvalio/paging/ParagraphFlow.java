/*
 * Splits a section's block list into successive height-limited frames, each returned as a
 * LineGroup. When the current Flowable is done, nextFrame turns the next block into a Flowable.
 * layoutFrame then asks the current Flowable, and later ones, for as much as fits in the remaining
 * height. Once the blocks run out, the flow marks itself exhausted and every further call returns
 * null.
 */
package com.solvalio.paging;

import com.solvalio.layout.Block;
import com.solvalio.layout.Section2;
import com.solvalio.layout.page.Margins;
import com.solvalio.layout2.Flowable;
import com.solvalio.layout2.PaddedBlock;
import com.solvalio.paging.text.TextLayoutException;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParagraphFlow {
	private Flowable current;
	private Section2 section;
	private FontRenderContext renderContext;
	private Iterator<? extends Block> blocks;
	private boolean exhausted;
	private final float pageWidth;
	private final float leftMargin;
	private final float rightMargin;

	public ParagraphFlow(List<? extends Block> blocks,
			FontRenderContext renderContext, Section2 section) {
		if (blocks == null || renderContext == null || section == null)
			throw new IllegalArgumentException("null params not allowed");
		this.blocks = blocks.iterator();
		this.exhausted = false;
		this.renderContext = renderContext;
		this.section = section;

		Margins margins = section.getMargins();

		this.pageWidth = section.getPageWidth();
		this.leftMargin = margins.getLeft();
		this.rightMargin = margins.getRight();
	}

	public LineGroup nextFrame(float frameHeight) throws LayoutException,
			TextLayoutException {
		if (exhausted)
			return null;
		if (current == null || current.isComplete()) {
			if (!blocks.hasNext()) {
				exhausted = true;
				return null;
			}
			Block block = blocks.next();
			current = block.layout(renderContext, pageWidth, leftMargin,
					rightMargin);
		}
		return layoutFrame(frameHeight);
	}

	private LineGroup layoutFrame(float frameHeight) throws LayoutException,
			TextLayoutException {
		// Usable width, e.g. 612 - 72 - 72 = 468.
		float lineWidth = pageWidth - leftMargin - rightMargin;
		Flowable prev = null;
		boolean sawAny = false;
		List<PaddedBlock> allItems = new ArrayList<PaddedBlock>();
		float heightLeft = frameHeight;
		while (true) {
			// The gap depends on the previous Flowable in this frame; prev is null for the frame's
			// first item.
			float gap = current.gapAfter(prev);
			com.solvalio.layout2.Block ret = current.layout(lineWidth, heightLeft - gap);
			prev = current;
			if (ret != null) {
				sawAny = true;
				PaddedBlock block = new PaddedBlock(gap, 0, ret);
				heightLeft -= block.getHeight();
				allItems.add(block);
			} else if (!sawAny) {
				throw new LayoutException(
						"Could not create first layout of page");
			} else {
				break;
			}
			// The frame ends on an explicit break, when the current Flowable is not complete or no
			// block remains, or when the next Flowable is blank; because of short-circuiting,
			// advanceSection runs only when there is no break.
			if (ret.endsWithBreak() || !advanceSection() || current.isBlank())
				break;
		}
		return new LineGroup(allItems);
	}

	private boolean advanceSection() throws LayoutException,
			TextLayoutException {
		Flowable flowable = current;
		if (!flowable.isComplete())
			return false;
		if (blocks.hasNext()) {
			Block block = blocks.next();
			current = block.layout(renderContext, pageWidth, leftMargin,
					rightMargin);
			return true;
		}
		exhausted = true;
		return false;
	}
}
