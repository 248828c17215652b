/*
 * A box that holds child boxes, and the behaviour every container shares. Painting runs the
 * background hook and then paints each child translated to that child's left/top. Visitor
 * traversal is depth-first, with children visited before the container itself. Subclasses decide
 * the children, splittability and keep-together. The nested Empty class is a childless, zero-sized
 * box whose queries return zero, false, null or empty lists, and Box2 uses it as the style when
 * none is given.
 */
package com.solvalio.layout;

import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public abstract class ContainerBox extends Box2 {

	/**
	 * Shared instance that Box2 falls back to in place of a null style.
	 */
	public static final Empty EMPTY = new Empty();

	protected ContainerBox() {
		super(0, 0, 0, 0, 0, 0, null);
	}

	protected ContainerBox(float left, float right, float top, float bottom, float innerHeight, float innerWidth, ContainerBox frame) {
		super(left, right, top, bottom, innerHeight, innerWidth, frame);
	}

	/**
	 * Origin is (getMinX, getMinY), here the box's own width and height, and the extent is the
	 * inner size minus that origin; e.g. width 20, height 10 and inner size 100 by 50 give (20,
	 * 10, 80, 40).
	 */
	public Rectangle2D getBoundingBox() {
		float x = getMinX();
		float w = getInnerWidth();
		float y = getMinY();
		float h = getInnerHeight();
		return new Rectangle2D.Float(x, y, w - x, h - y);
	}

	public float getMinX() {
		return getWidth();
	}

	public float getMinY() {
		return getHeight2();
	}
	
	public float getGap() {
		return style.getGap();
	}

	public Flowable getHighlight() {
		return null;
	}
	
	public boolean isEmptyContent() {
		return false;
	}

	/**
	 * Only a splittable container consults the style; a container that is not splittable reports
	 * true without asking it.
	 */
	public boolean fitsInside() {
		if (isSplittable() && !style.fitsInside()) {
			return false;
		}
		return true;
	}

	public abstract boolean isSplittable();
	
	public abstract boolean isKeepTogether();

	public Rectangle2D getClip() {
		return null;
	}

	/**
	 * Post-order walk: every child's subtree is visited before this container, so a visitor sees
	 * the leaves first. The final call binds at compile time to visit(Box2), because this is typed
	 * as ContainerBox.
	 */
	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		for (Box2 child: getChildren()) {
			child.accept(visitor);
		}
		visitor.visit(this);
	}

	public abstract List<? extends Box2> getChildren();

	public List<? extends Box2> getContents() {
		return getChildren();
	}

	/**
	 * Each child paints in its own coordinate space. The saved transform is restored instead of
	 * translating back, so any transform a child leaves behind cannot shift the next sibling.
	 */
	protected void paintChildren(Graphics2D g2d) throws LayoutException, WordException {
		for (Box2 child : getChildren()) {
			float tx = child.getLeft();
			float ty = child.getTop();
			AffineTransform saved = g2d.getTransform();
			g2d.translate(tx, ty);
			child.paint(g2d);
			g2d.setTransform(saved);
		}
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		paintBackground(g2d);
		paintChildren(g2d);
	}
	
	@Override
	protected void paintBackground(Graphics2D g2d) throws LayoutException {
	}

	/**
	 * Same rule as fitsInside: only a splittable container defers to the style, and one that is
	 * not splittable always answers true.
	 */
	@Override
	public boolean canSplit() {
		if (isSplittable() && !style.canSplit()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike Box2.getOuterBottom, this measures the style's descent from the top edge, not the
	 * bottom.
	 */
	public float getDescent() {
		return getTop() + style.getDescent();
	}

	public float getLeading() {
		return style.getLeading();
	}
	
	public List<Region> getLines(float height) {
		return Collections.emptyList();
	}
	
	// distance from the bottom edge to the nearest area that extends below it
	public float getOverflow() {
		float bot = getHeight2();
		boolean over = false;
		// MAX_VALUE seeds the minimum search, and the over flag separates "no area below the edge"
		// from a found value.
		float min = Float.MAX_VALUE;
		for (Rectangle2D r: getAreas()) {
			double olim = r.getMaxY();
			if (olim > bot) {
				over = true;
				if (olim < min) {
					min = (float)olim;
				}
			}
		}
		// Example: height 100 with areas whose maxY are 90, 130 and 115 skips 90 and keeps the
		// smallest of the rest, 115, so the result is 15; no area past 100 gives 0.
		if (over) {
			return min - bot;
		}
		return 0;
	}
	
	public float getOriginX() {
		return getLeft();
	}
	
	/**
	 * Null-object container: zero edges, no children, nothing painted, and every query answers
	 * zero, false, null or an empty list.
	 */
	public static class Empty extends ContainerBox {
		
		protected Empty() {
			super(0, 0, 0, 0, 0, 0, null);
		}
		
		@Override
		public boolean isHidden() {
			return false;
		}

		@Override
		public boolean isBreakable() {
			return false;
		}

		@Override
		public FontRenderContext getFontRenderContext2() {
			return null;
		}

		@Override
		public boolean intersects(TextAppender appender) {
			return false;
		}

		@Override
		public boolean encloses(TextAppender appender) {
			return false;
		}

		@Override
		public boolean canSplit() {
			return false;
		}

		@Override
		public float getMarginTop() {
			return 0;
		}

		@Override
		public float getMarginBottom() {
			return 0;
		}

		@Override
		public float getMarginLeft() {
			return 0;
		}

		@Override
		public float getMarginRight() {
			return 0;
		}

		@Override
		public float getSpacing() {
			return 0;
		}

		@Override
		public List<Rectangle2D> getAreas() {
			return Collections.emptyList();
		}

		@Override
		public List<Insets2> getSegments() {
			return Collections.emptyList();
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
		public Rectangle2D getClip() {
			return null;
		}

		@Override
		public boolean contains(TextAppender span) {
			return false;
		}

		/**
		 * Visits only itself; since this is typed as Empty, the call binds to visit(Box2).
		 */
		@Override
		public void accept(LayoutVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		public void paint(Graphics2D g2d) throws LayoutException, WordException {
		}

		@Override
		public float getPaddedLeft() {
			return 0;
		}

		@Override
		public float getGap() {
			return 0;
		}
		
		@Override
		public float getPaddedRight() {
			return 0;
		}

		@Override
		public float getPaddedTop() {
			return 0;
		}

		@Override
		public float getInnerLeft() {
			return 0;
		}

		@Override
		public float getTrailingGap() {
			return 0;
		}

		@Override
		public float getOuterBottom() {
			return 0;
		}
		
		@Override
		public float getDescent() {
			return 0;
		}

		@Override
		public float getLeading() {
			return 0;
		}

		/**
		 * Unlike the base rule, the empty box never reports that it fits.
		 */
		@Override
		public boolean fitsInside() {
			return false;
		}

		@Override
		public List<? extends Box2> getChildren() {
			return Collections.emptyList();
		}

	}

	
}
