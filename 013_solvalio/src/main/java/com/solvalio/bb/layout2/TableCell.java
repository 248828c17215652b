/*
 * Turns one cell spec into a cell that claims widths in grid column slots and then lays its
 * paragraphs out into a CellLayout for a given RowLayout. The constructor builds a rewindable
 * iterator of content suppliers and widens the slots, which keep their width in the height field,
 * first to the requested width and then, unless the grid keeps together, to the measured content.
 * layoutInRow narrows the width by the border extents and feeds each Flowable into the cell or
 * into a vertical-alignment frame. It rewinds the iterator when a split block is added or the cell
 * restarts.
 */
package com.solvalio.bb.layout2;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.ElementIterator;
import com.solvalio.layout.Either;
import com.solvalio.layout.Either.Left;
import com.solvalio.layout.Either.Right;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.ThrowingSupplier;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.bb.flow.TextFlow.LineSlot;
import com.solvalio.layout3.Renderable;
import com.solvalio.model.table.BorderSpec;
import com.solvalio.model.table.CellSpec;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * A table cell, which works out how wide it is and lays out the 
 * contents in that space. Cells also keep track of how many rows they span
 */
public class TableCell {
	/*
	 * The def for this cell
	 */
	private CellSpec cellSpec;
	
	/**
	 * Iterator of suppliers that each create a Flowable for one source paragraph; it is cloned to
	 * save a rewind point and is rebuilt by resetContents.
	 */
	private ElementIterator<Flowable> contents;
	
	/*
	 * The grid columns this cell spans
	 */
	private List<LineSlot> gridColumns;
	
	/*
	 * The width available for the cell's contents
	 */
	private float availableWidth;
	
	/*
	 * The cell's padding
	 */
	private float topPadding;
	
	private float bottomPadding;

	private boolean sizeLocked;

	/**
	 * Starts at 1 and grows through incrementRowSpan; the border lookups cover rows rowIndex
	 * through rowIndex + rowSpan - 1.
	 */
	private int rowSpan;

	private int rowIndex;

	private TextFlow grid;

	/*
	 * The elements creating the contents of this cell. These aren't instances of
	 * Flowable as you would expect - they create Flowable instances to do their work.
	 */
	private List<? extends Renderable> sourceParagraphs;
	
	/**
	 * Wraps every source paragraph in a supplier so that its Flowable is created only when the
	 * iterator reaches it. Replacing contents means layout starts again from the first paragraph.
	 */
	private void buildContents() throws LayoutException, com.solvalio.layout2.LayoutException {
		List<ThrowingSupplier<Flowable>> list = new ArrayList<ThrowingSupplier<Flowable>>();
		
		for (Renderable r : sourceParagraphs) {
			list.add(new CellContentSource(r));
		}

		contents = new ElementIterator<Flowable>(list);
	}
	
	private static class CellContentSource implements ThrowingSupplier<Flowable> {
		private Renderable source;

		public CellContentSource(Renderable r) {
			this.source = r;
		}
		
		@Override
		public Flowable get() throws LayoutException, com.solvalio.layout2.LayoutException {
			return source.createRenderer();
		}
		
	}
	
	public TableCell(CellSpec cellSpec, List<LineSlot> columns, TableRow row, ContainerBox parent) throws LayoutException, com.solvalio.layout2.LayoutException, WordException {
		if (cellSpec == null || row == null) {
			throw new IllegalArgumentException("null params not allowed");
		}
		
		// getFirstColumn and getLastColumn read the first and last slot, so an empty list is
		// refused.
		if (columns.isEmpty()) {
			throw new IllegalArgumentException("Cell must span at least one grid column");
		}
		
		rowSpan = 1;
		rowIndex = row.getRowIndex();
		
		this.grid = row.getColumnGrid();

		// sourceParagraphs must be set before buildContents, which reads it.
		this.sourceParagraphs = cellSpec.getContents();
		buildContents();

		this.cellSpec = cellSpec;
		this.gridColumns = columns;
		
		this.topPadding = cellSpec.getTopPadding();
		this.bottomPadding = cellSpec.getBottomPadding();
		
		if (cellSpec.isSizeLocked()) {
			sizeLocked = true;
		}
		
		// An auto width cell asks for its minimum width
		float requestedWidth = cellSpec.getSpecifiedWidth();
		if (cellSpec.isAutoWidth()) {
			// getMinWidth sums the slots' baseHeight; when that sum is 0, the request falls back
			// to 18.
			requestedWidth = getMinWidth();
			if (requestedWidth == 0) {
				requestedWidth = 18;
			}
		}
		
		float currentWidth = getWidth();
		
		// The slots are the objects passed in, so changing their height changes the width for
		// everything holding the same slots. With slots of 30 and 50 and a request of 120, the
		// factor of 1.5 gives 45 and 75; with all slots at 0, a request of 90 over three slots
		// gives 30 each.
		if (requestedWidth > currentWidth) {
			// We will either stretch the columns racio to fit or divide evenly
			if (currentWidth > 0) {
				float scaleFactor = requestedWidth / currentWidth;
				for (LineSlot slot : this.gridColumns) {
					slot.height *= scaleFactor;
				}
			} else {
				float evenWidth = requestedWidth / this.gridColumns.size();
				for (LineSlot slot : this.gridColumns) {
					slot.height = evenWidth;
				}
			}
		}
		
		// When the grid keeps together, the content-driven widening is skipped.
		if (!grid.isKeepTogether()) {
			distributeWidth(parent);
		}
	}
	
