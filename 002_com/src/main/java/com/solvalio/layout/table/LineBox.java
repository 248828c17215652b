/*
 * One horizontal band of a table row: the Cells laid out side by side for the row index held in
 * column. The constructor registers itself with each cell and derives a shared height from the row
 * height rule. EXACT fixes the height at the spec value, AT_LEAST starts from it and grows, and
 * any other rule grows from 0 to the tallest cell. Merged cells add only the part of their height
 * left for their newest line. draw walks the cells left to right with a cloned BorderStyle, and
 * resetHeight recomputes the height after the cells' lines change.
 */
package com.solvalio.layout.table;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.model.table.Paragraph2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.List;

public class LineBox
{
	private float height;
	private float width;
	private List<Cell> cells;
	private FrameSpec spec;
	private Paragraph2 theme;
	/**
	 * Row index; it matches the column that Cell.firstColumn and Cell.lastColumn read back from
	 * registered lines.
	 */
	private int column;

	public LineBox(List<Cell> cells, Paragraph2 theme, int columnIndex, FrameSpec tableFormat)
	{
		if (cells == null || theme == null)
		{
			throw new IllegalArgumentException("params must not be null");
		}
		spec = tableFormat;
		this.cells = cells;
		this.theme = theme;
		column = columnIndex;
		FrameSpec.RowHeightRule rowHeightRule = tableFormat.getHeightRule();
		if (rowHeightRule == FrameSpec.RowHeightRule.AT_LEAST || rowHeightRule == FrameSpec.RowHeightRule.EXACT)
		{
			height = tableFormat.getHeight();
		}
		else
		{
			height = 0;
		}
		width = 0f;
		for (Cell cell : cells)
		{
			width += cell.getWidth();
			// Registration must come before lastLineHeight, which treats this line as the newest
			// and subtracts only the earlier ones.
			cell.addLine(this);
			if (rowHeightRule == FrameSpec.RowHeightRule.EXACT)
			{
				continue;
			}
			// A merged cell counts only in the line at its end column. Example: height 90 with an
			// earlier line of 50 contributes 40.
			if (cell.isCollapsed())
			{
				if (cell.endColumn() == columnIndex)
				{
					height = Math.max(cell.lastLineHeight(), height);
				}
				continue;
			}
			height = Math.max(height, cell.getHeight());
		}
	}

	public void resetHeight()
	{
		FrameSpec.RowHeightRule rowHeightRule = spec.getHeightRule();
		if (rowHeightRule == FrameSpec.RowHeightRule.AT_LEAST || rowHeightRule == FrameSpec.RowHeightRule.EXACT)
		{
			height = spec.getHeight();
		}
		else
		{
			height = 0;
		}
		// Under EXACT the cells never change the height.
		if (rowHeightRule == FrameSpec.RowHeightRule.EXACT)
		{
			return;
		}
		for (Cell cell : cells)
		{
			if (cell.isCollapsed())
			{
				// Unlike the constructor, this matches the cell's newest registered line rather
				// than its end column.
				if (cell.lastColumn() == column)
				{
					height = Math.max(cell.lastLineHeight(), height);
				}
				continue;
			}
			height = Math.max(height, cell.getHeight());
		}
	}

	public float totalWidth()
	{
		float width = 0f;
		for (Cell cell : cells)
		{
			width += cell.getWidth();
		}
		return width;
	}

	/**
	 * Draws the inside horizontal border at baseline plus height, but only under cells whose
	 * newest line is this one, so merged cells that go on below get no line.
	 */
	public void drawUnderline(Graphics2D g, float xOrigin, float baseline)
	{
		BorderSpec border = theme.getInsideHorizontalBorder();
		if (border == null)
		{
			return;
		}
		Color col = g.getColor();
		g.setColor(border.getColor());
		float x = xOrigin;
		float y = baseline + height;
		for (Cell cell : cells)
		{
			float startX = x;
			x += cell.totalColumnWidth();
			if (cell.lastColumn() == column)
			{
				g.draw(new Line2D.Float(startX, y, x, y));
			}
		}
		g.setColor(col);
	}

	public void draw(Graphics2D g, float xOrigin, float baseline,
			BorderStyle border, LayoutBuffer buffer) throws LayoutException
	{
		// Cloned so that setting first, left and right does not change the caller's BorderStyle;
		// the BorderSpecs themselves are shared.
		border = border.clone();
		int lastIndex = cells.size();
		int i = 0;
		border.first = true;
		border.left = theme.getLeftBorder();
		border.last = true;
		border.right = theme.getInsideVerticalBorder();
		for (Cell cell : cells)
		{
			i++;
			// The final cell gets the table's outer right border; the others get the inside
			// vertical border.
			if (i >= lastIndex)
				border.right = theme.getRightBorder();
			float x = xOrigin;
			// A cell is drawn only from its first line, at the full height of all its lines; in
			// later lines it is skipped but still moves x along.
			if (cell.firstColumn() == column)
				cell.draw(g, x, baseline, border, buffer);
			xOrigin += cell.getWidth();
			border.first = false;
		}
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	/**
	 * Returns the first cell whose first slot index matches, or null.
	 */
	public Cell cellAt(int column)
	{
		for (Cell c : cells)
		{
			if (c.startColumn() == column)
			{
				return c;
			}
		}
		return null;
	}

	public int getColumn()
	{
		return column;
	}
}
