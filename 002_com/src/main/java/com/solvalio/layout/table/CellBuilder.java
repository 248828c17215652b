/*
 * Produces Cells for one grid cell, one LineBox at a time. The constructor widens the shared slots
 * to the cell's preferred width, then calls balanceColumns unless the table keeps together, so the
 * slots can hold the widest content. nextCell pulls the next Block from the cell properties and
 * lays it into a Flowable. layoutCell then cuts pieces from the Flowable until the height budget
 * runs out. A piece left unfinished stays in currentBlock for the following call, and reset
 * rewinds to the first block when a row must be laid out again. Slots are shared objects, so any
 * scaling here changes what other builders and Cells measure.
 */
package com.solvalio.layout.table;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout2.Flowable;
import com.solvalio.layout2.PaddedBlock;
import com.solvalio.layout2.ParagraphFlow;
import com.solvalio.layout2.ParagraphFlow.Slot;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.layout.Block;
import com.solvalio.model.table.CellProperties;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Lays out the content of a grid cell into Cells */
public class CellBuilder
{
	private float topPadding;
	private float bottomPadding;
	private float availableHeight;
	private CellProperties cellSpec;
	private Iterator<? extends Block> blockSource;
	private List<Slot> gridColumns;
	private Flowable currentBlock;
	/**
	 * Set once the block iterator and the current Flowable are both used up.
	 */
	private boolean exhausted;
	private ParagraphFlow table;
	private FontRenderContext renderContext;
	private int spanCount;
	private int columnIndex;
	/**
	 * Set only for merge-start cells; Row then reuses the Cell already in the previous LineBox
	 * instead of laying out again.
	 */
	private boolean locked;

	public CellBuilder(FontRenderContext fc, CellProperties cellSpec,
			List<Slot> gridColumns, Row row) throws LayoutException,
			TextLayoutException
	{
		if (fc == null || cellSpec == null || row == null)
			throw new IllegalArgumentException("null params not allowed");
		// A null slot list fails here with a NullPointerException rather than the
		// IllegalArgumentException above.
		if (gridColumns.isEmpty())
		{
			throw new IllegalArgumentException(
					"Cell must span at least one grid column");
		}
		spanCount = 1;
		// Holds the row index, not a slot index; Cell.endColumn adds the span count to it.
		columnIndex = row.getIndex();
		table = row.getTable();
		blockSource = cellSpec.getBlocks().iterator();
		exhausted = false;
		renderContext = fc;
		this.cellSpec = cellSpec;
		this.gridColumns = gridColumns;
		// Both padding fields take the left and right margins, and nextCell subtracts both from
		// the slot total, so they act as horizontal insets.
		topPadding = cellSpec.getLeftMargin();
		bottomPadding = cellSpec.getRightMargin();

		if (cellSpec.isMergeStart())
		{
			locked = true;
		}
		float specWidth = cellSpec.getPreferredWidth();
		float gridWidth = totalWidth();
		// Example: a preferred width of 300 over slots of 100 and 50 gives a scale of 2, making
		// the slots 200 and 100.
		if (specWidth > gridWidth)
		{
			/* Widen the grid columns to the cell's preferred width. */
			float scale = specWidth / gridWidth;
			for (Slot slot : gridColumns)
			{
				slot.height *= scale;
			}
		}
		if (!table.isKeepTogether())
		{
			balanceColumns();
		}
	}

	/**
	 * Rewinds only the block sequence; locked and spanCount are kept.
	 */
	public void reset()
	{
		exhausted = false;
		currentBlock = null;
		blockSource = cellSpec.getBlocks().iterator();
	}

	private void balanceColumns() throws LayoutException,
			TextLayoutException
	{
		// When the needed width exceeds the sum of the slot minimums, the minimums are raised and
		// every slot grows to at least its minimum. Example: minimums totalling 40 with 60 needed
		// scale each minimum by 1.5. If the minimums total 0, the need is split by current slot
		// share: 60 over slots of 25 and 75 gives minimums of 15 and 45. If the slots are all 0,
		// it is split evenly.
		float minHeight = measureMinHeight();
		float mw = totalMinWidth();
		float width = minHeight;
		if (width > mw)
		{
			if (mw == 0)
			{
				float totalWidth = totalWidth();
				if (totalWidth == 0)
				{
					float width0 = minHeight / gridColumns.size();
					for (Slot c : gridColumns)
					{
						c.height = width0;
						c.minHeight = width0;
					}
					return;
				}
				for (Slot c : gridColumns)
				{
					c.minHeight = width * (c.height / totalWidth);
					if (c.minHeight > c.height)
						c.height = c.minHeight;
				}
			}
			else
			{
				float scale = width / mw;
				for (Slot c : gridColumns)
				{
					c.minHeight *= scale;
					if (c.minHeight > c.height)
						c.height = c.minHeight;
				}
			}
		}
	}