	private TableCell() { 
		
	}
	
	/**
	 * The copy shares cellSpec and sourceParagraphs and clones the contents iterator so that each
	 * cell keeps its own position. Each slot is mapped through slotMap, which must hold every slot
	 * of this cell.
	 */
	public TableCell copy(TextFlow grid, Map<LineSlot, LineSlot> slotMap) throws LayoutException, com.solvalio.layout2.LayoutException {
		TableCell cellCopy = new TableCell();
		cellCopy.cellSpec = cellSpec;
		
		cellCopy.availableWidth = availableWidth;
		
		cellCopy.topPadding = topPadding;
		cellCopy.bottomPadding = bottomPadding;
		
		cellCopy.rowSpan = rowSpan;
		cellCopy.rowIndex = rowIndex;
		cellCopy.grid = grid;
		cellCopy.sizeLocked = sizeLocked;
		cellCopy.contents = contents.clone();
		cellCopy.sourceParagraphs = sourceParagraphs;
		
		cellCopy.gridColumns = new ArrayList<LineSlot>();
		for (LineSlot slot : gridColumns) {
			LineSlot copiedSlot = slotMap.get(slot);
			assert copiedSlot != null;
			cellCopy.gridColumns.add(copiedSlot);
		}
		return cellCopy;
	}

	/**
	 * Rebuilds the iterator from the first paragraph; layout exceptions are printed and not passed
	 * on.
	 */
	public void resetContents() {
		try {
			buildContents();
		} catch (LayoutException err) {
			err.printStackTrace();
		} catch (com.solvalio.layout2.LayoutException err2) {
			err2.printStackTrace();
		}
	}

	/**
	 * Widens the slots until they cover the measured content. If the minimums and the heights both
	 * sum to 0, the need is split evenly. If only the heights are set, the minimums follow the
	 * heights' shares, so heights of 40 and 60 with a need of 150 get minimums and heights of 60
	 * and 90. Otherwise the minimums scale, so minimums of 20 and 30 with a need of 100 double to
	 * 40 and 60, and any height below its minimum is raised to it.
	 */
	private void distributeWidth(ContainerBox parent) throws LayoutException, com.solvalio.layout2.LayoutException, WordException {
		float requiredWidth = measureContent(parent);
		float minWidth = getRequiredWidth();
		
		if (requiredWidth > minWidth) {
			if (minWidth == 0) {
				float totalWidth = getWidth();
				
				if (totalWidth == 0) {
					// We have no relative widths to work with so lay out evenly
					float widthPerColumn = requiredWidth / gridColumns.size();
					for (LineSlot slot : gridColumns) {
						slot.height = widthPerColumn;
						slot.minimum = widthPerColumn;
					}
				} else {
					for (LineSlot slot : gridColumns) {
						slot.minimum = requiredWidth * (slot.height / totalWidth);
						if (slot.minimum > slot.height) {
							slot.height = slot.minimum;
						}
					}
				}
			} else {
				float scaleFactor = requiredWidth / minWidth;
				
				for (LineSlot slot : gridColumns) {
					slot.minimum *= scaleFactor;
					if (slot.minimum > slot.height) {
						slot.height = slot.minimum;
					}
				}
				
			}
		}
	}

	public float getWidth() {
		float width = 0;
		for (LineSlot slot : gridColumns) {
			width += slot.height;
		}
		return width;
	}

	public float getRequiredWidth() {
		float requiredWidth = 0;
		for (LineSlot slot : gridColumns) {
			requiredWidth += slot.minimum;
		}
		return requiredWidth;
	}
	
	public float getMinWidth() {
		float minWidth = 0;
		for (LineSlot slot : gridColumns) {
			minWidth += slot.baseHeight;
		}
		return minWidth;
	}
	
