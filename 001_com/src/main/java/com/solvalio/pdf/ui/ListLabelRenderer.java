package com.solvalio.pdf.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the items of a list or combo box by labels: the item at position i of the values is shown
 * as label i. An item that is not among the values is shown as its own text.
 */
public class ListLabelRenderer extends DefaultListCellRenderer {
	private final List<?> values;
	private final List<String> labels;

	public ListLabelRenderer(List<?> values, List<String> labels) {
		this.values = values;
		this.labels = labels;
	}

	/** The label of an item, or its text when it has none. */
	public String getLabel(Object value) {
		int i = values.indexOf(value);
		if (i >= 0 && i < labels.size()) {
			return labels.get(i);
		}
		return value == null ? "" : value.toString();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, getLabel(value), index, isSelected, cellHasFocus);
	}
}