	public float totalWidth()
	{
		float width = 0f;
		for (Slot column : gridColumns)
		{
			width += column.height;
		}
		return width;
	}

	public float totalMinWidth()
	{
		float width = 0f;
		for (Slot column : gridColumns)
		{
			width += column.minHeight;
		}
		return width;
	}

	public Cell nextCell(float lineWidth, float lineHeight)
			throws LayoutException, TextLayoutException
	{
		// Recomputed on every call, because balancing or scaling may have changed the shared slots
		// since the last call.
		availableHeight = totalWidth() - topPadding - bottomPadding;
		// A new block is pulled only when there is none or the current one is done. Blocks whose
		// Flowable is complete straight after layout are passed over, and the loop stops at the
		// first one with content left.
		if (currentBlock == null || currentBlock.isComplete())
		{
			while (blockSource.hasNext())
			{
				Block b = blockSource.next();
				currentBlock = b.layout(renderContext, availableHeight,
						topPadding, bottomPadding);
				if (!currentBlock.isComplete())
				{
					break;
				}
			}
			if (currentBlock == null || currentBlock.isComplete())
			{
				exhausted = true;
			}
		}
		return layoutCell(availableHeight, lineHeight);
	}

	/**
	 * Each pass asks the Flowable for a piece that fits the width and the remaining height minus
	 * the gap to the previous piece. The gap becomes the piece's top padding. Example: with a
	 * budget of 100, a gap of 6 and a 40-tall piece, the padded height is 46 and 54 is left.
	 */
	private Cell layoutCell(float cellWidth, float lineHeight)
			throws LayoutException, TextLayoutException
	{
		List<PaddedBlock> blocks = new ArrayList<PaddedBlock>();
		Flowable prevBlock = null;
		while (!exhausted)
		{
			float spacing = 0f;
			if (prevBlock != null)
			{
				spacing = currentBlock.gapAfter(prevBlock);
			}
			com.solvalio.layout2.Block block = currentBlock
					.layout(cellWidth, lineHeight - spacing);
			prevBlock = currentBlock;
			if (block != null)
			{
				PaddedBlock padded = new PaddedBlock(spacing, 0, block);
				lineHeight -= padded.getHeight();
				blocks.add(padded);
			}
			// A complete Flowable hands over to the next block and the loop goes on; an incomplete
			// one means the height ran out, so it stays for the next Cell.
			if (currentBlock.isComplete())
			{
				if (blockSource.hasNext())
				{
					Block nextBlock = blockSource.next();
					currentBlock = nextBlock.layout(renderContext, availableHeight,
							topPadding, bottomPadding);
				}
				else
				{
					exhausted = true;
					break;
				}
			}
			else
			{
				break;
			}
		}
		// Returns a Cell even when no pieces fit, which Cell.hasContent then reports.
		return new Cell(blocks, cellSpec, gridColumns, this);
	}

	public boolean isExhausted()
	{
		return exhausted;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public int getFirstColumn()
	{
		// Slot index of the first spanned column, unlike getColumnIndex, which holds the row
		// index.
		return gridColumns.get(0).index;
	}

	private float measureMinHeight() throws LayoutException,
			TextLayoutException
	{
		// Lays out every block at the current slot width and keeps the largest preferred width.
		// Example: 80 and 120 with paddings 5 and 5 give 130.
		float preferredHeight = 0f;
		for (Block block : cellSpec.getBlocks())
		{
			Flowable bounds = block.layout(renderContext, totalWidth(),
					topPadding, bottomPadding);
			preferredHeight = Math.max(bounds.getPreferredWidth(), preferredHeight);
		}

		return preferredHeight + topPadding + bottomPadding;
	}

	public float getTopPadding()
	{
		return topPadding;
	}

	public float getBottomPadding()
	{
		return bottomPadding;
	}

	public int getSpanCount()
	{
		return spanCount;
	}

	/**
	 * Called by Row when a merge-continuation cell reuses this builder.
	 */
	public void incrementSpan()
	{
		spanCount++;
	}

	public boolean isLocked()
	{
		return locked;
	}
}
