package com.solvalio.pdfViewer.p;

import com.solvalio.pdf.b.qb;
import com.solvalio.pdf.b.z;
import com.solvalio.pdfViewer.g.b.fb;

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

public class SearchPanel extends JPanel {
	private fb toolBar = null;
	private JTextField findField = null;
	private JButton nextButton = null;
	private JButton prevButton = null;
	private JButton optionsButton = null;
	private JPopupMenu optionsMenu = null;
	private JCheckBoxMenuItem caseSensitiveItem = null;
	private JCheckBoxMenuItem wholeWordsItem = null;
	private JCheckBoxMenuItem commentsItem = null;
	private JCheckBoxMenuItem formFieldsItem = null;
	private JMenuItem advancedItem = null;
	private JPanel buttonPanel = null;

	public SearchPanel() {
		super();

		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		// 0 px on top and 2 px on the left, right and bottom, so the panel has no top edge.
		setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, new Color(77, 130, 184)));

		add(getToolBar(), BorderLayout.NORTH);
		add(getProgressPanel(), BorderLayout.SOUTH);

		// This must follow the add calls so the preferred size includes the toolbar and the lower
		// panel.
		Dimension preferredSize = getPreferredSize();
		setSize(preferredSize.width, preferredSize.height);
	}

	/**
	 * Each getter builds its widget on first call and returns that same instance afterwards.
	 */
	public fb getToolBar() {
		if (toolBar == null) {
			toolBar = new fb();

			// The add order sets the left-to-right order: a 5 px gap, the text field, the options
			// button, previous, next, then toolBar.c().
			toolBar.e().add(Box.createRigidArea(new Dimension(5, 0)));
			toolBar.e().add(getSearchField());
			toolBar.e().add(getOptionsButton());
			toolBar.e().add(getPreviousButton());
			toolBar.e().add(getNextButton());
			toolBar.e().add(toolBar.c());

			toolBar.setBorder(BorderFactory.createEmptyBorder());
		}
		return toolBar;
	}

	public JTextField getSearchField() {
		if (findField == null) {
			findField = new JTextField();
			// Size, minimum, maximum and preferred all hold the same 150 px width, so no layout
			// can stretch or shrink the field. The height stays the field's own preferred height.
			findField.setSize(new Dimension(150, findField.getPreferredSize().height));
			findField.setMinimumSize(new Dimension(150, findField.getPreferredSize().height));
			findField.setMaximumSize(new Dimension(150, findField.getPreferredSize().height));
			findField.setPreferredSize(new Dimension(150, findField.getPreferredSize().height));
			findField.validate();
		}
		return findField;
	}

	public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new com.solvalio.pdf.j.d(fb.c);
			nextButton.setIcon(qb.b("next.png", "24x24"));
			nextButton.setToolTipText(z.b.b("NextOccurence"));
		}
		return nextButton;
	}

	public JButton getPreviousButton() {
		if (prevButton == null) {
			prevButton = new com.solvalio.pdf.j.d(fb.c);
			prevButton.setIcon(qb.b("previous.png", "24x24"));
			prevButton.setToolTipText(z.b.b("PreviousOccurence"));
		}
		return prevButton;
	}

	public JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new com.solvalio.pdf.j.d(fb.d);
			optionsButton.setToolTipText(z.b.b("Options"));
			optionsButton.setIcon(qb.b("down.png", null));
			validate();
		}
		return optionsButton;
	}

	public JPopupMenu getOptionsMenu() {
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();

			// Advanced search sits above a separator, followed by the four search option check
			// boxes.
			optionsMenu.add(getAdvancedItem());
			optionsMenu.addSeparator();

			optionsMenu.add(getMatchCaseBox());
			optionsMenu.add(getWholeWordBox());
			optionsMenu.add(getAnnotationsBox());
			optionsMenu.add(getFieldsBox());
		}
		return optionsMenu;
	}

	public JCheckBoxMenuItem getMatchCaseBox() {
		if (caseSensitiveItem == null) {
			caseSensitiveItem = new JCheckBoxMenuItem(z.b.b("CaseSensitive"));
		}
		return caseSensitiveItem;
	}

	public JCheckBoxMenuItem getWholeWordBox() {
		if (wholeWordsItem == null) {
			wholeWordsItem = new JCheckBoxMenuItem(z.b.b("WholeWordsOnly"));
		}
		return wholeWordsItem;
	}

	public JCheckBoxMenuItem getAnnotationsBox() {
		if (commentsItem == null) {
			commentsItem = new JCheckBoxMenuItem(z.b.b("IncludeComments"));
		}
		return commentsItem;
	}

	public JCheckBoxMenuItem getFieldsBox() {
		if (formFieldsItem == null) {
			formFieldsItem = new JCheckBoxMenuItem(z.b.b("SearchFormFields"));
		}
		return formFieldsItem;
	}

	public JMenuItem getAdvancedItem() {
		if (advancedItem == null) {
			advancedItem = new JMenuItem(z.b.b("AdvancedSearch"));
		}
		return advancedItem;
	}

	public JPanel getProgressPanel() {
		if (buttonPanel == null) {
			// It starts empty and has zero gaps, so anything added sits flush below the toolbar.
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		}

		return buttonPanel;
	}
}
