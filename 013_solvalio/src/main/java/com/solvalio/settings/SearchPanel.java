/*
 * Builds a search strip with two parts: a toolbar row holding a fixed-width text field plus
 * options, previous and next buttons, and below it an initially empty button panel, all inside a
 * blue matte border. Each child is created by its getter on the first call and cached in a field,
 * so later calls return the same instance and callers can attach listeners to those shared
 * components. The constructor builds the layout through the getters, so the toolbar and its
 * buttons exist once construction ends. The options popup and its items are only created when
 * getOptionsMenu or an item getter is first called.
 */
package com.solvalio.settings;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.bookmarks.ToolbarPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class SearchPanel extends JPanel{
	private ToolbarPanel searchBar = null;
	private JTextField searchField = null;
	private JButton nextButton = null;
	private JButton previousButton = null;
	private JButton optionsButton = null;
	private JPopupMenu optionsMenu = null;
	private JCheckBoxMenuItem caseSensitiveItem = null;
	private JCheckBoxMenuItem wholeWordsItem = null;
	private JCheckBoxMenuItem includeCommentsItem = null;
	private JCheckBoxMenuItem searchFormFieldsItem = null;
	private JMenuItem advancedSearchItem = null;
	private JPanel buttonPanel = null;

	public SearchPanel() {
		super();
		initLayout();
	}

	private void initLayout(){
		setLayout(new BorderLayout());
		// The top edge is 0 so the strip joins the component above it, while the left, bottom and
		// right edges are 2 pixels wide.
		setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, new Color(77, 130, 184)));
		add(getSearchBar(), BorderLayout.NORTH);
		add(getButtonPanel(), BorderLayout.SOUTH);
		// Sizes the panel to its preferred size right away so it has nonzero bounds before any
		// parent lays it out.
		Dimension d = getPreferredSize();
		setSize(d.width, d.height);
	}
	
	public ToolbarPanel getSearchBar(){
		if (searchBar == null){
			searchBar = new ToolbarPanel();
			// The order of these adds is the left-to-right order on screen: a 5-pixel gap, the
			// field, options, previous, next, then the toolbar's own button.
			searchBar.getLeftToolBar().add(Box.createRigidArea(new Dimension (5, 0)));
			searchBar.getLeftToolBar().add(getSearchField());
			searchBar.getLeftToolBar().add(getOptionsButton());
			searchBar.getLeftToolBar().add(getPreviousButton());
			searchBar.getLeftToolBar().add(getNextButton());
			searchBar.getLeftToolBar().add(searchBar.getButton());
			searchBar.setBorder(BorderFactory.createEmptyBorder());
		}
		return searchBar;
	}
	
	public JTextField getSearchField(){
		if (searchField == null){
			searchField = new JTextField();
			// Width is pinned at 150 by setting size, minimum, maximum and preferred alike, so a
			// toolbar layout neither stretches nor shrinks the field; height keeps the field's
			// natural preferred height.
			searchField.setSize(new Dimension(150, searchField.getPreferredSize().height));
			searchField.setMinimumSize(new Dimension(150, searchField.getPreferredSize().height));
			searchField.setMaximumSize(new Dimension(150, searchField.getPreferredSize().height));
			searchField.setPreferredSize(new Dimension(150, searchField.getPreferredSize().height));
			searchField.validate();
		}
		return searchField;
	}
	
	public JButton getNextButton(){
		if (nextButton == null){
			nextButton = new BookmarkButton(ToolbarPanel.BUTTON_SIZE);
			nextButton.setIcon(IconLoader.getIcon("next.png", "24x24"));
			nextButton.setToolTipText(LocalizedStrings.Strings.get("NextOccurence"));
		}
		return nextButton;
	}
	
	public JButton getPreviousButton(){
		if (previousButton == null){
			previousButton = new BookmarkButton(ToolbarPanel.BUTTON_SIZE);
			previousButton.setIcon(IconLoader.getIcon("previous.png", "24x24"));
			previousButton.setToolTipText(LocalizedStrings.Strings.get("PreviousOccurence"));
		}
		return previousButton;
	}
	
	public JButton getOptionsButton(){
		if (optionsButton == null){
			// Sized with CLOSE_SIZE rather than the BUTTON_SIZE used by the previous and next
			// buttons.
			optionsButton = new BookmarkButton(ToolbarPanel.CLOSE_SIZE);
			optionsButton.setToolTipText(LocalizedStrings.Strings.get("Options"));
			optionsButton.setIcon(IconLoader.getIcon("down.png", null));
			validate();
		}
		return optionsButton;
	}
	
	/**
	 * Menu order is advanced search, a separator, then the four check items; because the menu is
	 * built once, its items keep their checked states across calls.
	 */
	public JPopupMenu getOptionsMenu(){
		if (optionsMenu == null){
			optionsMenu = new JPopupMenu();
			optionsMenu.add(getAdvancedSearchItem());
			optionsMenu.addSeparator();
			optionsMenu.add(getCaseSensitiveItem());
			optionsMenu.add(getWholeWordsItem());
			optionsMenu.add(getIncludeCommentsItem());
			optionsMenu.add(getSearchFormFieldsItem());
		}
		return optionsMenu;
	}
	
	public JCheckBoxMenuItem getCaseSensitiveItem(){
		if (caseSensitiveItem == null){
			caseSensitiveItem = new JCheckBoxMenuItem(LocalizedStrings.Strings.get("CaseSensitive"));
		}
		return caseSensitiveItem;
	}
	
	public JCheckBoxMenuItem getWholeWordsItem(){
		if (wholeWordsItem == null){
			wholeWordsItem = new JCheckBoxMenuItem(LocalizedStrings.Strings.get("WholeWordsOnly"));
		}
		return wholeWordsItem;
	}
	
	public JCheckBoxMenuItem getIncludeCommentsItem(){
		if (includeCommentsItem == null){
			includeCommentsItem = new JCheckBoxMenuItem(LocalizedStrings.Strings.get("IncludeComments"));
		}
		return includeCommentsItem;
	}
	
	public JCheckBoxMenuItem getSearchFormFieldsItem(){
		if (searchFormFieldsItem == null){
			searchFormFieldsItem = new JCheckBoxMenuItem(LocalizedStrings.Strings.get("SearchFormFields"));
		}
		return searchFormFieldsItem;
	}
	
	public JMenuItem getAdvancedSearchItem(){
		if (advancedSearchItem == null){
			advancedSearchItem = new JMenuItem(LocalizedStrings.Strings.get("AdvancedSearch"));
		}
		return advancedSearchItem;
	}
	
	public JPanel getButtonPanel(){
		if (buttonPanel == null){
			// LEADING alignment with zero gaps packs any added buttons flush from the leading edge
			// with no spacing between them.
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		}
		return buttonPanel;
	}
}
