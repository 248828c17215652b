package com.solvalio.layout.table;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout2.ParagraphFlow;
import com.solvalio.layout2.ParagraphFlow.Slot;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.model.table.CellProperties;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.model.table.Paragraph2;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** Defines a frame set to fill a row in a grid. */
public class Row
{

	private Paragraph2 theme;
	private List<CellBuilder> cells = new ArrayList<CellBuilder>();
	private ParagraphFlow table;
	private FrameSpec spec;
	private int index;
	private boolean finished;
	private boolean retried;

	public Row(FontRenderContext fc, FrameSpec spec, Paragraph2 theme,
			List<Slot> columns, ParagraphFlow table, int index) throws LayoutException, TextLayoutException
	{
		if (fc == null || spec == null || theme == null || columns == null
				|| table == null)
		{
			throw new IllegalArgumentException("null params not allowed");
		}
		this.table = table;
		this.index = index;
		this.spec = spec;
		this.theme = theme;
		// Columns are consumed in order across cells, so each cell takes the next gridSpan slots.
		ListIterator<Slot> iterator = columns.listIterator();
		int i = 0;
		for (CellProperties cellInfo : spec.getCells())
		{
			List<Slot> slots = new ArrayList<Slot>();
			int span = cellInfo.getGridSpan();
			for (int s = 0; s < span; s++)
			{
				if (iterator.hasNext())
				{
					slots.add(iterator.next());
				}
				else
				{
					/* The row specifies more slots than are left; add an
					 * empty one. */
					Slot slot = new Slot(0, iterator.nextIndex());
					// ListIterator.add inserts into the columns list passed in, so the grid grows
					// for every later user of that list.
					iterator.add(slot);
					slots.add(slot);
				}
			}
			if (cellInfo.isMergeContinuation())
			{
				/* This cell continues a merged cell and is absorbed into
				 * it */
				CellBuilder prev = table.frameAt(slots.get(0).index);
				// The earlier builder is reused and appears again in this row. Without one at that
				// column, the continuation becomes a cell of its own.
				if (prev != null)
				{
					prev.incrementSpan();
					cells.add(prev);
				}
				else
				{
					cells.add(new CellBuilder(fc, cellInfo, slots, this));
				}
			}
			else
			{
				cells.add(new CellBuilder(fc, cellInfo, slots, this));
			}
			i++;
		}

	}

	public ParagraphFlow getTable()
	{
		return table;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Lays out the next line of content into this row
	 * 
	 * @param availableWidth
	 *            the width of the content area
	 * @param availableHeight
	 *            the height left for the content
	 * @return the LineBox containing the laid-out frames of content, or null if
	 *         this Row can't be laid out at this time
	 */
	public LineBox layout(float availableWidth, float availableHeight, LineBox maxFrame)
			throws LayoutException, TextLayoutException
	{
		// Callers get null here, when the row is deferred, and when it is empty.
		if (finished)
		{
			/* This row has been laid out */
			return null;
		}
		// Set first and cleared by any builder with content left, so it ends true only when every
		// cell is exhausted.
		finished = true;
		Iterator<CellBuilder> iterator = cells.iterator();
		List<Cell> frames = new ArrayList<Cell>();
		int i = 0;
		while (iterator.hasNext())
		{
			CellBuilder builder = iterator.next();
			// A locked cell already on the previous line keeps that same Cell instead of laying
			// out new content.
			if (builder.isLocked() && maxFrame != null)
			{
				Cell cell = maxFrame.cellAt(builder.getFirstColumn());
				if (builder == cell.getBuilder())
				{
					frames.add(cell);
				}
				else
				{
					frames.add(builder.nextCell(availableWidth, availableHeight));
				}
			}
			else
			{
				frames.add(builder.nextCell(availableWidth, availableHeight));
			}
			if (!builder.isExhausted())
			{
				finished = false;
			}
			i++;
		}
		// A cantSplit row that did not fit discards its progress and returns null. retried limits
		// this to once, so the next attempt is split anyway.
		if (!retried && !finished && spec.isCantSplit())
		{
			/* The row didn't fit and may not be split; reset the cells and
			 * try again later. */
			retried = true;
			resetCells();
			return null;
		}

		// Set after any attempt, so the reset can only happen on the first layout call.
		retried = true;
		if (isExhausted(frames))
		{
			/* Don't lay out empty rows */
			return null;
		}
		return new LineBox(frames, theme, index, spec);
	}

	private boolean isExhausted(List<Cell> frames)
	{
		for (Cell frame : frames)
		{
			if (!frame.hasContent())
				return false;
		}
		return true;
	}

	private void resetCells()
	{
		finished = false;
		for (CellBuilder cell : cells)
		{
			cell.reset();
		}
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * Merged builders match only at their starting column; null when none matches.
	 */
	public CellBuilder cellAt(int index)
	{
		for (CellBuilder c : cells)
		{
			if (c.getFirstColumn() == index)
				return c;
		}
		return null;
	}

	public float getStartWidth()
	{
		// Throws IndexOutOfBoundsException when the row has no cells.
		return cells.get(0).getTopPadding();
	}

	public float getBottom()
	{
		return cells.get(cells.size() - 1).getBottomPadding();
	}

}
