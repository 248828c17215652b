/*
 * Collects the cell layouts placed in one table row and tracks the row's height and width as cells
 * are added. Height starts from the row spec's height rule and grows with each cell. Width is the
 * running sum of cell widths, which TableCell reads as the left edge of the next cell. Painting,
 * visiting and matching all go through the cells, and their order can be mirrored for
 * right-to-left tables.
 */
package com.solvalio.bb.layout2;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.model.table.BorderSpec;
import com.solvalio.model.table.RowSpec;
import com.solvalio.model.table.TableSpec;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * A RowLayout contains all the cells laid out for a given row, plus 
 * the position it occupies and its height
 */
public class RowLayout extends ContainerBox {
	
	private List<CellLayout> cells = new ArrayList<CellLayout>();

	/**
	 * Starts at the spec height for AT_LEAST or EXACT rules, otherwise 0, and then only grows
	 * unless the rule is EXACT.
	 */
	private float rowHeight;
	/**
	 * Running sum of the widths of added cells that is never reduced, whereas computeWidth sums
	 * the current cells afresh.
	 */
	private float totalWidth;

	private TableSpec tableSpec;

	private int rowIndex;

	private RowSpec rowSpec;

	/**
	 * Added to rowHeight in getHeight2, so the row's outer height includes this spacing while
	 * rowHeight does not.
	 */
	private float verticalPadding;

	private RowSpec.HeightRule heightRule;
	
	public RowLayout(TableSpec tableSpec, int rowIndex, RowSpec rowSpec, float rowSpacing, TextBlock parentLayout) {
		super(0, 0, 0, 0, 0, 0, parentLayout);
		
		if (cells == null || tableSpec == null) {
			throw new IllegalArgumentException("params must not be null");
		}
		
		this.verticalPadding = rowSpacing;
		
		this.rowSpec = rowSpec;
		this.tableSpec = tableSpec;
		this.rowIndex = rowIndex;
		
		heightRule = rowSpec.getHeightRule();
		if (heightRule == RowSpec.HeightRule.AT_LEAST
				|| heightRule == RowSpec.HeightRule.EXACT) {
			rowHeight = rowSpec.getHeight();
		} else rowHeight = 0;
		
		totalWidth = 0;
	}
	
	/**
	 * A cell that spans rows counts its whole spanning height, but only in the row where it
	 * starts; later rows it covers leave the height alone. For example, an AT_LEAST 20 row with
	 * plain cells of heights 15 and 32 ends at 32, while an EXACT 20 row stays at 20.
	 */
	public void addCell(CellLayout cellLayout) {
		cells.add(cellLayout);
		totalWidth += cellLayout.getWidth();
		
		cellLayout.setRow(this);
		
		if (heightRule != RowSpec.HeightRule.EXACT) {
			if (cellLayout.spansRows()) {
				if (cellLayout.getStartRow() == rowIndex) {
					rowHeight = Math.max(cellLayout.getSpanningHeight(), rowHeight);
				}
			} else {
				rowHeight = Math.max(rowHeight, cellLayout.getHeight());
			}
		}
	}

	/*
	 * Recomputes the row's height based on the cells within it.
	 */
	public void updateHeight() {
		// Resets the height from the spec and rescans every cell, so here the height can shrink;
		// spanning cells are matched by getRowIndex.
		RowSpec.HeightRule heightRule = rowSpec.getHeightRule();
		if (heightRule == RowSpec.HeightRule.AT_LEAST
				|| heightRule == RowSpec.HeightRule.EXACT) {
			rowHeight = rowSpec.getHeight();
		} else rowHeight = 0;

		if (heightRule != RowSpec.HeightRule.EXACT) {
			for (LayoutItem cell : cells) {
				if (cell.spansRows()) {
					if (cell.getRowIndex() == rowIndex) {
						rowHeight = Math.max(cell.getSpanningHeight(), rowHeight);
					}
				} else {
					rowHeight = Math.max(rowHeight, cell.getHeight());
				}
			}			
		}
	}
	
	public float computeWidth() {
		float width = 0;
		for (LayoutItem cell : cells) {
			width += cell.getWidth();
		}
		
		return width;
	}

