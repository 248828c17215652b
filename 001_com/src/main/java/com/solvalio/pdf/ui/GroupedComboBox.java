package com.solvalio.pdf.ui;

import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

/** A combo box that has the ability to add groups */
public class GroupedComboBox extends JComboBox {
	private CategoryListRenderer groupRenderer = new CategoryListRenderer();

	/**
	 * Creates a new GroupedComboBox Control.
	 */
	public GroupedComboBox() {
		setRenderer(groupRenderer);
		setModel(new GroupedComboBoxModel());
		// Installs the renderer's selection model on the popup list.
		getPopupList().setSelectionModel(groupRenderer.new CategorySelectionModel());
		setSelectedIndex(-1);

		// Captured before it is replaced so the new manager can delegate to it.
		KeySelectionManager defaultManager = getKeySelectionManager();

		setKeySelectionManager(new KeySelectionManager() {
			@Override
			public int selectionForKey(char aKey, ComboBoxModel aModel) {
				int ret = defaultManager.selectionForKey(aKey, aModel);

				if (ret == -1) {
					return ret;
				}

				// A key that matches a group header selects nothing instead of the header.
				if (getItemAt(ret) instanceof CategoryListRenderer.ValueWrapper) {
					return -1;
				}

				return ret;
			}
		});
	}

	/**
	 * Adds a new group to the GroupedComboBox.
	 *
	 * @param group
	 */
	public void addGroup(CategoryListRenderer.CategoryEntry group) {
		// Taken before the header is added, so this is the header's own index.
		groupRenderer.getCategoryIndices().add(getItemCount());
		addItem(new CategoryListRenderer.ValueWrapper(group.getCategory()));

		List<?> items = group.getItems();
		for (int x = 0; x < items.size(); x++) {
			addItem(items.get(x));
		}

		// Resets the selection, which adding items may have set.
		setSelectedIndex(-1);
	}

	/** Returns the popup list used in the combo box. */
	private JList getPopupList() {
		Accessible a = getUI().getAccessibleChild(this, 0);
		if (a instanceof BasicComboPopup) {
			return ((BasicComboPopup) a).getList();
		}
		return null;
	}

	/** Removes all groups in this combo box */
	public void clearGroups() {
		// Indices and items are cleared together so the header positions stay in step with the
		// model.
		groupRenderer.getCategoryIndices().clear();
		removeAllItems();
	}

	/**
	 * Sets a specific List Cell Renderer to render the items of the combo box.
	 */
	public void setItemRenderer(ListCellRenderer itemRenderer) {
		groupRenderer.setItemRenderer(itemRenderer);
	}

	/**
	 * Sets a specific List Cell Renderer to render the groups of the combo
	 * box.
	 */
	public void setGroupRenderer(ListCellRenderer cellRenderer) {
		groupRenderer.setCategoryRenderer(cellRenderer);
	}

	/** Overrides the ComboBoxModel for the GroupedComboBox */
	public class GroupedComboBoxModel extends DefaultComboBoxModel {
		@Override
		public void setSelectedItem(Object anObject) {
			if (anObject instanceof CategoryListRenderer.ValueWrapper) {
				// Determine next item to select
				int oldIndex = getSelectedIndex();
				int newIndex = getIndexOf(anObject);

				// Select next item in direction of navigation
				if (oldIndex > newIndex) {
					if (newIndex > 0) {
						// Recurses, so consecutive headers are skipped as well.
						setSelectedItem(getElementAt(newIndex - 1));
					}
				} else {
					if (getSize() - 1 > newIndex) {
						setSelectedItem(getElementAt(newIndex + 1));
					}
				}
			} else {
				super.setSelectedItem(anObject);
			}
		}
	}
}
