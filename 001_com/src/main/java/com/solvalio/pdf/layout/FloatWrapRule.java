package com.solvalio.pdf.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps item pairs and text items in layout wrappers.
 */
public class FloatWrapRule implements LicenseKey { 
	/**
	 * Wrap item pairs and text items in a LayoutWrapper.
	 * 
	 * @param lelements - the elements to wrap.
	 */
	@Override
	public List<LayoutElement> apply(List<LayoutElement> lelements) {
		// Returns a new list in the same order. Item pairs and text items are wrapped, and
		// everything else passes through unchanged.
		List<LayoutElement> updated = new ArrayList<LayoutElement>();

		for (LayoutElement element : lelements) {
			if ((element instanceof ItemPair) || 
					(element instanceof TextItem)) {
				element = new LayoutWrapper(element);
			}

			updated.add(element);
		}
		
		return updated;
	}
}
