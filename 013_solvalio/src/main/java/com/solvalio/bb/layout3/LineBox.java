/*
 * Stacks LineBlocks top to bottom inside a WrapBox, keeping a running usedHeight that sets each
 * new line's top and feeds getHeight2. availableWidth is taken from the source's spare height at
 * construction and limits what tryAddLine accepts; appendLine adds without that check. A line's
 * ending can raise hasBreak and forcedBreak, and those flags drive isKeepTogether, hasOnlyForced
 * and the break queries. paint fills the section background over the used area, then draws each
 * line at its own offset.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.model.para.LayoutOwner;
import com.solvalio.model.para.format.run.RunType;
import com.solvalio.text.TextVisitor;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineBox extends WrapBox {

	private List<LineBlock> lines = new ArrayList<LineBlock>();
	private ContainerBox source;

	private float availableWidth;

	private boolean forcedBreak;
	private boolean hasBreak;

	private float usedHeight;

	private float lineSpacing;

	private LayoutOwner section;

	private boolean finalized;

	public LineBox(ContainerBox source, ParagraphLayout context, LayoutOwner section, float lineSpacing) {
		super(lineSpacing, context, source);
		this.source = source;
		this.lineSpacing = lineSpacing;
		// The source's spare height is stored here and later compared against getHeight2() as the
		// vertical room for lines.
		availableWidth = source.getSpareHeight();
		this.section = section;

		setLeft(0);
		// Top and bottom both start at the source's minimum y, so the box begins with no height
		// until lines are added.
		setTop(source.getMinY());
		setBottom(source.getMinY());
		setInnerWidth(source.getInnerWidth());
		setInnerHeight(source.getSpareHeight());
	}

	@Override
	public boolean hasForcedBreak() {
		return forcedBreak;
	}

	private Rectangle2D boundsRect() {
		return new Rectangle2D.Double(0, 0, getInnerWidth(), usedHeight);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		for (Iterator i = lines.iterator(); i.hasNext();) {
			LineBlock line = (LineBlock) i.next();
			buffer.append(line.toString() + "\n");
		}
		return buffer.toString();
	}

	@Override
	public boolean hasBreak() {
		return hasBreak;
	}

	@Override
	public boolean endsWithBreak() {
		return hasBreak();
	}

	@Override
	public boolean isKeepTogether() {
		// True when at least one line is present and the height has reached availableWidth
		// (equality counts only when availableWidth is positive), or when either break flag is
		// set, even on an empty box.
		if ((availableWidth <= getHeight2() && availableWidth > 0) || getHeight2() > availableWidth) {
			if (!lines.isEmpty()) {
				return true;
			}
		}
		if (hasBreak || forcedBreak) {
			return true;
		}

		return false;
	}

	/**
	 * Adds the line if it fits in the remaining height, or if the box is
	 * empty and its source cannot split.
	 *
	 * @param surface the line to add
	 * @return whether the line was added
	 */
	public boolean tryAddLine(LineBlock surface) {

		// Example: availableWidth 100 and getHeight2() 70 leave 30, so a 25-high line is added and
		// a 35-high one is refused. The exception is a box with no lines whose source cannot
		// split, which takes any line.
		if (surface.getHeight2() <= availableWidth - getHeight2() || lines.isEmpty() && !source.canSplit()) {

			//
			// Appropriately offset
			//
			lines.add(surface);
			// Line tops include topSpace, so paint, which translates by each line's top, draws
			// lines below the top space.
			surface.setTop(usedHeight + topSpace);
			// Unlike appendLine, this path leaves the bottom edge unchanged.
			usedHeight += surface.getHeight2();

			if (surface.lastIsSpace()) {
				hasBreak = true;
			}
			if (surface.endsWithNewline()) {
				hasBreak = true;
				forcedBreak = true;
			}

			return true;
		} else {
			return false;
		}
	}

	public void extendHeight(float more) {
		usedHeight += more;
		setBottom(getTop() + usedHeight);
	}

	/**
	 * Adds without checking room. A line ending in a newline sets forcedBreak here but not
	 * hasBreak, while a trailing space sets hasBreak.
	 */
	public void appendLine(LineBlock block) {

		lines.add(block);
		block.setTop(usedHeight + topSpace);
		usedHeight += block.getHeight2();
		setBottom(getTop() + getHeight2());

		if (block.lastIsSpace()) {
			hasBreak = true;
		}
		if (block.endsWithNewline()) {
			forcedBreak = true;
		}
	}

	@Override
	public boolean isSplittable() {
		return lines.isEmpty();
	}

	public int lineCount() {
		return lines.size();
	}

	public void removeLastLine() {
		// Throws IndexOutOfBoundsException on an empty box, and the break flags are left as they
		// were.
		LineBlock line = lines.remove(lines.size() - 1);
		usedHeight -= line.getHeight2();
		setBottom(getTop() + usedHeight);
	}

	/**
	 * The break flags are not reset here, so hasOnlyForced can still report true on the emptied
	 * box.
	 */
	public void clearLines() {
		// usedHeight and the bottom edge return to the empty state.
		lines.clear();
		usedHeight = 0;
		setBottom(getTop() + usedHeight);
	}

	public void flushPending() {

	}

	public void finalizeBox() {
		finalized = true;
	}

	/**
	 * <p>
	 * Does this LineBox contain only forced breaks
	 * </p>
	 */
	public boolean hasOnlyForced() {
		if (!forcedBreak)
			return false;

		// A forced break with no lines, or with a single line that ends the paragraph, counts as
		// only forced.
		if (lines.isEmpty() || lines.size() == 1 && lines.get(0).endsParagraph()) {
			return true;
		}

		//
		// We have more than a lone forced break
		//
		return false;
	}

	@Override
	public float getLastLineHeight() {
		if (!lines.isEmpty()) {
			LineBlock block = lines.get(lines.size() - 1);
			return block.getHeight2();
		}

		// With no lines, this falls back to the whole height, which is then only the base height
		// from the superclass.
		return getHeight2();
	}

	@Override
	public boolean containsText(TextAppender name) {
		Iterator<LineBlock> it = lines.iterator();
		while (it.hasNext()) {
			if (it.next().containsText(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void trimTrailing() {
		// Once finalizeBox has run, the last line is no longer trimmed.
		if (!lines.isEmpty() && !finalized) {
			LineBlock line = lines.get(lines.size() - 1);
			line.trimLast();
		}
	}

	@Override
	public Rectangle2D getClip() {
		return null;
	}

	public boolean canOverflow() {
		return false;
	}

	public RunType getBorderStyle() {
		return null;
	}

	public LineBlock createLine() {
		return new LineBlock(this, section, getInnerWidth());
	}

	@Override
	public void accept(LayoutVisitor layoutVisitor) throws WordException {
		// Lines are visited before the box itself.
		Iterator it = lines.iterator();
		while (it.hasNext()) {
			LineBlock block = (LineBlock) it.next();
			block.accept(layoutVisitor);
		}
		layoutVisitor.visit(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		// The background rectangle spans the inner width and usedHeight, starting below topSpace,
		// and the previous colour is restored afterwards.
		g2d.translate(0, topSpace);
		Color background = section.getBackground();
		if (background != null) {
			Rectangle2D bounds = boundsRect();
			Color previous = g2d.getColor();
			g2d.setColor(background);
			g2d.fill(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
			g2d.setColor(previous);
		}
		// The shift is undone before the loop because line tops already contain topSpace.
		g2d.translate(0, -topSpace);
		for (Iterator i = lines.iterator(); i.hasNext();) {
			LineBlock block = (LineBlock) i.next();

			float y = block.getTop();
			float x = block.getLeft();

			//
			// Position in this box
			//
			g2d.translate(x, y);
			block.paint(g2d);
			g2d.translate(-x, -y);
		}

	}

	@Override
	public void accept(TextVisitor textVisitor) {
		textVisitor.visit(this);
	}

	@Override
	public float getLineSpacing() {
		return lineSpacing;
	}

	@Override
	public float getHeight2() {
		// Height is the stacked line height plus whatever base height the superclass reports.
		return usedHeight + super.getHeight2();
	}

	public Color getBackgroundColor() {
		return section.getBackground();
	}

	@Override
	public float getPaddedLeft() {
		return 0;
	}

	public boolean isVertical() {
		return section.isReversed();
	}

	@Override
	public List<? extends Box2> getChildren() {
		return lines;
	}

}
