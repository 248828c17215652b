/*
 * Turns one PageLayout section into page Columns and fills TextColumns with the section's blocks.
 * Each renderable is wrapped in a SectionBlock that creates its renderer on request, and a
 * BlockSequence walks them through a shared cursor. Paginator calls layoutPage for a Column, then
 * layoutBlocks until isComplete. Multi-column sections are balanced by bisecting the column
 * height, using copies that share the block list but get their own chain over a cloned cursor.
 * Header and footer sets come from a PageColumns built lazily on the first page.
 */
package com.solvalio.layout;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.Resumable;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.Renderable;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

/**
 * Given a section description, constructs Column objects representing the
 * pages available for rendering that section's contents.
 */
public class SectionLayout implements Resumable {
	private PageLayout section;
	private PdfDocument fontProvider;
	/**
	 * Built on the first page request and shared by copies.
	 */
	private PageColumns measurer;
	private boolean multiColumn;
	/**
	 * One wrapper per renderable of the section; copies share this same list.
	 */
	private List<SectionBlock> blocks = new ArrayList<SectionBlock>();
	private ElementIterator<Flowable> blockCursor;
	private BlockSequence blockChain;
	/**
	 * Paginator compares this against 1 when deciding whether a page break applies.
	 */
	private int pageNumber;
	/**
	 * Set by Paginator once this section's page break has been taken, so that it is not taken
	 * again.
	 */
	private boolean consumed;

	public int getPageNumber() {
		return pageNumber;
	}

	public void markConsumed() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public SectionLayout(PageLayout section, PdfDocument fontProvider, boolean multiColumn, int pageNumber)
			throws LayoutException, com.solvalio.layout2.LayoutException {
		this.section = section;
		this.fontProvider = fontProvider;
		this.multiColumn = multiColumn;

		// SectionBlock defers createRenderer until its get is called.
		for (Renderable renderable : section.getSections()) {
			blocks.add(new SectionBlock(renderable));
		}
		blockCursor = new ElementIterator<Flowable>(blocks);
		blockChain = new BlockSequence(null, blockCursor);
		this.pageNumber = pageNumber;
	}

	protected BlockSequence getBlockChain() throws LayoutException, com.solvalio.layout2.LayoutException {
		return blockChain;
	}

	protected boolean hasMoreBlocks() throws LayoutException, com.solvalio.layout2.LayoutException {
		if (blockChain == null || blockChain.isComplete())
			return false;
		return true;
	}

	/**
	 * Creates a single page, an even page or an odd page for the section,
	 * each with its own headers and footers.
	 */
	public Column layoutPage(PageLayout section, int pageNumber, PdfDocument fontProvider, boolean singlePage)
			throws LayoutException, com.solvalio.layout2.LayoutException {
		// singlePage takes priority; otherwise parity picks the variant. For example, page 4 goes
		// to createEvenPage, which uses the first header and footer set, and page 5 to
		// createOddPage, which uses the default set. A PDFException is rethrown as a layout
		// exception.
		try {
			PdfPage page = fontProvider.createPage(section.getSpacingAfter(), section.getSpacingBefore());
			if (singlePage)
				return createSinglePage(section, pageNumber, page);
			if ((pageNumber % 2) == 0)
				return createEvenPage(section, pageNumber, page);
			return createOddPage(section, pageNumber, page);
		} catch (PDFException e) {
			throw new com.solvalio.layout2.LayoutException(e.getMessage(), e);
		}
	}

	private Column createOddPage(PageLayout section, int pageNumber, PdfPage page) throws LayoutException, com.solvalio.layout2.LayoutException {
		ensureMeasurer(page);
		try {
			return new Column(section, measurer.getHeaders(), measurer.getFooters(), section.getImageSource(), page, pageNumber, false);
		} catch (PDFException e) {
			throw new com.solvalio.layout2.LayoutException(e.getMessage(), e);
		}
	}

	private Column createEvenPage(PageLayout section, int pageNumber, PdfPage page) throws LayoutException, com.solvalio.layout2.LayoutException {
		ensureMeasurer(page);
		try {
			return new Column(section, measurer.getFirstHeaders(), measurer.getFirstFooters(), section.getImageSource(), page, pageNumber, false);
		} catch (PDFException e) {
			throw new com.solvalio.layout2.LayoutException(e.getMessage(), e);
		}
	}

	private Column createSinglePage(PageLayout section, int pageNumber, PdfPage page) throws PDFException, LayoutException, com.solvalio.layout2.LayoutException {
		ensureMeasurer(page);
		// Single pages use the even header and footer set.
		return new Column(section, measurer.getEvenHeaders(), measurer.getEvenFooters(), section.getImageSource(), page, pageNumber, true);
	}

	private void ensureMeasurer(PdfPage page) throws LayoutException, com.solvalio.layout2.LayoutException {
		// Built once from the first page's font render context; every later page reuses it.
		if (measurer == null) {
			try {
				measurer = new PageColumns(section, page.getGraphicsContext().getFontRenderContext());
			} catch (PDFException e) {
				throw new com.solvalio.layout2.LayoutException(e.getMessage(), e);
			}
		}
	}

	@Override
	public SectionLayout copy() {
		return new SectionLayout(this);
	}

