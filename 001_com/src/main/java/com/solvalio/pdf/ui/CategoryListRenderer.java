package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a list whose items are grouped under category headers. A header is a ValueWrapper
 * in the list at one of the category indices; it is drawn by the category renderer and cannot
 * be selected (see CategorySelectionModel). The other items are drawn by the item renderer.
 */
public class CategoryListRenderer implements ListCellRenderer {

	private final List<Integer> categoryIndices = new ArrayList<Integer>();
	private ListCellRenderer itemRenderer = new DefaultListCellRenderer();
	private ListCellRenderer categoryRenderer = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Headers never show as selected.
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, false, false);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(index > 0 ? 1 : 0, 0, 0, 0, list.getForeground()),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			return label;
		}
	};

	/**
	 * The list indices of the category headers; callers add to and clear this list as they add
	 * headers to the list.
	 */
	public List<Integer> getCategoryIndices() {
		return categoryIndices;
	}

	public void setItemRenderer(ListCellRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
	}

	public void setCategoryRenderer(ListCellRenderer categoryRenderer) {
		this.categoryRenderer = categoryRenderer;
	}

	public boolean isCategory(int index, Object value) {
		return value instanceof ValueWrapper || (index >= 0 && categoryIndices.contains(index));
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (isCategory(index, value)) {
			return categoryRenderer.getListCellRendererComponent(list, value, index, false, false);
		}
		return itemRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

	/**
	 * A selection model on which the category headers cannot be selected.
	 */
	public class CategorySelectionModel extends DefaultListSelectionModel {

		@Override
		public void setSelectionInterval(int index0, int index1) {
			if (index0 == index1 && categoryIndices.contains(index0)) {
				return;
			}
			super.setSelectionInterval(index0, index1);
		}

		@Override
		public void addSelectionInterval(int index0, int index1) {
			if (index0 == index1 && categoryIndices.contains(index0)) {
				return;
			}
			super.addSelectionInterval(index0, index1);
		}
	}

	/**
	 * A category header in the list: shows the category's name.
	 */
	public static class ValueWrapper {
		private final Object value;

		public ValueWrapper(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	/**
	 * A category and the items under it.
	 */
	public static class CategoryEntry {
		private final String category;
		private final List<?> items;

		public CategoryEntry(String category, List<?> items) {
			this.category = category;
			this.items = items;
		}

		public String getCategory() {
			return category;
		}

		public List<?> getItems() {
			return items;
		}
	}
}
