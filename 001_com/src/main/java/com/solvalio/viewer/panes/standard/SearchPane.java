package com.solvalio.viewer.panes.standard;

import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The search pane of a viewer's side panel: finds a text on the page shown, or on all pages, and
 * lists the pages that hold it; a click on one shows it.
 */
public class SearchPane extends BasePanel {

	protected final Viewer owner;
	protected final TextSearcher searcher;
	private final JTextField searchField = new JTextField();
	private final JCheckBoxMenuItem matchCaseItem = new JCheckBoxMenuItem("Match Case");
	private final JCheckBoxMenuItem allPagesItem = new JCheckBoxMenuItem("All Pages", true);
	private final DefaultListModel<Integer> results = new DefaultListModel<Integer>();
	private final JList<Integer> resultList = new JList<Integer>(results);

	public SearchPane(TextSearcher searcher, Viewer owner, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(owner, sidePanel, sideToolbarPanel);
		this.owner = owner;
		this.searcher = searcher;

		final JPopupMenu options = new JPopupMenu();
		options.add(matchCaseItem);
		options.add(allPagesItem);
		allPagesItem.addActionListener(e -> allPagesToggled(allPagesItem));
		final JButton optionsButton = new JButton("\u25BE");
		optionsButton.addActionListener(e -> options.show(optionsButton, 0, optionsButton.getHeight()));

		JPanel top = new JPanel(new BorderLayout());
		top.add(searchField, BorderLayout.CENTER);
		top.add(optionsButton, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);

		searchField.addActionListener(e -> search(searchField.getText()));
		resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, "Page " + ((Integer) value + 1), index, selected, focus);
			}
		});
		resultList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && resultList.getSelectedValue() != null) {
				owner.setPage(resultList.getSelectedValue() + 1);
			}
		});
		add(new JScrollPane(resultList), BorderLayout.CENTER);
	}

	/**
	 * Lists the pages that hold the text: all pages, or only the one shown.
	 *
	 * @return how many pages hold it
	 */
	public int search(String text) {
		results.clear();
		if (text == null || text.length() == 0 || owner.getPageCount() == 0) {
			return 0;
		}
		List<Integer> pages = searcher.findPages(text, matchCaseItem.isSelected(), isAllPagesSelected() ? -1 : owner.getCurrentPageIndex());
		for (Integer page : pages) {
			results.addElement(page);
		}
		if (!pages.isEmpty()) {
			resultList.setSelectedIndex(0);
		}
		return pages.size();
	}

	public boolean isAllPagesSelected() {
		return allPagesItem.isSelected();
	}

	/**
	 * Sets the All Pages option as another window's pane has it; allPagesToggled is not called.
	 */
	public void setAllPagesSelected(boolean allPages) {
		allPagesItem.setSelected(allPages);
	}

	/**
	 * Called when the All Pages option is switched; the window keeps its own menu item in step.
	 */
	public void allPagesToggled(JCheckBoxMenuItem btnAllPages) {
	}

	public JTextField getSearchField() {
		return searchField;
	}

	public JList<Integer> getResultList() {
		return resultList;
	}
}