	/*
	 * Draw the table's rule line along the bottom of this row
	 */
	public void drawHorizontalRules(Graphics2D g2d, float scrollX, float scrollY) {
		BorderSpec rule = this.tableSpec.getRuleBorder();
		
		if (rule == null) return;
		
		Color restoreColor = g2d.getColor();
		g2d.setColor(rule.getColor());
		
		float x = scrollX;
		// The rule sits rowHeight below the top and does not count verticalPadding.
		float y = scrollY + this.rowHeight;
		
		for (LayoutItem cell : cells) {
			float xStart = x;
			// x advances past every cell, including cells that start in an earlier row, so later
			// segments stay aligned; only cells whose row index is this row draw a segment.
			x += cell.getExtent();
			if (cell.getRowIndex() == this.rowIndex) {
				g2d.draw(new Line2D.Float(xStart, y, x, y));
			}
		}
		
		g2d.setColor(restoreColor);
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		for (LayoutItem cell : this.cells) {
			cell.accept(visitor);
		}
		
		visitor.visit(this);
	}

	@Override
	protected void paintChildren(Graphics2D g2d) throws LayoutException, WordException {
		// Each cell is painted itself
		for (CellLayout cell : this.cells) {
			if (cell.getFirstRow() == this.rowIndex) {
				float x = cell.getX();
				float y = cell.getY();
				
				// The transform is restored after each cell so the translations do not add up
				// across cells.
				AffineTransform transform = g2d.getTransform();
				g2d.translate(x, y);
				cell.paint(g2d);
				g2d.setTransform(transform);
			}
		}

	}

	/*
	 * Paint each cell that starts in this row, moving along the row cell by cell
	 */
	public void paintCells(Graphics2D g2d, int firstColumn, int lastColumn) {
		int i = 0;
		
		AffineTransform xForm = g2d.getTransform();
		
		for (LayoutItem cell : cells) {
			if (cell.getFirstRow() == this.rowIndex) {
				cell.paint(g2d, i == this.cells.size() - 1, firstColumn, lastColumn);
			}
			i += 1;
			
			// Every cell, painted or not, moves the origin right by its width, and the transform
			// saved before the loop is restored afterwards.
			g2d.translate(cell.getWidth(), 0.0);
		}
		
		g2d.setTransform(xForm);
	}
	
	@Override
	public float getWidth() {
		return totalWidth;
	}

	@Override
	public float getHeight2() {
		return rowHeight + verticalPadding;
	}

	public CellLayout findCell(int firstColumnIndex) {
		for (CellLayout cell : cells) {
			if (cell.getColumnIndex() == firstColumnIndex) {
				return cell;
			}
		}
		
		return null;
	}

	public int getRowIndex() {
		return this.rowIndex;
	}

	public float getRowHeight() {
		return this.rowHeight;
	}

	public float getVerticalPadding() {
		return verticalPadding;
	}

	public float getMaxExtent() {
		float maxExtent = 0;
		for (LayoutItem cell : this.cells) {
			maxExtent = Math.max(cell.getBottomExtent(), maxExtent);
		}
		return maxExtent;
	}

	@Override
	public boolean matches(TextAppender element) {
		for (LayoutItem cellLayout : this.cells) {
			if (cellLayout.matches(element)) {
				return true;
			}
		}
		return false;
	}

	public float getTotalWidth() {
		return getWidth();
	}

	public double getLeadingOffset() {
		return 0;
	}

	@Override
	public boolean isSplittable() {
		return cells.isEmpty();
	}

	@Override
	public boolean isKeepTogether() {
		return false;
	}

	/**
	 * True when every cell reports itself splittable, and also for a row with no cells.
	 */
	public boolean allCellsFilled() {
		for (LayoutItem cell : cells) {
			if (!cell.isSplittable()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public List<? extends Box2> getChildren() {
		return this.cells;
	}

	/**
	 * Reverses the cell order and reassigns left edges from 0. Cells with widths 30 and 50 become
	 * the 50-wide cell at 0 and the 30-wide cell at 50.
	 */
	public void mirrorCells() {
		Collections.reverse(cells);
		
		float x = 0;
		for (CellLayout cell : cells) {
			cell.setLeft(x);
			x += cell.getWidth();
		}
	}

	/**
	 * Subtracts the first cell's left padding and the last cell's right padding from the width; a
	 * 200-wide row with paddings of 5 and 7 gives 188.
	 */
	public float getInnerWidth2() {
		float innerWidth = getWidth();
		
		if (!cells.isEmpty()) {
			CellLayout firstCell = cells.get(0);
			CellLayout lastCell = cells.get(cells.size() - 1);
			
			innerWidth -= firstCell.getLeftPadding() + lastCell.getRightPadding();
		}
		
		return innerWidth;
	}

}