	/*
	 * Do a layout for the cell in a particular row. The space available for the row will have been determined
	 * by the caller
	 */
	public Either<CellLayout, LayoutBlock> layoutInRow(RowLayout rowLayout, float verticalPadding, float xOffset, LayoutContext layoutContext) throws LayoutException, com.solvalio.layout2.LayoutException, PDFException {
		// Each border extent already includes the matching padding, because it starts from the top
		// or bottom padding.
		availableWidth = getWidth() - getTopBorderExtent(layoutContext) - getBottomBorderExtent(layoutContext);
		
		// The cell is told how wide it can be and then puts its contents in the available space
		Either<CellLayout, LayoutBlock> layoutResult = layoutContent(availableWidth, rowLayout, layoutContext);

		return layoutResult;
	}
	
	private Either<CellLayout, LayoutBlock> layoutContent(float availableWidth, RowLayout rowLayout, LayoutContext layoutContext) throws LayoutException, com.solvalio.layout2.LayoutException, PDFException {
		// The height left for the cell is the row's inner height less the row's vertical padding.
		float availableHeight = rowLayout.getInnerHeight() - rowLayout.getVerticalPadding();

		Flowable prevLine = null;
			
		CellLayout cellLayout = new CellLayout(this.cellSpec, this.gridColumns, this, layoutContext, rowLayout);
		// The left edge is the row's width so far, which places this cell after the cells already
		// added.
		cellLayout.setLeft(rowLayout.getTotalWidth());
		
		cellLayout.setInnerWidth(availableWidth);
		cellLayout.setInnerHeight(availableHeight);
		
		// Rewind point: a split block or a restart clones this back into contents and restores the
		// saved height.
		ElementIterator<Flowable> savedElements = contents.clone();
		
		float savedHeight = availableHeight;
		
		ContainerBox layoutBuilder = cellLayout;
		LayoutItem lineCollector = cellLayout;
		
		// Vertically aligned cells are laid out through a frame the height of the row
		if (cellSpec.getVerticalAlign() == 1) {
			// An align value of 1 frames the cell at the row's outer height with bottom spacing
			// taken from the content height. A value of 0 uses a centred offset, and any other
			// value lays out straight into the cell.
			CellSpacing spacing = new CellSpacing(cellLayout, rowLayout.getHeight2(), CellSpacing.bottom(cellLayout.getContentHeight()));
			
			CellFrame cellFrame = new CellFrame(cellLayout, rowLayout, rowLayout.getHeight2(), spacing);
			layoutBuilder = cellFrame;
			
			layoutBuilder.setLeft(rowLayout.getTotalWidth());
			layoutBuilder.setInnerWidth(availableWidth);
			layoutBuilder.setInnerHeight(rowLayout.getHeight2());
			
			lineCollector = cellFrame;
		} else if (cellSpec.getVerticalAlign() == 0) {
			CellSpacing spacing = new CellSpacing(cellLayout, rowLayout.getHeight2(), CellSpacing.centeredOffset(rowLayout.getHeight2()));
			
			CellFrame cellFrame = new CellFrame(cellLayout, rowLayout, rowLayout.getHeight2(), spacing);
			layoutBuilder = cellFrame;
			
			layoutBuilder.setLeft(rowLayout.getTotalWidth());
			layoutBuilder.setInnerWidth(availableWidth);
			layoutBuilder.setInnerHeight(rowLayout.getHeight2());
			
			lineCollector = cellFrame;
		}
		
		while (contents.hasNext()) {
			Flowable line = (Flowable) contents.advance();
			
			float indent = 0;
			
			if (prevLine != null) {
				// The indent is measured against the previous Flowable and stays 0 for the first
				// one or just after a rewind.
				indent = line.measureNested(prevLine);
			}
			
			Either<WrapBox, LayoutBlock> lineResult = line.layoutNext(layoutBuilder);

			// A split block is kept as a float and layout restarts from the saved point with the
			// full height; a block that is not split is handed back to the row as the cell's
			// result.
			if (lineResult instanceof Right<?,?>) {
				LayoutBlock splittable = lineResult.right();
				
				if (splittable.isSplit()) {
					lineCollector.addFloat(splittable);
					
					/*
					 * Add the block to the cell, then rewind and start
					 * laying out the cell's contents again
					 */
					contents = savedElements.clone();
					availableHeight = savedHeight;
					
					prevLine = null;
					continue;
				} else {
					return new Either.Right<CellLayout, LayoutBlock>(lineResult.right());
				}
			}
				
			WrapBox lineBox = lineResult.left();
			prevLine = line;
			
			float spaceAfter = 0;
			if (lineBox != null) {
				// Spacing after is set only once the last paragraph is complete.
				if (line.isComplete() && !contents.hasNext()) {
					spaceAfter = line.getSpacing();
					lineBox.setSpacingAfter(spaceAfter);
				}
				
				if (indent != 0 && !(lineBox instanceof LineBox)) {
					lineBox.setIndent(indent);
				}
				
				availableHeight -= lineBox.getHeight2();
				
				if (lineBox instanceof com.solvalio.bb.layout3.TextBlock) {
					lineBox.setLeft(0);
					((TextBlock) lineBox).positionLines(availableWidth, 0, 0);
				} else if (lineBox instanceof com.solvalio.layout.box.ContainerBox) {
					lineBox.setLeft(0);
				}
				
				lineCollector.addWrap(lineBox);
			}
			
			// An incomplete Flowable either restarts the whole cell when the CellLayout can break,
			// or ends layout with the content left unfinished.
			if (!line.isComplete()) {
				boolean canBreak = cellLayout.canBreak();
				
				if (canBreak) {
					contents = savedElements.clone();
					availableHeight = savedHeight;
					
					prevLine = null;
					cellLayout.restart();
				}  else {
					break;
				}
			}
			
			// Stops once the added boxes exceed the available height; the rest stays in the
			// iterator for isContentExhausted to report.
			if (availableHeight < 0) {
				break;
			}
		}
	
		return new Left<CellLayout, LayoutBlock>(cellLayout);
	}

