package com.solvalio.pdfEditor.select;

import com.solvalio.pdf.view.PageViewComponent;

/**
 * An edit the selection manager made on the content of a page, with the view of the page.
 */
public class EditCommand {

	private final PageViewComponent pageView;

	public EditCommand(PageViewComponent pageView) {
		this.pageView = pageView;
	}

	public PageViewComponent getPageView() {
		return pageView;
	}
}
