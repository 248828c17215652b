/*
 * Builds the dialog that collects flattening options: a page-range selector, an options panel that
 * starts hidden, and OK/Cancel buttons. Each component is created by its getter on first call and
 * cached in a field, so later calls return the same instance. Code outside this class reads state
 * and attaches listeners through the public getters. The constructor builds the content pane once,
 * which creates every component that panel contains. The options panel stays invisible until a
 * caller shows it; under the main panel's "hidemode 2" it then takes no space.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.CheckBoxList;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * FlattenDialog selects the options for flattening
 *
 */
public class FlattenDialog extends BaseDialog {
	private JPanel mainPanel;
	private PageRangePanel pageSelector;
	private JCheckBox allowUnflattenCheckBox;
	private JPanel optionsPanel;
	private JCheckBox assignLayerCheckBox;
	private JComboBox<Layer> layerComboBox;
	private PopupLabel flattenHelpLabel;
	private JRadioButton allTypesRadio;
	private JRadioButton selectedTypesRadio;
	private CheckBoxList typeList;
	private JButton checkAllButton;
	private JButton uncheckAllButton;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * The given window is passed to BaseDialog as the owner. The content pane is built here, so
	 * every getter used by buildMainPanel already returns a laid-out component once construction
	 * ends.
	 */
	public FlattenDialog(Window optimizerDialog) {
		super(optimizerDialog);
		setContentPane(buildMainPanel());
	}

	// build the flatten dialog
	private JPanel buildMainPanel() {
		// The null check makes this build run once; a second call returns the existing panel
		// rather than adding the children again.
		if (mainPanel == null) {
			mainPanel = new JPanel(new MigLayout("fill, hidemode 2"));

			// The page selector and the options panel span both columns and wrap, so the buttons
			// start a new row.
			mainPanel.add(getPageSelector(), "span 2, growx, wrap");
			
			mainPanel.add(getOptionsPanel(), "wrap, grow, span 2");
			
			// "split 2" puts OK and Cancel in one cell, and the shared "sg button" size group
			// gives them equal widths.
			mainPanel.add(getOkButton(), "split 2, sg button, align right");
			mainPanel.add(getCancelButton(), "sg button");
		}
		return mainPanel;
	}

	/**
	 * Create the panel for flatten options, hidden at first
	 */
	public JPanel getOptionsPanel() {
		// Built once and hidden at the end of this block. The caller decides when to show it.
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new MigLayout("fill, hidemode 3"));
			optionsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Options")));

			optionsPanel.add(getAllowUnflattenCheckBox(), "pushx");
			optionsPanel.add(new PopupLabel(LabelBundle.lookup.getString("UnflattenHelp")), "right, wrap");			
			
			optionsPanel.add(getAssignLayerCheckBox(), "split 2");
			// The combo box width is fixed by "!" to 150 times the platform scale factor; a factor
			// of 2 gives a width of 300.
			optionsPanel.add(getLayerComboBox(), "w " + 150*Platform.getScaleFactor() + "!, pushx");
			optionsPanel.add(getFlattenHelpLabel(), "right, wrap");
			
			optionsPanel.add(getAllTypesRadio(), "wrap");
			optionsPanel.add(getSelectedTypesRadio(), "wrap");
			
			// The group makes the two radio buttons mutually exclusive. "All types" is selected by
			// default.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getAllTypesRadio());
			bg.add(getSelectedTypesRadio());
			getAllTypesRadio().setSelected(true);
			
			
			// With "flowy", the "wrap" after the scroll pane moves the next cell into a new column
			// beside the list. "split 2" then stacks the check/uncheck buttons in that cell,
			// aligned to the top.
			JPanel checkListPanel = new JPanel(new MigLayout("insets 0, fill, flowy"));
			
			JScrollPane scrollPane = new JScrollPane(getTypeList());
			// The list's scroll area is sized 225 by 175, multiplied by the scale factor.
			checkListPanel.add(scrollPane, "grow, w " + 225*Platform.getScaleFactor() + ", h " + 175*Platform.getScaleFactor() + ", wrap");
			
			checkListPanel.add(getCheckAllButton(), "aligny top, split 2, sg button");
			checkListPanel.add(getUncheckAllButton(), "sg button");
		
			optionsPanel.add(checkListPanel, "span 2, grow");
			
			optionsPanel.setVisible(false);			
		}
		return optionsPanel;
	}
	
	/**
	 * Package-private, unlike the other getters. The help popup's text comes from the
	 * "FlattenToLayerHelp" label.
	 */
	PopupLabel getFlattenHelpLabel() {
		if (flattenHelpLabel == null) {
			flattenHelpLabel = new PopupLabel(LabelBundle.lookup.getString("FlattenToLayerHelp"));
		}
		
		return flattenHelpLabel;
	}

	/**
	 * Create the panel to select page ranges
	 */
	public PageRangePanel getPageSelector() {
		if (pageSelector == null) {
			// The panel is created with the RANGE_SUFFIX setting from PageRangeEditor.
			pageSelector = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX);
		}
		return pageSelector;
	}
	
	public JCheckBox getAllowUnflattenCheckBox() {
		if (allowUnflattenCheckBox == null) {
			allowUnflattenCheckBox = new JCheckBox(LabelBundle.lookup.getString("AllowUnflattening"));
		}
		return allowUnflattenCheckBox;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK"));
		}
		return okButton;
	}
	

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel"));
		}
		return cancelButton;
	}

	public JCheckBox getAssignLayerCheckBox() {
		if (assignLayerCheckBox == null) {
			assignLayerCheckBox = new JCheckBox(LabelBundle.lookup.getString("AssignToLayer"));
		}
		return assignLayerCheckBox;
	}

	public JComboBox<Layer> getLayerComboBox() {
		if (layerComboBox == null) {
			// Created empty. No layers are added here, so callers must fill it before it offers
			// any choice.
			layerComboBox = new JComboBox<Layer> ();
		}
		return layerComboBox;
	}

	public JRadioButton getAllTypesRadio() {
		if (allTypesRadio == null) {
			allTypesRadio = new JRadioButton(LabelBundle.lookup.getString("AllTypes"));
		}
		return allTypesRadio;
	}

	public JRadioButton getSelectedTypesRadio() {
		if (selectedTypesRadio == null) {
			selectedTypesRadio = new JRadioButton(LabelBundle.lookup.getString("SelectedTypes"));
		}
		return selectedTypesRadio;
	}

	public CheckBoxList getTypeList() {
		if (typeList == null) {
			// Created empty. The entries that the check-all and uncheck-all buttons act on are
			// supplied elsewhere.
			typeList = new CheckBoxList();
		}
		return typeList;
	}

	public JButton getCheckAllButton() {
		if (checkAllButton == null) {
			checkAllButton = new JButton(LabelBundle.lookup.getString("CheckAll"));
		}
		return checkAllButton;
	}

	public JButton getUncheckAllButton() {
		if (uncheckAllButton == null) {
			uncheckAllButton = new JButton(LabelBundle.lookup.getString("UncheckAll"));
		}
		return uncheckAllButton;
	}
}
