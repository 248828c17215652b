/*
 * Builds a titled panel of options for how documents open: page mode, page layout, magnification,
 * an open-to-page field, and check boxes for ignoring document settings and restoring the last
 * view. Mode 0 gives one layout; any other value gives a document layout that adds binding and
 * title-bar combos beside the first two rows. initLayout adds the shared controls in both modes
 * and then hides the ones a mode does not use. Public getters create each control lazily, and this
 * class puts no items in the combos, so callers fill and read them through those getters.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class ViewSettingsPanel extends JPanel {
	private JLabel hintLabel = null;
	private JFormattedTextField openPageField = null;
	private JComboBox pageModeCombo = null;
	private JComboBox pageLayoutCombo = null;
	private JComboBox magnificationCombo = null;
	private JCheckBox ignorePageModeCheck = null;
	private JCheckBox ignoreLayoutCheck = null;
	private JCheckBox ignoreMagnificationCheck = null;
	private JCheckBox restoreLastViewCheck = null;
	private JComboBox<String> bindingCombo = null;
	private JCheckBox ignoreDocSettingCheck = null;
	private JComboBox<String> titleBarCombo = null;
	private JCheckBox ignoreOpenPageCheck = null;

	/**
	 * 0 selects the LayoutAndMagnification title and the open-to-page row; every other value
	 * selects the Document layout.
	 */
	private int mode = 0;

	public ViewSettingsPanel(int mode) {
		super();
		this.mode = mode;
		initLayout();
	}

	/**
	 * Builds the panel's layout for the current mode.
	 */
	private void initLayout() {
		boolean appMode = mode == 0;
		// hidemode 3 makes invisible components take no space in the grid, which is what allows
		// both modes to add every shared control and hide some afterwards.
		setLayout(new MigLayout("hidemode 3")); //$NON-NLS-1$
		setBorder(BorderFactory.createTitledBorder(
				appMode ? LabelBundle.lookup.getString("LayoutAndMagnification") : Localizer.bundle.getString("Document"))); //$NON-NLS-1$	 //$NON-NLS-2$

		add(new JLabel(LabelBundle.lookup.getString("PageMode") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		// In mode 0 each combo ends its row; otherwise the row continues with a second label and
		// combo 100 pixels further on. sizegroup s1 gives all these combos one width.
		add(getPageModeCombo(), "sizegroup s1" + (appMode ? ", wrap" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!appMode) {
			add(new JLabel(Localizer.bundle.getString("Binding") + ":"), "gap 100"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			add(getBindingCombo(), "sizegroup s1, wrap"); //$NON-NLS-1$
		}
		// In the document layout this row holds this check spanning two columns, then
		// ignoreDocSettingCheck indented 125 pixels. In mode 0 this check wraps by itself, and
		// both checks are hidden later.
		add(getIgnorePageModeCheck(), "gapleft 25, span 2" + (appMode ? ", wrap" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		add(getIgnoreDocSettingCheck(), "gapleft 125, span 2, wrap"); //$NON-NLS-1$
		add(new JLabel(LabelBundle.lookup.getString("PageLayout") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getPageLayoutCombo(), "sizegroup s1" + (appMode ? ", wrap" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!appMode) {
			add(new JLabel(LabelBundle.lookup.getString("TitleBar") + ":"), "gap 100"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			add(getTitleBarCombo(), "sizegroup s1, wrap"); //$NON-NLS-1$
		}
		add(getIgnoreLayoutCheck(), "gapleft 25, span 2" + (appMode ? ", wrap" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		add(getIgnoreOpenPageCheck(), "gapleft 125, span 2, wrap"); //$NON-NLS-1$
		add(new JLabel(LabelBundle.lookup.getString("Magnification") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		// Magnification has no partner in a second column, so it wraps in both modes.
		add(getMagnificationCombo(), "sizegroup s1, wrap"); //$NON-NLS-1$
		add(getIgnoreMagnificationCheck(), "gapleft 25, span 2, wrap"); //$NON-NLS-1$

		JLabel openPageLabel = new JLabel(LabelBundle.lookup.getString("OpenToPage") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		add(openPageLabel, null);
		// split lets the page field and the hint label share one cell, with the hint 5 pixels to
		// its right.
		add(getOpenPageField(), "split"); //$NON-NLS-1$
		add(getHintLabel(), "gapleft 5, wrap"); //$NON-NLS-1$

		// span with no count takes the rest of the row, and gaptop sets it 10 pixels below the
		// rows above.
		add(getRestoreLastViewCheck(), "gaptop 10, span, wrap"); //$NON-NLS-1$

		if (appMode) {
			// Hide the document-setting overrides in this mode.
			getIgnorePageModeCheck().setVisible(false);
			getIgnoreLayoutCheck().setVisible(false);
			getIgnoreMagnificationCheck().setVisible(false);
			getRestoreLastViewCheck().setVisible(false);

			getIgnoreDocSettingCheck().setVisible(false);
			getIgnoreOpenPageCheck().setVisible(false);
		} else {
			// The document layout hides the whole open-to-page row instead: label, field and hint
			// together.
			openPageLabel.setVisible(false);
			getOpenPageField().setVisible(false);
			getHintLabel().setVisible(false);
		}
	}

	public JLabel getHintLabel() {
		if (hintLabel == null) {
			hintLabel = new JLabel();
			// Keeps the label's default size but switches to the plain Dialog logical font.
			hintLabel.setFont(new Font("Dialog", Font.PLAIN, hintLabel.getFont().getSize())); //$NON-NLS-1$
		}
		return hintLabel;
	}

	public JFormattedTextField getOpenPageField() {
		if (openPageField == null) {
			// Integer format, so the field parses whole page numbers; 5 columns sets its preferred
			// width.
			openPageField = new JFormattedTextField(NumberFormat.getIntegerInstance());
			openPageField.setColumns(5);
		}
		return openPageField;
	}

	public JComboBox getPageModeCombo() {
		if (pageModeCombo == null) {
			// Created empty and untyped; this class adds no items.
			pageModeCombo = new JComboBox();
		}
		return pageModeCombo;
	}

	public JComboBox getPageLayoutCombo() {
		if (pageLayoutCombo == null) {
			pageLayoutCombo = new JComboBox();
		}
		return pageLayoutCombo;
	}

	public JComboBox getMagnificationCombo() {
		if (magnificationCombo == null) {
			magnificationCombo = new JComboBox();
		}
		return magnificationCombo;
	}

	public JCheckBox getIgnorePageModeCheck() {
		if (ignorePageModeCheck == null) {
			// All five ignore check boxes use the IgnoreDocumentSetting text and are told apart
			// only by the row they sit in.
			ignorePageModeCheck = new JCheckBox(LabelBundle.lookup.getString("IgnoreDocumentSetting")); //$NON-NLS-1$
		}
		return ignorePageModeCheck;
	}

	public JCheckBox getIgnoreLayoutCheck() {
		if (ignoreLayoutCheck == null) {
			ignoreLayoutCheck = new JCheckBox(LabelBundle.lookup.getString("IgnoreDocumentSetting")); //$NON-NLS-1$
		}
		return ignoreLayoutCheck;
	}

	public JCheckBox getIgnoreMagnificationCheck() {
		if (ignoreMagnificationCheck == null) {
			ignoreMagnificationCheck = new JCheckBox(LabelBundle.lookup.getString("IgnoreDocumentSetting")); //$NON-NLS-1$
		}
		return ignoreMagnificationCheck;
	}

	public JCheckBox getRestoreLastViewCheck() {
		if (restoreLastViewCheck == null) {
			restoreLastViewCheck = new JCheckBox(LabelBundle.lookup.getString("RestoreLastViewWhenReopening")); //$NON-NLS-1$
		}
		return restoreLastViewCheck;
	}

	public JComboBox<String> getBindingCombo() {
		if (bindingCombo == null) {
			bindingCombo = new JComboBox<>();
		}
		return bindingCombo;
	}

	public JCheckBox getIgnoreDocSettingCheck() {
		if (ignoreDocSettingCheck == null) {
			ignoreDocSettingCheck = new JCheckBox(LabelBundle.lookup.getString("IgnoreDocumentSetting")); //$NON-NLS-1$
		}
		return ignoreDocSettingCheck;
	}

	public JComboBox<String> getTitleBarCombo() {
		if (titleBarCombo == null) {
			titleBarCombo = new JComboBox<>();
		}
		return titleBarCombo;
	}

	public JCheckBox getIgnoreOpenPageCheck() {
		if (ignoreOpenPageCheck == null) {
			ignoreOpenPageCheck = new JCheckBox(LabelBundle.lookup.getString("IgnoreDocumentSetting")); //$NON-NLS-1$
		}
		return ignoreOpenPageCheck;
	}

}
