/*
 * Holds the ColumnBlocks laid side by side across a section's columns, at most one per entry in
 * the column dimension list. nextLine hands out the next empty block, placed after the width used
 * so far. addLine records a block and grows the height to the tallest line, and reset clears
 * everything so that balanceColumns can retry at another inner height.
 * BlockSequence.layoutMeasured reads and toggles the measuring flag, and measureMinHeight uses the
 * extra space that pass stores on each line.
 */
package com.solvalio.layout;

import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout3.Dimensions;
import com.solvalio.layout3.PageLayout;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.List;

public class TextColumn extends ContainerBox {
	private float usedWidth = 0;
	List<ColumnBlock> lines = new ArrayList<ColumnBlock>();
	private float maxLineHeight;
	private List<? extends Dimensions> columns;
	private PageLayout section;
	private boolean measuring;
	/**
	 * Set from the section's landscape flag; lines are then placed from the right margin
	 * leftwards.
	 */
	private boolean alignRight;

	public static TextColumn create(Column column, List<? extends Dimensions> columns, PageLayout section) {
		float bottomBound = column.getBottomBound();

		float spareHeight = column.getSpareHeight();

		float width = column.getWidth();
		return new TextColumn(column, columns, section, bottomBound, spareHeight, width);
	}

	public TextColumn(Column column, List<? extends Dimensions> columns, PageLayout section, float bottomBound, float spareHeight, float width) {
		super(0, width, bottomBound, bottomBound, spareHeight, width, column);
		this.columns = columns;
		this.section = section;
		this.alignRight = section.isLandscape();
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {

		// Children are visited before the column itself.
		for (Box2 child : getChildren()) {
			child.accept(visitor);
		}

		visitor.visit(this);
	}

	public void addLine(ColumnBlock line) {
		usedWidth += line.getWidth();
		lines.add(line);

		if (alignRight) {
			line.setLeft(getWidth() - (getMarginRight() + usedWidth));
		}
		usedWidth += line.getColumnWidth();
		maxLineHeight = Math.max(maxLineHeight, line.getHeight2());
		// Height follows the tallest line, not the sum of the lines.
		setBottom(getTop() + maxLineHeight);
	}

	@Override
	public boolean isSplittable() {
		// True while the accumulated width is zero, as after construction or reset.
		if (usedWidth == 0)
			return true;
		return false;
	}

	@Override
	public boolean isKeepTogether() {
		// Full once every column holds a line, or the last line requested a
		// break
		if (lines.size() != columns.size() && (lines.isEmpty() || !lines.get(lines.size() - 1).isBreakRequested()))
			return false;

		return true;
	}

	/**
	 * Each line's overrun is its extra space plus its height minus the column height. Before a
	 * positive overrun is found, each line's overrun replaces the value; after that, only smaller
	 * positive ones lower it. Example: height 100 and overruns 10, 5, -10 give 105.
	 */
	public float measureMinHeight() {

		float height = getHeight2();
		float minimum = 0;
		for (ColumnBlock line : lines) {
			float extra = line.getExtraSpace() + line.getHeight2() - height;
			if (minimum > 0) {
				if (extra > 0)
					minimum = Math.min(minimum, extra);
			} else {
				minimum = extra;
			}
		}

		return minimum + height;
	}

	public float getLastLineBottom() {
		if (lines.isEmpty())
			return 0;
		return lines.get(lines.size() - 1).getLastLineDepth();
	}

	@Override
	public boolean contains(TextAppender appender) {
		for (ColumnBlock line : lines) {
			if (line.contains(appender))
				return true;
		}
		return false;
	}

	public PageLayout getSection() {
		return section;
	}

	public void finishLastLine() {
		if (!lines.isEmpty())
			lines.get(lines.size() - 1).removeTrailingSpacers();
	}

	public boolean isMeasuring() {
		return measuring;
	}

	public void setMeasuring(boolean measuring) {
		this.measuring = measuring;
	}

	public void setJustified(boolean justify) {

	}

	public void setMeasuringFlag(boolean flag) {
		setMeasuring(flag);
	}

	public void reset() {
		lines.clear();
		maxLineHeight = 0;
		setBottom(getTop());
		usedWidth = 0;
	}

	public ColumnBlock nextLine() {

		// Null once each column already has a line.
		if (lines.size() == columns.size())
			return null;

		float width = columns.get(lines.size()).getWidth();
		// Starts at the left margin plus the used width, and spans the column's width and the full
		// inner height.
		return new ColumnBlock(this, lines.size(), getMarginLeft() + usedWidth, 0, width, getInnerHeight());
	}

	public Dimensions getColumn(int index) {
		return columns.get(index);
	}

	@Override
	public List<? extends Box2> getChildren() {
		return lines;
	}

	public float getLineStartX(ColumnBlock line) {
		Dimensions info = line.getColumnInfo();
		int index = columns.indexOf(info);
		// Dimensions not in the list give 0; the first column starts at the left margin.
		if (index == -1)
			return 0;
		if (index == 0)
			return getMarginLeft();
		return columns.get(index - 1).getHeight();
	}

	public float getLineEndX(ColumnBlock line) {
		Dimensions info = line.getColumnInfo();
		int index = columns.indexOf(info);
		if (index == -1)
			return 0;
		if (index == columns.size() - 1) {
			return getMarginRight();
		}
		return info.getHeight();
	}

	public boolean endsParagraph() {
		if (lines.isEmpty())
			return false;
		// True only when the last line requested a break.
		if (lines.get(lines.size() - 1).isBreakRequested())
			return true;
		return false;
	}
}
