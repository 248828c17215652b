/*
 * Supplies the options area of a signing dialog built on ExportDialog. It has a
 * signature-information button, a create-field check box with a visible/invisible choice, and
 * units, position, size and page controls for the field. Listeners set up in the constructor keep
 * these consistent: updateEnabledState enables the choice only while a field is being created and
 * the geometry controls only when it is also visible. updateGivenPageVisibility shows the
 * page-number spinner only for the given-page entry. Every control is created lazily by its
 * getter, so the constructor and createOptionsPanel work on the same instances.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.shared.swing.NumberSpinnerModel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class SignaturePanel extends ExportDialog {
	private JButton signatureInfoButton;
	private JCheckBox createFieldCheckBox;
	private JRadioButton visibleSignatureRadio;
	private JRadioButton invisibleSignatureRadio;
	private ButtonGroup signatureGroup;
	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;
	private JComboBox<String> pageCombo;
	private JSpinner givenPageSpinner;
	private JComboBox<String> unitsCombo;
	private JLabel xUnitLabel;
	private JLabel yUnitLabel;
	private JLabel widthUnitLabel;
	private JLabel heightUnitLabel;
	/**
	 * These label objects fill the page combo, and updateGivenPageVisibility compares the
	 * selection by reference to givenPageLabel, so the combo must hold these exact String
	 * instances.
	 */
	public static String firstPageLabel = AnnotationStrings.getString("FirstPage");
	public static String lastPageLabel = AnnotationStrings.getString("LastPage");
	public static String givenPageLabel = PropertyStrings.getString("GivenPage");

	public SignaturePanel(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
		// Both radios' action events and the check box's item events lead to updateEnabledState,
		// so any change to either control recomputes all enabled flags.
		getInvisibleSignatureRadio().addActionListener(event -> updateEnabledState());
		getVisibleSignatureRadio().addActionListener(event -> updateEnabledState());
		getCreateFieldCheckBox().addItemListener(event -> updateEnabledState());
		getPageCombo().addActionListener(event -> updateGivenPageVisibility());
	}


	@Override
	protected String getTitleText() {
		return PropertyStrings.getString("Sign");
	}

	@Override
	protected JPanel createOptionsPanel() {
		JPanel p_default = new JPanel(new MigLayout("fill"));
		p_default.add(getSignatureInfoButton(), "wrap");
		
		JPanel p_options = new JPanel(new MigLayout("fill, insets 0"));
		p_options.setBorder(BorderFactory.createTitledBorder(AnnotationStrings.getString("Options")));
		
		JPanel p_signature = new JPanel(new MigLayout());
		p_signature.add(getCreateFieldCheckBox(), "wrap");
		// gapx 20 indents both radios under the create-field check box.
		p_signature.add(getInvisibleSignatureRadio(), "gapx 20, wrap");
		p_signature.add(getVisibleSignatureRadio(), "gapx 20");

		JPanel p_fields = new JPanel(new MigLayout(""));
		p_fields.add(new JLabel(Messages.getString("Units") + ":"));
		p_fields.add(getUnitsCombo(), "wrap");
		p_fields.add(new JLabel("X:"), "right");
		p_fields.add(getXSpinner());
		p_fields.add(getXUnitLabel());
		// skip leaves an empty cell between the two groups, so each row reads label, spinner, unit
		// label, blank, label, spinner, unit label.
		p_fields.add(new JLabel("Y:"), "skip, right");
		p_fields.add(getYSpinner(), "");
		p_fields.add(getYUnitLabel(), "w 30, wrap");

		p_fields.add(new JLabel(PropertyStrings.getString("Width") + ":"), "right");
		p_fields.add(getWidthSpinner());
		p_fields.add(getWidthUnitLabel());
		p_fields.add(new JLabel(PropertyStrings.getString("Height") + ":"), "skip, right");
		p_fields.add(getHeightSpinner());
		p_fields.add(getHeightUnitLabel(), "w 30, wrap");

		p_fields.add(new JLabel(AnnotationStrings.getString("Page") + ":"), "right");
		p_fields.add(getPageCombo());
		p_fields.add(getGivenPageSpinner());

		p_options.add(p_signature, "grow, aligny top");
		p_options.add(p_fields, "grow");
		p_default.add(p_options, "grow");
		// defaults
		getCreateFieldCheckBox().doClick();
		getVisibleSignatureRadio().doClick();
		return p_default;
	}

	public JButton getSignatureInfoButton() {
		if (signatureInfoButton == null) {
			signatureInfoButton = new JButton(Messages.getString("SignatureInformation"));
		}
		return signatureInfoButton;
	}

	public JCheckBox getCreateFieldCheckBox() {
		if (createFieldCheckBox == null) {
			createFieldCheckBox = new JCheckBox(PropertyStrings.getString("CreateSignatureField"));
		}
		return createFieldCheckBox;
	}

	public JRadioButton getVisibleSignatureRadio() {
		if (visibleSignatureRadio == null) {
			visibleSignatureRadio = new JRadioButton(PropertyStrings.getString("VisibleSignature"));
			getSignatureGroup().add(visibleSignatureRadio);
		}
		return visibleSignatureRadio;
	}

	public JRadioButton getInvisibleSignatureRadio() {
		if (invisibleSignatureRadio == null) {
			invisibleSignatureRadio = new JRadioButton(PropertyStrings.getString("InvisibleSignature"));
			getSignatureGroup().add(invisibleSignatureRadio);
		}
		return invisibleSignatureRadio;
	}

	public ButtonGroup getSignatureGroup() {
		if (signatureGroup == null) {
			signatureGroup = new ButtonGroup();
		}
		return signatureGroup;
	}

	public JSpinner getXSpinner() {
		if (xSpinner == null) {
			// Each geometry spinner gets its own model built with the same arguments; sharing one
			// model would tie their values together.
			xSpinner = new JSpinner(new NumberSpinnerModel(0.0, 0.0, 9999.0, 0.0));
		}
		return xSpinner;
	}

	public JSpinner getYSpinner() {
		if (ySpinner == null) {
			ySpinner = new JSpinner(new NumberSpinnerModel(0.0, 0.0, 9999.0, 0.0));
		}
		return ySpinner;
	}

	public JSpinner getWidthSpinner() {
		if (widthSpinner == null) {
			widthSpinner = new JSpinner(new NumberSpinnerModel(0.0, 0.0, 9999.0, 0.0));
		}
		return widthSpinner;
	}

	public JSpinner getHeightSpinner() {
		if (heightSpinner == null) {
			heightSpinner = new JSpinner(new NumberSpinnerModel(0.0, 0.0, 9999.0, 0.0));
		}
		return heightSpinner;
	}

	public JComboBox<String> getPageCombo() {
		if (pageCombo == null) {
			// The entry order is first page, last page, given page; only the given-page entry
			// reveals the page spinner.
			pageCombo = new JComboBox<String>(new String[] {firstPageLabel, lastPageLabel, givenPageLabel});
		}
		return pageCombo;
	}

	public JSpinner getGivenPageSpinner() {
		if (givenPageSpinner == null) {
			// Page numbers run from 1 to 99999 in steps of 1; the spinner stays hidden until the
			// given-page entry is chosen.
			givenPageSpinner = new JSpinner(new SpinnerNumberModel(1, // initial value
					1, // min
					99999, // max
					1));// step
			givenPageSpinner.setVisible(false);
		}
		return givenPageSpinner;
	}

	private void updateGivenPageVisibility() {
		// Reference equality works because the combo items are the static labels themselves; an
		// equal but separate String would not match.
		getGivenPageSpinner().setVisible(getPageCombo().getSelectedItem() == givenPageLabel);
	}

	private void updateEnabledState() {
		// With the field unticked, the radios and all geometry and page controls are disabled.
		// With it ticked and invisible chosen, only the radios are enabled. With it ticked and
		// visible chosen, every control is enabled. The check box itself is never disabled here.
		boolean signatureFieldEnabled = getCreateFieldCheckBox().isSelected();
		boolean visibleEnabled = getVisibleSignatureRadio().isSelected();

		getVisibleSignatureRadio().setEnabled(signatureFieldEnabled);
		getInvisibleSignatureRadio().setEnabled(signatureFieldEnabled);
		getXSpinner().setEnabled(signatureFieldEnabled && visibleEnabled);
		getYSpinner().setEnabled(signatureFieldEnabled && visibleEnabled);
		getWidthSpinner().setEnabled(signatureFieldEnabled && visibleEnabled);
		getHeightSpinner().setEnabled(signatureFieldEnabled && visibleEnabled);
		getPageCombo().setEnabled(signatureFieldEnabled && visibleEnabled);
		getGivenPageSpinner().setEnabled(signatureFieldEnabled && visibleEnabled);
		getUnitsCombo().setEnabled(signatureFieldEnabled && visibleEnabled);
	}

	/**
	 * @return the unitsCombo
	 */
	public JComboBox<String> getUnitsCombo() {
		if (unitsCombo == null) {
			// Starts with no items, and no listener is attached to it in this class.
			unitsCombo = new JComboBox<String>();
		}
		return unitsCombo;
	}

	/**
	 * @return the xUnitLabel
	 */
	public JLabel getXUnitLabel() {
		if (xUnitLabel == null) {
			// All four unit labels start with no text; the Y and height labels get a 30-wide cell
			// at the row ends.
			xUnitLabel = new JLabel();
		}
		return xUnitLabel;
	}

	/**
	 * @return the yUnitLabel
	 */
	public JLabel getYUnitLabel() {
		if (yUnitLabel == null) {
			yUnitLabel = new JLabel();
		}
		return yUnitLabel;
	}

	/**
	 * @return the widthUnitLabel
	 */
	public JLabel getWidthUnitLabel() {
		if (widthUnitLabel == null) {
			widthUnitLabel = new JLabel();
		}
		return widthUnitLabel;
	}

	/**
	 * @return the heightUnitLabel
	 */
	public JLabel getHeightUnitLabel() {
		if (heightUnitLabel == null) {
			heightUnitLabel = new JLabel();
		}
		return heightUnitLabel;
	}
}
