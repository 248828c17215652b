/*
 * Feeds a list of Renderable items through a queue that creates each item's Flowable only when the
 * queue reaches it. layoutColumn fills a new PageFlow frame with lines and blocks. It stops when
 * the items run out, when the frame reports keep-together, or when an unfinished item yields no
 * line. A ParagraphLayout that carries layout info is wrapped in a BorderMerger that shares the
 * same queue. A frame that is still splittable at the end counts as empty, and null is returned.
 */
package com.solvalio.layout;

import com.solvalio.layout.core.FlowException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.Renderable;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ContentLayouter {

	ElementIterator<Flowable> itemQueue;
	private List<? extends Renderable> sourceItems;

	public ContentLayouter(List<? extends Renderable> list)
			throws LayoutException, FlowException {
		this.sourceItems = list;
		loadItems();
	}

	private void loadItems() throws LayoutException, FlowException {
		List<ThrowingSupplier<Flowable>> items = new ArrayList<ThrowingSupplier<Flowable>>();
		for (Renderable item : sourceItems)
			items.add(new ItemFactory(item));
		itemQueue = new ElementIterator<Flowable>(items);
	}

	public Flowable nextItem() throws LayoutException, FlowException {
		if (itemQueue.hasNext()) {
			Flowable next = itemQueue.advance();

			// BorderMerger receives the queue itself, so it can consume the items that follow.
			if (next instanceof ParagraphLayout) {
				if (((ParagraphLayout) next).getLayoutInfo() != null)
					return new BorderMerger(itemQueue);
			}

			return next;
		} else
			return null;
	}

	protected PageFlow createFrame(FontRenderContext fc, PageLayout spec)
			throws LayoutException, FlowException {
		return new PageFlow(fc, spec);
	}

	protected boolean hasMore() throws LayoutException, FlowException {
		return !isExhausted();
	}

	public boolean isExhausted() throws LayoutException, FlowException {
		return !itemQueue.hasNext();
	}

	/**
	 * Lays out a column within the given content area and the given context
	 * device.
	 * 
	 * @param fc
	 * @param contentSize
	 *            available to the layout engine
	 * @param def
	 * @return the column if some content fit, null if nothing fit
	 * 
	 * @throws LayoutException
	 * @throws FlowException
	 */
	public PageFlow layoutColumn(FontRenderContext fc, Rectangle2D contentSize,
			PageLayout def) throws LayoutException, FlowException {

		PageFlow content = createFrame(fc, def);

		content.setInnerHeight((float) contentSize.getHeight());
		content.setInnerWidth((float) contentSize.getWidth());
		content.setTop((float) contentSize.getY());

		while (hasMore() && !content.isKeepTogether()) {
			Flowable nextItem = nextItem();
			Either<WrapBox, LayoutBlock> box = nextItem.layoutNext(content);
			// After a block is set, loadItems rebuilds the queue from the full sourceItems list,
			// so iteration starts again from the first item.
			if (box instanceof Either.Right) {
				content.setBlock(((LayoutBlock) box.right()));
				loadItems();
			} else {
				WrapBox line = box.left();
				if ((line != null)) {
					content.addLine(line);
				}

				else if (!nextItem.isComplete())
					break;
			}

		}

		if (content.isSplittable()) {
			return null;
		} else {
			// Bottom is top plus content height; for example top 72 and height 300 give 372.
			content.setBottom(content.getHeight2() + content.getTop());
			return content;
		}
	}

	/**
	 * Delays createRenderer until the queue asks for the item.
	 */
	private static class ItemFactory implements ThrowingSupplier<Flowable> {

		private Renderable source;

		public ItemFactory(Renderable source) {
			this.source = source;
		}

		@Override
		public Flowable get() throws LayoutException, FlowException {
			return (source.createRenderer());
		}

	}
}
