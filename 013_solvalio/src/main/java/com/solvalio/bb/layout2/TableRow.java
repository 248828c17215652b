package com.solvalio.bb.layout2;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.Either.Left;
import com.solvalio.layout.Either.Right;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.bb.flow.TextFlow.LineSlot;
import com.solvalio.model.table.CellSpec;
import com.solvalio.model.table.RowSpec;
import com.solvalio.model.table.TableSpec;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A table row: one TableCell per cell spec, laid out left to right into a RowLayout. A vertically
 * merged cell is the same TableCell instance shared with the row it continues.
 */
public class TableRow {
	private RowSpec rowDef;
	private boolean inLayout;
	private boolean finished;
	
	// All the cells in the row
	private List<TableCell> cells = new ArrayList<TableCell>();

	private TableSpec tableSpec;

	// The row index (in the table)
	private int rowIndex;

	private TextFlow columnGrid;
	
	/*
	 * Create a row based on the definition provided in the row spec
	 * and using the column slots in columnOffset
	 */
	public TableRow(ContainerBox parent, RowSpec rowDef, TableSpec tableSpec, List<LineSlot> columnOffset, TextFlow columnGrid, int rowIndex) throws LayoutException, com.solvalio.layout2.LayoutException, WordException {
		if (parent == null || rowDef == null || tableSpec == null || columnOffset == null || columnGrid == null) {
			throw new IllegalArgumentException("null params not allowed");
		}
		
		this.columnGrid = columnGrid;
		this.rowIndex = rowIndex;
		this.rowDef = rowDef;
		this.tableSpec = tableSpec;
		
		ListIterator<LineSlot> offsetIterator = columnOffset.listIterator();
		
		// Skip the leading grid columns given by the row spec
		for (int i = 0; i < rowDef.getColumnOffset() && offsetIterator.hasNext(); i++) {
			offsetIterator.next();
		}
		
		for (CellSpec cellSpec : rowDef.getCells()) {
			List<LineSlot> currentColumns = new ArrayList<LineSlot>();
			
			int columnsSpanned = cellSpec.getColumnSpan();
			for (int i = 0; i < columnsSpanned; i++) {
				if (offsetIterator.hasNext()) {
					// There's an existing column slot we can use
					currentColumns.add(offsetIterator.next());
				} else {
					// Need to add more columns to act as a grid
					LineSlot newSlot = new LineSlot(0, offsetIterator.nextIndex());
					// ListIterator.add inserts before the cursor, so hasNext stays false and any
					// further spanned columns keep appending in index order.
					offsetIterator.add(newSlot);
					currentColumns.add(newSlot);
				}
			}
			
			/* If this a vertical merge, we want to add to an existing cell in an
			 * earlier row. If we don't have one, add a cell as if this merge isn't present.
			 */
			if (cellSpec.isVerticalMerge()) {
				// The earlier cell is found by the index of the first spanned column. The shared
				// instance is added to this row as well, so one TableCell can sit in several rows.
				TableCell prevCell = columnGrid.getSegment(currentColumns.get(0).index);
				if (prevCell != null) {
					prevCell.incrementRowSpan();
					cells.add(prevCell);
				} else {
					cells.add(new TableCell(cellSpec, currentColumns, this, parent));
				}
			} else {
				// This just establishes the cell in the grid
				cells.add(new TableCell(cellSpec, currentColumns, this, parent));
			}
		}
	}

	private TableRow() { 
		
	}
	
	/**
	 * cellMap keeps a cell shared by several rows copied only once, so the copied rows still share
	 * one instance. slotMap must already hold every column slot these cells use.
	 */
	public TableRow copy(TextFlow columnGrid, Map<LineSlot, LineSlot> slotMap, Map<TableCell, TableCell> cellMap) throws LayoutException, com.solvalio.layout2.LayoutException {
		TableRow row = new TableRow();
		
		row.inLayout = inLayout;
		row.rowDef = rowDef;
		row.rowIndex = rowIndex;
		row.tableSpec = tableSpec;
		row.columnGrid = columnGrid;
		row.finished = finished;
		
		for (TableCell cell : cells) {
			TableCell cellCopy = null;
			if (cellMap.containsKey(cell)) {
				cellCopy = cellMap.get(cell);
			} else {
				cellCopy = cell.copy(columnGrid, slotMap);
				cellMap.put(cell, cellCopy);
			}
			row.cells.add(cellCopy);
		}
		
		return row;
	}


	public TextFlow getColumnGrid() {
		return this.columnGrid;
	}
	
	public int getRowIndex() {
		return this.rowIndex;
	}
	
