/*
 * Builds a search toolbar panel. At construction a ToolBar goes at the top, holding a spacer, the
 * find field, the options button, the previous, next and close buttons and the toolbar's trailing
 * component, and an empty panel goes at the bottom. Each component is created by its getter on the
 * first call and cached, so callers that fetch one get the same instance the layout shows. The
 * search button and the options menu are not placed in the panel here; callers reach them through
 * their getters. No listeners are attached here.
 */
package com.solvalio.mb.search;

import com.solvalio.mb.gui.toolbar.ToolBar;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.DropdownArrowIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.HintTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class SearchPanel extends JPanel {

    private ToolBar toolBar = null;
    private HintTextField findField = null;
    private JButton nextButton = null;
    private JButton prevButton = null;
    private JButton closeButton = null;
    private JButton searchButton = null;
    private JButton optionsButton = null;
    private JPopupMenu optionsMenu = null;
    private JCheckBoxMenuItem caseSensitiveItem = null;
    private JCheckBoxMenuItem wholeWordsItem = null;
    private JCheckBoxMenuItem commentsItem = null;
    private JCheckBoxMenuItem formFieldsItem = null;
    private JMenuItem advancedItem = null;
    private JPanel buttonPanel = null;

    public SearchPanel() {
	init();
    }

    private void init() {
	setLayout(new BorderLayout());
	// The border leaves the top edge open and draws 2 pixels on the left, bottom and right.
	setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, new Color(77, 130, 184)));

	add(getToolBar(), BorderLayout.NORTH);
	add(getProgressPanel(), BorderLayout.SOUTH);

	// The actual size is set to the preferred size here, so the panel has nonzero bounds before
	// any parent layout sizes it. Because it is read only once, later content changes do not
	// resize the panel.
	Dimension preferredSize = getPreferredSize();
	setSize(preferredSize.width, preferredSize.height);

    }

    public ToolBar getToolBar() {
	if (toolBar == null) {
	    toolBar = new ToolBar();
	    // A 5-by-0 rigid area puts a fixed horizontal gap before the find field. The toolbar's
	    // trailing component is added last, after the close button.
	    toolBar.getPanel().add(Box.createRigidArea(new Dimension(5, 0)));
	    toolBar.getPanel().add(getFindBarField());
	    toolBar.getPanel().add(getOptionsButton());
	    toolBar.getPanel().add(getPreviousButton());
	    toolBar.getPanel().add(getNextButton());
	    toolBar.getPanel().add(getCloseButton());
	    toolBar.getPanel().add(toolBar.getTrailingComponent());
	    toolBar.setBorder(BorderFactory.createEmptyBorder());
	}
	return toolBar;
    }

    public Component getFindBarField() {
	return getSearchField();
    }

    public JTextField getSearchField() {
	if (findField == null) {
	    findField = new HintTextField();
	    // The width is 150 times the platform scale factor, cast to int so any fraction is cut
	    // off: a factor of 1.25 gives 187.5, stored as 187. Setting size, minimum, maximum and
	    // preferred size to this same width keeps the field from growing or shrinking in any
	    // layout. The height stays the field's own preferred height.
	    findField.setSize(new Dimension((int) (150.0 * Platform.getScaleFactor()), ((Dimension) findField.getPreferredSize()).height));
	    findField.setMinimumSize(new Dimension((int) (150.0 * Platform.getScaleFactor()), ((Dimension) findField.getPreferredSize()).height));
	    findField.setMaximumSize(new Dimension((int) (150.0 * Platform.getScaleFactor()), ((Dimension) findField.getPreferredSize()).height));
	    findField.setPreferredSize(new Dimension((int) (150.0 * Platform.getScaleFactor()), ((Dimension) findField.getPreferredSize()).height));
	    findField.validate();
	    findField.setHint(Localizer.bundle.getString("FindText"));
	}

	return findField;
    }

    /**
     * Each button gets only an icon and a tooltip here, so the actions they trigger must be added
     * by callers through these getters.
     */
    public JButton getNextButton() {
	if (nextButton == null) {
	    nextButton = new ToolbarButton(ToolBar.BUTTON_STYLE);

	    nextButton.setIcon(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.NEXT));
	    nextButton.setToolTipText(Localizer.bundle.getString("NextOccurrence") + formatShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
	}

	return nextButton;
    }

    public JButton getPreviousButton() {
	if (prevButton == null) {
	    prevButton = new ToolbarButton(ToolBar.BUTTON_STYLE);
	    prevButton.setIcon(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.PREVIOUS));
	    // The previous button's suffix is built from Shift with Enter, while the next button's
	    // uses Enter alone.
	    prevButton.setToolTipText(Localizer.bundle.getString("PreviousOccurrence") + formatShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK)));
	}

	return prevButton;
    }

    public JButton getCloseButton() {
	if (closeButton == null) {
	    closeButton = new ToolbarButton(ToolBar.BUTTON_STYLE);
	    closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
	}
	return closeButton;
    }

    /**
     * Starts the search for the field's text. It is not on the toolbar: Enter in the field does the same.
     */
    public JButton getSearchButton() {
	if (searchButton == null) {
	    searchButton = new ToolbarButton(ToolBar.BUTTON_STYLE);
	    searchButton.setIcon(new ZoomIcon(CursorIcons.scaleByDpi(16), null));
	}
	return searchButton;
    }

    // Builds the shortcut suffix appended to tooltips, e.g. "  (Shift+Enter)"
    private String formatShortcut(KeyStroke keyStroke) {
	String text = "  (";

	// With no modifiers the "+" is skipped, so Enter alone gives "  (Enter)".
	int modifiers = keyStroke.getModifiers();
	if (modifiers > 0) {
	    text += KeyEvent.getKeyModifiersText(modifiers);
	    text += "+";
	}

	text += KeyEvent.getKeyText(keyStroke.getKeyCode());
	text += ")";

	return text;
    }

    public JButton getOptionsButton() {
	if (optionsButton == null) {
	    optionsButton = new ToolbarButton(ToolBar.BUTTON_STYLE);
	    optionsButton.setToolTipText(Localizer.bundle.getString("Options"));
	    optionsButton.setIcon(new DropdownArrowIcon(CursorIcons.scaleByDpi(16)));
	    validate();
	}

	return optionsButton;
    }

    /**
     * The items are added in a fixed order, and each is the cached instance from its getter, so
     * its state can be read through that getter. A component has only one parent, so adding an
     * item to another container would take it out of this menu.
     */
    public JPopupMenu getOptionsMenu() {
	if (optionsMenu == null) {
	    optionsMenu = new JPopupMenu();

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
	    caseSensitiveItem = new JCheckBoxMenuItem(Localizer.bundle.getString("CaseSensitive"));
	}

	return caseSensitiveItem;
    }

    public JCheckBoxMenuItem getWholeWordBox() {
	if (wholeWordsItem == null) {
	    wholeWordsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("WholeWordsOnly"));
	}
	return wholeWordsItem;
    }

    public JCheckBoxMenuItem getAnnotationsBox() {
	if (commentsItem == null) {
	    commentsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("IncludeComments"));
	}
	return commentsItem;
    }

    public JCheckBoxMenuItem getFieldsBox() {
	if (formFieldsItem == null) {
	    formFieldsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("SearchFormFields"));
	}
	return formFieldsItem;
    }

    public JMenuItem getAdvancedItem() {
	if (advancedItem == null) {
	    advancedItem = new JMenuItem(Localizer.bundle.getString("AdvancedSearch"));
	}
	return advancedItem;
    }

    /**
     * Creates an empty, leading-aligned FlowLayout panel with no gaps, which init places at the
     * bottom. Its contents are left to callers.
     */
    public JPanel getProgressPanel() {
	if (buttonPanel == null) {
	    buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
	}

	return buttonPanel;
    }

    /**
     * The menu of the panel's commands (its options menu), which takes the program's menu
     * shortcuts.
     */
    public JPopupMenu getContainer() {
	return getOptionsMenu();
    }
}