	/**
	 * Shares section, font provider, measurer and block list, but builds a new BlockSequence over
	 * a clone of the cursor so that balanceColumns can run trial layouts on the copy's chain.
	 */
	private SectionLayout(SectionLayout other) {
		section = other.section;
		fontProvider = other.fontProvider;
		measurer = other.measurer;
		multiColumn = other.multiColumn;
		blocks = other.blocks;
		blockCursor = other.blockCursor.clone();
		blockChain = new BlockSequence(null, blockCursor);
		pageNumber = other.pageNumber;
		consumed = other.consumed;
	}

	@Override
	public boolean isComplete() throws LayoutException, com.solvalio.layout2.LayoutException {
		if (blockChain == null || blockChain.isComplete())
			return true;
		return false;
	}

	public Either<TextColumn, LayoutBlock> layoutBlocks(Column column) throws LayoutException, com.solvalio.layout2.LayoutException {
		// Measure
		if (multiColumn && section.getCellSizes().size() > 1) {
			return balanceColumns(column);
		}

		// Just fill a single column
		return layoutSingleColumn(column);

	}

	public Either<TextColumn, LayoutBlock> layoutSingleColumn(Column column) throws LayoutException, com.solvalio.layout2.LayoutException {
		TextColumn textColumn = TextColumn.create(column, section.getCellSizes(), section);
		LayoutBlock block = fillColumn(textColumn);
		if (block != null) {
			return new Either.Right<TextColumn, LayoutBlock>(block);
		}
		// When nothing was laid out, Left(null) is returned so that Paginator adds no line.
		if (textColumn.isSplittable())
			textColumn = null;
		return new Either.Left<TextColumn, LayoutBlock>(textColumn);
	}

	private Either<TextColumn, LayoutBlock> balanceColumns(Column column) throws LayoutException, com.solvalio.layout2.LayoutException {
		// A plain fill on a copy first measures the natural height of the content.
		SectionLayout copyLayout = copy();
		copyLayout.multiColumn = false; // avoid recursion
		Either<TextColumn, LayoutBlock> result = copyLayout.layoutBlocks(column);
		if (result instanceof Either.Right)
			return result;

		// If that pass placed nothing or could not fit every block, balancing is dropped and this
		// object fills one column normally.
		if (result.left() == null || !copyLayout.isComplete())
			return layoutSingleColumn(column);

		TextColumn textColumn = result.left();

		// bisect for the smallest height that still holds all blocks
		float maxHeight = textColumn.getHeight2();
		float minHeight = 0;

		// Measuring makes each BlockSequence record per-line extra space, which measureMinHeight
		// uses to raise minHeight beyond the midpoint.
		textColumn.setMeasuring(true);
		// Stops once the bounds are within 0.01 of each other.
		while (minHeight < maxHeight - 0.01f) {

			float height = (minHeight + maxHeight) / 2.0f;

			// Lines from the previous trial are cleared before the height changes.
			textColumn.reset();
			textColumn.setInnerHeight(height);

			// A fresh copy for each trial so that every attempt starts from this section's cursor
			// position.
			SectionLayout trial = copy();
			trial.multiColumn = false;

			LayoutBlock block = trial.fillColumn(textColumn);
			if (block != null)
				return new Either.Right<TextColumn, LayoutBlock>(block);

			if (!trial.isComplete()) {
				// too small
				minHeight = Math.max(height, textColumn.measureMinHeight());
			} else {
				// too large
				maxHeight = Math.min(height, textColumn.getHeight2());
			}
		}

		textColumn.reset();
		// The final real fill runs on this object at the found height plus the 0.01 tolerance,
		// with measuring off, and advances this section's own chain.
		textColumn.setInnerHeight(maxHeight + 0.01f);
		textColumn.setMeasuring(false);
		fillColumn(textColumn);

		return new Either.Left<TextColumn, LayoutBlock>(textColumn);

	}

	private LayoutBlock fillColumn(TextColumn column) throws LayoutException, com.solvalio.layout2.LayoutException {
		// Stops when the blocks are exhausted or every column is used. A null line while the
		// sequence still has blocks means the next block did not fit, so the column is done.
		while (hasMoreBlocks() && !column.isKeepTogether()) {
			BlockSequence blockSeq = getBlockChain();
			Either<? extends ColumnBlock, LayoutBlock> result = blockSeq.layout(column);
			// A Right is returned at once for layoutSingleColumn or balanceColumns to wrap.
			if (result instanceof Either.Right)
				return result.right();
			ColumnBlock line = result.left();
			if (line != null) {
				column.addLine(line);
			} else if (!blockSeq.isComplete())
				break;
		}
		return null;
	}

	public PageLayout getSection() {
		return section;
	}

	public boolean startsNewPage() {
		// Only next-page, even-page and odd-page breaks start a new page.
		switch (section.getBreakType()) {
		case NEXT_PAGE:
		case EVEN_PAGE:
		case ODD_PAGE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Gives a new renderer from its renderable on each get call.
	 */
	private static class SectionBlock implements ThrowingSupplier<Flowable> {
		private Renderable sourceBlock;

		public SectionBlock(Renderable sourceBlock) {
			this.sourceBlock = sourceBlock;
		}

		@Override
		public Flowable get() throws LayoutException, com.solvalio.layout2.LayoutException {
			return sourceBlock.createRenderer();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
