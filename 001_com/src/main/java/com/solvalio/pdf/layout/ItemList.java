package com.solvalio.pdf.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of band items.
 */
public class ItemList {
	/**
	 * The list of band items.
	 */
	private List<LayoutElement> items = new ArrayList<LayoutElement>();

	/**
	 * Construct a new <code>ItemList</code>.
	 * 
	 * @param elements - the elements with which to construct this list.
	 */
	public ItemList(List<LayoutElement> elements) {
		items.addAll(elements);
	}

	/**
	 * Apply a layout rule to this item list.  This replaces
	 * the list of items stored in the <code>ItemList</code>
	 * with the list returned by the rule.
	 * 
	 * @param rule - the rule to apply.
	 */
	public void applyRule(LicenseKey rule) {
		// If a rule throws, its message is printed, the items stay as before and the failure
		// is passed on to the caller.
		try {
			this.items = rule.apply(items);
		} catch (Throwable t) {
			System.out.println(t.getMessage());
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		}
	}

	/**
	 * @return The list of items.
	 */
	public List<LayoutElement> getItems() {
		return items;
	}
}
