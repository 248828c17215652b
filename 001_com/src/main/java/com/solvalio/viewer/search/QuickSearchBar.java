package com.solvalio.viewer.search;

import com.solvalio.mb.search.SearchBar;
import com.solvalio.mb.search.SearchPanel;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Container;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The find bar of the classic (toolbar) layout: the search of SearchBar in a compact panel whose
 * text field subclasses can replace. A separator sets it apart from the toolbar buttons before it.
 */
public class QuickSearchBar extends SearchBar {

	/**
	 * The panel the quick search shows, as placed in the viewer's toolbar.
	 */
	protected QuickSearchPanel toolbar;

	private JSeparator separator;

	public QuickSearchBar(Viewer viewer) {
		super(viewer);
		toolbar = (QuickSearchPanel) panel;
	}

	/**
	 * Makes the text field of the quick search.
	 */
	protected JTextField createField() {
		return new HintTextField();
	}

	@Override
	protected SearchPanel createPanel() {
		return new QuickSearchPanel(createField());
	}

	/**
	 * The separator shown before the quick search in the toolbar.
	 */
	public JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator(SwingConstants.VERTICAL);
		}
		return separator;
	}

	/**
	 * The find panel with the given text field in place of its own.
	 */
	public static class QuickSearchPanel extends SearchPanel {

		private JTextField field;

		public QuickSearchPanel(JTextField field) {
			super();
			replaceField(field);
		}

		/**
		 * SearchPanel builds its toolbar with a field of its own before this panel's constructor
		 * runs; that field is swapped for the given one at the same place.
		 */
		private void replaceField(JTextField f) {
			JTextField built = getSearchField();
			field = f;
			Container parent = built.getParent();
			if (parent != null) {
				for (int i = 0; i < parent.getComponentCount(); i++) {
					if (parent.getComponent(i) == built) {
						parent.remove(i);
						parent.add(f, i);
						break;
					}
				}
			}
		}

		@Override
		public JTextField getSearchField() {
			if (field == null) {
				field = new HintTextField();
			}
			return field;
		}

		/**
		 * The menu of the quick search's commands, which takes the program's menu shortcuts.
		 */
		public JPopupMenu getComponent() {
			return getOptionsMenu();
		}
	}
}
