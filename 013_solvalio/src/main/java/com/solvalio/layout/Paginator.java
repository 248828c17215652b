package com.solvalio.layout;

import com.solvalio.document.PdfDocument;
import com.solvalio.layout3.PageLayout;

public class Paginator {

	private ElementIterator<SectionLayout> sections;
	private SectionLayout current;

	public Paginator(ElementIterator<SectionLayout> sections) throws LayoutException, com.solvalio.layout.core.FlowException {
		this.sections = sections;
		// The first section only provides the page. The loop below starts with the section after
		// it.
		current = sections.advance();
	}

	public ElementIterator<SectionLayout> getSections() {
		return sections;
	}

	/**
	 * Lays out the sections, starting with the current one, onto the page for
	 * the given page number and returns that page.
	 */
	public Column layoutPages(PageLayout section, int pageNumber, PdfDocument fontProvider, boolean singlePage, boolean allowNewPage)
			throws LayoutException, com.solvalio.layout.core.FlowException {

		Column column = current.layoutPage(section, pageNumber, fontProvider, singlePage);

		// The point every rewind returns to, so a relaid page starts over from the same sections.
		ElementIterator<SectionLayout> savedSections = sections.clone();
		boolean relaid = false;
		while (sections.hasNext()) {

			SectionLayout layout = sections.advance();

			// A page-starting section after page 1 triggers its break only once. Marking it
			// consumed makes a later pass through it lay it out instead.
			if (layout.startsNewPage() && layout.getPageNumber() > 1 && !layout.isConsumed()) {
				layout.markConsumed();
				if (!allowNewPage)
					break;
			}

			column.setPage(layout.getSection());
			Either<TextColumn, LayoutBlock> result = layout.layoutBlocks(column);
			if(result instanceof Either.Right) {
				
				// A block result restarts all sections on this page from the saved point.
				column.beginItem(result.right());

				//Rewind to the beginning of the content
				sections = savedSections.clone();
				continue;
			}
			TextColumn textColumn = result.left();

			if (textColumn != null) {
				column.addLine(textColumn);
			}

			if (layout.isComplete()) {
				// Once a finished section has placed content, a later page-starting section ends
				// this page.
				if (textColumn != null)
					allowNewPage = false;
				continue;
			}
			
			if(column.hasContentHeight())
				column.endLine();
			
			// With unresolved keys, the page is returned as it stands. Otherwise everything is
			// cleared and laid out again once from the saved point.
			if(!column.allKeysResolved() || relaid)
				break;
			relaid = true;
			
			sections = savedSections.clone();
			
			column.clearAll();
		}

		return column;
	}

}
