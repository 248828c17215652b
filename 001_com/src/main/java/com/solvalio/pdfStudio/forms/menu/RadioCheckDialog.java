/*
 * Builds the options page of the radio button and check box properties dialog: a check style
 * combo, a circle or square shape choice, an export value and a checked by default box. Each
 * control is created on first use by its getter and returned again afterwards, so the panel and
 * RadioCheckHelper work on the same instances. The helper fills the style combo and enables or
 * disables the controls together.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.resources.Messages;

import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The properties dialog of radio buttons and check boxes: the check style, the radio shape and
 * the export value. It also serves mixed selections and the tools' defaults.
 */
public class RadioCheckDialog extends WidgetDialogView {
	private JComboBox<String> captionCombo;
	private JLabel shapeLabel, exportLabel;
	private JRadioButton circleShapeRadio, squareShapeRadio;
	private JTextField exportField;
	private JCheckBox defaultOnCheckBox;

	/**
	 * The constructor is protected; this builds the dialog before returning it.
	 */
	public static RadioCheckDialog create(Window parent) {
		RadioCheckDialog dialog = new RadioCheckDialog(parent);
		dialog.build();
		return dialog;
	}

	protected RadioCheckDialog(Window parent) {
		super(parent);
	}

	@Override
	protected JComponent createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		addRow(panel, row++, new JLabel(Messages.getString("CheckStyle") + ":"), getCaptionCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		// The two radios share one row, and the group lets only one of them be selected.
		JPanel shapes = new JPanel();
		shapes.add(getCircleShapeRadio());
		shapes.add(getSquareShapeRadio());
		ButtonGroup group = new ButtonGroup();
		group.add(getCircleShapeRadio());
		group.add(getSquareShapeRadio());
		addRow(panel, row++, getShapeLabel(), shapes);
		addRow(panel, row++, getExportLabel(), getExportField());
		addRow(panel, row++, null, getDefaultOnCheckBox());
		return panel;
	}

	public JComboBox<String> getCaptionCombo() {
		// Left empty here; RadioCheckHelper.fillCaptionCombo fills it with ZapfDingbats characters
		// and sets a renderer that shows their names.
		if (captionCombo == null) {
			captionCombo = new JComboBox<String>();
		}
		return captionCombo;
	}

	/**
	 * The shape and export labels are fields with getters, unlike the check style label made
	 * inline, so they can be reached after build.
	 */
	public JLabel getShapeLabel() {
		if (shapeLabel == null) {
			shapeLabel = new JLabel(Messages.getString("Shape") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return shapeLabel;
	}

	public JRadioButton getCircleShapeRadio() {
		if (circleShapeRadio == null) {
			circleShapeRadio = new JRadioButton(Messages.getString("Circle")); //$NON-NLS-1$
		}
		return circleShapeRadio;
	}

	public JRadioButton getSquareShapeRadio() {
		if (squareShapeRadio == null) {
			squareShapeRadio = new JRadioButton(Messages.getString("Square")); //$NON-NLS-1$
		}
		return squareShapeRadio;
	}

	public JLabel getExportLabel() {
		if (exportLabel == null) {
			exportLabel = new JLabel(Messages.getString("ExportValue") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return exportLabel;
	}

	public JTextField getExportField() {
		if (exportField == null) {
			exportField = new JTextField(15);
		}
		return exportField;
	}

	public JCheckBox getDefaultOnCheckBox() {
		if (defaultOnCheckBox == null) {
			defaultOnCheckBox = new JCheckBox(Messages.getString("CheckedByDefault")); //$NON-NLS-1$
		}
		return defaultOnCheckBox;
	}
}
