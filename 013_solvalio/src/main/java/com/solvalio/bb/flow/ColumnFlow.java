/*
 * Places a TextFlow into the free regions of a page band by band and passes every measurement and
 * completion query to that flow. layoutNext tries each wide enough region with a fresh copy of the
 * flow and keeps the copy only when its result is accepted, so a rejected attempt leaves the held
 * flow unchanged. When no region takes content, any page overflow comes back as an empty ColumnBox
 * of that height.
 */
package com.solvalio.bb.flow;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.Insets2;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.Region;
import com.solvalio.layout.block.ColumnBox;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.core.FlowException;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class ColumnFlow implements Flowable {

	/**
	 * Replaced by the tried copy each time a layout attempt is accepted; copy() deep-copies it.
	 */
	private TextFlow flow;

	public ColumnFlow(TextFlow flow) {
		this.flow = flow;
	}

	@Override
	public boolean isComplete() throws LayoutException, FlowException {
		return flow.isComplete();
	}

	@Override
	public float measureNested(Flowable descendant) {
		return flow.measureNested(descendant);
	}

	@Override
	public float measureItem(ParagraphLayout para) {
		return flow.measureItem(para);
	}

	@Override
	public float measureFlow(TextFlow flw) {
		return flow.measureFlow(flw);
	}

	@Override
	public boolean isFragment() {
		return flow.isFragment();
	}

	@Override
	public float getSpacing() {
		return flow.getSpacing();
	}

	@Override
	public float measureHeight(ContainerBox page) throws LayoutException, FlowException {
		return flow.measureHeight(page);
	}

	@Override
	public ColumnFlow copy() {
		return new ColumnFlow(flow.copy());
	}

	@Override
	public Either<? extends WrapBox, LayoutBlock> layoutNext(ContainerBox page) throws LayoutException, FlowException {
		// Each pass asks for regions at requiredY, then moves past the first region's bottom plus
		// 0.1. It stops when no regions remain or the page height is passed.
		float requiredY = 0;
		while (true) {
			List<Region> regions = page.getLines(requiredY);
			float minHeight = (float) (page.getMaxHeight() + 0.1);

			if (regions.isEmpty())
				break;

			// Example: a first region ending at y=120 makes the next query start at 120.1, so the
			// same band is not returned again.
			requiredY = (float) regions.get(0).bounds.getMaxY() + 0.1f;

			for (Region column : regions) {
				// Regions 10 units wide or narrower are skipped.
				if (column.bounds.getWidth() > 10.0) {
					final ColumnBox columnBox = new ColumnBox(page);
					columnBox.setOffset((float) column.bounds.getX());
					columnBox.setTop((float) column.bounds.getY());
					columnBox.setInnerHeight((float) column.bounds.getHeight());
					columnBox.setInnerWidth((float) column.bounds.getWidth());

					// Layout changes the flow's state, so it runs on a copy that is committed only
					// when the result is accepted.
					TextFlow workFlow = flow.copy();

					Either<? extends WrapBox, LayoutBlock> result = workFlow.layoutNext(columnBox);

					if (result.right() != null) {
						flow = workFlow;
						return result;
					}

					if (result.left() != null) {
						float widestLine = ((TextBlock) result.left()).maxLineExtent();
						columnBox.attachChild((TextBlock) result.left());

						// A block wider than its column that also fails to fit at the region's
						// height is tested against the column's segments; a hit drops the copy and
						// moves on to the next region.
						if (columnBox.getWidth() > columnBox.getInnerWidth() && !columnBox.fitsAt(0, (float) column.bounds.getHeight())) {
							boolean collide = false;
							Rectangle2D.Double r = new Rectangle2D.Double(0, 0, widestLine, columnBox.getHeight2());
							for (Insets2 seg : columnBox.getSegments()) {
								if (r.intersects(seg.right, seg.left, seg.top, seg.bottom)) {
									collide = true;
									break;
								}
							}
							if (collide)
								continue;
						}

						flow = workFlow;
						return new Either.Left<>(columnBox);
					}

				}
			}

			if (requiredY > page.getMaxHeight())
				break;
		}

		float overflow = page.getOverflow();
		if (overflow > 0.0f) {
			final ColumnBox chunk = new ColumnBox(page);
			// The empty chunk reaches from its top down by the overflow amount.
			chunk.setBottom(chunk.getTop() + overflow);
			return new Either.Left<>(chunk);
		}
		return new Either.Left<>(null);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
