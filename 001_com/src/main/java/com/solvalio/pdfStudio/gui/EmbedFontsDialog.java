/*
 * Builds a fixed-size dialog that shows a checkbox list of fonts with check-all and uncheck-all
 * buttons above apply and cancel buttons. This class fills no list entries and adds no listeners,
 * so callers fill the list and attach actions through the public getters. Each component is
 * created on the first call to its getter. The constructor triggers that call for the whole tree
 * through getContentPanel.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.CheckBoxList;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;

public class EmbedFontsDialog extends BaseDialog {

	private JPanel contentPanel;
	private CheckBoxList fontList;
	private JButton checkAllButton;
	private JButton uncheckAllButton;
	private JButton applyButton;
	private JButton cancelButton;

	public EmbedFontsDialog(Window parent) {
		super(parent);

		// getContentPanel builds the whole component tree on its first call and returns the same
		// panel on later calls.
		setContentPane(getContentPanel());
		setTitle(LabelBundle.PropertyStrings.getString("EmbedFonts"));
		setResizable(false);
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// Under MigLayout's "hidemode 2", a hidden component takes no space but its gaps are
			// kept.
			contentPanel = new JPanel(new MigLayout("fill, hidemode 2"));
			contentPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("SelectEmbedFonts")), "wrap");
			// The gap below the warning row is 10 passed through the theme's scale.
			contentPanel.add(new WrappedLabel("*" + LabelBundle.PropertyStrings.getString("EmbedFontsWarning")), "grow, wrap " + ThemeSettings.scale(10));

			JPanel scrollPanel = new JPanel(new MigLayout("insets 0, fill, flowy"));
			// The list's size is given in unscaled pixels times the platform scale factor, so a
			// factor of 2 turns 225 by 350 into 450 by 700.
			scrollPanel.add(new JScrollPane(getFontList()), "grow, w " + 225.0 * Platform.getScaleFactor() + ", h " + 350.0 * Platform.getScaleFactor() + ", wrap");

			// The "sg button" size group gives the buttons in this container equal widths.
			scrollPanel.add(getCheckAllButton(), "aligny top, split 3, sg button");
			scrollPanel.add(getUncheckAllButton(), "sg button");

			contentPanel.add(scrollPanel, "span 2, grow, wrap");

			// Apply and cancel share a size group of their own within contentPanel and are pushed
			// to the right edge.
			contentPanel.add(getApplyButton(), "split 2, sg button, align right");
			contentPanel.add(getCancelButton(), "sg button");
		}
		return contentPanel;
	}

	/**
	 * Each getter creates its component once and then returns that same instance, so listeners a
	 * caller attaches stay in effect.
	 */
	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(LabelBundle.PropertyStrings.getString("Apply"));
		}
		return applyButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));
		}
		return cancelButton;
	}

	public CheckBoxList getFontList() {
		if (fontList == null) {
			fontList = new CheckBoxList();
		}
		return fontList;
	}

	public JButton getCheckAllButton() {
		if (checkAllButton == null) {
			checkAllButton = new JButton(LabelBundle.PropertyStrings.getString("CheckAll"));
		}
		return checkAllButton;
	}

	public JButton getUncheckAllButton() {
		if (uncheckAllButton == null) {
			uncheckAllButton = new JButton(LabelBundle.PropertyStrings.getString("UncheckAll"));
		}
		return uncheckAllButton;
	}
}
