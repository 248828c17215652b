package com.solvalio.pdf.layout;

import java.util.List;

/**
 * A group of items laid out together.
 */
public interface Section extends LayoutElement {
	/**
	 * Add a float element to this group.
	 * 
	 * @param textItem - the float to add.
	 */
	public void addFloat(TextItem textItem);

	/**
	 * @return A list of the items in this section.
	 */
	List<LayoutElement> getItems();

	/**
	 * Set the items in this section.
	 * 
	 * @param items - the new list of items in this section.
	 */
	void setItems(List<LayoutElement> items);
}
