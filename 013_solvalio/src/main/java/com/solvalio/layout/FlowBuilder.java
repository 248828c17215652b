package com.solvalio.layout;

import com.solvalio.document.PdfDocument;
import com.solvalio.layout.core.FlowException;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.PageSet;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Generates the document flow by laying out the sections of a page set one
 * after another.
 */
public class FlowBuilder {

	private List<SectionFactory> pending = new ArrayList<SectionFactory>();
	private int sectionCounter = 1;
	/**
	 * Running position in the section iterator. Necessary to pick up where
	 * columns left off.
	 */
	private ElementIterator<SectionLayout> sections;
	PdfDocument stylesheet;

	/**
	 * Creates flow builder with one section per page of the page set.
	 * 
	 * @param pageSet
	 * @param stylesheet
	 * @throws LayoutException
	 * @throws FlowException
	 */
	public FlowBuilder(PageSet pageSet, PdfDocument stylesheet)
			throws LayoutException, FlowException {
		// Section numbers start at 1 and follow page order.
		int index = 1;

		this.stylesheet = stylesheet;
		for (ListIterator<? extends PageLayout> iter = pageSet.getPages()
				.listIterator(); iter.hasNext();) {
			PageLayout spec = iter.next();
			boolean continuous = isNextContinuous(iter);
			SectionFactory section = new SectionFactory(spec, stylesheet,
					continuous, index++);
			pending.add(section);
		}

		this.sections = new ElementIterator<SectionLayout>(pending);
	}

	/**
	 * Peeks at the following page, then steps back with previous() so the caller's loop position
	 * is unchanged. The last page always yields false.
	 */
	private boolean isNextContinuous(ListIterator<? extends PageLayout> iter) {
		if (iter.hasNext()) {
			PageLayout next = (PageLayout) iter.next();
			iter.previous();
			if (next.getBreakType() == PageLayout.BreakType.CONTINUOUS)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Creates the document content
	 * 
	 * @throws LayoutException
	 * @throws FlowException
	 */
	public ContentList build() throws LayoutException, FlowException {
		ContentList contents = new ContentList();
		PageLayout last = null;
		// set when the previous column ended with a break
		boolean removeBreaks = false;
		// consecutive columns that took no content
		int iterations = 0;

		// iterate through section-frames
		while (sections.hasNext()) {
			Paginator layout = new Paginator(sections);
			PageLayout spec = sections.advance().getSection();

			// lay out section on the page
			Column column = layout.layoutPages(sections.advance().getSection(),
					sectionCounter++, stylesheet, spec != last, removeBreaks);

			contents.add(column);
			removeBreaks = column.endsWithBreak();
			// adopt changes
			sections = layout.getSections();
			// update the last page so we know when to add a new section
			last = column.getLastPage();

			if (column.isSplittable()) {
				// Fifty consecutive columns with no lines stop the loop instead of spinning
				// forever.
				if (++iterations > 50)
					throw new FlowException(
							"likely code error, "
									+ "infinite loop detected");
				continue;
			}
			iterations = 0;
		}

		return contents;
	}

	/**
	 * Builds the SectionLayout only when get is called.
	 */
	private static class SectionFactory implements
			ThrowingSupplier<SectionLayout> {

		private PageLayout layout;
		private PdfDocument context;
		private boolean continuous;
		private int number;

		public SectionFactory(PageLayout layout, PdfDocument context,
				boolean continuous, int number) {
			this.layout = layout;
			this.context = context;
			this.continuous = continuous;
			this.number = number;
		}

		@Override
		public SectionLayout get() throws LayoutException, FlowException {
			return new SectionLayout(layout, context, continuous, number);
		}

	}
}
