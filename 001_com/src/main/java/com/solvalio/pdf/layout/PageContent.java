package com.solvalio.pdf.layout;

import java.util.List;

public interface PageContent {

	List<LayoutElement> getElements();

	PageInfo getInfo();

	void setInfo(PageInfo info);

	void addElement(LayoutElement le);

	/**
	 * Tells whether the given page info describes the same layout as this page.
	 */
	boolean isSameLayout(PageInfo other);

}
