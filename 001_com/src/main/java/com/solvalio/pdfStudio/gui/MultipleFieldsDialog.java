/*
 * Modal dialog that collects the parameters for creating several fields at once: how many across
 * and down, spacing between fields or overall grid size with their units, the starting X/Y
 * position, and whether the copies share names. The class only builds and lays out the widgets; it
 * attaches no listeners and reads no values. Callers reach each widget through the public getters
 * to fill the units combo and unit labels, choose a radio button, hook up OK and Cancel, and read
 * the spinners. Every widget is created lazily on first access, and initialize builds the whole
 * tree once, so the getters always return the instances already placed in the layout.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import net.miginfocom.swing.MigLayout;

import com.solvalio.shared.swing.NumberSpinnerModel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

public class MultipleFieldsDialog extends BaseDialog {
	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel countPanel = null;
	private JSpinner columnsSpinner = null;
	private JSpinner rowsSpinner = null;
	private JPanel gridPanel = null;
	private JRadioButton distanceRadio = null;
	private JRadioButton overallSizeRadio = null;
	private JLabel horizontalSpacingLabel = null;
	private JLabel verticalSpacingLabel = null;
	private JSpinner horizontalSpacingSpinner = null;
	private JSpinner verticalSpacingSpinner = null;
	private JLabel horizontalUnitLabel = null;
	private JLabel verticalUnitLabel = null;
	/**
	 * Created empty; its items must be supplied by the caller.
	 */
	private JComboBox unitsCombo = null;
	private JPanel positionPanel = null;
	private JSpinner xSpinner = null;
	private JSpinner ySpinner = null;
	private JLabel xUnitLabel = null;
	private JLabel yUnitLabel = null;
	private JCheckBox sameNamesCheckBox = null;

	/**
	 * Public for frame owners; dialog owners go through create because the Dialog constructor is
	 * private.
	 */
	public MultipleFieldsDialog(Frame p) {
		super(p);

		initialize();
	}

	private MultipleFieldsDialog(Dialog p) {
		super(p);

		initialize();
	}

	/**
	 * Chooses the constructor by owner type; any other Window, or null, yields a dialog with a
	 * null Frame owner.
	 */
	public static MultipleFieldsDialog create(Window w) {
		MultipleFieldsDialog mfd = null;

		if (w instanceof Frame) {
			mfd = new MultipleFieldsDialog((Frame) w);
		} else if (w instanceof Dialog) {
			mfd = new MultipleFieldsDialog((Dialog) w);
		} else {
			mfd = new MultipleFieldsDialog((Frame) null);
		}

		return mfd;
	}

	/**
	 * The content pane is set before pack so the window sizes to the panels, and the default
	 * button makes Enter press OK.
	 */
	private void initialize() {
		setTitle(LabelBundle.lookup.getString("CreateMultiple")); //$NON-NLS-1$
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
		getRootPane().setDefaultButton(getOkButton());
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			contentPanel.add(getCountPanel(), "grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getGridPanel(), "grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getPositionPanel(), "grow, wrap"); //$NON-NLS-1$
			
			// "split" puts the checkbox and the button bar on the same last row.
			contentPanel.add(getSameNamesCheckBox(), "split"); //$NON-NLS-1$
			contentPanel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	private JPanel getCountPanel() {
		if (countPanel == null) {
			countPanel = new JPanel(new MigLayout(""));//$NON-NLS-1$
			countPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("NoOfFields"))); //$NON-NLS-1$
			countPanel.add(new JLabel(LabelBundle.lookup.getString("NumberAcross") + ":")); //$NON-NLS-2$ //$NON-NLS-1$
			// The "sg sp" size group keeps this spinner and the rows spinner the same size within
			// the count panel.
			countPanel.add(getColumnsSpinner(), "sg sp, wrap"); //$NON-NLS-1$
			countPanel.add(new JLabel(LabelBundle.lookup.getString("NumberDown") + ":")); //$NON-NLS-2$ //$NON-NLS-1$
			countPanel.add(getRowsSpinner(), "sg sp"); //$NON-NLS-1$
		}
		return countPanel;
	}

	public JSpinner getColumnsSpinner() {
		if (columnsSpinner == null) {
			columnsSpinner = new JSpinner();
			// Integer model arguments, the same as the rows spinner, unlike the double arguments
			// used by the spacing and position spinners.
			columnsSpinner.setModel(new NumberSpinnerModel(2, 1, 10000, 1));
			// Minimum, preferred and maximum are all pinned to the preferred size computed from
			// the new model, so the layout can neither stretch nor shrink this spinner.
			columnsSpinner.setMinimumSize(columnsSpinner.getPreferredSize());
			columnsSpinner.setPreferredSize(columnsSpinner.getPreferredSize());
			columnsSpinner.setMaximumSize(columnsSpinner.getPreferredSize());
		}
		return columnsSpinner;
	}

	public JSpinner getRowsSpinner() {
		if (rowsSpinner == null) {
			rowsSpinner = new JSpinner();
			rowsSpinner.setModel(new NumberSpinnerModel(2, 1, 10000, 1));
		}
		return rowsSpinner;
	}

	private JPanel getGridPanel() {
		if (gridPanel == null) {
			gridPanel = new JPanel(new MigLayout("fill"));//$NON-NLS-1$
			gridPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SizeOfGrid"))); //$NON-NLS-1$
			// Each radio takes a full row through "span, wrap".
			gridPanel.add(getDistanceRadio(), "span, wrap"); //$NON-NLS-1$
			gridPanel.add(getOverallSizeRadio(), "span, wrap"); //$NON-NLS-1$
			gridPanel.add(getHorizontalSpacingLabel(), "align right"); //$NON-NLS-1$
			// "split 2" places the unit label right after the spinner in one cell, so each value
			// is followed by its unit.
			gridPanel.add(getHorizontalSpacingSpinner(), "sg sp, split 2"); //$NON-NLS-1$
			gridPanel.add(getHorizontalUnitLabel(), "wrap"); //$NON-NLS-1$
			gridPanel.add(getVerticalSpacingLabel(), "align right"); //$NON-NLS-1$
			gridPanel.add(getVerticalSpacingSpinner(), "sg sp, split 2"); //$NON-NLS-1$
			gridPanel.add(getVerticalUnitLabel(), "wrap"); //$NON-NLS-1$
			// This label text comes from Messages, while every other label in the dialog uses
			// LabelBundle.
			gridPanel.add(new JLabel(Messages.getString("Units") + ":"), "align right"); //$NON-NLS-2$ //$NON-NLS-1$
			gridPanel.add(getUnitsCombo(), "wrap"); //$NON-NLS-1$

			// group the buttons
			ButtonGroup bg = new ButtonGroup();
			bg.add(getDistanceRadio());
			bg.add(getOverallSizeRadio());
		}
		return gridPanel;
	}

	public JRadioButton getDistanceRadio() {
		if (distanceRadio == null) {
			distanceRadio = new JRadioButton(LabelBundle.lookup.getString("DistanceBetweenFields")); //$NON-NLS-1$
		}
		return distanceRadio;
	}

	public JRadioButton getOverallSizeRadio() {
		if (overallSizeRadio == null) {
			overallSizeRadio = new JRadioButton(LabelBundle.lookup.getString("OverallSizeOfGrid")); //$NON-NLS-1$
		}
		return overallSizeRadio;
	}

	public JLabel getHorizontalSpacingLabel() {
		if (horizontalSpacingLabel == null) {
			horizontalSpacingLabel = new JLabel(LabelBundle.lookup.getString("HorizontalSpacing") + ":"); //$NON-NLS-2$ //$NON-NLS-1$
		}
		return horizontalSpacingLabel;
	}

	public JSpinner getHorizontalSpacingSpinner() {
		if (horizontalSpacingSpinner == null) {
			horizontalSpacingSpinner = new JSpinner();
			horizontalSpacingSpinner.setModel(new NumberSpinnerModel(2.00, 0.00, 10000.00, 1.00));
		}
		return horizontalSpacingSpinner;
	}

	public JLabel getHorizontalUnitLabel() {
		if (horizontalUnitLabel == null) {
			// Created with no text; the caller sets the unit name shown next to the spinner.
			horizontalUnitLabel = new JLabel();
		}
		return horizontalUnitLabel;
	}

	public JComboBox getUnitsCombo() {
		if (unitsCombo == null) {
			unitsCombo = new JComboBox();
		}
		return unitsCombo;
	}

	public JLabel getVerticalSpacingLabel() {
		if (verticalSpacingLabel == null) {
			verticalSpacingLabel = new JLabel(LabelBundle.lookup.getString("VerticalSpacing") + ":"); //$NON-NLS-2$ //$NON-NLS-1$
		}
		return verticalSpacingLabel;
	}

	public JSpinner getVerticalSpacingSpinner() {
		if (verticalSpacingSpinner == null) {
			verticalSpacingSpinner = new JSpinner();
			verticalSpacingSpinner.setModel(new NumberSpinnerModel(2.00, 0.00, 10000.00, 1.00));
		}
		return verticalSpacingSpinner;
	}

	public JLabel getVerticalUnitLabel() {
		if (verticalUnitLabel == null) {
			verticalUnitLabel = new JLabel();
		}
		return verticalUnitLabel;
	}

	private JPanel getPositionPanel() {
		if (positionPanel == null) {
			positionPanel = new JPanel(new MigLayout("fill"));//$NON-NLS-1$
			positionPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Position"))); //$NON-NLS-1$
			// The axis letters are fixed strings and are not localized.
			positionPanel.add(new JLabel("X:"), "align right");//$NON-NLS-1$//$NON-NLS-2$
			positionPanel.add(getXSpinner(), "sg sp, split 2");//$NON-NLS-1$
			// No "wrap" follows the X unit label, so the X and Y inputs sit side by side on one
			// row.
			positionPanel.add(getXUnitLabel());
			positionPanel.add(new JLabel("Y:"), "align right");//$NON-NLS-1$//$NON-NLS-2$
			positionPanel.add(getYSpinner(), "sg sp, split 2");//$NON-NLS-1$
			positionPanel.add(getYUnitLabel());
		}
		return positionPanel;
	}

	public JSpinner getXSpinner() {
		if (xSpinner == null) {
			xSpinner = new JSpinner();
			xSpinner.setModel(new NumberSpinnerModel(2.00, 0.00, 10000.00, 1.00));
		}
		return xSpinner;
	}

	public JLabel getXUnitLabel() {
		if (xUnitLabel == null) {
			xUnitLabel = new JLabel();
		}
		return xUnitLabel;
	}

	public JSpinner getYSpinner() {
		if (ySpinner == null) {
			ySpinner = new JSpinner();
			ySpinner.setModel(new NumberSpinnerModel(2.00, 0.00, 10000.00, 1.00));
		}
		return ySpinner;
	}

	public JLabel getYUnitLabel() {
		if (yUnitLabel == null) {
			yUnitLabel = new JLabel();
		}
		return yUnitLabel;
	}

	public JCheckBox getSameNamesCheckBox() {
		if (sameNamesCheckBox == null) {
			sameNamesCheckBox = new JCheckBox(LabelBundle.lookup.getString("UseSameNames")); //$NON-NLS-1$
		}
		return sameNamesCheckBox;
	}

	/**
	 * A new bar is built on each call; getContentPanel calls this only once.
	 */
	private ButtonBar getButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}

	/**
	 * No action listener is attached here, so pressing OK or Enter does nothing until the caller
	 * adds one.
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

}
