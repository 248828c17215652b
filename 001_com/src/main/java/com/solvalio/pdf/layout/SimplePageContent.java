/*
 * List-backed page content that keeps its elements in insertion order together with a page info.
 */
package com.solvalio.pdf.layout;

import java.util.ArrayList;
import java.util.List;

public class SimplePageContent implements PageContent {
	
	private PageInfo info;
	private List<LayoutElement> elements = new ArrayList<LayoutElement>();

	@Override
	public List<LayoutElement> getElements() {
		return elements;
	}

	@Override
	public PageInfo getInfo() {
		return info;
	}
	
	@Override
	public void setInfo(PageInfo info) {
		this.info = info;
	}
	

	@Override
	public void addElement(LayoutElement le) {
		elements.add(le);
	}

	@Override
	public boolean isSameLayout(PageInfo other) {
		// Two pages match only when both size and rectangle are equal by value; info must be set
		// first or this throws.
		if (other.getSize().equals(info.getSize()) && other.getRect().equals(info.getRect()))
			return true;
		return false;
	}

}
