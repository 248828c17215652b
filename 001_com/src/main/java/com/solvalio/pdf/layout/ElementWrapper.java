/*
 * Returns a new list in the same order, in which each TextItem is wrapped in an ItemPair and other
 * elements pass through unchanged.
 */
package com.solvalio.pdf.layout;

import java.util.ArrayList;
import java.util.List;

public class ElementWrapper implements LicenseKey {

	@Override
	public List<LayoutElement> transform(List<LayoutElement> list) {
		List<LayoutElement> out = new ArrayList<LayoutElement>();
		for (LayoutElement e : list) {
			if (e instanceof TextItem) {
				e = new ItemPair((TextItem) e);
			}
			out.add(e);
		}
		return out;
	}

}
