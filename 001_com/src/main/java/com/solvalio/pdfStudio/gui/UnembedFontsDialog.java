/*
 * Builds a fixed-size dialog for choosing which fonts to unembed. It holds an instruction, a
 * wrapped warning marked with an asterisk, a check box list of fonts with Check All and Uncheck
 * All buttons, and Apply and Cancel at the bottom right. Each control is created once on request
 * and then reused; the list starts empty and no button has an action here.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.CheckBoxList;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class UnembedFontsDialog extends BaseDialog {
	private JPanel mainPanel;
	private CheckBoxList fontList;
	private JButton checkAllButton;
	private JButton uncheckAllButton;
	private JButton applyButton;
	private JButton cancelButton;

	public UnembedFontsDialog(Window parent) {
		super(parent);

		setContentPane(getMainPanel());
		setTitle(LabelBundle.PropertyStrings.getString("UnembedFonts")); //$NON-NLS-1$
		setResizable(false);
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// hidemode 2 makes hidden components collapse to zero size.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 2")); //$NON-NLS-1$

			mainPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("SelectUnembedFonts")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			// The gap after the warning is 10 units passed through the theme's scale.
			mainPanel.add(new WrappedLabel ("*" + LabelBundle.PropertyStrings.getString("UnembedFontsWarning")), //$NON-NLS-1$ //$NON-NLS-2$
					"grow, wrap " + ThemeSettings.scale(10)); //$NON-NLS-1$

			JPanel checkBoxPanel = new JPanel(new MigLayout("insets 0, fill, flowy")); //$NON-NLS-1$

			// Width and height are doubles joined into the constraint text, for example w 337.5
			// and h 525.0 at scale 1.5.
			checkBoxPanel.add(new JScrollPane(getFontList()), "grow, w "+(225.0 * Platform.getScaleFactor()) + ", h " + (350.0 * Platform.getScaleFactor()) + ", wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// sg button gives the two list buttons one shared width; Apply and Cancel form their
			// own group in the outer panel's layout.
			checkBoxPanel.add(getCheckAllButton(), "aligny top, split 3, sg button"); //$NON-NLS-1$
			checkBoxPanel.add(getUncheckAllButton(), "sg button"); //$NON-NLS-1$

			mainPanel.add(checkBoxPanel, "span 2, grow, wrap"); //$NON-NLS-1$

			mainPanel.add(getApplyButton(), "split 2, sg button, align right"); //$NON-NLS-1$
			mainPanel.add(getCancelButton(), "sg button"); //$NON-NLS-1$
		}

		return mainPanel;
	}

	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton (LabelBundle.PropertyStrings.getString("Apply")); //$NON-NLS-1$
		}

		return applyButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	public CheckBoxList getFontList() {
		if (fontList == null) {
			// Created with no items.
			fontList = new CheckBoxList();
		}

		return fontList;
	}

	public JButton getCheckAllButton() {
		if (checkAllButton == null) {
			checkAllButton = new JButton(LabelBundle.PropertyStrings.getString("CheckAll")); //$NON-NLS-1$
		}

		return checkAllButton;
	}

	public JButton getUncheckAllButton() {
		if (uncheckAllButton == null) {
			uncheckAllButton = new JButton(LabelBundle.PropertyStrings.getString("UncheckAll")); //$NON-NLS-1$
		}

		return uncheckAllButton;
	}
}
