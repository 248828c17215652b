/*
 * Base class for boxes flowed inside a container. It keeps top and bottom space, whose sum is the
 * default height, an optional Flowable, and column regions built by wrapColumns from the wrap
 * segments. wrapColumns widens the bounding box by side padding and cuts its bottom at the nearest
 * segment starting below the header. It then walks the segments by right edge, emitting a Region
 * for each gap before a segment and one for the space after the last. fitsAt and getOverflow
 * compare vertical positions against the obstacles.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Insets2;
import com.solvalio.layout.LayoutBlock.FloatSide;
import com.solvalio.layout.Region;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class WrapBox extends ContainerBox {
	protected float topSpace;
	protected float bottomSpace;
	private Flowable layoutStyle;
	/**
	 * Rebuilt on each wrapColumns call; getColumns returns this same list.
	 */
	private List<Region> columns = new ArrayList<Region>();
	private float columnHeight = 0;

	public WrapBox(float topSpace, Flowable layoutStyle, ContainerBox container) {
		this(container);
		// The chained constructor runs first, then topSpace and layoutStyle are set on top of it.
		this.topSpace = topSpace;
		this.layoutStyle = layoutStyle;
	}

	public WrapBox(ContainerBox container) {
		super(0, container.getHorizontalMargin(), container.getVerticalMargin(), container.getVerticalMargin(),
				container.getInnerHeight(), container.getHorizontalMargin(), container);
	}

	@Override
	public float getHeight2() {
		// Subclasses add their content height to this, or replace it.
		return topSpace + bottomSpace;
	}

	public void setBottomSpace(float bottomSpace) {
		this.bottomSpace = bottomSpace;
	}

	public void setTopSpace(float topSpace) {
		this.topSpace = topSpace;
	}

	public Flowable getFlowable() {
		return layoutStyle;
	}

	public abstract boolean isColumnBreak();

	public abstract boolean isFlowBreak();

	public abstract boolean isPageBreak();

	public float getBottomSpace() {
		return bottomSpace;
	}

	public float getTopSpace() {
		return topSpace;
	}

	public float getTrailingHeight() {
		return 0;
	}

	public void trimLast() {
		//do nothing
	}

	public void wrapColumns(float headerHeight) {
		List<Insets2> segments = getSegments();

		Rectangle2D bbox = getBoundingBox();
		// The padding is added to both sides; x 10, width 100 and padding 5 give x 5 and width
		// 110.
		float y = getSidePadding();
		bbox.setRect(bbox.getX() - y, bbox.getY(), bbox.getWidth() + y + y,
				bbox.getHeight());
		float top = (float) bbox.getY();
		float bottom = findWrapBottom(bbox, headerHeight, segments);

		columnHeight = bottom - top;

		// Sorts the list from getSegments in place by right edge, so the gaps are produced left to
		// right.
		Collections.sort(segments, new Comparator<Insets2>() {
			@Override
			public int compare(Insets2 left, Insets2 right) {
				return Double.compare(left.right, right.right);
			}
		});
		columns.clear();

		boolean leftSide = false;
		boolean largestSide = false;

		float first = (float) bbox.getX();
		for (Insets2 segment : segments) {
			// Each segment is read as follows: left is its vertical start and bottom its height,
			// right is where a gap ends and right+top is where the next gap starts. Only segments
			// overlapping top..bottom by more than 0.01 count.
			if (segment.left < bottom
					&& segment.left + segment.bottom > top + 0.01) {
				if (segment.right > first) {
					// A TOP_BOTTOM segment discards all regions and leaves a single zero-width
					// region at the current x.
					if (segment.sides == FloatSide.TOP_BOTTOM) {
						columns.clear();
						Region region = new Region();
						region.bounds = new Rectangle2D.Double(first, top, 0,
								columnHeight);
						columns.add(region);
						return;
					}
					Region region = new Region();
					region.bounds = new Rectangle2D.Double(first, top,
							segment.right - first, columnHeight);
					// A region is clipped when the previous segment was LEFT_ONLY or this one is
					// RIGHT_ONLY, and filled when either is LARGEST_SIDE_ONLY.
					if (leftSide || segment.sides == FloatSide.RIGHT_ONLY) {
						region.clipped = true;
					}
					if (largestSide
							|| segment.sides == FloatSide.LARGEST_SIDE_ONLY) {
						region.filled = true;
					}
					columns.add(region);
				}
				// max stops x moving left. In a box spanning 0..200 with one segment of right 50
				// and top 30, the regions are 0..50 and 80..200.
				first = Math.max(segment.right + segment.top, first);
				leftSide = segment.sides == FloatSide.LEFT_ONLY;
				largestSide = segment.sides == FloatSide.LARGEST_SIDE_ONLY;
			}
		}
		float right = (float) bbox.getMaxX();
		if (first < right) {
			Region region = new Region();
			region.bounds = new Rectangle2D.Double(first, top, right - first,
					columnHeight);
			region.clipped = leftSide;
			region.filled = largestSide;
			columns.add(region);
		}
		// Guarantees at least one region, which has zero width when no gap was found.
		if (columns.isEmpty()) {
			Region region = new Region();
			region.bounds = new Rectangle2D.Double(first, top, 0, columnHeight);
			columns.add(region);
		}
	}

	public double getColumnHeight() {
		return columnHeight;
	}

	/**
	 * Returns the smallest segment start that is above the box bottom and more than headerHeight
	 * below its top. With top 0, bottom 500 and header 20, a segment at 300 gives 300, while one
	 * at 10 is ignored.
	 */
	private static float findWrapBottom(Rectangle2D bbox, float headerHeight, List<Insets2> slotList) {
		float bottom = (float) bbox.getMaxY();
		float top = (float) bbox.getY();
		for (Insets2 insets2 : slotList) {
			double height = insets2.left;
			if (height < bottom && height - top > headerHeight) {
				bottom = (float) height;
			}
		}
		return bottom;
	}

	/**
	 * Fails when insertPoint..insertPoint+height overlaps an obstacle's vertical range; with an
	 * obstacle spanning 100..150, insert 140 and height 20 do not fit.
	 */
	public boolean fitsAt(float insertPoint, float height) {
		for (Rectangle2D rectangle2d : getObstacles()) {
			if (insertPoint < rectangle2d.getMaxY() - 0.01
					&& insertPoint + height > rectangle2d.getMinY() + 0.1) {
				return false;
			}
		}
		return true;
	}

	public boolean fitsAtCurrent(float height) {
		return fitsAt(getHeight2(), height);
	}

	public float getColumnWidthTotal() {
		float total = 0;
		for (Region col : columns) {
			total += col.bounds.getWidth();
		}
		return total;
	}

	public List<Region> getColumns() {
		return columns;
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
	public float getLeading() {
		// The descent serves as the leading.
		return getDescent();
	}

	@Override
	public boolean contains(TextAppender textAppender) {
		return false;
	}

	@Override
	public float getOverflow() {
		// The distance from the current height down to the nearest obstacle bottom below it; with
		// insert 40 and obstacle bottoms 60 and 90 the result is 20. With no such obstacle it is
		// 0.
		float insertPoint = getHeight2();
		List<Rectangle2D> overlaps = getObstacles();
		boolean hasOverlap = false;
		float minYOverlap = Float.MAX_VALUE;
		for (Rectangle2D rectangle : overlaps) {
			double y = rectangle.getMaxY();
			if (y > insertPoint) {
				hasOverlap = true;
				if (y < minYOverlap) {
					minYOverlap = (float) y;
				}
			}
		}
		if (hasOverlap) {
			return minYOverlap - insertPoint;
		}
		return 0;
	}
}
