/*
 * A container that cannot be split and stacks wrap boxes vertically as columns, and that also
 * computes the free horizontal spans of a line around floating segments. Columns must be added
 * through addColumn, which places each one below the earlier ones. Painting is clipped to the
 * box's own size. ColumnRenderable exposes the box as a positioned drawing element so it can sit
 * inside a drawing and still be reached for visiting.
 */
package com.solvalio.bb.layout;

import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.drawing.Element2;
import com.solvalio.drawing.PositionedElement;
import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Insets2;
import com.solvalio.layout.LayoutBlock.FloatSide;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.Region;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColumnBox extends ContainerBox {
	List<WrapBox> columns = new ArrayList<WrapBox>();
	/**
	 * Running sum of the heights of all added columns, used as the top of the next column.
	 */
	private double totalHeight = 0;

	public ColumnBox(ContainerBox parent, float width, float height) {
		super(0, width, 0, height, height, width, parent);
	}

	@Override
	public boolean isSplittable() {
		return false;
	}

	@Override
	public boolean isKeepTogether() {
		return false;
	}

	@Override
	public boolean contains(TextAppender mark) {
		return false;
	}
	
	/**
	 * Call order matters: each column's top is the total height of the columns before it, e.g.
	 * columns of height 30 then 20 get tops 0 and 30.
	 */
	public void addColumn(WrapBox box) {
		columns.add(box);
		box.setTop((float) totalHeight);
		totalHeight += box.getHeight2();
	}

	/**
	 * Spare and inner height both report Float.MAX_VALUE, so this box sets no vertical limit;
	 * getBoundingBox uses the inner height as its bottom.
	 */
	@Override
	public float getSpareHeight() {
		return Float.MAX_VALUE;
	}
	
	@Override
	public float getInnerHeight() {
		return Float.MAX_VALUE;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		// The clip is narrowed to the box size rounded to whole pixels and restored in finally, so
		// a failing child paint does not leave later drawing clipped.
		Shape oldClip = g2d.getClip();
		g2d.clipRect(0, 0, Math.round(getWidth()), Math.round(getHeight2()));
		try {
			super.paint(g2d);
		} finally {
			g2d.setClip(oldClip);
		}
	}
	
	@Override
	public List<? extends Box2> getChildren() {
		return columns;
	}
	
	public PositionedElement createRenderable() {
		return new ColumnRenderable();
	}
	
	/**
	 * Its offset setters and getters work on the enclosing box's left and top, so moving the
	 * element moves the ColumnBox itself.
	 */
	public class ColumnRenderable implements PositionedElement {

		@Override
		public void draw(Graphics2D g2d) {
			try {
				paint(g2d);
			} catch (WordException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public Shape getShape() {
			return new Rectangle2D.Double(0, 0, getWidth(), getHeight()); 
		}

		@Override
		public float getWidth() {
			return ColumnBox.this.getWidth();
		}

		@Override
		public float getHeight() {
			return ColumnBox.this.getHeight2();
		}

		@Override
		public void setOffsetX(float offsetX) {
			ColumnBox.this.setLeft(offsetX);
		}

		@Override
		public void setOffsetY(float offsetY) {
			ColumnBox.this.setTop(offsetY);
		}

		@Override
		public float getOffsetX() {
			return ColumnBox.this.getLeft();
		}

		@Override
		public float getOffsetY() {
			return ColumnBox.this.getTop();
		}
		
		/**
		 * Lists itself as its only child, which lets RenderableWrapperBox find this renderable
		 * among an element's children and reach the owning box through getOwner.
		 */
		@Override
		public List<Element2> getChildren() {
			return Collections.singletonList((Element2) this);
		}

		public ColumnBox getOwner() {
			return ColumnBox.this;
		}
		
	}
	
	@Override
	public Flowable getHighlight() {
		return columns.isEmpty() ? null : columns.get(columns.size() - 1).getFlowable();
	}
	
	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		for(WrapBox child : columns)
			child.accept(visitor);
		visitor.visit(this);
	}
	
	@Override
	public List<Region> getLines(float paddingAround) {
		List<Region> lines = new ArrayList<>();
		List<Insets2> segments = getSegments();
		Rectangle2D bounds = getBoundingBox();
		double minY = bounds.getMinY() + 0;
		double maxY = bounds.getMaxY();
		
		// the line ends where the next segment below the padding begins
		for (Insets2 segment : segments)
			if (segment.left < maxY && segment.left>minY + paddingAround)
				maxY = segment.left;
		
		double height = maxY - minY;
		
		Collections.sort(segments, new Comparator<Insets2>() {

			@Override
			public int compare(Insets2 o1, Insets2 o2) {
				return Double.compare(o1.right, o2.right);
			}
		});

		// collect the free horizontal spans between the segments crossing the line
		float lastX = 0;
		boolean lastClipped = false;
		boolean lastFilled = false;
		lastX = (float) bounds.getX();
		// Example: with bounds from x 0 to 100, one segment starting at x 30 with width 20 yields
		// the span 0 to 30, and after the loop the span 50 to 100.
		for (Insets2 segment : segments) {
			if (segment.left<maxY && segment.left+segment.bottom>minY + 0.01) {
				if (segment.right > lastX) {
					// A TOP_BOTTOM segment discards every span found so far and returns a single
					// zero-width region, leaving no room on this line.
					if (segment.sides == FloatSide.TOP_BOTTOM) {
						lines.clear();
						Region line = new Region();
						line.bounds = new Rectangle2D.Double(lastX, minY, 0,height); 
						lines.add(line);
						return lines;
					}
					Region line = new Region();
					line.bounds = new Rectangle2D.Double(lastX, minY, segment.right - lastX, height);
					if (lastClipped || segment.sides == FloatSide.RIGHT_ONLY)
						line.clipped = true;
					if (lastFilled || segment.sides == FloatSide.LARGEST_SIDE_ONLY)
						line.filled = true;
					lines.add(line);
				}
				float leftX = segment.right + segment.top;
				lastX = Math.max(leftX, lastX);
				// The flags carry over to the next span, marking it as lying to the right of a
				// LEFT_ONLY or LARGEST_SIDE_ONLY segment.
				lastClipped = segment.sides == FloatSide.LEFT_ONLY;
				lastFilled = segment.sides == FloatSide.LARGEST_SIDE_ONLY;
			}
		}
		float rightX = (float)(bounds.getMaxX());
		if (lastX < rightX) {
			Region line = new Region();
			line.bounds = new Rectangle2D.Double(lastX, minY, rightX-lastX, height);
			line.clipped = lastClipped;
			line.filled = lastFilled;
			lines.add(line);
		}
		// An empty result becomes one zero-width span at the current x, so the returned list is
		// never empty.
		if (lines.isEmpty()) {
			Region line = new Region();
			line.bounds = new Rectangle2D.Double(lastX, minY, 0, height); 
			lines.add(line);
		}
		return lines;
	}
	
	@Override
	public Rectangle2D getBoundingBox() {
		float left = 0;
		float right = getInnerWidth();
		float top = getMinY();
		float bottom = getInnerHeight();
		return new Rectangle2D.Float(left, top, right - left, bottom - top);
	}

}
