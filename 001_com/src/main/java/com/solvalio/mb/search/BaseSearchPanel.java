/*
 * Builds a compact search bar whose constructor places only the find component in the panel. Every
 * other part is made by its getter on the first call and then cached, so later calls return the
 * same instance. The navigation row holds the previous, next and close labels, and the options
 * popup holds an advanced item, a separator and four check items. Nothing here attaches listeners,
 * so callers wire behavior to the instances the getters return.
 */
package com.solvalio.mb.search;

import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.HintTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class BaseSearchPanel extends JPanel {

    protected HintTextField findField = null;
    private JPopupMenu optionsMenu = null;
    private JCheckBoxMenuItem caseSensitiveItem = null;
    private JCheckBoxMenuItem wholeWordsItem = null;
    private JCheckBoxMenuItem commentsItem = null;
    private JCheckBoxMenuItem formFieldsItem = null;
    private JMenuItem advancedItem = null;
    private JPanel iconPanel = null;
    private JPanel navPanel;
    private JLabel searchIcon;
    private JLabel iconLabel;
    private JPanel navRow;
    private JLabel prevLabel;
    private JLabel nextLabel;
    private JLabel closeLabel;

    /**
     * init runs from this constructor, so an override of createFindComponent in a subclass is
     * called before that subclass's own field initializers have run.
     */
    public BaseSearchPanel() {
	init();
    }

    private void init() {
	setLayout(new BorderLayout());
	add(createFindComponent());

	// The maximum size is taken from the preferred size once, here, so it covers only the find
	// component just added. Later changes do not update it, and layouts that honor maximum size
	// will not stretch the panel past it.
	setMaximumSize(getPreferredSize());
    }

    protected Component createFindComponent() {
	return getFindField();
    }

    protected JTextField getFindField() {
	if (findField == null) {
	    findField = new HintTextField(12);
	    findField.setHint(Localizer.bundle.getString("FindText"));
	}

	return findField;
    }

    protected JPanel buildNavRow() {
	if (navRow == null) {
	    // Zero insets and zero gaps make the three labels sit edge to edge, and the transparent
	    // row lets the parent's background show through.
	    navRow = new JPanel(new MigLayout("ins 0, gap 0"));
	    navRow.setOpaque(false);
	    navRow.add(getPrevLabel());
	    navRow.add(getNextLabel());
	    navRow.add(getCloseLabel());
	}

	return navRow;
    }

    protected JPanel buildIconPanel() {
	// This panel is cached in navPanel, not iconPanel. getIconPanel returns a separate, empty
	// FlowLayout panel.
	if (navPanel == null) {
	    navPanel = new JPanel(new MigLayout("ins 0, gap 0"));
	    navPanel.setOpaque(false);
	    // Only the search icon gets a left gap of 3; the arrow label follows it with no gap.
	    navPanel.add(getSearchIcon(), "gapleft 3");
	    navPanel.add(getIconLabel());
	}

	return navPanel;
    }

    protected JLabel getSearchIcon() {
	if (searchIcon == null) {
	    searchIcon = new JLabel(new ZoomIcon(CursorIcons.scaleByDpi(16), null));
	}

	return searchIcon;
    }

    protected JLabel getIconLabel() {
	if (iconLabel == null) {
	    iconLabel = new JLabel(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.DOWN));
	}

	return iconLabel;
    }

    protected JLabel getCloseLabel() {
	if (closeLabel == null) {
	    closeLabel = new JLabel(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
	    closeLabel.getPreferredSize();
	}

	return closeLabel;
    }

    protected JLabel getPrevLabel() {
	if (prevLabel == null) {

	    NavigationArrowIcon prevIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.PREVIOUS);

	    prevLabel = new JLabel(prevIcon);
	    // Using the same icon as the disabled icon keeps the arrow looking the same when the label
	    // is disabled, instead of the grayed image Swing would otherwise derive.
	    prevLabel.setDisabledIcon(prevIcon);
	    prevLabel.setToolTipText(Localizer.bundle.getString("PreviousOccurrence") + formatShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK)));
	}

	return prevLabel;
    }

    protected JLabel getNextLabel() {
	if (nextLabel == null) {
	    NavigationArrowIcon nextIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.NEXT);

	    nextLabel = new JLabel(nextIcon);
	    nextLabel.setDisabledIcon(nextIcon);
	    nextLabel.setToolTipText(Localizer.bundle.getString("NextOccurrence") + formatShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
	}

	return nextLabel;
    }

    // Builds the shortcut suffix appended to tooltips, e.g. "  (Shift+Enter)"
    private String formatShortcut(KeyStroke keyStroke) {
	String text = "  (";

	// With no modifiers getModifiers returns 0 and the branch is skipped, so the next label's
	// tooltip ends with the key name alone, e.g. "  (Enter)".
	int modifiers = keyStroke.getModifiers();
	if (modifiers > 0) {
	    text += KeyEvent.getKeyModifiersText(modifiers);
	    text += "+";
	}

	text += KeyEvent.getKeyText(keyStroke.getKeyCode());
	text += ")";

	return text;
    }

    /**
     * Each item added is the cached instance from its getter, so its checked state can be read
     * through that getter. A Swing component has only one parent, so adding these items to another
     * container would take them out of this menu.
     */
    public JPopupMenu getOptionsMenu() {
	if (optionsMenu == null) {
	    optionsMenu = new JPopupMenu();

	    optionsMenu.add(getAdvancedItem());
	    optionsMenu.addSeparator();
	    optionsMenu.add(getCaseSensitiveItem());
	    optionsMenu.add(getWholeWordsItem());
	    optionsMenu.add(getCommentsItem());
	    optionsMenu.add(getFormFieldsItem());
	}

	return optionsMenu;
    }

    public JCheckBoxMenuItem getCaseSensitiveItem() {
	if (caseSensitiveItem == null) {
	    caseSensitiveItem = new JCheckBoxMenuItem(Localizer.bundle.getString("CaseSensitive"));
	}

	return caseSensitiveItem;
    }

    public JCheckBoxMenuItem getWholeWordsItem() {
	if (wholeWordsItem == null) {
	    wholeWordsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("WholeWordsOnly"));
	}
	return wholeWordsItem;
    }

    public JCheckBoxMenuItem getCommentsItem() {
	if (commentsItem == null) {
	    commentsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("IncludeComments"));
	}
	return commentsItem;
    }

    public JCheckBoxMenuItem getFormFieldsItem() {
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

    public JPanel getIconPanel() {
	if (iconPanel == null) {
	    iconPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
	}

	return iconPanel;
    }

}
