/*
 * Stacks LineBox items vertically inside a bordered block and tracks two heights: spacingHeight,
 * the height used so far, and remainingHeight, what is left of the owner's bounding-box height.
 * The constructor charges the top and bottom borders up front. addItem charges each item plus any
 * between-border gap and raises overflowed on a break or when space runs out. The break, flowable
 * and trailing-height queries follow the last item, and top space goes to the first. paint walks
 * the items in order, drawing backgrounds and borders and translating the graphics to each line's
 * y before painting it.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.RenderQueue;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout3.border.Border;
import com.solvalio.layout3.border.Borders;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockBox extends WrapBox {
	private List<LineBox> items = new ArrayList<LineBox>();
	private Borders layoutProps;
	private float remainingHeight;
	private float spacingHeight;
	private ContainerBox owner;
	private boolean overflowed;

	public BlockBox(Borders layoutProps, ContainerBox owner) {
		super(owner);
		this.layoutProps = layoutProps;
		this.owner = owner;
		// setInnerHeight gets the full owner height, before the border spacing below is taken off
		// remainingHeight.
		remainingHeight = (float) owner.getBoundingBox().getHeight();
		setInnerHeight(remainingHeight);

		Border border;
		if ((border = layoutProps.getTop()) != null) {
			// Plain assignment is enough because spacingHeight starts at zero; with top and bottom
			// each spacing 2 and width 1, spacingHeight becomes 6 and remainingHeight becomes H -
			// 6.
			spacingHeight = border.getSpacing() + border.getWidth();
		}
		if ((border = layoutProps.getBottom()) != null) {
			spacingHeight += border.getSpacing() + border.getWidth();
		}
		remainingHeight -= spacingHeight;
	}

	public void paintRun(Graphics2D g2d, float left, float top, RenderQueue parent) throws WordException {
		// Every call throws; this box is drawn only through paint.
		throw new UnsupportedOperationException();
	}

	@Override
	public float getHeight2() {
		// Reports borders, items and between-border gaps together, replacing WrapBox's top plus
		// bottom space.
		return spacingHeight;
	}

	@Override
	public boolean isFlowBreak() {
		// With no items there is no break and no flowable, so these queries answer false or null.
		if (!items.isEmpty())
			return items.get(items.size()-1).isFlowBreak();
		return false;
	}

	@Override
	public Flowable getFlowable() {
		if (!items.isEmpty())
			return items.get(items.size()-1).getFlowable();
		return null;
	}

	@Override
	public boolean isColumnBreak() {
		if (!items.isEmpty())
			return items.get(items.size()-1).isColumnBreak();
		return false;
	}

	@Override
	public boolean isPageBreak() {
		if (!items.isEmpty())
			return items.get(items.size()-1).isPageBreak();
		return false;
	}

	public void addItem(LineBox item) {
		// The first item adds only its own height; no between-border gap is charged, and the break
		// and overflow checks are not run for it.
		if (items.isEmpty()) {
			items.add(item);
			spacingHeight += item.getHeight2();
			remainingHeight -= item.getHeight2();
			return;
		}

		Border border = layoutProps.getBetween();

		if (border != null) {
			// A between border costs spacing on both sides plus its width, matching paint; spacing
			// 3 and width 1 charge 7 per gap.
			spacingHeight += 2.0f*border.getSpacing() + border.getWidth();
			remainingHeight -= 2.0f*border.getSpacing() + border.getWidth();
		}

		items.add(item);
		spacingHeight += item.getHeight2();
		remainingHeight -= item.getHeight2();

		//		Check for break
		if (item.isColumnBreak()) {
			overflowed = true;
		}
		// A column break, a page break, or remainingHeight at or below zero each sets overflowed;
		// nothing here clears it, and isKeepTogether reports it.
		if (item.isPageBreak()) {
			overflowed = true;
		}
		//		check for overflow
		if (remainingHeight <= 0)
			overflowed = true;
	}

	@Override
	public boolean isSplittable() {
		// Splittable only while empty; paint draws nothing in that state.
		return items.isEmpty();
	}

	@Override
	public void setBottomSpace(float bottomSpace) {
		if (!items.isEmpty()) {
			LineBox lineBox = items.get(items.size() - 1);
			// Adds to the last line's existing bottom space instead of replacing it; on an empty
			// block the value is dropped.
			lineBox.setBottomSpace(lineBox.getBottomSpace() + bottomSpace);
		}
	}

	@Override
	public void setTopSpace(float topSpace) {
		if (!items.isEmpty()) {
			LineBox lineBox = items.get(0);
			// Same accumulation as setBottomSpace, but applied to the first line.
			lineBox.setTopSpace(lineBox.getTopSpace() + topSpace);
		}
	}

	public Borders getLayoutProps() {
		return layoutProps;
	}

	@Override
	public boolean isKeepTogether() {
		return overflowed;
	}

	@Override
	public boolean contains(TextAppender textAppender) {
		for (LineBox item : items) {
			if (item.contains(textAppender)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public float getTrailingHeight() {
		if (!items.isEmpty())
			return items.get(items.size()-1).getTrailingHeight();
		return 0;
	}

	@Override
	public void trimLast() {
		if (!items.isEmpty()) {
			items.get(items.size()-1).trimLast();
		}
	}

	@Override
	public Rectangle2D getClip() {
		return null;
	}

	@Override
	public boolean canSplit() {
		// Splittable when the block already has items, or when the superclass allows it.
		if (!items.isEmpty() || super.canSplit()) {
			return true;
		}
		return false;
	}

	@Override
	public void accept(LayoutVisitor p) throws WordException {
		// Post-order: each line is visited before the block itself.
		for (LineBox item : items) {
			item.accept(p);
		}
		p.visit(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, WordException {

		if (isSplittable())
			return;

		float x = 0;
		float y = 0;
		float w = getWidth();

		float topSpace = 0;
		float topStroke = 0;
		float bottomStroke = 0;
		float leftStroke = 0;
		float rightStroke = 0;

		Border border;

		Border leftBorder = layoutProps.getLeft();
		if (leftBorder != null) {
			leftStroke = leftBorder.getWidth();
			// Moves x left by the border spacing plus half the stroke; spacing 4 and width 2 give
			// x = -5. The right edge w is pushed out the same way.
			x -= leftBorder.getSpacing() + leftStroke/2f;
		}

		Border rightBorder = layoutProps.getRight();
		if (rightBorder != null) {
			rightStroke = rightBorder.getWidth();
			w += rightBorder.getSpacing() + rightStroke/2f;
		}

		border = layoutProps.getTop();
		//		Paint top border
		if (border != null) {
			topStroke = border.getWidth();
			//			Offset top by border width + room for the stroke
			border.draw(g, x, y, w, y);
			// topSpace and topStroke apply only to the first line, because they are zeroed once it
			// is placed.
			topSpace = border.getSpacing();
		}


		Iterator<LineBox> i = items.iterator();
		border = layoutProps.getBetween();
		// If any line has only forced content, the bottom, left and right borders are all skipped
		// after the loop.
		boolean doBorder = true;
		Color backgroundColor = null;
		while (i.hasNext()) {
			LineBox lineBox = i.next();
			if (lineBox.hasOnlyForced()) {
				doBorder = false;
			}
			// After the loop this holds the last line's colour, which is then used to fill the
			// bottom border spacing.
			backgroundColor = lineBox.getBackgroundColor();
			//			paint background
			if (backgroundColor != null) {
				//				Offset x by stroke thickness, leaving just enough room for the border around
				//				and correct width
				Rectangle2D.Float bg = new Rectangle2D.Float(x + leftStroke/2f,
						y + topStroke/2f,
						w - rightStroke/2f - (x + leftStroke/2f),
						lineBox.getHeight2() + topSpace);

				// Restores the previous colour so the borders and lines drawn later are unaffected
				// by the fill.
				Color oldColor = g.getColor();
				g.setColor(backgroundColor);
				g.fill(bg);
				g.setColor(oldColor);
			}

			//			paint line and adjust y
			float adjy = y + (topStroke/2f + topSpace);
			// With topStroke 2, topSpace 3 and a first line of height 10, adjy is 4 and y ends at
			// 14; later lines start directly at y.
			topSpace = topStroke = 0;
			// The line paints at its own origin; translating back keeps y in block coordinates.
			g.translate(0, adjy);
			lineBox.paint(g);
			g.translate(0, -adjy);

			y = adjy + lineBox.getHeight2();
			//		paint border between boxes
			if (i.hasNext() && border != null) {
				// Spacing, then the border line, then width plus spacing again: the same
				// 2*spacing+width that addItem charged.
				y += border.getSpacing();
				border.draw(g, x, y, w, y);
				y += border.getWidth() + border.getSpacing();
			}
		}

		if (!doBorder)
			return;

		border = layoutProps.getBottom();
		//		paint bottom border
		if (border != null) {
			if (backgroundColor != null) {
				Rectangle2D.Float bg = new Rectangle2D.Float(x + leftStroke/2f,
						y,
						w - rightStroke/2f - (x + leftStroke/2f),
						border.getSpacing());

				Color oldColor = g.getColor();
				g.setColor(backgroundColor);
				g.fill(bg);
				g.setColor(oldColor);
			}
			// The final y is the bottom edge that the left and right borders run down to.
			y += border.getSpacing() + border.getWidth()/2f;
			border.draw(g, x, y, w, y);

		}

		//		paint left border starting at top to bottom of last box
		if (leftBorder != null) {
			// The left and right borders span from 0 to the last y, so they cover every line plus
			// the bottom spacing.
			leftBorder.draw(g, x, 0, x, y);
		}

		//		paint right border
		if (rightBorder != null) {
			rightBorder.draw(g, w, 0, w, y);
		}
	}

	@Override
	public Flowable getHighlight() {
		// Falls back to the owner's highlight when the block has no items or the last item has no
		// flowable.
		Flowable highlight = getFlowable();
		if (highlight == null) {
			highlight = owner.getHighlight();
		}
		return highlight;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(LineBox item : items) {
			// Each item's text is followed by a newline.
			sb.append(item.toString() + '\n');
		}
		return sb.toString();
	}

	@Override
	public float getRemainingHeight() {
		return remainingHeight;
	}

	@Override
	public List<? extends Box2> getChildren() {
		// Returns the field itself, so callers see later additions.
		return items;
	}
}
