/*
 * Keeps up to a limited number of recent-file actions and passes a filtered copy of them to a
 * consumer. Filtering runs when the items are replaced and whenever the text of the bound search
 * field changes. A case-insensitive substring match on the display name decides what passes, and
 * an empty or unbound field lets every item through. Each call gives the consumer a new list, so
 * the consumer never receives the internal list itself.
 */
package com.solvalio.pdfStudio.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.solvalio.pdf.dialogs.ColorUtil;

public class FilteredItemList {
	/**
	 * Used as the item limit by setItems.
	 */
	private static final int MAX_RESULTS = 200;
	private final List<RecentFileAction> items = new ArrayList<RecentFileAction>();
	private final Consumer<List<RecentFileAction>> listener;
	private JTextField searchField;

	public FilteredItemList(Consumer<List<RecentFileAction>> listener) {
		this.listener = listener;
	}

	public void bindSearchField(JTextField searchField) {
		this.searchField = searchField;
		// All three document events refilter, so typing, deleting and attribute changes each push
		// a new list. Binding the field does not push a list by itself.
		this.searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				applyFilter();
			}
		});
	}

	public void setItems(RecentDocList list) {
		setItemsLimited(list, MAX_RESULTS);
	}

	public void setItemsLimited(RecentDocList list, int maxResults) {
		items.clear();
		// For example, a list of 350 entries with maxResults 200 keeps indices 0 to 199. A
		// maxResults of 0 or less keeps nothing, and the consumer still receives an empty list.
		for (int i = 0; i < list.getCount() && i < maxResults; i++) {
			items.add(list.getAction(i));
		}
		applyFilter();
	}

	private void applyFilter() {
		// Before bindSearchField is called, the filter is empty and every item passes.
		String filter = searchField != null ? searchField.getText() : ""; //$NON-NLS-1$
		if (!ColorUtil.isEmpty(filter)) {
			String keyword = filter.toLowerCase();
			List<RecentFileAction> filtered = new ArrayList<>();
			for (RecentFileAction action : items) {
				if (action.getDisplayName().toLowerCase().contains(keyword)) {
					filtered.add(action);
				}
			}
			listener.accept(filtered);
		} else {
			listener.accept(new ArrayList<>(items));
		}
	}

}
