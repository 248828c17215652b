/*
 * Supplies the options part of an ExportDialog subclass titled from the "CropPages" label. The
 * options are a "Box" panel with four radio buttons for the crop, bleed, trim and art page boxes,
 * above a margins panel with a units combo and top, bottom, left and right spinners, each followed
 * by a units label. Every component is built on first access through its getter and cached, so the
 * layout code and outside callers always share one instance. Both settings objects the base class
 * needs come from the given DocumentActions.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import com.solvalio.shared.swing.NumberSpinnerModel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class PageBoxesPanel extends ExportDialog {

	/**
	 * Package-private, unlike the other fields; built once by createOptionsPanel.
	 */
	JPanel boxPanel;
	private JRadioButton cropBoxRadio;
	private JRadioButton bleedBoxRadio;
	private JRadioButton trimBoxRadio;
	private JRadioButton artBoxRadio;
	private JPanel marginsPanel;
	private JSpinner topSpinner;
	private JSpinner bottomSpinner;
	private JSpinner leftSpinner;
	private JSpinner rightSpinner;
	private JLabel topUnitsLabel;
	private JLabel bottomUnitsLabel;
	private JLabel leftUnitsLabel;
	private JLabel rightUnitsLabel;
	private JComboBox unitsCombo;
	
	public PageBoxesPanel(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("CropPages"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		// Built only once; later calls return the cached panel with the same components.
		if (boxPanel == null) {
			// Four columns hold the radio buttons, and push sends any leftover width into the gap
			// before the fifth column.
			boxPanel = new JPanel(new MigLayout("fillx, ins 0", "[][][][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			
			boxPanel.setBorder(BorderFactory.createTitledBorder("Box")); //$NON-NLS-1$
			
			// The group makes the four box choices mutually exclusive; none of them is selected
			// here.
			ButtonGroup group = new ButtonGroup();
			group.add(getCropBoxRadio());
			group.add(getBleedBoxRadio());
			group.add(getTrimBoxRadio());
			group.add(getArtBoxRadio());
			
			boxPanel.add(getCropBoxRadio());
			boxPanel.add(getBleedBoxRadio());
			boxPanel.add(getTrimBoxRadio());
			// The wrap ends the radio row, so the margins panel sits below it and spans the full
			// width.
			boxPanel.add(getArtBoxRadio(), "wrap"); //$NON-NLS-1$
			boxPanel.add(getMarginsPanel(), "span, growx"); //$NON-NLS-1$
		}
		
		return boxPanel;
	}

	public JRadioButton getCropBoxRadio() {
		if (cropBoxRadio == null) {
			cropBoxRadio = new JRadioButton(LabelBundle.lookup.getString("CropBox")); //$NON-NLS-1$
		}
		
		return cropBoxRadio;
	}

	public JRadioButton getBleedBoxRadio() {
		if (bleedBoxRadio == null) {
			bleedBoxRadio = new JRadioButton(LabelBundle.lookup.getString("BleedBox")); //$NON-NLS-1$
		}
		
		return bleedBoxRadio;
	}

	public JRadioButton getTrimBoxRadio() {
		if (trimBoxRadio == null) {
			trimBoxRadio = new JRadioButton(LabelBundle.lookup.getString("TrimBox")); //$NON-NLS-1$
		}
		
		return trimBoxRadio;
	}

	public JRadioButton getArtBoxRadio() {
		if (artBoxRadio == null) {
			artBoxRadio = new JRadioButton(LabelBundle.lookup.getString("ArtBox")); //$NON-NLS-1$
		}
		
		return artBoxRadio;
	}
	
	private JPanel getMarginsPanel() {
		if (marginsPanel == null) {
			// The first column right-aligns the field labels, with a gap of 10 before the spinner
			// column.
			marginsPanel = new JPanel(new MigLayout("fillx", "[right]10[][]")); //$NON-NLS-1$ //$NON-NLS-2$
			marginsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Margins"))); //$NON-NLS-1$
			
			// The units label and combo share the first row through split and span; wrap 15 leaves
			// a gap of 15 before the margin rows.
			marginsPanel.add(new JLabel(Messages.getString("Units") + ":"), "left, split, gapright 10, span"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			marginsPanel.add(getUnitsCombo(), "span, wrap 15"); //$NON-NLS-1$
			
			// Each row holds two label, spinner and units triples: top and bottom on one row, left
			// and right on the next. The sg and sgx size-group constraints make the spinners share
			// one size.
			marginsPanel.add(new JLabel(Messages.getString("Top") + ":"), "gapleft 40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			marginsPanel.add(getTopSpinner(), "sgx combospinners"); //$NON-NLS-1$
			marginsPanel.add(getTopUnitsLabel());
			
			marginsPanel.add(new JLabel(Messages.getString("Bottom") + ":"), "gapleft 40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			marginsPanel.add(getBottomSpinner(), "sg combospinners"); //$NON-NLS-1$
			marginsPanel.add(getBottomUnitsLabel(), "growx, wrap"); //$NON-NLS-1$
			
			marginsPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Left") + ":"), "gapleft 40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			marginsPanel.add(getLeftSpinner(), "sg combospinners"); //$NON-NLS-1$
			marginsPanel.add(getLeftUnitsLabel());
			
			marginsPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Right") + ":"), "gapleft 40"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			marginsPanel.add(getRightSpinner(), "sg combospinners"); //$NON-NLS-1$
			marginsPanel.add(getRightUnitsLabel(), "growx, wrap"); //$NON-NLS-1$
		}
		
		return marginsPanel;
	}

	public JSpinner getTopSpinner() {
		if (topSpinner == null) {
			topSpinner = new JSpinner();
			topSpinner.setModel(new NumberSpinnerModel((double)10000, (double)0, (double)10000, (double)1));
			// Pins the minimum, preferred and maximum size to the preferred size measured after
			// the model is set, so the layout cannot stretch or shrink this spinner.
			topSpinner.setMinimumSize(topSpinner.getPreferredSize());
			topSpinner.setPreferredSize(topSpinner.getPreferredSize());
			topSpinner.setMaximumSize(topSpinner.getPreferredSize());
		}
		return topSpinner;
	}

	public JSpinner getBottomSpinner() {
		if (bottomSpinner == null) {
			// Created with JSpinner's default model; unlike the top spinner, no model or size is
			// set here.
			bottomSpinner = new JSpinner();
		}
		return bottomSpinner;
	}

	public JSpinner getLeftSpinner() {
		if (leftSpinner == null) {
			leftSpinner = new JSpinner();
		}
		return leftSpinner;
	}

	public JSpinner getRightSpinner() {
		if (rightSpinner == null) {
			rightSpinner = new JSpinner();
		}
		return rightSpinner;
	}

	/**
	 * The units labels are created with fixed, unlocalized text, and nothing in this class updates
	 * them later.
	 */
	public JLabel getTopUnitsLabel() {
		if (topUnitsLabel == null) {
			topUnitsLabel = new JLabel("T Units"); //$NON-NLS-1$
		}
		return topUnitsLabel;
	}

	public JLabel getBottomUnitsLabel() {
		if (bottomUnitsLabel == null) {
			bottomUnitsLabel = new JLabel("B Units"); //$NON-NLS-1$
		}
		return bottomUnitsLabel;
	}

	public JLabel getLeftUnitsLabel() {
		if (leftUnitsLabel == null) {
			leftUnitsLabel = new JLabel("L Units"); //$NON-NLS-1$
		}
		return leftUnitsLabel;
	}

	public JLabel getRightUnitsLabel() {
		if (rightUnitsLabel == null) {
			rightUnitsLabel = new JLabel("R Units"); //$NON-NLS-1$
		}
		return rightUnitsLabel;
	}

	public JComboBox getUnitsCombo() {
		if (unitsCombo == null) {
			// Created empty and untyped; this class adds no items to it.
			unitsCombo = new JComboBox();
		}
		return unitsCombo;
	}
}
