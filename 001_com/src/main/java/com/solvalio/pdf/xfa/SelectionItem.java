/*
 * Wraps one page component as a selection entry; the component is set once, at construction.
 */
package com.solvalio.pdf.xfa;

import com.solvalio.pdf.xfa.text.PageComponent;

/**
 * One selected component of a page.
 */
public class SelectionItem {

	private final PageComponent component;

	public SelectionItem(PageComponent component) {
		this.component = component;
	}

	public PageComponent getComponent() {
		return component;
	}
}
