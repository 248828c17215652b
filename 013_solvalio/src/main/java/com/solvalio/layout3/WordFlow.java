/*
 * Lays out one block built by an ElementFactory as a single-use flow item. Each FlowCursor builds
 * the block through a GraphicsState that clips to the page geometry and tracks nested transforms,
 * then places it, defers it, or hands back a continuation. The cursor's consumed flag marks the
 * block as placed, so isDone and flushRemaining report it, and copies carry that flag.
 */
package com.solvalio.layout3;

import com.solvalio.drawing.ElementFactory;
import com.solvalio.drawing.RenderContext;
import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.TargetBox;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.box.blocks.ContinuationBlock;
import com.solvalio.layout.box.blocks.FlowBox;
import com.solvalio.bb.layout.RenderableWrapperBox;
import com.solvalio.layout.box.blocks.cursor.LayoutCursor;
import com.solvalio.layout3.model.render.FlowSource;
import com.solvalio.layout3.model.render.items.LayoutItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class WordFlow implements FlowSource, LayoutItem {
	private ElementFactory fonts;
	private StyleProperties pageGeometry;
	
	public WordFlow(ElementFactory fonts, StyleProperties pageGeometry) {
		this.fonts = fonts;
		this.pageGeometry = pageGeometry;
	}

	@Override
	public FlowCursor createCursor() throws LayoutException, BoxException {
		return new FlowCursor();
	}

	@Override
	public void appendText(StringBuilder builder) {
	}

	/**
	 * Builds a fresh block on every call, so advance and flushRemaining each create their own
	 * instance; factory failures surface as WordException or PDFException.
	 */
	private FlowBox createWordBlock(BaseBox parent) throws WordException, PDFException {
		return new RenderableWrapperBox(parent, fonts.buildElement(createGraphicsState(parent)));
	}

	private RenderContext createGraphicsState(BaseBox parent) {
		return new GraphicsState(parent);
	}

	/**
	 * Render context handed to the factory: it exposes the page clip, a stack of transforms and
	 * the parent box as target.
	 */
	private class GraphicsState implements RenderContext {
		private Rectangle2D bounds;
		private Stack<AffineTransform> transforms = new Stack<AffineTransform>();
		private BaseBox element;

		GraphicsState(BaseBox parent) {
			this.bounds = new Rectangle2D.Double(pageGeometry.getTextScale(), pageGeometry.getSpacingAfter(), pageGeometry.getWidth(), pageGeometry.getHeight());
			this.element = parent;
			// The identity transform keeps peek valid before any setTransform call; setTransform
			// and restoreState must be paired, because an extra restoreState removes this base and
			// a later peek throws EmptyStackException.
			this.transforms.push(new AffineTransform());
		}

		@Override
		public Rectangle2D getClipBounds() {
			return this.bounds;
		}

		/**
		 * Pushes the current transform concatenated with the new one, so a translate by 10
		 * followed by a scale of 2 maps x to 2x+10; restoreState undoes one push.
		 */
		@Override
		public void setTransform(AffineTransform transform) {
			// get the current one as a baseline
			AffineTransform combined = new AffineTransform(transforms.peek());
			
			// overlay the new transform on it
			combined.concatenate(transform);
			
			// set it
			this.transforms.push(combined);
		}

		@Override
		public void restoreState() {
			this.transforms.pop();
		}

		@Override
		public AffineTransform getTransform() {
			return this.transforms.peek();
		}

		@Override
		public Object getTarget() {
			return this.element;
		}
	}

	public class FlowCursor implements LayoutCursor {
		
		private boolean consumed;

		@Override
		public Either<? extends FlowBox, LayoutBlock> advance(BaseBox element) throws LayoutException {
			// see if we are actually visible
			if (pageGeometry.isVisible()) {
				try {
					FlowBox wordBlock = createWordBlock(element);
					// The block is deferred only when it is taller than the remaining height and
					// the element can break and has more space; with remaining 50, a block of 80
					// on an element that cannot break is still placed.
					if (element.getRemainingHeight() < wordBlock.getHeight() && element.canBreak() && element.hasMoreSpace()) {
						// the block does not fit here, return an empty result
						return new Either.Left<FlowBox, LayoutBlock>(null);
					}

					consumed = true;
					return new Either.Left<FlowBox, LayoutBlock>(wordBlock);
				} catch (WordException e) {
					// Both factory exception types are wrapped with an empty message, so callers
					// see only LayoutException.
					throw new LayoutException("", e);
				} catch (PDFException e) {
					throw new LayoutException("", e);
				}
			} else {
				// When not visible, the cursor claims the element's target, returns an empty
				// result once past it, or otherwise returns a zero-margin continuation.
				if (element.matchesTarget(WordFlow.this)) {
					consumed = true;
					return new Either.Left<FlowBox, LayoutBlock>(new TargetBox(WordFlow.this, element));
				} else if (element.hasPassed(WordFlow.this)) {
					return new Either.Left<FlowBox, LayoutBlock>(null);
				}

				FlowBox wordBlock;
				try {
					wordBlock = createWordBlock(element);
					
					// clear the block's margins
					wordBlock.setMarginBefore(0);
					wordBlock.setMarginAfter(0);
				} catch (WordException e) {
					throw new LayoutException("", e);
				} catch (PDFException e) {
					throw new LayoutException("", e);
				}
				
				// A Right result carries a continuation instead of a placed box, and consumed
				// stays false.
				return new Either.Right<FlowBox, LayoutBlock>(new ContinuationBlock(wordBlock, WordFlow.this, pageGeometry, element));

			}
		}

		@Override
		public boolean isDone() {
			return this.consumed;
		}

		@Override
		public FlowCursor copy() {
			// Only the consumed flag is copied, so a copy taken before placement still reports
			// isDone as false.
			FlowCursor copy = new FlowCursor();
			copy.consumed = consumed;
			return copy;
		}

		@Override
		public List<? extends FlowBox> flushRemaining(BaseBox element) throws LayoutException {
			// Returns null once consumed, an empty list when not visible, and otherwise the
			// single block. A building failure is rethrown as LayoutException.
			if (consumed) {
				return null;
			}

			// The flag is set before building, so a failed build or an invisible page still leaves
			// the cursor consumed.
			consumed = true;

			if (!pageGeometry.isVisible()) {
				return Collections.emptyList();
			}

			try {
				FlowBox wordBlock = createWordBlock(element);

				return Collections.singletonList(wordBlock);
			} catch (WordException e) {
				throw new LayoutException("", e);
			} catch (PDFException e) {
				throw new LayoutException("", e);
			}
		}

		@Override
		public LayoutCursor duplicate() {
			return copy();
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			// Both duplicate and clone delegate to copy, so clone never throws
			// CloneNotSupportedException.
			return copy();
		}
	}
	
}