	/**
	 * Left(null) means no layout is produced by this call. Right carries a block a cell could not
	 * place and is returned at once, with inLayout still true.
	 */
	public Either<RowLayout, LayoutBlock> layout(float maxWidth, float availableHeight, float yOffset, TextBlock parentLayout, LayoutContext layoutContext) throws LayoutException, com.solvalio.layout2.LayoutException, PDFException {
		// The row has already been laid out completely
		if (inLayout) {
			return new Left<RowLayout, LayoutBlock>(null);
		}

		// If the row has a minimum or exact height and it isn't going to fit, nothing is laid out here
		RowSpec.HeightRule heightRule = rowDef.getHeightRule();
		if ((heightRule == RowSpec.HeightRule.AT_LEAST || heightRule == RowSpec.HeightRule.EXACT) && (parentLayout.isDeferrable() || parentLayout.isMovable()) && rowDef.getHeight() > availableHeight) {
			return new Left<RowLayout, LayoutBlock>(null);
		}

		// Set before the cells run. Any cell with content left clears it, so after the loop it is
		// true only when every cell is exhausted.
		inLayout = true;

		Iterator<TableCell> cellIterator = cells.iterator();

		// The spacing reserved around the whole row
		float verticalPadding = layoutContext.getRowSpacing(rowIndex, cells);

		float xOffset = 0;

		// Create a rowlayout item to wrap all the cells in this row
		RowLayout rowLayout = new RowLayout(tableSpec, rowIndex, rowDef, verticalPadding, parentLayout);
		rowLayout.setInnerWidth(maxWidth);
		rowLayout.setInnerHeight(availableHeight);

		rowLayout.setTop(yOffset);

		while (cellIterator.hasNext()) {
			TableCell cell = cellIterator.next();

			RowLayout prevLine = parentLayout.getLastLine();
			// A size-locked cell already laid out at the same first column of the last line is
			// reused as is, not laid out again.
			if (cell.isSizeLocked() && prevLine != null) {
				CellLayout cellLayout = prevLine.findCell(cell.getFirstColumn());
				
				TableCell prevCell = null;
				if (cellLayout != null) {
					prevCell = cellLayout.getCell();
				}
				
				// Reuse the previously laid out cell if its the same cell - otherwise lay it out again
				if (cell == prevCell) { 
					rowLayout.addCell(cellLayout);
					xOffset += cellLayout.getExtent();
				} else {
					Either<CellLayout, LayoutBlock> cellResult = cell.layoutInRow(rowLayout, verticalPadding, xOffset, layoutContext);
					if (cellResult instanceof Right<?,?>) {
						return new Right<RowLayout, LayoutBlock>(cellResult.right());
					}

					rowLayout.addCell(cellResult.left());
					xOffset += cellResult.left().getExtent();
 				}
			} else {
				Either<CellLayout, LayoutBlock> cellResult = cell.layoutInRow(rowLayout, verticalPadding, xOffset, layoutContext);
				if (cellResult instanceof Right<?,?>) {
					return new Right<RowLayout, LayoutBlock>(cellResult.right());
				}
				rowLayout.addCell(cellResult.left());
				xOffset += cellResult.left().getExtent();
			}
			
			if (!cell.isContentExhausted()) {
				inLayout = false;
			}
		}
		
		// On the first pass of a splittable row with content left, every cell's contents are
		// rebuilt and nothing is returned. The next call lays out the row from the start, and
		// finished limits this to one retry.
		if (!finished && !inLayout && rowDef.isSplittable()) {
			finished = true;
			// Reset the cells' contents
			reset();
			return new Either.Left<RowLayout, LayoutBlock>(null);
		}
		
		finished = true;
		
		// An empty row skips this return and yields an empty RowLayout.
		if (rowLayout.allCellsFilled() && !cells.isEmpty()) {
			return new Left<RowLayout, LayoutBlock>(null);
		}
		
		// Mirroring runs after all cells are added, since it reverses their order and reassigns
		// left positions from 0.
		if (tableSpec.isRightToLeft()) {
			rowLayout.mirrorCells();
		}

		return new Left<RowLayout, LayoutBlock>(rowLayout);
	}
	
	private void reset() {
		inLayout = false;
		for (TableCell cell: cells) {
			cell.resetContents();
		}
	}

	public boolean isInLayout() {
		return this.inLayout;
	}
	
	/*
	 * Return the table cell that has a first column of columnIndex
	 */
	public TableCell cellAt(int columnIndex) {
		// Returns null when no cell starts at columnIndex. A cell that spans the column but starts
		// earlier is not matched.
		for (TableCell cell : cells) {
			if (cell.getFirstColumn() == columnIndex) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Both edges need at least one cell; an empty row throws IndexOutOfBoundsException.
	 */
	public float getLeadingEdge() {
		return cells.get(0).getTopPadding();
	}
	
	public float getTrailingEdge() {
		return cells.get(cells.size() - 1).getBottomPadding();
	}

	/**
	 * Returns the live list, so changes to it change the row.
	 */
	public List<TableCell> getCells() {
		return cells;
	}
}
