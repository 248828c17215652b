/*
 * Holds the rows of one text block laid out with a LineStyle, accumulating their total height, the
 * widest row width and the last row's max extent as trailing space. The reported height is the
 * rows plus WrapBox top and bottom space plus that trailing space, and the width is the widest
 * row. positionLines moves the block's left edge to align it within the writing width and the wrap
 * margins. paint draws the rows top to bottom below topSpace, restoring the transform afterwards.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Insets2;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.bb.flow.TextFlow.LineSlot;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.bb.layout2.LayoutItem;
import com.solvalio.bb.layout2.RowLayout;
import com.solvalio.layout3.style.LineStyle;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextBlock extends WrapBox {
	private List<RowLayout> lines = new ArrayList<RowLayout>();
	private LineStyle style;
	private float linesHeight;
	private ContainerBox owner;
	private float maxLineWidth;
	private float trailingSpace;
	private float shiftOffset = 0;

	public TextBlock(ContainerBox owner, LineStyle style, List<LineSlot> slotList, TextFlow textFlow,
			float topSpace) {

		super(topSpace, textFlow, owner);
		this.owner = owner;
		this.style = style;
		linesHeight = 0;
		maxLineWidth = 0;
	}

	public void addLine(RowLayout lineRow) {
		lines.add(lineRow);
		// linesHeight uses each row's height at the moment it is added, and trailingSpace is
		// overwritten each time, so only the newest row's extent counts.
		linesHeight += lineRow.getHeight2();
		if (lineRow.getWidth() > maxLineWidth) {
			maxLineWidth = lineRow.getWidth();
		}

		trailingSpace = lineRow.getMaxExtent();
	}

	@Override
	public float getWidth() {
		return maxLineWidth;
	}

	@Override
	public float getHeight2() {
		// With rows of height 12 and 12, topSpace 4, bottomSpace 0 and trailingSpace 3, the height
		// is 31.
		return linesHeight + super.getHeight2() + trailingSpace;
	}


	@Override
	public boolean isPageBreak() {
		return false;
	}

	@Override
	public void accept(LayoutVisitor p) throws WordException {
		for (RowLayout lineRow : lines) {
			lineRow.accept(p);
		}
		p.visit(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		// The saved transform is put back at the end so the per-row translations do not leak to
		// the caller.
		AffineTransform oldat = g2d.getTransform();
		super.paint(g2d);
		float adjY = topSpace;
		g2d.translate(0, adjY);
		int i = 0;
		for (RowLayout lineRow : lines) {
			// Each row gets its index and the row count, then the origin moves down by that row's
			// height.
			lineRow.paintCells(g2d, i++, lines.size());
			g2d.translate(0, lineRow.getHeight2());
		}
		g2d.setTransform(oldat);
	}

	/**
	 * Returns the ascent of cell 0 in the first row, or 0 when there are no rows or no such cell.
	 */
	private float firstLineAscent() {
		if (!lines.isEmpty()) {
			RowLayout firsLine = lines.get(0);
			LayoutItem layoutItem = firsLine.findCell(0);
			if (layoutItem != null) {
				return layoutItem.getAscent();
			}

		}
		return 0;
	}

	public void positionLines(float writingWidth, float leftWrap,
			float rightWrap) {

		// keeps the previous offset when no alignment case applies
		float startOffset = shiftOffset;
		// The gap between the style's ascent and the first row's ascent; left alignment uses it as
		// the offset, or as a cap on it.
		float requiredAscent = style.getAscent()
				- firstLineAscent();

		// When the widest row equals writingWidth, only left alignment sets a new offset; right
		// and center keep the previous shiftOffset.
		if (maxLineWidth != writingWidth) {
			if (style.isLeftAligned()) {
				// Take maxLineWidth 110, writingWidth 100 and rightWrap 5: diff is 5. With
				// leftWrap 10 the offset is -5, capped at requiredAscent. If diff reached 10 the
				// offset would be -leftWrap, and a row that fits uses requiredAscent.
				float diff = maxLineWidth - (writingWidth + rightWrap);
				if (diff > 0) {
					if (diff < leftWrap) {
						startOffset = -diff;
						if (startOffset > requiredAscent) {
							startOffset = requiredAscent;
						}
					} else {
						startOffset = -leftWrap;
					}
				} else {
					startOffset = requiredAscent;

				}
			} else if (style.isRightAligned()) {
				// Take width 80, writingWidth 100 and leftWrap 10: first is -30 and the offset is
				// 20, so the widest row ends at 100.
				float first = maxLineWidth - (writingWidth + leftWrap);
				if (first > 0) {
					startOffset = -leftWrap;
				} else {
					startOffset = -(first + leftWrap);
				}
			} else {
				//center
				if (maxLineWidth < writingWidth) {
					//normal case, center on length of longest line in block
					startOffset = (writingWidth - maxLineWidth) / 2f;
				} else {
					//this is odd case in the line is longer than the actual column width
					startOffset = (writingWidth + leftWrap + rightWrap - maxLineWidth) / 2f - leftWrap;
				}
			}
		} else {
			if (style.isLeftAligned()) {
				startOffset = requiredAscent;
			}
		}
		// The offset is added to whatever left the block has when this is called.
		shiftOffset = startOffset;
		setLeft(getLeft() + startOffset);
	}

	@Override
	public boolean isColumnBreak() {
		return false;
	}

	@Override
	public boolean isFlowBreak() {
		return false;
	}

	public LineStyle getLayoutProps() {
		return style;
	}

	@Override
	public float getTrailingHeight() {
		if (!lines.isEmpty()) {
			// Uses the last row's height; an empty block falls back to its full height.
			return lines.get(lines.size() - 1).getHeight2();
		}
		return getHeight2();
	}

	@Override
	public boolean contains(TextAppender textAppender) {
		for (RowLayout lineRow : lines) {
			if (lineRow.contains(textAppender)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSplittable() {
		return lines.isEmpty();
	}

	public void finishLastLine() {
		if (!lines.isEmpty()) {
			// Asks the last row to recompute its height; an empty block does nothing.
			lines.get(lines.size() - 1).updateHeight();
		}
	}

	public float getOwnerHeight() {
		return owner.getAvailableHeight();
	}

	public RowLayout getLastLine() {
		if (isSplittable())
			return null;
		return lines.get(lines.size()-1);
	}

	@Override
	public List<? extends Box2> getChildren() {
	
		return lines;
	}

	@Override
	public List<Insets2> getSegments() {
		// With wraps ignored, wrapColumns sees no segments and builds a single region across the
		// box.
		if (style.isIgnoringWraps())
			return Collections.emptyList();

		return super.getSegments();
	}

	public float maxLineExtent() {
		float maxExtent = 0;
		for (RowLayout row : lines) {
			// A row's reach is its left plus its inner width; the result is 0 for an empty block.
			float extent = row.getInnerWidth2() + row.getLeft();
			if (extent > maxExtent) {
				maxExtent = extent;
			}
		}
		return maxExtent;
	}
}