	/**
	 * A WordException from hasNext is treated as no content left.
	 */
	public boolean isContentExhausted() {
		try {
			return !contents.hasNext();
		} catch (WordException e) {
			return true;
		}
	}

	/**
	 * Uses fresh renderers from the spec, so the contents iterator is not advanced; returns the
	 * largest measureHeight value plus the top and bottom padding.
	 */
	private float measureContent(ContainerBox parent) throws LayoutException, com.solvalio.layout2.LayoutException, WordException {
		// Work out the maximum minimum width of all the items in the cell
		float maxWidth = 0;
		for (Renderable renderable : cellSpec.getContents()) {
			Flowable renderer = renderable.createRenderer();
			float minWidth = renderer.measureHeight(parent);
			
			maxWidth = Math.max(minWidth, maxWidth);
		}
		
		return maxWidth + topPadding + bottomPadding;
	}

	public boolean isSizeLocked() {
		return sizeLocked;
	}

	public void incrementRowSpan() {
		rowSpan++;
	}

	public int getRowSpan() {
		return rowSpan;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	public float getTopPadding() {
		return topPadding;
	}

	public float getBottomPadding() {
		return bottomPadding;
	}

	/**
	 * Returns the larger of the top padding and half of each non-null border width over the
	 * spanned rows; a padding of 2 with borders of 6 and 3 gives 3.
	 */
	public float getTopBorderExtent(LayoutContext layoutContext) {
		float topExtent = topPadding;

		List<BorderSpec> borders = layoutContext.getTopBorders(getFirstColumn(), getRowIndex(), getRowIndex() + getRowSpan() - 1);

		for (BorderSpec border : borders) {
			if (border != null && border.getWidth() / 2 > topExtent) {
				topExtent = border.getWidth() / 2;
			}
		}
		
		return topExtent;
	}

	public float getBottomBorderExtent(LayoutContext layoutContext) {
		float bottomExtent = bottomPadding;
		
		List<BorderSpec> borders = layoutContext.getBottomBorders(getLastColumn(), getRowIndex(), getRowIndex() + getRowSpan() - 1);

		for (BorderSpec border : borders) {
			if (border != null && border.getWidth() / 2 > bottomExtent) {
				bottomExtent = border.getWidth() / 2;
			}
		}
		
		return bottomExtent;
	}

	public int getFirstColumn() {
		return this.gridColumns.get(0).index;
	}
	
	public int getLastColumn() {
		return this.gridColumns.get(this.gridColumns.size() - 1).index;
	}

	public CellSpec getCellSpec() {
		return this.cellSpec;
	}
	
	public static class BorderLists {
		public List<BorderSpec> topBorders;
		public List<BorderSpec> bottomBorders;
		public List<BorderSpec> leftBorders;
		public List<BorderSpec> rightBorders;
		
		public BorderLists(List<BorderSpec> topBorders, List<BorderSpec> bottomBorders,
				List<BorderSpec> leftBorders, List<BorderSpec> rightBorders) {
			this.topBorders = topBorders;
			this.bottomBorders = bottomBorders;
			this.leftBorders = leftBorders;
			this.rightBorders = rightBorders;
		}
	}
}
