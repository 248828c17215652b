/*
 * Builds the font settings page. It always shows a CJK defaults box with a type list, a system
 * font combo and a reset button. When the font mapper is wanted, it also shows a substitution
 * rules box with an enable check box, an explanation, a table over FontMappingTableModel, an
 * add/edit/remove toolbar and a restore-defaults button. The rules box can be passed to the
 * constructor or attached later with showFontMapper. Components are created once by their getters
 * and reused. The list, combo and table data, and all listeners, come from callers through the
 * public getters.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dimension;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class FontSettingsPanel extends JPanel {
	private JPanel cjkPanel;
	/**
	 * The list and combo use raw types, so callers may fill them with any item objects.
	 */
	private JList cjkFontList = null;
	private JComboBox systemFontCombo = null;
	private JButton cjkResetButton = null;
	private JPanel substitutionPanel;
	private JCheckBox enableCheckBox;
	private JTable substitutionTable;
	private JScrollPane tableScrollPane = null;
	private JToolBar toolBar;
	private JButton addButton;
	private JButton removeButton;
	private JButton editButton;
	private JButton restoreDefaultsButton = null;
	private JPanel tablePanel;

	/**
	 * @param useFontMapper
	 *            true to show the font substitution rules panel.
	 * 
	 */
	public FontSettingsPanel(boolean useFontMapper) {
		// "ins 10 n n n" gives a 10 px top inset. The boxes below span the width and wrap, so each
		// takes its own full row.
		setLayout(new MigLayout("ins 10 n n n, fillx")); //$NON-NLS-1$

		add(getCjkPanel(), "left, growx, span, wrap"); //$NON-NLS-1$
		if (useFontMapper) {
			add(getSubstitutionPanel(), "left, growx, span, wrap");
		}
	}

	/**
	 * Adds the font substitution rules panel below the CJK defaults, as the constructor does
	 * with useFontMapper, for a page built without it; once only.
	 */
	public void showFontMapper() {
		// Comparing the parent with this prevents a second add when the constructor or an earlier
		// call has already attached the rules box.
		if (getSubstitutionPanel().getParent() != this) {
			add(getSubstitutionPanel(), "left, growx, span, wrap"); //$NON-NLS-1$
		}
	}

	public JCheckBox getEnableCheckBox() {
		if (enableCheckBox == null) {
			enableCheckBox = new JCheckBox(LabelBundle.lookup.getString("Enable"));
		}
		return enableCheckBox;
	}

	private JPanel getSubstitutionPanel() {
		if (substitutionPanel == null) {
			substitutionPanel = new JPanel(new MigLayout("fillx"));
			substitutionPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("FontSubstitutionRulesPanelKeywords")); //$NON-NLS-1$
			substitutionPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("FontSubstitutionRules")));
			substitutionPanel.add(getEnableCheckBox(), "wrap"); //$NON-NLS-1$
			// "split" without a count shares the rest of the cell, so the blurb and its help icon
			// sit on one row.
			substitutionPanel.add(new JLabel(LabelBundle.lookup.getString("ReplacementFontsBlurb")), "split"); //$NON-NLS-1$
			substitutionPanel.add(new PopupLabel(LabelBundle.lookup.getString("ReplacementFontsExplanation")), "wrap"); //$NON-NLS-1$
			substitutionPanel.add(getTablePanel(), "growx, wrap"); //$NON-NLS-1$
			// "right" aligns Restore Defaults to the right edge, below the table.
			substitutionPanel.add(getRestoreDefaultsButton(), "right"); //$NON-NLS-1$

		}
		return substitutionPanel;
	}

	public JButton getRestoreDefaultsButton() {
		if (restoreDefaultsButton == null) {
			restoreDefaultsButton = new JButton(LabelBundle.lookup.getString("RestoreDefaultSettings"));
		}
		return restoreDefaultsButton;
	}

	public JPanel getTablePanel() {
		if (tablePanel == null) {
			tablePanel = new JPanel(new MigLayout("fillx"));
			// The table area is 130 px times the scale factor, truncated. For example, 1.5 gives
			// 195 px.
			tablePanel.add(getTableScrollPane(), "h " + (int) (130.0 * Platform.getScaleFactor()) + ", grow, spanx, hidemode 3"); //$NON-NLS-1$
			// The toolbar is added after the scroll pane, which spans the row, so it sits on the
			// line below the table.
			tablePanel.add(getToolBar(), "growx, wrap"); //$NON-NLS-1$
		}
		return tablePanel;
	}

	private JScrollPane getTableScrollPane() {
		if (tableScrollPane == null) {
			tableScrollPane = new JScrollPane();
			tableScrollPane.setViewportView(getSubstitutionTable());
		}
		return tableScrollPane;
	}

	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			// Replacing the toolbar layout with MigLayout lets each button carry a "gapleft 10"
			// constraint, giving 10 px before Add, Edit and Remove.
			toolBar.setLayout(new MigLayout("ins 0, gap 0, hidemode 3")); //$NON-NLS-1$

			toolBar.add(getAddButton(), "gapleft 10"); //$NON-NLS-1$
			toolBar.add(getEditButton(), "gapleft 10"); //$NON-NLS-1$
			toolBar.add(getRemoveButton(), "gapleft 10"); //$NON-NLS-1$
		}

		return toolBar;
	}

	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new ToolbarButton((Dimension) null);
			addButton.setIcon(new com.solvalio.icons.PlusIcon(CursorIcons.scaleByDpi(16)));
			addButton.setText(Messages.getString("Add")); //$NON-NLS-1$
			addButton.setFocusable(false);
		}
		return addButton;
	}

	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new ToolbarButton((Dimension) null);
			removeButton.setIcon(new TrashIcon(CursorIcons.scaleByDpi(16)));
			removeButton.setText(Messages.getString("Remove")); //$NON-NLS-1$
			removeButton.setFocusable(false);
		}
		return removeButton;
	}

	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new ToolbarButton((Dimension) null);
			editButton.setText(Messages.getString("Edit")); //$NON-NLS-1$
			editButton.setIcon(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			editButton.setFocusable(false);
		}
		return editButton;
	}

	public JTable getSubstitutionTable() {
		if (substitutionTable == null) {
			// The model must provide at least three columns, because columns 0 to 2 are sized next
			// and getColumn fails on a missing index.
			substitutionTable = new JTable(new FontMappingTableModel());

			// The first two columns get wide theme-scaled widths (200) and the third gets a narrow
			// one (25).
			substitutionTable.getColumnModel().getColumn(0).setPreferredWidth(ThemeSettings.scale(200));
			substitutionTable.getColumnModel().getColumn(1).setPreferredWidth(ThemeSettings.scale(200));
			substitutionTable.getColumnModel().getColumn(2).setPreferredWidth(ThemeSettings.scale(25));

			// The default row height is multiplied by the platform scale factor and truncated. For
			// example, a 16 px row at 1.25 becomes 20 px.
			substitutionTable.setRowHeight((int) (substitutionTable.getRowHeight() * Platform.getScaleFactor()));
		}
		return substitutionTable;
	}

	private JPanel getCjkPanel() {
		if (cjkPanel == null) {
			// With the default MigLayout, the Type label and the list share the first row. The
			// system font label, combo and Reset button share the second row.
			cjkPanel = new JPanel(new MigLayout());
			cjkPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("CJKFontDefaultsPanelKeywords")); //$NON-NLS-1$
			cjkPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("CJKFontDefaults")));
			cjkPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Type") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			cjkPanel.add(getCjkFontList(), "wrap"); //$NON-NLS-1$
			cjkPanel.add(new JLabel(LabelBundle.lookup.getString("SystemFont") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			cjkPanel.add(getSystemFontCombo());
			cjkPanel.add(getCjkResetButton(), "wrap"); //$NON-NLS-1$
		}
		return cjkPanel;
	}

	public JButton getCjkResetButton() {
		if (cjkResetButton == null) {
			cjkResetButton = new JButton(Messages.getString("Reset")); //$NON-NLS-1$
		}
		return cjkResetButton;
	}

	public JList getCjkFontList() {
		if (cjkFontList == null) {
			cjkFontList = new JList();
			// Single selection means one CJK type is chosen at a time, presumably so the system
			// font combo can show its font.
			cjkFontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return cjkFontList;
	}

	public JComboBox getSystemFontCombo() {
		if (systemFontCombo == null) {
			// The combo is created empty; the caller supplies the system fonts.
			systemFontCombo = new JComboBox();
		}
		return systemFontCombo;
	}

}
